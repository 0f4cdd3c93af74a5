package com.github.shadowsocks;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.github.shadowsocks.a.a_2;
import com.github.shadowsocks.bg.SSVpnService;

/**
 * Stand-in for shadowsocks' ShadowsocksConnection (obfuscated name): binds the context that owns
 * it to SSVpnService (a() connects, b() disconnects) and hands the service to its b_3.
 */
public class b_2 implements ServiceConnection {
    private final b_3 instance;

    public b_2(b_3 instance) {
        this.instance = instance;
    }

    public void a() {
        Context context = (Context) instance;
        context.bindService(new Intent(context, SSVpnService.class), this, Context.BIND_AUTO_CREATE);
    }

    public void b() {
        ((Context) instance).unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        instance.onServiceConnected((a_2) service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        instance.onServiceDisconnected();
    }

    /**
     * Stand-in for ShadowsocksConnection.Interface, implemented by a Context.
     */
    public interface b_3 extends IBinder.DeathRecipient {

        b_2 getConnection();

        boolean getListenForDeath();

        com.github.shadowsocks.a.b_2 getServiceCallback();

        void onServiceConnected(a_2 service);

        void onServiceDisconnected();
    }
}
