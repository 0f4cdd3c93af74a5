package com.blankj.utilcode.util;

/**
 * Stand-in for utilcode's ConvertUtils: dp and px by the screen density, rounded.
 */
public final class ConvertUtils {

    private ConvertUtils() {
    }

    private static float density() {
        return Utils.getApp().getResources().getDisplayMetrics().density;
    }

    public static int dp2px(float dpValue) {
        return (int) (dpValue * density() + 0.5f);
    }

    public static int px2dp(float pxValue) {
        return (int) (pxValue / density() + 0.5f);
    }
}
