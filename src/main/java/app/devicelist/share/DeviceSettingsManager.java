/*
 * Stores one true flag per serial number in the app's shared settings when the account adds a
 * device, and reads it back to decide whether the password may be changed; nothing here clears the
 * flag.
 */
package app.devicelist.share;

import android.content.Context;

import com.mobile.main.MyApplication;

import app.base.util.SharedPrefsHelper;

/**
 * Remembers the devices this account has added itself: their owner may retrieve (reset) the
 * device password from the login dialog.
 */
public final class DeviceSettingsManager {
    private static final String KEY_ADDED = "device_added_by_account_";
    private static final DeviceSettingsManager INSTANCE = new DeviceSettingsManager();

    private DeviceSettingsManager() {
    }

    public static DeviceSettingsManager getInstance() {
        return INSTANCE;
    }

    private static SharedPrefsHelper prefs() {
        Context context = MyApplication.getAppContext();
        return SharedPrefsHelper.getInstance(context);
    }

    public void onDeviceAdded(String sn) {
        if (sn != null) {
            prefs().putBoolean(KEY_ADDED + sn, true);
        }
    }

    public boolean isPasswordEditable(String sn) {
        // A null serial, or one never added, gives false.
        return sn != null && prefs().getBoolean(KEY_ADDED + sn, false);
    }
}
