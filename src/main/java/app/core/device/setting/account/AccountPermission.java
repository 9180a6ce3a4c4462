/*
 * Answers permission questions about a device from the account's device list in DataCenter. All
 * three checks go through findDeviceInfo, and a device missing from that list gets false from each
 * of them.
 */
package app.core.device.setting.account;

import android.content.Context;

import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.DataCenter;

/**
 * What the logged-in account may do with a device of its list: a device the account owns allows
 * everything; a device shared with it allows what its sharer granted.
 */
public final class AccountPermission {

    private AccountPermission() {
    }

    /**
     * Whether the account may use the device's cloud videos: its own device, or a shared one whose
     * sharer granted cloud videos. False for a device not in the list.
     */
    public static boolean checkPermission(Context context, String devId) {
        SDBDeviceInfo info = DataCenter.getInstance().findDeviceInfo(devId);
        if (info == null) {
            return false;
        }
        // An owned device passes whatever its grants; a shared device passes only with the
        // cloud-video grant.
        return !info.isSharedDev() || info.hasPermissionViewCloudVideo();
    }

    /**
     * Whether the account is the device's master account (the device is its own, not shared with
     * it). False for a device not in the list.
     */
    public static boolean isMasterAccount(Context context, String devId) {
        SDBDeviceInfo info = DataCenter.getInstance().findDeviceInfo(devId);
        return info != null && !info.isSharedDev();
    }

    /**
     * Whether a cloud-service account is linked for the device: the user is logged in and the
     * device, in the account's list, may use cloud videos.
     */
    public static boolean isAccountLinked(Context context, String devId) {
        // When not logged in, this returns false at once, without looking up the device.
        return DataCenter.getInstance().isLoggedIn(context) && checkPermission(context, devId);
    }
}
