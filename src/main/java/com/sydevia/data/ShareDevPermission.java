/*
 * Describes one device-sharing action: its share type, the device id and a permission string.
 */
package com.sydevia.data;

public class ShareDevPermission {
    /**
     * 显示二维码
     */
    public static final int SHARE_DEV_SHOW_QRCODE = 0x001;

    /**
     * 根据搜索用户
     */
    public static final int SHARE_DEV_BY_SEARCH_USER = 0x002;

    /**
     * 修改权限
     */
    public static final int SHARE_DEV_MODIFY_PERMISSION = 0x003;


    /**
     * Holds a share type such as the codes 1, 2 and 3 above; the constructor and setter store any
     * int without checking it.
     */
    public int shareType;
    public String devId;
    public String permission;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public ShareDevPermission(int shareType, String devId, String permission) {
        this.devId = devId;
        this.permission = permission;
        this.shareType = shareType;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }
}
