package app.main.util;

import com.lib.FunSDK;

/** Whether a device's camera can be steered (PTZ), from the abilities the device reported. */
public final class PtzHelper {
    private PtzHelper() {
    }

    /** devId: the device; channel: its channel (the device's abilities hold for each of its channels). */
    public static boolean isSupportPtz(String devId, int channel) {
        if (devId == null || channel < 0) {
            return false;
        }
        return FunSDK.GetDevAbility(devId, "OtherFunction/SupportPTZ") > 0
                || FunSDK.GetDevAbility(devId, "OtherFunction/SupportPTZDirectionHorizontalControl") > 0
                || FunSDK.GetDevAbility(devId, "OtherFunction/SupportPTZDirectionVerticalControl") > 0;
    }
}
