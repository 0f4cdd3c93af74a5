/*
 * Loads one AdMob advanced native ad, accepting either the app-install or the content format, and
 * shows it by launching AdmobAdvanceNativeIntAd. loadAd builds an AdLoader whose format listeners
 * store the result through setAdItem and mark success. A shared AdListener maps clicks, failures
 * and impressions onto the base-class hooks. Availability depends on a successful load within the
 * expiry window, not on the SDK object.
 */
package com.valtavo.ads.bean;

import com.blankj.utilcode.util.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.valtavo.ads.AdCacheManager;
import com.valtavo.ads.config.AdSourcesBean;
import com.valtavo.ads.admob.AdmobAdvanceNativeIntAd;

public class AdmobAdvanceAd extends AdObject<NativeAd> {
    /**
     * Rebuilt on each loadAd call; isLoading reports false until the first load creates it.
     */
    private AdLoader adLoader;

    public AdmobAdvanceAd(String adPlaceId, AdSourcesBean sourcesBean) {
        super(adPlaceId, sourcesBean);
    }

    @Override
    protected void setAdListener() {

    }

    @Override
    public boolean isAdAvailable() {
        // Example: a cacheTime stamped 10 minutes ago gives 600000 < 3000000, so a successfully
        // loaded ad is available; once 50 minutes have passed, it is not.
        return (System.currentTimeMillis() - cacheTime < (EXPIRED_TIME)) && isLoadSuccess;
    }

    @Override
    public boolean isLoading() {
        return adLoader != null && adLoader.isLoading();
    }

    @Override
    public void loadAd() {
        try {
            AdLoader.Builder builder = new AdLoader.Builder(Utils.getApp(), adSourcesBean.getAdPlaceID());
            //AppInstall(app安装)广告回调
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                    setAdItem(nativeAppInstallAd);
                    onBaseAdLoadSuccess();
                }
            });
            //Content(内容)广告回调
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                    setAdItem(nativeContentAd);
                    onBaseAdLoadSuccess();
                }
            });

            // Video content inside native ads starts muted.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            builder.withNativeAdOptions(adOptions);

            builder.withAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    onBaseAdClicked();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    onBaseAdLoadError(i);
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    onBaseAdShow();
                }
            });

            adLoader = builder.build();

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            AdCacheManager.getInstance().addTestDevices(adRequestBuilder);
            checkIfAddAdmobNPA(adRequestBuilder);
            adLoader.loadAd(adRequestBuilder.build());

            // Runs after the request is sent; a synchronous throw anywhere above skips it and
            // reports AD_ERROR_CODE_LOAD_EXCEPTION instead.
            onBaseAdLoadStart();
        } catch (Exception e){
            e.printStackTrace();
            onBaseAdLoadError(AD_ERROR_CODE_LOAD_EXCEPTION);
        }
    }

    @Override
    public boolean showAd() {
        if (isAdAvailable()) {
            // Passes the source bean's id, which the activity uses as its cache lookup key, rather
            // than the adPlaceId field.
            AdmobAdvanceNativeIntAd.show(Utils.getApp(), adSourcesBean.getAdPlaceID());
            return true;
        }
        return false;
    }

    @Override
    public void destroy() {
        if (adItem == null) {
            return;
        }

        // Each format has its own destroy method, so the item is cast to its concrete type first.
        if (adItem instanceof NativeAppInstallAd) {
            ((NativeAppInstallAd) adItem).destroy();
        } else if (adItem instanceof NativeContentAd) {
            ((NativeContentAd) adItem).destroy();
        }

    }
}
