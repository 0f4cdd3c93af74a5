package com.valtavo.allconnect.zendesk;

import android.app.Activity;
import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.valtavo.allconnect.R;
import com.valtavo.allconnect.store.ServerStore;
import com.valtavo.base.dialog.SingleRoundDialog;

/**
 * Asks whether to send the connection log; OK mails it, with the logs of the last server data
 * load, to the support address.
 */
public class ReportErrorDialog extends SingleRoundDialog {

    /**
     * The title is the only text; OK sends the report and cancel does nothing here.
     */
    public ReportErrorDialog(Activity activity) {
        super(activity, R.string.report_log_dialog_title);
        setDialogButtonListener(new DialogButtonListener() {
            @Override
            public void onOkClick() {
                sendReport();
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    private void sendReport() {
        // The connection log comes first, then a blank line before the load logs.
        StringBuilder body = new StringBuilder().append(ServerStore.getResult()).append("\n\n");
        // Written by LoadDataService for each source of the last load; missing ones are skipped.
        for (String key : new String[]{"load_github_logs", "load_api_logs", "load_api2_logs", "load_firebase_logs"}) {
            String logs = SPUtils.getInstance().getString(key);
            // Each present source log ends with a newline so one source stays apart from the next.
            if (!TextUtils.isEmpty(logs)) {
                body.append(logs).append("\n");
            }
        }
        ZendeskHelper.sendMail(activity, activity.getString(R.string.report_log_mail_subject), body.toString());
    }
}
