/*
 * Base dialog whose show and cancel first check the owning activity and swallow exceptions, so
 * calls after the screen closes do nothing instead of crashing. The window is stretched to full
 * screen in onCreate and, unless showAnim is cleared before showing, given a slide-in animation in
 * onStart. Subclasses route their button clicks to mListener, the shared DialogButtonListener.
 */
package com.valtavo.base.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.WindowManager;

import com.valtavo.base.R;

/**
 * 避免页面已退出依然使用dialog
 */
public class CommonBaseSafeDialog extends AppCompatDialog {

    /**
     * Set from the constructor. Show and cancel do nothing once this activity is null or
     * finishing; dismiss still closes the dialog while the activity finishes.
     */
    protected Activity activity;
    protected boolean showAnim = true;
    private boolean showExitAnim = true;

    protected DialogButtonListener mListener;

    public CommonBaseSafeDialog(Activity context) {
        super(context);
        this.activity = context;
    }

    /**
     * Clearing the exit animation sets the window's animation style to 0, but onStart runs later
     * on show and sets the slide style again whenever showAnim is true, so showAnim must also be
     * false for the zero to hold.
     */
    public void showExitAnim(boolean show) {
        showExitAnim = show;
        if (!showExitAnim) {
            getWindow().setWindowAnimations(0);
        }
    }

    @Override
    public void cancel() {
        // Exceptions from the framework call are printed, not rethrown; the same pattern guards
        // dismiss and show.
        try {
            if (activity != null && !activity.isFinishing()) {
                super.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CommonBaseSafeDialog(Activity context, int themeResId) {
        super(context, themeResId);
        this.activity = context;
    }

    @Override
    public void dismiss() {
        try {
            if (activity != null) {
                super.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The dialog window fills the screen in both directions.
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (showAnim) {
            this.getWindow().setWindowAnimations(R.style.animation_slide_from_right);
        }
    }

    public void setDialogButtonListener(DialogButtonListener listener) {
        mListener = listener;
    }

    @Override
    public void show() {
        try {
            if (activity != null && !activity.isFinishing()) {
                super.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback for the two buttons; subclasses call it right after closing the dialog.
     */
    public static interface DialogButtonListener {
        public void onOkClick();

        public void onCancelClick();
    }
}
