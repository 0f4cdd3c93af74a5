/*
 * Frame layout that inflates the native ad layout and hides its inner container. It records clicks
 * through the AdClickListener callback in the public clicked flag. On detach it destroys the held
 * ad object and loader, skipping whichever is null.
 */
package com.valtavo.ads.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.logging.core.Logger;
import com.valtavo.ads.R;
import com.valtavo.ads.callback.AdClickListener;
import com.valtavo.ads.SyncAdLoader;
import com.valtavo.ads.bean.AdObject;

public class ChangeNativeAdView extends FrameLayout implements AdClickListener {

    /**
     * Set by onAdClicked; this class never resets it.
     */
    public boolean clicked;
    private AdObject adObject;
    private SyncAdLoader controller;
    private FrameLayout adContainer;

    public ChangeNativeAdView(@NonNull Context context) {
        super(context);
        setupViews(context);
    }

    public ChangeNativeAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public ChangeNativeAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Ties the lifetime of the ad and the loader to window attachment; null references are
     * skipped.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adObject != null) {
            adObject.destroy();
        }
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     * All three constructors call this, so each starts from the same inflated layout.
     */
    private void setupViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ad_fragment_change_native, this);
        adContainer = (FrameLayout) findViewById(R.id.ad_native_container);
        // GONE, so the container takes no space in layout.
        adContainer.setVisibility(View.GONE);
    }

    @Override
    public void onAdClicked() {
        clicked = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        Logger.debug("onWindowFocusChanged hasWindowFocus = " + hasWindowFocus);
    }
}
