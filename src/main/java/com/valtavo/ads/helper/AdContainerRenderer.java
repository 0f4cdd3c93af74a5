package com.valtavo.ads.helper;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.facebook.ads.NativeAd;
import com.valtavo.ads.R;
import com.valtavo.ads.bean.AdObject;
import com.valtavo.ads.bean.AdmobAdvanceAd;
import com.valtavo.ads.bean.AdmobNativeAd;
import com.valtavo.ads.bean.FbNativeAd;

/**
 * Puts an inline native ad into its container by the ad's type and shows the container. Other
 * ad types leave the container empty.
 */
public class AdContainerRenderer {

    /**
     * darkThemeType 0 selects the light text colors and any other value the dark ones.
     */
    public static void render(AdObject ad, ViewGroup container, int darkThemeType) {
        if (ad instanceof AdmobAdvanceAd) {
            AdViewBinder.showSmallAd((AdmobAdvanceAd) ad, darkThemeType, container);
        } else if (ad instanceof AdmobNativeAd) {
            AdViewBinder.showNativeExpressAd((AdmobNativeAd) ad, container);
        } else if (ad instanceof FbNativeAd) {
            showFbNativeAd((FbNativeAd) ad, darkThemeType, container);
        } else {
            // Clears any earlier ad, so an unknown type never leaves a stale one on screen.
            container.removeAllViews();
        }
        // The container is made visible in every branch, even when it is left empty.
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates ad_fb_native_layout, fills it from the Audience Network ad and registers it for
     * impressions and clicks.
     */
    public static void showFbNativeAd(FbNativeAd ad, int darkThemeType, ViewGroup container) {
        // Clearing first makes a second render replace the ad instead of adding another view.
        container.removeAllViews();
        NativeAd nativeAd = ad.getAdItem();
        // The container is passed only for layout params. attachToRoot is false because the view
        // is added after it is filled.
        View adView = LayoutInflater.from(Utils.getApp()).inflate(R.layout.ad_fb_native_layout, container, false);
        TextView title = adView.findViewById(R.id.ad_native_title);
        TextView body = adView.findViewById(R.id.ad_native_body);
        TextView callToAction = adView.findViewById(R.id.ad_native_call_to_action);
        title.setText(nativeAd.getAdTitle());
        body.setText(nativeAd.getAdBody());
        callToAction.setText(nativeAd.getAdCallToAction());
        // Only the title and body are recoloured. The call-to-action keeps the colour from the
        // layout.
        if (darkThemeType == 0) {
            title.setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.ad_color_title));
            body.setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.ad_color_subtitle));
        } else {
            title.setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.ad_dark_color_title));
            body.setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.ad_dark_color_subtitle));
        }
        container.addView(adView);
        // The root view is registered, so the SDK tracks impressions and clicks on the whole added
        // view.
        nativeAd.registerViewForInteraction(adView);
    }
}
