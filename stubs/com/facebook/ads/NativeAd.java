package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Audience Network's NativeAd: a load succeeds on the main looper for any placement
 * id, with texts made from it, and fails without one. A view registered for interaction reports
 * an impression and its clicks (no ad network here).
 */
public class NativeAd implements Ad {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private AdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The stand-in ads have no media to cache, so the flag changes nothing.
     */
    public void loadAd(MediaCacheFlag flag) {
        main.post(() -> {
            if (destroyed) {
                return;
            }
            if (TextUtils.isEmpty(placementId)) {
                listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No placement id"));
            } else {
                loaded = true;
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public String getAdTitle() {
        return "Ad " + placementId;
    }

    public String getAdBody() {
        return "Body of ad " + placementId;
    }

    public String getAdCallToAction() {
        // A fixed text here, unlike Audience Network, which gives the loaded ad's own call to
        // action.
        return "Open";
    }

    /**
     * The view and every view inside it report clicks.
     */
    public void registerViewForInteraction(View view) {
        registerClicks(view);
        main.post(() -> {
            if (!destroyed) {
                listener.onLoggingImpression(this);
            }
        });
    }

    private void registerClicks(View view) {
        view.setOnClickListener(v -> {
            if (!destroyed) {
                listener.onAdClicked(this);
            }
        });
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                registerClicks(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    public enum MediaCacheFlag {
        ALL
    }
}
