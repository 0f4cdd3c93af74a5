package com.valtavo.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.valtavo.base.event.ReportEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Counts the started activities, so the app is in the foreground while at least one is started.
 */
public class BaseApplication extends Application {
    /**
     * Raised on each start and lowered on each stop; a new activity starts before the old one
     * stops, so switching screens never drops it to zero.
     */
    private static int appCount;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered once here, so the reports below reach analytics from app start on.
        EventBus.getDefault().register(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                appCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                appCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * The ad library posts its show and click reports; they go to analytics.
     */
    @Subscribe
    public void onReportEvent(ReportEvent event) {
        // Goes to the Facebook logger, not Firebase, and is dropped while AnalyticsTracker.enabled
        // is false.
        AnalyticsTracker.logEvent(event.getCode());
    }

    public static int getAppCount() {
        return appCount;
    }

    public static boolean isAppForeground() {
        return appCount > 0;
    }
}
