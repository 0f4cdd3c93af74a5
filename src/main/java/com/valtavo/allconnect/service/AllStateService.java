/*
 * Runs as a bound foreground Android service that merges the connection state of three VPN engines
 * into one ConnectState: the shadowsocks service callback, the strongSwan IKE VpnStateService and
 * the OpenVPN VpnStatus. Each engine callback first writes a pending value into connectState and
 * then calls postStateUpdate. That method commits the value into currentState on the main thread
 * only when it differs. On a change it notifies listeners, updates VpnManager and VpnStatusHolder,
 * starts or cancels the P2P alarm, and refreshes the notification. On the shadowsocks path, a
 * connection test with a 10-second watchdog must succeed before CONNECTED is reported.
 */
package com.valtavo.allconnect.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.logging.core.Logger;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.valtavo.ads.receiver.AdReceiver;
import com.valtavo.allconnect.R;
import com.valtavo.allconnect.VpnManager;
import com.valtavo.allconnect.report.ErrorReporter;
import com.valtavo.allconnect.status.VpnStatusHolder;
import com.valtavo.allconnect.bean.IPBean;
import com.valtavo.allconnect.bean.ServerBean;
import com.valtavo.allconnect.util.ConnectionTester;
import com.valtavo.allconnect.store.ServerStore;
import com.valtavo.allconnect.event.CannotOpenTunEvent;
import com.valtavo.allconnect.event.ConnectionEvent;
import com.valtavo.base.AnalyticsTracker;
import com.valtavo.base.util.ActionHelper;
import com.valtavo.base.util.NotificationHelper;
import com.valtavo.base.util.TimeFormatter;
import com.valtavo.base.p2p.P2PService;
import com.valtavo.base.p2p.P2PUpdateIntentService;

import de.blinkt.openvpn.core.Connection;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.LogItem;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.strongswan.android.logic.VpnStateService;

public class AllStateService extends Service implements
        Handler.Callback, VpnStatusHolder.StatusListener,
        com.github.shadowsocks.ShadowsocksConnection.Interface, VpnStatus.StateListener, VpnStateService.VpnStateListener {

    /**
     * Listeners are kept without duplicates by addStateListener and are only iterated inside
     * postStateUpdate on the main thread.
     */
    private final List<ConnectionStateListener> stateListeners = new ArrayList<>();
    private final IBinder binder = new LocalBinder();
    /**
     * Guards the writes to vpnStateService made by the binding callbacks below.
     */
    private final Object stateLock = new Object();
    /**
     * Committed state, seen through getConnectState. It starts as DISABLED and is only reassigned
     * inside the Callables run by postStateUpdate.
     */
    private ConnectState currentState = ConnectState.DISABLED;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the service, which is the main thread for an Android Service.
     */
    private Handler mainHandler = new Handler();
    /**
     * Delivers messages to handleMessage. onCreate registers it with VpnStatusHolder under
     * what-code 9202.
     */
    private Handler serviceHandler = new Handler(this);
    /**
     * Pending state written by engine callbacks and setConnectState, then compared against
     * currentState by the posted Callable.
     */
    private ConnectState connectState;
    private Thread testThread;
    /**
     * Set by startConnectionTest and shared by the test callbacks and the watchdog thread.
     * Whichever clears it first acts, and the others then do nothing.
     */
    private boolean testing;
    private long testStartTime;
    /**
     * Network type seen by the last connectivity broadcast handled while not CONNECTED. It is null
     * until the first such broadcast.
     */
    private NetworkUtils.NetworkType networkType;
    private com.github.shadowsocks.ShadowsocksConnection shadowsocksConnection;
    private VpnStateService vpnStateService;
    private ConnectivityReceiver connectivityReceiver;
    private AdReceiver userPresentReceiver;
    /**
     * Index into the OpenVPN profile's mConnections. It is reset to 0 on VPN_GENERATE_CONFIG and
     * incremented after each RECONNECTING.
     */
    private int protocolIndex;
    /**
     * Registered with the shadowsocks service in onServiceConnected. It is also called directly
     * with code 5 when the connection test succeeds, so both paths share the same mapping.
     */
    com.github.shadowsocks.aidl.IShadowsocksServiceCallback ssServiceCallback = new com.github.shadowsocks.aidl.IShadowsocksServiceCallback.Stub() {

        @Override
        public void stateChanged(int state, String profileName, String message) throws RemoteException {
            Logger.info("ss connect state = " + state);
            // state codes reported by the shadowsocks service
            switch (state) {
                // Codes 0 and 4 both end as DISABLED. A code not listed leaves the pending
                // connectState as it was.
                case 0:
                case 4:
                    connectState = ConnectState.DISABLED;
                    break;
                case 1:
                    connectState = ConnectState.CONNECTING;
                    break;
                // Code 2 does not report CONNECTED. It shows TESTING and, 1500 ms later on
                // serviceHandler, starts the connection test that may send code 5.
                case 2:
                    connectState = ConnectState.TESTING;
                    serviceHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startConnectionTest();
                        }
                    }, 1500);
                    break;
                // Code 5 is reached after a successful test, and records the shadowsocks mode as
                // the last connect mode.
                case 5:
                    connectState = ConnectState.CONNECTED;

                    VpnManager.getInstance().saveLastConnectMode("mode_ss_vpn");
                    AnalyticsTracker.trackEvent("connect_ss_success");
                    break;
            }

            // The Callable runs later on the main thread and returns true only when the pending
            // state differs from the committed one, which triggers the fan-out.
            postStateUpdate(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    boolean changed = false;

                    if (currentState != connectState) {
                        changed = true;
                        currentState = connectState;
                    }

                    return changed;
                }
            });
        }

        @Override
        public void trafficPersisted(int profileId) throws RemoteException {

        }

        @Override
        public void trafficUpdated(int profileId, long txRate, long rxRate, long txTotal, long rxTotal) {

        }
    };
    /**
     * Binds to the strongSwan VpnStateService and registers this service so stateChanged() is
     * called on IKE state changes.
     */
    private final ServiceConnection vpnServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            synchronized (stateLock) {
                vpnStateService = ((VpnStateService.LocalBinder) service).getService();
            }
            // The listener is registered outside the lock, using the reference just assigned.
            vpnStateService.registerListener(AllStateService.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (stateLock) {
                vpnStateService = null;
            }
        }
    };

    /**
     * Looks up the OpenVPN connection at position and saves its port and UDP/TCP choice. It then
     * turns the OpenVPN log buffer into text and reports an error code chosen by the first
     * matching phrase. A position outside mConnections reports nothing.
     */
    private void reportConnectionFailure(int position) {
        Connection[] connections = ProfileManager.getInstance().getVpnProfile().mConnections;
        if (connections != null && connections.length > 0 && position < connections.length) {
            Connection connection = connections[position];
            VpnManager.getInstance().saveConnectPort(Integer.parseInt(connection.mServerPort));
            if (connection.mUseUdp) {
                VpnManager.getInstance().saveFinalConnectProtocol("UDP");
            } else {
                VpnManager.getInstance().saveFinalConnectProtocol("TCP");
            }

            // Each log line is its time in TimeFormatter.DEFAULT_FORMAT, a space, and the
            // localized message.
            StringBuilder logs = new StringBuilder();
            for (LogItem item : VpnStatus.getlogbuffer()) {
                logs.append(TimeUtils.millis2String(item.getLogtime(), TimeFormatter.DEFAULT_FORMAT));
                logs.append(" ").append(item.getString(this)).append("\n");
            }
            String logsStr = logs.append("\n\n").toString();
            // The checks below run in order, so a log with both "TLS handshake failed" and "Cannot
            // open TUN" reports 3. A log with none of the three phrases keeps 100.
            int errorType = 100;
            if (!TextUtils.isEmpty(logsStr)) {
                if (logsStr.contains("TLS handshake failed")) {
                    errorType = 3;
                } else if (logsStr.contains("Server poll timeout, restarting")) {
                    errorType = 2;
                } else if (logsStr.contains("Cannot open TUN")) {
                    errorType = 1;
                }
            }
            ErrorReporter.reportError(errorType);
        }
    }

    /**
     * Runs the Callable on mainHandler and does everything else only when it returns true. An
     * exception anywhere is caught and printed, which skips the rest of that round's
     * notifications.
     */
    private void postStateUpdate(final Callable<Boolean> callable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (callable.call()) {
                        for (ConnectionStateListener listener : stateListeners) {
                            // AllConnectService listeners are notified first, before
                            // VpnManager.setConnectState. They see the new state only through
                            // getConnectState.
                            if (listener instanceof AllConnectService) {
                                listener.stateChanged();
                            }
                        }
                        // On entering CONNECTED: the P2P alarm is scheduled, traffic updates are
                        // subscribed, and the connect start time is stamped.
                        if (currentState == ConnectState.CONNECTED) {
                            scheduleP2pService();
                            registerConnectionListener();
                            VpnManager.getInstance().setConnectStartTime(System.currentTimeMillis());
                            VpnStatusHolder.getInstance().onConnected();
                        }
                        // On entering DISABLED, the CONNECTED steps are undone and the end time is
                        // stamped.
                        if (currentState == ConnectState.DISABLED) {
                            unregisterConnectionListener();
                            cancelP2pService();
                            VpnManager.getInstance().setConnectEndTime(System.currentTimeMillis());
                            VpnStatusHolder.getInstance().onDisconnected();
                        }
                        VpnManager.getInstance().setConnectState(currentState);
                        // The remaining listeners run after VpnManager holds the new state.
                        for (ConnectionStateListener listener : stateListeners) {
                            if (!(listener instanceof AllConnectService)) {
                                listener.stateChanged();
                            }
                        }
                        showStateNotification(currentState);
                        EventBus.getDefault().post(new ConnectionEvent(currentState));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts two threads. The test thread runs ConnectionTester.runTest, and the watchdog polls
     * the elapsed time once a second. For example, if the test succeeds after 3 s, testing is
     * cleared, code 5 is sent and the state becomes CONNECTED; at about 11 s the watchdog sees
     * testing false and exits. With no result by then, the watchdog stops the VPN, reports error 2
     * and joins the test thread.
     */
    private void startConnectionTest() {
        testing = true;
        Logger.debug("testingConnection = " + testing);
        // elapsedRealtime is monotonic, so wall-clock changes do not shorten or stretch the
        // 10-second limit.
        testStartTime = SystemClock.elapsedRealtime();
        testThread = new Thread() {
            @Override
            public void run() {
                super.run();
                ConnectionTester.runTest(new ConnectionTester.TestCallback() {

                    @Override
                    public void onSuccess(long timeMillis, String message) {
                        Logger.debug("testingConnection = " + testing);
                        ServerStore.recordResult(message, true);
                        if (testing) {
                            testing = false;
                            try {
                                // Reuses the shadowsocks callback with code 5, so CONNECTED goes
                                // through the same mapping and commit path.
                                ssServiceCallback.stateChanged(5, null, null);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorString) {
                        Logger.debug("testingConnection = " + testing);
                        ServerStore.recordResult(errorString, true);
                        if (testing) {
                            testing = false;
                            try {
                                // On failure, the VPN is stopped through AllConnectService and
                                // error 100 is reported.
                                AllConnectService.stopVpnService(Utils.getApp());
                                ErrorReporter.reportError(100);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        };
        testThread.start();
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The check runs before each 1000 ms sleep, so a timeout is noticed between 10 and
                // about 11 seconds after the test starts.
                while (true) {
                    long elapsed = SystemClock.elapsedRealtime() - testStartTime;
                    if (elapsed > 10000) {
                        Logger.debug("elapsed = " + elapsed + " testingConnection = " + testing);
                        if (testing) {
                            testing = false;
                            try {
                                ServerStore.recordResult("Testing exceed 10 seconds, timeout.", true);
                                AllConnectService.stopVpnService(Utils.getApp());
                                ErrorReporter.reportError(2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                Logger.debug("testThread join...");
                                // Waits for the test thread to end. Any test callback that arrives
                                // afterwards sees testing false and changes nothing.
                                testThread.join();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Exits after the first check past 10 s, whether or not this thread
                        // handled the timeout.
                        break;
                    }
                    try {
                        this.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Returns the committed state, not a pending value that has not been posted yet.
     */
    public ConnectState getConnectState() {
        return currentState;
    }

    /**
     * Lets callers set states that no engine produces here, such as LOADING or SELECTING. The
     * value goes through the same change check and fan-out.
     */
    public void setConnectState(ConnectState connectState) {
        this.connectState = connectState;
        postStateUpdate(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean changed = false;

                if (currentState != AllStateService.this.connectState) {
                    changed = true;
                    currentState = AllStateService.this.connectState;
                }

                return changed;
            }
        });
    }

    /**
     * Maps the state to a string resource. SELECTING and AUTH_ERROR leave stateText null, so the
     * notification is left as it is. DISABLED cancels the notification instead of showing text.
     */
    private void showStateNotification(ConnectState connectState) {
        String stateText = null;

        switch (connectState) {
            case LOADING:
                stateText = this.getString(R.string.vpn_state_loading);
                break;

            case TESTING:
                stateText = this.getString(R.string.vpn_state_testing);
                break;

            case DISABLED:
                stateText = this.getString(R.string.vpn_state_default);
                break;

            case CONNECTED:
                stateText = this.getString(R.string.vpn_state_connected);
                break;

            case CONNECTING:
                stateText = this.getString(R.string.vpn_state_connecting);
                break;

            case DISCONNECTING:
                stateText = this.getString(R.string.vpn_state_disconnecting);
                break;
        }

        if (connectState == ConnectState.DISABLED) {
            NotificationHelper.cancelNotification(this);
        } else if (!TextUtils.isEmpty(stateText)) {
            NotificationHelper.showNotification(this, stateText);
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy. The receiver reacts to
     * CONNECTIVITY_ACTION broadcasts.
     */
    private void registerConnectivityReceiver() {
        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(Integer.MAX_VALUE);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);
    }

    /**
     * The same AdReceiver instance handles ACTION_USER_PRESENT and is also invoked directly by
     * ConnectivityReceiver.
     */
    private void registerUserPresentReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(Integer.MAX_VALUE);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        userPresentReceiver = new AdReceiver();
        registerReceiver(userPresentReceiver, intentFilter);
    }

    /**
     * The null checks cover the case where the receivers were never created.
     */
    private void unregisterConnectivityReceiver() {
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
    }

    private void unregisterUserPresentReceiver() {
        if (userPresentReceiver != null) {
            unregisterReceiver(userPresentReceiver);
        }
    }

    /**
     * Called when OpenVPN reports LEVEL_CONNECTED. protocolIndex is then the connection entry that
     * succeeded; for example, one RECONNECTING moves it from 0 to 1, so 1 is saved. Only indexes 0
     * and 1 are stored as the last successful protocol, while port and UDP/TCP are saved for any
     * index within mConnections.
     */
    private void applyOpenVpnProtocol() {
        if (protocolIndex < 2) {
            ProfileManager.setLastOpenVpnSuccessProtocol(protocolIndex);
        }
        Connection[] connections = ProfileManager.getInstance().getVpnProfile().mConnections;
        if (connections != null && connections.length > 0 && protocolIndex < connections.length) {
            Connection connection = connections[protocolIndex];
            VpnManager.getInstance().saveConnectPort(Integer.parseInt(connection.mServerPort));
            if (connection.mUseUdp) {
                VpnManager.getInstance().saveFinalConnectProtocol("UDP");
            } else {
                VpnManager.getInstance().saveFinalConnectProtocol("TCP");
            }
        }
    }

    /**
     * Subscribes to VpnStatusHolder so onTrafficUpdate runs. This happens only after a transition
     * to CONNECTED.
     */
    private void registerConnectionListener() {
        VpnStatusHolder.getInstance().addListener(AllStateService.this);
    }

    /**
     * Also cancels the notification, which would otherwise keep showing speed text after
     * disconnecting.
     */
    private void unregisterConnectionListener() {
        VpnStatusHolder.getInstance().removeListener(AllStateService.this);
        NotificationHelper.cancelNotification(this);
    }

    /**
     * Fires P2PService first 15 s after now, then every 5 minutes. ELAPSED_REALTIME does not wake
     * the device.
     */
    private void scheduleP2pService() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        Intent intent = new Intent(this, P2PService.class);
        intent.setAction(ActionHelper.buildAction(".START_P2P_SERVICE"));
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);

        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000 * 15, 1000 * 60 * 5, pendingIntent);
    }

    /**
     * Builds an Intent with the same component, action and request code, so the PendingIntent
     * matches the scheduled one and cancel removes it.
     */
    private void cancelP2pService() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        Intent intent = new Intent(this, P2PService.class);
        intent.setAction(ActionHelper.buildAction(".START_P2P_SERVICE"));
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);

        alarmManager.cancel(pendingIntent);
    }

    /**
     * The ShadowsocksConnection.Interface members below return defaults. ssServiceCallback is
     * registered explicitly in onServiceConnected.
     */
    @Override
    public void binderDied() {

    }

    @Override
    public com.github.shadowsocks.ShadowsocksConnection getConnection() {
        return null;
    }

    @Override
    public boolean getListenForDeath() {
        return false;
    }

    @Override
    public com.github.shadowsocks.aidl.IShadowsocksServiceCallback getServiceCallback() {
        return null;
    }

    /**
     * Refreshes VpnStatusHolder when message 9202 arrives. Returning false lets Handler fall
     * through to its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        try {
            if (msg.what == 9202) {
                VpnStatusHolder.getInstance().refresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Order of setup: bind the IKE state service, connect to shadowsocks, listen to OpenVPN
     * states, register both receivers, go foreground with notification id 199, then hook and
     * refresh VpnStatusHolder.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        bindService(new Intent(this, VpnStateService.class), vpnServiceConnection, Context.BIND_AUTO_CREATE);
        shadowsocksConnection = new com.github.shadowsocks.ShadowsocksConnection(this);
        shadowsocksConnection.connect();
        VpnStatus.addStateListener(this);
        registerConnectivityReceiver();
        registerUserPresentReceiver();
        if (currentState == ConnectState.DISABLED) {
            NotificationHelper.cancelNotification(AllStateService.this);
        }
        startForeground(199, NotificationHelper.createNotification(this));
        VpnStatusHolder.getInstance().registerHandler(serviceHandler, 9202);
        VpnStatusHolder.getInstance().refresh();
    }

    /**
     * Tears down in roughly the reverse order. The IKE listener is removed before unbinding, and
     * pending 9202 messages are dropped so handleMessage does not run after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        VpnStatus.removeStateListener(this);
        if (vpnStateService != null) {
            vpnStateService.unregisterListener(this);
        }
        unbindService(vpnServiceConnection);
        VpnStatusHolder.getInstance().removeListener(this);
        serviceHandler.removeMessages(9202);
        if (shadowsocksConnection != null) {
            shadowsocksConnection.disconnect();
        }
        unregisterConnectivityReceiver();
        unregisterUserPresentReceiver();
        stopForeground(true);
    }

    /**
     * Registers the shared callback so shadowsocks state codes reach the mapping above. A
     * RemoteException is only printed.
     */
    @Override
    public void onServiceConnected(com.github.shadowsocks.aidl.IShadowsocksService shadowsocksService) {
        Logger.debug("onServiceConnected");
        try {
            shadowsocksService.registerCallback(ssServiceCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected() {
        Logger.debug("onServiceDisconnected");
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed. The redelivered
     * intent may then be null, which this method ignores.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * Shows speed and data totals only while CONNECTED. Any exception, such as a missing current
     * server, is caught and printed.
     */
    @Override
    public void onTrafficUpdate(String txRate, String rxRate, String txTotal, String rxTotal) {
        try {
            if (currentState == ConnectState.CONNECTED) {
                String country = VpnManager.getInstance().getCurrentServer().getCountry();
                NotificationHelper.showSpeedNotification(this, country,
                        getString(R.string.network_speed_and_data, txTotal, rxTotal, txRate, rxRate));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setConnectedVPN(String uuid) {

    }

    /**
     * Runs only while the IKE service is bound. A CONNECTING state with an error is reported as a
     * failure, with error 2 for UNREACHABLE and 100 for the others. AUTH_FAILED then maps to
     * AUTH_ERROR and every other error maps to DISABLED.
     */
    @Override
    public void stateChanged() {
        if (vpnStateService != null) {
            VpnStateService.State ikeState = vpnStateService.getState();
            VpnStateService.ErrorState errorState = vpnStateService.getErrorState();
            Logger.debug("IKE连接回调 state = " + ikeState + " errorState = " + errorState);
            if (ikeState == VpnStateService.State.CONNECTING
                    && errorState != VpnStateService.ErrorState.NO_ERROR) {
                Logger.debug("上报IKE连接失败事件");
                reportConnectionEvent("android_%1$s_connect_ike_%2$s_failed");
                int errorType = 100;
                if (errorState == VpnStateService.ErrorState.AUTH_FAILED
                        || errorState == VpnStateService.ErrorState.LOOKUP_FAILED
                        || errorState == VpnStateService.ErrorState.GENERIC_ERROR
                        || errorState == VpnStateService.ErrorState.PEER_AUTH_FAILED) {
                    errorType = 100;
                } else if (errorState == VpnStateService.ErrorState.UNREACHABLE) {
                    errorType = 2;
                }
                ErrorReporter.reportError(errorType);
            }
            // For example, CONNECTING with UNREACHABLE reports error 2 above and sets DISABLED
            // here.
            if (ikeState == VpnStateService.State.CONNECTING
                    && errorState != VpnStateService.ErrorState.NO_ERROR) {
                if (errorState == VpnStateService.ErrorState.AUTH_FAILED) {
                    connectState = ConnectState.AUTH_ERROR;
                } else {
                    connectState = ConnectState.DISABLED;
                }
            } else {
                switch (ikeState) {
                    case DISABLED:
                        connectState = ConnectState.DISABLED;
                        break;

                    case CONNECTING:
                        connectState = ConnectState.CONNECTING;
                        break;

                    case CONNECTED:
                        connectState = ConnectState.CONNECTED;
                        VpnManager.getInstance().saveLastConnectMode("mode_ike_vpn");
                        reportConnectionEvent("android_%1$s_connect_ike_%2$s_success");
                        break;

                    // DISCONNECTING keeps whatever pending state was there before.
                    case DISCONNECTING:
                        break;
                }
            }

            postStateUpdate(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    boolean changed = false;

                    if (currentState != connectState) {
                        changed = true;
                        currentState = connectState;
                    }

                    return changed;
                }
            });
        }
    }

    /**
     * Previous OpenVPN level, used to spot a drop from NO_SERVER_REPLY_YET straight to
     * NOTCONNECTED.
     */
    private ConnectionStatus openVpnStatus;

    @Override
    public void updateState(String state, String logMessage, int localizedResId, ConnectionStatus level) {
        Logger.info("OpenVPN state = " + state + " logmessage = " + logMessage + " level = " + level);
        // That drop means the server never replied, and it is reported as a failed OpenVPN
        // connect.
        if (level == ConnectionStatus.LEVEL_NOTCONNECTED &&
                openVpnStatus == ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET) {
            reportConnectionEvent("android_%1$s_connect_open_%2$s_failed");
        }
        openVpnStatus = level;
        // Tracks which connection entry is being tried. Each RECONNECTING first reports the failed
        // entry and then moves to the next one.
        if (TextUtils.equals("VPN_GENERATE_CONFIG", state)) {
            protocolIndex = 0;
        } else if (TextUtils.equals("RECONNECTING", state)) {
            reportConnectionFailure(protocolIndex);
            protocolIndex++;
        }
        // A "Cannot open TUN" message turns off the connecting and auto-connect flags and
        // schedules a stop. It returns before any state update is posted.
        if (!TextUtils.isEmpty(logMessage)
                && logMessage.contains("Cannot open TUN")) {
            EventBus.getDefault().post(new CannotOpenTunEvent());
            VpnManager.getInstance().setConnectingVpn(false);
            VpnManager.getInstance().setSsAutoConnectMode(false);
            VpnManager.getInstance().setAutoConnectMode(false);
            AllConnectService.requestStopDelayed(AllStateService.this);
            return;
        }

        // UNKNOWN_LEVEL and levels not listed leave the pending state as it was. The posted
        // Callable then finds no change unless an earlier pending value was not yet committed.
        switch (level) {
            case LEVEL_CONNECTING_SERVER_REPLIED:
            case LEVEL_CONNECTING_NO_SERVER_REPLY_YET:
            case LEVEL_WAITING_FOR_USER_INPUT:
            case LEVEL_START:
                connectState = ConnectState.CONNECTING;
                break;

            case LEVEL_CONNECTED:
                connectState = ConnectState.CONNECTED;
                applyOpenVpnProtocol();
                VpnManager.getInstance().saveLastConnectMode("mode_open_vpn");
                reportConnectionEvent("android_%1$s_connect_open_%2$s_success");
                break;

            case LEVEL_NOTCONNECTED:
                connectState = ConnectState.DISABLED;
                break;

            case UNKNOWN_LEVEL:
                break;
        }

        postStateUpdate(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean changed = false;

                if (currentState != connectState) {
                    changed = true;
                    currentState = connectState;
                }

                return changed;
            }
        });
    }

    /**
     * Duplicates are detected with equals through indexOf, so adding the same listener twice has
     * no effect.
     */
    public void addStateListener(ConnectionStateListener listener) {
        if (stateListeners.indexOf(listener) == -1) {
            stateListeners.add(listener);
        }
    }

    public void removeStateListener(ConnectionStateListener listener) {
        stateListeners.remove(listener);
    }

    /**
     * eventName is a template with two positional placeholders, passed with the device IP country
     * and the server country. Nothing is tracked if either bean is missing.
     */
    public void reportConnectionEvent(String eventName) {
        IPBean ipBean = VpnManager.getInstance().getLastIpInfo();
        ServerBean serverBean = VpnManager.getInstance().getCurrentServer();
        if (ipBean != null && serverBean != null) {
            AnalyticsTracker.trackConnection(ipBean.getCountry(), serverBean.getCountry(), eventName);
        }
    }

    /**
     * TESTING is produced only by the shadowsocks path and AUTH_ERROR only by the IKE path.
     * LOADING and SELECTING arrive only through setConnectState.
     */
    public enum ConnectState {
        SELECTING,
        LOADING,
        DISABLED,
        CONNECTING,
        CONNECTED,
        TESTING,
        DISCONNECTING,
        AUTH_ERROR
    }

    public interface ConnectionStateListener {
        void stateChanged();
    }

    /**
     * Unless a VPN connect is in progress, it forwards the broadcast to AdReceiver and restarts
     * the P2P update. While not CONNECTED, it refreshes the notification when the network type
     * differs from the last one seen and the device is connected, then records the new type.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (userPresentReceiver != null
                    && !VpnManager.getInstance().isConnectingVpn()) {
                Logger.info("网络发生变化...");
                userPresentReceiver.onReceive(context, intent);
                //重新获取P2P配置
                P2PUpdateIntentService.startUpdate(Utils.getApp());
            }
            if (currentState == ConnectState.CONNECTED) {
                return;
            }
            if (networkType != null) {
                if (networkType != NetworkUtils.getNetworkType()
                        && NetworkUtils.isConnected()) {
                    NotificationHelper.refreshNotification(context);
                }
            }
            networkType = NetworkUtils.getNetworkType();
        }
    }

    /**
     * Gives clients in the same process a direct reference to this service.
     */
    public class LocalBinder extends Binder {

        /**
         * 得到Activity想要的后台服务
         */
        public AllStateService getService() {
            return AllStateService.this;
        }
    }
}
