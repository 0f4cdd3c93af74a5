/*
 * Unlike strongSwan, whose CharonVpnService extends VpnService and runs the charon daemon to
 * negotiate IKE over UDP and bring up a tunnel, this stub extends plain Service and only tries a
 * TCP connect to the gateway on port 4500 to choose the state it reports.
 */
package org.strongswan.android.logic;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Stand-in for strongSwan's CharonVpnService. It sets up no tunnel: a start with a gateway
 * bundle is connected when the gateway accepts a TCP connect on the IKE NAT-T port, fails with
 * AUTH_FAILED for an empty password and UNREACHABLE otherwise; a start without extras
 * disconnects. The states go to the bound VpnStateService on the main thread.
 */
public class CharonVpnService extends Service {
    private static final int IKE_PORT = 4500;
    private static final int CONNECT_TIMEOUT = 5000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private VpnStateService mService;
    /** The start that came before the bind completed. */
    private Intent mPendingIntent;
    /** Counts requests; an older connect attempt reports nothing. */
    private int mAttempt;
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((VpnStateService.LocalBinder) service).getService();
            if (mPendingIntent != null) {
                handleRequest(mPendingIntent.getExtras());
                mPendingIntent = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        bindService(new Intent(this, VpnStateService.class), mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindService(mServiceConnection);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mService == null) {
            mPendingIntent = intent;
        } else {
            handleRequest(intent.getExtras());
        }
        return START_NOT_STICKY;
    }

    private void handleRequest(Bundle profile) {
        final int attempt = ++mAttempt;
        if (profile == null) {
            mService.setState(VpnStateService.State.DISABLED, VpnStateService.ErrorState.NO_ERROR);
            return;
        }
        mService.setState(VpnStateService.State.CONNECTING, VpnStateService.ErrorState.NO_ERROR);
        if (TextUtils.isEmpty(profile.getString("password"))) {
            mService.setState(VpnStateService.State.CONNECTING, VpnStateService.ErrorState.AUTH_FAILED);
            return;
        }
        final String gateway = profile.getString("gateway");
        new Thread() {
            @Override
            public void run() {
                final boolean reachable = connect(gateway);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (attempt != mAttempt) {
                            return;
                        }
                        if (reachable) {
                            mService.setState(VpnStateService.State.CONNECTED,
                                    VpnStateService.ErrorState.NO_ERROR);
                        } else {
                            mService.setState(VpnStateService.State.CONNECTING,
                                    VpnStateService.ErrorState.UNREACHABLE);
                        }
                    }
                });
            }
        }.start();
    }

    private static boolean connect(String gateway) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(gateway, IKE_PORT), CONNECT_TIMEOUT);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
