package com.valtavo.allconnect.store;

import com.blankj.utilcode.util.SPUtils;

/**
 * Keeps the connection log, one line per result.
 */
public class ServerStore {
    private static final String KEY_CONNECTION_LOG = "pref_connection_log";

    /**
     * Adds the line to the log, or starts a new log with it when append is false.
     */
    public static synchronized void recordResult(String line, boolean append) {
        // With append false the old log is dropped; every line is stored with a trailing newline,
        // one result per line.
        String log = append ? getResult() : "";
        SPUtils.getInstance().put(KEY_CONNECTION_LOG, log + line + "\n");
    }

    public static synchronized String getResult() {
        return SPUtils.getInstance().getString(KEY_CONNECTION_LOG);
    }
}
