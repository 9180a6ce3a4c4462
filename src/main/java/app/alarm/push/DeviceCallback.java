package app.alarm.push;

/**
 * Told when the user entered new login settings (user name, password) for a device in the
 * device settings dialog, so the request that needed them can be made again.
 */
public interface DeviceCallback {
    void onSettingsChanged(int deviceIndex);
}
