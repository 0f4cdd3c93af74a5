/*
 * Maps the content ads JSON, an app_status flag plus an ads_list array of ContentAdsBean entries,
 * through fastjson key names.
 */
package com.valtavo.ads.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ContentAdsConfig {
    /** 应用状态: 正常(0), 暂停(1) */
    public static final int APP_STATUS_NORMAL = 0;
    public static final int APP_STATUS_PAUSED = 1;

    /**
     * Meant to hold APP_STATUS_NORMAL or APP_STATUS_PAUSED, but any int is stored; a missing key
     * leaves 0, which equals APP_STATUS_NORMAL.
     */
    @JSONField(name = "app_status")
    private int appStatus;
    @JSONField(name = "ads_list")
    private List<ContentAdsBean> adsList;


    public List<ContentAdsBean> getAdsList() {
        return adsList;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAdsList(List<ContentAdsBean> adsList) {
        this.adsList = adsList;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }

    @Override
    public String toString() {
        return "ContentAdsConfig{" +
                "appStatus=" + appStatus +
                ", adsList=" + adsList +
                '}';
    }
}
