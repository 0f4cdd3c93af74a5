/*
 * Turns ad lifecycle steps into event code strings and posts each as a ReportEvent on the default
 * EventBus. An empty or null part makes the call return without posting anything.
 */
package com.valtavo.ads.report;

import android.text.TextUtils;

import com.valtavo.base.event.ReportEvent;

import org.greenrobot.eventbus.EventBus;

public class AdReportUtils {

	public static void reportEvent(String eventCode) {
		if (!TextUtils.isEmpty(eventCode)) {
			EventBus.getDefault().post(new ReportEvent(eventCode));
		}
	}

	public static void reportCanShowAds(String placeId) {
		if (!TextUtils.isEmpty(placeId)) {
			// Example: "vpn_conn" gives the code "CanShowAdsvpn_conn".
			reportEvent("CanShowAds" + placeId);
		}
	}

	public static void reportReqAdsSuccess(String adPlaceId, String adSource, String adPlacementId) {
		reportAdEvent(adPlaceId, adSource, adPlacementId, "ReqAdsSuccess");
	}

	public static void reportReqAdsFailed(String adPlaceId, String adSource, String adPlacementId) {
		if (TextUtils.isEmpty(adPlaceId) || TextUtils.isEmpty(adSource) || TextUtils.isEmpty(adPlacementId)) {
			return;
		}
		reportAdEvent(adPlaceId, adSource, adPlacementId, "ReqAdsFailed");
	}

	public static void reportShowAds(String adPlaceId, String adSource, String adPlacementId) {
		reportAdEvent(adPlaceId, adSource, adPlacementId, "ShowAds");
	}

	public static void reportClickAds(String adPlaceId, String adSource, String adPlacementId) {
		reportAdEvent(adPlaceId, adSource, adPlacementId, "ClickAds");
	}

	/**
	 * The parts are joined with no separator. Example: ("home", "fb", "123", "ShowAds") posts
	 * "homefb123ShowAds".
	 */
	public static void reportAdEvent(String adPlaceId, String adSource, String adPlacementId, String event) {
		if (TextUtils.isEmpty(adPlaceId) || TextUtils.isEmpty(adSource) || TextUtils.isEmpty(adPlacementId)) {
			return;
		}
		reportEvent(adPlaceId + adSource + adPlacementId + event);
	}
}
