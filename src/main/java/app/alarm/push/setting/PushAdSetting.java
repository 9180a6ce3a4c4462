/*
 * Static helpers over two independent sources. Availability comes from the build's manifest
 * meta-data, and the enabled flag is the user's stored choice. isAdEnabled does not consult
 * isAdAvailable, so it answers true by default even in builds without an ad unit.
 */
package app.alarm.push.setting;

import android.content.Context;
import android.text.TextUtils;

import app.base.util.SharedPrefsHelper;
import app.misc.FeatureFlags;

/**
 * The ad shown with alarm pushes: offered only when the build names an ad unit (manifest
 * meta-data "AD_UNIT_ID"); the user's choice is kept in the settings (on by default).
 */
public final class PushAdSetting {
    private static final String KEY_AD_ENABLED = "push_ad_enabled";

    /**
     * Not instantiable; every member is static.
     */
    private PushAdSetting() {
    }

    public static boolean isAdAvailable(Context context) {
        // A missing value and an empty one both count as no ad unit.
        return !TextUtils.isEmpty(FeatureFlags.getMetaData(context, "AD_UNIT_ID"));
    }

    public static boolean isAdEnabled(Context context) {
        return SharedPrefsHelper.getInstance(context).getBoolean(KEY_AD_ENABLED, true);
    }

    public static void setAdEnabled(Context context, boolean enabled) {
        SharedPrefsHelper.getInstance(context).putBoolean(KEY_AD_ENABLED, enabled);
    }
}
