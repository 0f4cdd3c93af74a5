/*
 * Two-line confirm dialog built on the base dialog: a title, a subtitle, an OK button and an
 * optional cancel button. Every constructor funnels into the String constructor, and each
 * showDialog factory builds one, shows it at once and returns it so a listener can be attached.
 * Clicks close the dialog first and then notify mListener.
 */
package com.valtavo.base.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.valtavo.base.R;

public class RoundDialog extends CommonBaseSafeDialog implements View.OnClickListener {

    /**
     * Resource-id variant that reads strings from the application context and always shows the
     * cancel button, unlike the String pair below, which hides it.
     */
    public RoundDialog(Activity context, int title, int subTitle) {
        this(context, Utils.getApp().getString(title), Utils.getApp().getString(subTitle), true);
    }

    public RoundDialog(Activity context, int title, int subTitle, boolean needCancelBtn) {
        this(context, context.getString(title), context.getString(subTitle), needCancelBtn);
    }

    public RoundDialog(Activity context, String title, String subTitle) {
        this(context, title, subTitle, false);
    }

    /**
     * Views are looked up in the constructor, so they exist before show. If a lookup or setter
     * throws, the error is printed and dismiss is called, leaving the dialog unconfigured.
     */
    public RoundDialog(Activity context, String title, String subTitle, boolean needCancelBtn) {
        super(context, R.style.dialog_untran);
        setCancelable(true);
        setContentView(R.layout.base_dialog_layout);
        TextView tvTitle = (TextView) findViewById(R.id.tv_dialog_title);
        TextView tvSubTitle = (TextView) findViewById(R.id.tv_dialog_sub_title);

        try {
            tvTitle.setText(title);
            tvSubTitle.setText(subTitle);
            View cancelView = findViewById(R.id.action_cancel_btn);
            cancelView.setOnClickListener(this);
            // Hidden with GONE, so it takes no space in the layout.
            if (!needCancelBtn) {
                cancelView.setVisibility(View.GONE);
            }
            View okView = findViewById(R.id.action_ok_btn);
            okView.setOnClickListener(this);

            View backGroundView = findViewById(R.id.dialog_root_view);
            backGroundView.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
    }

    public static RoundDialog showDialog(Activity context, int title, int subTitle) {
        RoundDialog dialog = new RoundDialog(context, title, subTitle);
        dialog.show();
        return dialog;
    }

    public static RoundDialog showDialog(Activity context, int title, int subTitle, boolean needCancelBtn) {
        RoundDialog dialog = new RoundDialog(context, title, subTitle, needCancelBtn);
        dialog.show();
        return dialog;
    }

    public static RoundDialog showDialog(Activity context, String title, String subTitle) {
        RoundDialog dialog = new RoundDialog(context, title, subTitle);
        dialog.show();
        return dialog;
    }

    public static RoundDialog showDialog(Activity context, String title, String subTitle, boolean needCancelBtn) {
        RoundDialog dialog = new RoundDialog(context, title, subTitle, needCancelBtn);
        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.action_ok_btn) {
            dismiss();
            if (mListener != null) {
                mListener.onOkClick();
            }
        } else if (viewId == R.id.action_cancel_btn || viewId == R.id.dialog_root_view) {
            cancel();
            if (mListener != null) {
                mListener.onCancelClick();
            }
        }
    }
}
