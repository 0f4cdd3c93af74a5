package com.facebook.ads;

import android.util.Log;

/**
 * Stand-in for Audience Network's AdSettings: test devices are only logged, as the stand-in ads
 * are never real ones.
 */
public class AdSettings {

    public static void addTestDevice(String deviceIdHash) {
        Log.d("AdSettings", "test device " + deviceIdHash);
    }
}
