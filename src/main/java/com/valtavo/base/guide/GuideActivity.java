package com.valtavo.base.guide;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.valtavo.base.BaseActivity;
import com.valtavo.base.R;
import com.valtavo.base.util.ActionHelper;

/**
 * Shown once, on first use. Its one button opens the main screen.
 */
public class GuideActivity extends BaseActivity {
    private static final String PREF_GUIDE_SHOWN = "pref_guide_shown";

    public GuideActivity() {
        super(R.layout.base_activity_guide);
    }

    /**
     * True until the guide screen has been shown once.
     */
    public static boolean canShowGuide() {
        return !SPUtils.getInstance().getBoolean(PREF_GUIDE_SHOWN, false);
    }

    public static void startGuideActivity(Context context) {
        context.startActivity(new Intent(context, GuideActivity.class));
    }

    @Override
    protected void initViews() {
        // Marked as shown as soon as the views are set up, so the guide is not shown again even if
        // the user leaves without tapping the button.
        SPUtils.getInstance().put(PREF_GUIDE_SHOWN, true);
        findViewById(R.id.btnGuideStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The main screen is reached through an action built from the package name, so
                // this base class needs no reference to it.
                intent.setAction(ActionHelper.buildAction(".MAIN"));
                startActivity(intent);
                // finish keeps the guide out of the back stack.
                finish();
            }
        });
    }
}
