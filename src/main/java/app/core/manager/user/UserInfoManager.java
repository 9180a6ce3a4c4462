package app.core.manager.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lib.sdk.bean.XMUserInfoBean;
import com.mobile.main.DataCenter;

/**
 * The signed-in user's account information (user id, name, contacts), as the login stored it,
 * handed to the registered callback on the main thread.
 */
public final class UserInfoManager {

    public interface Callback {
        void onUserInfo(XMUserInfoBean userInfo);
    }

    private static UserInfoManager instance;

    private final Handler main = new Handler(Looper.getMainLooper());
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

    /** Passes the account information to the callback (null while nobody is signed in). */
    public void requestUserInfo() {
        final XMUserInfoBean info = DataCenter.getInstance().getUserInfo();
        main.post(() -> {
            Callback cb = callback;
            if (cb != null) {
                cb.onUserInfo(info);
            }
        });
    }
}
