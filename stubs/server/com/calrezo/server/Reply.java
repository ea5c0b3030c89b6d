/*
 * Stand-in replacement for the app's backend server (test support, not part of the app).
 * A success reply whose envelope carries extra top-level fields besides (or instead of) "body".
 */
package com.calrezo.server;

import java.util.LinkedHashMap;
import java.util.Map;

/** Returned by a handler when the reply needs top-level fields next to errorCode/errorMsg. */
public class Reply {
    final Object body;
    final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    private Reply(Object body) {
        this.body = body;
    }

    public static Reply body(Object body) {
        return new Reply(body);
    }

    public Reply with(String name, Object value) {
        fields.put(name, value);
        return this;
    }
}
