/*
 * Hands the signed-in user's account information to a callback on the main thread, and holds
 * static helpers for name editing and the daily points dot. requestUserInfo uses the bean
 * DataCenter holds and builds one from the SDK's user-info JSON only when there is none. The
 * callback is read when the request is made, so a setCallback call afterwards does not redirect an
 * answer already posted. The points dot state is a single stored day string in shared preferences.
 */
package app.core.manager.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lib.sdk.bean.XMUserInfoBean;
import com.mobile.main.DataCenter;

/**
 * The signed-in user's account information (user id, name, contacts), as stored or as the
 * account server reports it, handed to the registered callback on the main thread.
 */
public final class UserInfoManager {

    public interface Callback {
        void onUserInfo(XMUserInfoBean userInfo);
    }

    private static UserInfoManager instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * volatile, so a callback set on one thread is seen by requestUserInfo running on another.
     */
    private volatile Callback callback;

    private UserInfoManager() {
    }

    public static synchronized UserInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Registers the callback and passes it the account information. */
    public void loadUserInfo(Callback callback) {
        // Sets the callback before requesting, so the answer reaches this callback.
        setCallback(callback);
        requestUserInfo();
    }

    /**
     * Whether the name may still be changed: the name generated at a third-party sign-up does
     * not follow the rules of a chosen name (UsernameValidator); once a valid name is set, it stays.
     */
    public static boolean isUsernameEditable(String username) {
        // A null or empty name gives false; a non-empty name that fails UsernameValidator gives
        // true.
        return !android.text.TextUtils.isEmpty(username) && !app.util.UsernameValidator.isValid(username);
    }

    /** Whether the points page shows its "new" dot: not opened yet today. */
    public static boolean shouldShowCoinTips(Context context) {
        if (context == null) {
            return false;
        }
        // Shows the dot unless the stored day equals today's. When nothing is stored yet, the
        // default never matches a formatted day, so the dot shows.
        return !coinTipsDay().equals(app.base.util.SharedPrefsHelper.getInstance(context).getString(KEY_COIN_TIPS_SEEN, ""));
    }

    /** Records that the points page was opened today, so its dot hides until tomorrow. */
    public static void markCoinTipsSeen(Context context) {
        if (context != null) {
            app.base.util.SharedPrefsHelper.getInstance(context).putString(KEY_COIN_TIPS_SEEN, coinTipsDay());
        }
    }

    private static final String KEY_COIN_TIPS_SEEN = "coin_tips_seen_day";

    private static String coinTipsDay() {
        // Uses the device's default time zone with Locale.US digits, so the dot returns after
        // local midnight.
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
    }

    /** Passes the account information to the callback (null while nobody is signed in). */
    public void requestUserInfo() {
        XMUserInfoBean stored = DataCenter.getInstance().getUserInfo();
        if (stored == null) {
            String json = com.lib.FunSDK.SysGetUserInfo();
            if (!android.text.TextUtils.isEmpty(json)) {
                com.alibaba.fastjson.JSONObject o = com.alibaba.fastjson.JSON.parseObject(json);
                stored = new XMUserInfoBean();
                // Reads the JSON keys "userId", "username", "phone" and "mail".
                stored.setUserId(o.getString("userId"));
                stored.setUsername(o.getString("username"));
                // A missing or empty phone, or mail on the next line, marks that binding as
                // needed.
                stored.setNeedBindPhone(android.text.TextUtils.isEmpty(o.getString("phone")));
                stored.setNeedBindEmail(android.text.TextUtils.isEmpty(o.getString("mail")));
            }
        }
        // Stays null when neither source has information, and the callback then gets null.
        final XMUserInfoBean info = stored;
        // The answer goes to the callback registered when it was asked for.
        final Callback cb = callback;
        // Always posted, so the callback runs later on the main thread, even when called from it,
        // and never before this method returns.
        main.post(() -> {
            if (cb != null) {
                cb.onUserInfo(info);
            }
        });
    }
}
