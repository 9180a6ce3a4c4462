/*
 * Keeps the user's consent to the privacy terms as a boolean in a private preferences file, and
 * returns the addresses of the service and privacy terms read through AppConfig. The second half
 * checks the settings that alarm notifications rely on: Bluetooth on and permitted, drawing over
 * other apps, and exemption from battery optimisation. It also opens the settings pages where the
 * user can change them. The many paired names only forward to isAgreed, setAgreed, getServiceUrl
 * or getPrivacyUrl, so a change made in one of those applies to all its aliases.
 */
package app.misc;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.mobile.main.MyApplication;

import common.util.AppConfig;

/**
 * The user's consent to the privacy terms, where the terms are read, and the system settings
 * that alarm notifications depend on (notifications, pop-up, background run, Bluetooth).
 */
public final class NotifyPermissionHelper {

    /**
     * Name of the preferences file; every consent read and write goes through prefs, so this file
     * holds only the consent key.
     */
    public static final String PREFS = "privacy_agreement";
    public static final String KEY_AGREED = "privacy_agreed";
    /** Keys of the manifest meta-data (read through AppConfig) holding the addresses of the terms. */
    public static final String SERVICE_AGREEMENT_URL = "SERVICE_AGREEMENT_URL";
    public static final String PRIVACY_POLICY_URL = "PRIVACY_POLICY_URL";

    private NotifyPermissionHelper() {
    }

    // ---- privacy terms ----

    public static boolean isAgreed(Context context) {
        // Until setAgreed has been called the key is absent, and the user counts as not agreed.
        return prefs(context).getBoolean(KEY_AGREED, false);
    }

    public static void setAgreed(Context context, boolean agreed) {
        // apply writes to disk in the background, but a read right after it in this process
        // already sees the new value.
        prefs(context).edit().putBoolean(KEY_AGREED, agreed).apply();
    }

    public static boolean isPrivacyAgreed(Context context) {
        return isAgreed(context);
    }

    public static void setPrivacyAgreed(Context context, boolean agreed) {
        setAgreed(context, agreed);
    }

    public static String getServiceUrl(Context context) {
        return AppConfig.getString(context, SERVICE_AGREEMENT_URL);
    }

    public static String getServiceAgreementUrl(Context context) {
        return getServiceUrl(context);
    }

    public static String getUserAgreementUrl(Context context) {
        return getServiceUrl(context);
    }

    public static String getPrivacyUrl(Context context) {
        return AppConfig.getString(context, PRIVACY_POLICY_URL);
    }

    public static String getPrivacyPolicyUrl(Context context) {
        return getPrivacyUrl(context);
    }

    private static SharedPreferences prefs(Context context) {
        // The file is looked up on the application context, so an activity, a service or the
        // application itself all reach the same preferences.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---- system settings for alarm notifications ----

    public static boolean isBluetoothEnabled() {
        // getDefaultAdapter returns null on hardware without Bluetooth, which counts here as
        // Bluetooth off.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isBluetoothPermissionGranted() {
        // Uses the application-wide context so no caller context is needed; when MyApplication has
        // none yet, the answer is false.
        Context context = MyApplication.getAppContext();
        if (context == null) {
            return false;
        }
        // From Android 12 (S), scanning and connecting are separate runtime permissions and both
        // must be granted; earlier versions gate Bluetooth scans on fine location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return isGranted(context, Manifest.permission.BLUETOOTH_SCAN)
                    && isGranted(context, Manifest.permission.BLUETOOTH_CONNECT);
        }
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the app may draw over other apps (alarm pop-ups). */
    public static boolean isPopupAllowed(Context context) {
        // Reflects the draw-over-other-apps switch the user sets in system settings; no runtime
        // permission dialog grants it.
        return Settings.canDrawOverlays(context);
    }

    /** Whether the system leaves the app out of battery optimisation, so it may run in the background. */
    public static boolean isBackgroundRunAllowed(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing power service counts as not allowed.
        return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /** Opens the app's notification settings, where the user can allow notifications. */
    public static void requestNotifyPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        // The flag is always added so an application context works too; an exception from
        // startActivity reaches the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the app's page of the system settings. */
    public static void openSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
