/*
 * Reads named settings of the app through AppConfig.getString and turns them into booleans for
 * login options, the network speed display and the record icon. Every boolean check goes through
 * isEnabled, and the many names for the same check are aliases that always agree.
 */
package app.misc;

import android.content.Context;

import common.util.AppConfig;

/**
 * Build-time switches and settings of the app, kept as meta-data of the application element of
 * the manifest (for example SUPPORT_GLOBAL_TEL, SUPPORT_GOOGLE_AD, FACE_DETECT_SWITCH, APP_KEY).
 * A switch that is not set is off.
 */
public final class FeatureFlags {

    /**
     * Key names as written in the manifest meta-data; a typo here makes the check read an unset
     * value and stay off.
     */
    public static final String SUPPORT_FACEBOOK_LOGIN = "SUPPORT_FACEBOOK_LOGIN";
    public static final String SUPPORT_LINE_LOGIN = "SUPPORT_LINE_LOGIN";
    public static final String SHOW_NETWORK_SPEED = "SHOW_NETWORK_SPEED";
    public static final String WORD_RECORD_ICON = "WORD_RECORD_ICON";

    private FeatureFlags() {
    }

    /** The setting as text, null when not set. */
    public static String getString(Context context, String key) {
        return AppConfig.getString(context, key);
    }

    public static String getMetaData(Context context, String key) {
        return getString(context, key);
    }

    public static String getValue(Context context, String key) {
        return getString(context, key);
    }

    public static String getConfigValue(Context context, String key) {
        return getString(context, key);
    }

    /** True when the switch is set to true (or 1). */
    public static boolean isEnabled(Context context, String key) {
        String value = getString(context, key);
        // Case-insensitive for "true" but exact for "1", so "TRUE" and "1" switch on while "yes",
        // "0" or null leave it off.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    public static boolean isFeatureEnabled(Context context, String key) {
        return isEnabled(context, key);
    }

    public static boolean isFacebookSupported(Context context) {
        return isEnabled(context, SUPPORT_FACEBOOK_LOGIN);
    }

    public static boolean isLineSupported(Context context) {
        return isEnabled(context, SUPPORT_LINE_LOGIN);
    }

    /** Whether the live view shows the stream's network speed. */
    public static boolean isNetworkSpeedEnabled(Context context) {
        return isEnabled(context, SHOW_NETWORK_SPEED);
    }

    public static boolean isShowNetSpeed(Context context) {
        return isNetworkSpeedEnabled(context);
    }

    public static boolean isShowNetworkSpeed(Context context) {
        return isNetworkSpeedEnabled(context);
    }

    public static boolean showNetworkSpeed(Context context) {
        return isNetworkSpeedEnabled(context);
    }

    /** Whether the record button shows a word instead of an icon. */
    public static boolean isRecordIconEnabled(Context context) {
        return isEnabled(context, WORD_RECORD_ICON);
    }

    public static boolean isTextRecordIcon(Context context) {
        return isRecordIconEnabled(context);
    }

    public static boolean useWordRecordIcon(Context context) {
        return isRecordIconEnabled(context);
    }
}
