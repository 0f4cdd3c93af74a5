package com.blankj.utilcode.util;

/**
 * Stand-in for utilcode's SizeUtils: the same dp conversion as ConvertUtils.
 */
public final class SizeUtils {

    private SizeUtils() {
    }

    public static int dp2px(float dpValue) {
        return ConvertUtils.dp2px(dpValue);
    }
}
