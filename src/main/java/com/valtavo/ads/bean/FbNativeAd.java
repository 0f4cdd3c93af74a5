/*
 * Wraps a Facebook NativeAd as a cached AdObject, with the same start time, debug device,
 * availability and listener handling as the interstitial wrapper. It loads with
 * MediaCacheFlag.ALL, so the SDK fetches media during the load. Showing does not render the
 * NativeAd here; it passes the placement ID to FbNativeIntAd. The cache is left as it is, and the
 * show is reported only through the impression callback.
 */
package com.valtavo.ads.bean;

import com.blankj.utilcode.util.Utils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.valtavo.ads.AdCacheManager;
import com.valtavo.ads.config.AdSourcesBean;
import com.valtavo.ads.facebook.FbNativeIntAd;

public class FbNativeAd extends AdObject<NativeAd> {
    public FbNativeAd(String place, AdSourcesBean adSourcesBean) {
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
        return !isLoadFailed && !adItem.isAdLoaded();
    }

    @Override
    public void loadAd() {
        startLoadTime = System.currentTimeMillis();
        AdCacheManager.getInstance().addDebugDevices();
        // MediaCacheFlag.ALL asks the SDK to fetch the ad's images and video during the load, not
        // when it is shown.
        adItem.loadAd(NativeAd.MediaCacheFlag.ALL);
        onBaseAdLoadStart();
    }

    @Override
    public void setAdListener() {
        adItem.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // The error is reported before the ad is destroyed, so a failed instance is not
                // loaded again.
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
                onBaseAdShow();
            }
        });
    }

    /**
     * NativeIntAd 管理显示原生广告
     *
     * @return 成功/失败
     */
    @Override
    public boolean showAd() {
        boolean showResult = false;
        if (isAdAvailable()) {
            // true means only that the ad was available; the outcome inside FbNativeIntAd is not
            // checked.
            FbNativeIntAd.show(Utils.getApp(), adSourcesBean.getAdPlaceID());
            showResult = true;
        }
        return showResult;
    }
}
