/*
 * Implementations receive the index back from the device login dialog and retry their own step for
 * it.
 */
package app.alarm.push;

/**
 * Told when the user has entered the login of a device in the device login dialog
 * (DialogHelper.showDeviceSettingsDialog): the caller runs again what the refused login stopped.
 * index: the device index (or message id) the dialog was opened with.
 */
public interface DeviceCallback {
    void onSettingsChanged(int index);
}
