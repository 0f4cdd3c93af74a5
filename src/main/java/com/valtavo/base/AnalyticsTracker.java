package com.valtavo.base;

import android.os.Bundle;

import com.blankj.utilcode.util.Utils;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends events only while enabled is true.
 */
public class AnalyticsTracker {
    /**
     * Public and non-final, so any caller can switch off both the Firebase and the Facebook path
     * at once.
     */
    public static boolean enabled = true;

    /**
     * Sends to Firebase Analytics.
     */
    public static void trackEvent(String eventName) {
        if (!enabled) {
            return;
        }
        // Events carry no parameters; only the name is sent.
        FirebaseAnalytics.getInstance(Utils.getApp()).logEvent(eventName, new Bundle());
    }

    /**
     * Sends to the Facebook app events logger.
     */
    public static void logEvent(String eventName) {
        if (!enabled) {
            return;
        }
        AppEventsLogger.newLogger(Utils.getApp()).logEvent(eventName);
    }

    /**
     * The pattern takes the user's country as %1$s and the server's as %2$s, e.g.
     * "android_%1$s_connect_ike_%2$s_success" with "US" and "DE" gives
     * "android_US_connect_ike_DE_success".
     */
    public static void trackConnection(String userCountry, String serverCountry, String eventPattern) {
        // Argument order is fixed: user country goes to %1$s, server country to %2$s.
        trackEvent(String.format(eventPattern, userCountry, serverCountry));
    }
}
