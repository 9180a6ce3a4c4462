/*
 * One static logger under the CloudLog tag; devId is concatenated as is, so a null prints as null.
 */
package app.device.idr.cloud.util;

import app.misc.Logger;

/** Log lines of the cloud (wake-up) devices' connection steps. */
public final class CloudLogUtils {
    private static final String TAG = "CloudLog";

    private CloudLogUtils() {
    }

    /** The device asked for its password again (the saved one was refused). */
    public static void logRetry(String devId) {
        Logger.log(TAG, "password retry requested for device " + devId);
    }
}
