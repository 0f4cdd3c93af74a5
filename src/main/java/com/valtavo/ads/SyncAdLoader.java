/*
 * Loads one ad for a placement by trying its sources in list order, one at a time, until one
 * succeeds. start() marks the placement as loading, notifies onStart and sends the source at
 * loadPosition to a loader picked by source name and format. Each loader wraps an SDK object in a
 * bean and gives it a callback. Success goes through onAdLoaded, which caches the ad and reports
 * it. Failure goes through handleFailure, which moves to the next source and calls start() again;
 * when no sources remain, it reports the last error code.
 */
package com.valtavo.ads;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.TimeUtils;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.valtavo.ads.bean.AdObject;
import com.valtavo.ads.bean.AdmobAdvanceAd;
import com.valtavo.ads.bean.AdmobIntAd;
import com.valtavo.ads.bean.AdmobNativeAd;
import com.valtavo.ads.bean.FbIntAd;
import com.valtavo.ads.bean.FbNativeAd;
import com.valtavo.ads.callback.AdLoadCallback;
import com.valtavo.ads.config.AdPlaceBean;
import com.valtavo.ads.config.AdSourcesBean;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ScreenUtils;

import java.util.List;

public class SyncAdLoader {

    private Context context;
    private AdPlaceBean adPlaceBean;
    /**
     * Each of these holds the last wrapper built for its network and format, so destroy() can
     * release it; a later load of the same kind replaces the reference.
     */
    private FbIntAd fbIntAd;
    private FbNativeAd fbNativeAd;
    private AdmobIntAd admobIntAd;
    private AdmobNativeAd admobNativeAd;
    private AdmobAdvanceAd admobAdvanceAd;

    /**
     * Index of the source being tried. It only grows, from 0 up to adSources.size(), and is never
     * reset, so one loader instance walks the list once.
     */
    private int loadPosition;
    private final List<AdSourcesBean> adSources;
    private AdLoadCallback callback;
    /**
     * Set only when running out of sources is reported to a callback, and read only by toString.
     */
    private boolean isLoadingError;
    /**
     * Reset by every start(), including the restarts after a failure, so it holds the time the
     * current source began, not the first.
     */
    private long loadStartTime;

    public SyncAdLoader(Context context, AdPlaceBean adPlaceBean) {
        this.context = context;
        this.adPlaceBean = adPlaceBean;
        // Read once here; it may be null or empty, and start() treats either as nothing to load.
        this.adSources = adPlaceBean.getAdSources();
    }

    /**
     * Only the error code of the last source tried reaches onFailed. With three sources,
     * loadPosition becomes 1 and 2 with restarts, then 3, which is not below 3, so the third
     * source's code is reported. Failures raised synchronously recurse through start, loadSource
     * and back here.
     */
    private void handleFailure(int errCode) {
        loadPosition++;
        if (loadPosition < adSources.size()) {
            start();
        } else {
            // Running out of sources clears the loading mark, with or without a callback.
            adPlaceBean.setLoading(false);
            if (callback != null) {
                isLoadingError = true;
                callback.onFailed(errCode);
            }
        }
    }

    /**
     * Every loader's success ends here. The ad is handed to AdCacheManager.cacheAd before the
     * callback sees it, and the remaining sources are never tried.
     */
    private void onAdLoaded(AdObject adObj) {
        adPlaceBean.setLoading(false);
        AdCacheManager.getInstance().cacheAd(adObj);
        TimeUtils.getTimeSpanByNow(loadStartTime, TimeConstants.MSEC);
        if (callback != null) {
            callback.onLoaded(adObj);
        }
    }

    /**
     * Dispatch uses exact, case-sensitive equality on both strings. A pair with no loader, such as
     * "fb" with "adv_nav", fails this source and moves on.
     */
    private void loadSource(AdSourcesBean sourcesBean) {
        String adFormatType = sourcesBean.getAdFormatType();
        String adSourceName = sourcesBean.getAdSourceName();
        // A source switched off fails at once, without building any SDK object.
        if (sourcesBean.getAdStatus() == AdSourcesBean.AD_STATUS_OFF) {
            handleFailure(AdObject.AD_ERROR_CODE_STATUS_OFF);
            return;
        }
        if (adSourceName.equals("fb") && adFormatType.equals("nav")) {
            loadFbNative(sourcesBean);
        } else if (adSourceName.equals("admob") && adFormatType.equals("nav")) {
            loadAdmobNative(sourcesBean);
        } else if (adSourceName.equals("fb") && adFormatType.equals("int")) {
            loadFbInterstitial(sourcesBean);
        } else if (adSourceName.equals("admob") && adFormatType.equals("int")) {
            loadAdmobInterstitial(sourcesBean);
        } else if (adSourceName.equals("admob") && adFormatType.equals("adv_nav")) {
            loadAdmobAdvance(sourcesBean);
        } else {
            // No loader serves this pair, so the source fails and the next one is tried.
            handleFailure(AdObject.AD_ERROR_CODE_LOAD_EXCEPTION);
        }
    }

    // 是否允许加载广告
    private boolean canLoad(AdSourcesBean adSourcesBean) {
        // Each false return first calls handleFailure, so the next source has already been started
        // and callers simply do nothing. For a VIP user, every source fails here with -300 in
        // turn, and onFailed(-300) ends the chain.
        if (AdCacheManager.getInstance().isVip()) {
            handleFailure(-300);
            return false;
        }
        if (adSourcesBean == null) {
            handleFailure(AdObject.AD_ERROR_CODE_LOAD_EXCEPTION);
            return false;
        }
        if (adSourcesBean.getAdStatus() == AdSourcesBean.AD_STATUS_OFF) {
            handleFailure(AdObject.AD_ERROR_CODE_STATUS_OFF);
            return false;
        }
        // Only "fb" sources need a connection; other sources skip this check.
        if (TextUtils.equals(adSourcesBean.getAdSourceName(), "fb")) {
            // FB广告判断网络是否可用，无网络也停止广告加载
            if (!NetworkUtils.isConnected()) {
                handleFailure(AdObject.AD_ERROR_CODE_LOAD_EXCEPTION);
                return false;
            }
        }
        return true;
    }

    /**
     * start() runs again for each source tried, so a callback can get onStart once per source, not
     * once per load.
     */
    private void notifyLoadStart() {
        if (callback != null) {
            callback.onStart();
        }
    }

    private void loadFbNative(final AdSourcesBean adSourcesBean) {
        try {
            if (canLoad(adSourcesBean)) {
                // The SDK object gets the source's own ID, while the wrapper gets the placement's
                // ID.
                final NativeAd nativeAd = new NativeAd(context, adSourcesBean.getAdPlaceID());
                fbNativeAd = new FbNativeAd(adPlaceBean.getAdPlaceID(), adSourcesBean);
                fbNativeAd.setAdItem(nativeAd);
                // The wrapper's onStart is left empty because start() has already notified the
                // outer callback.
                fbNativeAd.setAdCallback(new AdLoadCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailed(int errCode) {
                        handleFailure(errCode);
                    }

                    @Override
                    public void onLoaded(AdObject adObj) {
                        onAdLoaded(adObj);
                    }
                });
                fbNativeAd.loadAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleFailure(AdObject.AD_ERROR_CODE_LOAD_EXCEPTION);
        }
    }

    private void loadAdmobNative(final AdSourcesBean adSourcesBean) {
        try {
            if (canLoad(adSourcesBean)) {
                final NativeExpressAdView nativeAd = new NativeExpressAdView(context);
                nativeAd.setAdUnitId(adSourcesBean.getAdPlaceID());
                // Sizes are in dp, taken from the screen width. On a 360dp-wide screen, "big"
                // gives 312x300, and "middle" and "small" give 300x150 and 300x80. Any other value
                // sets no size.
                if ("big".equals(adSourcesBean.getAdSize())) {
                    int adWidth = ConvertUtils.px2dp(ScreenUtils.getScreenWidth()) - 48;
                    nativeAd.setAdSize(new AdSize(adWidth, 300));
                }
                if ("middle".equals(adSourcesBean.getAdSize())) {
                    int adWidth = ConvertUtils.px2dp(ScreenUtils.getScreenWidth()) - 60;
                    nativeAd.setAdSize(new AdSize(adWidth, 150));
                }
                if ("small".equals(adSourcesBean.getAdSize())) {
                    int adWidth = ConvertUtils.px2dp(ScreenUtils.getScreenWidth()) - 60;
                    nativeAd.setAdSize(new AdSize(adWidth, 80));
                }
                admobNativeAd = new AdmobNativeAd(adPlaceBean.getAdPlaceID(), adSourcesBean);
                admobNativeAd.setAdItem(nativeAd);
                admobNativeAd.setAdCallback(new AdLoadCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailed(int errCode) {
                        handleFailure(errCode);
                    }

                    @Override
                    public void onLoaded(AdObject adObj) {
                        onAdLoaded(adObj);
                    }
                });
                admobNativeAd.loadAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleFailure(AdObject.AD_ERROR_CODE_LOAD_EXCEPTION);
        }
    }

    private void loadAdmobAdvance(final AdSourcesBean adSourcesBean) {
        try {
            if (canLoad(adSourcesBean)) {
                // No SDK object is passed in; the wrapper gets only the placement ID and the
                // source bean.
                admobAdvanceAd = new AdmobAdvanceAd(adPlaceBean.getAdPlaceID(), adSourcesBean);
                admobAdvanceAd.setAdCallback(new AdLoadCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailed(int errCode) {
                        handleFailure(errCode);
                    }

                    @Override
                    public void onLoaded(AdObject adObj) {
                        onAdLoaded(adObj);
                    }
                });
                admobAdvanceAd.loadAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleFailure(AdObject.AD_ERROR_CODE_LOAD_EXCEPTION);
        }
    }

    private void loadFbInterstitial(final AdSourcesBean adSourcesBean) {
        try {
            if (canLoad(adSourcesBean)) {
                final InterstitialAd interstitialAd = new InterstitialAd(context, adSourcesBean.getAdPlaceID());
                fbIntAd = new FbIntAd(adPlaceBean.getAdPlaceID(), adSourcesBean);
                fbIntAd.setAdItem(interstitialAd);
                fbIntAd.setAdCallback(new AdLoadCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailed(int errCode) {
                        handleFailure(errCode);
                    }

                    @Override
                    public void onLoaded(AdObject adObj) {
                        onAdLoaded(adObj);
                    }
                });
                fbIntAd.loadAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleFailure(AdObject.AD_ERROR_CODE_LOAD_EXCEPTION);
        }
    }

    private void loadAdmobInterstitial(final AdSourcesBean adSourcesBean) {
        try {
            if (canLoad(adSourcesBean)) {
                // The ad unit ID is set on the object itself, not passed to its constructor as in
                // the fb loaders.
                final com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
                interstitialAd.setAdUnitId(adSourcesBean.getAdPlaceID());
                admobIntAd = new AdmobIntAd(adPlaceBean.getAdPlaceID(), adSourcesBean);
                admobIntAd.setAdItem(interstitialAd);
                admobIntAd.setAdCallback(new AdLoadCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailed(int errCode) {
                        handleFailure(errCode);
                    }

                    @Override
                    public void onLoaded(AdObject adObj) {
                        onAdLoaded(adObj);
                    }
                });
                admobIntAd.loadAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleFailure(AdObject.AD_ERROR_CODE_LOAD_EXCEPTION);
        }
    }

    /**
     * With no sources, this returns null without marking the placement as loading or notifying
     * anyone; otherwise it returns this. handleFailure calls it again for each later source.
     */
    public SyncAdLoader start() {
        if (adSources == null || adSources.isEmpty()) {
            return null;
        }
        loadStartTime = System.currentTimeMillis();
        adPlaceBean.setLoading(true);
        notifyLoadStart();
        // loadPosition must be below adSources.size() here; handleFailure checks this before
        // restarting.
        loadSource(adSources.get(loadPosition));
        return this;
    }

    /**
     * Set this before start() to receive events. Without a callback, ads are still cached and the
     * loading mark still cleared, but no one is told.
     */
    public SyncAdLoader setCallback(AdLoadCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Releases only the wrappers that were created; fields that were never set stay null and are
     * skipped.
     */
    public void destroy() {
        if (fbIntAd != null) {
            fbIntAd.destroy();
        }
        if (fbNativeAd != null) {
            fbNativeAd.destroy();
        }
        if (admobIntAd != null) {
            admobIntAd.destroy();
        }
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }
        if (admobAdvanceAd != null) {
            admobAdvanceAd.destroy();
        }
    }

    @Override
    public String toString() {
        // loadStartTime is shown as a formatted time string, not as raw milliseconds.
        return "SyncAdLoader{" +
                "adPlaceBean=" + adPlaceBean +
                ", loadPosition=" + loadPosition +
                ", adSources=" + adSources +
                ", isLoadingError=" + isLoadingError +
                ", loadStartTime=" + TimeUtils.millis2String(loadStartTime) +
                '}';
    }
}
