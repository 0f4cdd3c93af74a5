/*
 * Screen that displays the connection log text kept by ServerStore. The text is read once in
 * initViews and nothing refreshes it afterwards, so entries written later show only when the
 * screen is opened again.
 */
package com.valtavo.allconnect.logger;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.valtavo.allconnect.R;
import com.valtavo.allconnect.store.ServerStore;
import com.valtavo.base.BaseActivity;

/**
 * Shows the connection log kept by ServerStore.
 */
public class LoggerActivity extends BaseActivity {

    public LoggerActivity() {
        super(R.layout.activity_logger);
    }

    /**
     * Adds no new-task flag, unlike ContentIntAd.show, so a caller should pass an activity
     * context.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LoggerActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        setTitle(R.string.connection_log_title);
        TextView tvLog = findViewById(R.id.tv_connection_log);
        tvLog.setText(ServerStore.getResult());
    }
}
