/*
 * Maps a JSON object whose family_list array becomes a list of ContentAdsBean entries through
 * fastjson.
 */
package com.valtavo.ads.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 家族应用列表配置
 */
public class FamilyAdsConfig {
    /**
     * Stays null when the JSON has no family_list key.
     */
    @JSONField(name = "family_list")
    private List<ContentAdsBean> familyList;

    public List<ContentAdsBean> getFamilyList() {
        return familyList;
    }

    public void setFamilyList(List<ContentAdsBean> familyList) {
        this.familyList = familyList;
    }

    @Override
    public String toString() {
        return "FamilyAdsConfig{" +
                "familyList=" + familyList +
                '}';
    }
}
