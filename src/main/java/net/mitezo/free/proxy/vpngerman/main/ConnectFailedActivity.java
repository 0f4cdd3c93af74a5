/*
 * Screen shown after a connection fails, offering ways out. The first two tip rows open the system
 * Wi-Fi settings or the server list, then close this screen. The report button opens an error
 * report dialog, and this screen closes when that dialog is dismissed. The back-to-home button
 * simply closes the screen. It can be started plainly or for a result under
 * REQUEST_CODE_START_CONNECT_FAILED.
 */
package net.mitezo.free.proxy.vpngerman.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.valtavo.allconnect.zendesk.ReportErrorDialog;
import com.valtavo.base.BaseActivity;

import net.mitezo.free.proxy.vpngerman.R;
import net.mitezo.free.proxy.vpngerman.config.ServerListActivity;

/**
 * 连接失败
 */

public class ConnectFailedActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code the calling activity sees in onActivityResult when it launches this screen with
     * startActivityForResult.
     */
    public static final int REQUEST_CODE_START_CONNECT_FAILED = 30000;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ConnectFailedActivity.class);
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
    public static void startActivityForResult(Activity activity) {
        Intent intent = new Intent(activity, ConnectFailedActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE_START_CONNECT_FAILED);
    }

    public ConnectFailedActivity() {
        super(R.layout.activity_connect_failed);
    }

    /**
     * 报告连接日志
     */
    private void reportConnectLog() {
        ReportErrorDialog dialog = new ReportErrorDialog(this);
        // Any kind of dismissal finishes this screen, so it closes together with the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {  //解除监听器
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void initViews() {
        TextView tvTips1 =  findViewById(R.id.tv_dialog_tips1);
        TextView tvTips2 =findViewById(R.id.tv_dialog_tips2);
        TextView tvTips3 =  findViewById(R.id.tv_dialog_tips3);
        // The tip views are null-checked and may be absent from the layout. The two buttons below
        // are not checked, so the layout must contain them.
        if (tvTips1 != null) {    //连接故障排除
            // The tip strings pass through Html.fromHtml, so their resources may carry HTML
            // markup.
            tvTips1.setText(Html.fromHtml(getString(R.string.connection_failed_tips_1)));
            tvTips1.setOnClickListener(this);
        }
        if (tvTips2 != null) {    //连接故障排除
            tvTips2.setText(Html.fromHtml(getString(R.string.connection_failed_tips_2)));
            tvTips2.setOnClickListener(this);
        }
        if (tvTips3 != null) {    //连接故障排除
            tvTips3.setText(Html.fromHtml(getString(R.string.connection_failed_tips_3)));
           tvTips3.setOnClickListener(this);
        }

        findViewById(R.id.btnBackToHome).setOnClickListener(this);     //返回首页
        findViewById(R.id.btnReportLog).setOnClickListener(this);        //报告日志
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_dialog_tips1:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                // Finishing after the launch means that returning from the settings screen does
                // not land back on this failure page.
                finish();
                break;
            case R.id.tv_dialog_tips2:
                ServerListActivity.startActivity(this);
                finish();
                break;
            case R.id.btnReportLog:
                reportConnectLog();
                break;
            case R.id.btnBackToHome:
                finish();
                break;
        }
    }
}
