/*
 * Single callback carrying a device's serial and the password the user just set.
 */
package app.main.listener;

/** Told when the user has set a new password for a device (its serial number and the password). */
public interface DevicePasswordCallback {
    void onPasswordSet(String devId, String password);
}
