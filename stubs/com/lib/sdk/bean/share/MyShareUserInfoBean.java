// Stand-in for the device SDK's data class MyShareUserInfoBean (an account this user shares a device with).
package com.lib.sdk.bean.share;

public class MyShareUserInfoBean {
    private String devId;
    private String userId;
    private String account;
    private String permissions;
    /** 0 waiting for the other account, 1 accepted, 2 refused. */
    private int shareState;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public int getShareState() {
        return shareState;
    }

    public void setShareState(int shareState) {
        this.shareState = shareState;
    }
}
