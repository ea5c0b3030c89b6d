/*
 * Stand-in for Fresco's entry point (com.facebook.fresco:fresco 1.13.0). The published POMs name
 * Fresco's own AAR modules as plain jars, which the registry doesn't hold, so Maven can't resolve
 * the real package. The app only calls initialize(Context); this keeps the application context.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
