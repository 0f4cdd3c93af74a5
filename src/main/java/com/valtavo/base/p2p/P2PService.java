package com.valtavo.base.p2p;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valtavo.allconnect.service.AllConnectService;

/**
 * Started by AllStateService's alarm while connected. Stops the VPN when a P2P client is
 * installed.
 */
public class P2PService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (P2PHelper.isP2PInstalled()) {
            AllConnectService.stopVpnService(this);
        }
        // Stops with this startId right after the check; START_NOT_STICKY means a killed process
        // is not restarted for this command.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
