/*
 * Stores values in SharedPreferences, one file per group, and writes with apply. save stores a
 * String unchanged and any other non-null object as the prefix, its class name, a newline and its
 * Jackson JSON. The one-argument load reads that header back to rebuild an object of the named
 * class, and returns text without the header as it is. saveAsJson stores bare JSON, which the
 * TypeReference load parses. The one ObjectMapper configured in the constructor serves every read
 * and write.
 */
package com.calrezo.tools;

import android.content.Context;
import android.content.SharedPreferences;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.type.TypeReference;

import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * 本地存储。Each group is one SharedPreferences file. save keeps a String as it is and any other
 * object as its class name and JSON, so load gives back an object of the same class;
 * saveAsJson keeps only the JSON, to be read with a TypeReference.
 */
public class PrefStorage {

    private static final String TAG = "PrefStorage";
    /**
     * Header that marks text written by save for a non-String object; load checks for it to tell
     * objects from plain strings.
     */
    private static final String OBJECT_PREFIX = "object:";

    /**
     * Shared by every save and load of this instance, so the constructor's settings apply in both
     * directions.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    public PrefStorage() {
        // Dates are written and parsed in this pattern, e.g. "2015/03/01 08:05:00".
        mapper.setDateFormat(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"));
        // Stored JSON that has fields the target class lacks still loads instead of failing.
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // An object with no serializable properties is stored as "{}" instead of failing.
        mapper.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
    }

    /**
     * The group string is the preferences file name, and the file is private to the app.
     */
    private SharedPreferences group(String group, Context context) {
        return context.getSharedPreferences(group, Context.MODE_PRIVATE);
    }

    /**
     * For a DeviceInfo2 the stored text starts "object:com.calrezo.tools.model.DeviceInfo2"
     * followed by a newline and the JSON.
     */
    public void save(String group, String key, Object value, Context context) {
        String text = null;
        if (value instanceof String) {
            text = (String) value;
        } else if (value != null) {
            String json = toJson(value);
            // If serialization fails nothing is written, so the key keeps its earlier value.
            if (json == null) {
                return;
            }
            // load splits at the first newline, and a class name never contains one.
            text = OBJECT_PREFIX + value.getClass().getName() + "\n" + json;
        }
        group(group, context).edit().putString(key, text).apply();
    }

    public void saveAsJson(String group, String key, Object value, Context context) {
        String json = value == null ? null : toJson(value);
        // A null value is stored as null. A value that fails to serialize leaves the key
        // unchanged.
        if (value != null && json == null) {
            return;
        }
        group(group, context).edit().putString(key, json).apply();
    }

    public Object load(String group, String key, Context context) {
        String text = loadString(group, key, null, context);
        // Missing keys (null) and plain strings are returned unchanged.
        if (text == null || !text.startsWith(OBJECT_PREFIX)) {
            return text;
        }
        int split = text.indexOf('\n');
        if (split < 0) {
            return text;
        }
        try {
            // The class named in the header must be loadable here, or the value comes back as
            // null.
            Class<?> type = Class.forName(text.substring(OBJECT_PREFIX.length(), split));
            return mapper.readValue(text.substring(split + 1), type);
        } catch (ClassNotFoundException | IOException e) {
            Logger.log(TAG, "load " + key + " failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * The caller's TypeReference sets the result type. Text that save wrote with a header is not
     * JSON, so it fails to parse and gives null.
     */
    public Object load(String group, String key, Context context, TypeReference<?> type) {
        String text = loadString(group, key, null, context);
        if (text == null) {
            return null;
        }
        try {
            return mapper.readValue(text, type);
        } catch (IOException e) {
            Logger.log(TAG, "load " + key + " failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * defaultValue is returned only when the key is absent from the group.
     */
    public String loadString(String group, String key, String defaultValue, Context context) {
        return group(group, context).getString(key, defaultValue);
    }

    public void clear(String group, Context context) {
        group(group, context).edit().clear().apply();
    }

    /**
     * Logs and returns null on failure. Both save methods treat null as the signal to skip the
     * write.
     */
    private String toJson(Object value) {
        try {
            return mapper.writeValueAsString(value);
        } catch (IOException e) {
            Logger.log(TAG, "save failed: " + e.getMessage());
            return null;
        }
    }
}
