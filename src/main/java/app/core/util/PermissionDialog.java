/*
 * Builds per-user names for local storage. The picture and video cache folders are keyed by the
 * login user name, and the pending-device list is keyed by the user id.
 */
package app.core.util;

import android.content.Context;

import com.mobile.main.DataCenter;

/**
 * Names of what the app keeps for the signed-in user on the phone.
 */
public final class PermissionDialog {

    private PermissionDialog() {
    }

    /**
     * CacheStore key of the devices configured while the phone could not reach the account
     * (AP mode): they are added to the account at the next device list refresh. One list per user.
     */
    /** Cache folder of the pictures kept for the device being worked on (its pending id). */
    public static String getPrimaryCacheName(Context context) {
        // The folder name is the login user name followed by a suffix, with no check for a missing
        // name.
        return DataCenter.getInstance().getLoginUserName() + "_images";
    }

    /** Cache folder of the videos kept for the device being worked on (its pending id). */
    public static String getSecondaryCacheName(Context context) {
        return DataCenter.getInstance().getLoginUserName() + "_videos";
    }

    /**
     * This key names the pending devices list. The same user id fallback as the device list cache
     * applies: a null or empty id gives the "local" suffix.
     */
    public static String getCacheKey(Context context) {
        String user = DataCenter.getUserId();
        return "devices_to_add_" + (user == null || user.isEmpty() ? "local" : user);
    }
}
