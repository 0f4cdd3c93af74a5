package com.valtavo.base.util;

import com.blankj.utilcode.util.Utils;

public class ActionHelper {

    /**
     * The app's package name followed by the suffix, e.g. ".MAIN" gives "<package>.MAIN".
     */
    public static String buildAction(String suffix) {
        // An intent built with this matches only filters that use the same package-name prefix.
        return Utils.getApp().getPackageName() + suffix;
    }
}
