package com.github.shadowsocks.aidl;

import android.os.RemoteException;

/**
 * Stand-in for shadowsocks' IShadowsocksService.
 */
public interface IShadowsocksService {

    void registerCallback(IShadowsocksServiceCallback callback) throws RemoteException;
}
