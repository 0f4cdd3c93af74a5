package com.blankj.utilcode.util;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for utilcode's AppUtils: this app's own label, icon and version, and other installed
 * apps, through the PackageManager.
 */
public final class AppUtils {

    private AppUtils() {
    }

    private static PackageManager pm() {
        return Utils.getApp().getPackageManager();
    }

    public static String getAppPackageName() {
        return Utils.getApp().getPackageName();
    }

    public static String getAppName() {
        return Utils.getApp().getApplicationInfo().loadLabel(pm()).toString();
    }

    public static Drawable getAppIcon() {
        return Utils.getApp().getApplicationInfo().loadIcon(pm());
    }

    /**
     * "" when the package info can't be read.
     */
    public static String getAppVersionName() {
        PackageInfo info = getOwnPackageInfo();
        return info == null ? "" : info.versionName;
    }

    /**
     * -1 when the package info can't be read.
     */
    public static int getAppVersionCode() {
        PackageInfo info = getOwnPackageInfo();
        return info == null ? -1 : info.versionCode;
    }

    private static PackageInfo getOwnPackageInfo() {
        try {
            return pm().getPackageInfo(getAppPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            pm().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the launcher activity of the package in a new task.
     */
    public static void launchApp(String packageName) {
        Intent intent = pm().getLaunchIntentForPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Utils.getApp().startActivity(intent);
    }
}
