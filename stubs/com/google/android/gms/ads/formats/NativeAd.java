package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.VideoController;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for AdMob's native ad: texts made from the ad unit id, one plain grey image and no
 * video (no ad network here). A NativeAdView reports its impressions and clicks to the loader's
 * listener until the ad is destroyed.
 */
public abstract class NativeAd {

    private final Handler main = new Handler(Looper.getMainLooper());
    final String adUnitId;
    private final AdListener adListener;
    private final List<Image> images = Collections.singletonList(new Image(plain(191, 100)));
    private boolean destroyed;

    NativeAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
    }

    /**
     * A solid grey shape of the given size in px.
     */
    static Drawable plain(int width, int height) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xFF9E9E9E);
        drawable.setSize(width, height);
        return drawable;
    }

    public String getHeadline() {
        return "Ad " + adUnitId;
    }

    public String getBody() {
        return "Body of ad " + adUnitId;
    }

    public List<Image> getImages() {
        return images;
    }

    public VideoController getVideoController() {
        return new VideoController();
    }

    public void destroy() {
        destroyed = true;
    }

    void recordImpression() {
        main.post(() -> {
            if (!destroyed) {
                adListener.onAdImpression();
            }
        });
    }

    void recordClick() {
        if (!destroyed) {
            adListener.onAdClicked();
        }
    }

    public static class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
