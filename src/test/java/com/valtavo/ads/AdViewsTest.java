/*
 * Drives three ad views by hand against a recording Canvas and checks what they draw and how they
 * treat their ad. The Canvas subclass adds every rotate call to angle and, for each drawRect,
 * records the shader's x translation, so a test reads geometry from the drawn list instead of from
 * pixels. JUnit builds a new instance for each test, so drawn and angle start empty and zero every
 * time. The native-ad test instead loads an ad through the shared base case and watches it across
 * attach and detach.
 */
package com.valtavo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.valtavo.ads.bean.AdObject;
import com.valtavo.ads.view.AnimationBackgroundView;
import com.valtavo.ads.view.ChangeNativeAdView;
import com.valtavo.ads.view.RotateImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AdViewsTest extends AdTestCase {

    private final List<Object> drawn = new ArrayList<>();
    private float angle;

    /**
     * Only rotate and drawRect are overridden; other calls draw into the 100x100 bitmap as usual.
     * A drawRect whose shader is not a LinearGradient records null.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
        @Override
        public void rotate(float degrees) {
            angle += degrees;
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            Matrix matrix = new Matrix();
            paint.getShader().getLocalMatrix(matrix);
            float[] values = new float[9];
            matrix.getValues(values);
            drawn.add(paint.getShader() instanceof LinearGradient ? values[Matrix.MTRANS_X] : null);
        }
    };

    @Test
    public void rotateImageViewDrawsItsImageTiltedAtItsFixedSize() {
        RotateImageView image = new RotateImageView(app());
        image.setImageDrawable(new ColorDrawable() {
            @Override
            public void draw(Canvas canvas) {
                drawn.add(angle);
            }
        });
        // A plain 0 is an UNSPECIFIED height spec, and the width asks for exactly 10 px, yet the
        // view reports screen width less 60 dp by 180 dp, so it ignores the parent's specs.
        image.measure(View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY), 0);
        assertEquals(ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(60), image.getMeasuredWidth());
        assertEquals(ConvertUtils.dp2px(180), image.getMeasuredHeight());
        image.layout(0, 0, image.getMeasuredWidth(), image.getMeasuredHeight());

        image.draw(canvas);
        // One entry means the drawable drew once, and -5 is the total rotation applied to the
        // canvas before it did.
        assertEquals(List.of(-5f), drawn);
    }

    @Test
    public void animationBackgroundViewDrawsAMovingGradient() {
        AnimationBackgroundView view = new AnimationBackgroundView(app(), null);
        int size = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        view.measure(size, size);
        view.layout(0, 0, 100, 100);
        view.draw(canvas);
        view.draw(canvas);
        assertEquals(2, drawn.size());
        // Different translations across two draws show that the gradient shifts between frames.
        assertNotEquals(drawn.get(0), drawn.get(1));
    }

    @Test
    public void changeNativeAdViewHoldsItsContainerAndReleasesItsAdWhenDetached() throws Exception {
        load(place("p", "", "fb nav u"));
        AdObject ad = (AdObject) results.get(1);
        ViewGroup root = Robolectric.buildActivity(Activity.class).setup().get().findViewById(android.R.id.content);
        ChangeNativeAdView view = new ChangeNativeAdView(app());
        // A freshly built view starts with its native container GONE.
        assertEquals(View.GONE, view.findViewById(R.id.ad_native_container).getVisibility());
        Field field = ChangeNativeAdView.class.getDeclaredField("adObject");
        field.setAccessible(true);
        // Setting the private field puts the ad in the view with no other setup, so only the
        // attach and detach path is exercised.
        field.set(view, ad);
        root.addView(view);
        assertTrue(ad.isAdAvailable());
        root.removeView(view);
        assertFalse(ad.isAdAvailable());
    }
}
