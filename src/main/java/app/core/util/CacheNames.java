/*
 * Builds the per-user CacheStore key for the devices the home list has shown.
 */
package app.core.util;

import android.content.Context;

import com.mobile.main.DataCenter;

/**
 * Names under which per-user data is kept in CacheStore.
 */
public final class CacheNames {

    private CacheNames() {
    }

    /** The devices (serials) the home list has already shown to this user. */
    public static String getDeviceCacheName(Context context) {
        String user = DataCenter.getUserId();
        // A null or empty user id falls back to the "local" suffix.
        return "device_list_cache_" + (user == null || user.isEmpty() ? "local" : user);
    }
}
