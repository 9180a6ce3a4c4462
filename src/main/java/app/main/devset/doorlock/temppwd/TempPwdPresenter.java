/*
 * Temp-password contract: read the lock's password into the view, or write a new one and report
 * success.
 */
package app.main.devset.doorlock.temppwd;

import com.lib.sdk.bean.doorlock.DoorLockBean;

/** Reads and writes the door lock's temporary password. */
public interface TempPwdPresenter {
    void getTempPassword(String devId, int channel);

    void setTempPassword(String devId, int channel, DoorLockBean.TempPasswdBean passwdBean);
}
