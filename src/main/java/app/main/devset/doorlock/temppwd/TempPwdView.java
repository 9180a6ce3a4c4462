/*
 * Screen contract: the password read, with null meaning none or a failed read, and confirmation of
 * a save.
 */
package app.main.devset.doorlock.temppwd;

import com.lib.sdk.bean.doorlock.DoorLockBean;

/** The temporary-password screen: the password the lock holds (null: none yet) and the save. */
public interface TempPwdView {
    void onTempPasswordResult(DoorLockBean.TempPasswdBean passwdBean);

    void onSaveSuccess();
}
