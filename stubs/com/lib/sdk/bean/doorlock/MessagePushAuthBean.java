// Stand-in for the device SDK's data class MessagePushAuthBean (the door lock user push permission document).
package com.lib.sdk.bean.doorlock;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class MessagePushAuthBean {
    private String doorLockID;
    private String doorLockUserId;
    private int doorLockUserType;
    private int doorLockOpenType;
    private boolean messagePushEnable;

    public String getDoorLockID() {
        return doorLockID;
    }

    public void setDoorLockID(String doorLockID) {
        this.doorLockID = doorLockID;
    }

    public String getDoorLockUserId() {
        return doorLockUserId;
    }

    public void setDoorLockUserId(String doorLockUserId) {
        this.doorLockUserId = doorLockUserId;
    }

    public int getDoorLockUserType() {
        return doorLockUserType;
    }

    public void setDoorLockUserType(int doorLockUserType) {
        this.doorLockUserType = doorLockUserType;
    }

    public int getDoorLockOpenType() {
        return doorLockOpenType;
    }

    public void setDoorLockOpenType(int doorLockOpenType) {
        this.doorLockOpenType = doorLockOpenType;
    }

    public boolean isMessagePushEnable() {
        return messagePushEnable;
    }

    public void setMessagePushEnable(boolean messagePushEnable) {
        this.messagePushEnable = messagePushEnable;
    }
}
