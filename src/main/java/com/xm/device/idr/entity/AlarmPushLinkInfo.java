/*
 * Plain data record for the link between a device and a push binding. It holds the device ID, the
 * binding ID, push options, the bind time, and flags for link, delete and unlink failure. The
 * accessors read and write the public fields with no checks. The three constructors differ only in
 * how many fields they fill.
 */
package com.xm.device.idr.entity;

public class AlarmPushLinkInfo {
    /**
     * 设备ID
     */
    public String devId;
    /**
     * 绑定ID
     */
    public String tokenId;
    public boolean isDoublePush;
    public int pushType;
    /**
     * 绑定时间
     */
    public long times;
    /**
     * 是否绑定
     */
    public boolean isLink;
    /**
     * Starts false in every constructor except the eight-argument one, which takes the value from
     * the caller.
     */
    public boolean isDelete = false;
    /**
     * unlink请求是否失败
     */
    public boolean isUnLinkFailed;

    /**
     * Leaves strings null, numbers 0 and all flags false, so callers fill the fields through the
     * setters afterwards.
     */
    public AlarmPushLinkInfo() {
    }

    public String getDevId() {
        return this.devId;
    }

    public boolean getIsDelete() {
        return this.isDelete;
    }

    public boolean getIsDoublePush() {
        return this.isDoublePush;
    }

    public boolean getIsLink() {
        return this.isLink;
    }

    public boolean getIsUnLinkFailed() {
        return this.isUnLinkFailed;
    }

    public int getPushType() {
        return this.pushType;
    }

    public long getTimes() {
        return this.times;
    }

    public String getTokenId() {
        return this.tokenId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public void setIsDoublePush(boolean isDoublePush) {
        this.isDoublePush = isDoublePush;
    }

    public void setIsLink(boolean isLink) {
        this.isLink = isLink;
    }

    public void setIsUnLinkFailed(boolean isUnLinkFailed) {
        this.isUnLinkFailed = isUnLinkFailed;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public void setTimes(long times) {
        this.times = times;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    /**
     * Here isDelete keeps its false default and isUnLinkFailed stays false. Use the eight-argument
     * form to set them.
     */
    public AlarmPushLinkInfo(String devId, String tokenId, boolean isDoublePush, int pushType, long times, boolean isLink) {
        this.devId = devId;
        this.tokenId = tokenId;
        this.isDoublePush = isDoublePush;
        this.pushType = pushType;
        this.times = times;
        this.isLink = isLink;
    }

    public AlarmPushLinkInfo(String devId, String tokenId, boolean isDoublePush, int pushType, long times, boolean isLink, boolean isDelete, boolean isUnLinkFailed) {
        this.devId = devId;
        this.tokenId = tokenId;
        this.isDoublePush = isDoublePush;
        this.pushType = pushType;
        this.times = times;
        this.isLink = isLink;
        this.isDelete = isDelete;
        this.isUnLinkFailed = isUnLinkFailed;
    }
}
