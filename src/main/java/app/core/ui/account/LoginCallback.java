/*
 * Handles the server's answer to a login confirmation on behalf of an activity. It shows a toast
 * either way and closes the activity only on success.
 */
package app.core.ui.account;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.lib.FunSDK;
import com.sydevia.manager.request.BaseResponse;
import com.sydevia.manager.request.RequestCallBack;

import retrofit2.Response;

/**
 * Result of a QR-code login confirmation for the confirming screen: on success a tip and the
 * screen closes; on failure the server's message (or a generic one) and the screen stays.
 */
public class LoginCallback extends RequestCallBack<BaseResponse<Object>> {

    public final Activity activity;

    public LoginCallback(FragmentActivity activity) {
        // The activity's lifecycle goes to the base callback, together with the activity that the
        // toasts and finish use.
        super(activity.getLifecycle());
        this.activity = activity;
    }

    @Override
    public void onSuccess(Response<BaseResponse<Object>> response) {
        Toast.makeText(activity, FunSDK.TS("TR_Login_Success"), Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    @Override
    public void onError(String msg) {
        // A null or empty server message falls back to the generic login-failed text.
        Toast.makeText(activity, TextUtils.isEmpty(msg) ? FunSDK.TS("Login_Failed") : msg, Toast.LENGTH_SHORT).show();
    }
}
