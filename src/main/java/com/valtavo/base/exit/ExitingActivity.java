/*
 * Brief screen showing the app's icon and name that finishes itself 1200 ms after its views are
 * set up; the back button is ignored, so back cannot close it early.
 */
package com.valtavo.base.exit;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.valtavo.base.BaseActivity;
import com.valtavo.base.R;

public class ExitingActivity extends BaseActivity {
    /**
     * Created with the activity, so it posts to the thread that constructed it.
     */
    private Handler handler = new Handler();

    public ExitingActivity() {
        super(R.layout.activity_exiting);
    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, ExitingActivity.class));
    }

    @Override
    protected void initViews() {
        ImageView ivIcon = findViewById(R.id.ivIcon);
        TextView tvTitle = findViewById(R.id.tvTitle);

        ivIcon.setImageDrawable(AppUtils.getAppIcon());
        tvTitle.setText(AppUtils.getAppName());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1200);
    }

    @Override
    public void onBackPressed() {
        // disable it
    }
}
