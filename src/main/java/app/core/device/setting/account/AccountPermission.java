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
        return !info.isSharedDev() || info.hasPermissionViewCloudVideo();
    }
}
