package com.valtavo.ads.helper;

import android.view.ViewGroup;

import com.valtavo.ads.bean.AdObject;
import com.valtavo.ads.bean.AdmobAdvanceAd;
import com.valtavo.ads.bean.AdmobNativeAd;
import com.valtavo.ads.bean.FbNativeAd;
import com.valtavo.ads.callback.AdViewClickListener;

/**
 * Puts a full-screen native ad into the placeholder of an ad screen by the ad's type. The click
 * listener goes to the close or skip button of AdMob advanced ads.
 */
public class AdPlaceholderRenderer {

    /**
     * Unlike AdContainerRenderer.render, this never changes the placeholder's visibility. Only
     * AdMob advanced ads receive clickListener.
     */
    public static void render(AdObject ad, int darkThemeType, ViewGroup placeholder, AdViewClickListener clickListener) {
        if (ad instanceof AdmobAdvanceAd) {
            AdViewBinder.showFullAd((AdmobAdvanceAd) ad, darkThemeType, placeholder, clickListener);
        } else if (ad instanceof AdmobNativeAd) {
            AdViewBinder.showNativeExpressAd((AdmobNativeAd) ad, placeholder);
        } else if (ad instanceof FbNativeAd) {
            AdContainerRenderer.showFbNativeAd((FbNativeAd) ad, darkThemeType, placeholder);
        } else {
            // An unknown ad type leaves the placeholder empty.
            placeholder.removeAllViews();
        }
    }
}
