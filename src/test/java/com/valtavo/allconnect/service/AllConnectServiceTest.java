/*
 * Drives the VPN service end to end with local ports and a local HTTP server, following each
 * connection through the events it posts. start clears leftover OpenVPN state listeners, binds the
 * system services, registers this test on the EventBus and makes the first server current; connect
 * then sends a start request built like the app's connect screen. onState and onFailed record each
 * state change, the state notification's text at that moment, and the failure count, while engines
 * reads the intents the service delivered to name the engines it started, in order. release undoes
 * the global settings and listeners a test leaves behind.
 */
package com.valtavo.allconnect.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.text.format.Formatter;

import com.blankj.utilcode.util.SPUtils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.valtavo.allconnect.R;
import com.valtavo.allconnect.VpnManager;
import com.valtavo.allconnect.bean.ServerBean;
import com.valtavo.allconnect.event.ConnectionEvent;
import com.valtavo.allconnect.event.ConnectionFailedEvent;
import com.valtavo.allconnect.service.AllStateService.ConnectState;
import com.valtavo.allconnect.status.VpnStatusHolder;
import com.valtavo.allconnect.store.ServerStore;
import com.valtavo.base.AnalyticsTracker;
import com.valtavo.base.p2p.P2PHelper;
import com.valtavo.base.p2p.P2PService;

import de.blinkt.openvpn.core.VpnStatus;

import net.mitezo.free.proxy.vpngerman.AppTestCase;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTrafficStats;

public class AllConnectServiceTest extends AppTestCase {
    /**
     * Text of notification 199 as seen at each state event, or null when it is not posted; kept in
     * step with states.
     */
    private final List<String> notices = new ArrayList<>();
    private final List<ConnectState> states = new ArrayList<>();
    private int failures;
    private ServerBean server;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onState(ConnectionEvent event) {
        states.add(event.connectState);
        Notification notification = shadowOf(notifications()).getNotification(199);
        notices.add(notification == null ? null : notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFailed(ConnectionFailedEvent event) {
        failures++;
    }

    @After
    public void release() {
        // These settings are process-wide, so a test that changed them would otherwise affect
        // later ones.
        AnalyticsTracker.enabled = false;
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.singletonMap(P2PHelper.KEY_P2P_LIST, ""));
        // Removes the state service from both listener lists so a finished test's service does not
        // receive later status changes.
        VpnStatus.removeStateListener(service(AllStateService.class));
        VpnStatusHolder.getInstance().removeListener(service(AllStateService.class));
    }

    @Test
    public void fallbacksFollowTheModeFromTheLastSuccessfulOne() throws Exception {
        start();
        // Every port the service may try, the proxy port saved below included, is closed, so each
        // engine fails and the service moves on.
        int closed = closedPort();
        VpnManager.getInstance().saveProxyPortMap(Collections.singletonMap(String.valueOf(closed), "secret"));
        // Each row is the requested mode, the last successful mode and the expected engine order;
        // for example auto with SS and last mode IKE tries IKE first, then SS, then OpenVPN.
        String[][] cases = {
                {"connect_mode_ss_auto_vpn", "", "SS OPEN IKE"},
                {"connect_mode_ss_auto_vpn", "mode_ike_vpn", "IKE SS OPEN"},
                {"connect_mode_ss_auto_vpn", "mode_open_vpn", "OPEN SS IKE"},
                {"connect_mode_auto_vpn", "", "OPEN IKE"},
                {"connect_mode_auto_vpn", "mode_ike_vpn", "IKE OPEN"},
                {"connect_mode_ss_vpn", "", "SS"},
                {"connect_mode_ike_vpn", "", "IKE"}};
        for (String[] each : cases) {
            VpnManager.getInstance().saveLastConnectMode(each[1]);
            delivered.clear();
            failures = 0;
            // The same closed port serves as the TCP port and the only UDP port.
            connect(each[0], "vpn", closed, closed);
            until(() -> failures == 1);
            // The extra 500 ms lets any engine that would start after the failure show up in
            // engines.
            idle(500);
            assertEquals(Arrays.toString(each), each[2], engines());
            assertEquals(1, failures);
            assertEquals(ConnectState.DISABLED, VpnManager.getInstance().getConnectState());
        }
        // Each IKE start carries the current server as gateway and the password given to connect.
        for (Intent intent : delivered) {
            if (intent.getExtras() != null && intent.getComponent().getShortClassName().endsWith("CharonVpnService")) {
                assertEquals(server.getHost(), intent.getStringExtra("gateway"));
                assertEquals("vpn", intent.getStringExtra("password"));
            }
        }
    }

    @Test
    public void ikeAuthenticationFailureGetsOneIkeRetry() throws Exception {
        start();
        connect("connect_mode_ike_vpn", "", closedPort(), closedPort());
        // With an empty password the service tries IKE twice, then stops in AUTH_ERROR without a
        // failure event.
        until(() -> engines().equals("IKE IKE"));
        settle();

        assertEquals("IKE IKE", engines());
        assertEquals(ConnectState.AUTH_ERROR, VpnManager.getInstance().getConnectState());
        assertEquals(0, failures);
    }

    @Test
    public void openVpnReconnectingMovesOnAndRecordsTheFailedPort() throws Exception {
        start();
        // Enabling analytics makes events reach the log under the FirebaseAnalytics tag, where the
        // failed port is looked for.
        AnalyticsTracker.enabled = true;
        int closed = closedPort();
        int open = openPort();
        // TCP is the open port and UDP tries closed first, then open, so reaching CONNECTED means
        // OpenVPN moved past the closed UDP port.
        connect("connect_mode_open_udp", "vpn", open, closed, open);
        until(() -> VpnManager.getInstance().isConnected());

        boolean failedPortReported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            failedPortReported |= item.msg.equals("connect_error_100_UDP_" + closed);
        }
        assertTrue(failedPortReported);
        // The final protocol and port are those of the attempt that connected, not the first one
        // tried.
        assertEquals("UDP", VpnManager.getInstance().getFinalConnectProtocol());
        assertEquals(open, VpnManager.getInstance().getFinalConnectPort());
    }

    @Test
    public void shadowsocksIsTestedBeforeItCountsAsConnected() throws Exception {
        start();
        // Snapshot of the state service's threads before this connection, to check later that the
        // ones it starts have ended.
        Set<Thread> earlier = stateThreads();
        MockWebServer web = localHttpServer();
        // The lookup answer for the SS test; its IP must later appear in the stored log.
        web.enqueue(new MockResponse().setBody("{\"ip\":\"10.9.8.7\",\"country\":\"DE\"}"));
        int port = openPort();
        VpnManager.getInstance().saveProxyPortMap(Collections.singletonMap(String.valueOf(port), "secret"));
        VpnManager.getInstance().saveSsMethod("chacha20-ietf");
        connect("connect_mode_ss_vpn", "vpn", closedPort(), closedPort());
        // TESTING is posted after the SS engine starts and before the lookup through it succeeds.
        until(() -> states.contains(ConnectState.TESTING));

        // The last delivered intent is the SS engine start; its extras carry the host, the port
        // from the proxy map, that port's password and the saved method.
        Intent engine = delivered.get(delivered.size() - 1);
        assertEquals(server.getHost(), engine.getStringExtra("KEY_SERVER"));
        assertEquals(port, engine.getIntExtra("KEY_SERVER_PORT", 0));
        assertEquals("secret", engine.getStringExtra("KEY_PASSWORD"));
        assertEquals("chacha20-ietf", engine.getStringExtra("KEY_METHOD"));
        idle(1500);
        until(() -> VpnManager.getInstance().isConnected());
        assertEquals("/json", web.takeRequest().getPath());
        assertTrue(ServerStore.getResult().contains("10.9.8.7"));
        // Success saves mode_ss_vpn as the last mode, which the fallback test shows decides the
        // order of later auto attempts.
        assertEquals("mode_ss_vpn", VpnManager.getInstance().getLastConnectMode());
        assertEquals(Arrays.asList(ConnectState.CONNECTING, ConnectState.TESTING, ConnectState.CONNECTED), states);
        assertEquals(Arrays.asList(app().getString(R.string.vpn_state_connecting), app().getString(R.string.vpn_state_testing),
                app().getString(R.string.vpn_state_connected)), notices);
        // the test's threads end once its ten seconds have passed
        idle(11000);
        until(() -> earlier.containsAll(stateThreads()));
    }

    @Test
    public void shadowsocksTestFailureOrSilenceStopsTheVpn() throws Exception {
        start();
        MockWebServer web = localHttpServer();
        // The first lookup gets HTTP 500; the second connection's lookup gets no response at all.
        web.enqueue(new MockResponse().setResponseCode(500));
        web.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        VpnManager.getInstance().saveProxyPortMap(Collections.singletonMap(String.valueOf(openPort()), "secret"));
        connect("connect_mode_ss_vpn", "vpn", closedPort(), closedPort());
        until(() -> states.contains(ConnectState.TESTING));
        idle(1500);
        until(() -> failures == 1);
        assertTrue(ServerStore.getResult().contains("HTTP 500"));

        states.clear();
        connect("connect_mode_ss_vpn", "vpn", closedPort(), closedPort());
        until(() -> states.contains(ConnectState.TESTING));
        idle(1500);
        // The first take drains the request from the first connection, so the second take must see
        // this connection's lookup.
        web.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull(web.takeRequest(5, TimeUnit.SECONDS));
        // Ten seconds of looper time trips the testing timeout while the request still hangs.
        idle(10000);
        until(() -> failures == 2);
        assertTrue(ServerStore.getResult().contains("Testing exceed 10 seconds, timeout."));
        assertEquals(ConnectState.DISABLED, VpnManager.getInstance().getConnectState());
        String log = ServerStore.getResult();
        // Shutting the server ends the hanging request; waiting for the log to change lets its
        // late error arrive, and failures staying at 2 shows it posts no second failure event.
        web.shutdown();
        until(() -> !ServerStore.getResult().equals(log));
        assertEquals(2, failures);
    }

    @Test
    public void stateNotificationFollowsTheConnection() throws Exception {
        start();
        Notification first = shadowOf(service(AllStateService.class)).getLastForegroundNotification();
        // Before any connection the foreground notification shows the default state text.
        assertEquals(app().getString(R.string.vpn_state_default), first.extras.getString(Notification.EXTRA_TEXT));
        connect("connect_mode_open_udp", "vpn", closedPort(), openPort());
        until(() -> VpnManager.getInstance().isConnected());
        // Adds 2048 received and 1024 sent bytes so the notification update after one second of
        // looper time has traffic to report.
        ShadowTrafficStats.setTotalRxBytes((int) TrafficStats.getTotalRxBytes() + 2048);
        ShadowTrafficStats.setTotalTxBytes((int) TrafficStats.getTotalTxBytes() + 1024);
        idle(1000);

        Notification speed = shadowOf(notifications()).getNotification(199);
        assertEquals(server.getCountryName(), speed.extras.getString(Notification.EXTRA_TITLE));
        // Sent comes first in the format, 1024 then 2048; only the part before " (" is compared,
        // as the last two arguments are left empty here.
        String sent = app().getString(R.string.network_speed_and_data, Formatter.formatFileSize(app(), 1024),
                Formatter.formatFileSize(app(), 2048), "", "");
        assertTrue(speed.extras.getString(Notification.EXTRA_TEXT).startsWith(sent.substring(0, sent.indexOf(" ("))));
        AllConnectService.stopVpnService(app());
        until(() -> VpnManager.getInstance().getConnectState() == ConnectState.DISABLED);
        // The null belongs to the disabled state: notification 199 is gone by then.
        assertEquals(Arrays.asList(app().getString(R.string.vpn_state_connecting),
                app().getString(R.string.vpn_state_connected), null), notices);
    }

    @Test
    public void p2pCheckRunsEveryFiveMinutesWhileConnected() throws Exception {
        start();
        connect("connect_mode_open_udp", "vpn", closedPort(), openPort());
        until(() -> VpnManager.getInstance().isConnected());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Five minutes in milliseconds: 5 × 60 × 1000 = 300000.
        assertEquals(5 * 60 * 1000, alarm.interval);
        assertEquals(P2PService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Firing the alarm with no listed app installed leaves the connection up.
        alarm.operation.send();
        settle();
        assertTrue(VpnManager.getInstance().isConnected());
        PackageInfo p2p = new PackageInfo();
        p2p.packageName = "com.utorrent.client";
        // Installing a package on the check's list makes the next run disconnect and cancel the
        // alarm.
        shadowOf(app().getPackageManager()).installPackage(p2p);
        alarm.operation.send();
        until(() -> VpnManager.getInstance().getConnectState() == ConnectState.DISABLED);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        FirebaseRemoteConfig.getInstance().setDefaults(Collections.singletonMap(P2PHelper.KEY_P2P_LIST, "org.example.p2p"));
        // A connectivity broadcast makes the app copy the remote config's P2P list into
        // preferences.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(() -> "org.example.p2p".equals(SPUtils.getInstance().getString(P2PHelper.KEY_P2P_LIST)));
    }

    /**
     * Collects live threads whose class name starts with the state service's name, which covers
     * its nested and anonymous classes.
     */
    private static Set<Thread> stateThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(AllStateService.class.getName())) {
                threads.add(thread);
            }
        }
        return threads;
    }

    private void start() throws Exception {
        Field listeners = VpnStatus.class.getDeclaredField("stateListeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
        bindSystemServices();
        // Lets the bound services run their start-up work on the main looper before this test
        // subscribes.
        idle(100);
        // Registering makes onState and onFailed receive the service's events on the main thread.
        EventBus.getDefault().register(this);
        server = VpnManager.getInstance().getServers().get(0);
        VpnManager.getInstance().setCurrentServer(server);
    }

    /**
     * Starts a connection the way ConnectFragment.doStartVPNService does.
     */
    private void connect(String mode, String password, int tcp, int... udp) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_host", server.getHost());
        bundle.putString("bundle_pwd", password);
        bundle.putString("bundle_country_code", server.getCountry());
        bundle.putString("bundle_country_name", server.getCountryName());
        // Only one TCP port is passed, while UDP ports keep their given order.
        bundle.putIntegerArrayList("bundle_tcp_ports", new ArrayList<>(Arrays.asList(tcp)));
        ArrayList<Integer> udpPorts = new ArrayList<>();
        for (int port : udp) {
            udpPorts.add(port);
        }
        bundle.putIntegerArrayList("bundle_udp_ports", udpPorts);
        AllConnectService.sendVpnAction(bundle, mode);
    }

    private String engines() {
        StringBuilder engines = new StringBuilder();
        for (Intent intent : delivered) {
            String name = intent.getComponent().getShortClassName();
            if (name.endsWith("SSVpnService")) {
                engines.append(" SS");
            } else if (name.endsWith("CharonVpnService") && intent.getExtras() != null) {
                engines.append(" IKE");
            } else if (name.endsWith("OpenVPNService") && intent.getAction() == null) {
                engines.append(" OPEN");
            }
        }
        return engines.toString().trim();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }


    private void settle() throws Exception {
        // Ten rounds of running started services, 50 ms of looper time and a 20 ms real sleep, so
        // work that hops between background threads and the main looper can finish.
        for (int i = 0; i < 10; i++) {
            runStartedServices();
            idle(50);
            Thread.sleep(20);
        }
    }


    private static int closedPort() throws IOException {
        // Binds a port chosen by the OS on loopback and closes the socket on return, so nothing
        // listens there afterwards.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }
}
