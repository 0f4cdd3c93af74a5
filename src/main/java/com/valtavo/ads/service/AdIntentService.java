/*
 * Keeps a cached ads configuration fresh from a started service. startRefresh sends an intent that
 * onStartCommand routes to refreshAdsConfig, which stops at once while the stored config is at
 * most two hours old and otherwise starts a Firebase Remote Config fetch. The same step posts
 * message 10000, which handleMessage re-posts every second while nothing has loaded; after five
 * seconds it switches to a CDN request. Both sources pass through saveAdsConfig, which validates
 * the JSON, stores it with a timestamp, reloads AdCacheManager and posts an EventBus event. The
 * callbacks share isRefreshing, configLoaded and firebaseStartTime, and the handler runs on the
 * thread that built the service.
 */
package com.valtavo.ads.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.logging.core.Logger;
import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.valtavo.ads.AdCacheManager;
import com.valtavo.ads.event.AdsConfigRefreshedEvent;
import com.valtavo.ads.config.AdsConfigBean;
import com.valtavo.ads.helper.AdParams;
import com.valtavo.ads.report.AdReportUtils;

import org.greenrobot.eventbus.EventBus;

public class AdIntentService extends Service implements Handler.Callback {
    /**
     * Only intents with this action start a refresh; handleIntent ignores any other action.
     */
    private static final String ACTION_REFRESH_DATA = "com.valtavo.ads.service.action.refresh_data";
    /**
     * Created during construction, so it uses that thread's looper; passing this as the Callback
     * sends message 10000 to handleMessage.
     */
    protected Handler handler = new Handler(this);
    /**
     * Blocks parallel loads. It is set in refreshAdsConfig and cleared by the Firebase success
     * callback, or when the CDN request finishes or has no URL.
     */
    private boolean isRefreshing;
    /**
     * handleMessage measures its five-second window from here, and the Firebase log uses it for
     * elapsed time.
     */
    private long firebaseStartTime;
    private long cdnStartTime;
    /**
     * Kept in a field so the success callback can read the activated values.
     */
    private FirebaseRemoteConfig remoteConfig;
    /**
     * The watchdog in handleMessage stops polling once this is true.
     */
    private boolean configLoaded;

    /**
     * Each call reaches onStartCommand; a call made during a refresh is absorbed by isRefreshing.
     */
    public static void startRefresh(Context context) {
        Intent intent = new Intent(context, AdIntentService.class);
        intent.setAction(ACTION_REFRESH_DATA);
        context.startService(intent);
    }

    /**
     * The cache check runs first, so a fresh cache ends the service with no network work;
     * loadStart is reported on every stale call, even one that finds a refresh already running.
     */
    private void refreshAdsConfig() {
        if (isCacheAvailable()) {
            stopSelf();
            return;
        }
        AdReportUtils.reportEvent("loadStart");
        Logger.debug("handleActionRefreshData isRefreshingAdsConfig = " + isRefreshing);
        if (!isRefreshing) {
            isRefreshing = true;
            loadFirebaseConfig();
        }
    }

    private boolean saveAdsConfig(String adParamName, String adParam, String from) {
        // Only non-empty text that parses into AdsConfigBean is stored. Otherwise the previous
        // cache stays in place, no event is posted and false is returned.
        if (!TextUtils.isEmpty(adParam) && isValidConfig(adParam)) {
            AdReportUtils.reportEvent(from);
            SPUtils.getInstance().put("key_ads_config_2", adParam);
            // The save time is stored next to the text so isCacheAvailable can age it.
            SPUtils.getInstance().put("key_ads_config_cache_time_2", System.currentTimeMillis());
            saveAdParams(adParamName);
            //重新加载内存中的广告配置
            AdCacheManager.getInstance().loadConfigFromCache();
            //发送通知
            EventBus.getDefault().post(new AdsConfigRefreshedEvent());
            return true;
        }
        return false;
    }

    /**
     * Valid means fastjson returned a non-null bean; a parse exception is caught and gives false.
     */
    private boolean isValidConfig(String adParam) {
        try {
            AdsConfigBean temp = JSON.parseObject(adParam, AdsConfigBean.class);
            if (temp != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void loadFirebaseConfig() {
        firebaseStartTime = System.currentTimeMillis();
        // Each refresh starts unloaded, so the watchdog can fall back to the CDN again.
        configLoaded = false;
        Logger.debug("开始加载firebase广告远程配置");
        // The first watchdog check runs immediately; handleMessage then re-posts it at one-second
        // intervals.
        handler.sendEmptyMessage(10000);
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(AdCacheManager.getInstance().isDebugMode())
                    .build();
            remoteConfig.setConfigSettings(configSettings);
            // The argument is the fetch cache expiration in seconds; 7200 s matches the two-hour
            // window in isCacheAvailable.
            Task<Void> task = remoteConfig.fetch(7200L);
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // Activation makes the fetched values readable through getString.
                    remoteConfig.activateFetched();
                    String adParamName = AdParams.getAdParam();
                    String adParam = remoteConfig.getString(adParamName);
                    Logger.debug("firebase remoteConfigName = " + adParamName + " adparam = " + adParam);
                    // Cancels any CDN request tagged with this service, so a Firebase success
                    // drops a CDN load already started.
                    OkGo.getInstance().cancelTag(AdIntentService.this);
                    Logger.debug("firebase广告配置加载耗时 = " + ((System.currentTimeMillis() - firebaseStartTime) / 1000.0) + "s");
                    // An empty or unparsable value leaves the watchdog to fall back to the CDN.
                    configLoaded = saveAdsConfig(adParamName, adParam, "loadFromFirebase");
                    isRefreshing = false;
                    if (configLoaded) {
                        stopSelf();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Logger.debug("firebase请求出错， 已耗时 = " + ((System.currentTimeMillis() - firebaseStartTime) / 1000.0f) + "s");
                }
            });
        } catch (Exception e) {
            // If setup throws, no listener runs, but the watchdog message is already posted and
            // still leads to the CDN.
            e.printStackTrace();
        }
    }

    /**
     * Runs only after a config has been stored, recording which parameter name produced it.
     */
    private void saveAdParams(String adParamName) {
        SPUtils.getInstance().put("key_ad_param_name_2", adParamName);
        SPUtils.getInstance().put("key_load_ads_install_time_2", AdParams.getInstallTime());
        // Whole days since install.
        SPUtils.getInstance().put("key_load_ads_install_days_2", TimeUtils.getTimeSpanByNow(AdParams.getInstallTime(), TimeConstants.DAY));
        SPUtils.getInstance().put("key_load_ads_from_network_2", true);
    }

    /**
     * The server URL is a format pattern filled with the ad param index; tag(this) lets the
     * Firebase success cancel this request.
     */
    private void loadCdnConfig() {
        cdnStartTime = System.currentTimeMillis();
        String cdnUrl = AdCacheManager.getInstance().getAudienceServerUrl();
        if (TextUtils.isEmpty(cdnUrl)) {
            isRefreshing = false;
            stopSelf();
            return;
        }
        String requestUrl = String.format(cdnUrl, AdParams.getAdParamIndex());
        Logger.debug("开始加载CDN广告配置 url = " + requestUrl);
        GetRequest<String> request = OkGo.<String>get(requestUrl)
                .tag(this);
        request.execute(new StringCallback() {
            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and error, so the CDN path releases the refresh
                // guard and ends the service here.
                isRefreshing = false;
                stopSelf();
            }

            @Override
            public void onSuccess(Response<String> response) {
                Logger.debug("CDN广告配置加载耗时 = " + ((System.currentTimeMillis() - cdnStartTime) / 1000.0) + "s");
                // The stored parameter name is the index written as text.
                saveAdsConfig(String.valueOf(AdParams.getAdParamIndex()), response.body(), "loadFromGithub");
                configLoaded = true;
            }
        });
    }

    /**
     * Needs non-empty text, a recorded time and an age of at most 7,200,000 ms. Saved 90 minutes
     * ago gives 5,400,000 ms, which is available; saved 121 minutes ago gives 7,260,000 ms, which
     * is stale. A missing time reads as -1 and fails.
     */
    private boolean isCacheAvailable() {
        long startCacheTime = SPUtils.getInstance().getLong("key_ads_config_cache_time_2", -1);
        String adsConfig = SPUtils.getInstance().getString("key_ads_config_2");
        // The age is in milliseconds, and 7200000 ms is two hours.
        long cachedTime = TimeUtils.getTimeSpanByNow(startCacheTime, TimeConstants.MSEC);
        if (!TextUtils.isEmpty(adsConfig) && startCacheTime != -1 && cachedTime <= 7200000L) {
            Logger.debug("adsConfig cache available..." + "startCacheTime = " + startCacheTime +
                    (startCacheTime > 0 ? " cachedTime = " + Math.round(1.0 * cachedTime / 60.0 / 1000.0) + "min" : ""));
            return true;
        } else {
            Logger.debug("adsConfig cache unavailable... " + "startCacheTime = " + startCacheTime +
                    (startCacheTime > 0 ? " cachedTime = " + Math.round(1.0 * cachedTime / 60.0 / 1000.0) + "min" : ""));
            return false;
        }
    }

    /**
     * A null intent is skipped; the default restart mode that super.onStartCommand returns can
     * redeliver one.
     */
    protected void handleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_REFRESH_DATA.equals(action)) {
                refreshAdsConfig();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service works only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message message) {
        // Example: the first message sees a delay of 0, which is under 5000, and re-posts. Checks
        // at about 1 to 4 s do the same, and the one near 5 s starts the CDN load unless
        // configLoaded became true first. Returning true marks the message handled.
        if (message.what == 10000) {
            if (!configLoaded) {
                long adLoadDelayTime = System.currentTimeMillis() - firebaseStartTime;
                if (adLoadDelayTime < 5000 && !configLoaded) {
                    Logger.debug("ad firebase load time = " + adLoadDelayTime);
                    handler.sendEmptyMessageDelayed(10000, 1000);
                } else {
                    //使用CDN广告配置
                    loadCdnConfig();
                }
            }
        }
        return true;
    }
}
