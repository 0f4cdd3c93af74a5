/*
 * Full-screen activity for an AdMob native express ad, pulled from AdCacheManager by the id passed
 * to show(). onCreate sets the layout and fills a header with the host app's own icon and name. It
 * then moves the cached NativeExpressAdView into the ad frame and plays a slide-up animation. The
 * ad is removed from the cache when shown and destroyed in onDestroy. Back presses are ignored, so
 * the close button is the way out.
 */
package com.valtavo.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.google.android.gms.ads.NativeExpressAdView;
import com.valtavo.ads.AdCacheManager;
import com.valtavo.ads.R;
import com.valtavo.ads.base.BaseAdActivity;
import com.valtavo.ads.bean.AdmobNativeAd;

/**
 * Admob ad
 */
public class AdmobNativeIntAd extends BaseAdActivity implements View.OnClickListener {
    /**
     * Frame the express ad view is added to; it is set in initViews, so initViews must run before
     * showNativeAds.
     */
    FrameLayout audienceNativeAdLayout;
    private AdmobNativeAd admobNativeAd;

    private NativeExpressAdView nativeExpressAdView;

    public static void show(Context context, String adPlaceId) {
        try {
            Intent intent = new Intent(context, AdmobNativeIntAd.class);
            intent.putExtra("ad_placement_id", adPlaceId);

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

        setContentView(R.layout.ad_admob_native_full_layout);
        initViews();
        showNativeAds();
    }

    private void initViews() {
        ImageView imgIcon = (ImageView) findViewById(R.id.ad_native_app_icon);
        imgIcon.setImageDrawable(AppUtils.getAppIcon());
        TextView tvAppName = (TextView) findViewById(R.id.ad_native_app_name);
        tvAppName.setText(AppUtils.getAppName());

        audienceNativeAdLayout = (FrameLayout) (findViewById(R.id.ad_native_layout));
        findViewById(R.id.ad_native_close).setOnClickListener(this);
    }

    private void showNativeAds() {
        String adPlaceId = getIntent().getStringExtra("ad_placement_id");
        admobNativeAd = (AdmobNativeAd) AdCacheManager.getInstance().getCachedAdBySource(adPlaceId);

        // When nothing is cached for the id, the activity finishes before any ad view is touched.
        if (admobNativeAd == null) {
            finish();
            return;
        }
        //从缓存中移除该广告
        AdCacheManager.getInstance().removeCachedAd(admobNativeAd);
        nativeExpressAdView = admobNativeAd.getAdItem();
        // A view can have only one parent, and the cached view may still be attached elsewhere;
        // detaching it first keeps addView from throwing IllegalStateException.
        ViewGroup parent = (ViewGroup) nativeExpressAdView.getParent();
        if (parent != null) {
            parent.removeView(nativeExpressAdView);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        audienceNativeAdLayout.addView(nativeExpressAdView, lp);
        nativeExpressAdView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.ad_view_slide_up));

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ad_native_close) {
            finish();
        }
    }

    /**
     * Overrides back with no action, so the activity ends only through the close button or another
     * finish() call.
     */
    @Override
    public void onBackPressed() {

    }
}
