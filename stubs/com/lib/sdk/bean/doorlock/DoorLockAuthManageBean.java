// Stand-in for the device SDK's data class DoorLockAuthManageBean (the door lock's users by way of opening).
package com.lib.sdk.bean.doorlock;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DoorLockAuthManageBean {
    public String DoorLockID;
    public List<UserListBean> UserList;

    /** Every user of every list, in list order. */
    @JSONField(serialize = false)
    public List<UserListBean.UserBean> getAllUserInfo() {
        List<UserListBean.UserBean> all = new ArrayList<>();
        if (UserList != null) {
            for (UserListBean list : UserList) {
                if (list != null && list.Users != null) {
                    all.addAll(list.Users);
                }
            }
        }
        return all;
    }

    public static class UserListBean {
        public List<UserBean> Users;

        public static class UserBean implements Serializable, Cloneable {
            public String Serial;
            public String NickName;
            public boolean MessagePushEnable;
            private int openDoorType;
            private int doorLockUserType;

            /** A copy to edit without touching the list it came from. */
            @Override
            public UserBean clone() {
                try {
                    return (UserBean) super.clone();
                } catch (CloneNotSupportedException e) {
                    throw new AssertionError(e);
                }
            }

            @JSONField(serialize = false)
            public int getOpenDoorType() {
                return openDoorType;
            }

            public void setOpenDoorType(int openDoorType) {
                this.openDoorType = openDoorType;
            }

            @JSONField(serialize = false)
            public int getDoorLockUserType() {
                return doorLockUserType;
            }

            public void setDoorLockUserType(int doorLockUserType) {
                this.doorLockUserType = doorLockUserType;
            }
        }
    }
}
