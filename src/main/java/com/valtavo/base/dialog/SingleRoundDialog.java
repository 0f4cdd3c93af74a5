/*
 * Single-title confirm dialog on the base dialog with OK and cancel buttons always shown; it
 * mirrors RoundDialog but has no subtitle and no option to hide cancel. The constructor wires the
 * views, and clicks close the dialog before notifying mListener.
 */
package com.valtavo.base.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.valtavo.base.R;

public class SingleRoundDialog extends CommonBaseSafeDialog implements View.OnClickListener {

    public SingleRoundDialog(Activity context, int title) {
        this(context, context.getString(title));
    }

    public SingleRoundDialog(Activity context, String title) {
        super(context, R.style.dialog_untran);
        setCancelable(true);
        setContentView(R.layout.base_single_title_dialog_layout);
        TextView tvTitle = (TextView) findViewById(R.id.tv_dialog_title);

        // A missing view throws inside this block; the error is printed and dismiss is called.
        try {
            tvTitle.setText(title);
            View cancelView = findViewById(R.id.action_cancel_btn);
            cancelView.setOnClickListener(this);
            View okView = findViewById(R.id.action_ok_btn);
            okView.setOnClickListener(this);

            View backGroundView = findViewById(R.id.dialog_root_view);
            backGroundView.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
    }

    /**
     * Builds and shows in one call, returning the dialog for setDialogButtonListener.
     */
    public static SingleRoundDialog showDialog(Activity context, int title) {
        SingleRoundDialog dialog = new SingleRoundDialog(context, title);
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
