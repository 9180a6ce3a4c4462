/*
 * Classifies devices by their type number, and by device id by looking the type up in DataCenter
 * and adding per-device preferences. Many public methods are aliases that give the same answer as
 * one base check, mostly isWbsType, so changing a base check changes all its aliases. The id-based
 * methods read preferences saved under a prefix plus the device id, and the supportListMode switch
 * is shared mutable state.
 */
package app.misc;

import android.content.Context;

import com.mobile.main.DataCenter;

import app.base.util.SharedPrefsHelper;
import app.sdk.device.manager.cache.CacheUtils;

/**
 * Device kinds by type number and by what is known of a device: base stations (the 0x1231xxxx
 * family; 0x12310003 is the IoT base station, the gateway), multi-channel devices (base
 * stations, and devices whose "MultiChannel" setting is 1), door devices (vertical video, see
 * CacheUtils) and fisheye types.
 */
public final class DeviceTypeUtil {
    /**
     * Keeps the top 16 bits: 0x12310003 & 0xFFFF0000 is 0x12310000, a base station, while
     * 0x12320001 gives 0x12320000 and is not.
     */
    private static final int FAMILY_MASK = 0xFFFF0000;
    private static final int FAMILY_BASE_STATION = 0x12310000;
    private static final int TYPE_IOT_BASE_STATION = 0x12310003;
    private static final int TYPE_FISHEYE_BASE_STATION = 0x12310204;
    private static final String KEY_MULTI_CHANNEL = "MultiChannel";

    /** Whether the device list offers its list layout next to the grid. */
    public static boolean supportListMode = true;

    private DeviceTypeUtil() {
    }

    // ------------------------------------------------------------------ by type

    public static boolean isWbsType(int type) {
        return (type & FAMILY_MASK) == FAMILY_BASE_STATION;
    }

    public static boolean isWbsDevice(int type) {
        return isWbsType(type);
    }

    public static boolean checkDeviceType(int type) {
        return isWbsType(type);
    }

    public static boolean isGatewayType(int type) {
        return type == TYPE_IOT_BASE_STATION;
    }

    public static boolean isIotType(int type) {
        return isGatewayType(type);
    }

    public static boolean isIotDevice(int type) {
        return isGatewayType(type);
    }

    /** Devices that hold channels (base stations). */
    public static boolean isMultiChannelType(int type) {
        return isWbsType(type);
    }

    public static boolean isMultiChannel(int type) {
        return isMultiChannelType(type);
    }

    public static boolean isMultiChannelDevice(int type) {
        return isMultiChannelType(type);
    }

    public static boolean isNvrType(int type) {
        return isMultiChannelType(type);
    }

    /** Channel devices: their pages name the channel beside the device. */
    public static boolean isSpecialType(int type) {
        return isMultiChannelType(type);
    }

    public static boolean isSpecialDevice(int type) {
        return isSpecialType(type);
    }

    public static boolean isSupportedType(int type) {
        return isSpecialType(type);
    }

    /** IoT devices are added to base stations. */
    public static boolean isSupported(int type) {
        return isWbsType(type);
    }

    public static boolean isFishEyeType(int type) {
        // TYPE_FISHEYE_BASE_STATION is also a base-station type, so that device is both a fisheye
        // and a multi-channel type.
        return type == 9 || type == 10 || type == 17 || type == TYPE_FISHEYE_BASE_STATION;
    }

    public static boolean isPanoramaType(int type) {
        return isFishEyeType(type);
    }

    /** Sleeping battery devices get a stream tracker while their page is open. */
    public static boolean isTrackedDeviceType(int type) {
        return CacheUtils.isSleepDevice(type);
    }

    /** Door devices record no days to pick in a calendar. */
    public static boolean isCalendarUnsupported(int type) {
        return CacheUtils.isDoorLock(type) || CacheUtils.isIdrType(type) || CacheUtils.isPeephole(type);
    }

    /** Base-station channels and battery devices keep the network mode they came with. */
    public static boolean isNetworkModeFixed(int type) {
        return isWbsType(type) || CacheUtils.isSleepDevice(type);
    }

    /** Mains-powered cameras get the offline help entry (battery devices are asleep, not offline). */
    public static boolean isOfflineHelpType(int type) {
        // Always the opposite of isNetworkModeFixed.
        return !CacheUtils.isSleepDevice(type) && !isWbsType(type);
    }

    /** Channels after the first of a recorder are digital (network) channels. */
    public static boolean isDigitalChannel(int channelIndex) {
        // Index 0 gives false and 1 or more gives true.
        return channelIndex > 0;
    }

    // ------------------------------------------------------------------ by device

    private static int typeOf(String devId) {
        // The type comes from DataCenter, so the answers below follow whatever type it holds for
        // the id.
        return DataCenter.getInstance().getDevType(devId);
    }

    private static boolean multiChannelSetting(Context context, String devId) {
        // The default -1 makes a device with nothing saved count as single-channel, and only the
        // stored value 1 counts.
        return SharedPrefsHelper.getInstance(context).getInt(KEY_MULTI_CHANNEL + devId, -1) == 1;
    }

    public static boolean isWbsDevice(Context context, String devId) {
        return isWbsType(typeOf(devId));
    }

    public static boolean isMultiChannelDevice(Context context, String devId) {
        // Either the type or the saved setting makes a device multi-channel, so a device of any
        // type can be switched on by the preference.
        return isMultiChannelType(typeOf(devId)) || multiChannelSetting(context, devId);
    }

    public static boolean isNvrDevice(Context context, String devId) {
        return isMultiChannelDevice(context, devId);
    }

    public static boolean isMultiChannelSn(Context context, String devId) {
        return isMultiChannelDevice(context, devId);
    }

    public static boolean isCloudChannelDevice(Context context, String devId) {
        return isMultiChannelDevice(context, devId);
    }

    /**
     * Unlike isMultiChannelDevice, this looks only at the saved setting and ignores the type.
     */
    public static boolean isSharedChannel(Context context, String devId) {
        return multiChannelSetting(context, devId);
    }

    public static boolean isSpecialDevice(Context context, String devId) {
        return isMultiChannelDevice(context, devId);
    }

    public static boolean isSpecialHardware(Context context, String devId) {
        return isMultiChannelDevice(context, devId);
    }

    /** Door devices show their video upright. */
    public static boolean isPortraitDevice(Context context, String devId) {
        int type = typeOf(devId);
        return CacheUtils.isDoorLock(type) || CacheUtils.isIdrType(type) || CacheUtils.isPeephole(type);
    }

    public static boolean isPanoramaDevice(Context context, String devId) {
        // A fisheye type always counts, and any other device counts when its
        // "is_monitor_page_show_panorama" preference for that id is true.
        return isFishEyeType(typeOf(devId))
                || SharedPrefsHelper.getInstance(context).getBoolean("is_monitor_page_show_panorama" + devId, false);
    }

    /** A door lock in duplex talk has no press-to-talk label. */
    public static boolean isHideTalkText(Context context, String devId) {
        return CacheUtils.isDoorLock(typeOf(devId)) && CacheUtils.isTalkModeEnabled(context, devId);
    }
}
