package app.device.idr.cloud.util;

import android.util.Log;

/**
 * Log of the session retries of low-power (cloud) devices: each password retry of a device is
 * written to the log with how many retries that device had since the app started.
 */
public final class CloudLogUtils {
    private static final String TAG = "CloudSession";
    private static final java.util.Map<String, Integer> RETRIES = new java.util.HashMap<>();

    private CloudLogUtils() {
    }

    public static synchronized void logRetry(String devId) {
        Integer count = RETRIES.get(devId);
        int retries = count == null ? 1 : count + 1;
        RETRIES.put(devId, retries);
        Log.i(TAG, "password retry for " + devId + " (" + retries + ")");
    }
}
