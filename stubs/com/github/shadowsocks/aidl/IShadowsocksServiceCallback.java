package com.github.shadowsocks.aidl;

import android.os.Binder;
import android.os.RemoteException;

/**
 * Stand-in for shadowsocks' IShadowsocksServiceCallback, with its Stub: stateChanged on each state
 * change (1 connecting, 2 connected, 4 stopped), trafficPersisted and trafficUpdated.
 */
public interface IShadowsocksServiceCallback {

    void stateChanged(int state, String profileName, String message) throws RemoteException;

    void trafficPersisted(int profileId) throws RemoteException;

    void trafficUpdated(int profileId, long txRate, long rxRate, long txTotal, long rxTotal) throws RemoteException;

    abstract class Stub extends Binder implements IShadowsocksServiceCallback {
    }
}
