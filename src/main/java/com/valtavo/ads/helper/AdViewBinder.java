/*
 * Inflates native ad layouts, fills them from Google Mobile Ads app-install or content ads, and
 * puts the result into a caller's container. Each show method clears the container and picks an
 * app-install or content layout by the ad's runtime type. It binds the assets through
 * bindAppInstallAd or bindContentAd, lets NativeAdLayouts size the media view, and adds the view
 * as the last step. The full variant also reads the ad place's config from AdCacheManager to set
 * up a skip or close button. The express variant instead hands a cached ad's own view to the
 * container.
 */
package com.valtavo.ads.helper;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.valtavo.ads.AdCacheManager;
import com.valtavo.ads.R;
import com.valtavo.ads.bean.AdmobAdvanceAd;
import com.valtavo.ads.bean.AdmobNativeAd;
import com.valtavo.ads.callback.AdViewClickListener;
import com.valtavo.ads.config.AdPlaceBean;

public class AdViewBinder {
    /**
     * Registers the layout's media, headline, body, call-to-action and icon views with the ad
     * view, then colors the text for the theme and fills the text and icon. setNativeAd is called
     * only after every asset view is registered, so the ad is tied to the finished view.
     * Exceptions from a layout that does not match these casts propagate to the caller.
     */
    public static void bindAppInstallAd(NativeAppInstallAd ad, NativeAppInstallAdView adView, int darkThemeType) {
        MediaView mediaView = adView.findViewById(R.id.ad_native_media_view);
        mediaView.setVisibility(View.VISIBLE);
        adView.setMediaView(mediaView);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_native_title));
        adView.setBodyView(adView.findViewById(R.id.ad_native_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_native_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_native_icon));

        // Type 0 picks the light title and subtitle colors, and every other value picks the dark
        // ones. Only the headline and body are recolored; the call-to-action keeps its layout
        // color.
        if (darkThemeType == 0) {
            ((TextView) adView.getHeadlineView()).setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.ad_color_title));
            ((TextView) adView.getBodyView()).setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.ad_color_subtitle));
        } else {
            ((TextView) adView.getHeadlineView()).setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.ad_dark_color_title));
            ((TextView) adView.getBodyView()).setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.ad_dark_color_subtitle));
        }
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());

        ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());

        adView.setNativeAd(ad);
    }

    /**
     * Same steps as bindAppInstallAd, except that a content ad shows an advertiser text instead of
     * an app icon.
     */
    public static void bindContentAd(NativeContentAd ad, NativeContentAdView adView, int darkThemeType) {
        MediaView mediaView = adView.findViewById(R.id.ad_native_media_view);
        mediaView.setVisibility(View.VISIBLE);
        adView.setMediaView(mediaView);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_native_title));
        adView.setBodyView(adView.findViewById(R.id.ad_native_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_native_call_to_action));
        // The view with id ad_native_icon is registered as the advertiser view and later cast to
        // TextView. Content layouts must therefore give that id to a TextView, whereas in
        // app-install layouts it is an ImageView.
        adView.setAdvertiserView(adView.findViewById(R.id.ad_native_icon));

        if (darkThemeType == 0) {
            ((TextView) adView.getHeadlineView()).setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.ad_color_title));
            ((TextView) adView.getBodyView()).setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.ad_color_subtitle));
        } else {
            ((TextView) adView.getHeadlineView()).setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.ad_dark_color_title));
            ((TextView) adView.getBodyView()).setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.ad_dark_color_subtitle));
        }

        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());

        adView.setNativeAd(ad);
    }

    /**
     * Removes the ad from the cache before showing it, so it is not handed out again. Unlike the
     * other show methods, nothing here catches a failure.
     */
    public static void showNativeExpressAd(AdmobNativeAd admobNativeAd, ViewGroup viewGroup) {
        viewGroup.removeAllViews();
        AdCacheManager.getInstance().removeCachedAd(admobNativeAd);
        // Clearing first and removing the ad from the cache before adding it leave the container
        // holding only this ad. An exception from addView, for example when the ad view already
        // has a parent, reaches the caller.
        viewGroup.addView(admobNativeAd.getAdItem());
    }

    /**
     * Clears the container before the null checks, so a null wrapper or ad leaves it empty. A
     * NativeAd that is neither app-install nor content also adds nothing.
     */
    public static void showSmallAd(AdmobAdvanceAd adWrapper, int darkThemeType, ViewGroup viewGroup) {
        viewGroup.removeAllViews();
        try {
            if (adWrapper == null || adWrapper.getAdItem() == null) return;
            NativeAd nativeAd = adWrapper.getAdItem();
            if (nativeAd instanceof NativeAppInstallAd) {
                NativeAppInstallAd appInstallAd = (NativeAppInstallAd) nativeAd;
                // Inflating with no parent drops the root's XML layout params, so addView gives
                // the root the container's default params.
                NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(Utils.getApp()).inflate(R.layout.ad_admob_adv_app_small_layout, null);
                bindAppInstallAd(appInstallAd, adView, darkThemeType);
                //访问mediaview宽高，算法
                NativeAdLayouts.adjustAppInstallMedia(adView, appInstallAd);
                viewGroup.addView(adView);
            } else if (nativeAd instanceof NativeContentAd) {
                NativeContentAd contentAd = (NativeContentAd) nativeAd;
                NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(Utils.getApp()).inflate(R.layout.ad_admob_adv_content_small_layout, null);
                bindContentAd(contentAd, adView, darkThemeType);
                NativeAdLayouts.adjustContentMedia(adView, contentAd);
                viewGroup.addView(adView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Like showSmallAd but with the full layouts, and it also looks up the ad place config by the
     * wrapper's place id to bind a skip or close button. The lookup happens before the type check.
     * A null config would make bindSkipButton throw, and the catch below swallows it.
     */
    public static void showFullAd(AdmobAdvanceAd adWrapper, int darkThemeType, ViewGroup viewGroup, AdViewClickListener clickListener) {
        viewGroup.removeAllViews();
        try {
            if (adWrapper == null || adWrapper.getAdItem() == null) return;
            NativeAd nativeAd = adWrapper.getAdItem();
            AdPlaceBean adPlaceBean = AdCacheManager.getInstance().getAdPlace(adWrapper.getAdPlaceId());
            if (nativeAd instanceof NativeAppInstallAd) {
                NativeAppInstallAd appInstallAd = (NativeAppInstallAd) nativeAd;
                NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(Utils.getApp()).inflate(R.layout.ad_admob_adv_app_full_layout, null);
                bindAppInstallAd(appInstallAd, adView, darkThemeType);
                // The button is bound before media sizing. For the close-on-big-image style,
                // bindSkipButton replaces the media container's layout params, and
                // adjustAppInstallMedia then sets the MediaView's own size inside that container.
                NativeAdLayouts.bindSkipButton(adPlaceBean, adView, clickListener);
                //访问mediaview宽高，算法
                NativeAdLayouts.adjustAppInstallMedia(adView, appInstallAd);
                viewGroup.addView(adView);
            } else if (nativeAd instanceof NativeContentAd) {
                NativeContentAd contentAd = (NativeContentAd) nativeAd;
                NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(Utils.getApp()).inflate(R.layout.ad_admob_adv_content_full_layout, null);
                bindContentAd(contentAd, adView, darkThemeType);
                NativeAdLayouts.bindSkipButton(adPlaceBean, adView, clickListener);
                NativeAdLayouts.adjustContentMedia(adView, contentAd);
                viewGroup.addView(adView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Exit dialog variant: the media width is reduced by a 24 dp margin. For example, a 1080 px
     * screen at density 3 gives 1080 - 72 = 1008 px.
     */
    public static void showExitDialogAd(AdmobAdvanceAd adWrapper, int darkThemeType, ViewGroup viewGroup) {
        viewGroup.removeAllViews();
        try {
            if (adWrapper == null || adWrapper.getAdItem() == null) return;
            NativeAd nativeAd = adWrapper.getAdItem();
            if (nativeAd instanceof NativeAppInstallAd) {
                NativeAppInstallAd appInstallAd = (NativeAppInstallAd) nativeAd;
                NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(Utils.getApp()).inflate(R.layout.ad_admob_adv_app_exit_dialog_layout, null);
                bindAppInstallAd(appInstallAd, adView, darkThemeType);
                //访问mediaview宽高，算法
                NativeAdLayouts.adjustAppInstallMedia(adView, appInstallAd, 24);
                viewGroup.addView(adView);
            } else if (nativeAd instanceof NativeContentAd) {
                NativeContentAd contentAd = (NativeContentAd) nativeAd;
                NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(Utils.getApp()).inflate(R.layout.ad_admob_adv_content_exit_dialog_layout, null);
                bindContentAd(contentAd, adView, darkThemeType);
                NativeAdLayouts.adjustContentMedia(adView, contentAd, 24);
                viewGroup.addView(adView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same flow as showSmallAd with the big layouts and no horizontal margin, so the media spans
     * the full screen width.
     */
    public static void showBigAd(AdmobAdvanceAd adWrapper, int darkThemeType, ViewGroup viewGroup) {
        viewGroup.removeAllViews();
        try {
            if (adWrapper == null || adWrapper.getAdItem() == null) return;
            NativeAd nativeAd = adWrapper.getAdItem();
            if (nativeAd instanceof NativeAppInstallAd) {
                NativeAppInstallAd appInstallAd = (NativeAppInstallAd) nativeAd;
                NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(Utils.getApp()).inflate(R.layout.ad_admob_adv_app_big_layout, null);
                bindAppInstallAd(appInstallAd, adView, darkThemeType);
                //访问mediaview宽高，算法
                NativeAdLayouts.adjustAppInstallMedia(adView, appInstallAd);
                viewGroup.addView(adView);
            } else if (nativeAd instanceof NativeContentAd) {
                NativeContentAd contentAd = (NativeContentAd) nativeAd;
                NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(Utils.getApp()).inflate(R.layout.ad_admob_adv_content_big_layout, null);
                bindContentAd(contentAd, adView, darkThemeType);
                NativeAdLayouts.adjustContentMedia(adView, contentAd);
                viewGroup.addView(adView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same flow as showSmallAd with the change layouts, with no skip button and no horizontal
     * margin.
     */
    public static void showChangeAd(AdmobAdvanceAd adWrapper, int darkThemeType, ViewGroup viewGroup) {
        viewGroup.removeAllViews();
        try {
            if (adWrapper == null || adWrapper.getAdItem() == null) return;
            NativeAd nativeAd = adWrapper.getAdItem();
            if (nativeAd instanceof NativeAppInstallAd) {
                NativeAppInstallAd appInstallAd = (NativeAppInstallAd) nativeAd;
                NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(Utils.getApp()).inflate(R.layout.ad_admob_adv_app_change_layout, null);
                bindAppInstallAd(appInstallAd, adView, darkThemeType);
                //访问mediaview宽高，算法
                NativeAdLayouts.adjustAppInstallMedia(adView, appInstallAd);
                viewGroup.addView(adView);
            } else if (nativeAd instanceof NativeContentAd) {
                NativeContentAd contentAd = (NativeContentAd) nativeAd;
                NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(Utils.getApp()).inflate(R.layout.ad_admob_adv_content_change_layout, null);
                bindContentAd(contentAd, adView, darkThemeType);
                NativeAdLayouts.adjustContentMedia(adView, contentAd);
                viewGroup.addView(adView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
