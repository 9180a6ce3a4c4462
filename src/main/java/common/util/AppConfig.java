/*
 * Reads string settings from the application's manifest meta-data. The bundle is fetched once
 * through the package manager and cached for every later call; each value comes back as text, or
 * null when it is missing or unreadable.
 */
package common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.mobile.main.MyApplication;

/**
 * Build-time settings of the app, read from the meta-data of the application element of the
 * manifest (for example APP_UUID, APP_KEY, APP_SECRET, APP_MOVECARD). A missing key gives null.
 */
public final class AppConfig {

    /**
     * Cached after the first successful read; stays null while no context was given or the lookup
     * failed, so later calls try again.
     */
    private static Bundle metaData;

    private AppConfig() {
    }

    public static String getString(String key) {
        return getString(MyApplication.getAppContext(), key);
    }

    public static String getString(Context context, String key) {
        Bundle data = metaData(context);
        if (data == null || !data.containsKey(key)) {
            return null;
        }
        Object value = data.get(key);
        // Values stored as other types, such as numbers or booleans, come back as their
        // String.valueOf text.
        return value == null ? null : String.valueOf(value);
    }

    private static synchronized Bundle metaData(Context context) {
        if (metaData == null && context != null) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                metaData = info.metaData;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return metaData;
    }
}
