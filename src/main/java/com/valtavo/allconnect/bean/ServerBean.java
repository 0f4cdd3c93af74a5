/*
 * Decodes one server from the init JSON by its JSONField key names and is also shown directly as a
 * server row. The two derived getters and getItemType are marked serialize = false, so writing the
 * bean back to JSON keeps only the stored fields. ping_time is both a decoded key and the field
 * ServerPinger overwrites after each measurement.
 */
package com.valtavo.allconnect.bean;

import android.graphics.Bitmap;

import com.alibaba.fastjson.annotation.JSONField;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.valtavo.base.utils.CountryUtils;

/**
 * One VPN server of the init response. It is also the server row (type 1) of the server list.
 */
public class ServerBean implements MultiItemEntity {
    @JSONField(name = "host")
    private String host;
    @JSONField(name = "password")
    private String password;
    /** ISO country code, e.g. "DE" */
    @JSONField(name = "country")
    private String country;
    @JSONField(name = "country_name")
    private String countryName;
    @JSONField(name = "alia_name")
    private String aliaName;
    /** 服务器负载(%) */
    @JSONField(name = "load")
    private int load;
    /**
     * Key is_vip maps to field vip, so the getter is isVip; the annotation keeps the JSON key
     * apart from this Java naming.
     */
    @JSONField(name = "is_vip")
    private boolean vip;
    /** TCP connect time in ms, set by ServerPinger. */
    @JSONField(name = "ping_time")
    private long pingTime;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getAliaName() {
        return aliaName;
    }

    public void setAliaName(String aliaName) {
        this.aliaName = aliaName;
    }

    public int getLoad() {
        return load;
    }

    public void setLoad(int load) {
        this.load = load;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public long getPingTime() {
        return pingTime;
    }

    public void setPingTime(long pingTime) {
        this.pingTime = pingTime;
    }

    /**
     * The same value as getPingTime, under the name the list rows read.
     */
    @JSONField(serialize = false)
    public long getDelayTime() {
        return pingTime;
    }

    /**
     * Not cached: each call asks CountryUtils with the stored country code.
     */
    @JSONField(serialize = false)
    public Bitmap getCountryFlag() {
        return CountryUtils.getCountryFlag(country);
    }

    /**
     * Type 1 marks the child row, apart from CountryBean's type 0; the adapter picks the row
     * layout by this value.
     */
    @JSONField(serialize = false)
    @Override
    public int getItemType() {
        return 1;
    }

    /**
     * Omits password, so a logged ServerBean carries no password text.
     */
    @Override
    public String toString() {
        return "ServerBean{" +
                "host='" + host + '\'' +
                ", country='" + country + '\'' +
                ", countryName='" + countryName + '\'' +
                ", aliaName='" + aliaName + '\'' +
                ", load=" + load +
                ", vip=" + vip +
                ", pingTime=" + pingTime +
                '}';
    }
}
