/*
 * Binds its owner, cast to a Context, straight to SSVpnService and passes the binder on unchanged;
 * nothing here reads getListenForDeath or getServiceCallback.
 */
package com.github.shadowsocks;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.bg.SSVpnService;

/**
 * Stand-in for shadowsocks' ShadowsocksConnection: binds the context that owns it to SSVpnService
 * and hands the service to its Interface.
 */
public class ShadowsocksConnection implements ServiceConnection {
    private final Interface instance;

    public ShadowsocksConnection(Interface instance) {
        this.instance = instance;
    }

    public void connect() {
        Context context = (Context) instance;
        context.bindService(new Intent(context, SSVpnService.class), this, Context.BIND_AUTO_CREATE);
    }

    public void disconnect() {
        ((Context) instance).unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        instance.onServiceConnected((IShadowsocksService) service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        instance.onServiceDisconnected();
    }

    /**
     * Stand-in for ShadowsocksConnection.Interface, implemented by a Context.
     */
    public interface Interface extends IBinder.DeathRecipient {

        ShadowsocksConnection getConnection();

        boolean getListenForDeath();

        com.github.shadowsocks.aidl.IShadowsocksServiceCallback getServiceCallback();

        void onServiceConnected(IShadowsocksService service);

        void onServiceDisconnected();
    }
}
