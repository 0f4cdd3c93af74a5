/*
 * Extends a plain Service, unlike the library's SSVpnService, which is a VpnService, so no VPN
 * permission or interface is involved here.
 */
package com.github.shadowsocks.bg;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.aidl.IShadowsocksServiceCallback;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for shadowsocks' SSVpnService. It sets up no tunnel: a start is connected (state 2)
 * when the server accepts a TCP connect on KEY_SERVER_PORT and stopped (state 4) otherwise; the
 * close broadcast stops it. States go to the registered callbacks on the main thread.
 */
public class SSVpnService extends Service {
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    private static final int STATE_STOPPED = 4;
    private static final int CONNECT_TIMEOUT = 5000;

    private final List<IShadowsocksServiceCallback> callbacks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = STATE_STOPPED;
    private String profileName;
    /** Counts start and stop requests; an older connect attempt reports nothing. */
    private int attempt;
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            attempt++;
            setState(STATE_STOPPED, null);
        }
    };
    private final IBinder binder = new ServiceBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(closeReceiver, new IntentFilter("com.github.shadowsocks.CLOSE"),
                RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final int current = ++attempt;
        final String host = intent.getStringExtra("KEY_SERVER");
        final int port = intent.getIntExtra("KEY_SERVER_PORT", 0);
        profileName = intent.getStringExtra("KEY_NAME");
        setState(STATE_CONNECTING, null);
        new Thread() {
            @Override
            public void run() {
                final String error = connect(host, port);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (current == attempt) {
                            setState(error == null ? STATE_CONNECTED : STATE_STOPPED, error);
                        }
                    }
                });
            }
        }.start();
        return START_NOT_STICKY;
    }

    /**
     * Gives null when the server accepts, else the failure.
     */
    private static String connect(String host, int port) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            return null;
        } catch (IOException e) {
            return e.toString();
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void setState(int state, String message) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        for (IShadowsocksServiceCallback callback : callbacks) {
            try {
                callback.stateChanged(state, profileName, message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private class ServiceBinder extends Binder implements IShadowsocksService {
        @Override
        public void registerCallback(IShadowsocksServiceCallback callback) {
            callbacks.add(callback);
        }
    }
}
