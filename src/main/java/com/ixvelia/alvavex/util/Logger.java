/*
 * Thin static wrappers over android.util.Log, one per priority level, so callers pass a tag and a
 * message; the private constructor keeps the class from being instantiated.
 */
package com.ixvelia.alvavex.util;

import android.util.Log;

/**
 * Static logging helpers, each a (tag, message) pair printed through android.util.Log.
 */
public final class Logger {

    /** Debug builds show extra warnings on screen. */
    public static boolean debugEnabled = false;

    private Logger() {
    }

    public static void log(String tag, String message) {
        // Logs at verbose priority, the lowest one.
        Log.v(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * Identical to debug; both go to Log.d.
     */
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
