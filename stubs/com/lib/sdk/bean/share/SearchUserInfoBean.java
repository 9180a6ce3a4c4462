// Stand-in for the device SDK's data class SearchUserInfoBean (an account found by the share search).
package com.lib.sdk.bean.share;

public class SearchUserInfoBean {
    private String userId;
    private String account;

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
}
