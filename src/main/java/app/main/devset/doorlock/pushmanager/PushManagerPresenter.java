/*
 * Contract for the push-manager list: loadUsers fetches a device's door-lock users, and
 * getAuthBean returns the lock from the latest answer.
 */
package app.main.devset.doorlock.pushmanager;

import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;

/** Loads the users of a device's door lock for the push manager. */
public interface PushManagerPresenter {
    void loadUsers(String devId);

    /** The lock last loaded (null before the first answer or without a lock). */
    DoorLockAuthManageBean getAuthBean();
}
