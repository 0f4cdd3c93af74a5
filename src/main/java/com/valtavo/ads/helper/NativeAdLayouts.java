/*
 * Resizes the media view of a bound native ad and sets up an optional close or countdown skip
 * button from an ad place's config. The media methods make the MediaView as wide as the screen
 * minus a margin. Its height comes from the video aspect ratio when the ad has video, and
 * otherwise from the first image's bitmap. The button methods act only for the close-on-big-image
 * style. A show time of 0 shows a close button at once; any other value runs a countdown on a skip
 * label, which gets the caller's listener only when the countdown ends.
 */
package com.valtavo.ads.helper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.Utils;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.logging.core.Logger;
import com.valtavo.ads.R;
import com.valtavo.ads.callback.AdViewClickListener;
import com.valtavo.ads.config.AdPlaceBean;

import java.util.List;

public class NativeAdLayouts {
    /**
     * Margin 0 makes the media as wide as the screen.
     */
    public static void adjustAppInstallMedia(NativeAppInstallAdView appInstallAdView, NativeAppInstallAd appInstallAd) {
        adjustAppInstallMedia(appInstallAdView, appInstallAd, 0);
    }

    /**
     * For video with a positive aspect ratio, width is screen width minus margin and height is
     * width / ratio, capped at width. For example, 1080 px and ratio 16/9 give 607 px, while ratio
     * 0.5 gives 2160 px, capped to 1080. Without video, the first image's bitmap sets the ratio,
     * with no cap. With no images, the params are left as they are.
     */
    public static void adjustAppInstallMedia(NativeAppInstallAdView appInstallAdView, NativeAppInstallAd appInstallAd, int horizontalMarginDp) {
        MediaView mediaView = appInstallAdView.findViewById(R.id.ad_native_media_view);
        ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
        VideoController videoController = appInstallAd.getVideoController();
        float ratio = videoController.getAspectRatio();
        if (videoController.hasVideoContent() && ratio > 0) {
            int screenWidth = ScreenUtils.getScreenWidth();
            int horizontalMargin = SizeUtils.dp2px(horizontalMarginDp);
            int videoWidth = screenWidth - horizontalMargin;
            // Float division, then truncation toward zero to an int.
            int videoHeight = (int) (videoWidth / ratio);
            layoutParams.width = videoWidth;
            layoutParams.height = videoHeight < videoWidth ? videoHeight : videoWidth;
        } else {
            List<NativeAd.Image> images = appInstallAd.getImages();
            if (null != images && images.size() > 0) {
                NativeAd.Image image = images.get(0);
                Bitmap bitmap = ImageUtils.drawable2Bitmap(image.getDrawable());
                int bitmapHeight = bitmap.getHeight();
                int bitmapWidth = bitmap.getWidth();
                // If the bitmap height were 0, the ratio would be infinite and the height below
                // would become 0. A 1200x628 bitmap at 1080 px width gives about 565 px.
                double imageRatio = (double) bitmapWidth * 1.0 / (double) bitmapHeight;

                int screenWidth = ScreenUtils.getScreenWidth();
                int horizontalMargin = SizeUtils.dp2px(horizontalMarginDp);
                int imageWidth = screenWidth - horizontalMargin;
                int imageHeight = (int) ((double) imageWidth / imageRatio);

                layoutParams.width = imageWidth;
                layoutParams.height = imageHeight;
            }
        }
        // Changing the params object alone does not request a new layout; passing it back through
        // setLayoutParams does.
        mediaView.setLayoutParams(layoutParams);
    }

    /**
     * Margin 0 overload for content ads.
     */
    public static void adjustContentMedia(NativeContentAdView contentAdView, NativeContentAd contentAd) {
        adjustContentMedia(contentAdView, contentAd, 0);
    }

    /**
     * Same sizing rules as adjustAppInstallMedia, with the inputs and results logged in each
     * branch.
     */
    public static void adjustContentMedia(NativeContentAdView contentAdView, NativeContentAd contentAd, int horizontalMarginDp) {
        MediaView mediaView = contentAdView.findViewById(R.id.ad_native_media_view);
        ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
        VideoController videoController = contentAd.getVideoController();
        float ratio = contentAd.getVideoController().getAspectRatio();

        Logger.log("videoController.hasVideoContent = " + videoController.hasVideoContent());
        if (videoController.hasVideoContent() && ratio > 0) {
            int screenWidth = ScreenUtils.getScreenWidth();
            int horizontalMargin = SizeUtils.dp2px(horizontalMarginDp);
            int videoWidth = screenWidth - horizontalMargin;
            int videoHeight = (int) (videoWidth / ratio);
            Logger.log("screenWidth = " + ScreenUtils.getScreenWidth() + "\n" +
                    "horizontalMargin = " + SizeUtils.dp2px(horizontalMarginDp) + "\n" +
                    "videoWidth = " + videoWidth + " videoHeight = " + videoHeight + "\n" +
                    "ratio = " + ratio);
            layoutParams.width = videoWidth;
            layoutParams.height = videoHeight < videoWidth ? videoHeight : videoWidth;
        } else {
            List<NativeAd.Image> images = contentAd.getImages();
            if (null != images && images.size() > 0) {
                NativeAd.Image image = images.get(0);
                Bitmap bitmap = ImageUtils.drawable2Bitmap(image.getDrawable());
                int bitmapHeight = bitmap.getHeight();
                int bitmapWidth = bitmap.getWidth();
                double imageRatio = (double) bitmapWidth * 1.0 / (double) bitmapHeight;
                int screenWidth = ScreenUtils.getScreenWidth();
                int horizontalMargin = SizeUtils.dp2px(horizontalMarginDp);
                int imageWidth = screenWidth - horizontalMargin;
                int imageHeight = (int) ((double) imageWidth / imageRatio);

                Logger.log("screenWidth = " + ScreenUtils.getScreenWidth() + "\n" +
                        "bitmapWidth = " + bitmapWidth + " bitmapHeight = " + bitmapHeight + "\n" +
                        "ratio = " + imageRatio + "\n" +
                        "imageWidth = " + imageWidth + "\n" +
                        "imageHeight = " + imageHeight);

                layoutParams.width = imageWidth;
                layoutParams.height = imageHeight;
            }
        }
        mediaView.setLayoutParams(layoutParams);
    }

    /**
     * 绑定关闭按扭
     */
    public static void bindSkipButton(final AdPlaceBean adPlaceBean, View nativeAdView, final AdViewClickListener clickListener) {
        // Does nothing unless the place's style is close-on-big-image. In that case, the media
        // container gets full width, wrap-content height and a bottom margin from the ad_dp16
        // dimension, replacing its XML params.
        if (adPlaceBean.getAdStyle() == AdPlaceBean.AD_STYLE_CLOSE_ON_BIG_IMAGE) {
            final TextView btnSkip = nativeAdView.findViewById(R.id.ad_native_skip);
            final ImageView btnClose = nativeAdView.findViewById(R.id.ad_native_close);
            FrameLayout mediaViewContainer = nativeAdView.findViewById(R.id.ad_native_media_view_layout);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = Utils.getApp().getResources().getDimensionPixelOffset(R.dimen.ad_dp16);

            mediaViewContainer.setLayoutParams(layoutParams);
            // A show time of 0 means a close button that works at once; any other value means a
            // countdown of that many seconds first.
            if (adPlaceBean.getShowTime() == 0) {
                btnClose.setVisibility(View.VISIBLE);
                // The configured size in dp becomes a square close button. The color string goes
                // through Color.parseColor, which throws IllegalArgumentException on an unknown
                // format. The button background must be a GradientDrawable for the cast to
                // succeed.
                int size = ConvertUtils.dp2px(adPlaceBean.getShowCloseSize());
                int bgColor = Color.parseColor(adPlaceBean.getBackGroundColor());
                GradientDrawable drawable = (GradientDrawable) btnClose.getBackground();
                drawable.setColor(bgColor);

                // New FrameLayout params drop any gravity or margins the layout gave the button.
                FrameLayout.LayoutParams viewLayoutParams = new FrameLayout.LayoutParams(size, size);
                btnClose.setLayoutParams(viewLayoutParams);
                btnClose.setOnClickListener(clickListener);
            } else {
                btnSkip.setVisibility(View.VISIBLE);
                int size = ConvertUtils.dp2px(adPlaceBean.getShowCloseSize());
                int bgColor = Color.parseColor(adPlaceBean.getBackGroundColor());
                GradientDrawable drawable = (GradientDrawable) btnSkip.getBackground();
                drawable.setColor(bgColor);

                // The skip label wraps its text width, takes the configured size as its height and
                // sits 2 dp below the top.
                FrameLayout.LayoutParams viewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, size);
                viewLayoutParams.topMargin = SizeUtils.dp2px(2);
                btnSkip.setLayoutParams(viewLayoutParams);

                // Show time is in seconds, so 5 gives a 5000 ms animation from 5000 down to 0.
                int time = adPlaceBean.getShowTime() * 1000;
                // ofInt here is the inherited ValueAnimator factory, so no target object is
                // animated; the value only feeds the listeners.
                ValueAnimator valueAnimator = ObjectAnimator.ofInt(time, 0);
                valueAnimator.setDuration(time);
                // During the countdown a click only logs, so the ad cannot be dismissed before the
                // countdown ends.
                btnSkip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.log("click skip btn...");
                    }
                });
                valueAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    // This also runs if the animator is cancelled, because Android calls
                    // onAnimationEnd after onAnimationCancel. Only at this point does the caller's
                    // listener take over the label.
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        btnSkip.setText(R.string.ad_skip_ads_msg);
                        btnSkip.setOnClickListener(clickListener);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The value arrives boxed as an Integer from ofInt. Integer division shows
                        // whole seconds: 4999 shows 4, and the label reads 0 just before the end.
                        int value = (int) animation.getAnimatedValue();
                        btnSkip.setText(Utils.getApp().getString(R.string.ad_skip_ads_count_msg, value / 1000));
                    }
                });
                valueAnimator.start();
            }
        }
    }

    /**
     * Same as bindSkipButton, but it also gives the MediaView itself full width and wrap-content
     * height inside the container. This overrides sizes from the adjust methods if they ran first.
     */
    public static void bindSkipButtonWithMedia(final AdPlaceBean adPlaceBean, View nativeAdView, final AdViewClickListener clickListener) {
        if (adPlaceBean.getAdStyle() == AdPlaceBean.AD_STYLE_CLOSE_ON_BIG_IMAGE) {
            View mediaView = nativeAdView.findViewById(R.id.ad_native_media_view);
            final TextView btnSkip = nativeAdView.findViewById(R.id.ad_native_skip);
            final ImageView btnClose = nativeAdView.findViewById(R.id.ad_native_close);
            FrameLayout mediaViewContainer = nativeAdView.findViewById(R.id.ad_native_media_view_layout);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = Utils.getApp().getResources().getDimensionPixelOffset(R.dimen.ad_dp16);

            mediaViewContainer.setLayoutParams(layoutParams);
            FrameLayout.LayoutParams viewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The MediaView gets FrameLayout params, so it must sit directly inside the
            // FrameLayout container.
            mediaView.setLayoutParams(viewLayoutParams);

            if (adPlaceBean.getShowTime() == 0) {
                btnClose.setVisibility(View.VISIBLE);
                int size = ConvertUtils.dp2px(adPlaceBean.getShowCloseSize());
                int bgColor = Color.parseColor(adPlaceBean.getBackGroundColor());
                GradientDrawable drawable = (GradientDrawable) btnClose.getBackground();
                drawable.setColor(bgColor);

                // The same variable is reused for the close button; the MediaView keeps the params
                // object already applied to it.
                viewLayoutParams = new FrameLayout.LayoutParams(size, size);
                btnClose.setLayoutParams(viewLayoutParams);
                btnClose.setOnClickListener(clickListener);
            } else {
                btnSkip.setVisibility(View.VISIBLE);
                int size = ConvertUtils.dp2px(adPlaceBean.getShowCloseSize());
                int bgColor = Color.parseColor(adPlaceBean.getBackGroundColor());
                GradientDrawable drawable = (GradientDrawable) btnSkip.getBackground();
                drawable.setColor(bgColor);

                // Separate params for the skip label leave the MediaView's params untouched.
                FrameLayout.LayoutParams skipViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, size);
                skipViewLayoutParams.topMargin = SizeUtils.dp2px(2);
                btnSkip.setLayoutParams(skipViewLayoutParams);

                // The countdown, the click logging and the end handling match bindSkipButton.
                int time = adPlaceBean.getShowTime() * 1000;
                ValueAnimator valueAnimator = ObjectAnimator.ofInt(time, 0);
                valueAnimator.setDuration(time);
                btnSkip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.log("click skip btn...");
                    }
                });
                valueAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        btnSkip.setText(R.string.ad_skip_ads_msg);
                        btnSkip.setOnClickListener(clickListener);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        btnSkip.setText(Utils.getApp().getString(R.string.ad_skip_ads_count_msg, value / 1000));
                    }
                });
                valueAnimator.start();
            }
        }
    }
}
