package com.github.shadowsocks.a;

import android.os.RemoteException;

/**
 * Stand-in for shadowsocks' IShadowsocksService (obfuscated name): a(callback) registers a state
 * callback.
 */
public interface a_2 {

    void a(b_2 callback) throws RemoteException;
}
