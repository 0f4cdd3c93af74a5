/*
 * Wraps a Facebook InterstitialAd as a cached AdObject. loadAd records the start time, registers
 * debug devices and starts the SDK load. The listener forwards error, load, click and impression
 * callbacks to the base class hooks. The ad is available only while the SDK reports it loaded and
 * its cache age is under EXPIRED_TIME. showAd takes this object out of the AdCacheManager cache
 * before showing, so a shown interstitial is not handed out again.
 */
package com.valtavo.ads.bean;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.valtavo.ads.AdCacheManager;
import com.valtavo.ads.config.AdSourcesBean;

/**
 * Facebook 全屏广告管理类
 */
public class FbIntAd extends AdObject<InterstitialAd> {
    public FbIntAd(String place, AdSourcesBean adSourcesBean) {
        super(place, adSourcesBean);
    }

    @Override
    public void destroy() {
        adItem.destroy();
    }

    @Override
    public boolean isAdAvailable() {
        return System.currentTimeMillis() - cacheTime < EXPIRED_TIME && adItem.isAdLoaded();
    }

    @Override
    public boolean isLoading() {
        // Counts as loading until the SDK reports the ad loaded or the base class sets
        // isLoadFailed.
        return !isLoadFailed && !adItem.isAdLoaded();
    }

    @Override
    public void loadAd() {
        startLoadTime = System.currentTimeMillis();
        AdCacheManager.getInstance().addDebugDevices();
        adItem.loadAd();
        onBaseAdLoadStart();
    }

    @Override
    public void setAdListener() {
        adItem.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // The error code reaches the base class before the ad is destroyed, so this
                // instance is not loaded again.
                onBaseAdLoadError(adError.getErrorCode());
                adItem.destroy();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                onBaseAdLoadSuccess();
            }

            @Override
            public void onAdClicked(Ad ad) {
                onBaseAdClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // The impression callback reports the show; onInterstitialDisplayed and
                // onInterstitialDismissed do nothing.
                onBaseAdShow();
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        });
    }

    @Override
    public boolean showAd() {
        try {
            if (isAdAvailable()) {
                // The ad leaves the cache before show(), so it stays out even if show() throws; in
                // that case the exception is printed and false is returned.
                AdCacheManager.getInstance().removeCachedAd(this);
                adItem.show();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
