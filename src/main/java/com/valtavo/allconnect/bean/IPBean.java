/*
 * Holds one IP lookup answer as plain strings. No field is checked or parsed here, so a field
 * never set stays null.
 */
package com.valtavo.allconnect.bean;

/**
 * The ipinfo.io answer for one address; its JSON keys equal the field names.
 */
public class IPBean {
    private String ip;
    private String city;
    private String region;
    /** ISO country code, e.g. "DE" */
    private String country;
    /** "lat,lng", e.g. "52.5,13.4" */
    private String loc;
    private String postal;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Returned as the raw string; a caller that needs numbers must split it at the comma and parse
     * both halves, e.g. "52.5,13.4" into 52.5 and 13.4.
     */
    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public String getPostal() {
        return postal;
    }

    public void setPostal(String postal) {
        this.postal = postal;
    }
}
