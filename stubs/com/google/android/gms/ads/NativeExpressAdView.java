package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for AdMob's NativeExpressAdView: a frame that, once loaded, shows a text made from its
 * ad unit id; a tap reports the ad opened and the app left. A load without an ad unit id fails
 * (no ad network here).
 */
public class NativeExpressAdView extends FrameLayout {

    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loading;
    private boolean destroyed;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        setMinimumWidth(adSize.getWidthInPixels(getContext()));
        setMinimumHeight(adSize.getHeightInPixels(getContext()));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdRequest request) {
        Log.d("NativeExpressAdView", "load " + adUnitId + " " + request);
        // No check that size and ad unit id were set, unlike AdMob, which then throws
        // IllegalStateException.
        loading = true;
        main.post(() -> {
            loading = false;
            if (destroyed) {
                return;
            }
            if (TextUtils.isEmpty(adUnitId)) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                return;
            }
            TextView text = new TextView(getContext());
            text.setText("Ad " + adUnitId);
            removeAllViews();
            addView(text);
            setOnClickListener(v -> {
                adListener.onAdOpened();
                adListener.onAdLeftApplication();
            });
            adListener.onAdLoaded();
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
        setOnClickListener(null);
    }
}
