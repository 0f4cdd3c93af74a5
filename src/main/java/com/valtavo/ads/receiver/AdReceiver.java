package com.valtavo.ads.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.valtavo.ads.AdCacheManager;

/**
 * Registered in code: an unlock shows the unlock ad, a connectivity change reloads the ads.
 */
public class AdReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored. USER_PRESENT comes after the keyguard is dismissed, and
        // CONNECTIVITY_ACTION comes on network loss as well as gain.
        String action = intent.getAction();
        if (Intent.ACTION_USER_PRESENT.equals(action)) {
            AdCacheManager.getInstance().showUnlockAd();
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            AdCacheManager.getInstance().loadAllAds();
        }
    }
}
