/*
 * Tests the main screen with Robolectric. Without the guide done, the screen finishes and hands
 * over to the privacy screen; after startAfterGuide, it fills its four panels and starts the
 * cached data load. Other tests feed the VPN permission result straight into onActivityResult,
 * open the screen from the notification's intent while connected, and post a ReportEvent on
 * EventBus to find it in the AppEventsLogger log.
 */
package net.mitezo.free.proxy.vpngerman.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.valtavo.allconnect.VpnManager;
import com.valtavo.allconnect.bean.ServerBean;
import com.valtavo.allconnect.service.AllConnectService;
import com.valtavo.allconnect.service.AllStateService;
import com.valtavo.allconnect.service.LoadDataService;
import com.valtavo.base.AnalyticsTracker;
import com.valtavo.base.event.ReportEvent;
import com.valtavo.base.gdpr.PrivacyActivity;
import com.valtavo.base.guide.GuideActivity;
import com.valtavo.base.util.NotificationHelper;

import net.mitezo.free.proxy.vpngerman.AppTestCase;
import net.mitezo.free.proxy.vpngerman.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class MainActivityTest extends AppTestCase {

    @Test
    public void firstRunOpensThePrivacyScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // On a first run the screen finishes at once, and the next start is the privacy screen
        // with no action set.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(null, next.getAction());
    }

    @Test
    public void afterTheGuideTheMainScreenShowsItsPanelsAndLoadsData() {
        MainActivity activity = startAfterGuide(new Intent());

        assertFalse(activity.isFinishing());
        // Each of the four panel containers must have at least one child once the screen is up.
        for (int id : new int[]{R.id.connectContainer, R.id.speedContainer, R.id.testContainer, R.id.contactContainer}) {
            assertTrue(((ViewGroup) activity.findViewById(id)).getChildCount() > 0);
        }
        assertTrue(activity.findViewById(R.id.connect_button).isShown());
        // Any start of LoadDataService with the cache-using refresh action counts; all other
        // starts are ignored.
        boolean loadStarted = false;
        for (Intent started : shadowOf(app()).getAllStartedServices()) {
            loadStarted |= LoadDataService.class.getName().equals(started.getComponent().getClassName())
                    && LoadDataService.ACTION_REFRESH_DATA_USE_CACHE.equals(started.getAction());
        }
        assertTrue(loadStarted);
    }

    @Test
    public void vpnPermissionResultReachesConnectFragment() {
        MainActivity activity = startAfterGuide(new Intent());
        ServerBean server = VpnManager.getInstance().getServers().get(0);
        VpnManager.getInstance().setCurrentServer(server);
        // Drains the screen's own service starts, so the next start read comes from the permission
        // result.
        while (shadowOf(app()).getNextStartedService() != null) {
            // drop the starts of the main screen itself
        }

        // Request code 2000 with RESULT_OK is delivered straight to the activity and must reach
        // the connect fragment.
        activity.onActivityResult(2000, Activity.RESULT_OK, null);

        Intent connect = shadowOf(app()).getNextStartedService();
        assertEquals(AllConnectService.class.getName(), connect.getComponent().getClassName());
        // The connection service must carry the current server's host in the "bundle_host" extra.
        assertEquals(server.getHost(), connect.getStringExtra("bundle_host"));
    }

    @Test
    public void notificationOpensTheMainScreenThatOffersToDisconnect() {
        // Takes the intent saved in the notification's pending intent and resolves it to check
        // that it opens the main screen.
        Intent intent = shadowOf(NotificationHelper.createNotification(app()).contentIntent).getSavedIntent();
        assertEquals(activityFor(intent), MainActivity.class.getName());

        // The connected state is set before the screen opens, so opening from the notification
        // must show the disconnect dialog.
        VpnManager.getInstance().setConnectState(AllStateService.ConnectState.CONNECTED);
        startAfterGuide(intent);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void reportEventsGoToAnalytics() {
        // Analytics tracking is enabled only for the post and turned off again before the log is
        // checked.
        AnalyticsTracker.enabled = true;
        EventBus.getDefault().post(new ReportEvent("ad_show_vpn_conn"));
        AnalyticsTracker.enabled = false;

        boolean logged = false;
        // Looks for the event name among the log lines under the AppEventsLogger tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger")) {
            logged |= item.msg.equals("ad_show_vpn_conn");
        }
        assertTrue(logged);
    }

    private MainActivity startAfterGuide(Intent intent) {
        // Running the guide screen once marks it done, as the assert confirms, so the main screen
        // stays instead of handing over to the privacy screen.
        Robolectric.buildActivity(GuideActivity.class).setup();
        assertFalse(GuideActivity.canShowGuide());
        bindSystemServices();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private String activityFor(Intent intent) {
        // Resolves the intent with no flags to the activity that would receive it and returns that
        // activity's class name.
        return app().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }
}
