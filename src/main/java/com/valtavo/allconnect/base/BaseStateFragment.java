package com.valtavo.allconnect.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.valtavo.allconnect.VpnManager;
import com.valtavo.allconnect.service.AllConnectService;
import com.valtavo.allconnect.service.AllStateService;
import com.valtavo.base.BaseFragment;

/**
 * Fragment bound to AllStateService from onCreate to onDestroy. connectionStatus follows the
 * service's state and each change is handed to onStatusChanged.
 */
public abstract class BaseStateFragment extends BaseFragment implements AllStateService.ConnectionStateListener {
    /**
     * Null until the state service is bound.
     */
    protected AllStateService.ConnectState connectionStatus;
    private AllStateService stateService;
    /**
     * The application context the service is bound through, so unbinding does not need the
     * activity.
     */
    private Context bindContext;

    private final ServiceConnection stateServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only for a service in this process that returns its LocalBinder.
            stateService = ((AllStateService.LocalBinder) service).getService();
            stateService.addStateListener(BaseStateFragment.this);
            // The state is read before the callback, so onStateServiceConnected sees the current
            // value.
            connectionStatus = stateService.getConnectState();
            onStateServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Runs only when the service's process dies. The binding stays, and onServiceConnected
            // runs again if the service restarts.
            stateService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is non-null in onCreate of an attached fragment. The application context
        // keeps the binding independent of the activity's lifetime.
        bindContext = getActivity().getApplicationContext();
        bindContext.bindService(new Intent(bindContext, AllStateService.class), stateServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (stateService != null) {
            stateService.removeStateListener(this);
            stateService = null;
        }
        // Must be the same context that bound. Unbinding through another context throws
        // IllegalArgumentException.
        bindContext.unbindService(stateServiceConnection);
    }

    @Override
    public void stateChanged() {
        connectionStatus = stateService.getConnectState();
        onStatusChanged();
    }

    /**
     * Called once the state service is bound; connectionStatus is already set. The fragment may
     * be detached by then.
     */
    protected abstract void onStateServiceConnected();

    /**
     * Called on the main thread after each state change; connectionStatus holds the new state.
     */
    protected abstract void onStatusChanged();

    /**
     * Hook for a fragment that asks the user before disconnecting; does nothing here.
     */
    public void onShowDisconnectDialog() {
    }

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
        // Uses bindContext, so this still works when the fragment no longer has an activity. It
        // needs onCreate to have run.
        AllConnectService.stopVpnService(bindContext);
    }
}
