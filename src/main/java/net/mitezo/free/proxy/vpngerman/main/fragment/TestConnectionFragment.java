/*
 * Runs a connectivity test when the button or title is tapped and shows the result text in the
 * title. The test runs on a new background thread, and both outcomes send a MSG_CHECK_CONNECT
 * message to a Handler on the fragment's thread, which restores the button and shows the message.
 * The isTesting flag is set before the thread starts and cleared only when the result message is
 * handled, so only one test runs at a time.
 */
package net.mitezo.free.proxy.vpngerman.main.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.logging.core.Logger;
import com.valtavo.allconnect.util.ConnectionTester;
import com.valtavo.base.BaseFragment;

import net.mitezo.free.proxy.vpngerman.R;

public class TestConnectionFragment extends BaseFragment implements Handler.Callback, View.OnClickListener {
    public static final int MSG_CHECK_CONNECT = 100;
    /**
     * Bound to the looper of the thread that creates the fragment; handleMessage below is its
     * callback.
     */
    private Handler handler = new Handler(this);

    private TextView tvCheckBtn;
    private TextView tvCheckTitle;
    private ProgressBar progressBar;
    private boolean isTesting;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_connection, container, false);
        tvCheckBtn = (TextView) view.findViewById(R.id.tv_check_btn);
        tvCheckBtn.setOnClickListener(this);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        tvCheckTitle = (TextView) view.findViewById(R.id.tv_check_title);
        tvCheckTitle.setOnClickListener(this);
        return view;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_CHECK_CONNECT) {
            // The flag is cleared even when the fragment is detached, so a later tap can start a
            // new test.
            isTesting = false;
            if (isAdded()) {
                tvCheckBtn.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // msg.obj is the success or error text sent from the callback.
                tvCheckTitle.setText((CharSequence) msg.obj);
            }
        }
        // Returning false lets the Handler run its own handleMessage as well.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_check_btn:
            case R.id.tv_check_title:
                checkConnectivity();
                break;
            default:
                break;
        }
    }

    private void checkConnectivity() {
        Logger.debug("isTesting = " + isTesting);
        // Taps made while a test is running are ignored.
        if (isTesting) {
            return;
        }

        isTesting = true;
        // The button is hidden and the progress bar shown until handleMessage swaps them back.
        tvCheckBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        new Thread() {
            @Override
            public void run() {
                super.run();

                // The test blocks this thread rather than the UI thread, and either callback sends
                // its text back through the handler.
                ConnectionTester.runTest(new ConnectionTester.TestCallback() {
                    @Override
                    public void onSuccess(long speed, String successMsg) {
                        Logger.debug("successMsg = " + successMsg);
                        Message message = Message.obtain();
                        message.what = MSG_CHECK_CONNECT;
                        message.obj = successMsg;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        Logger.debug("errorMsg = " + errorMsg);
                        Message message = Message.obtain();
                        message.what = MSG_CHECK_CONNECT;
                        message.obj = errorMsg;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }
}
