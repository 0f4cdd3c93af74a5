/*
 * Holds one content ad entry (title, description, icon, big image and package name). fastjson maps
 * it from JSON, using snake_case keys for the image and package fields. It also travels between
 * Android components as a Parcelable. The parcel constructor reads the five strings in the order
 * writeToParcel writes them; if that order changes on one side only, values land in the wrong
 * fields.
 */
package com.valtavo.ads.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 广告内容实体
 */
public class ContentAdsBean implements Parcelable {
    private String title;
    private String desc;
    private String icon;
    /**
     * fastjson reads and writes this field under the JSON key big_image instead of the field name.
     */
    @JSONField(name = "big_image")
    private String bigImage;
    /**
     * Mapped to the JSON key package_name.
     */
    @JSONField(name = "package_name")
    private String packageName;


    /**
     * Called only through CREATOR; reads title, desc, icon, bigImage and packageName, which must
     * stay in writeToParcel's order.
     */
    protected ContentAdsBean(Parcel in) {
        title = in.readString();
        desc = in.readString();
        icon = in.readString();
        bigImage = in.readString();
        packageName = in.readString();
    }

    /**
     * The no-argument constructor lets fastjson create an empty instance and then fill it through
     * the setters.
     */
    public ContentAdsBean() {

    }

    public String getBigImage() {
        return bigImage;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public void setBigImage(String bigImage) {
        this.bigImage = bigImage;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "ContentAdsBean{" +
                "title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", icon='" + icon + '\'' +
                ", bigImage='" + bigImage + '\'' +
                ", packageName='" + packageName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(icon);
        dest.writeString(bigImage);
        dest.writeString(packageName);
    }

    /**
     * Android finds this static CREATOR field to rebuild instances, and arrays of them, from a
     * parcel.
     */
    public static final Creator<ContentAdsBean> CREATOR = new Creator<ContentAdsBean>() {
        @Override
        public ContentAdsBean createFromParcel(Parcel in) {
            return new ContentAdsBean(in);
        }

        @Override
        public ContentAdsBean[] newArray(int size) {
            return new ContentAdsBean[size];
        }
    };
}
