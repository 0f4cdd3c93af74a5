/*
 * Image view that draws its content tilted 5 degrees about its centre and fixes its size at screen
 * width minus 60 dp by 180 dp, whatever the parent asks.
 */
package com.valtavo.ads.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;

public class RotateImageView extends AppCompatImageView {
    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        final int top = getTop();
        final int left = getLeft();
        final int right = getRight();
        final int bottom = getBottom();

        canvas.save();
        // The pivot comes from the view's own width and height, so it is the centre in local
        // coordinates; save and restore keep the rotation out of later drawing.
        canvas.rotate(-5, (right - left) / 2f, (bottom - top) / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, a 1080 px screen at density 3 gives 900 by 540 px; super still measures
        // first, and the result is then replaced.
        setMeasuredDimension(ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(60), ConvertUtils.dp2px(180));
    }
}
