/*
 * Shows a cached Facebook native ad full screen for the placement id passed in the launch intent.
 * show() starts the activity, and onCreate then looks up the cached ad by that id and its place
 * config, finishing at once if either is missing. After that it sets up the toolbar for the place
 * and hands the ad to AdPlaceholderRenderer. Every close path destroys the ad before finishing,
 * and closing through the back key also posts AdCloseEvent for place "vpn_unlock2".
 */
package com.valtavo.ads.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.valtavo.ads.AdCacheManager;
import com.valtavo.ads.R;
import com.valtavo.ads.base.BaseAdActivity;
import com.valtavo.ads.bean.FbNativeAd;
import com.valtavo.ads.config.AdPlaceBean;
import com.valtavo.ads.event.AdCloseEvent;
import com.valtavo.ads.helper.AdPlaceholderRenderer;

import org.greenrobot.eventbus.EventBus;

public class FbNativeIntAd extends BaseAdActivity implements View.OnClickListener {

	private ImageView nativeToolbarBack;
	private TextView nativeToolbarTitle;
	private FbNativeAd fbNativeAd;
	private AdPlaceBean adPlaceBean;

	/**
	 * A context that is not an Activity has no task to join, so FLAG_ACTIVITY_NEW_TASK is added
	 * for it. Any launch exception is printed and swallowed, so the caller gets no signal that
	 * nothing opened.
	 */
	public static void show(Context context, String placementId) {
		try {
			Intent intent = new Intent(context, FbNativeIntAd.class);
			intent.putExtra("ad_placement_id", placementId);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_native_container_layout);

		// Each lookup failure finishes the activity and returns, so the code below can rely on
		// fbNativeAd and adPlaceBean being non-null.
		if (getIntent() == null) {
			this.finish();
			return;
		}
		String placementId = getIntent().getStringExtra("ad_placement_id");
		if (TextUtils.isEmpty(placementId)) {
			this.finish();
			return;
		}
		// The cache is looked up by placement id, and the cast assumes the entry stored under that
		// id is a FbNativeAd.
		fbNativeAd = (FbNativeAd) AdCacheManager.getInstance().getCachedAdBySource(placementId);
		if (fbNativeAd == null) {
			this.finish();
			return;
		}

		adPlaceBean = AdCacheManager.getInstance().getAdPlace(fbNativeAd.getAdPlaceId());
		if (adPlaceBean == null) {
			this.finish();
			return;
		}

		setRandomColorBackground(findViewById(R.id.ad_native_container));

		nativeToolbarBack = (ImageView) findViewById(R.id.ad_native_toolbar_back);
		nativeToolbarTitle = (TextView) findViewById(R.id.ad_native_toolbar_title);
		// The place id picks the toolbar look: "vpn_conn" gets an arrow and any other place a
		// close icon, and "vpn_unlock2" gets an empty title instead of the app name.
		if ("vpn_conn".equals(adPlaceBean.getAdPlaceID())) {
			nativeToolbarBack.setImageResource(R.drawable.ad_ic_arrow_left);
		} else {
			nativeToolbarBack.setImageResource(R.drawable.ad_ic_fb_ad_close);
		}
		if ("vpn_unlock2".equals(adPlaceBean.getAdPlaceID())) {
			nativeToolbarTitle.setText("");
		} else {
			nativeToolbarTitle.setText(AppUtils.getAppName());
		}
		// The toolbar button goes through closeNativeAd, which does not post AdCloseEvent; only
		// the back-key path through closeNativeIntAd posts it.
		findViewById(R.id.ad_native_toolbar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeNativeAd();
			}
		});

		FrameLayout adPlaceholder = (FrameLayout) findViewById(R.id.ad_fl_placeholder);
		AdPlaceholderRenderer.render(fbNativeAd, 0, adPlaceholder,null);
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.ad_native_toolbar_back) {
			closeNativeIntAd();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (fbNativeAd != null) {
			fbNativeAd.destroy();
		}
	}

	/**
	 * Destroys the ad and, when its place is "vpn_unlock2", posts AdCloseEvent on the default
	 * EventBus before finishing.
	 */
	private void closeNativeIntAd() {
		try {
			fbNativeAd.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(fbNativeAd!=null){
			//解锁广告位关闭时发送事件
			if("vpn_unlock2".equals(fbNativeAd.getAdPlaceId())){
				EventBus.getDefault().post(new AdCloseEvent());
			}
		}
		finish();
	}

	private void closeNativeAd() {
		if (fbNativeAd != null) {
			fbNativeAd.destroy();
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// The back key does nothing unless the place config sets isBack to 1. A null config also
		// lets it close.
		if (adPlaceBean == null || adPlaceBean.getIsBack() == 1) {
			closeNativeIntAd();
		}
	}
}
