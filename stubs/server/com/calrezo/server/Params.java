/*
 * Stand-in replacement for the app's backend server (test support, not part of the app).
 * The named parameters of one request (the JSON object the app POSTs).
 */
package com.calrezo.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

/** Typed access to a request's parameters; a missing required one is refused with "1007". */
public class Params {
    static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";

    private final Map<String, Object> values;

    public Params(Map<String, Object> values) {
        this.values = values == null ? Collections.<String, Object>emptyMap() : values;
    }

    public Object raw(String name) {
        return values.get(name);
    }

    /** The parameter as text; null when absent, JSON null or empty. */
    public String str(String name) {
        Object v = values.get(name);
        if (v == null) {
            return null;
        }
        String s = String.valueOf(v).trim();
        return s.isEmpty() ? null : s;
    }

    public String required(String name) {
        String s = str(name);
        if (s == null) {
            throw ApiError.refused("缺少参数：" + name);
        }
        return s;
    }

    public Long lng(String name) {
        String s = str(name);
        if (s == null) {
            return null;
        }
        try {
            return Long.valueOf(s);
        } catch (NumberFormatException e) {
            throw ApiError.refused("参数格式不正确：" + name);
        }
    }

    public long lng(String name, long fallback) {
        Long v = lng(name);
        return v == null ? fallback : v;
    }

    public Integer integer(String name) {
        Long v = lng(name);
        return v == null ? null : Integer.valueOf(v.intValue());
    }

    public Date date(String name) {
        String s = str(name);
        if (s == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_FORMAT).parse(s);
        } catch (ParseException e) {
            throw ApiError.refused("日期格式不正确：" + name);
        }
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> map(String name) {
        Object v = values.get(name);
        return v instanceof Map ? (Map<String, Object>) v : null;
    }
}
