/*
 * Wraps an AdMob InterstitialAd that is supplied through setAdItem. That must happen before
 * loadAd, isLoading or isAdAvailable, since each of them calls adItem directly. The SDK listener
 * feeds load success, load failure and leaving the app into the base-class hooks, and leaving the
 * app is counted as a click.
 */
package com.valtavo.ads.bean;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.valtavo.ads.AdCacheManager;
import com.valtavo.ads.config.AdSourcesBean;

/**
 * 普通全屏广告
 */
public class AdmobIntAd extends AdObject<InterstitialAd>{

    public AdmobIntAd(String adPlaceId, AdSourcesBean sourcesBean) {
        super(adPlaceId, sourcesBean);
    }

    @Override
    public void setAdListener() {
        adItem.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                onBaseAdLoadError(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                onBaseAdClicked();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                onBaseAdLoadSuccess();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    @Override
    public boolean isAdAvailable() {
        // Requires both a cache stamp younger than EXPIRED_TIME and the SDK reporting the ad as
        // loaded.
        return (System.currentTimeMillis() - cacheTime < (EXPIRED_TIME)) && adItem.isLoaded();
    }

    @Override
    public boolean isLoading() {
        return adItem.isLoading();
    }

    @Override
    public void loadAd() {
        // The request carries the manager's test devices and, when consent is non-personalized,
        // the npa extra.
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        AdCacheManager.getInstance().addTestDevices(requestBuilder);
        checkIfAddAdmobNPA(requestBuilder);
        adItem.loadAd(requestBuilder.build());
        onBaseAdLoadStart();
    }

    @Override
    public boolean showAd() {
        try {
            if(isAdAvailable()){
                // The show event is reported and the entry removed from the cache before the SDK
                // show call, so the entry cannot be handed out twice even if show throws.
                onBaseAdShow();
                AdCacheManager.getInstance().removeCachedAd(this);
                adItem.show();
                return true;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void destroy() {

    }
}
