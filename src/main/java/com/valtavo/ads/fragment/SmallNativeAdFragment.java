/*
 * Shows a small native ad for place "vpn_shouye2" inside a card or a plain layout, chosen by
 * fragment arguments. onCreateView hides the views and calls showHomeNativeAd, which uses a cached
 * ad or loads one on the spot with SyncAdLoader. doInflateAd renders the ad after a short delay
 * and records the show time. onResume shows a new ad once the place interval has passed or after
 * the ad was clicked, and onDestroy releases the ad and the loader.
 */
package com.valtavo.ads.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.TimeUtils;
import com.orhanobut.logger.Logger;
import com.valtavo.ads.AdCacheManager;
import com.valtavo.ads.R;
import com.valtavo.ads.SyncAdLoader;
import com.valtavo.ads.analytics.AdEventLogger;
import com.valtavo.ads.bean.AdObject;
import com.valtavo.ads.callback.AdClickListener;
import com.valtavo.ads.callback.AdLoadCallback;
import com.valtavo.ads.config.AdPlaceBean;
import com.valtavo.ads.helper.AdContainerRenderer;

public class SmallNativeAdFragment extends Fragment implements AdClickListener {

	public static final int LAYOUT_TYPE_CARD = 0;
	public static final int LAYOUT_TYPE_COMMON = 1;

	public static final String KEY_AD_THEME = "key_ad_theme";
	public static final String KEY_LAYOUT_TYPE = "key_layout_type";
	private View adRootView;
	private FrameLayout adContainer;
	public int adTheme = 0;
	public int layoutType = LAYOUT_TYPE_CARD;
	private AdPlaceBean adPlaceBean;
	private AdObject nativeAdObject;
	/**
	 * Wall-clock millis of the last render. It stays 0 until an ad is first shown, which keeps
	 * onResume from applying the interval check before then.
	 */
	private long lastShowNativeTime;
	private Handler handler=new Handler();
	private SyncAdLoader syncAdLoader;
	private boolean needRefresh;//广告被点击后，需要刷新广告

	public static SmallNativeAdFragment newInstance() {
		return newInstance(AdCacheManager.getInstance().getAdTheme());
	}

	public static SmallNativeAdFragment newInstance(int adTheme) {
		return newInstance(adTheme, LAYOUT_TYPE_CARD);
	}

	/**
	 * Theme and layout type go into the arguments bundle, so onCreate can read them back when the
	 * fragment is recreated.
	 */
	public static SmallNativeAdFragment newInstance(int adTheme, int layoutType) {
		SmallNativeAdFragment myFragment = new SmallNativeAdFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_AD_THEME, adTheme);
		bundle.putInt(KEY_LAYOUT_TYPE, layoutType);
		myFragment.setArguments(bundle);
		return myFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			adTheme = getArguments().getInt(KEY_AD_THEME);
			layoutType = getArguments().getInt(KEY_LAYOUT_TYPE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView;
		// Both layouts hide the container. The card layout also tints the card with the shared
		// block background color.
		if (layoutType == LAYOUT_TYPE_CARD) {
			rootView = inflater.inflate(R.layout.ad_fragment_middle_native_ad, container, false);
			adRootView=rootView.findViewById(R.id.ad_root_view);
			adContainer = (CardView) rootView.findViewById(R.id.ad_native_container);
			//隐藏广告容器
			adContainer.setVisibility(View.GONE);
			((CardView) adContainer).setCardBackgroundColor(AdCacheManager.getInstance().getBlockBgColor());
		} else {
			rootView = inflater.inflate(R.layout.ad_fragment_home_native, container, false);
			adRootView=rootView.findViewById(R.id.ad_root_view);
			adContainer = (FrameLayout) rootView.findViewById(R.id.ad_native_container);
			adContainer.setVisibility(View.GONE);
		}
		// The root stays GONE until doInflateAd shows it, so when no ad arrives the fragment takes
		// up no space.
		adRootView.setVisibility(View.GONE);
		//加载广告
		showHomeNativeAd();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyNativeAd();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void destroyNativeAd() {
		if (nativeAdObject != null) {
			nativeAdObject.destroy();
		}
		if (syncAdLoader != null) {
			syncAdLoader.destroy();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		long span = TimeUtils.getTimeSpanByNow(lastShowNativeTime, TimeConstants.SEC);
		// Example: with an interval of 60 and the last show 90 seconds ago, 90 > 60, so a new ad
		// is shown. A pending click refresh forces a new ad whatever the time.
		if ((lastShowNativeTime != 0 && span > getHomeNativeRefreshTime()) || needRefresh) {
			//超过刷新时长，从缓存从拿广告
			showHomeNativeAd();
		}
	}

	/**
	 * Runs only when the place config exists and canShowAd allows it. needRefresh is cleared
	 * first, so one click causes one refresh. Exceptions are printed and swallowed.
	 */
	public void showHomeNativeAd() {
		adPlaceBean = AdCacheManager.getInstance().getAdPlace("vpn_shouye2");
		if (adPlaceBean != null && AdCacheManager.getInstance().canShowAd(adPlaceBean.getAdPlaceID())) {
			try {
				needRefresh=false;
				nativeAdObject = AdCacheManager.getInstance().getCachedAdForPlace("vpn_shouye2");
				nativeAdObject = AdCacheManager.getInstance().getCachedAd("vpn_shouye2");
				// The ad is taken out of the cache, and this fragment now holds it and destroys it
				// in destroyNativeAd.
				AdCacheManager.getInstance().removeCachedAd(nativeAdObject);
				if (nativeAdObject != null) {
					if (nativeAdObject.isAdAvailable()) {
						AdEventLogger.logShow(adPlaceBean.getAdPlaceID(), 2,0,nativeAdObject.getAdSourcesBean());
						doInflateAd();
						return;
					} else {
						AdEventLogger.logShow(adPlaceBean.getAdPlaceID(),1, 1,nativeAdObject.getAdSourcesBean());
						loadInstantAd(adPlaceBean);
					}
				} else {
					loadInstantAd(adPlaceBean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 立即加载广告
	 */
	private void loadInstantAd(AdPlaceBean adPlaceBean) {
		// The loader is kept in a field so destroyNativeAd can destroy it. On failure nothing
		// happens, and the views stay hidden.
		syncAdLoader = new SyncAdLoader(getContext(), adPlaceBean).setCallback(new AdLoadCallback() {
			@Override
			public void onStart() {

			}

			@Override
			public void onLoaded(AdObject adObject) {
				nativeAdObject = adObject;
				doInflateAd();
			}

			@Override
			public void onFailed(int code) {

			}
		}).start();
	}

	private void doInflateAd() {
		// Rendering runs 300 ms later on the handler. By then the fragment may have been detached,
		// and the isAdded check guards against that.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				//Fragment未添加或广告为空时不执行
				if (isAdded() && nativeAdObject!=null) {
					adRootView.setVisibility(View.VISIBLE);
					AdContainerRenderer.render(nativeAdObject, adContainer, adTheme);
					Animation slide_in_right = AnimationUtils.loadAnimation(getContext(), R.anim.fab_slide_in_from_right_acc_dec);
					adContainer.startAnimation(slide_in_right);
					// The stamp is taken at render time, which starts the refresh interval that
					// onResume checks.
					lastShowNativeTime = System.currentTimeMillis();
					if(nativeAdObject!=null){
						// Registering as the click callback is the only shown place that leads to
						// onAdClicked setting needRefresh.
						nativeAdObject.setAdClickCallback(SmallNativeAdFragment.this);
					}
				}
			}
		},300);

	}

	/**
	 * The interval is compared with a span in seconds in onResume. It falls back to
	 * DEFAULT_INTERVAL when the place config is missing.
	 */
	private int getHomeNativeRefreshTime() {
		AdPlaceBean adPlaceBean =  AdCacheManager.getInstance().getAdPlace("vpn_shouye2");
		if (adPlaceBean != null) {
			return adPlaceBean.getInterval();
		}
		return AdPlaceBean.DEFAULT_INTERVAL;
	}

	@Override
	public void onAdClicked() {
		needRefresh=true;
		Logger.d("SmallNativeAd onAdClicked needRefresh = "+needRefresh);
	}
}
