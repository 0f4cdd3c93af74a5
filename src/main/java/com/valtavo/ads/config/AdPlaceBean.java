/*
 * Describes one ad placement from the remote config: an on/off status, a cache mode and count, a
 * priority mode that selects fallback order or weighting over its AdSourcesBean list, timing
 * values, and display options such as close-button size, background mask and style. The string
 * constants name the entry points a placement ID can refer to. Besides plain getters and setters,
 * two getters repair bad values: getInterval writes the default back when the interval is not
 * positive, while getShowCloseSize returns 30 without storing it. isLoading and its setter let
 * callers mark the placement as being loaded.
 */
package com.valtavo.ads.config;

import java.util.List;

/**
 * 广告位置实体类 - 包含广告位配置信息和具体广告源列表
 */
public class AdPlaceBean {
    /** 广告位状态: 开(1), 关(0) */
    public static final int AD_STATUS_ON = 1;
    public static final int AD_STATUS_OFF = 0;

    /** 广告缓存策略: 不缓存(0), 缓存(1) */
    public static final int CACHE_MODE_NO_CACHE = 0;
    public static final int CACHE_MODE_CACHE = 1;

    /** 广告显示优先级 : 补偿(0), 权重(1) */
    public static final int PRIOR_MODE_COMPLEMENT = 0;
    public static final int PRIOR_MODE_WEIGHT = 1;

    /** 默认广告间隔 */
    public static final int DEFAULT_INTERVAL = 30;


    private String adPlaceID;
    private int adStatus;
    private int priorMode;
    private int cacheMode;
    private int cacheCount;
    /**
     * Starts at DEFAULT_INTERVAL, so a config without this key still gets a usable value; this
     * class defines no units.
     */
    private int interval = DEFAULT_INTERVAL;
    /**
     * Defaults to 3 when the config does not set it.
     */
    private int showInterval = 3;
    private int showCloseSize;
    private String backGroundColor;
    private List<AdSourcesBean> adSources;
    private boolean isLoading;
    private int showTime;

    /**
     * Values for isBack; that field starts at 1, which is BACK_NOT_MASK.
     */
    public static final int BACK_MASK = 0;
    public static final int BACK_NOT_MASK = 1;

    /**
     * Defaults to 3 when the config does not set it.
     */
    private int limit = 3;

    /**
     * 广告风格: 正常
     */
    public static final int AD_STYLE_NORMARL = 0;
    /**
     * 广告风格: 大图上显示关闭按钮
     */
    public static final int AD_STYLE_CLOSE_ON_BIG_IMAGE = 1;

    /** 背景遮罩 BACK_MASK, BACK_NOT_MASK */
    private int isBack = 1;

    /**
    * 广告风格 AD_STYLE_NORMARL, AD_STYLE_CLOSE_ON_BIG_IMAGE
    */
    private int adStyle = AD_STYLE_NORMARL;

    /** 广告位入口id */
    public static final String TYPE_VPN_UNLOCK = "vpn_unlock";
    public static final String TYPE_VPN_UNLOCK2 = "vpn_unlock2";
    public static final String TYPE_VPN_CHANGE = "vpn_change";
    public static final String TYPE_VPN_SHOUYE2 = "vpn_shouye2";

    public static final String TYPE_VPN_CONN = "vpn_conn";
    public static final String TYPE_VPN_SHOUYE = "vpn_shouye";
    public static final String TYPE_VPN_CLOSE = "vpn_close";

    public static final String TYPE_VPN_IP_INFO = "vpn_ipinfo";
    public static final String TYPE_VPN_PROXY_APP = "vpn_proxyapp";

    /** 菜单广告入口 */
    public static final String TYPE_VPN_CAIDAN = "vpn_caidan";

    /** 开屏广告 */
    public static final String TYPE_VPN_START_PAGE = "vpn_startpage";
    /** 启动广告 */
    public static final String TYPE_VPN_QIDONG = "vpn_qidong";

    public String getAdPlaceID() {
        return adPlaceID;
    }

    public List<AdSourcesBean> getAdSources() {
        return adSources;
    }

    public int getAdStatus() {
        return adStatus;
    }

    public int getAdStyle() {
        return adStyle;
    }

    public String getBackGroundColor() {
        return backGroundColor;
    }

    public int getCacheCount() {
        return cacheCount;
    }

    public int getCacheMode() {
        return cacheMode;
    }

    public int getInterval() {
        // A value of 0 or below, such as 0 from the config, is replaced with 30 and stored, so
        // later reads and toString also show 30.
        if (interval<=0){
            interval = DEFAULT_INTERVAL;
        }
        return interval;
    }

    public int getIsBack() {
        return isBack;
    }

    public int getLimit() {
        return limit;
    }

    public int getPriorMode() {
        return priorMode;
    }

    public int getShowCloseSize() {
        // Unlike getInterval, this does not store the fallback, so toString still shows the raw
        // value, for example 0.
        if (showCloseSize<=0){
            return 30;
        }
        return showCloseSize;
    }

    public int getShowInterval() {
        return showInterval;
    }

    public int getShowTime() {
        return showTime;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setAdPlaceID(String adPlaceID) {
        this.adPlaceID = adPlaceID;
    }

    public void setAdSources(List<AdSourcesBean> adSources) {
        this.adSources = adSources;
    }

    public void setAdStatus(int adStatus) {
        this.adStatus = adStatus;
    }

    public void setAdStyle(int adStyle) {
        this.adStyle = adStyle;
    }

    public void setBackGroundColor(String backGroundColor) {
        this.backGroundColor = backGroundColor;
    }

    public void setCacheCount(int cacheCount) {
        this.cacheCount = cacheCount;
    }

    public void setCacheMode(int cacheMode) {
        this.cacheMode = cacheMode;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setIsBack(int isBack) {
        this.isBack = isBack;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public void setPriorMode(int priorMode) {
        this.priorMode = priorMode;
    }

    public void setShowCloseSize(int showCloseSize) {
        this.showCloseSize = showCloseSize;
    }

    public void setShowInterval(int showInterval) {
        this.showInterval = showInterval;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    @Override
    public String toString() {
        return "AdPlaceBean{" +
                "adPlaceID='" + adPlaceID + '\'' +
                ", adStatus=" + adStatus +
                ", priorMode=" + priorMode +
                ", cacheMode=" + cacheMode +
                ", cacheCount=" + cacheCount +
                ", interval=" + interval +
                ", showInterval=" + showInterval +
                ", showCloseSize=" + showCloseSize +
                ", backGroundColor='" + backGroundColor + '\'' +
                ", isBack=" + isBack +
                ", adSources=" + adSources +
                ", isLoading=" + isLoading +
                ", showTime=" + showTime +
                '}';
    }
}
