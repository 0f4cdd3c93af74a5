/*
 * Top-level shape of the ads config JSON: a lastUpdated string and the list of AdPlaceBean
 * placements.
 */
package com.valtavo.ads.config;

import java.util.List;

/**
 * 广告配置Json结构实体类
 */
public class AdsConfigBean {
    private String lastUpdated;
    /**
     * Null when the JSON has no ads key.
     */
    private List<AdPlaceBean> ads;

    public List<AdPlaceBean> getAds() {
        return ads;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setAds(List<AdPlaceBean> ads) {
        this.ads = ads;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
