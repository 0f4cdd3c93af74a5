package com.valtavo.ads.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Reads install times from the package manager and opens store pages.
 */
public class InstallTimeStore {

    /**
     * First install time of the package in ms, or 0 when it is not installed.
     */
    public static long getInstallTime(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package maps to 0, so callers test for 0 instead of catching the
            // exception.
            return 0;
        }
    }

    /**
     * Opens the store page of the package; a new task is used, so any context will do.
     */
    public static void openInStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
