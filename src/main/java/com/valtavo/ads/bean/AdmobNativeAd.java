/*
 * Wraps a NativeExpressAdView as a cached AdObject. loadAd builds an AdRequest with the manager's
 * test devices and whatever checkIfAddAdmobNPA adds, then starts the load. The listener from
 * setAdListener maps AdMob callbacks onto the base class hooks for error, click, success and show.
 * An ad counts as available only after a successful load and while its cache age stays under
 * EXPIRED_TIME. showAd does not display the view itself; it hands the placement ID to
 * AdmobNativeIntAd.
 */
package com.valtavo.ads.bean;

import com.blankj.utilcode.util.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.valtavo.ads.AdCacheManager;
import com.valtavo.ads.admob.AdmobNativeIntAd;
import com.valtavo.ads.config.AdSourcesBean;

/**
 * 原生信息流广告
 */
public class AdmobNativeAd extends AdObject<NativeExpressAdView> {
    public AdmobNativeAd(String place, AdSourcesBean adSourcesBean) {
        super(place, adSourcesBean);
    }

    @Override
    public void destroy() {
        adItem.destroy();
    }

    @Override
    public boolean isAdAvailable() {
        // A successful load still reports unavailable once the cache age reaches EXPIRED_TIME.
        return System.currentTimeMillis() - cacheTime < EXPIRED_TIME && isLoadSuccess;
    }

    @Override
    public boolean isLoading() {
        return adItem.isLoading();
    }

    @Override
    public void loadAd() {
        AdRequest.Builder builder = new AdRequest.Builder();
        // Test devices and the NPA check must be applied before build(), because only the built
        // request is loaded.
        AdCacheManager.getInstance().addTestDevices(builder);
        checkIfAddAdmobNPA(builder);
        adItem.loadAd(builder.build());
        onBaseAdLoadStart();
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
                // The error code reaches the base class before the view is destroyed, so this view
                // is not used again after a failed load.
                onBaseAdLoadError(i);
                adItem.destroy();
            }

            @Override
            public void onAdLeftApplication() {
                // Leaving the application is what reports a click here.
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
                onBaseAdShow();
            }
        });
    }

    @Override
    public boolean showAd() {
        boolean showResult = false;
        if (isAdAvailable()) {
            // The show is reported to the base class as soon as the call is delegated, without
            // waiting for onAdOpened.
            AdmobNativeIntAd.show(Utils.getApp(),adSourcesBean.getAdPlaceID());
            onBaseAdShow();
            showResult = true;
        }
        return showResult;
    }
}
