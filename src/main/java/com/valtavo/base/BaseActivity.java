package com.valtavo.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valtavo.base.dialog.SafeProgressDialog;

/**
 * Sets the layout given to the constructor, then calls initViews. isResumed is true between
 * onResume and onPause.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private final int layoutResId;
    protected boolean isResumed;
    private SafeProgressDialog progressDialog;

    /**
     * Activities are created by the system with no arguments, so subclasses pass their layout from
     * their own no-argument constructor.
     */
    public BaseActivity(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    protected abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews, so views can be looked up there.
        setContentView(layoutResId);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    public void showProgressDialog() {
        // A null message shows the dialog with no text.
        showProgressDialog(null);
    }

    public void showProgressDialog(int messageResId) {
        showProgressDialog(getString(messageResId));
    }

    /**
     * One dialog per activity, reused with the new message. Nothing is shown once finishing.
     */
    private void showProgressDialog(CharSequence message) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            // Created on the first show and reused for the rest of the activity's life.
            progressDialog = new SafeProgressDialog(this, 0);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        // Does nothing when no dialog was ever made or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
