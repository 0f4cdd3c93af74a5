/*
 * Turns start intents into connect or stop requests for three VPN engines (OpenVPN, Shadowsocks
 * and strongSwan's Charon IKEv2), then tries other protocols in order when the bound
 * AllStateService reports a failure. onCreate binds AllStateService, and once the binder arrives
 * this service registers itself so stateChanged runs on every state change. Attempt state is split
 * between VpnManager's singleton flags (auto, ss auto, connecting) and this service's retry
 * counters and lastConnectMode, which each connect request resets. CONNECTED clears the flags. A
 * DISABLED state during an attempt starts the next protocol until the retries run out, and then a
 * ConnectionFailedEvent is posted on EventBus.
 */
package com.valtavo.allconnect.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.logging.core.Logger;
import com.blankj.utilcode.util.Utils;
import com.github.shadowsocks.bg.SSVpnService;
import com.valtavo.allconnect.VpnManager;
import com.valtavo.allconnect.status.VpnStatusHolder;
import com.valtavo.allconnect.store.ServerStore;
import com.valtavo.allconnect.event.ConnectionFailedEvent;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnProfile;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.strongswan.android.logic.CharonVpnService;

/**
 * Runs each connect request and, on the states reported by AllStateService, falls back to other
 * protocols. The ssAutoConnectMode flag marks an "ss auto" attempt, the autoConnectMode flag an
 * "auto" attempt, and the connectingVpn flag stays set while any attempt is in progress.
 */
public class AllConnectService extends Service implements AllStateService.ConnectionStateListener {

    /**
     * Mode read from VpnManager and given a default by startAuto or startSsAuto; it picks both the
     * first protocol and the fallback order in stateChanged, and nothing else sets it.
     */
    private String lastConnectMode;
    /**
     * Extras of the latest connect intent, reused by every fallback and auth retry;
     * Intent.getExtras gives null when the intent carried none.
     */
    private Bundle connectParams;
    /**
     * Null until the binding connects and again after it drops or the service is destroyed; every
     * use here checks it first.
     */
    private AllStateService stateService;
    /**
     * Created with the constructing thread's looper, which for a Service is the main thread, so
     * the delayed stop runs there.
     */
    private Handler handler = new Handler();
    /**
     * Limits AUTH_ERROR handling to one extra IKE attempt per connect request.
     */
    private int authRetryCount;
    /**
     * Counts DISABLED reports inside an auto or ss auto attempt; stateChanged compares it with
     * each mode's limit.
     */
    private int retryCount;
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            AllStateService.LocalBinder localBinder = (AllStateService.LocalBinder) iBinder;
            stateService = localBinder.getService();
            // The listener can only be added once the binder is here, so state changes reported
            // before this point never reach stateChanged.
            stateService.addStateListener(AllConnectService.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // The listener is not removed here; stateChanged returns early while this field is
            // null.
            stateService = null;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // No clients bind to this service; it is driven only by start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // BIND_AUTO_CREATE starts AllStateService if needed, but the connection arrives
        // asynchronously, so a connect request handled right after creation runs with stateService
        // still null and startIke skips setting LOADING.
        bindService(new Intent(this, AllStateService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (stateService != null) {
            stateService.removeStateListener(this);
            stateService = null;
        }
        // The bind from onCreate stands whether or not it has connected.
        unbindService(serviceConnection);
        VpnStatusHolder.getInstance().release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts a sticky service, and there is no
        // request to replay.
        if (intent == null) {
            return Service.START_NOT_STICKY;
        }
        final String action = intent.getAction();
        if (TextUtils.equals("com.valtavo.allconnect.ACTION_STOP", action)) {
            stopAllVpns();
            return START_NOT_STICKY;
        }
        if (TextUtils.equals("com.valtavo.allconnect.ACTION_STOP_DELAY", action)) {
            stopAllDelayed();
            return START_NOT_STICKY;
        }
        connectParams = intent.getExtras();
        // Counters restart for each new request, so retries from an earlier request never count
        // against this one.
        retryCount = 0;
        authRetryCount = 0;
        if (TextUtils.equals("connect_mode_auto_vpn", action)) {
            startAuto();
        } else if (TextUtils.equals("connect_mode_ss_auto_vpn", action)) {
            startSsAuto();
        } else if (TextUtils.equals("connect_mode_open_udp", action)) {
            startOpenVpn(connectParams, 1);
        } else if (TextUtils.equals("connect_mode_open_tcp", action)) {
            startOpenVpn(connectParams, 2);
        } else if (TextUtils.equals("connect_mode_open_vpn", action)) {
            startOpenVpn(connectParams, 0);
        } else if (TextUtils.equals("connect_mode_ss_vpn", action)) {
            startShadowsocks(connectParams);
        } else if (TextUtils.equals("connect_mode_ike_vpn", action)) {
            startIke(connectParams);
        } else {
            // Unknown actions fall back to the base Service result and leave the state untouched.
            return super.onStartCommand(intent, flags, startId);
        }
        // Connect requests ask to be kept alive, while stop requests return START_NOT_STICKY.
        return START_STICKY;
    }

    /**
     * Uses the application context from Utils, so callers need no Context; vpnAction selects the
     * connect mode and data becomes connectParams.
     */
    public static void sendVpnAction(Bundle data, final String vpnAction) {
        Context context = Utils.getApp();
        final Intent intent = new Intent(context, AllConnectService.class);
        intent.setAction(vpnAction);
        intent.putExtras(data);
        context.startService(intent);
    }

    public static void stopVpnService(Context context) {
        final Intent intent = new Intent(context, AllConnectService.class);
        intent.setAction("com.valtavo.allconnect.ACTION_STOP");
        context.startService(intent);
    }

    public static void requestStopDelayed(Context context) {
        final Intent intent = new Intent(context, AllConnectService.class);
        intent.setAction("com.valtavo.allconnect.ACTION_STOP_DELAY");
        context.startService(intent);
    }

    /**
     * The flag must be set before the first attempt so that a later DISABLED takes the ss auto
     * branch; with an empty stored mode Shadowsocks goes first, and any mode other than ss or ike
     * starts OpenVPN.
     */
    private void startSsAuto() {
        Logger.log("start ss auto");
        VpnManager.getInstance().setSsAutoConnectMode(true);
        retryCount = 0;
        lastConnectMode = VpnManager.getInstance().getLastConnectMode();
        if (TextUtils.isEmpty(lastConnectMode)) {
            lastConnectMode = "mode_ss_vpn";
        }
        Logger.log("start ss auto lastSuccessConnectMode = " + lastConnectMode);

        if (TextUtils.equals(lastConnectMode, "mode_ss_vpn")) {
            startShadowsocks(connectParams);
        } else if (TextUtils.equals(lastConnectMode, "mode_ike_vpn")) {
            startIke(connectParams);
        } else {
            startOpenVpn(connectParams, 0);
        }
    }

    /**
     * Only IKE or OpenVPN can start here, and the auto fallback in stateChanged never picks
     * Shadowsocks, so this path never uses it.
     */
    private void startAuto() {
        Logger.log("start auto");
        VpnManager.getInstance().setAutoConnectMode(true);
        retryCount = 0;
        lastConnectMode = VpnManager.getInstance().getLastConnectMode();
        if (TextUtils.isEmpty(lastConnectMode)) {
            lastConnectMode = "mode_open_vpn";
        }
        Logger.log("start auto lastSuccessConnectMode = " + lastConnectMode);
        if (TextUtils.equals(lastConnectMode, "mode_ike_vpn")) {
            startIke(connectParams);
        } else {
            startOpenVpn(connectParams, 0);
        }

    }

    /**
     * vpnMode comes from onStartCommand: 0 for the generic action, 1 for UDP and 2 for TCP; with a
     * null profile nothing is launched.
     */
    private void startOpenVpn(Bundle data, int vpnMode) {
        VpnManager.getInstance().setConnectingVpn(true);
        Logger.log("start open connectType = " + vpnMode);
        final VpnProfile vpnProfile = ProfileManager.getInstance().createVpnProfile(data, vpnMode);
        if (vpnProfile != null) {
            VPNLaunchHelper.startOpenVpn(vpnProfile, Utils.getApp());
        }
    }

    private void startShadowsocks(Bundle data) {
        Logger.log("start shadowsocks...");
        VpnManager.getInstance().setConnectingVpn(true);
        Intent intent = new Intent(this, SSVpnService.class);
        intent.putExtra("KEY_SERVER", data.getString("bundle_host"));
        intent.putExtra("KEY_METHOD", VpnManager.getInstance().getSsMethod());
        intent.putExtra("KEY_NAME", "VPN - " + data.getString("bundle_country_name"));
        // only the first port/password pair is used
        for (Map.Entry<String, String> entry : VpnManager.getInstance().getProxyPortMap().entrySet()) {
            // The map key is the port as text, so a non-numeric key throws NumberFormatException;
            // an empty map skips the loop, and then no service starts and nothing is saved.
            intent.putExtra("KEY_SERVER_PORT", Integer.parseInt(entry.getKey()));
            intent.putExtra("KEY_PASSWORD", entry.getValue());
            startService(intent);
            VpnManager.getInstance().saveFinalConnectProtocol("SS");
            VpnManager.getInstance().saveConnectPort(Integer.parseInt(entry.getKey()));
            ServerStore.recordResult(entry.hashCode() + "@" + entry.getKey() + entry.getValue(), false);
            break;
        }
    }

    /**
     * Sets LOADING before the launch, when bound, so listeners see an attempt in progress; port
     * 4500 is always saved, whatever the server.
     */
    private void startIke(Bundle data) {
        Logger.log("start ike");
        VpnManager.getInstance().setConnectingVpn(true);
        if(stateService!=null){
            stateService.setConnectState(AllStateService.ConnectState.LOADING);
        }
        //bundle: gateway, username, password, display name
        Bundle bundle = new Bundle();
        bundle.putString("gateway", data.getString("bundle_host"));
        bundle.putString("username", "myvpn");
        bundle.putString("password", data.getString("bundle_pwd"));
        bundle.putString("name", "VPN - " + data.getString("bundle_country_name"));
        Intent intent = new Intent(this, CharonVpnService.class);
        intent.putExtras(bundle);
        startService(intent);
        VpnManager.getInstance().saveFinalConnectProtocol("IKEv2");
        VpnManager.getInstance().saveConnectPort(4500);
    }

    /**
     * Sends all three stops right away, whichever engine is running.
     */
    private void stopAllVpns() {
        stopCharon();
        stopOpenVpn();
        closeShadowsocks();
    }

    /**
     * DISCONNECTING is published first, and the same three stops as stopAllVpns follow 500 ms
     * later on the handler.
     */
    private void stopAllDelayed() {
        if (stateService != null) {
            stateService.setConnectState(AllStateService.ConnectState.DISCONNECTING);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopCharon();
                stopOpenVpn();
                closeShadowsocks();
            }
        }, 500L);
    }

    private void stopOpenVpn() {
        Intent intent = new Intent(this, OpenVPNService.class);
        // The stop goes to OpenVPNService as a start intent carrying a custom action.
        intent.setAction("com.valtavo.base.ACTION_STOP");
        startService(intent);
    }

    private void closeShadowsocks() {
        // Shadowsocks is closed by a broadcast instead of an intent to SSVpnService.
        sendBroadcast(new Intent("com.github.shadowsocks.CLOSE"));
    }

    private void stopCharon() {
        // Sent with no extras, unlike the connect intent built in startIke.
        startService(new Intent(this, CharonVpnService.class));
    }

    @Override
    public void stateChanged() {
        if (stateService == null) {
            return;
        }
        final AllStateService.ConnectState connectionStatus = stateService.getConnectState();
        Logger.log("AllConnectService-" + "connectionStatus = " + connectionStatus + " isConnectingVpn = " + VpnManager.getInstance().isConnectingVpn());
        // Clearing all three flags means a later DISABLED, such as a user disconnect, fails the
        // connecting check below and is ignored.
        if (connectionStatus == AllStateService.ConnectState.CONNECTED) {
            VpnManager.getInstance().setSsAutoConnectMode(false);
            VpnManager.getInstance().setAutoConnectMode(false);
            VpnManager.getInstance().setConnectingVpn(false);
        } else if (connectionStatus == AllStateService.ConnectState.AUTH_ERROR) {
            // The retry always uses IKE, whichever protocol was running, and it is not counted in
            // retryCount.
            if (authRetryCount < 1) {
                startIke(connectParams);
                authRetryCount++;
            }
        } else if (connectionStatus == AllStateService.ConnectState.DISABLED) {
            // A DISABLED state with the connectingVpn flag cleared, for example after CONNECTED or
            // a final failure, is ignored.
            if (VpnManager.getInstance().isConnectingVpn()) {
                if (VpnManager.getInstance().isSsAutoConnectMode()) {
                    // Example with lastConnectMode "mode_ss_vpn": Shadowsocks fails, so retryCount
                    // becomes 1 and OpenVPN starts; that fails, it becomes 2 and IKE starts; a
                    // third failure makes 3 > 2 and the attempt ends, so each protocol gets one
                    // try.
                    retryCount++;
                    if (retryCount > 2) {
                        VpnManager.getInstance().setSsAutoConnectMode(false);
                        VpnManager.getInstance().setConnectingVpn(false);
                        Logger.log("AllConnectService-" + "ssAutoConnectMode ConnectionFailedEvent retryCount = " + retryCount);
                        EventBus.getDefault().post(new ConnectionFailedEvent());
                        return;
                    }

                    if (TextUtils.equals(lastConnectMode, "mode_ss_vpn")) {
                        if (retryCount == 1) {
                            startOpenVpn(connectParams, 0);
                        } else {
                            startIke(connectParams);
                        }
                    } else if (TextUtils.equals(lastConnectMode, "mode_ike_vpn")) {
                        if (retryCount == 1) {
                            startShadowsocks(connectParams);
                        } else {
                            startOpenVpn(connectParams, 0);
                        }
                    } else {
                        // For an OpenVPN first attempt the order is Shadowsocks next and then IKE.
                        if (retryCount == 1) {
                            startShadowsocks(connectParams);
                        } else {
                            startIke(connectParams);
                        }
                    }

                } else if (VpnManager.getInstance().isAutoConnectMode()) {
                    // Auto mode allows one fallback: with lastConnectMode "mode_open_vpn", OpenVPN
                    // fails, retryCount 1 starts IKE, and the next failure gives 2 > 1 and ends
                    // the attempt.
                    retryCount++;
                    if (retryCount > 1) {
                        VpnManager.getInstance().setAutoConnectMode(false);
                        VpnManager.getInstance().setConnectingVpn(false);
                        Logger.log("AllConnectService-" + "autoConnectMode ConnectionFailedEvent retryCount = " + retryCount);
                        EventBus.getDefault().post(new ConnectionFailedEvent());
                        return;
                    }
                    if (TextUtils.equals(lastConnectMode, "mode_ike_vpn")) {
                        startOpenVpn(connectParams, 0);
                    } else {
                        startIke(connectParams);
                    }
                } else {
                    // A single-protocol request has no fallback, so its first DISABLED during the
                    // attempt clears the flags and reports failure.
                    VpnManager.getInstance().setSsAutoConnectMode(false);
                    VpnManager.getInstance().setAutoConnectMode(false);
                    VpnManager.getInstance().setConnectingVpn(false);
                    Logger.log("AllConnectService-" + "ConnectionFailedEvent");
                    EventBus.getDefault().post(new ConnectionFailedEvent());
                }
            }
        }
    }
}
