/*
 * Forwards named events to a Facebook AppEventsLogger created once from the app context, dropping
 * null or empty names.
 */
package net.mitezo.free.proxy.vpngerman.analytics;

import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.facebook.appevents.AppEventsLogger;

public class AppEventLogger {
    public static AppEventsLogger logger = AppEventsLogger.newLogger(Utils.getApp());

    public static void logEvent(String eventName) {
        if (!TextUtils.isEmpty(eventName)) {
            logger.logEvent(eventName);
        }

    }
}
