package app.sdk.device.helper.session;

/**
 * Session of a device player.
 */
public class CloudSessionHelper {

    /** Devices the app holds a session for while it adds them (their wake-up is under way). */
    private static final java.util.Set<String> PENDING = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** The device is asleep (a battery device between events). */
    public static boolean isSleeping(String devId) {
        return devId != null && com.lib.FunSDK.GetDevState(devId, 3) == 1;
    }

    /** The device is online and awake. */
    public static boolean isAwake(String devId) {
        return devId != null && com.lib.FunSDK.GetDevState(devId, 0) == 1 && !isSleeping(devId);
    }

    public static boolean isSessionActive(String devId) {
        return isAwake(devId);
    }

    /** A session was asked for and the device has not woken yet. */
    public static boolean isSessionPending(String devId) {
        return devId != null && PENDING.contains(devId) && !isAwake(devId);
    }

    /** No session can be had with the device now: it sleeps, or a session asked for is still pending. */
    public static boolean isUnavailable(String devId) {
        return isSleeping(devId) || isSessionPending(devId);
    }

    /** The app starts adding devId: it keeps a session for it until afterAddDevice. */
    public static void beforeAddDevice(android.content.Context context, String devId) {
        if (devId != null) {
            PENDING.add(devId);
        }
    }

    public static void afterAddDevice(android.content.Context context, String devId) {
        if (devId != null) {
            PENDING.remove(devId);
        }
    }
}
