/*
 * Shows one feedback button whose label and action follow whether the VPN is connected. When
 * connected, the button opens the error report dialog; otherwise it opens a support ticket through
 * ZendeskHelper. The label is chosen again on each resume, while the action is decided at the
 * moment of the tap.
 */
package net.mitezo.free.proxy.vpngerman.main.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtavo.allconnect.VpnManager;
import com.valtavo.allconnect.zendesk.ReportErrorDialog;
import com.valtavo.allconnect.zendesk.ZendeskHelper;

import net.mitezo.free.proxy.vpngerman.R;

public class ContactUsFragment extends Fragment implements View.OnClickListener {
    private TextView tvFeedbackBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);

        tvFeedbackBtn = (TextView) view.findViewById(R.id.tv_feedback_btn);
        tvFeedbackBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_feedback_btn:
                // The tap checks the live state, so it can differ from a label that was set at the
                // last resume.
                if (VpnManager.getInstance().isConnected()) {
                    reportConnectLog();
                } else {
                    ZendeskHelper.openTicket(getActivity());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        int labelResId;
        if (VpnManager.getInstance().isConnected()) {
            labelResId = R.string.report_log_btn_text;
        } else {
            labelResId = R.string.settings_feedback;
        }
        // onResume runs after onCreateView, so tvFeedbackBtn is already set when its label is
        // chosen here.
        tvFeedbackBtn.setText(labelResId);
    }

    private void reportConnectLog() {
        ReportErrorDialog dialog = new ReportErrorDialog(getActivity());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });
        dialog.show();
    }
}
