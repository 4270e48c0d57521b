/*
 * Forwards app log calls to android.util.Log: e to error, d and debug to debug, info to info, and
 * log to warning.
 */
package com.oblavik.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log under the names the app calls.
 */
public class Logger {

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    /**
     * Writes at warning level, not debug, despite the generic name.
     */
    public static void log(String tag, String message) {
        Log.w(tag, message);
    }
}
