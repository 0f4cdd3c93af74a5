package com.valtavo.base.p2p;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Refreshes the stored P2P package list from Remote Config. An empty value keeps the stored list.
 */
public class P2PUpdateIntentService extends Service {

    public static void startUpdate(Context context) {
        context.startService(new Intent(context, P2PUpdateIntentService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // 3600 seconds is the cache expiry: a fetch within an hour of the last one may return
        // cached values.
        remoteConfig.fetch(3600L).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // getString only sees fetched values after they are activated.
                remoteConfig.activateFetched();
                String list = remoteConfig.getString(P2PHelper.KEY_P2P_LIST);
                // Empty means the key is absent or unset, so the stored or bundled list stays in
                // use.
                if (!TextUtils.isEmpty(list)) {
                    P2PHelper.saveP2PList(list);
                }
                // Each listener stops with this command's startId, so a later start still running
                // is not stopped by it.
                stopSelf(startId);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                stopSelf(startId);
            }
        });
        // The fetch is asynchronous; the service stays started until one of the listeners calls
        // stopSelf.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
