/*
 * Static logging methods, one per level, called by JsonUtil with JSONException messages; each
 * takes any Object and returns without writing output.
 */
package com.renvalin.fateyandroid.utils;

/**
 * Logging entry points; all calls are no-ops.
 */
public class RLog {

    private static final String TAG = "Fatey";

    public static void e(Object msg) {
    }

    public static void d(String tag, Object msg) {
    }

    public static void d(Object msg) {
    }

    public static void v(Object msg) {
    }

    public static void i(Object msg) {
    }

    public static void w(Object msg) {
    }

}
