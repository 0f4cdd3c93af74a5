/*
 * Fills the view with a repeating diagonal linear gradient that scrolls each frame. onSizeChanged
 * builds the gradient from altGradientColors and installs it on the paint. onDraw advances offset,
 * has updateMatrix translate the shader by offset times the view size, draws the rectangle, and
 * invalidates while running is true, so frames keep coming. setAccelerateRatio changes the step
 * per frame.
 */
package com.valtavo.ads.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class AnimationBackgroundView extends View {

    private static int[] gradientColors = new int[]{-499359, -567431, -2075238, -4690478, -7899945, -10772263, -13772317,
            -10438754, -10699906, -6964874, -18917, -22528, -35072, -499359};
    private static int[] altGradientColors = new int[]{-95414, -1361570, -3192693, -6399817, -8754498, -12416315, -13327447, -12336263, -7817375, -2245058, -95414};

    /**
     * Used in turn; updateMatrix resets the next one before it translates.
     */
    private final Matrix[] matrices = new Matrix[]{new Matrix(), new Matrix(), new Matrix(), new Matrix(), new Matrix()};
    public boolean running = true;
    private LinearGradient gradient; // Recreated in onSizeChanged
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    /**
     * The step per frame is accelerateRatio * 0.09 + 0.01; the default 0.01 gives 0.0109.
     */
    private float accelerateRatio = 0.01f;
    private float offset;
    private int matrixIndex = -1;

    public AnimationBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateMatrix(int canvasWidth, int canvasHeight) {

        matrixIndex = matrixIndex + 1;
        int num = matrixIndex % matrices.length;
        Matrix matrix = matrices[num];
        matrix.reset();
        final float xOffset = offset * canvasWidth;
        final float yOffset = offset * canvasHeight;
        matrix.setTranslate(xOffset, yOffset);
        gradient.setLocalMatrix(matrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        offset = (float) (offset + (accelerateRatio * 0.09 + 0.01f));
        // altGradientColors has 11 entries, so offset wraps at 10 view sizes, which is one full
        // gradient span.
        offset %= altGradientColors.length - 1;
        final int measuredWidth = getMeasuredWidth();
        final int measuredHeight = getMeasuredHeight();
        updateMatrix(measuredWidth, measuredHeight);
        canvas.drawRect(0, 0, measuredWidth, measuredHeight, paint);
        // Setting running to false ends the loop; turning it back on needs a new invalidate.
        if (running) {
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldW, int oldH) {
        super.onSizeChanged(width, height, oldW, oldH);
        final int max = altGradientColors.length - 1;
        final float[] positions = new float[altGradientColors.length];
        final float step = 1.0f / max;
        for (int i = 0; i < max + 1; i++) {
            positions[i] = i * step;
        }
        // Eleven colours at stops 0, 0.1 … 1.0 span 10 widths by 10 heights, and REPEAT tiling
        // keeps the area covered while the matrix shifts.
        gradient = new LinearGradient(0, 0, width * max, max * height, altGradientColors, positions, Shader.TileMode.REPEAT);
        paint.setShader(gradient);
        updateMatrix(width, height);
        invalidate();
    }

    public void setAccelerateRatio(float ratio) {
        accelerateRatio = ratio;
        invalidate();
    }
}
