/*
 * Dialog for the tun error that passes its two buttons to the inherited listener: the report-error
 * button calls onOkClick and the go-reboot button calls onCancelClick. onCreate attaches the click
 * handler, and every click closes the dialog afterwards.
 */
package com.valtavo.allconnect.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.valtavo.allconnect.R;
import com.valtavo.base.dialog.CommonBaseSafeDialog;

public class OpenTunErrorDialog extends CommonBaseSafeDialog implements View.OnClickListener {




    public OpenTunErrorDialog(Activity context) {
        super(context, R.style.dialog_untran);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_report_error_btn) {
            if (mListener != null) {
                mListener.onOkClick();
            }

        } else if (id == R.id.action_go_reboot_btn) {
            if (mListener != null) {
                mListener.onCancelClick();
            }


        }
        // This runs after either branch, so the dialog closes even when no listener is set.
        dismiss();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tun_error_layout);
        // Each button is null-checked, so a layout without one of these ids still inflates; that
        // button simply has no handler.
        View actionBtn = findViewById(R.id.action_report_error_btn);
        if (actionBtn != null) {
            actionBtn.setOnClickListener(this);
        }

        actionBtn = findViewById(R.id.action_go_reboot_btn);
        if (actionBtn != null) {
            actionBtn.setOnClickListener(this);
        }


    }

}
