package com.calrezo.tools;

import android.util.Log;

/**
 * Static log helpers over android.util.Log. Every method takes (tag, message); a null message is
 * logged as "null" instead of making Log throw.
 */
public class Logger {

    private Logger() {
    }

    // general trace output
    public static void log(String tag, String msg) {
        Log.i(String.valueOf(tag), String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(String.valueOf(tag), String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }
}
