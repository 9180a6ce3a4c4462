/*
 * Static helpers used across the screens, with three pieces of shared state: lastClickTime for the
 * tap guard, settings read and written through SharedPrefsHelper under the KEY_ constants, and
 * device login data handed to FunSDK. Many public methods are aliases that forward to a single
 * implementation (for example dpToPx, isEmpty, isValidSn, saveDevLoginInfo, useNewCloudWeb), so a
 * change of behavior belongs in that implementation and then reaches every alias. The checks
 * return false on null input rather than throw. The REST helpers all build on getApiBaseUrl and
 * getLanguage, so every request shares one base address and one language parameter.
 */
package app.base.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;

import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.DataCenter;

import java.io.File;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import app.codec.ByteCodec;

/**
 * Small helpers shared by the screens: screen sizes and units, text checks (serial numbers,
 * e-mail, phone), device login info kept by the SDK, app/package facts, Wi-Fi security
 * helpers and bitmap helpers.
 */
public class CommonUtils {
    /**
     * Settings keys under which SharedPrefsHelper stores the install id, the cloud-page switch,
     * the server address override and the password hint version.
     */
    private static final String KEY_APP_UUID = "app_uuid";
    private static final String KEY_NEW_CLOUD_WEB = "use_new_cloud_web";
    private static final String KEY_API_BASE_URL = "api_base_url";
    private static final String KEY_PWD_HINT_VERSION = "pwd_hint_version";
    /** Base URL of the REST server when no setting overrides it (system property app.api.base). */
    private static final String DEFAULT_API_BASE_URL = "http://localhost:8080";

    /** Device serial numbers: letters and digits, 16 to 32 characters. */
    private static final Pattern SN_PATTERN = Pattern.compile("^[0-9a-zA-Z]{16,32}$");
    /**
     * A local part of letters, digits and ._%+-, then a domain with at least one dot, ending in a
     * label of two or more letters.
     */
    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");
    /**
     * An optional leading '+', then 5 to 15 digits and nothing else, so spaces or dashes inside
     * the number make it fail.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^\\+?[0-9]{5,15}$");
    /**
     * An optional minus sign and at least one digit; no plus sign, decimals or spaces.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("^-?[0-9]+$");

    /**
     * In milliseconds; together with lastClickTime this is the state behind isFastClick.
     */
    private static final long FAST_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    // ------------------------------------------------------------------ screen and units

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        // widthPixels of the resources' display metrics, which follow the current orientation.
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getScreenWidthPx(Context context) {
        return getScreenWidth(context);
    }

    public static int getScreenHeightPx(Context context) {
        return getScreenHeight(context);
    }

    public static int getDisplayWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getDisplayHeight(Context context) {
        return getScreenHeight(context);
    }

    /** Height of the whole display, system bars included. */
    public static int getRealScreenHeight(Context context) {
        // getRealMetrics measures the full display, while getScreenHeight uses the resource
        // metrics, which can leave out the system bars; without a window service the latter is
        // returned.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return getScreenHeight(context);
        }
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return dimenByName(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return dimenByName(context, "navigation_bar_height");
    }

    private static int dimenByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        // Looks the platform dimension up by name and gives 0 when the system defines no such
        // resource, so callers get 0 rather than an exception.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: at density 2.75,
        // 10 dp is 27.5 + 0.5, which casts to 28.
        return (int) (dp * metrics(context).density + 0.5F);
    }

    public static int dpToPx(float dp, Context context) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int pxToDp(Context context, int px) {
        // Rounds the same way as dpToPx: 28 px at density 2.75 is 10.18 + 0.5, which casts to 10.
        return (int) (px / metrics(context).density + 0.5F);
    }

    public static int px2dp(Context context, int px) {
        return pxToDp(context, px);
    }

    public static int toDp(Context context, int px) {
        return pxToDp(context, px);
    }

    public static int spToPx(Context context, float sp) {
        // applyDimension follows the user's font scale, and the float is truncated by the cast
        // rather than rounded as in dpToPx.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context));
    }

    /** The system screen brightness, 0 to 255. */
    public static int getSystemBrightness(Context context) {
        try {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            // Full brightness is assumed when the setting is missing.
            return 255;
        }
    }

    public static int getBrightness(Context context) {
        return getSystemBrightness(context);
    }

    public static int getScreenBrightness(Context context) {
        return getSystemBrightness(context);
    }

    // ------------------------------------------------------------------ context state

    /** False when the context is an activity that is finishing or destroyed (or null). */
    public static boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        }
        Context c = context;
        // Unwraps ContextWrapper layers until an Activity is reached, stopping at a missing or
        // self-referencing base context so the loop always ends.
        while (!(c instanceof Activity) && c instanceof ContextWrapper
                && ((ContextWrapper) c).getBaseContext() != null && ((ContextWrapper) c).getBaseContext() != c) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (c instanceof Activity) {
            Activity activity = (Activity) c;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        // A context with no activity under it, such as the application context, counts as alive.
        return true;
    }

    /** True when the activity of that class name is at the top of this app's task. */
    public static boolean isTopActivity(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // getAppTasks lists only this app's tasks, and the match is on the full class name of each
        // task's top activity.
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            if (info != null && info.topActivity != null && className.equals(info.topActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isActivityOnTop(Context context, String className) {
        return isTopActivity(context, className);
    }

    /** True when an activity of that class name is in one of this app's tasks. */
    public static boolean isActivityRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            if (info == null) {
                continue;
            }
            // Unlike isTopActivity, the root activity of a task also counts; an activity that is
            // neither the top nor the root of any task is not found.
            if ((info.topActivity != null && className.equals(info.topActivity.getClassName()))
                    || (info.baseActivity != null && className.equals(info.baseActivity.getClassName()))) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Asks for as many entries as exist and compares each service's full class name; a null
        // list counts as not running.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service != null && className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Guards buttons against a second tap within half a second. */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        // lastClickTime moves only on an accepted tap, so a burst is measured from the last
        // accepted tap: taps at 0, 300 and 600 ms give false, true and false. The first call
        // passes because lastClickTime starts at 0, and the method is synchronized so two threads
        // cannot both pass.
        boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
        if (!fast) {
            lastClickTime = now;
        }
        return fast;
    }

    public static boolean isFastDoubleClick() {
        return isFastClick();
    }

    // ------------------------------------------------------------------ text checks

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isStringEmpty(String s) {
        return isEmpty(s);
    }

    public static boolean isEmptyString(String s) {
        return isEmpty(s);
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    /** Null, empty or the text "null". */
    public static boolean isStringNull(String s) {
        // The text is trimmed before the comparison, so " NULL " also counts as null text.
        return isEmpty(s) || "null".equalsIgnoreCase(s.trim());
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        // Whitespace-only text is blank here, although isEmpty calls it non-empty.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isValidString(String s) {
        // Rejects null, empty and whitespace-only text, and the word null in any case.
        return !isStringNull(s) && !isBlank(s);
    }

    public static boolean isNumeric(String s) {
        return s != null && NUMBER_PATTERN.matcher(s).matches();
    }

    public static boolean isValidDevType(String s) {
        if (!isNumeric(s)) {
            return false;
        }
        // Digits that overflow an int, such as eleven nines, pass isNumeric but fail here.
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isSamePassword(String pwd, String confirm) {
        // A null first argument gives false, and a null confirmation fails equals.
        return pwd != null && pwd.equals(confirm);
    }

    public static boolean isEmail(String s) {
        // Surrounding spaces are trimmed before matching.
        return s != null && EMAIL_PATTERN.matcher(s.trim()).matches();
    }

    public static boolean isEmailValid(String s) {
        return isEmail(s);
    }

    public static boolean isPhoneNumber(String s) {
        return s != null && PHONE_PATTERN.matcher(s.trim()).matches();
    }

    /** The number against the country's rule (a regular expression); without a rule, the plain form. */
    public static boolean isPhoneValid(String phone, String rule) {
        if (phone == null) {
            return false;
        }
        // Without a rule, the generic PHONE_PATTERN form decides.
        if (TextUtils.isEmpty(rule)) {
            return isPhoneNumber(phone);
        }
        try {
            // The rule is compiled on every call and must match the whole trimmed number. A rule
            // that is not a valid expression throws a PatternSyntaxException, and the check then
            // falls back to the generic form.
            return Pattern.compile(rule).matcher(phone.trim()).matches();
        } catch (RuntimeException e) {
            return isPhoneNumber(phone);
        }
    }

    public static boolean checkPhoneNumber(String phone, String rule) {
        return isPhoneValid(phone, rule);
    }

    public static boolean isValidPhoneNumber(String phone, String rule) {
        return isPhoneValid(phone, rule);
    }

    /** A device serial number: letters and digits, 16 to 32 characters. */
    public static boolean isValidSn(String sn) {
        // Trimmed first, so surrounding spaces are allowed; a devId that carries an '@' suffix
        // does not match.
        return sn != null && SN_PATTERN.matcher(sn.trim()).matches();
    }

    public static boolean isSn(String sn) {
        return isValidSn(sn);
    }

    public static boolean isSnValid(String sn) {
        return isValidSn(sn);
    }

    public static boolean isValidDevSn(String sn) {
        return isValidSn(sn);
    }

    public static boolean isDeviceSn(String sn) {
        return isValidSn(sn);
    }

    /** Devices added by serial number (not by IP or domain) support the split view. */
    public static boolean isSupportedDevice(String sn) {
        return isValidSn(sn);
    }

    /** A local token is valid when present and not the text "null". */
    public static boolean isTokenValid(String token) {
        return !isStringNull(token) && !isBlank(token);
    }

    private static boolean matchesDate(String text, String pattern) {
        if (isBlank(text)) {
            return false;
        }
        // setLenient(false) makes out-of-range fields fail instead of rolling over into the next
        // month or hour, and the fixed locale keeps the result the same whatever language the
        // device uses.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setLenient(false);
        try {
            format.parse(text.trim());
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /** "yyyy-MM-dd" with or without a time after it. */
    public static boolean isValidDate(String text) {
        return matchesDate(text, "yyyy-MM-dd HH:mm:ss") || matchesDate(text, "yyyy-MM-dd");
    }

    public static boolean isValidDateTime(String text) {
        return isValidDate(text);
    }

    public static boolean isFileExist(String path) {
        // Null or empty paths give false without touching the file system.
        return !isEmpty(path) && new File(path).exists();
    }

    // ------------------------------------------------------------------ formatting

    public static String formatDate(String pattern, Date date) {
        // A new SimpleDateFormat is made on every call, so no formatter is shared between threads;
        // it uses the device's default locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatFileSize(long size) {
        // Zero and negative sizes both give "0B".
        if (size <= 0) {
            return "0B";
        }
        // Units step by 1024 and keep at most two decimals, with trailing zeros dropped: 1536
        // gives 1.5KB, and 1048576 gives 1MB.
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /** Seconds of run time as {days, hours, minutes}. */
    public static int[] toDayHourMinute(int seconds) {
        int s = Math.max(seconds, 0);
        // Leftover seconds are dropped and negative input counts as 0: 90061 gives {1, 1, 1}.
        return new int[]{s / 86400, (s % 86400) / 3600, (s % 3600) / 60};
    }

    public static int[] splitTime(int seconds) {
        return toDayHourMinute(seconds);
    }

    /** Hides a secret behind as many '*' as it has characters. */
    public static String hideText(String text) {
        // Gives one '*' per character, so the length stays visible; null gives an empty string.
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }

    public static String maskText(String text) {
        return hideText(text);
    }

    /** Account names: an e-mail keeps its first characters and the domain, a long name its ends. */
    public static String formatDisplayText(String text) {
        if (isEmpty(text)) {
            return "";
        }
        int at = text.indexOf('@');
        // An '@' at index 0 is not treated as an e-mail.
        if (at > 0) {
            String name = text.substring(0, at);
            String shown = name.length() <= 3 ? name.substring(0, 1) : name.substring(0, 3);
            return shown + "***" + text.substring(at);
        }
        // Text longer than seven characters keeps three characters at the start and four at the
        // end, so abcdefghijk becomes abc****hijk; shorter text is returned unchanged.
        if (text.length() > 7) {
            return text.substring(0, 3) + "****" + text.substring(text.length() - 4);
        }
        return text;
    }

    /** The device id as shown to the user: without what follows an '@'. */
    public static String formatDevId(String devId) {
        if (devId == null) {
            return "";
        }
        int at = devId.indexOf('@');
        // Cuts at the first '@'. Text without one is returned whole, and an '@' at index 0 leaves
        // an empty string.
        return at >= 0 ? devId.substring(0, at) : devId;
    }

    public static String formatSn(String sn) {
        return formatDevId(sn);
    }

    /** A serial number shown as a name: its first and last four characters. */
    public static String toDisplayName(String sn) {
        String id = formatDevId(sn);
        if (id.length() <= 8) {
            return id;
        }
        // Ids longer than eight characters are shortened, so ABCDEFGHIJKLMNOP becomes ABCD...MNOP.
        return id.substring(0, 4) + "..." + id.substring(id.length() - 4);
    }

    /** The name a new device gets from its serial number. */
    public static String getDefaultName(String sn) {
        return toDisplayName(sn);
    }

    public static String getDefaultDeviceName(String sn) {
        return getDefaultName(sn);
    }

    /** The device's name in the device list, else its default name. */
    public static String getDeviceName(String devId) {
        // Looks the id up in the DataCenter device list and turns the stored name bytes into text
        // through ByteCodec.decodeUtf8Text.
        SDBDeviceInfo info = DataCenter.getInstance().findDeviceInfo(devId);
        if (info != null) {
            String name = ByteCodec.decodeUtf8Text(info.st_1_Devname);
            if (!isBlank(name)) {
                return name;
            }
        }
        // A missing device or a blank name falls back to the shortened id from toDisplayName.
        return getDefaultName(devId);
    }

    public static String getDisplayName(String devId) {
        return getDeviceName(devId);
    }

    // ------------------------------------------------------------------ device login info (kept by the SDK)

    /** Keeps the user name and password the app logs into the device with. */
    public static void saveDevLoginInfo(String devId, String user, String pwd) {
        // Before FunSDK stores them for this devId, an empty user name is replaced by admin and a
        // null password by an empty string.
        FunSDK.DevSetLocalPwd(devId, TextUtils.isEmpty(user) ? "admin" : user, pwd == null ? "" : pwd);
    }

    public static void saveLoginCredentials(String devId, String user, String pwd) {
        saveDevLoginInfo(devId, user, pwd);
    }

    public static void saveDeviceCredentials(String devId, String user, String pwd) {
        saveDevLoginInfo(devId, user, pwd);
    }

    public static void saveDeviceCredential(String devId, String user, String pwd) {
        saveDevLoginInfo(devId, user, pwd);
    }

    public static void saveDevicePassword(String devId, String user, String pwd) {
        saveDevLoginInfo(devId, user, pwd);
    }

    public static void saveDevUserPwd(String devId, String user, String pwd) {
        saveDevLoginInfo(devId, user, pwd);
    }

    public static void savePassword(String devId, String user, String pwd) {
        saveDevLoginInfo(devId, user, pwd);
    }

    public static void setDeviceLoginInfo(String devId, String user, String pwd) {
        saveDevLoginInfo(devId, user, pwd);
    }

    public static void setDevicePassword(String devId, String user, String pwd) {
        saveDevLoginInfo(devId, user, pwd);
    }

    public static void putString(String devId, String user, String pwd) {
        saveDevLoginInfo(devId, user, pwd);
    }

    public static void initDeviceLogin(String devId, String user, String pwd) {
        saveDevLoginInfo(devId, user, pwd);
    }

    /** Decrypts the login info a device sends (GetRandomUser), keyed by its serial number. */
    public static String decryptDevInfo(String sn, String info) {
        // Null or empty arguments give null without calling the SDK.
        if (isEmpty(sn) || isEmpty(info)) {
            return null;
        }
        return FunSDK.DecDevInfo(sn, info);
    }

    public static String decryptInfo(String sn, String info) {
        return decryptDevInfo(sn, info);
    }

    public static String decodeRandomUser(String sn, String info) {
        return decryptDevInfo(sn, info);
    }

    /** Version of the "change the device password" hint; raised when the hint changes. */
    public static int getPwdHintVersion(Context context) {
        // Gives 1 when nothing has been stored yet.
        return SharedPrefsHelper.getInstance(context).getInt(KEY_PWD_HINT_VERSION, 1);
    }

    // ------------------------------------------------------------------ Wi-Fi

    /** Strips the quotes Android puts around an SSID. */
    public static String formatSsid(String ssid) {
        if (ssid == null) {
            return "";
        }
        String s = ssid.trim();
        // Quotes are removed only when they wrap both ends of the trimmed text, and only one pair
        // is removed.
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            s = s.substring(1, s.length() - 1);
        }
        return s;
    }

    /** Security of a scan result's capabilities: 0 open, 1 WPA/WPA2, 2 WPA3/SAE, 3 WEP, 4 enterprise. */
    public static int getEncryptType(String capabilities) {
        if (capabilities == null) {
            return 0;
        }
        String c = capabilities.toUpperCase(Locale.ENGLISH);
        // The order matters because a capability string can name several schemes. WEP wins over
        // all others, EAP over SAE, and SAE over WPA, so a transition network listing both SAE and
        // PSK gives 2.
        if (c.contains("WEP")) {
            return 3;
        } else if (c.contains("EAP")) {
            return 4;
        } else if (c.contains("SAE")) {
            return 2;
        } else if (c.contains("WPA") || c.contains("PSK")) {
            return 1;
        }
        return 0;
    }

    public static int getSecurityType(String capabilities) {
        return getEncryptType(capabilities);
    }

    /** A WEP key given as 10 or 26 hex digits becomes the characters they stand for. */
    public static String convertWepKey(String key) {
        // Any even-length run of hex digits is converted at two digits per character, so 4142
        // becomes AB; other text, null included, is returned unchanged.
        if (key == null || key.length() % 2 != 0 || !key.matches("[0-9a-fA-F]+")) {
            return key;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < key.length(); i += 2) {
            sb.append((char) Integer.parseInt(key.substring(i, i + 2), 16));
        }
        return sb.toString();
    }

    public static String getMacAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the wlan0 interface is read, and a null hardware address stops the search.
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null) {
                    break;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Each byte prints as two upper-case hex digits, and the bytes are joined by
                    // colons.
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        // Returned when wlan0 is absent, has no address, or the lookup throws.
        return "02:00:00:00:00:00";
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        // From API 28 the platform's location switch decides. On earlier versions, location counts
        // as on when either the GPS or the network provider is enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return lm.isLocationEnabled();
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // Checks the active network's internet capability; missing capabilities give false.
        return nc != null && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // True whenever the active network's transport is Wi-Fi, even if that network has no
        // internet access.
        return nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    // ------------------------------------------------------------------ app facts

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppPackage(Context context) {
        return context.getPackageName();
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 ask for basic package info only; the result is null when the package manager
            // cannot find this package.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // Gives an empty string rather than null when the version name is unavailable.
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static String getAppVersion(Context context) {
        return getAppVersionName(context);
    }

    public static String getVersionName(Context context) {
        return getAppVersionName(context);
    }

    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // Uses the int versionCode field; 0 when the package info could not be read.
        return info != null ? info.versionCode : 0;
    }

    public static int getVersionCode(Context context) {
        return getAppVersionCode(context);
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getAppDataDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /** A random id made once per install and kept in the settings. */
    public static String getAppUuid(Context context) {
        SharedPrefsHelper prefs = SharedPrefsHelper.getInstance(context);
        String uuid = prefs.getString(KEY_APP_UUID, "");
        // Created on the first call, or whenever the stored value is empty, and saved so that
        // later calls return the same id.
        if (isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            prefs.putString(KEY_APP_UUID, uuid);
        }
        return uuid;
    }

    public static String getDeviceKey(Context context) {
        return getAppUuid(context);
    }

    /** The build for outside the home market: any system language other than Chinese. */
    public static boolean isOverseasVersion(Context context) {
        // Reads the first locale of the resources' configuration, which can differ from the
        // Locale.getDefault() used by getSystemLanguage.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return !"zh".equalsIgnoreCase(locale.getLanguage());
    }

    /** Language code of the system: "zh_CN" style for Chinese, the language alone otherwise. */
    public static String getSystemLanguage() {
        Locale locale = Locale.getDefault();
        if ("zh".equalsIgnoreCase(locale.getLanguage())) {
            String country = locale.getCountry();
            // Chinese keeps its region in upper case, so zh with TW gives zh_TW and zh without a
            // region gives zh_CN; other languages drop the region, so en_US gives en.
            return TextUtils.isEmpty(country) ? "zh_CN" : "zh_" + country.toUpperCase(Locale.ENGLISH);
        }
        return locale.getLanguage();
    }

    public static String getLanguage() {
        return getSystemLanguage();
    }

    public static String getAppLanguage() {
        return getSystemLanguage();
    }

    public static boolean isChannelEnabled(String channelId, Context context) {
        // When notifications are switched off for the whole app, every channel counts as disabled.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = nm != null ? nm.getNotificationChannel(channelId) : null;
            // A channel that has not been created yet counts as enabled; only importance NONE
            // turns a channel off.
            return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return true;
    }

    public static boolean isPushEnabled(String channelId, Context context) {
        return isChannelEnabled(channelId, context);
    }

    // ------------------------------------------------------------------ cloud pages and server

    /** Whether the cloud storage pages open the new web page; a setting, on unless turned off. */
    public static boolean useNewCloudWeb() {
        Context context = com.mobile.main.MyApplication.getAppContext();
        // Without an application context the new page is used, the same as when the setting was
        // never turned off.
        return context == null || SharedPrefsHelper.getInstance(context).getBoolean(KEY_NEW_CLOUD_WEB, true);
    }

    public static boolean isNewCloudWeb() {
        return useNewCloudWeb();
    }

    public static boolean isNewCloudPage() {
        return useNewCloudWeb();
    }

    public static boolean isNewCloudServer() {
        return useNewCloudWeb();
    }

    public static boolean isNewCloudUi() {
        return useNewCloudWeb();
    }

    public static boolean isCloudV2() {
        return useNewCloudWeb();
    }

    /** The REST server base URL: the setting, else the system property app.api.base. */
    public static String getApiBaseUrl(Context context) {
        String url = SharedPrefsHelper.getInstance(context).getString(KEY_API_BASE_URL, "");
        if (isEmpty(url)) {
            // A saved setting wins; otherwise the system property app.api.base is used, and
            // failing that the built-in default.
            url = System.getProperty("app.api.base", DEFAULT_API_BASE_URL);
        }
        // One trailing slash is cut so that the paths appended by the URL builders do not end up
        // with a double slash.
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** The request that resolves a scanned code (already URL-encoded) into device info. */
    public static String buildUrl(Context context, String encodedCode) {
        // The code is appended as is, so encoding stays the caller's job; lang comes from
        // getLanguage.
        return getApiBaseUrl(context) + "/device/qrcode?content=" + encodedCode
                + "&lang=" + getLanguage();
    }

    /** The request that asks a verification code for the token of a scanned code. */
    public static String getVerifyCodeUrl(Context context, String encodedToken) {
        return getApiBaseUrl(context) + "/account/verify-code?token=" + encodedToken
                + "&lang=" + getLanguage();
    }

    /** The parameters every REST request carries: platform, app version and language. */
    public static Map<String, String> getCommonParam() {
        // A new map is built on every call, so callers may add their own entries to it.
        Map<String, String> params = new HashMap<>();
        params.put("platform", "android");
        params.put("lang", getLanguage());
        Context context = com.mobile.main.MyApplication.getAppContext();
        // appVer and uuid are added only when the application context exists, and getAppUuid may
        // create and save the id on first use.
        if (context != null) {
            params.put("appVer", getAppVersionName(context));
            params.put("uuid", getAppUuid(context));
        }
        return params;
    }

    // ------------------------------------------------------------------ files and bitmaps

    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // file: URIs carry the path directly.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // Other URIs are queried for the DATA column, and the try-with-resources closes the
        // cursor. An empty result, a missing column or a runtime error falls through to
        // uri.getPath().
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException ignored) {
        }
        return uri.getPath();
    }

    public static Bitmap decodeBitmap(Context context, String path, BitmapFactory.Options options) {
        // A missing file gives null before BitmapFactory is called. The options are passed through
        // unchanged, so the caller controls sampling and bounds-only decoding.
        if (!isFileExist(path)) {
            return null;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    /** Decodes a picture file, sampled down so that it is not much larger than the size asked. */
    public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
        if (!isFileExist(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // The sample doubles as long as halving again still meets both requested sizes. A
            // 4000x3000 file asked at 1000x750 gets 2, then 4, and stops before 8, so it decodes
            // at 1000x750. Non-positive sizes keep sample 1, which decodes the full picture.
            while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        return decodeBitmap(path, reqWidth, reqHeight);
    }

    public static Bitmap loadScaledBitmap(String path, int reqWidth, int reqHeight) {
        return decodeBitmap(path, reqWidth, reqHeight);
    }

    /**
     * Renders a view (the OSD text) to a dot matrix: one bit per pixel, rows from the top,
     * each row padded to whole bytes, the high bit first; a bit is set where the view draws.
     * Null when the view has no size yet.
     */
    public static byte[] captureView(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        int width = view.getWidth();
        int height = view.getHeight();
        // The view is drawn into an ARGB_8888 bitmap so that each pixel's alpha can be read.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Each row takes whole bytes, so a width of 10 uses 2 bytes per row.
        int rowBytes = (width + 7) / 8;
        byte[] dots = new byte[rowBytes * height];
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            // Reads one row of pixels at a time into a reused buffer.
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                // A bit is set when the pixel's alpha is at least 0x80, whatever its color. For
                // example, x = 9 goes to byte 1 of the row with mask 0x80 >> 1 = 0x40.
                if ((row[x] >>> 24) >= 0x80) {
                    dots[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        // The temporary bitmap is recycled, and only the dot array is returned.
        bitmap.recycle();
        return dots;
    }

    public static byte[] getViewBytes(View view) {
        return captureView(view);
    }

    public static byte[] toDotBytes(View view) {
        return captureView(view);
    }
}
