/*
 * One lazily created ShareInfo, shared through the synchronized getInstance, answers ability
 * questions for shared devices from two sources: the SDK's ability value and DataCenter's modify
 * permission.
 */
package modules.app.device.share;

import com.lib.FunSDK;
import com.mobile.main.DataCenter;

/**
 * Abilities of devices shared with this account. A shared device may only use an ability the
 * device reports and the share lets the account change the device's settings.
 */
public class ShareInfo {
    private static ShareInfo instance;

    public static synchronized ShareInfo getInstance() {
        if (instance == null) {
            instance = new ShareInfo();
        }
        return instance;
    }

    /**
     * Whether the device (channel of it) has the ability, e.g. "AlarmFunction/MotionHumanDection".
     * The SDK reports abilities for the whole device, so every channel has the device's.
     */
    public boolean hasAbility(String devId, int channel, String ability) {
        // A null devId gives false before any SDK call; otherwise the ability must report more
        // than 0 and the permission must also hold.
        return devId != null && FunSDK.GetDevAbility(devId, ability) > 0
                && DataCenter.getInstance().hasModifyConfigPermission(devId);
    }
}
