/*
 * List screen contract: the presenter hands it the lock's users, an empty list on failure.
 */
package app.main.devset.doorlock.pushmanager;

import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;

import java.util.List;

/** The push-manager screen: the users of the door lock. */
public interface PushManagerView {
    void showUserList(List<DoorLockAuthManageBean.UserListBean.UserBean> list);
}
