/*
 * Progress dialog that ignores dismiss while its activity is null or finishing. The constructor
 * casts the context, so a non-Activity context throws ClassCastException.
 */
package com.valtavo.base.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

public class SafeProgressDialog extends ProgressDialog {
    private Activity activity;

    public SafeProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.activity = (Activity) context;
    }

    @Override
    public void dismiss() {
        if (this.activity == null || this.activity.isFinishing()) {
            return;
        }
        super.dismiss();
    }
}
