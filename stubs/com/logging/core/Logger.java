package com.logging.core;

import android.util.Log;

/**
 * Stand-in for the in-house logger (also the one behind the older com.logger.core and
 * com.common.log imports): one message per call to logcat under the tag "Logger".
 */
public final class Logger {

    private static final String TAG = "Logger";

    private Logger() {
    }

    public static void log(String message) {
        Log.v(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }
}
