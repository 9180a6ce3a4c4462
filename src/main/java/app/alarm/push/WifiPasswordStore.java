/*
 * Keeps strings in one private SharedPreferences file: fixed keys for the last account, prefixed
 * keys per account and per Wi-Fi name, and a newline-joined list of recent accounts. The singleton
 * binds the preferences to the application context of its first caller, so the Context parameters
 * of the methods are not used. A missing key reads as an empty string, and saving null stores an
 * empty string.
 */
package app.alarm.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Passwords the app remembers, in its private preferences: the password of the account logged in
 * last (and of the WeChat login), the password of each account used on this phone with the list
 * of those accounts (newest first), and the password of each Wi-Fi network the user typed one for.
 */
public final class WifiPasswordStore {

    /**
     * Renaming any of these keys or prefixes leaves values saved under the old names unread.
     */
    public static final String PREFS = "password_store";
    public static final String KEY_PASSWORD = "user_password";
    public static final String KEY_WECHAT_PASSWORD = "wechat_password";
    public static final String KEY_RECENT_USERS = "recent_usernames";
    public static final String PREFIX_ACCOUNT = "account_pwd_";
    /**
     * Accounts and Wi-Fi networks use different prefixes, so an account and a network with the
     * same name do not overwrite each other.
     */
    public static final String PREFIX_WIFI = "wifi_pwd_";
    /** Separates the names in the recent-accounts list. */
    public static final String SEPARATOR = "\n";

    private static WifiPasswordStore instance;

    private final SharedPreferences prefs;

    private WifiPasswordStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized WifiPasswordStore getInstance(Context context) {
        if (instance == null) {
            // Later calls ignore their context argument.
            instance = new WifiPasswordStore(context);
        }
        return instance;
    }

    public static WifiPasswordStore get(Context context) {
        return getInstance(context);
    }

    // ---- the account logged in last ----

    public String getPassword(Context context) {
        // The one-argument overload is the last account; the two-argument overload reads a Wi-Fi
        // password.
        return prefs.getString(KEY_PASSWORD, "");
    }

    public String getLastPassword(Context context) {
        return getPassword(context);
    }

    /** The account password, which the account requests of the SDK send with the username. */
    public String getSessionId(Context context) {
        return getPassword(context);
    }

    public void savePassword(Context context, String password) {
        prefs.edit().putString(KEY_PASSWORD, password == null ? "" : password).apply();
    }

    public String getWechatPassword(Context context) {
        return prefs.getString(KEY_WECHAT_PASSWORD, "");
    }

    public void saveWechatPassword(Context context, String password) {
        prefs.edit().putString(KEY_WECHAT_PASSWORD, password == null ? "" : password).apply();
    }

    // ---- every account used on this phone ----

    /** Keeps the password of this account and puts the account first in the recent list. */
    public void saveCredentials(Context context, String username, String password) {
        if (TextUtils.isEmpty(username)) {
            return;
        }
        List<String> users = new ArrayList<>();
        users.add(username);
        // Example: with recent list b, a, saving a gives a, b, and saving a new c then gives c, a,
        // b; the list is never trimmed.
        for (String user : getRecentUsernames(context)) {
            if (!user.equals(username)) {
                users.add(user);
            }
        }
        // One editor writes both the password and the list; apply updates the in-memory values at
        // once and writes to disk in the background.
        prefs.edit()
                .putString(PREFIX_ACCOUNT + username, password == null ? "" : password)
                .putString(KEY_RECENT_USERS, TextUtils.join(SEPARATOR, users))
                .apply();
    }

    public String getPasswordOf(Context context, String username) {
        return prefs.getString(PREFIX_ACCOUNT + username, "");
    }

    public String[] getRecentUsernames(Context context) {
        String users = prefs.getString(KEY_RECENT_USERS, "");
        // An empty stored list gives an empty array, not an array holding one empty name.
        return TextUtils.isEmpty(users) ? new String[0] : users.split(SEPARATOR);
    }

    // ---- Wi-Fi networks ----

    public String getPassword(Context context, String ssid) {
        return prefs.getString(PREFIX_WIFI + ssid, "");
    }

    /**
     * Note the argument order: the password comes before ssid, unlike in the getter.
     */
    public void savePassword(Context context, String password, String ssid) {
        prefs.edit().putString(PREFIX_WIFI + ssid, password == null ? "" : password).apply();
    }
}
