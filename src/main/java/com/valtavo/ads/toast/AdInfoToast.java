/*
 * A toast that shows one line of text from a string or a string resource at the bottom of the
 * screen for a short time.
 */
package com.valtavo.ads.toast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavo.ads.R;

public class AdInfoToast extends Toast {

	public AdInfoToast(Context context, String info) {
		super(context);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		@SuppressLint("InflateParams") View rootView = layoutInflater.inflate(R.layout.ad_show_ads_toast_view, null);
		TextView infoTv = (TextView) rootView.findViewById(R.id.ad_toast_info);
		infoTv.setText(info);
		setView(rootView);

		setGravity(Gravity.BOTTOM, 0, 0);
		setDuration(Toast.LENGTH_SHORT);
	}

	public AdInfoToast(Context context, int resId) {
		// Resolves the resource first and then delegates, so both constructors share one setup
		// path.
		this(context,context.getString(resId));
	}

}
