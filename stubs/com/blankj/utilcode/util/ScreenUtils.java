package com.blankj.utilcode.util;

/**
 * Stand-in for utilcode's ScreenUtils: the screen width from the app's display metrics.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * In pixels.
     */
    public static int getScreenWidth() {
        return Utils.getApp().getResources().getDisplayMetrics().widthPixels;
    }
}
