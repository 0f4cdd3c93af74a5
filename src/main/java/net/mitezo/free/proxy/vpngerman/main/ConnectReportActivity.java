/*
 * Shows the current VPN connection: flag, country, host, elapsed time and traffic. The intent
 * action picks the mode. ACTION_START keeps the duration live through a self-rescheduling Handler
 * message and takes traffic from the VpnStatusHolder listener. Any other action shows a one-time
 * snapshot. The traffic listener is added in initViews and removed in onDestroy. Leaving the
 * screen may first show a connection ad, and a small native ad fragment is added 300 ms after
 * setup.
 */
package net.mitezo.free.proxy.vpngerman.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.valtavo.ads.AdCacheManager;
import com.valtavo.ads.fragment.SmallNativeAdFragment;
import com.valtavo.allconnect.VpnManager;
import com.valtavo.allconnect.status.VpnStatusHolder;
import com.valtavo.allconnect.bean.ServerBean;
import com.valtavo.allconnect.location.IpInfoActivity;
import com.valtavo.allconnect.service.AllStateService;
import com.valtavo.base.BaseActivity;

import net.mitezo.free.proxy.vpngerman.R;

/**
 * 连接信息
 */

public class ConnectReportActivity extends BaseActivity implements Handler.Callback, VpnStatusHolder.TrafficListener {
    /**
     * Intent actions accepted by startActivity. Only an exact ACTION_START match enables live
     * updates, and every other value is treated as snapshot mode.
     */
    public static final String ACTION_START = "action_start";
    //停止连接
    public static final String ACTION_STOP = "action_stop";
    //更新时间
    public static final int MSG_UPDATE_TIME = 100;

    /**
     * Handler built with this activity as its Callback, so MSG_UPDATE_TIME ticks and the delayed
     * ad runnable are handled on the thread that constructed the activity.
     */
    private Handler handler = new Handler(this);
    private ImageView ivCountryFlag;
    private TextView tvCountryName;
    private TextView tvServerIP;
    private TextView tvConnectTime;
    private TextView tvDataDownload;
    private TextView tvDataUpload;
    //动作
    private String action;

    public ConnectReportActivity() {
        super(R.layout.activity_connect_report);
    }

    public static void startActivity(Context context, String action) {
        // A null context makes the call do nothing.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ConnectReportActivity.class);
        intent.setAction(action);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void onBack() {
        // The ad is requested only for a non-VIP user while the state is still CONNECTED, so the
        // argument passed is always true.
        boolean isStillConnected = VpnManager.getInstance().getConnectState() == AllStateService.ConnectState.CONNECTED;
        if (!VpnManager.getInstance().isVip() && isStillConnected) {
            AdCacheManager.getInstance().showVpnConnAd(isStillConnected);
        }
        finish();
    }


    /**
     * 更新连接时间
     */
    private void updateConnectTime() {
        long connectStartTime = VpnManager.getInstance().getConnectStartTime();
        // Each unit is the span since start divided by that unit, minus the larger units. For
        // example, 3725 s gives hours 1, minutes 62 minus 60 = 2, and seconds 3725 minus 3600
        // minus 120 = 5.
        long hours = TimeUtils.getTimeSpanByNow(connectStartTime, 3600000);
        long minutes = TimeUtils.getTimeSpanByNow(connectStartTime, 60000) - hours * 60;
        long seconds = TimeUtils.getTimeSpanByNow(connectStartTime, 1000) - hours * 3600 - minutes * 60;

        try {
            tvConnectTime.setText(getString(R.string.connect_report_duration_detail, hours, minutes, seconds));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // While resumed, each tick reschedules itself one second later. Once the activity is no
        // longer resumed, a tick is dropped and the chain ends until onResume starts it again.
        if (isResumed && msg.what == MSG_UPDATE_TIME) {
            updateConnectTime();
            handler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
    }

    @Override
    protected void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        // Stored once here. onResume and onTrafficUpdate compare against it later to decide
        // whether to update live.
        action = getIntent().getAction();

        // Only start mode replaces the toolbar title; other actions keep the layout's default
        // title.
        if (TextUtils.equals(action, ACTION_START)) {
            if (actionBar != null) {
                actionBar.setTitle(R.string.connect_report_label_connect);
            }
        }

        ivCountryFlag = findViewById(R.id.iv_country_flag);
        tvCountryName = findViewById(R.id.tv_country_name);
        tvServerIP = findViewById(R.id.tv_server_ip);
        tvConnectTime = findViewById(R.id.tv_connect_time);

        tvDataDownload = findViewById(R.id.tv_data_download);
        tvDataUpload = findViewById(R.id.tv_data_upload);

        ServerBean serverBean = VpnManager.getInstance().getCurrentServer();
        ivCountryFlag.setImageBitmap(serverBean.getCountryFlag());
        tvCountryName.setText(serverBean.getCountryName());
        tvServerIP.setText(serverBean.getHost());

        //更新时间 action_start
        if (TextUtils.equals(action, ACTION_START)) {
            // Start mode begins the tick chain at once. Snapshot mode computes the time a single
            // time and reads the traffic totals from the holder a single time.
            handler.sendEmptyMessage(MSG_UPDATE_TIME);
        } else {
            updateConnectTime();
            tvDataDownload.setText(getString(R.string.data_download, VpnStatusHolder.getInstance().getDownloadTraffic()));
            tvDataUpload.setText(getString(R.string.data_upload, VpnStatusHolder.getInstance().getUploadTraffic()));
        }
        findViewById(R.id.ipInfoLayout).setOnClickListener(new View.OnClickListener() {      //ip信息
            @Override
            public void onClick(View view) {
                IpInfoActivity.startActivity(ConnectReportActivity.this, SmallNativeAdFragment.LAYOUT_TYPE_COMMON);
            }
        });

        // Paired with removeTrafficListener in onDestroy.
        VpnStatusHolder.getInstance().addTrafficListener(this);  //添加数据信息

        // The 300 ms delay, plus the isResumed check, means no ad is added if the user has already
        // left the screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isResumed) {
                    showNativeAd();
                }
            }
        }, 300);
    }

    private void showNativeAd() {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            SmallNativeAdFragment fragment = SmallNativeAdFragment.newInstance(AdCacheManager.getInstance().getAdTheme(), SmallNativeAdFragment.LAYOUT_TYPE_COMMON);
            // The four animations cover, in order, enter, exit, pop-enter and pop-exit, so the
            // fragment slides in from the right and out to the left.
            transaction.setCustomAnimations(
                    R.anim.fab_slide_in_from_right_acc_dec, R.anim.fab_slide_out_to_left_acc_dec,
                    R.anim.fab_slide_in_from_right_acc_dec, R.anim.fab_slide_out_to_left_acc_dec);
            // Every call adds a new fragment into nativeAdLayout rather than replacing one that is
            // already there.
            transaction.add(R.id.nativeAdLayout, fragment);
            transaction.commit();
        } catch (Exception e) {
            // Exceptions from the transaction are caught and only printed, so a failed ad leaves
            // the screen without one.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The update chain ends while paused, so start mode takes it up again unless a tick is
        // still pending.
        if (TextUtils.equals(action, ACTION_START) && !handler.hasMessages(MSG_UPDATE_TIME)) {
            handler.sendEmptyMessage(MSG_UPDATE_TIME);
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the holder no longer calls this destroyed activity.
        VpnStatusHolder.getInstance().removeTrafficListener(this);
    }

    @Override
    public void onTrafficUpdate(String in, String out, String diffIn, String diffOut) {
        // Live updates apply only in start mode; snapshot mode keeps the values set in initViews.
        // The null checks cover callbacks that arrive before the views are found.
        if (TextUtils.equals(action, ACTION_START)) {
            if (tvDataDownload != null) {
                // Only the totals in and out are shown, and the per-update differences are
                // ignored.
                tvDataDownload.setText(getString(R.string.data_download, in));
            }
            if (tvDataUpload != null) {
                tvDataUpload.setText(getString(R.string.data_upload, out));
            }
        }
    }
}
