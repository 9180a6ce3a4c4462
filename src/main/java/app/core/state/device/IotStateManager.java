/*
 * Reads the security mode of IoT base stations from shared preferences and caches it in memory per
 * device. A device not yet cached is read on first use. syncIotState reads it again, for example
 * after DeviceActionHelper stores a new mode under the same key prefix.
 */
package app.core.state.device;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.base.util.SharedPrefsHelper;
import app.runtime.context.AppContext;

/**
 * Security mode of IoT base stations as the app last set it: 0 disarmed, 1 away, 2 at home.
 * Kept on the phone per device.
 */
public class IotStateManager {

    /**
     * The same prefix DeviceActionHelper writes under, so a mode it keeps is read here.
     */
    private static final String KEY = "iot_mode_";
    private final Map<String, Integer> modes = new ConcurrentHashMap<>();

    public int getIotState(String devId) {
        if (devId == null) {
            return 0;
        }
        Integer mode = modes.get(devId);
        if (mode == null) {
            // A cache miss reads preferences once; if there is no app context nothing is cached
            // and 0 is returned.
            syncIotState(devId);
            mode = modes.get(devId);
        }
        return mode == null ? 0 : mode;
    }

    /** Reads the mode kept for devId again. */
    public void syncIotState(String devId) {
        if (devId == null || AppContext.getContext() == null) {
            return;
        }
        // A device that was never set is stored as 0 (disarmed).
        modes.put(devId, SharedPrefsHelper.getInstance(AppContext.getContext()).getInt(KEY + devId, 0));
    }
}
