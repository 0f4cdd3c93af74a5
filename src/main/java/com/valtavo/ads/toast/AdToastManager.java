/*
 * Keeps a single static toast and shows debug toasts only while AdCacheManager reports debug mode.
 */
package com.valtavo.ads.toast;

import android.widget.Toast;

import com.valtavo.ads.AdCacheManager;
import com.valtavo.ads.bean.AdObject;

public class AdToastManager {
	private static Toast currentToast;

	public static void cancelToast() {
		if (null != currentToast) {
			currentToast.cancel();
		}
	}

	public static void showAdDebugToast(AdObject adObject, int showState) {
		showAdDebugToast(adObject, showState, null);
	}
	public static void showAdDebugToast(AdObject adObject, int showState, String failReason) {
		if (!AdCacheManager.getInstance().isDebugMode()){
			return;
		}
		// The earlier toast is cancelled first, so rapid calls replace each other instead of
		// queueing.
		cancelToast();
		currentToast = new AdDebugToast(adObject, showState, failReason);
		currentToast.show();
	}
}
