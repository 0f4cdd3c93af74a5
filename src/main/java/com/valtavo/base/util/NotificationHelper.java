package com.valtavo.base.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.blankj.utilcode.util.AppUtils;
import com.valtavo.base.R;
import com.valtavo.base.utils.CountryUtils;

/**
 * The one state notification of the VPN. Every call uses the id AllStateService passes to
 * startForeground, so each update replaces the foreground notification.
 */
public class NotificationHelper {
    /**
     * Shared by every update and by cancel; changing it here detaches updates from the foreground
     * notification.
     */
    private static final int NOTIFICATION_ID = 199;
    private static final String CHANNEL_ID = "vpn_state";
    /**
     * Set on the intent that a tap on the notification opens the main screen with.
     */
    public static final String EXTRA_FROM_NOTIFICATION = "from_notification";
    /**
     * The last notification shown, posted again by refreshNotification. Cleared on cancel.
     */
    private static Notification lastNotification;

    /**
     * The notification for startForeground, with the disconnected state text.
     */
    public static Notification createNotification(Context context) {
        return buildNotification(context, AppUtils.getAppName(), context.getString(R.string.vpn_state_default), null);
    }

    public static void showNotification(Context context, String stateText) {
        notify(context, buildNotification(context, AppUtils.getAppName(), stateText, null));
    }

    /**
     * Titled with the server country's name, with its flag as the large icon.
     */
    public static void showSpeedNotification(Context context, String country, String speedText) {
        // The country code sets both the title and the flag, so the two always change together.
        notify(context, buildNotification(context, CountryUtils.getCountryName(country), speedText,
                CountryUtils.getCountryFlag(country)));
    }

    public static void refreshNotification(Context context) {
        if (lastNotification != null) {
            notify(context, lastNotification);
        }
    }

    public static void cancelNotification(Context context) {
        // Cleared first so a later refreshNotification cannot bring back a cancelled notification.
        lastNotification = null;
        getManager(context).cancel(NOTIFICATION_ID);
    }

    private static void notify(Context context, Notification notification) {
        // Stored before posting so refreshNotification reposts exactly this notification.
        lastNotification = notification;
        getManager(context).notify(NOTIFICATION_ID, notification);
    }

    private static Notification buildNotification(Context context, String title, String text, Bitmap largeIcon) {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.base_notification_channel_name), NotificationManager.IMPORTANCE_LOW);
        // Creating an existing channel again changes nothing.
        getManager(context).createNotificationChannel(channel);
        // setPackage keeps the action inside this app; CLEAR_TOP with SINGLE_TOP reuses a running
        // main screen, which then gets the extra through onNewIntent.
        Intent intent = new Intent(ActionHelper.buildAction(".MAIN"))
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_FROM_NOTIFICATION, true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every build reuse one PendingIntent with
        // updated extras; ongoing stops swipe-away, and alert-once keeps speed updates silent.
        return new Notification.Builder(context, CHANNEL_ID)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setSmallIcon(android.R.drawable.ic_lock_lock)
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
    }

    private static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
