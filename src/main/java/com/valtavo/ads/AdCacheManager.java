/*
 * Keeps one process-wide cache of loaded ad objects and decides whether, when and which of them to
 * show for each ad place. Place definitions come from a JSON config stored with SPUtils, which
 * fastjson parses lazily into AdsConfigBean; getAdPlace looks places up by id. Show and load paths
 * are gated by canShowAd or by similar checks on the global switch and the place status. Loading
 * is handed to a SyncAdLoader per place, optionally with an AdLoadCallback. Entries enter through
 * cacheAd and leave through removeCachedAd, which refills every place through loadAllAds. init
 * must run first so that the default JSON is stored on the first launch.
 */
package com.valtavo.ads;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.logging.core.Logger;
import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdRequest;
import com.valtavo.ads.analytics.AdEventLogger;
import com.valtavo.ads.bean.AdObject;
import com.valtavo.ads.bean.ContentAdsBean;
import com.valtavo.ads.bean.ContentAdsConfig;
import com.valtavo.ads.bean.FamilyAdsConfig;
import com.valtavo.ads.callback.AdLoadCallback;
import com.valtavo.ads.config.AdPlaceBean;
import com.valtavo.ads.config.AdsConfigBean;
import com.valtavo.ads.content.ContentIntAd;
import com.valtavo.ads.helper.InstallTimeStore;
import com.valtavo.ads.report.AdReportUtils;
import com.valtavo.ads.service.AdIntentService;
import com.valtavo.ads.toast.AdInfoToast;
import com.valtavo.base.BaseApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton: every field below lives in the one instance returned by getInstance, so the cache and
 * the configs are shared by all callers.
 */
public class AdCacheManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile AdCacheManager instance;

    /**
     * Zero until init sets it; only read back through getAdTheme.
     */
    private int adTheme = 0;

    /**
     * Set by init; isDebugMode ORs it with a persisted preference, so either one enables the
     * test-device registration.
     */
    private boolean debugMode;

    //原生块状广告块状填充颜色
    private int blockBgColor;

    /**
     * Lookups filter entries with isAdAvailable, so unavailable entries stay here until
     * removeCachedAd runs or removeFailedAds drops the ones with isLoadFailed set.
     */
    private List<AdObject> cachedAds = new ArrayList<>();

    /**
     * Read by showContentAd so that a second content ad is not opened while one is up; this class
     * changes it only in setShowingContentAd.
     */
    private boolean showingContentAd;

    /**
     * Null until getAdsConfig or loadConfigFromCache finds non-empty stored JSON that parses.
     */
    private AdsConfigBean adsConfig;
    private ContentAdsConfig contentAdsConfig;
    private FamilyAdsConfig familyAdsConfig;
    private boolean connectingVpn;

    /**
     * Comma-separated; getTestDevices splits it and addTestDevices adds each entry to AdMob
     * requests, only in debug mode.
     */
    public String testDeviceIds = "A28CE1E093F4EE1E1C9ED0C65345EA01,71BBBB569C7F5AA83BD4BBE7ED11FC9B,20DCC670C56D50EEE6FA913E6308EB23,4623BDA1C9AD38A6404B76A7952A741E,1D92862D62FC21C4F9E45BFE242F4F6F,04BB409E552B0D633113574A917AD7B8";   //谷歌广告测试机ID
    /**
     * Split the same way by getDebugDevices and registered with the Facebook AdSettings only in
     * debug mode.
     */
    public String debugDeviceIds = "850d6e8543d7aba3e439ad077e915111";   //Facebook Debug模式下测试机ID

    private AdCacheManager() {
        // Resource default; init replaces it with the caller's value on every call.
        blockBgColor = ContextCompat.getColor(Utils.getApp(), R.color.ad_color_block_bg);
    }

    public static AdCacheManager getInstance() {
        // The unlocked check skips the lock once the instance exists; the check inside the lock
        // stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (AdCacheManager.class) {
                if (instance == null) {
                    instance = new AdCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Called by loadAllAds for each cacheable place. It skips places that already have an
     * available ad and places whose loader is still running, so repeated refills do not start a
     * second loader for the same place.
     */
    private void loadPlace(AdPlaceBean adPlace) {
        if (hasCachedAdForPlace(adPlace)) {
            Logger.info("已有缓存广告 adType = " + adPlace.getAdPlaceID());
            logCachedAds();
            return;
        }

        if (adPlace.isLoading()) {
            Logger.info("有正在加载中的广告... adPlace = " + adPlace.getAdPlaceID()
                    + " isLoading = " + adPlace.isLoading()
                    + " toString = " + adPlace.getClass().getName() + "@" + Integer.toHexString(adPlace.hashCode()));
            return;
        }

        Logger.info("开始顺序加载缓存广告 adPlace = " + adPlace.getAdPlaceID());

        // No callback is set here, so nothing in this method reacts to the load result.
        SyncAdLoader sourceLoader = new SyncAdLoader(Utils.getApp(), adPlace);
        sourceLoader.start();
    }

    /**
     * True as soon as any non-null, available entry carries this place's id.
     */
    private boolean hasCachedAdForPlace(AdPlaceBean adPlace) {
        for (AdObject ad : cachedAds) {
            if (ad == null) continue;
            if (ad.isAdAvailable() && ad.getAdPlaceId().equals(adPlace.getAdPlaceID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans the whole list and overwrites the result on every match, so the last matching entry
     * wins; cacheAd appends, so that is the most recently cached one. Example: A then B cached for
     * the place, both available, gives B.
     */
    private AdObject findCachedAd(AdPlaceBean place) {
        AdObject cachedAdSource = null;

        for (AdObject ad : cachedAds) {
            if (ad != null
                    && !TextUtils.isEmpty(ad.getAdPlaceId())
                    && ad.getAdPlaceId().equals(place.getAdPlaceID())
                    && ad.isAdAvailable()) {
                cachedAdSource = ad;
            }
        }

        return cachedAdSource;
    }

    /**
     * 根据权重获取可用广告源
     */
    private AdObject pickAdByWeight(AdPlaceBean place) {
        // Collects the available entries for the place in cache order. There is no null check on
        // entries here; cacheAd refuses null, so the list holds none.
        List<AdObject> weightAdSources = new ArrayList<>();
        for (AdObject ad : cachedAds) {
            if (ad.getAdPlaceId().equals(place.getAdPlaceID()) && ad.isAdAvailable()) {
                weightAdSources.add(ad);
            }
        }

        if (weightAdSources.isEmpty() || place == null) return null;

        // In complement mode the first, oldest entry is returned, whereas findCachedAd returns the
        // newest.
        if (place.getPriorMode() == AdPlaceBean.PRIOR_MODE_COMPLEMENT) return weightAdSources.get(0);

        return new WeightedAdSelector(weightAdSources).pick();
    }

    /**
     * 广告展示总开关
     */
    public static boolean isAdShowEnabled() {
        // Defaults to true, so ads show unless false has been stored under this key.
        return SPUtils.getInstance().getBoolean("key_show_ads", true);
    }

    /**
     * 判断App是否在前台
     */
    public static boolean isAppInForeground() {
        return BaseApplication.getAppCount() > 0;
    }

    /**
     * Called only from init on first run. The default JSON becomes the stored config with cache
     * time -1, and exceptions are printed and swallowed.
     */
    private void saveLocalConfig(String configJson){
        try {
            SPUtils.getInstance().put("key_ads_config_2", configJson);
            SPUtils.getInstance().put("key_ads_config_cache_time_2", -1L);
            saveInstallParams("local_ads_config");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the config source name, the install time, the install age converted to days by
     * TimeUtils, and false under the network flag.
     */
    private void saveInstallParams(String paramName){
        SPUtils.getInstance().put("key_ad_param_name_2", paramName);
        SPUtils.getInstance().put("key_load_ads_install_time_2", getInstallTime());
        SPUtils.getInstance().put("key_load_ads_install_days_2", TimeUtils.getTimeSpanByNow(getInstallTime(), TimeConstants.DAY));
        SPUtils.getInstance().put("key_load_ads_from_network_2", false);
    }

    /**
     * Iterator.remove is needed because removing through the list inside a for-each loop would
     * throw ConcurrentModificationException.
     */
    private void removeFailedAds() {
        Iterator<AdObject> it = cachedAds.iterator();
        while (it.hasNext()) {
            AdObject ad = it.next();
            if (ad.isLoadFailed) {
                it.remove();
            }
        }
    }

    private void logCachedAds() {
        StringBuilder sb = new StringBuilder();
        for (AdObject ad : cachedAds) {
            sb.append("\n");
            sb.append(ad.toString());
            sb.append("\n");
        }
    }

    private boolean isShowingContentAd() {
        return showingContentAd;
    }

    /**
     * 添加谷歌广告测试机
     */
    public void addTestDevices(AdRequest.Builder adRequest) {
        if (!AdCacheManager.getInstance().isDebugMode()) {
            return;
        }
        for (String id : getTestDevices()) {
            adRequest.addTestDevice(id);
        }
    }

    /**
     * Null is ignored, and an entry already present by equals is not added again, so its cache
     * time is stamped only on first insertion.
     */
    public void cacheAd(AdObject ad) {
        if (ad == null) return;
        if (cachedAds.indexOf(ad) == -1) {
            ad.setCacheTime(System.currentTimeMillis());
            cachedAds.add(ad);
            logCachedAds();
        }
    }

    /**
     * A null config leaves the stored JSON alone but clears the field, so the next
     * getContentAdsConfig call parses the previously stored JSON again.
     */
    public void saveContentAdsConfig(ContentAdsConfig config) {
        if (config != null) {
            SPUtils.getInstance().put("key_content_ads_config_2", com.alibaba.fastjson.JSON.toJSONString(config));
        }
        contentAdsConfig = config;
    }

    /**
     * Unlike saveContentAdsConfig, null is ignored completely: neither the preference nor the
     * in-memory field changes.
     */
    public void saveFamilyAdsConfig(FamilyAdsConfig config) {
        if (config != null) {
            SPUtils.getInstance().put("key_product_family_config_2", com.alibaba.fastjson.JSON.toJSONString(config));
            familyAdsConfig = config;
        }
    }

    /**
     * When canShowAd fails the callback gets -100. When a usable ad is already cached, the method
     * returns without calling the callback at all. An exception while starting the loader is
     * printed and the callback is not told.
     */
    public void loadAd(String adPlaceId, AdLoadCallback callback) {
        if (canShowAd(adPlaceId)) {
            AdPlaceBean adPlace = getAdPlace(adPlaceId);
            AdObject cachedAdSource = AdCacheManager.getInstance().getCachedAdForPlace(adPlaceId);
            if (cachedAdSource != null) return;

            try {
                SyncAdLoader sourceLoader = new SyncAdLoader(Utils.getApp(), adPlace);
                sourceLoader.setCallback(callback);
                sourceLoader.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (callback != null) {
            callback.onFailed(-100);
        }
    }

    /**
     * canShowAd has already rejected a null place before adPlace is dereferenced. Weight mode
     * picks through pickAdByWeight. Other modes go through getCachedAdForPlace, which returns an
     * ad only in complement mode. The toast appears only after showAd was called on a found ad.
     */
    public void showCachedAd(String adPlaceId, boolean showToast) {
        AdPlaceBean adPlace = getAdPlace(adPlaceId);

        if (canShowAd(adPlaceId)) {
            if (adPlace.getPriorMode() == AdPlaceBean.PRIOR_MODE_WEIGHT) { //使用权重
                AdObject adSource = pickAdByWeight(adPlace);
                Logger.debug("getCacheAdSourceByWeight = " + adSource);
                if (adSource == null) return;
                adSource.showAd();
                if (showToast) {
                    try {
                        new AdInfoToast(Utils.getApp(), R.string.ad_connect_int_ad_remind).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                AdObject adSource = getCachedAdForPlace(adPlace.getAdPlaceID()); //固定顺序
                if (adSource == null) return;
                adSource.showAd();
                if (showToast) {
                    try {
                        new AdInfoToast(Utils.getApp(), R.string.ad_connect_int_ad_remind).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void setConnectingVpn(boolean connectingVpn) {
        this.connectingVpn = connectingVpn;
    }

    /**
     * Empty default JSON throws. Debug mode, theme and color are overwritten on every call, but
     * the default config is saved only while key_first_init_2 is absent or true. After that a
     * changed default JSON does not replace the stored config.
     */
    public void init(boolean debugMode, String defaultJson, int adTheme, int blockBgColor) {
        if (TextUtils.isEmpty(defaultJson)) throw new RuntimeException("You should pass all need arguments.");

        this.debugMode = debugMode;
        this.adTheme = adTheme;
        this.blockBgColor = blockBgColor;

        boolean firstInit = SPUtils.getInstance().getBoolean("key_first_init_2", true);

        if (firstInit) {
            Logger.info("第一次运行，初始化广告配置数据");
            saveLocalConfig(defaultJson);
            SPUtils.getInstance().put("key_first_init_2", false);
        }
    }

    /**
     * Checks run in order: VIP flag, global switch, then the place's existence and status.
     */
    public boolean canShowAd(String adPlaceId) {
        if (isVip()) {
            return false;
        }

        if (!isAdShowEnabled()) {
            return false;
        }

        AdPlaceBean adPlace = getAdPlace(adPlaceId);
        // An unknown place gives false, status OFF gives false, and any other status gives true.
        return adPlace == null ? false : adPlace.getAdStatus() == AdPlaceBean.AD_STATUS_OFF ? false : true;
    }

    /**
     * Unlike getCachedAdForPlace, returns the last entry for the place whether or not it is
     * available, so callers check isAdAvailable themselves. adPlace is dereferenced inside the
     * loop, so both callers here validate the place first.
     */
    public AdObject getCachedAd(String adPlaceId) {
        AdPlaceBean adPlace = getAdPlace(adPlaceId);
        AdObject cachedAdSource = null;
        for (AdObject ad : cachedAds) {
            if (ad != null && ad.getAdPlaceId().equals(adPlace.getAdPlaceID())) {
                cachedAdSource = ad;
            }
        }
        return cachedAdSource;
    }

    public String getAudienceServerUrl() {
        return Utils.getApp().getString(R.string.audience_server_url);
    }

    /**
     * Only the first equal entry is removed. Removing a present entry triggers a full refill
     * through loadAllAds; an absent entry changes nothing.
     */
    public void removeCachedAd(AdObject ad) {
        int index = cachedAds.indexOf(ad);
        if (index != -1) {
            cachedAds.remove(index);
            logCachedAds();
            loadAllAds();
        }
    }

    public void setShowingContentAd(boolean adShowing) {
        Logger.info("showingContentAd = " + adShowing);
        this.showingContentAd = adShowing;
    }

    public int getAdTheme() {
        return adTheme;
    }

    /**
     * Dispatches on the place's prior mode: complement gives the newest available entry, weight
     * goes through pickAdByWeight, and an unknown place or any other mode gives null.
     */
    public AdObject getCachedAdForPlace(String placeId) {
        AdPlaceBean place = getAdPlace(placeId);
        if (place == null) return null;
        int priorMode = place.getPriorMode();

        if (priorMode == AdPlaceBean.PRIOR_MODE_COMPLEMENT) return findCachedAd(place);
        else if (priorMode == AdPlaceBean.PRIOR_MODE_WEIGHT) return pickAdByWeight(place);

        return null;
    }

    /**
     * 自售广告
     */
    public boolean showContentAd(boolean interstitial) {
        ContentAdsConfig config = getContentAdsConfig();
        try {
            Logger.info("contentAdsConfig = " + config);
            if (config != null) {
                ContentAdsBean ad = getUninstalledAppAd();
                if (ad == null) {
                    Logger.info("未取到未安装APP信息...");
                    return false;
                }
                if (isShowingContentAd()) {
                    Logger.info("正在展示自有内容广告...");
                    return false;
                }
                ContentIntAd.show(Utils.getApp(), ad, config.getAppStatus(), interstitial);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Matches on the place id held by each entry's source bean rather than on the entry's own
     * place id. The last available match wins, and an empty id gives null.
     */
    public AdObject getCachedAdBySource(String sourceId) {
        if (TextUtils.isEmpty(sourceId)) return null;
        AdObject ret = null;
        for (AdObject ad : cachedAds) {
            if (sourceId.equals(ad.getAdSourcesBean().getAdPlaceID()) && ad.isAdAvailable()) {
                ret = ad;
            }
        }
        return ret;
    }

    /**
     * Each of the three branches logs a different code pair to AdEventLogger. getCachedAd can
     * return an unavailable entry, and then a reload is started instead of a show. The no-entry
     * branch logs the place's first source, so the place must list at least one source.
     */
    public void showVpnConnAd(boolean showToast) {
        if (canShowAd("vpn_conn")) {
            AdPlaceBean place = AdCacheManager.getInstance().getAdPlace("vpn_conn");
            AdObject ad = AdCacheManager.getInstance().getCachedAd("vpn_conn");
            if (ad != null) {
                if (ad.isAdAvailable()) {
                    // In weight mode showCachedAd picks again by weight, so the ad shown may
                    // differ from the entry checked above.
                    AdCacheManager.getInstance().showCachedAd("vpn_conn", showToast);
                    AdEventLogger.logShow(place.getAdPlaceID(), 2, 0, ad.getAdSourcesBean());
                } else {
                    AdEventLogger.logShow(place.getAdPlaceID(), 1, 1, ad.getAdSourcesBean());
                    if (!place.isLoading()) {
                        SyncAdLoader loader = new SyncAdLoader(Utils.getApp(), place);
                        loader.start();
                    }
                }
            } else {
                AdEventLogger.logShow(place.getAdPlaceID(), 0, 1, place.getAdSources().get(0));
                if (!place.isLoading()) {
                    SyncAdLoader loader = new SyncAdLoader(Utils.getApp(), place);
                    loader.start();
                }
            }
        }
    }

    /**
     * Defaults to false when the key was never stored.
     */
    public boolean isVip(){
        return SPUtils.getInstance().getBoolean("is_vip");
    }

    /**
     * Linear search that returns the first place whose id matches exactly. An empty id or a
     * missing config or ad list gives null.
     */
    public AdPlaceBean getAdPlace(String place) {
        if (TextUtils.isEmpty(place) || getAdsConfig() == null || getAdsConfig().getAds() == null) {
            return null;
        }
        List<AdPlaceBean> ads = getAdsConfig().getAds();
        for (AdPlaceBean ad : ads) {
            if (ad.getAdPlaceID().equals(place)) {
                return ad;
            }
        }
        return null;
    }

    public boolean isDebugMode() {
        boolean debug = SPUtils.getInstance().getBoolean("key_enable_ads_debug_mode");
        return debugMode || debug;
    }

    /**
     * Applies the global switch and the place existence and status checks, then reports whether
     * getCachedAdForPlace finds an ad. Exceptions from the lookup are printed and reported as
     * false.
     */
    public boolean hasCachedAd(String adPlaceId) {
        if (!isAdShowEnabled()) {
            return false;
        }

        AdPlaceBean adPlace = AdCacheManager.getInstance().getAdPlace(adPlaceId);

        if (adPlace == null) {
            return false;
        }

        if (adPlace.getAdStatus() == AdPlaceBean.AD_STATUS_OFF) {
            return false;
        }

        try {
            AdObject cachedAdSource = AdCacheManager.getInstance().getCachedAdForPlace(adPlaceId);
            if (cachedAdSource != null) {
                Logger.info("缓存中有可用广告 adType = " + adPlaceId);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same flow as loadAd but without a callback, so a gated-off place is skipped silently.
     */
    public void preloadAd(String adPlaceId) {
        if (canShowAd(adPlaceId)) {
            AdPlaceBean adPlace = getAdPlace(adPlaceId);
            AdObject cachedAdSource = AdCacheManager.getInstance().getCachedAdForPlace(adPlaceId);
            if (cachedAdSource != null) return;

            try {
                SyncAdLoader sourceLoader = new SyncAdLoader(Utils.getApp(), adPlace);
                sourceLoader.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the install time in InstallTimeStore under this app's own package name.
     */
    public long getInstallTime() {
        String pkgName = Utils.getApp().getPackageName();
        return InstallTimeStore.getInstallTime(Utils.getApp(), pkgName);
    }

    /**
     * The can-show report is sent before the cache lookup, so it counts every passed check even
     * when nothing is shown. getCachedAd ignores the prior mode and takes the last entry for the
     * place, and that entry must still be available.
     */
    public boolean showCachedAdIfReady(String placeId) {
        if (!isAdShowEnabled()) {
            return false;
        }

        AdPlaceBean adPlace = AdCacheManager.getInstance().getAdPlace(placeId);
        if (adPlace == null || adPlace.getAdStatus() == AdPlaceBean.AD_STATUS_OFF) {
            return false;
        }

        AdReportUtils.reportCanShowAds("_" + placeId);

        AdObject ad = AdCacheManager.getInstance().getCachedAd(placeId);
        if (ad != null && ad.isAdAvailable()) {
            Logger.info("展示已缓存的" + placeId + "广告");
            ad.showAd();
            AdReportUtils.reportEvent(placeId + "_show_cache");
            return true;
        }
        return false;
    }

    public void startAdService() {
        AdIntentService.startRefresh(Utils.getApp());
    }

    /**
     * Forces a re-read, replacing a config already in memory. Empty stored JSON or a parse failure
     * keeps the previous value.
     */
    public void loadConfigFromCache() {
        try {
            String json = SPUtils.getInstance().getString("key_ads_config_2");
            if (!TextUtils.isEmpty(json)) {
                adsConfig = com.alibaba.fastjson.JSON.parseObject(json, AdsConfigBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses only while the field is null, so JSON stored later is not seen until
     * loadConfigFromCache runs. A parse failure returns null, and the next call tries again.
     */
    public AdsConfigBean getAdsConfig() {
        try {
            if (adsConfig == null) {
                String json = SPUtils.getInstance().getString("key_ads_config_2");
                if (!TextUtils.isEmpty(json)) {
                    adsConfig = com.alibaba.fastjson.JSON.parseObject(json, AdsConfigBean.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //noinspection ConstantConditions
        return adsConfig;
    }

    /**
     * Does nothing offline. Failed entries are dropped first so that their places count as
     * uncached, and then every place that is not NO_CACHE and passes canShowAd goes to loadPlace.
     */
    public void loadAllAds() {
        if (!NetworkUtils.isConnected()) {
            Logger.warn("网络未连接不加载广告");
            return;
        }

        removeFailedAds();

        if (getAdsConfig() != null) {
            List<AdPlaceBean> ads = getAdsConfig().getAds();
            if (ads != null && !ads.isEmpty()) {
                for (AdPlaceBean ad : ads) {
                    if (ad.getCacheMode() == AdPlaceBean.CACHE_MODE_NO_CACHE) continue; // 不缓存

                    if (canShowAd(ad.getAdPlaceID())) { //判断当前广告是否可以请求
                        loadPlace(ad); //加载广告
                    }
                }
            }
        } else {
            Logger.warn("远程配置信息为空，不加载广告...");
        }
    }

    public int getBlockBgColor() {
        return blockBgColor;
    }

    /**
     * Returns the first ad, in list order, whose package is not installed. An exception, such as
     * one from iterating a null list, yields null.
     */
    public ContentAdsBean getUninstalledAppAd() {
        ContentAdsConfig config = getContentAdsConfig();
        //noinspection ConstantConditions
        if (config != null) {
            try {
                for (ContentAdsBean ad : config.getAdsList()) {
                    if (!AppUtils.isAppInstalled(ad.getPackageName())) {
                        return ad;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Lazy parse of the stored content config, with the same retry-on-null behaviour as
     * getAdsConfig.
     */
    public ContentAdsConfig getContentAdsConfig() {
        if (contentAdsConfig == null) {
            try {
                String json = SPUtils.getInstance().getString("key_content_ads_config_2");
                if (!TextUtils.isEmpty(json)) {
                    contentAdsConfig = com.alibaba.fastjson.JSON.parseObject(json, ContentAdsConfig.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //noinspection ConstantConditions
        return contentAdsConfig;
    }

    /**
     * Lazy parse of the stored family config; saveFamilyAdsConfig fills the field directly.
     */
    public FamilyAdsConfig getFamilyAdsConfig() {
        if (familyAdsConfig == null) {
            try {
                String json = SPUtils.getInstance().getString("key_product_family_config_2");
                if (!TextUtils.isEmpty(json)) {
                    familyAdsConfig = com.alibaba.fastjson.JSON.parseObject(json, FamilyAdsConfig.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //noinspection ConstantConditions
        return familyAdsConfig;
    }


    /**
     * Builds a fresh list on each call, so callers may modify it. The six comma-separated ids
     * above give six entries.
     */
    public List<String> getTestDevices() {
        ArrayList<String> list = new ArrayList<>();
        try {
            String[] ids = testDeviceIds.split(",");
            list.addAll(Arrays.asList(ids));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Same splitting as getTestDevices, applied to the Facebook id string.
     */
    public List<String> getDebugDevices() {
        ArrayList<String> list = new ArrayList<>();
        try {
            String[] ids = debugDeviceIds.split(",");
            list.addAll(Arrays.asList(ids));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Registers each debug id with Facebook's AdSettings only when isDebugMode is true.
     */
    public void addDebugDevices() {
        if (!AdCacheManager.getInstance().isDebugMode()) {
            return;
        }
        for (String id : getDebugDevices()) {
            AdSettings.addTestDevice(id);
        }
    }

    /**
     * A cached ad is shown at once. Otherwise a loader is started unless one is already running,
     * and the loaded ad is shown only if the app is still in the foreground, since the user may
     * have left during the load.
     */
    public void showStartPageAd() {
        if (canShowAd("vpn_startpage")) {
            AdPlaceBean place = AdCacheManager.getInstance().getAdPlace("vpn_startpage");
            AdReportUtils.reportCanShowAds("_vpn_startpage");
            AdObject cachedAdSource = AdCacheManager.getInstance().getCachedAdForPlace("vpn_startpage");
            if (cachedAdSource != null) {
                cachedAdSource.showAd();
                AdReportUtils.reportEvent("vpn_startpage_show_cache");
            } else if (!place.isLoading()) {
                SyncAdLoader loader = new SyncAdLoader(Utils.getApp(), place);
                loader.setCallback(new AdLoadCallback() {
                    @Override
                    public void onStart() {
                        AdReportUtils.reportEvent("vpn_startpage_load_start");
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        AdReportUtils.reportEvent("vpn_startpage_load_failed");
                    }

                    @Override
                    public void onLoaded(AdObject source) {
                        if (AdCacheManager.isAppInForeground()) {
                            source.showAd();
                            AdReportUtils.reportEvent("vpn_startpage_load_success_show");
                        }
                    }
                });
                loader.start();
            }
        }
    }

    /**
     * The persisted counter rises on every call that passes canShowAd, even when no ad is shown.
     * An ad is attempted only on every showInterval-th call; with an interval of 3, calls 3, 6 and
     * 9 show. showInterval must be non-zero for the modulo.
     */
    public void showUnlockAd() {
        if (!canShowAd("vpn_unlock2")) {
            return;
        }

        AdPlaceBean place = getAdPlace("vpn_unlock2");
        long count = SPUtils.getInstance().getLong("key_unlock_count_2", 0L);
        count++;
        SPUtils.getInstance().put("key_unlock_count_2", count);

        Logger.info("unlockCount = " + count + " showInterval = " + place.getShowInterval());

        if (count % place.getShowInterval() != 0) return;

        AdReportUtils.reportCanShowAds("vpn_unlock2");
        AdObject cachedAdSource = AdCacheManager.getInstance().getCachedAdForPlace("vpn_unlock2");
        if (cachedAdSource != null) {
            cachedAdSource.showAd();
        } else if (!place.isLoading()) {
            Logger.info("开始顺序加载解锁广告...");
            SyncAdLoader loader = new SyncAdLoader(Utils.getApp(), place);
            loader.setCallback(new AdLoadCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFailed(int errorCode) {

                }

                @Override
                public void onLoaded(AdObject source) {
                    // Unlike the start-page and menu paths, the loaded ad is shown without a
                    // foreground check.
                    source.showAd();
                }
            });
            loader.start();
        }
    }

    /**
     * Same cache-then-load flow as showStartPageAd, with no counter and no event reports.
     */
    public void showMenuAd() {
        if (canShowAd("vpn_caidan")) {
            AdPlaceBean place = AdCacheManager.getInstance().getAdPlace("vpn_caidan");
            AdObject cachedAdSource = AdCacheManager.getInstance().getCachedAdForPlace("vpn_caidan");
            if (cachedAdSource != null) {
                cachedAdSource.showAd();
            } else if (!place.isLoading()) {
                Logger.info("即时加载彩蛋广告...");
                SyncAdLoader loader = new SyncAdLoader(Utils.getApp(), place);
                loader.setCallback(new AdLoadCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailed(int errorCode) {
                        Logger.info("即时彩蛋广告加载失败，无可用广告展示");
                    }

                    @Override
                    public void onLoaded(AdObject source) {
                        Logger.info("即时彩蛋广告加载成功...");
                        if (AdCacheManager.isAppInForeground()) source.showAd();
                    }
                });
                loader.start();
            }
        }
    }

    /**
     * Only decides and neither shows an ad nor records a time; last_show_launch_ad_time is not
     * written in this class.
     */
    public boolean shouldShowLaunchAd() {
        if(canShowAd("vpn_qidong")){
            AdPlaceBean adPlace = AdCacheManager.getInstance().getAdPlace("vpn_qidong");
            boolean canShow = false;
            try {
                long lastShowTs = SPUtils.getInstance().getLong("last_show_launch_ad_time", 0L);
                // When nothing has been stored yet, now is used only so the span computes; the
                // zero check below already returns true.
                long spanStartTs = lastShowTs == 0 ? System.currentTimeMillis() : lastShowTs;
                long tsInterval = TimeUtils.getTimeSpanByNow(spanStartTs, TimeConstants.SEC);

                long intervalSec = adPlace.getInterval();

                // Otherwise the span in seconds between the stored time and now is compared with
                // the place's interval. Any exception leaves canShow false.
                if (lastShowTs == 0 || tsInterval >= intervalSec) {
                    canShow = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return canShow;
        }

        return false;
    }
}
