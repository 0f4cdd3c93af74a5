package com.b.a;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the obfuscated pretty-logger facade: a message goes to logcat once for each added
 * adapter that allows it, so with no adapter, or one that refuses, nothing is written.
 */
public final class f {

    private static final String TAG = "PRETTY_LOGGER";
    private static final List<a_2> ADAPTERS = new CopyOnWriteArrayList<>();

    private f() {
    }

    /**
     * Adds a log adapter.
     */
    public static void a(a_2 adapter) {
        ADAPTERS.add(adapter);
    }

    /**
     * Logs at info level; the message is a format string when args are given.
     */
    public static void a(String message, Object... args) {
        log(Log.INFO, message, args);
    }

    /**
     * Logs at debug level; the message is a format string when args are given.
     */
    public static void c(String message, Object... args) {
        log(Log.DEBUG, message, args);
    }

    private static void log(int priority, String message, Object... args) {
        for (a_2 adapter : ADAPTERS) {
            if (adapter.a(priority, TAG)) {
                Log.println(priority, TAG, args.length == 0 ? message : String.format(message, args));
            }
        }
    }
}
