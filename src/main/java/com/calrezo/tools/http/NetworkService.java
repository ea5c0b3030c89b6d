/*
 * Converts objects to and from JSON and wraps request bodies for the xUtils HTTP client. A caller
 * serializes a payload with toJson, passes the string to buildBody or buildParamsWithCookies, and
 * later decodes response text with fromJson. Both JSON methods share one mapper that is configured
 * once in the constructor. Each method catches its checked exception and returns null or a partly
 * built object instead of throwing.
 */
package com.calrezo.tools.http;

import android.annotation.SuppressLint;
import android.util.Log;

import com.lidroid.xutils.http.RequestParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;

import org.apache.http.entity.StringEntity;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.type.TypeReference;

@SuppressLint("SimpleDateFormat")
public class NetworkService {
    private final static String TAG = "HJNetworkService";
    /**
     * toJson and fromJson both use this mapper, so the date format and feature flags set in the
     * constructor apply in both directions.
     */
    private ObjectMapper mapper = new ObjectMapper();

    public NetworkService() {
        mapper.setDateFormat(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"));
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false); // 反序列化时
        mapper.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false); // 序列化时
    }

    /**
     * 创建参数对象
     */
    public RequestParams buildBody(String body) {
        RequestParams params = null;

        try {
            // The params object exists before the body is set, so if UTF-8 were rejected the
            // caller would get params with no body rather than null.
            params = new RequestParams();
            params.setBodyEntity(new StringEntity(body, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return params;
    }
    
    /**
     * 创建带 Cookie 的参数对象
     */
    public RequestParams buildParamsWithCookies(String body, String[] cookies) {
        RequestParams params = null;

        try {
            params = new RequestParams();
            // Each array entry becomes its own Cookie header; a null array adds none and the body
            // is still set.
            if(cookies != null){
            	for(String c : cookies){
            		params.addHeader("Cookie", c);
            	}
            }
            params.setBodyEntity(new StringEntity(body, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * 将对象转为Json字符串
     */
    public <T> String toJson(T o) {
        String objectToString = null;

        try {
            objectToString = this.mapper.writeValueAsString(o);
        } catch (IOException e) {
            Log.i(TAG, "objectToString =" + e.getMessage());
            e.printStackTrace();
        }

        return objectToString;
    }

    /**
     * 将Json转化为相应对象
     */
    public <T> T fromJson(String jsonString, TypeReference<T> typeReference) {
        T t = null;

        try {
            // The TypeReference carries the full generic type, so a target such as a list of a
            // model class can be decoded; malformed JSON yields null.
            t = mapper.readValue(jsonString, typeReference);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return t;
    }
}
