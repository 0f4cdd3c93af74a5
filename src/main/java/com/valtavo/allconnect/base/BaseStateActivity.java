package com.valtavo.allconnect.base;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.valtavo.allconnect.VpnManager;
import com.valtavo.allconnect.service.AllConnectService;
import com.valtavo.allconnect.service.AllStateService;
import com.valtavo.base.BaseActivity;

/**
 * Activity bound to AllStateService while it lives. connectionStatus follows the service's state
 * and each change is handed to onStatusChanged.
 */
public abstract class BaseStateActivity extends BaseActivity implements AllStateService.ConnectionStateListener {
    /**
     * Null until the state service is bound.
     */
    protected AllStateService.ConnectState connectionStatus;
    private AllStateService stateService;

    private final ServiceConnection stateServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only for a service in this process that returns its LocalBinder.
            stateService = ((AllStateService.LocalBinder) service).getService();
            stateService.addStateListener(BaseStateActivity.this);
            // The state is read before the callback, so onVpnStateServiceConnected sees the
            // current value.
            connectionStatus = stateService.getConnectState();
            onVpnStateServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Runs only when the service's process dies. The binding stays, and onServiceConnected
            // runs again if the service restarts.
            stateService = null;
        }
    };

    public BaseStateActivity(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding is asynchronous, so connectionStatus stays null until onServiceConnected.
        bindService(new Intent(this, AllStateService.class), stateServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed first, so no state change reaches a destroyed activity.
        if (stateService != null) {
            stateService.removeStateListener(this);
            stateService = null;
        }
        // Unbinding matches the bindService in onCreate, whether or not the connection ever came
        // up.
        unbindService(stateServiceConnection);
    }

    @Override
    public void stateChanged() {
        connectionStatus = stateService.getConnectState();
        onStatusChanged();
    }

    /**
     * Called once the state service is bound; connectionStatus is already set.
     */
    protected abstract void onVpnStateServiceConnected();

    /**
     * Called on the main thread after each state change; connectionStatus holds the new state.
     */
    protected abstract void onStatusChanged();

    public boolean isVpnConnected() {
        // Returns false while unbound, since connectionStatus is then null.
        return connectionStatus == AllStateService.ConnectState.CONNECTED;
    }

    /**
     * Passed to the state service; ignored until it is bound.
     */
    public void setConnectState(AllStateService.ConnectState state) {
        if (stateService != null) {
            stateService.setConnectState(state);
        }
    }

    /**
     * The user's stop. The attempt flags are cleared first, as ConnectFragment's cancel does, so
     * the DISABLED state that follows starts no fallback and reports no failure.
     */
    public void disconnectVPNConnection() {
        VpnManager.getInstance().setConnectingVpn(false);
        VpnManager.getInstance().setAutoConnectMode(false);
        VpnManager.getInstance().setSsAutoConnectMode(false);
        AllConnectService.stopVpnService(this);
    }
}
