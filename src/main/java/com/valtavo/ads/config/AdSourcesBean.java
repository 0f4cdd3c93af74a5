/*
 * Describes one concrete ad inside a placement: the network that serves it (fb or admob), its
 * format (nav, int, ban, adv_nav), the network's placement ID, an on/off status, a weight, and
 * optional hints for screen mode and native size. The string constants list the values the config
 * is expected to use. The fields accept any string, and a value outside these constants is stored
 * as it is.
 */
package com.valtavo.ads.config;

/**
 * 广告具体实体, 包含了广告来源, 广告形式, 广告id, 广告位置等信息
 */
public class AdSourcesBean {
    /**
     * Same values as the placement-level status; an int field the config does not set reads 0,
     * which is AD_STATUS_OFF.
     */
    public static final int AD_STATUS_ON = 1;
    public static final int AD_STATUS_OFF = 0;

    /** 广告来源类型 FB */
    public static final String SOURCE_FB = "fb";
    /** 广告来源类型 ADMOB */
    public static final String SOURCE_ADMOB = "admob";

    /** 广告形式 : 原生(nav), int, ban, adv_nav */
    public static final String FORMAT_TYPE_NAV = "nav";
    public static final String FORMAT_TYPE_INT = "int";
    public static final String FORMAT_TYPE_BAN = "ban";
    public static final String FORMAT_TYPE_ADV_NAV = "adv_nav";

    /** 广告尺寸 : 小(small), 中(middle), 大(big)*/
    public static final String NATIVE_AD_SIZE_SMALL = "small";
    public static final String NATIVE_AD_SIZE_MIDDLE = "middle";
    public static final String NATIVE_AD_SIZE_BIG = "big";

    /** 广告展示方式: 全屏(full), 对话框(dialog)*/
    public static final String SCREEN_FULL = "full";
    public static final String SCREEN_DIALOG = "dialog";

    /**
     * Expected to be SOURCE_FB or SOURCE_ADMOB; it is also sent as AdSource in the analytics
     * events.
     */
    private String adSourceName;
    private String adFormatType;
    private String adPlaceID;
    private int adStatus;
    /**
     * Weight of this source among its sibling sources; 0 when the config omits it.
     */
    private int adWeight;
    /**
     * Expected to be SCREEN_FULL or SCREEN_DIALOG; null when absent.
     */
    private String adScreen;
    /**
     * Expected to be one of the NATIVE_AD_SIZE values; null when absent.
     */
    private String adSize;
    public String getAdFormatType() {
        return adFormatType;
    }

    public String getAdPlaceID() {
        return adPlaceID;
    }

    public String getAdScreen() {
        return adScreen;
    }

    public String getAdSize() {
        return adSize;
    }

    public String getAdSourceName() {
        return adSourceName;
    }

    public int getAdStatus() {
        return adStatus;
    }

    public int getAdWeight() {
        return adWeight;
    }

    public void setAdFormatType(String adFormatType) {
        this.adFormatType = adFormatType;
    }

    public void setAdPlaceID(String adPlaceID) {
        this.adPlaceID = adPlaceID;
    }

    public void setAdScreen(String adScreen) {
        this.adScreen = adScreen;
    }

    public void setAdSize(String adSize) {
        this.adSize = adSize;
    }

    public void setAdSourceName(String adSourceName) {
        this.adSourceName = adSourceName;
    }

    public void setAdStatus(int adStatus) {
        this.adStatus = adStatus;
    }

    public void setAdWeight(int adWeight) {
        this.adWeight = adWeight;
    }

    @Override
    public String toString() {
        return "AdSourcesBean{" +
                "adSourceName='" + adSourceName + '\'' +
                ", adFormatType='" + adFormatType + '\'' +
                ", adPlaceID='" + adPlaceID + '\'' +
                ", adStatus=" + adStatus +
                ", adWeight=" + adWeight +
                ", adScreen='" + adScreen + '\'' +
                ", adSize='" + adSize + '\'' +
                '}';
    }
}
