/*
 * Tests the connection report screen in its start and stop modes after a real connection is made
 * from the main screen. connect() clears VpnStatus's static state listeners, gets past the guide,
 * presses connect, answers the VPN permission request and waits until VpnManager reports
 * connected, then returns the intent the app started next. Traffic is faked through
 * ShadowTrafficStats, and the clock is checked against wall time. release() removes the state
 * service from both listener registries after each test.
 */
package net.mitezo.free.proxy.vpngerman.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.TrafficStats;
import android.text.format.Formatter;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.valtavo.ads.AdCacheManager;
import com.valtavo.allconnect.VpnManager;
import com.valtavo.allconnect.location.IpInfoActivity;
import com.valtavo.allconnect.service.AllStateService;
import com.valtavo.allconnect.service.AllStateService.ConnectState;
import com.valtavo.allconnect.status.VpnStatusHolder;
import com.valtavo.base.guide.GuideActivity;

import de.blinkt.openvpn.core.VpnStatus;

import net.mitezo.free.proxy.vpngerman.AppTestCase;
import net.mitezo.free.proxy.vpngerman.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTrafficStats;

public class ConnectReportActivityTest extends AppTestCase {
    /**
     * The main screen built by connect(); the stop test presses its connect button again to
     * disconnect.
     */
    private MainActivity main;

    @After
    public void release() {
        // Both registries hold static or singleton state shared by all tests, so the state service
        // is unregistered from each after every test.
        VpnStatus.removeStateListener(service(AllStateService.class));
        VpnStatusHolder.getInstance().removeListener(service(AllStateService.class));
    }

    @Test
    public void startModeShowsATickingClockAndLiveTotals() throws Exception {
        Intent intent = connect();
        assertEquals(ConnectReportActivity.ACTION_START, intent.getAction());
        // Sets the start time 3721 s back, which is 1 h 2 min 1 s, so the clock reads 01:02:01;
        // the prefix "01:02:0" allows up to 8 more seconds.
        VpnManager.getInstance().setConnectStartTime(System.currentTimeMillis() - 3721000);
        ActivityController<ConnectReportActivity> controller = Robolectric.buildActivity(ConnectReportActivity.class, intent).setup();
        ConnectReportActivity screen = controller.get();

        assertEquals(VpnManager.getInstance().getCurrentServer().getCountryName(), text(screen, R.id.tv_country_name));
        assertEquals("127.0.0.1", text(screen, R.id.tv_server_ip));
        String time = text(screen, R.id.tv_connect_time);
        assertTrue(time, time.startsWith("01:02:0"));
        // Adds 2048 received and 1024 sent bytes; the screen must show exactly these amounts, not
        // the device totals.
        addTraffic();
        // The real sleep moves the wall clock that the time is computed from, and idle then runs
        // the one-second tick.
        Thread.sleep(1000);
        idle(1000);
        assertNotEquals(time, text(screen, R.id.tv_connect_time));
        assertTrue(text(screen, R.id.tv_connect_time).startsWith("01:02:0"));
        assertEquals(screen.getString(R.string.data_download, Formatter.formatFileSize(app(), 2048)), text(screen, R.id.tv_data_download));
        assertEquals(screen.getString(R.string.data_upload, Formatter.formatFileSize(app(), 1024)), text(screen, R.id.tv_data_upload));

        // back from another screen, the clock ticks on
        controller.pause();
        idle(1000);
        controller.resume();
        time = text(screen, R.id.tv_connect_time);
        Thread.sleep(1000);
        idle(1000);
        assertNotEquals(time, text(screen, R.id.tv_connect_time));
    }

    @Test
    public void stopModeShowsTheEndedConnectionAndBackShowsNoAd() throws Exception {
        connect();
        addTraffic();
        idle(1000);
        // Pressing connect while connected asks to disconnect; after OK the test waits for
        // DISABLED, then lets 1.5 s of looper time pass for the report screen to start.
        main.findViewById(R.id.connect_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action_ok_btn).performClick();
        until(() -> VpnManager.getInstance().getConnectState() == ConnectState.DISABLED);
        idle(1500);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(ConnectReportActivity.ACTION_STOP, intent.getAction());
        ConnectReportActivity screen = Robolectric.buildActivity(ConnectReportActivity.class, intent).setup().get();

        // A connection just made and ended lasts under a minute, so only the seconds can be
        // nonzero.
        assertTrue(text(screen, R.id.tv_connect_time).matches("00:00:\\d\\d"));
        assertEquals(screen.getString(R.string.data_download, Formatter.formatFileSize(app(), 2048)), text(screen, R.id.tv_data_download));
        assertEquals(screen.getString(R.string.data_upload, Formatter.formatFileSize(app(), 1024)), text(screen, R.id.tv_data_upload));
        // The ad is cached before back and still cached after it, so back in stop mode shows no
        // ad.
        assertNotNull(AdCacheManager.getInstance().getCachedAd("vpn_conn"));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertNotNull(AdCacheManager.getInstance().getCachedAd("vpn_conn"));
    }

    @Test
    public void ipRowOpensIpInfoAndBackShowsTheAdToConnectedNonVipUsers() throws Exception {
        Intent intent = connect();
        ConnectReportActivity screen = Robolectric.buildActivity(ConnectReportActivity.class, intent).setup().get();
        screen.findViewById(R.id.ipInfoLayout).performClick();
        assertEquals(IpInfoActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // For a VIP user, back leaves the ad cached; for a non-VIP user it is taken from the
        // cache, leaving null.
        SPUtils.getInstance().put("is_vip", true);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertNotNull(AdCacheManager.getInstance().getCachedAd("vpn_conn"));
        SPUtils.getInstance().put("is_vip", false);
        screen = Robolectric.buildActivity(ConnectReportActivity.class, intent).setup().get();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertNull(AdCacheManager.getInstance().getCachedAd("vpn_conn"));
    }

    /**
     * Connects from the main screen's button and gives the report screen it opens.
     */
    private Intent connect() throws Exception {
        // Clears the static listener list by reflection, so listeners left by earlier tests get no
        // events from this connection.
        Field listeners = VpnStatus.class.getDeclaredField("stateListeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
        Robolectric.buildActivity(GuideActivity.class).setup();
        bindSystemServices();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the services the main screen started, so later checks see only starts from the
        // connection.
        while (shadowOf(app()).getNextStartedService() != null) {
            // the main screen's own data load is not under test here
        }
        // Drops queued activity starts, so the one returned at the end is the start that follows
        // connecting.
        shadowOf(app()).clearNextStartedActivities();
        // Local open ports for TCP and UDP give the connection something to reach.
        VpnManager.getInstance().saveTcpPorts(Arrays.asList(openPort()));
        VpnManager.getInstance().saveUdpPorts(Arrays.asList(openPort()));
        VpnManager.getInstance().setCurrentServer(VpnManager.getInstance().getServers().get(0));
        main.findViewById(R.id.connect_btn).performClick();
        // Waits for the VPN permission request, then answers it with RESULT_OK, as if the user had
        // granted it.
        until(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        until(() -> VpnManager.getInstance().isConnected());
        // Lets 600 ms more of looper time run after connecting before the next started activity is
        // taken.
        idle(600);
        return shadowOf(app()).getNextStartedActivity();
    }

    private void addTraffic() {
        // Raises the shadowed device totals by 2048 received and 1024 sent bytes over their
        // current values.
        ShadowTrafficStats.setTotalRxBytes((int) TrafficStats.getTotalRxBytes() + 2048);
        ShadowTrafficStats.setTotalTxBytes((int) TrafficStats.getTotalTxBytes() + 1024);
    }


    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
