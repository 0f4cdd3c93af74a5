package com.valtavo.ads.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valtavo.ads.AdCacheManager;
import com.valtavo.ads.R;
import com.valtavo.ads.base.BaseAdActivity;
import com.valtavo.ads.bean.ContentAdsBean;
import com.valtavo.ads.helper.InstallTimeStore;

/**
 * Own-app ad screen for one not yet installed app of the content ads config. Its button opens the
 * app's store page. While the screen exists, AdCacheManager counts a content ad as showing.
 */
public class ContentIntAd extends BaseAdActivity implements View.OnClickListener {

    private ContentAdsBean contentAd;

    /**
     * appStatus is the content ads config's status; the screen looks the same for both values.
     * An interstitial gets one of the random full-screen backgrounds of the other ad screens.
     */
    public static void show(Context context, ContentAdsBean bean, int appStatus, boolean interstitial) {
        Intent intent = new Intent(context, ContentIntAd.class);
        intent.putExtra("content_ad", bean);
        intent.putExtra("interstitial", interstitial);
        // A service or the application context can only start an activity in a new task. An
        // activity context keeps the ad in the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set before the null check on purpose. Finishing inside onCreate still runs
        // onDestroy, which clears the flag again.
        AdCacheManager.getInstance().setShowingContentAd(true);
        setContentView(R.layout.ad_content_int_layout);

        // Without the ad bean there is nothing to show and no package to open, so the screen
        // closes at once.
        contentAd = getIntent().getParcelableExtra("content_ad");
        if (contentAd == null) {
            finish();
            return;
        }
        if (getIntent().getBooleanExtra("interstitial", false)) {
            setRandomColorBackground(findViewById(R.id.ad_content_root));
        }

        ImageView icon = (ImageView) findViewById(R.id.ad_content_icon);
        // Picasso loads the icon asynchronously, so the icon may appear after the texts.
        Picasso.with(this).load(contentAd.getIcon()).into(icon);
        ((TextView) findViewById(R.id.ad_content_title)).setText(contentAd.getTitle());
        ((TextView) findViewById(R.id.ad_content_desc)).setText(contentAd.getDesc());
        findViewById(R.id.ad_content_action).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ad_content_action) {
            // Finishing here lets onDestroy end the showing state while the store is in front.
            InstallTimeStore.openInStore(this, contentAd.getPackageName());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdCacheManager.getInstance().setShowingContentAd(false);
    }
}
