/*
 * Turns the lock-users JSON into beans and tags every user with the index of the list it came
 * from. It then looks up locks, user lists and single users in that structure. The lookups never
 * return a null list; a missing lock or user gives null.
 */
package app.main.devset.doorlock;

import com.alibaba.fastjson.JSON;
import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The users of the locks a device holds (document Consumer.DoorLockAuthManage: one entry per
 * lock; each lock's UserList has one list per way of opening: 0 password, 1 fingerprint, 2
 * card).
 */
public final class DoorLockUsers {

    private DoorLockUsers() {
    }

    /** The locks of the document, each user marked with the way of opening of its list. */
    public static List<DoorLockAuthManageBean> parse(String json) {
        // Null JSON, or JSON that parses to null, gives a new empty list, so callers can always
        // iterate over the result.
        List<DoorLockAuthManageBean> locks = json == null ? null : JSON.parseArray(json, DoorLockAuthManageBean.class);
        if (locks == null) {
            return new ArrayList<>();
        }
        for (DoorLockAuthManageBean lock : locks) {
            if (lock == null || lock.UserList == null) {
                continue;
            }
            // A user's position in UserList is its way of opening, so a user in list 1 gets type 1
            // (fingerprint).
            for (int type = 0; type < lock.UserList.size(); type++) {
                DoorLockAuthManageBean.UserListBean list = lock.UserList.get(type);
                if (list != null && list.Users != null) {
                    for (DoorLockAuthManageBean.UserListBean.UserBean user : list.Users) {
                        user.setOpenDoorType(type);
                    }
                }
            }
        }
        return locks;
    }

    /** The lock with that id; the first lock when the id is null; null when there is none. */
    public static DoorLockAuthManageBean find(List<DoorLockAuthManageBean> locks, String doorLockId) {
        for (DoorLockAuthManageBean lock : locks) {
            // A null id matches the first non-null lock.
            if (lock != null && (doorLockId == null || doorLockId.equals(lock.DoorLockID))) {
                return lock;
            }
        }
        return null;
    }

    /** The users of one way of opening of a lock (empty when the lock has none). */
    public static List<DoorLockAuthManageBean.UserListBean.UserBean> usersOf(DoorLockAuthManageBean lock, int type) {
        if (lock == null || lock.UserList == null || type >= lock.UserList.size()
                || lock.UserList.get(type) == null || lock.UserList.get(type).Users == null) {
            return new ArrayList<>();
        }
        // This is the lock's own list, so changes made through it change the lock. The empty list
        // of the other branch is not attached to anything.
        return lock.UserList.get(type).Users;
    }

    /** The user of that way of opening with that serial, or null. */
    public static DoorLockAuthManageBean.UserListBean.UserBean findUser(DoorLockAuthManageBean lock, int type, String serial) {
        for (DoorLockAuthManageBean.UserListBean.UserBean user : usersOf(lock, type)) {
            // A null serial matches no user.
            if (serial != null && serial.equals(user.Serial)) {
                return user;
            }
        }
        return null;
    }
}
