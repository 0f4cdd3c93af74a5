package de.blinkt.openvpn.core;

import android.content.Context;

/**
 * Stand-in for OpenVPN for Android's LogItem: one line of the engine log with its time.
 */
public class LogItem {
    private final long logtime = System.currentTimeMillis();
    private final String message;

    LogItem(String message) {
        this.message = message;
    }

    public long getLogtime() {
        return logtime;
    }

    public String getString(Context context) {
        return message;
    }
}
