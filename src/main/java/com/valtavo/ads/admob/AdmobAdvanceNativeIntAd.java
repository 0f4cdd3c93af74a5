/*
 * Full-screen activity that shows one already-loaded AdMob advanced native ad, in either
 * app-install or content format, taken from AdCacheManager. show() starts it with an id extra.
 * onCreate looks the ad up by that id, removes it from the cache, checks that its placement config
 * exists, and styles the toolbar button. It then inflates the layout that matches the ad format
 * and hands binding to AdViewBinder. The toolbar button and the back key both go through
 * closeNativeAd, which destroys the ad before finishing.
 */
package com.valtavo.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.logging.core.Logger;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.valtavo.ads.AdCacheManager;
import com.valtavo.ads.R;
import com.valtavo.ads.base.BaseAdActivity;
import com.valtavo.ads.bean.AdmobAdvanceAd;
import com.valtavo.ads.config.AdPlaceBean;
import com.valtavo.ads.helper.AdViewBinder;

/**
 * Admob advance ad
 */
public class AdmobAdvanceNativeIntAd extends BaseAdActivity {

    /**
     * Taken out of the cache in onCreate and null until then, which is why closeNativeAd checks it
     * before destroying.
     */
    private AdmobAdvanceAd admobAdvanceAd;
    private ImageView nativeToolbarBack;

    public static void show(Context context, String adPlaceId) {
        try {
            Intent intent = new Intent(context, AdmobAdvanceNativeIntAd.class);
            intent.putExtra("ad_placement_id", adPlaceId);
            // Starting an activity from a non-Activity context such as the Application needs
            // FLAG_ACTIVITY_NEW_TASK, or startActivity throws; the catch also absorbs any other
            // launch failure.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_native_container_layout);

        if (getIntent() == null) {
            finish();
            return;
        }

        String adPlaceId = getIntent().getStringExtra("ad_placement_id");
        if (TextUtils.isEmpty(adPlaceId)) {
            finish();
            return;
        }

        // Precondition: the entry cached under this id must be an AdmobAdvanceAd, or this cast
        // throws ClassCastException.
        admobAdvanceAd = (AdmobAdvanceAd)AdCacheManager.getInstance().getCachedAdBySource(adPlaceId);
        AdCacheManager.getInstance().removeCachedAd(admobAdvanceAd);
        if (admobAdvanceAd == null) {
            Logger.log("高级原生广告对象为空");
            finish();
            return;
        }

        AdPlaceBean adPlaceBean = AdCacheManager.getInstance().getAdPlace(admobAdvanceAd.getAdPlaceId());
        if (adPlaceBean == null) {
            finish();
            return;
        }

        nativeToolbarBack = (ImageView) findViewById(R.id.ad_native_toolbar_back);
        // The placement id "vpn_conn" gets a left-arrow icon; every other placement gets the close
        // icon.
        if ("vpn_conn".equals(adPlaceBean.getAdPlaceID())) {
            nativeToolbarBack.setImageResource(R.drawable.ad_ic_arrow_left);
        } else {
            nativeToolbarBack.setImageResource(R.drawable.ad_ic_fb_ad_close);
        }

        findViewById(R.id.ad_native_toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeNativeAd();
            }
        });

        FrameLayout placeholderLayout = (FrameLayout) findViewById(R.id.ad_fl_placeholder);
        NativeAd nativeAd = admobAdvanceAd.getAdItem();
        placeholderLayout.removeAllViews();
        NativeAdView adView = null;

        // Only the two native formats are handled; for any other type the method returns and the
        // placeholder stays empty.
        if (nativeAd instanceof NativeAppInstallAd) {
            adView = (NativeAppInstallAdView) getLayoutInflater()
                    .inflate(R.layout.ad_admob_adv_app_full_layout, null);
            AdViewBinder.bindAppInstallAd((NativeAppInstallAd) nativeAd,
                    (NativeAppInstallAdView) adView, 0);
        } else if (nativeAd instanceof NativeContentAd) {
            adView = (NativeContentAdView) getLayoutInflater()
                    .inflate(R.layout.ad_admob_adv_content_full_layout, null);
            AdViewBinder.bindContentAd((NativeContentAd) nativeAd,
                    (NativeContentAdView) adView, 0);
        } else {
            return;
        }

        placeholderLayout.addView(adView);
    }

    @Override
    public void onBackPressed() {
        closeNativeAd();
    }

    private void closeNativeAd() {
        if (admobAdvanceAd != null) {
            admobAdvanceAd.destroy();
        }
        finish();
    }
}
