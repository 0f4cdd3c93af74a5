/*
 * Dialog telling the user that the ping to the chosen server or country timed out, with confirm
 * and cancel routed to the inherited listener. The type string is set at construction and picks
 * the title and subtitle in onCreate. onCreate also installs a dismiss listener that turns any
 * other close into onCancelClick. Each button handler clears that listener before dismissing, so
 * one close gives exactly one callback. When no listener is set, neither button closes the dialog;
 * only other dismissals do.
 */
package com.valtavo.allconnect.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valtavo.allconnect.R;
import com.valtavo.base.dialog.CommonBaseSafeDialog;

public class SelectServerPingTimeoutDialog extends CommonBaseSafeDialog implements View.OnClickListener  {
    /**
     * These are the values for type. The check uses TextUtils.equals against TYPE_SERVER, so any
     * other value, null included, gets the country wording.
     */
    public static final String TYPE_SERVER = "type_server";
    public static final String TYPE_COUNTRY = "type_country";


    /**
     * This is read only in onCreate, so it must be set before the dialog is first created to
     * affect the titles.
     */
    public String type = TYPE_SERVER;

    public SelectServerPingTimeoutDialog(Activity context) {
        super(context, R.style.dialog_untran);
    }

    public SelectServerPingTimeoutDialog(Activity context, String type) {
        super(context, R.style.dialog_untran);
        this.type =type;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_ok_btn) {
            if (mListener != null) {
                showExitAnim(false);
                // The dismiss listener set in onCreate is removed first, so only onOkClick is
                // reported.
                setOnDismissListener(null);
                dismiss();
                // The callback fires after dismiss, so the dialog is already closing when
                // onOkClick runs.
                mListener.onOkClick();
            }

        } else if (id == R.id.action_cancel_btn) {
            if (mListener != null) {
                // Removed so this dismissal reports onCancelClick once, from here.
                setOnDismissListener(null);
                dismiss();
                // As on the OK path, the callback comes after dismiss, with the dismiss listener
                // already removed.
                mListener.onCancelClick();
            }

        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_server_ping_timeout_layout);

        TextView title = (TextView) findViewById(R.id.tv_dialog_title);
        TextView subTitle = (TextView) findViewById(R.id.tv_dialog_sub_title);
        // Both views must be found. If either is missing, neither is set and the layout's own text
        // stays.
        if (title != null && subTitle != null) {
            if (TextUtils.equals(type,TYPE_SERVER)) {
                title.setText(R.string.selected_server_ping_timeout_title);
                subTitle.setText(R.string.selected_server_ping_timeout_tips);
            } else {
                title.setText(R.string.selected_country_ping_timeout_title);
                subTitle.setText(R.string.selected_country_ping_timeout_tips);
            }
        }

        View actionBtn = findViewById(R.id.action_ok_btn);
        if (actionBtn != null) {
            actionBtn.setOnClickListener(this);
        }

        actionBtn = findViewById(R.id.action_cancel_btn);
        if (actionBtn != null) {
            actionBtn.setOnClickListener(this);
        }

        // Any other dismissal, such as a back press, reports onCancelClick to the listener.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A null listener turns this dismissal into a plain close with no callback.
                if (mListener!= null) {
                    mListener.onCancelClick();
                }

            }
        });
    }
}
