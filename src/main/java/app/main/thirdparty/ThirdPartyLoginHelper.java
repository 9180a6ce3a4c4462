/*
 * Each login method the screen calls goes to signInUnavailable, which closes the loading dialog
 * and shows the not-supported toast. The callback set through setCallback is stored but never
 * called. After release the activity is gone, so any later login call returns at once.
 */
package app.main.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.lib.FunSDK;

import app.widget.dialog.loading.LoadingDialog;

/**
 * Sign-in with WeChat, Facebook or LINE for the login screen. Those sign-in services are not
 * part of this build, so each request ends at once: the screen's loading dialog is closed and
 * the user is told the sign-in is not available; the callback is never called.
 */
public class ThirdPartyLoginHelper {

    /**
     * A third-party sign-in succeeded: loginType 1 WeChat, 4 Facebook, 5 LINE; ukey identifies
     * the user at that service, token is its access token (Facebook).
     */
    public interface Callback {
        void onThirdPartyLoginSuccess(int loginType, String ukey, String token);
    }

    public Activity activity;
    public Callback callback;

    public ThirdPartyLoginHelper(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void loginWeChat() {
        signInUnavailable();
    }

    public void prepareFacebookLogin() {
        // Nothing to prepare: no Facebook sign-in in this build (see loginFacebook).
    }

    public void loginFacebook() {
        signInUnavailable();
    }

    public void loginLine() {
        signInUnavailable();
    }

    /** Results of a sign-in screen; none is started, so none is handled. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public final void signInUnavailable() {
        // Skipped once released or while the activity finishes, so no dialog or toast touches a
        // closing screen.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The loading dialog is the one LoadingDialog keeps for this activity.
        LoadingDialog.getInstance(activity).dismiss();
        Toast.makeText(activity, FunSDK.TS("TR_Not_Support"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Call when the screen goes away; it drops the references to the activity and the callback.
     */
    public void release() {
        callback = null;
        activity = null;
    }
}
