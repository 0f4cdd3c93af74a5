package com.github.shadowsocks.a;

import android.os.Binder;
import android.os.RemoteException;

/**
 * Stand-in for shadowsocks' IShadowsocksServiceCallback (obfuscated name), with its Stub as a_2:
 * a(state, profileName, message) on each state change (1 connecting, 2 connected, 4 stopped),
 * a(profileId) when traffic is persisted, and a(profileId, txRate, rxRate, txTotal, rxTotal).
 */
public interface b_2 {

    void a(int state, String profileName, String message) throws RemoteException;

    void a(int profileId) throws RemoteException;

    void a(int profileId, long txRate, long rxRate, long txTotal, long rxTotal) throws RemoteException;

    abstract class a_2 extends Binder implements b_2 {
    }
}
