/*
 * One static check over the SDK's device state.
 */
package app.core.config.base.cloud;

import android.content.Context;

import com.lib.FunSDK;

/**
 * A sleeping low-power device cannot be woken from the list; its cloud recordings are offered
 * instead ("cloud wake").
 */
public final class CloudWakeUtils {

    private CloudWakeUtils() {
    }

    /** The device is asleep, so its cloud recordings stand in for the live picture. */
    public static boolean isSupportCloudWake(Context context, String devId) {
        // True only when FunSDK.GetDevState(devId, 3) returns 1; a null id gives false without
        // asking the SDK.
        return devId != null && FunSDK.GetDevState(devId, 3) == 1;
    }
}
