/*
 * Generic base for one ad from one source, wrapping the SDK object T together with the bookkeeping
 * every format shares. Subclasses implement loadAd and report back through onBaseAdLoadStart,
 * onBaseAdLoadSuccess, onBaseAdLoadError, onBaseAdShow and onBaseAdClicked. These hooks record
 * timestamps and flags, forward to the optional load and click callbacks, and send reporting
 * events. The placement id and source bean should be set before any hook runs, because the
 * "vpn_unlock2" reports read the bean's name and format type. setAdItem stores the SDK object and
 * immediately installs the subclass listener.
 */
package com.valtavo.ads.bean;

import android.os.Bundle;

import com.blankj.utilcode.util.Utils;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.valtavo.ads.AdCacheManager;
import com.valtavo.ads.analytics.AdEventLogger;
import com.valtavo.ads.callback.AdClickListener;
import com.valtavo.ads.callback.AdLoadCallback;
import com.valtavo.ads.config.AdSourcesBean;
import com.valtavo.ads.report.AdReportUtils;
import com.valtavo.ads.toast.AdToastManager;

public abstract class AdObject<T> {

    //广告加载错误码定义

    //广告当前处于加载异常状态
    public static final int AD_ERROR_CODE_LOAD_EXCEPTION = -100;
    //该广告平台开关处于关闭状态
    public static final int AD_ERROR_CODE_STATUS_OFF = -200;
    //用户已经购买VIP，广告被禁止加载
    public static final int AD_ERROR_CODE_VIP = -300;

    protected T adItem;
    protected AdSourcesBean adSourcesBean;
    protected String adPlaceId;
    /**
     * Stamped on load success, and subclasses measure ad age from it; while it is still 0, now
     * minus 0 far exceeds EXPIRED_TIME, so an ad that never loaded never counts as available.
     */
    protected long cacheTime;
    /**
     * Stamped when the object is built, before any load starts.
     */
    protected long createTime = System.currentTimeMillis();
    protected long startLoadTime;
    protected long loadFinishTime;
    protected static final int EXPIRED_TIME = 3000000;//广告缓存过期时间,50分钟过期
    protected long loadSuccessTime;

    public AdLoadCallback adCallback;
    public AdClickListener adClickCallback;
    /**
     * In this class both flags only ever become true; nothing here clears them.
     */
    public boolean isLoadSuccess;
    public boolean isLoadFailed;

    public AdObject (){

    }

    public AdObject (String adPlaceId, AdSourcesBean sourcesBean){
        this.adPlaceId = adPlaceId;
        this.adSourcesBean = sourcesBean;
    }

    public T getAdItem() {
        return adItem;
    }

    /**
     * The listener is installed right after the item is stored, so subclasses whose setAdListener
     * uses adItem need a non-null item here.
     */
    public void setAdItem(T adItem) {
        this.adItem = adItem;
        setAdListener();
    }

    /**
     * 设置广告事件监听
     */
    protected abstract void setAdListener();

    public AdSourcesBean getAdSourcesBean() {
        return adSourcesBean;
    }

    public void setAdSourcesBean(AdSourcesBean adSourcesBean) {
        this.adSourcesBean = adSourcesBean;
    }

    public String getAdPlaceId() {
        return adPlaceId;
    }

    public void setAdPlaceId(String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getStartLoadTime() {
        return startLoadTime;
    }

    public void setStartLoadTime(long startLoadTime) {
        this.startLoadTime = startLoadTime;
    }

    public long getLoadFinishTime() {
        return loadFinishTime;
    }

    public void setLoadFinishTime(long loadFinishTime) {
        this.loadFinishTime = loadFinishTime;
    }

    /**
     * 广告回调
     */
    public AdObject setAdCallback(AdLoadCallback adCallback) {
        this.adCallback = adCallback;
        return this;
    }

    /**
     * 广告点击回调
     * @param adClickCallback adClickCallback
     */
    public void setAdClickCallback(AdClickListener adClickCallback){
        this.adClickCallback = adClickCallback;
    }

    /**
     * 广告是否存在
     */
    public abstract boolean isAdAvailable();

    /**
     * 是否正在加在广告
     */
    public abstract boolean isLoading();

    /**
     * 广告开始加载
     */
    protected void onBaseAdLoadStart(){
        // The start time is stamped before the callback runs, so the callback can read it; the
        // debug toast appears only when the manager is in debug mode.
        startLoadTime = System.currentTimeMillis();
        if(adCallback != null){
            adCallback.onStart();
        }
        if (AdCacheManager.getInstance().isDebugMode()) {
            AdToastManager.showAdDebugToast(this, 0);
        }
    }

    /**
     * 广告成功加载
     */
    protected void onBaseAdLoadSuccess(){
        // Success sets loadFinishTime and cacheTime to the current time, which restarts the expiry
        // window; the success event is reported before the callback receives this object.
        isLoadSuccess = true;
        loadSuccessTime = System.currentTimeMillis();
        loadFinishTime = System.currentTimeMillis();
        cacheTime = System.currentTimeMillis();
        reportAdLoadSuccessEvent();
        if(adCallback != null){
            adCallback.onLoaded(this);
        }
    }

    /**
     * 广告加载失败
     */
    protected void onBaseAdLoadError(int error){
        // Unlike success, failure leaves cacheTime unchanged, so the object does not become
        // available; the report and the callback both get the raw error code.
        isLoadFailed = true;
        loadFinishTime = System.currentTimeMillis();
        reportAdLoadFailedEvent(error);
        if(adCallback != null){
            adCallback.onFailed(error);
        }
    }

    /**
     * 广告展开
     */
    protected void onBaseAdShow(){
        reportAdShowEvent();
    }

    /**
     * 广告点击
     */
    protected void onBaseAdClicked(){
        reportAdClickEvent();
        if(adClickCallback != null){
            adClickCallback.onAdClicked();
        }
    }
    /**
     * 统计广告点击事件
     */
    protected void reportAdClickEvent() {
       // Only the placement "vpn_unlock2" sends a per-placement report; every click still goes to
       // AdEventLogger.
       if("vpn_unlock2".equals(adPlaceId)){
            //统计该广告位点击事件
            AdReportUtils.reportClickAds(adPlaceId, adSourcesBean.getAdSourceName(), adSourcesBean.getAdFormatType());
        }
        //统计广告点击事件
        AdEventLogger.logClick(adPlaceId, adSourcesBean);
    }

    /**
     * 统计广告加载成功
     */
    protected void reportAdLoadSuccessEvent() {
        if("vpn_unlock2".equals(adPlaceId)){
            //统计该广告位加载成功事件
            AdReportUtils.reportReqAdsSuccess(adPlaceId, adSourcesBean.getAdSourceName(),
                    adSourcesBean.getAdFormatType());
        }
        //广告调试工具信息
        AdToastManager.showAdDebugToast(this, 1);
    }

    /**
     * 统计广告加载失败事件
     * @param errorCode errorCode
     */
    protected void reportAdLoadFailedEvent(int errorCode) {
        if("vpn_unlock2".equals(adPlaceId)){
            //统计该广告位加载失败事件
            AdReportUtils.reportReqAdsFailed(adPlaceId, adSourcesBean.getAdSourceName(),
                    adSourcesBean.getAdFormatType());
        }
        //广告调试工具信息
        AdToastManager.showAdDebugToast(this, 2, String.valueOf(errorCode));
    }


    /**
     * 统计广告打开事件
     */
    protected void reportAdShowEvent() {
        if ("vpn_unlock2".equals(adPlaceId)) {
            //统计该广告位展示事件
            AdReportUtils.reportShowAds(adPlaceId, adSourcesBean.getAdSourceName(),
                    adSourcesBean.getAdFormatType());
        }
    }

    /**
     * 用户选择非个性化广告时，请求中添加 npa 参数
     */
    protected void checkIfAddAdmobNPA(AdRequest.Builder requestBuilder) {
        // Consent is read from the app-wide ConsentInformation; only NON_PERSONALIZED adds the
        // npa=1 extras bundle, and any other status leaves the request unchanged.
        if (ConsentInformation.getInstance(Utils.getApp())
                .getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
    }

    /**
     * 加载广告
     */
    public abstract void loadAd();

    /**
     * 展示广告
     */
    public abstract boolean showAd();

    /**
     * 释放广告相关资源
     */
    public abstract void destroy();

    @Override
    public String toString() {
        return "AdObject{" +
                "isLoadFailed=" + isLoadFailed +
                ", cacheTime=" + cacheTime +
                ", createTime=" + createTime +
                ", startLoadTime=" + startLoadTime +
                ", loadFinishTime=" + loadFinishTime +
                ", adSourceBean = " + adSourcesBean +
                ", adPlaceId='" + adPlaceId + '\'' +
                '}';
    }
}
