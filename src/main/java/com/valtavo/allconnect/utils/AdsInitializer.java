package com.valtavo.allconnect.utils;

import android.content.Context;

import com.valtavo.ads.AdCacheManager;
import com.valtavo.ads.service.AdIntentService;

/**
 * Starts the ad config refresh and loads the ads of the config already stored.
 */
public class AdsInitializer {

    /**
     * Both steps start on every call; nothing here stops a second call from repeating them.
     */
    public static void initAds(Context context) {
        AdIntentService.startRefresh(context);
        AdCacheManager.getInstance().loadAllAds();
    }
}
