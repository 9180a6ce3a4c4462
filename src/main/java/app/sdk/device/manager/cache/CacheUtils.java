/*
 * Classifies device type numbers, either by exact value or by the high 16 bits (the family). It
 * keeps in-memory sets of the devices on screen and of kept sessions, and it reads and writes
 * per-device switches in SharedPrefsHelper under a key prefix joined with the device id. Most
 * predicates reduce to isSleepDevice or isDoorDevice, so changing those two changes many screens
 * at once. The sets are synchronized and the cloud id is volatile, because all of them are static
 * and shared. Settings fall back to the application context when no context is given.
 */
package app.sdk.device.manager.cache;

import android.content.Context;

import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.base.util.SharedPrefsHelper;

/**
 * What the app keeps per device kind and per device:
 * <ul>
 * <li>device kinds, from the type numbers the add-device list names: doorbell (0x15, and
 * the 0x1113xxxx family), peephole (0x1A), door lock (0x1111xxxx but its bullet camera), all
 * three IDR types, low-power camera
 * (0x1103xxxx) and the fisheye / multi-lens types (9, 10, 17). Doorbells, peepholes, door locks
 * and low-power cameras run on battery and sleep; the door devices talk both ways;</li>
 * <li>the devices on the monitor screen and the sleeping device whose session is kept;</li>
 * <li>per-device switches kept in the settings: duplex talk, low-battery push, alarm push,
 * the last battery level.</li>
 * </ul>
 */
public final class CacheUtils {
    private static final int TYPE_IDR = 0x15;
    private static final int TYPE_PEEPHOLE = 0x1A;
    private static final int FAMILY_LOW_POWER = 0x11030000;
    private static final int FAMILY_DOOR_LOCK = 0x11110000;
    private static final int FAMILY_IDR = 0x11130000;
    /**
     * Keeps the top 16 bits: 0x11130025 & 0xFFFF0000 gives 0x11130000, which places the type in
     * the doorbell family.
     */
    private static final int FAMILY_MASK = 0xFFFF0000;
    /** The bullet camera of the door-lock type family (shown with the bullet logo). */
    private static final int TYPE_BULLET_ED = 0x11110036;

    private static final String KEY_TALK_MODE = "talk_mode_duplex_";
    private static final String KEY_LOW_BATTERY_PUSH = "low_battery_push_";
    private static final String KEY_ALARM_PUSH = "alarm_push_enable_";
    private static final String KEY_BATTERY = "battery_level_";
    private static final String KEY_CALL_VIEW = "IDR_OPEN_CALL_VIEW";
    private static final String KEY_CELLULAR_TYPES = "cellular_dev_types";
    private static final String KEY_CACHE = "cache_";
    private static final int FULL_BATTERY = 100;

    /**
     * Ids of the devices on the monitor screen. setActiveDevIds replaces the whole set, and
     * releaseDevices and clearCache remove single ids.
     */
    private static final Set<String> activeDevIds = Collections.synchronizedSet(new HashSet<>());
    /**
     * Ids whose session is kept when their screen goes, filled by saveCache.
     */
    private static final Set<String> keptDevIds = Collections.synchronizedSet(new HashSet<>());
    /**
     * The single device whose cloud session is on. It is volatile so that a write on one thread is
     * seen by the next read on another.
     */
    private static volatile String cloudDevId;

    private CacheUtils() {
    }

    // ------------------------------------------------------------------ device kinds

    private static boolean inFamily(int type, int family) {
        // Example: the door-lock family check passes for 0x11110036 as well, which is why
        // isDoorLock excludes that type separately.
        return (type & FAMILY_MASK) == family;
    }

    public static boolean isDoorLock(int type) {
        return inFamily(type, FAMILY_DOOR_LOCK) && type != TYPE_BULLET_ED;
    }

    /** Door locks and peepholes (the door-lock live view and settings serve both). */
    public static boolean isDoorLockType(int type) {
        return isDoorLock(type) || isPeephole(type);
    }

    public static boolean isDoorlockType(int type) {
        return isDoorLock(type);
    }

    /** IDR types: doorbells, peepholes and door locks. */
    public static boolean isIdrType(int type) {
        // Includes peepholes through isDoorLockType, while isIdrDevice covers doorbells only.
        return isDoorbell(type) || isDoorLockType(type);
    }

    public static boolean isIdrDevice(int type) {
        return isDoorbell(type);
    }

    public static boolean isDoorbell(int type) {
        return type == TYPE_IDR || inFamily(type, FAMILY_IDR);
    }

    public static boolean isDoorBell(int type) {
        return isDoorbell(type);
    }

    public static boolean isPeephole(int type) {
        return type == TYPE_PEEPHOLE;
    }

    public static boolean isPeepholeType(int type) {
        return isPeephole(type);
    }

    /** Doorbells, peepholes and door locks. */
    private static boolean isDoorDevice(int type) {
        return isIdrType(type);
    }

    /** Battery devices that sleep and are woken for each use. */
    public static boolean isSleepDevice(int type) {
        // Door devices plus the low-power family. Example: 0x1A (peephole) and 0x11030001 are
        // sleep devices, while the multi-lens type 9 is not.
        return isDoorDevice(type) || inFamily(type, FAMILY_LOW_POWER);
    }

    public static boolean isSleepyType(int type) {
        return isSleepDevice(type);
    }

    public static boolean needsWakeUp(int type) {
        return isSleepDevice(type);
    }

    /** Shown with battery and wake state instead of a live picture in the device list. */
    public static boolean isCameraLess(int type) {
        return isSleepDevice(type);
    }

    /** Kept awake through a cloud session while it is on screen. */
    public static boolean isCloudDevice(int type) {
        return isSleepDevice(type);
    }

    /** Its session is kept (cached) rather than reopened when the screen comes back. */
    public static boolean isCached(int type) {
        return isSleepDevice(type);
    }

    public static boolean isCacheValid(int type) {
        return isSleepDevice(type);
    }

    public static boolean isWindowSizeValid(int type) {
        return isSleepDevice(type);
    }

    public static boolean needsAfterAddHandling(int type) {
        return isSleepDevice(type);
    }

    /** Online changes of these devices are reported to the device list. */
    public static boolean isSupportedType(int type) {
        return isSleepDevice(type);
    }

    /** Door devices keep their messages (calls, visitors) in the message list. */
    public static boolean isMessageDevice(int type) {
        return isDoorDevice(type);
    }

    /** Door devices have no arming ("look after home") mode. */
    public static boolean isArmingUnsupported(int type) {
        return isDoorDevice(type);
    }

    /** Door devices talk both ways at once. */
    public static boolean isDoubleTalkDevType(int type) {
        return isDoorDevice(type);
    }

    public static boolean isDoubleDirectionType(int type) {
        return isDoubleTalkDevType(type);
    }

    public static boolean supportsDuplexTalk(int type) {
        return isDoubleTalkDevType(type);
    }

    /** A local alarm of these devices is a visitor's call. */
    public static boolean isCallChannel(int type) {
        return isDoorbell(type) || isPeephole(type);
    }

    /** Fisheye, panorama and two-lens types. */
    public static boolean isMultiLensType(int type) {
        return type == 9 || type == 10 || type == 17;
    }

    public static boolean isLensDevType(int type) {
        return isMultiLensType(type);
    }

    /** Types listed as cellular (4G) devices in the settings (comma separated type numbers). */
    public static boolean isCellularNet(int type) {
        // With no application context, no type counts as cellular.
        Context context = MyApplication.getAppContext();
        if (context == null) {
            return false;
        }
        String list = SharedPrefsHelper.getInstance(context).getString(KEY_CELLULAR_TYPES, "");
        // Entries are trimmed and compared as decimal text. A stored list of "21, 26" matches type
        // 26, a hex spelling such as 0x1A never matches, and an empty list splits into one empty
        // entry that matches nothing.
        for (String item : list.split(",")) {
            if (item.trim().equals(String.valueOf(type))) {
                return true;
            }
        }
        return false;
    }

    /** Push type 0: no push service, the app works on the local network only. */
    public static boolean isLocalMode(int pushType) {
        return pushType == 0;
    }

    // ------------------------------------------------------------------ devices on screen and kept sessions

    public static void setActiveDevIds(String[] devIds) {
        // Locking the set itself makes the clear and refill atomic against the other
        // synchronized-set calls. Null ids are skipped, and a null array just empties the set.
        synchronized (activeDevIds) {
            activeDevIds.clear();
            if (devIds != null) {
                for (String id : devIds) {
                    if (id != null) {
                        activeDevIds.add(id);
                    }
                }
            }
        }
    }

    public static void cacheDevIds(String[] devIds) {
        setActiveDevIds(devIds);
    }

    public static void releaseDevices(String[] devIds) {
        if (devIds == null) {
            return;
        }
        // Each remove is synchronized on its own, and ids that are not present are ignored.
        for (String id : devIds) {
            if (id != null) {
                activeDevIds.remove(id);
            }
        }
    }

    public static void clear() {
        activeDevIds.clear();
        keptDevIds.clear();
        // Only the in-memory state is emptied; switches stored in the settings are left as they
        // are.
        cloudDevId = null;
    }

    /** Keeps the device's session when its screen goes. */
    public static void saveCache(String devId) {
        if (devId != null) {
            keptDevIds.add(devId);
        }
    }

    public static void clearCache() {
        keptDevIds.clear();
    }

    /** Forgets what is kept of the device (its session, its place on screen). */
    public static void clearCache(String devId) {
        if (devId == null) {
            return;
        }
        keptDevIds.remove(devId);
        activeDevIds.remove(devId);
        // The call is made on devId, which is known to be non-null here, because cloudDevId may be
        // null.
        if (devId.equals(cloudDevId)) {
            cloudDevId = null;
        }
    }

    public static void clearDevCache(String devId) {
        clearCache(devId);
    }

    public static void removeDevice(String devId) {
        clearCache(devId);
    }

    public static void removeDeviceCache(String devId) {
        clearCache(devId);
    }

    /** A device just added starts with nothing kept from an earlier one of the same id. */
    public static void refreshDeviceCache(String devId) {
        clearCache(devId);
    }

    public static void markDeviceAdded(String devId) {
        clearCache(devId);
    }

    public static void enableCloud(String devId) {
        cloudDevId = devId;
    }

    public static void disableCloud() {
        cloudDevId = null;
    }

    // ------------------------------------------------------------------ per-device switches

    private static SharedPrefsHelper prefs(Context context) {
        // A null context falls back to the application context.
        return SharedPrefsHelper.getInstance(context != null ? context : MyApplication.getAppContext());
    }

    public static void putCache(Context context, String key, String value) {
        // Values get the cache_ prefix, which keeps their keys apart from the per-device switch
        // keys.
        prefs(context).putString(KEY_CACHE + key, value);
    }

    /** Whether the device talks both ways at once (duplex) instead of press-to-talk. */
    public static boolean isTalkModeEnabled(Context context, String devId) {
        // The key is the prefix followed by the id. A missing entry means press-to-talk (false).
        return prefs(context).getBoolean(KEY_TALK_MODE + devId, false);
    }

    public static void saveTalkMode(Context context, String devId, boolean duplex) {
        prefs(context).putBoolean(KEY_TALK_MODE + devId, duplex);
    }

    public static void setTalkMode(Context context, String devId, boolean duplex) {
        saveTalkMode(context, devId, duplex);
    }

    /** True once the setting is stored (read back equal). */
    public static boolean saveTwoWayTalk(Context context, String devId, boolean duplex) {
        saveTalkMode(context, devId, duplex);
        // Reads back through the same key, so the result is false only if the stored value differs
        // from the one written.
        return isTwoWayTalk(context, devId) == duplex;
    }

    public static boolean getTalkMode(Context context, String devId) {
        return isTalkModeEnabled(context, devId);
    }

    public static boolean isTwoWayTalk(Context context, String devId) {
        return isTalkModeEnabled(context, devId);
    }

    public static boolean isDoubleTalkSupported(Context context, String devId) {
        return isTalkModeEnabled(context, devId);
    }

    public static boolean isDualTalkSupported(Context context, String devId) {
        return isTalkModeEnabled(context, devId);
    }

    public static boolean isDuplexMode(Context context, String devId) {
        return isTalkModeEnabled(context, devId);
    }

    public static boolean isDuplexTalkDevice(Context context, String devId) {
        return isTalkModeEnabled(context, devId);
    }

    public static boolean isSupportTalk(Context context, String devId) {
        return isTalkModeEnabled(context, devId);
    }

    public static boolean isSupportDuplexTalk(Context context, String devId) {
        return isTalkModeEnabled(context, devId);
    }

    public static boolean isDoubleDirectionEnabled(Context context, String devId) {
        return isTalkModeEnabled(context, devId);
    }

    /** Two-way talk can be switched on: a door device, or duplex talk turned on for it. */
    public static boolean isDeviceSupported(Context context, String devId) {
        // DataCenter supplies the type. A door-device type answers true without reading the
        // setting.
        return isDoubleTalkDevType(DataCenter.getInstance().getDevType(devId)) || isTalkModeEnabled(context, devId);
    }

    public static void setLowBatteryPush(Context context, String devId, boolean enable) {
        prefs(context).putBoolean(KEY_LOW_BATTERY_PUSH + devId, enable);
    }

    public static void saveLowBatteryPush(Context context, String devId, boolean enable) {
        setLowBatteryPush(context, devId, enable);
    }

    public static boolean isLowPowerTipEnabled(Context context, String devId) {
        // Low-battery push defaults to on when it was never set, unlike duplex talk, which
        // defaults to off.
        return prefs(context).getBoolean(KEY_LOW_BATTERY_PUSH + devId, true);
    }

    public static boolean shouldNotifyLowPower(Context context, String devId) {
        return isLowPowerTipEnabled(context, devId);
    }

    public static void setAlarmPushEnabled(Context context, String devId, boolean enable) {
        prefs(context).putBoolean(KEY_ALARM_PUSH + devId, enable);
    }

    /** The last battery level kept for the device (full when none was kept). */
    public static int getBattery(Context context, String devId) {
        // A device whose level was never stored reads as full (100) rather than empty.
        return prefs(context).getInt(KEY_BATTERY + devId, FULL_BATTERY);
    }

    public static int getBatteryLevel(Context context, String devId) {
        return getBattery(context, devId);
    }

    /** The user turned off the call screen of this doorbell (AlarmPushManager keeps the switch). */
    public static boolean isCallViewBlocked(String devId) {
        // The key puts the id before the suffix, the reverse of the other switches. The default of
        // true means the call screen is shown until the switch is stored as false.
        return !prefs(null).getBoolean(devId + KEY_CALL_VIEW, true);
    }
}
