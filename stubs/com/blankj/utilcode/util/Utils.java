package com.blankj.utilcode.util;

import android.app.Application;

/**
 * Stand-in for utilcode's Utils: keeps the Application that the other utils work on.
 */
public final class Utils {

    private static Application sApp;

    private Utils() {
    }

    /**
     * Called once from Application.onCreate, before any other util is used.
     */
    public static void init(Application app) {
        sApp = app;
    }

    public static Application getApp() {
        return sApp;
    }
}
