/*
 * Drives MainActivity's connect button through whole connection attempts under Robolectric,
 * against loopback sockets opened by the test. Each test calls start() first, which resets
 * listeners, opens the main screen, drains what its startup launched, then saves one TCP and one
 * UDP port and a current server. The test then clicks, answers the request for result with
 * grant(), and waits with until(). onState() records every ConnectionEvent with the button label
 * it produced, and release() closes the held sockets and detaches AllStateService from both status
 * sources after each test.
 */
package net.mitezo.free.proxy.vpngerman.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.valtavo.allconnect.VpnManager;
import com.valtavo.allconnect.bean.ServerBean;
import com.valtavo.allconnect.dialog.OpenTunErrorDialog;
import com.valtavo.allconnect.event.ConnectionEvent;
import com.valtavo.allconnect.logger.LoggerActivity;
import com.valtavo.allconnect.service.AllConnectService;
import com.valtavo.allconnect.service.AllStateService;
import com.valtavo.allconnect.service.AllStateService.ConnectState;
import com.valtavo.allconnect.status.VpnStatusHolder;
import com.valtavo.allconnect.store.ServerStore;
import com.valtavo.base.guide.GuideActivity;
import com.valtavo.base.p2p.P2PUninstallDialog;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import net.mitezo.free.proxy.vpngerman.AppTestCase;
import net.mitezo.free.proxy.vpngerman.R;
import net.mitezo.free.proxy.vpngerman.main.ConnectFailedActivity;
import net.mitezo.free.proxy.vpngerman.main.ConnectReportActivity;
import net.mitezo.free.proxy.vpngerman.main.MainActivity;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ConnectFragmentTest extends AppTestCase {
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * One "state:label" entry per ConnectionEvent, in arrival order. Tests compare entries with
     * look(), which builds the same format.
     */
    private final List<String> looks = new ArrayList<>();
    /**
     * Sockets that must stay open for the whole test, mainly those silentPort() uses to keep its
     * accept queue full; release() closes them.
     */
    private final List<Closeable> held = new ArrayList<>();
    /**
     * Ports returned by openPort() in start(); they become the only saved TCP and UDP ports.
     */
    private int tcp;
    private int udp;

    /**
     * Priority -1 delivers the event after subscribers at the default priority, so a label they
     * set for the new state is the one recorded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = -1)
    public void onState(ConnectionEvent event) {
        // Reads the first child of connect_button as a TextView; this cast fails if the button's
        // layout changes.
        looks.add(event.connectState + ":" + ((TextView) ((ViewGroup) main.findViewById(R.id.connect_button)).getChildAt(0)).getText());
    }

    @After
    public void release() throws IOException {
        // Closing the held sockets frees the silent port, so no connect attempt waits on it into
        // the next test.
        for (Closeable closeable : held) {
            closeable.close();
        }
        // The listener is removed from VpnStatus and from VpnStatusHolder, so the next test does
        // not get state updates twice.
        VpnStatus.removeStateListener(service(AllStateService.class));
        VpnStatusHolder.getInstance().removeListener(service(AllStateService.class));
    }

    @Test
    public void connectButtonPingsTheBestServerAndConnects() throws Exception {
        start();
        click();
        grant();
        until(() -> VpnManager.getInstance().isConnected());
        // Gives the main looper 600 ms for the work that follows CONNECTED, such as opening the
        // report screen.
        idle(600);

        // Exactly these three entries in this order; any extra or repeated event fails the test.
        assertEquals(Arrays.asList(look(ConnectState.SELECTING, R.string.connect_button_selecting),
                look(ConnectState.CONNECTING, R.string.connect_button_connecting),
                look(ConnectState.CONNECTED, R.string.connect_button_connected)), looks);
        ServerBean server = VpnManager.getInstance().getCurrentServer();
        assertEquals("DE", server.getCountry());
        assertTrue(server.getPingTime() < 1000);
        // started() keeps delivery order, so index 0 is the first start of AllConnectService.
        Intent connect = started(AllConnectService.class).get(0);
        assertEquals("connect_mode_auto_vpn", connect.getAction());
        assertEquals(server.getHost(), connect.getStringExtra("bundle_host"));
        assertEquals(server.getPassword(), connect.getStringExtra("bundle_pwd"));
        // Each port list holds only the single port saved in start().
        assertEquals(Arrays.asList(tcp), connect.getIntegerArrayListExtra("bundle_tcp_ports"));
        assertEquals(Arrays.asList(udp), connect.getIntegerArrayListExtra("bundle_udp_ports"));
        // One start of OpenVPNService, with stop intents not counted.
        assertEquals(1, started(OpenVPNService.class).size());
        Intent report = shadowOf(app()).getNextStartedActivity();
        assertEquals(ConnectReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(ConnectReportActivity.ACTION_START, report.getAction());
        assertTrue(VpnManager.getInstance().getConnectStartTime() > 0);
        assertEquals("mode_open_vpn", VpnManager.getInstance().getLastConnectMode());
        // The final port must match the chosen protocol: when it is "UDP" the port is udp,
        // otherwise it is tcp.
        boolean udpUsed = "UDP".equals(VpnManager.getInstance().getFinalConnectProtocol());
        assertEquals(udpUsed ? udp : tcp, VpnManager.getInstance().getFinalConnectPort());
    }

    @Test
    public void singleProtocolFailureOpensTheFailedScreen() throws Exception {
        start();
        VpnManager.getInstance().saveCurrentConnectMode("connect_mode_open_tcp");
        // Replaces the open TCP port from start() with the closed one.
        VpnManager.getInstance().saveTcpPorts(Arrays.asList(closedPort()));
        click();
        grant();
        until(() -> shadowOf(main).peekNextStartedActivityForResult() != null);

        IntentForResult failed = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ConnectFailedActivity.REQUEST_CODE_START_CONNECT_FAILED, failed.requestCode);
        assertEquals(ConnectFailedActivity.class.getName(), failed.intent.getComponent().getClassName());
        assertEquals(1, started(OpenVPNService.class).size());
        // The last entry must be the button back in its DISABLED state.
        assertEquals(look(ConnectState.DISABLED, R.string.connect_button_disable), looks.get(looks.size() - 1));
    }

    @Test
    public void cancelWhileConnectingStopsAllEngines() throws Exception {
        startConnectingOnASilentPort();

        click();
        until(() -> VpnManager.getInstance().getConnectState() == ConnectState.DISABLED);
        // Gives the stop path a full second to send its intents and broadcast before
        // assertStopped() checks them.
        idle(1000);

        assertStopped();
        assertEquals(look(ConnectState.DISABLED, R.string.connect_button_disable), looks.get(looks.size() - 1));
        // Null means the cancel was not treated as a failed connect.
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
    }

    @Test
    public void choosingAServerWhileConnectingStopsAndConnectsAgainWithoutAFailure() throws Exception {
        startConnectingOnASilentPort();
        shadowOf(main).clickMenuItem(R.id.menu_server_list);
        // Returns RESULT_OK with null data to the server list request, as if a server had been
        // chosen.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        until(() -> shadowOf(main).peekNextStartedActivityForResult() != null);

        // The stop-and-reconnect must raise a new request for result with code 2000, which grant()
        // then answers.
        assertEquals(2000, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        grant();
        // Waits for a third non-stop start and checks that it still uses the UDP mode saved before
        // the switch.
        until(() -> started(AllConnectService.class).size() == 3);
        assertEquals("connect_mode_open_udp", started(AllConnectService.class).get(2).getAction());
    }

    @Test
    public void disconnectAsksThenStopsAndOpensTheStopReport() throws Exception {
        start();
        connect();
        // Moves the start time 5000 ms back, so the duration checked at the end is at least 5.
        VpnManager.getInstance().setConnectStartTime(System.currentTimeMillis() - 5000);

        click();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.disconnect_dialog_title), text(ask, R.id.tv_dialog_title));
        // Runs pending main-thread work and started services while the dialog is open, to show
        // that nothing stopped yet.
        idle(100);
        runStartedServices();
        assertTrue(VpnManager.getInstance().isConnected());
        ask.findViewById(R.id.action_ok_btn).performClick();
        until(() -> VpnManager.getInstance().getConnectState() == ConnectState.DISABLED);
        // Gives the stop path 1.5 s to finish before the stop signals and the report screen are
        // checked.
        idle(1500);

        assertStopped();
        Intent report = shadowOf(app()).getNextStartedActivity();
        assertEquals(ConnectReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(ConnectReportActivity.ACTION_STOP, report.getAction());
        assertTrue(VpnManager.getInstance().getConnectDuration() >= 5);
    }

    @Test
    public void blockingChecksKeepTheVpnOff() throws Exception {
        start();
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the click only shows a toast; the saved network is put back
        // before the next check.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click();
        until(() -> looks.size() == 2);
        assertEquals(main.getString(R.string.no_available_network), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        PackageInfo p2p = new PackageInfo();
        p2p.packageName = "com.utorrent.client";
        // Installing this package name makes the next click show P2PUninstallDialog.
        shadowOf(app().getPackageManager()).installPackage(p2p);
        click();
        until(() -> ShadowDialog.getLatestDialog() instanceof P2PUninstallDialog);
        Dialog uninstall = ShadowDialog.getLatestDialog();
        assertTrue(uninstall.isShowing());
        shadowOf(app().getPackageManager()).removePackage(p2p.packageName);
        // After the package is removed, pausing and resuming the activity must close the dialog.
        controller.pause().resume();
        assertFalse(uninstall.isShowing());

        // With activity checking on, an intent that no activity resolves fails, which leads to the
        // vpn_not_supported dialog; checking is switched off again right after.
        shadowOf(app()).checkActivities(true);
        click();
        until(() -> looks.size() == 6);
        shadowOf(app()).checkActivities(false);
        assertEquals(main.getString(R.string.vpn_not_supported), text(ShadowDialog.getLatestDialog(), R.id.tv_dialog_sub_title));

        // A saved IP entry with country "CN" and a tester list with one other entry lead to the
        // avoid dialog, whose OK button finishes the activity.
        SPUtils.getInstance().put("pref_last_ip_info_key_2", "{\"country\":\"CN\"}");
        VpnManager.getInstance().saveTesters(Arrays.asList("another-client"));
        click();
        until(() -> looks.size() == 8);
        Dialog avoid = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialog_avoid_title), text(avoid, R.id.tv_dialog_title));
        avoid.findViewById(R.id.action_ok_btn).performClick();
        assertTrue(main.isFinishing());
        assertTrue(started(AllConnectService.class).isEmpty());
    }

    @Test
    public void pickingAModeSavesItAndConnectsWithIt() throws Exception {
        start();
        // Each mode view is found by a tag equal to its mode string.
        main.findViewById(R.id.connectModeView).findViewWithTag("connect_mode_open_udp").performClick();
        assertEquals("connect_mode_open_udp", VpnManager.getInstance().getConnectMode());
        grant();
        until(() -> VpnManager.getInstance().isConnected());

        assertEquals("connect_mode_open_udp", started(AllConnectService.class).get(0).getAction());
        assertEquals("UDP", VpnManager.getInstance().getFinalConnectProtocol());
    }

    @Test
    public void cannotOpenTunShowsTheRebootTipsWhileResumedAndStops() throws Exception {
        startConnectingOnASilentPort();
        keepLogs();

        controller.pause();
        // While paused, the same update must not produce the dialog.
        cannotOpenTun();
        assertFalse(ShadowDialog.getLatestDialog() instanceof OpenTunErrorDialog);
        controller.resume();
        cannotOpenTun();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof OpenTunErrorDialog && tips.isShowing());
        // The report button opens a second dialog; its OK button sends the mail chooser that
        // assertMailed() inspects.
        tips.findViewById(R.id.action_report_error_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action_ok_btn).performClick();
        assertMailed(shadowOf(app()).getNextStartedActivity());

        until(() -> VpnManager.getInstance().getConnectState() == ConnectState.DISABLED);
        // The stop goes through DISCONNECTING before it reaches DISABLED.
        assertTrue(looks.contains(look(ConnectState.DISCONNECTING, R.string.connect_button_disconnecting)));
        assertStopped();
    }

    @Test
    public void contactPanelReportsTheLogWhileConnected() throws Exception {
        start();
        connect();
        keepLogs();
        // The button text is checked after a pause and resume following the connect.
        controller.pause().resume();

        TextView feedback = main.findViewById(R.id.tv_feedback_btn);
        assertEquals(main.getString(R.string.report_log_btn_text), feedback.getText().toString());
        feedback.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action_ok_btn).performClick();
        assertMailed(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void longPressShowsTheLogWindowWhenEnabled() throws Exception {
        start();
        keepLogs();
        View button = main.findViewById(R.id.connect_btn);
        button.performLongClick();
        // The log window is off by default, so a long press starts nothing.
        assertNull(shadowOf(app()).getNextStartedActivity());

        SPUtils.getInstance().put("key_enable_show_log_window", true);
        button.performLongClick();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoggerActivity.class.getName(), intent.getComponent().getClassName());
        LoggerActivity window = Robolectric.buildActivity(LoggerActivity.class, intent).setup().get();
        // The window shows exactly what ServerStore.getResult() returns.
        assertEquals(ServerStore.getResult(), ((TextView) window.findViewById(R.id.tv_connection_log)).getText().toString());
    }

    private void start() throws Exception {
        // VpnStatus keeps its state listeners in a static list that outlives each test, so it is
        // cleared by reflection before a new activity registers.
        Field listeners = VpnStatus.class.getDeclaredField("stateListeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
        // GuideActivity is set up before MainActivity, and the system services are bound in
        // between.
        Robolectric.buildActivity(GuideActivity.class).setup();
        bindSystemServices();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Empty loops drain the started-service and started-activity queues, so later assertions
        // see only what the test caused.
        while (shadowOf(app()).getNextStartedService() != null) {
            // the main screen's own data load is not under test here
        }
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // nor what it opened
        }
        idle(100);
        // Registering after the drain and the idle means looks holds no events from the screen's
        // startup.
        EventBus.getDefault().register(this);
        tcp = openPort();
        udp = openPort();
        VpnManager.getInstance().saveTcpPorts(Arrays.asList(tcp));
        VpnManager.getInstance().saveUdpPorts(Arrays.asList(udp));
        ServerBean server = VpnManager.getInstance().getServers().get(0);
        // A ping of 5000 on the current server lets the first test detect a fresh ping below 1000.
        server.setPingTime(5000);
        VpnManager.getInstance().setCurrentServer(server);
    }

    private void connect() throws Exception {
        click();
        grant();
        until(() -> VpnManager.getInstance().isConnected());
        idle(600);
        // Clears the queue so the connect report opened on CONNECTED does not show up in later
        // asserts.
        shadowOf(app()).clearNextStartedActivities();
    }

    /**
     * Starts OpenVPN over UDP towards a port that never answers, so the state stays CONNECTING.
     */
    private void startConnectingOnASilentPort() throws Exception {
        start();
        VpnManager.getInstance().saveCurrentConnectMode("connect_mode_open_udp");
        // The silent port becomes the only UDP port, so the UDP-only attempt stays CONNECTING.
        VpnManager.getInstance().saveUdpPorts(Arrays.asList(silentPort()));
        click();
        grant();
        until(() -> VpnManager.getInstance().getConnectState() == ConnectState.CONNECTING);
    }

    private void click() {
        main.findViewById(R.id.connect_btn).performClick();
    }

    /**
     * Waits for the connect flow's request for result and answers it with RESULT_OK and null data.
     */
    private void grant() throws Exception {
        until(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
    }

    private void cannotOpenTun() {
        // Feeds AllStateService a NOPROCESS update with the "Cannot open TUN" message at
        // LEVEL_NOTCONNECTED; idle(100) lets the main thread act on it.
        service(AllStateService.class).updateState("NOPROCESS", "Cannot open TUN", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        idle(100);
    }



    /**
     * Filters the inherited delivered intents by target class and drops the stop action, so only
     * connect starts are counted, in order.
     */
    private List<Intent> started(Class<?> serviceClass) {
        List<Intent> intents = new ArrayList<>();
        for (Intent intent : delivered) {
            if (intent.getComponent().getClassName().equals(serviceClass.getName())
                    && !"com.valtavo.base.ACTION_STOP".equals(intent.getAction())) {
                intents.add(intent);
            }
        }
        return intents;
    }

    /**
     * Every stop signal is required: a stop-action intent, an intent with no extras to the class
     * whose name ends in CharonVpnService, and the CLOSE broadcast, and the final state must be
     * DISABLED.
     */
    private void assertStopped() {
        boolean openVpn = false;
        boolean ike = false;
        for (Intent intent : delivered) {
            openVpn |= "com.valtavo.base.ACTION_STOP".equals(intent.getAction());
            ike |= intent.getComponent().getClassName().endsWith("CharonVpnService") && intent.getExtras() == null;
        }
        assertTrue(openVpn && ike);
        boolean shadowsocks = false;
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            shadowsocks |= "com.github.shadowsocks.CLOSE".equals(intent.getAction());
        }
        assertTrue(shadowsocks);
        assertEquals(ConnectState.DISABLED, VpnManager.getInstance().getConnectState());
    }

    private void keepLogs() {
        ServerStore.recordResult("connection log line", false);
        SPUtils.getInstance().put("load_api_logs", "api load log");
    }

    private void assertMailed(Intent chooser) {
        // The started intent is a chooser that wraps the mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + main.getString(R.string.support_email), mail.getDataString());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body is the failure message, so a failed check prints what was mailed.
        assertTrue(body, body.contains("connection log line") && body.contains("api load log"));
    }

    private String look(ConnectState state, int label) {
        return state + ":" + main.getString(label);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private int closedPort() throws IOException {
        // Binds an ephemeral loopback port only to learn its number; try-with-resources closes it
        // before the method returns, so nothing listens there.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    /**
     * A port whose accept queue is full, so a connect to it waits until it times out.
     */
    private int silentPort() throws IOException {
        // Backlog 1, and accept() is never called, so queued connections are never taken off the
        // queue.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        held.add(server);
        // Connects up to 8 clients with a 200 ms timeout each and stops at the first timeout,
        // which means the queue is full. Every client stays in held, including the one that timed
        // out. If none times out, the port is returned anyway.
        for (int i = 0; i < 8; i++) {
            Socket client = new Socket();
            held.add(client);
            try {
                client.connect(new InetSocketAddress(server.getInetAddress(), server.getLocalPort()), 200);
            } catch (SocketTimeoutException full) {
                break;
            }
        }
        return server.getLocalPort();
    }
}
