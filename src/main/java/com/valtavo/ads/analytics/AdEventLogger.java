/*
 * Sends ad show and click events to Firebase Analytics, each tagged with the placement name, the
 * source's network name, format and placement ID, and the app version name. Both methods are
 * static and keep no state of their own; each call fetches the FirebaseAnalytics instance from the
 * application context. Any Exception raised while building or logging the event is printed and
 * swallowed, so it does not reach the caller.
 */
package com.valtavo.ads.analytics;

import android.os.Bundle;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valtavo.ads.config.AdSourcesBean;

public class AdEventLogger {
    /**
     * Logs an Ad_Show event; cache and show are copied into the bundle unchanged as ints. Nothing
     * is logged when the source is null or place is null or empty.
     */
    public static void logShow(String place, int cache, int show, AdSourcesBean adSourcesBean) {
        if (adSourcesBean == null || TextUtils.isEmpty(place)) {
            return;
        }
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(Utils.getApp());
            Bundle params = new Bundle();
            params.putString("Place", place);
            params.putInt("Cache", cache);
            params.putInt("Show", show);
            params.putString("AdSource", adSourcesBean.getAdSourceName());
            params.putString("AdFormat", adSourcesBean.getAdFormatType());
            params.putString("Key", adSourcesBean.getAdPlaceID());
            params.putString("Ver", AppUtils.getAppVersionName());
            firebaseAnalytics.logEvent("Ad_Show", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs an Ad_Click event with the same keys as logShow except Cache and Show, under the same
     * null or empty guard.
     */
    public static void logClick(String place, AdSourcesBean adSourcesBean) {
        if (adSourcesBean == null || TextUtils.isEmpty(place)) {
            return;
        }
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(Utils.getApp());
            Bundle params = new Bundle();
            params.putString("Place", place);
            params.putString("AdSource", adSourcesBean.getAdSourceName());
            params.putString("AdFormat", adSourcesBean.getAdFormatType());
            params.putString("Key", adSourcesBean.getAdPlaceID());
            params.putString("Ver", AppUtils.getAppVersionName());
            firebaseAnalytics.logEvent("Ad_Click", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
