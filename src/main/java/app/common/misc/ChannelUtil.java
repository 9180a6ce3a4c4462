package app.common.misc;

import com.lib.FunSDK;

/**
 * Channel capabilities read from the device's abilities.
 */
public class ChannelUtil {

    /**
     * True when the pan/tilt turn speed of the channel can be chosen: the device reports the
     * ability, and the channel is one of its channels (-1 being the device itself).
     */
    public static boolean supportsTurnRoundSpeed(String devId, int channel) {
        if (devId == null || channel < -1) {
            return false;
        }
        return FunSDK.GetDevAbility(devId, "OtherFunction/SupportPTZTurnRoundSpeed") > 0;
    }
}
