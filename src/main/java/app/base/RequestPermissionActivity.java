/*
 * Base page activity that asks for runtime permissions through RxPermissions and reports each
 * result to a PermissionResultListener. It has no pre-check or explanation dialog:
 * requestPermissionsWithCallback always starts the request. A per-request boolean array is shared
 * between the callback and its dialog buttons and holds the latest outcome.
 */
package app.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.lib.FunSDK;

import app.dialog.DialogHelper;
import app.core.listener.PermissionResultListener;
import app.misc.NotificationUtils;
import app.core.page.BasePageActivity;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public abstract class RequestPermissionActivity extends BasePageActivity {

    public RxPermissions permissionRequester;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        permissionRequester = new RxPermissions(this);
        super.onCreate(savedInstanceState);

    }

    @SuppressLint("CheckResult")
    public boolean requestPermissionsWithCallback(String message, final PermissionResultListener listener, final String... permissions){
        try {
            final boolean[] results = new boolean[1];
            permissionRequester.requestEach(permissions).subscribe(new PermissionRequestCallback(this, results, message, listener));
            // Read as soon as subscribe returns, so it shows only what the callback set by then;
            // later results and button taps change the array but not this value.
            return results[0];
        } catch (Exception e){
            e.printStackTrace();
            // Any exception, including a null permissionRequester before onCreate, is printed and
            // returns false.
            return false;
        }
    }

    /**
     * Called once per requested permission, since requestEach emits one Permission for each.
     */
    private static class PermissionRequestCallback implements Consumer<Permission> {
        private final RequestPermissionActivity activity;
        private final boolean[] results;
        private final String message;
        private final PermissionResultListener listener;

        public PermissionRequestCallback(RequestPermissionActivity activity, boolean[] results, String message, PermissionResultListener listener) {
            this.activity = activity;
            this.results = results;
            this.message = message;
            this.listener = listener;
        }

        @Override
        public void accept(final Permission result) throws Exception {
            // granted
            if (result.granted) {
                results[0] = true;
            }
            // denied
            else if (result.shouldShowRequestPermissionRationale) {
                // A denial with a rationale sets false; one without it, in the else branch, leaves
                // results[0] as an earlier permission left it until a button is tapped.
                results[0] = false;
                DialogHelper.showDialogWithCustomButtons(activity, message, FunSDK.TS("cancel"), FunSDK.TS("Go_To_Setting"), new CancelRequestClickListener(this, result), new OpenSettingsRequestClickListener(this, result));
            } else {
                DialogHelper.showDialogWithCustomButtons(activity, message, FunSDK.TS("cancel"), FunSDK.TS("Go_To_Setting"), new DenyRequestClickListener(this, result), new OpenSettingsOrInstallRequestClickListener(this, result));
            }
            // Reached for every result, granted or denied; for a denial the listener hears the
            // same Permission again when either dialog button is tapped.
            listener.onResult(result);
        }

        private static class CancelRequestClickListener implements View.OnClickListener {
            private final PermissionRequestCallback callback;
            private final Permission result;

            public CancelRequestClickListener(PermissionRequestCallback callback, Permission result) {
                this.callback = callback;
                this.result = result;
            }

            @Override
            public void onClick(View v) {
                callback.results[0] = false;
                // Cancel reports the unchanged Permission, so the listener gets no flag that tells
                // cancel from settings.
                callback.listener.onResult(result);
            }
        }

        private static class OpenSettingsRequestClickListener implements View.OnClickListener {
            private final PermissionRequestCallback callback;
            private final Permission result;

            public OpenSettingsRequestClickListener(PermissionRequestCallback callback, Permission result) {
                this.callback = callback;
                this.result = result;
            }

            @Override
            public void onClick(View v) {
                // Opens app settings and reports to the listener, then sets results[0] true
                // although the permission is still denied at that point.
                NotificationUtils.openAppSettings(callback.activity.getApplicationContext());
                callback.listener.onResult(result);
                callback.results[0] = true;
            }
        }

        private static class DenyRequestClickListener implements View.OnClickListener {
            private final PermissionRequestCallback callback;
            private final Permission result;

            public DenyRequestClickListener(PermissionRequestCallback callback, Permission result) {
                this.callback = callback;
                this.result = result;
            }

            @Override
            public void onClick(View v) {
                // Same as cancel: false, and the same Permission goes to the listener.
                callback.results[0] = false;
                callback.listener.onResult(result);
            }
        }

        private static class OpenSettingsOrInstallRequestClickListener implements View.OnClickListener {
            private final PermissionRequestCallback callback;
            private final Permission result;

            public OpenSettingsOrInstallRequestClickListener(PermissionRequestCallback callback, Permission result) {
                this.callback = callback;
                this.result = result;
            }

            @Override
            public void onClick(View v) {
                // REQUEST_INSTALL_PACKAGES is granted on the install-unknown-apps settings screen,
                // so that screen opens instead of the app details.
                if (Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(result.name)) {
                    NotificationUtils.openInstallSourceSettings(callback.activity.getApplicationContext());
                } else {
                    NotificationUtils.openAppSettings(callback.activity.getApplicationContext());
                }
                callback.listener.onResult(result);
                callback.results[0] = true;

            }
        }
    }
}
