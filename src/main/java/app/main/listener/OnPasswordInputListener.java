/*
 * Single callback carrying a device's serial and the password the user typed.
 */
package app.main.listener;

/** Told when the user has entered a new password for a device (its serial number and the password). */
public interface OnPasswordInputListener {
    void onInput(String devId, String password);
}
