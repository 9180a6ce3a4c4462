package app.main.ui.doorlock.contactspower;

import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;

import java.util.List;

/** Loads and edits the users of a device's door lock. */
public interface ContactsPowerPresenter {
    void requestUsers(String devId);

    /** Removes and renames users of one way of opening (0 password, 1 fingerprint, 2 card). */
    void saveUsers(String devId, int type, List<DoorLockAuthManageBean.UserListBean.UserBean> removeUsers,
                   List<DoorLockAuthManageBean.UserListBean.UserBean> modifyUsers);
}
