/*
 * Runs the main connect button and the path from a tap to a running VPN. A tap in the DISABLED
 * state pings servers in the current server's country and adopts the best one. It then passes the
 * network, P2P, unblock and VPN-permission gates, waits for any data load or ping in
 * LoadDataService, and sends the current server's details to AllConnectService. Connection state
 * comes back through connectionStatus from BaseStateFragment and ConnectionEvent posts on
 * EventBus, and each update redraws ConnectButton and ConnectModeView. LoadDataService is bound
 * from onCreate to onDestroy, and EventBus delivery runs from onCreateView to onDestroyView.
 */
package net.mitezo.free.proxy.vpngerman.main.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.logging.core.Logger;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.valtavo.ads.AdCacheManager;
import com.valtavo.allconnect.VpnManager;
import com.valtavo.allconnect.base.BaseStateFragment;
import com.valtavo.allconnect.bean.ServerBean;
import com.valtavo.allconnect.ping.ServerPinger;
import com.valtavo.allconnect.dialog.OpenTunErrorDialog;
import com.valtavo.allconnect.event.CannotOpenTunEvent;
import com.valtavo.allconnect.event.ConnectionEvent;
import com.valtavo.allconnect.event.ConnectionFailedEvent;
import com.valtavo.allconnect.logger.LoggerActivity;
import com.valtavo.allconnect.service.AllConnectService;
import com.valtavo.allconnect.service.AllStateService;
import com.valtavo.allconnect.service.LoadDataService;
import com.valtavo.allconnect.zendesk.ReportErrorDialog;
import com.valtavo.base.BaseApplication;
import com.valtavo.base.dialog.CommonBaseSafeDialog;
import com.valtavo.base.dialog.RoundDialog;
import com.valtavo.base.dialog.SingleRoundDialog;
import com.valtavo.base.p2p.P2PHelper;
import com.valtavo.base.p2p.P2PUninstallDialog;

import java.util.ArrayList;
import java.util.List;

import net.mitezo.free.proxy.vpngerman.R;
import net.mitezo.free.proxy.vpngerman.main.ConnectFailedActivity;
import net.mitezo.free.proxy.vpngerman.main.ConnectReportActivity;
import net.mitezo.free.proxy.vpngerman.view.ConnectButton;
import net.mitezo.free.proxy.vpngerman.view.ConnectModeView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Each tap acts on the current connectionStatus, which this class reads but does not own;
 * setConnectState is used to force the DISABLED, LOADING and SELECTING looks locally.
 */
public class ConnectFragment extends BaseStateFragment implements View.OnClickListener, View.OnLongClickListener,
        ConnectModeView.OnSwitchListener {

    /**
     * Created without a looper argument, so it runs posted tasks on the thread that built the
     * fragment; it carries the 300 ms reconnect and the 500 ms and 1500 ms report-screen launches.
     */
    private Handler handler = new Handler();

    private ConnectButton connectButton;
    private ConnectModeView connectModeView;
    /**
     * Replaced by every selectBestServerToConnect call that pings, and kept so that a tap during
     * SELECTING can stop the run in progress.
     */
    private ServerPinger serverPinger;
    private LoadDataService loadDataService;
    /**
     * Kept after showing so that onResume can refresh the dialog while it is still open.
     */
    private P2PUninstallDialog p2PUninstallDialog;

    /**
     * loadDataService is non-null only between onServiceConnected and onServiceDisconnected. The
     * bind made in onCreate is released in onDestroy either way.
     */
    private ServiceConnection loadDataServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            loadDataService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            loadDataService = ((LoadDataService.LoadBinder) service).getService();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect, container, false);

        connectModeView = (ConnectModeView) view.findViewById(R.id.connectModeView);
        connectModeView.setListener(this);
        connectButton = (ConnectButton) view.findViewById(R.id.connect_button);
        View connectBtn = view.findViewById(R.id.connect_btn);
        connectBtn.setOnClickListener(this);
        connectBtn.setOnLongClickListener(this);
        // EventBus delivery starts here and stops in onDestroyView, so the subscriber methods
        // below only touch views that exist.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    protected void onStateServiceConnected() {
        // isAdded is false once the fragment has been detached from its activity, and the views
        // must not be updated then.
        Logger.debug("状态服务已连接... isAdd = " + isAdded());
        if (!isAdded()) {
            return;
        }

        // init is true here, so DISABLED gets the default look rather than the disabled look, and
        // CONNECTED does not open the report screen.
        updateConnectBtnState(true);

        connectModeView.setConnectStatus(connectionStatus);
    }

    @Override
    public void onShowDisconnectDialog() {
        showDisConnectDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStatusChanged() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("requestCode = " + requestCode + " resultCode = " + resultCode);
        // prepareVPNConnect also calls this directly with request code 2000 and RESULT_OK when VPN
        // permission is already granted.
        switch (requestCode) {
            // result of the VPN permission request started in prepareVPNConnect
            case 2000: {
                if (resultCode == Activity.RESULT_OK) {
                    checkCurrentServerIsNull();
                } else {
                    // A refused VPN permission puts the button back to DISABLED, so the next tap
                    // starts over.
                    setConnectState(AllStateService.ConnectState.DISABLED);
                }
            }
            break;
            // On OK, the current VPN is stopped and a fresh connect attempt is started 300 ms
            // later instead of in the same call.
            case 2017: {
                if (resultCode == Activity.RESULT_OK) {
                    disconnectVPNConnection();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            prepareVPNConnect();
                        }
                    }, 300);
                }
            }
            break;
            case ConnectFailedActivity.REQUEST_CODE_START_CONNECT_FAILED: {
                // RESULT_OK from the failure screen means retry; the retry skips server pinging
                // and goes straight to the connect gates.
                if (resultCode == Activity.RESULT_OK) {
                    ToastUtils.showShort(R.string.connection_failed_try_again);
                    prepareVPNConnect();
                }
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Starts the VPN at once, or defers the start until LoadDataService reports its ping finished;
     * any exception is printed and otherwise ignored, which leaves the button state as it was.
     */
    private void checkCurrentServerIsNull() {
        try {
            boolean needLoadCurrentServer = VpnManager.getInstance().isLoadingOrPinging();
            // While data is loading or servers are pinging, starting waits until LoadDataService
            // reports its ping finished. The button shows LOADING meanwhile.
            if (needLoadCurrentServer) {
                // Each deferred start adds a new listener, and only its onPingFinished callback
                // acts.
                loadDataService.addListener(new LoadDataService.LoadCallback() {
                    @Override
                    public void onLoadStart() {

                    }

                    @Override
                    public void onLoadFinished() {

                    }

                    @Override
                    public void onPingStart() {

                    }

                    @Override
                    public void onPingFinished() {
                        Logger.debug("onPingFinished");
                        doStartVPNService();
                    }
                });
                setConnectState(AllStateService.ConnectState.LOADING);
            } else {
                doStartVPNService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connect_btn:
                if (connectionStatus == AllStateService.ConnectState.DISABLED) {
                    selectBestServerToConnect();
                } else if (connectionStatus == AllStateService.ConnectState.CONNECTING) {
                    // With isConnectingVpn false, later DISABLED and DISCONNECTING updates change
                    // the button, and a ConnectionFailedEvent opens ConnectFailedActivity.
                    VpnManager.getInstance().setConnectingVpn(false);
                    // The regular and Ss auto-connect modes are both switched off along with the
                    // stop.
                    VpnManager.getInstance().setAutoConnectMode(false);
                    VpnManager.getInstance().setSsAutoConnectMode(false);
                    AllConnectService.stopVpnService(getActivity());
                } else if (connectionStatus == AllStateService.ConnectState.CONNECTED) {
                    showDisConnectDialog();
                } else if (connectionStatus == AllStateService.ConnectState.SELECTING) {
                    // serverPinger is null if no server selection has run yet.
                    if (serverPinger != null) {
                        serverPinger.stopPing();
                    }
                    setConnectState(AllStateService.ConnectState.DISABLED);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.connect_btn) {
            // The log screen opens on a long press only when this preference flag is stored as
            // true.
            if (SPUtils.getInstance().getBoolean("key_enable_show_log_window")) {
                LoggerActivity.startActivity(getContext());
            }
        }

        // Returning true consumes the long press on every view, so Android does not also deliver a
        // click for it.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("ConnectFragment onCreate");

        getArguments();

        Intent intent = new Intent(getActivity(), LoadDataService.class);
        // The bind uses the application context, and onDestroy unbinds with that same context,
        // because an unbind must match the context that made the bind.
        getActivity().getApplicationContext().bindService(intent, loadDataServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (p2PUninstallDialog != null && p2PUninstallDialog.isShowing()) {
            // Refreshing here lets an open dialog reflect any change made while the fragment was
            // paused.
            p2PUninstallDialog.refreshData();
        }

        // Each resume requests preloading of both connect-screen ad slots, so they can be ready
        // before a connect or disconnect.
        preloadConnectAds();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        getActivity().getApplicationContext().unbindService(loadDataServiceConnection);
    }

    /**
     * Each ping run creates a new ServerPinger over the current server's same-country list. Its
     * start callback sets SELECTING, and its finish callback makes the best server current before
     * running the connect gates.
     */
    public void selectBestServerToConnect() {
        ServerBean currentServer = VpnManager.getInstance().getCurrentServer();
        // Pinging only happens with a known current server and no data load or ping running.
        // Otherwise prepareVPNConnect runs directly, and a null server ends in
        // ConnectFailedActivity.
        boolean needPingServer = currentServer != null && !VpnManager.getInstance().isLoadingOrPinging();
        if (needPingServer) {
            List<ServerBean> serverList = VpnManager.getInstance().getSameCountryServers(currentServer);

            serverPinger = new ServerPinger(serverList);
            serverPinger.setPingListener(new ServerPinger.PingListener() {
                @Override
                public void onPingStart() {
                    Logger.debug("onPingStart");
                    setConnectState(AllStateService.ConnectState.SELECTING);
                }

                @Override
                public void onPingFinished(ServerBean bestServer) {
                    Logger.debug("onPingFinished");
                    VpnManager.getInstance().setCurrentServer(bestServer);

                    prepareVPNConnect();
                }
            });
            serverPinger.startPing();
        } else {
            prepareVPNConnect();
        }
    }

    /**
     * The gates run in a fixed order: network, installed P2P app, unblock requirement, then VPN
     * permission. Each failing gate resets the button to DISABLED and shows its own message, so
     * the first failure is the only one the user sees.
     */
    public void prepareVPNConnect() {
        if (!NetworkUtils.isConnected()) {
            setConnectState(AllStateService.ConnectState.DISABLED);
            ToastUtils.showLong(R.string.no_available_network);
            return;
        }

        if (P2PHelper.isP2PInstalled()) {
            setConnectState(AllStateService.ConnectState.DISABLED);
            p2PUninstallDialog = P2PUninstallDialog.show(getActivity());
            return;
        }

        if (VpnManager.getInstance().isUnblockNeeded()) {
            setConnectState(AllStateService.ConnectState.DISABLED);
            showAvoidDialog();
            return;
        }

        Intent intent = null;
        try {
            // VpnService.prepare returns an Intent when the user must still grant permission and
            // null when it is already granted. A throw from prepare is reported with the lockdown
            // message.
            intent = VpnService.prepare(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
            setConnectState(AllStateService.ConnectState.DISABLED);
            showVpnNotSupportedDialog(R.string.vpn_not_supported_during_lockdown);
            return;
        }

        Logger.debug("SSVpnService prepare = " + intent);

        if (intent != null) {
            try {
                // The system consent screen is started from the activity under request code 2000,
                // the code that onActivityResult handles.
                getActivity().startActivityForResult(intent, 2000);
            } catch (Exception e) {
                e.printStackTrace();
                setConnectState(AllStateService.ConnectState.DISABLED);
                showVpnNotSupportedDialog(R.string.vpn_not_supported);
            }
        } else {
            // With no consent needed, the granted path runs at once, exactly as if the consent
            // screen had returned OK.
            onActivityResult(2000, Activity.RESULT_OK, null);
        }
    }

    private void preloadConnectAds() {
        AdCacheManager.getInstance().preloadAd("vpn_shouye2");
        AdCacheManager.getInstance().preloadAd("vpn_conn");
    }

    private void updateConnectBtnState(boolean init) {
        // A null status means no state has been received yet, so the current button look is kept.
        if (connectionStatus == null) {
            return;
        }

        switch (connectionStatus) {
            case DISABLED: {
                // On the first sync after the state service connects, DISABLED shows the default
                // look instead of the disabled one.
                if (init) {
                    connectButton.setDefault();
                } else {
                    // Outside initialisation, the disabled look is only applied while
                    // isConnectingVpn is false.
                    if (!VpnManager.getInstance().isConnectingVpn()) {
                        connectButton.setDisable();
                    }
                }
            }
            break;
            case CONNECTING:
            case AUTH_ERROR:
                connectButton.setConnecting();
                break;
            case CONNECTED:
                connectButton.setConnected();
                // Only a live transition to CONNECTED opens the report screen, 500 ms later. The
                // launch is skipped if the app is no longer in the foreground or the fragment is
                // detached.
                if (!init) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!BaseApplication.isAppForeground()) {
                                return;
                            }

                            if (isAdded() && getContext() != null) {
                                ConnectReportActivity.startActivity(getContext(), "action_start");
                            }
                        }
                    }, 500);
                }
                break;
            case DISCONNECTING:
                // While isConnectingVpn is true, a DISCONNECTING update leaves the current look in
                // place.
                if (!VpnManager.getInstance().isConnectingVpn()) {
                    connectButton.setDisconnecting();
                }
                break;
            case TESTING:
                connectButton.setTesting();
                break;
            case SELECTING:
                connectButton.setSelecting();
                break;
            // Any state not listed above, including the LOADING state set while waiting for data,
            // shows the loading look.
            default:

                connectButton.setLoading();
                break;
        }
    }

    /**
     * With a current server, its host, password, country code, country name and the TCP and UDP
     * port lists are sent to AllConnectService with the active connect mode. Without one, the
     * button resets to DISABLED and the failure screen opens if the fragment is still attached.
     */
    public void doStartVPNService() {
        ServerBean currentServer = VpnManager.getInstance().getCurrentServer();
        if (currentServer != null) {
            // Start VPN service
            Bundle bundle = new Bundle();
            bundle.putString("bundle_host", currentServer.getHost());
            bundle.putString("bundle_pwd", currentServer.getPassword());
            bundle.putString("bundle_country_code", currentServer.getCountry());
            bundle.putString("bundle_country_name", currentServer.getCountryName());
            // putIntegerArrayList needs an ArrayList, so each port collection is copied into one.
            bundle.putIntegerArrayList("bundle_tcp_ports", new ArrayList<>(VpnManager.getInstance().getTcpPorts()));
            bundle.putIntegerArrayList("bundle_udp_ports", new ArrayList<>(VpnManager.getInstance().getUdpPorts()));

            String mode = VpnManager.getInstance().getConnectMode();
            Logger.debug("currentConnectMode = " + mode);
            AllConnectService.sendVpnAction(bundle, mode);
        } else {
            setConnectState(AllStateService.ConnectState.DISABLED);
            FragmentActivity activity = getActivity();
            if (isAdded() && activity != null) {
                ConnectFailedActivity.startActivity(activity);
            }
        }
    }

    @Override
    public void onSwitchMode(String newMode) {
        selectBestServerToConnect();
    }

    public void showDisConnectDialog() {
        preloadConnectAds();
        // Cancel does nothing. OK stops the VPN and, 1500 ms later, opens the report screen with
        // action_stop if the fragment is still attached.
        SingleRoundDialog.showDialog(getActivity(), R.string.disconnect_dialog_title)
                .setDialogButtonListener(new CommonBaseSafeDialog.DialogButtonListener() {
                    @Override
                    public void onOkClick() {
                        AllConnectService.stopVpnService(getActivity());

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && getContext() != null) {
                                    ConnectReportActivity.startActivity(getContext(), "action_stop");
                                }
                            }
                        }, 1500);
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionError(ConnectionFailedEvent event) {
        Logger.debug("ConnectFragment-ConnectionFailedEvent isConnectingVpn = " + VpnManager.getInstance().isConnectingVpn());
        // The failure screen opens only while isConnectingVpn is false.
        if (!VpnManager.getInstance().isConnectingVpn()) {
            // The failure screen is started for a result, and its answer returns under
            // REQUEST_CODE_START_CONNECT_FAILED, where OK triggers a retry.
            ConnectFailedActivity.startActivityForResult(getActivity());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CannotOpenTunEvent event) {
        // A tunnel that cannot be opened leads to a dialog whose OK button opens the error report.
        showRebootDeviceTipsDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStateChange(ConnectionEvent event) {
        Logger.debug("connectionStatus = " + connectionStatus);
        // init is false here, so live transitions apply the isConnectingVpn checks and the
        // CONNECTED report launch.
        updateConnectBtnState(false);
        connectModeView.setConnectStatus(connectionStatus);
    }

    private void showVpnNotSupportedDialog(int resId) {
        // A detached fragment has no activity to host the dialog, so nothing is shown.
        if (!isAdded()) {
            return;
        }

        RoundDialog.showDialog(getActivity(), R.string.vpn_not_supported_title, resId, false);
    }

    private void showAvoidDialog() {
        if (!isAdded()) {
            return;
        }

        RoundDialog.showDialog(getActivity(), R.string.dialog_avoid_title, R.string.dialog_avoid_msg, false)
                .setDialogButtonListener(new CommonBaseSafeDialog.DialogButtonListener() {
                    @Override
                    public void onOkClick() {
                        // Confirming the unblock dialog closes the whole host activity, not just
                        // the dialog.
                        getActivity().finish();
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
    }

    private void showRebootDeviceTipsDialog() {
        // The dialog appears only while the fragment is both attached and resumed, so a tunnel
        // error that arrives in the background shows nothing.
        if (!isAdded() || !isResumed) {
            return;
        }

        OpenTunErrorDialog openTunErrorDialog = new OpenTunErrorDialog(getActivity());
        openTunErrorDialog.setDialogButtonListener(new CommonBaseSafeDialog.DialogButtonListener() {
            @Override
            public void onOkClick() {
                reportConnectLog();
            }

            @Override
            public void onCancelClick() {

            }
        });
        openTunErrorDialog.show();
    }

    private void reportConnectLog() {
        ReportErrorDialog dialog = new ReportErrorDialog(getActivity());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });
        dialog.show();
    }

}
