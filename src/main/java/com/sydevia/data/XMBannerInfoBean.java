/*
 * Holds one banner campaign record: link and picture URLs, creation and update times as strings,
 * campaign type, version, name and number, and display settings. These include a nested
 * XMBannerInfoShowBean under displayFrequencyEntity. Fields bind to JSON keys by their own names,
 * and the getters and setters pass them through unchanged.
 */
package com.sydevia.data;

public class XMBannerInfoBean {

    /**
     * id : 274
     * targetUrl : https://www.baidu.com/s?wd=%E7%99%BD%E8%8F%9C%E8%BD%AF%E4%BB%B6&rsv_idx=1&tn=baidu&ie=utf-8&rsv_cq=doc
     * createTime : 1589785810000
     * updateTime : 1589785810000
     * campaignType : 1
     * campaignVersion : 0
     * displayFrequency : 0
     * rotationDuration : 1 轮播时长
     * campaignName : 123123
     * advertArea : 1开机广告（启动页） 2设备配网 3添加设备 4视频/通话页
     * releaseRatio : 0表示全量推送
     * businessType : 0
     * campaignNumber : 0
     */

    public int id;
    public String targetUrl;
    /**
     * picUrl is not in the sample, so it stays null whenever the key is missing.
     */
    public String picUrl;
    /**
     * This is a string although the sample 1589785810000 is all digits; arithmetic needs
     * Long.parseLong first, because the value exceeds int range.
     */
    public String createTime;
    public String updateTime;
    public int campaignType;
    public String campaignVersion;
    public int displayFrequency;
    /**
     * This nested object supplies the intervalTime, times and type values of XMBannerInfoShowBean,
     * and is null when the key is absent.
     */
    public XMBannerInfoShowBean displayFrequencyEntity;
    /**
     * As a primitive int this takes the sample value 1, and defaults to 0 when the key is missing.
     */
    public int rotationDuration;
    public String campaignName;
    /**
     * Stored as a string while the sample lists area codes 1 to 4, so checks compare text such as
     * "4".
     */
    public String advertArea;
    /**
     * The sample notes that 0 means a full push, and 0 is also what a missing key yields, so the
     * two cases can't be told apart.
     */
    public int releaseRatio;
    public int businessType;
    /**
     * As a long, campaign numbers past 2147483647 still fit; the sample value is 0.
     */
    public long campaignNumber;

    public String getAdvertArea() {
        return advertArea;
    }

    public int getBusinessType() {
        return businessType;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public long getCampaignNumber() {
        return campaignNumber;
    }

    public int getCampaignType() {
        return campaignType;
    }

    public String getCampaignVersion() {
        return campaignVersion;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getDisplayFrequency() {
        return displayFrequency;
    }

    public XMBannerInfoShowBean getDisplayFrequencyEntity() {
        return displayFrequencyEntity;
    }

    public int getId() {
        return id;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getReleaseRatio() {
        return releaseRatio;
    }

    public int getRotationDuration() {
        return rotationDuration;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setAdvertArea(String advertArea) {
        this.advertArea = advertArea;
    }

    public void setBusinessType(int businessType) {
        this.businessType = businessType;
    }

    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }

    public void setCampaignNumber(long campaignNumber) {
        this.campaignNumber = campaignNumber;
    }

    public void setCampaignType(int campaignType) {
        this.campaignType = campaignType;
    }

    public void setCampaignVersion(String campaignVersion) {
        this.campaignVersion = campaignVersion;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDisplayFrequency(int displayFrequency) {
        this.displayFrequency = displayFrequency;
    }

    public void setDisplayFrequencyEntity(XMBannerInfoShowBean displayFrequencyEntity) {
        this.displayFrequencyEntity = displayFrequencyEntity;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setReleaseRatio(int releaseRatio) {
        this.releaseRatio = releaseRatio;
    }

    public void setRotationDuration(int rotationDuration) {
        this.rotationDuration = rotationDuration;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
