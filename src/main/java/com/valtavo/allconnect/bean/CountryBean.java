/*
 * Holds one country's summary for the server list: its code, display name, ping and load. The flag
 * is looked up from the code on each call. The adapter library's expandable base holds ServerBean
 * children under it, and level 0 marks it as the top of that tree.
 */
package com.valtavo.allconnect.bean;

import android.graphics.Bitmap;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.valtavo.base.utils.CountryUtils;

/**
 * Country row (type 0) of the server list, expandable over the servers of that country.
 */
public class CountryBean extends AbstractExpandableItem<ServerBean> implements MultiItemEntity {
    private String country;
    private String countryName;
    private long pingTime;
    private int load;

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setPingTime(long pingTime) {
        this.pingTime = pingTime;
    }

    /**
     * Returns the value given to setPingTime; the class has no getPingTime, so this is the only
     * reader.
     */
    public long getDelayTime() {
        return pingTime;
    }

    public int getLoad() {
        return load;
    }

    public void setLoad(int load) {
        this.load = load;
    }

    /**
     * Not cached: each call asks CountryUtils with the stored code, which stays null until
     * setCountry runs.
     */
    public Bitmap getCountryFlag() {
        return CountryUtils.getCountryFlag(country);
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
