/*
 * Builds a debug toast that describes one ad object: app name, place id, source name, source
 * placement id and a format label taken from the ad's runtime class. showState sets which extra
 * rows appear and where the toast sits. States 1 and 2 add load start, finish and duration, and
 * state 2 alone can add a failure reason. The constructor only prepares the toast, and the caller
 * must still call show().
 */
package com.valtavo.ads.toast;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.valtavo.ads.R;
import com.valtavo.ads.bean.AdObject;
import com.valtavo.ads.bean.AdmobAdvanceAd;
import com.valtavo.ads.bean.AdmobIntAd;
import com.valtavo.ads.bean.AdmobNativeAd;
import com.valtavo.ads.bean.FbIntAd;
import com.valtavo.ads.bean.FbNativeAd;

public class AdDebugToast extends Toast {

	public AdDebugToast(AdObject adObject, int showState, String failedReason) {
		// Every string and the inflater come from the application context, so the toast can be
		// built without an activity.
		super(Utils.getApp());
		LayoutInflater layoutInflater = LayoutInflater.from(Utils.getApp());
		// The view is inflated without a parent because the Toast hosts it through setView.
		@SuppressLint("InflateParams") View rootView = layoutInflater.inflate(R.layout.ad_debug_toast_view, null);
		TextView appNameTv = (TextView) rootView.findViewById(R.id.ad_debug_app_name);
		appNameTv.setText(Utils.getApp().getString(R.string.ad_debug_ad_app_name, AppUtils.getAppName()));
		TextView adPlaceTv = (TextView) rootView.findViewById(R.id.ad_debug_ad_place_id);
		adPlaceTv.setText(Utils.getApp().getString(R.string.ad_debug_ad_place_id, adObject.getAdPlaceId()));
		TextView adSourceTv = (TextView) rootView.findViewById(R.id.ad_debug_ad_source);
		adSourceTv.setText(Utils.getApp().getString(R.string.ad_debug_ad_source, adObject.getAdSourcesBean().getAdSourceName()));
		TextView placementIdTv = (TextView) rootView.findViewById(R.id.ad_debug_ad_placement_id);
		placementIdTv.setText(Utils.getApp().getString(R.string.ad_debug_ad_placement_id, adObject.getAdSourcesBean().getAdPlaceID()));

		TextView adFormatTv = (TextView) rootView.findViewById(R.id.ad_debug_ad_format);
		// The first matching instanceof sets the label, and any other class is shown as "Unknown
		// Format".
		if (adObject instanceof AdmobIntAd) {
			adFormatTv.setText(Utils.getApp().getString(R.string.ad_debug_ad_format, "Admob Int"));
		} else if (adObject instanceof AdmobNativeAd) {
			adFormatTv.setText(Utils.getApp().getString(R.string.ad_debug_ad_format, "Admob Native"));
		} else if (adObject instanceof FbIntAd) {
			adFormatTv.setText(Utils.getApp().getString(R.string.ad_debug_ad_format, "Fb Int"));
		} else if (adObject instanceof FbNativeAd) {
			adFormatTv.setText(Utils.getApp().getString(R.string.ad_debug_ad_format, "Fb Native"));
		} else if (adObject instanceof AdmobAdvanceAd) {
			adFormatTv.setText(Utils.getApp().getString(R.string.ad_debug_ad_format, "Admob Advance"));
		}else{
			adFormatTv.setText(Utils.getApp().getString(R.string.ad_debug_ad_format, "Unknown Format"));
		}
		// The timing rows are made visible only for states 1 and 2. The duration is the span in
		// seconds between the ad's start and finish load times.
		if (showState == 2 || showState == 1) {
			TextView adStartLoadTimeTv = (TextView) rootView.findViewById(R.id.ad_debug_ad_start_load_time);
			adStartLoadTimeTv.setVisibility(View.VISIBLE);
			adStartLoadTimeTv.setText(Utils.getApp().getString(R.string.ad_debug_ad_start_load_time, TimeUtils.millis2String(adObject.getStartLoadTime())));
			TextView adFinishLoadTimeTv = (TextView) rootView.findViewById(R.id.ad_debug_ad_finish_load_time);
			adFinishLoadTimeTv.setVisibility(View.VISIBLE);
			adFinishLoadTimeTv.setText(Utils.getApp().getString(R.string.ad_debug_ad_finish_load_time, TimeUtils.millis2String(adObject.getLoadFinishTime())));
			TextView adLoadConsumeTimeTv = (TextView) rootView.findViewById(R.id.ad_debug_ad_load_consume_time);
			adLoadConsumeTimeTv.setVisibility(View.VISIBLE);
			adLoadConsumeTimeTv.setText(Utils.getApp().getString(R.string.ad_debug_ad_consume_time, TimeUtils.getTimeSpan(adObject.getStartLoadTime(), adObject.getLoadFinishTime(), TimeConstants.SEC)));
		}

		// The failure row appears only in state 2 with a non-empty reason.
		if (showState == 2 && !TextUtils.isEmpty(failedReason)) {
			TextView failReasonTv = (TextView) rootView.findViewById(R.id.ad_debug_ad_error_msg);
			failReasonTv.setVisibility(View.VISIBLE);
			failReasonTv.setText(failedReason);
		}

		setView(rootView);

		// 显示位置,showState=0:top；1:center；其他:bottom
		int gravity = Gravity.BOTTOM;
		if (showState == 0) {
			gravity = Gravity.TOP;
		} else if (showState == 1) {
			gravity = Gravity.CENTER;
		}
		setGravity(gravity, 0, 0);
		setDuration(Toast.LENGTH_SHORT);
	}

}
