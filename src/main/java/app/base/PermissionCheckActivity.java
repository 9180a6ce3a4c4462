/*
 * Base activity that requests runtime permissions through RxPermissions and routes each
 * per-permission result either to three abstract hooks or to a PermissionResultListener.
 * checkPermissions and checkPermissionsWithListener share one flow. When everything is already
 * granted they still run the request, so each permission is delivered as granted, and return true.
 * Otherwise, unless the "SUPPORT_GOOGLE_AD" flag is on, a PermissionDialog lists the denied
 * permissions and the request waits for its confirm button. Denials open a cancel / go-to-settings
 * dialog, and a one-element boolean array shared by each callback and its button listeners holds
 * the latest outcome.
 */
package app.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.lib.FunSDK;

import app.dialog.DialogHelper;
import app.core.listener.PermissionResultListener;
import app.misc.DeniedPermissionFinder;
import app.misc.FeatureFlags;
import app.misc.NotificationUtils;
import app.misc.PermissionUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;

import io.reactivex.functions.Consumer;

public abstract class PermissionCheckActivity extends BaseActivity {

    public RxPermissions permissionRequester;
    public abstract void onPermissionDenied(final Permission result);
    public abstract void onPermissionGranted(final Permission result);
    /**
     * resultOk is true when the user picked the settings button, after settings were already
     * opened, and false on cancel; it does not say whether the permission was later granted.
     */
    public abstract void onSettingsResult(boolean resultOk, final Permission result);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        permissionRequester = new RxPermissions(this);
        super.onCreate(savedInstanceState);

    }

    /**
     * requestEach emits one Permission per requested permission, so accept runs once for each;
     * results is the array the requesting method returns.
     */
    private static class PermissionCheckCallback implements Consumer<Permission> {
        private final PermissionCheckActivity activity;
        private final boolean[] results;
        private final String message;

        public PermissionCheckCallback(PermissionCheckActivity activity, boolean[] results, String message) {
            this.activity = activity;
            this.results = results;
            this.message = message;
        }

        /**
         * In the result.shouldShowRequestPermissionRationale branch, onPermissionDenied fires at once, before the user taps either
         * dialog button. The tap then also calls onSettingsResult.
         */
        @Override
        public void accept(final Permission result) throws Exception {
            // granted
            if (result.granted) {
                // With several permissions each call can overwrite results[0], so the value read
                // afterwards is that of the last permission handled; e.g. camera granted and then
                // microphone denied with rationale leaves false.
                results[0] = true;
                activity.onPermissionGranted(result);
            }
            // denied
            else if (result.shouldShowRequestPermissionRationale) {

                results[0] = false;
                DialogHelper.showDialogWithCustomButtons(activity, message, FunSDK.TS("cancel"), FunSDK.TS("Go_To_Setting"), new CancelSettingsClickListener(this, result), new OpenSettingsClickListener(this, result));
                activity.onPermissionDenied(result);

            } else {
                // Denied with no rationale: results[0] is left as it was until a button is tapped,
                // so it keeps the value of an earlier permission in the same request.
                // onPermissionDenied is not called here; only onSettingsResult follows a tap.
                DialogHelper.showDialogWithCustomButtons(activity, message, FunSDK.TS("cancel"), FunSDK.TS("Go_To_Setting"), new DenyClickListener(this, result), new OpenSettingsOrInstallClickListener(this, result));
            }
        }

        private static class CancelSettingsClickListener implements View.OnClickListener {
            private final PermissionCheckCallback callback;
            private final Permission result;

            public CancelSettingsClickListener(PermissionCheckCallback callback, Permission result) {
                this.callback = callback;
                this.result = result;
            }

            @Override
            public void onClick(View v) {
                // Cancel reports false after onPermissionDenied has already run for this
                // permission.
                callback.results[0] = false;
                callback.activity.onSettingsResult(false, result);
            }
        }

        private static class OpenSettingsClickListener implements View.OnClickListener {
            private final PermissionCheckCallback callback;
            private final Permission result;

            public OpenSettingsClickListener(PermissionCheckCallback callback, Permission result) {
                this.callback = callback;
                this.result = result;
            }

            @Override
            public void onClick(View v) {
                // Settings are opened first and true is reported; results[0] becomes true although
                // the permission itself is still denied at this point.
                NotificationUtils.openAppSettings(callback.activity.getApplicationContext());
                callback.activity.onSettingsResult(true, result);
                callback.results[0] = true;
            }
        }

        private static class DenyClickListener implements View.OnClickListener {
            private final PermissionCheckCallback callback;
            private final Permission result;

            public DenyClickListener(PermissionCheckCallback callback, Permission result) {
                this.callback = callback;
                this.result = result;
            }

            @Override
            public void onClick(View v) {
                callback.results[0] = false;
                callback.activity.onSettingsResult(false, result);
            }
        }

        private static class OpenSettingsOrInstallClickListener implements View.OnClickListener {
            private final PermissionCheckCallback callback;
            private final Permission result;

            public OpenSettingsOrInstallClickListener(PermissionCheckCallback callback, Permission result) {
                this.callback = callback;
                this.result = result;
            }

            @Override
            public void onClick(View v) {
                // REQUEST_INSTALL_PACKAGES is granted on the install-unknown-apps settings screen
                // rather than the app details screen, so it gets that screen.
                if (Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(result.name)) {
                    NotificationUtils.openInstallSourceSettings(callback.activity.getApplicationContext());
                } else {
                    NotificationUtils.openAppSettings(callback.activity.getApplicationContext());
                }
                callback.activity.onSettingsResult(true, result);
                callback.results[0] = true;

            }
        }
    }

    /**
     * Listener variant with the same three branches as PermissionCheckCallback, but with no
     * abstract hooks.
     */
    private static class PermissionCheckWithListenerCallback implements Consumer<Permission> {
        private final PermissionCheckActivity activity;
        private final boolean[] results;
        private final String message;
        private final PermissionResultListener listener;

        public PermissionCheckWithListenerCallback(PermissionCheckActivity activity, boolean[] results, String message, PermissionResultListener listener) {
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

                results[0] = false;
                DialogHelper.showDialogWithCustomButtons(activity, message, FunSDK.TS("cancel"), FunSDK.TS("Go_To_Setting"), new CancelWithListenerClickListener(this, result), new OpenSettingsWithListenerClickListener(this, result));

            } else {
                DialogHelper.showDialogWithCustomButtons(activity, message, FunSDK.TS("cancel"), FunSDK.TS("Go_To_Setting"), new DenyWithListenerClickListener(this, result), new OpenSettingsOrInstallWithListenerClickListener(this, result));
            }
            // The listener gets every result here, granted or not; a denial reaches it a second
            // time, with the same Permission object, when a dialog button is tapped.
            listener.onResult(result);
        }

        private static class CancelWithListenerClickListener implements View.OnClickListener {
            private final PermissionCheckWithListenerCallback callback;
            private final Permission result;

            public CancelWithListenerClickListener(PermissionCheckWithListenerCallback callback, Permission result) {
                this.callback = callback;
                this.result = result;
            }

            @Override
            public void onClick(View v) {
                callback.results[0] = false;
                // Cancel and the settings buttons pass the listener the same Permission, so it
                // cannot tell them apart; only results[0] differs.
                callback.listener.onResult(result);
            }
        }

        private static class OpenSettingsWithListenerClickListener implements View.OnClickListener {
            private final PermissionCheckWithListenerCallback callback;
            private final Permission result;

            public OpenSettingsWithListenerClickListener(PermissionCheckWithListenerCallback callback, Permission result) {
                this.callback = callback;
                this.result = result;
            }

            @Override
            public void onClick(View v) {
                NotificationUtils.openAppSettings(callback.activity.getApplicationContext());
                callback.listener.onResult(result);
                callback.results[0] = true;
            }
        }

        private static class DenyWithListenerClickListener implements View.OnClickListener {
            private final PermissionCheckWithListenerCallback callback;
            private final Permission result;

            public DenyWithListenerClickListener(PermissionCheckWithListenerCallback callback, Permission result) {
                this.callback = callback;
                this.result = result;
            }

            @Override
            public void onClick(View v) {
                callback.results[0] = false;
                callback.listener.onResult(result);
            }
        }

        private static class OpenSettingsOrInstallWithListenerClickListener implements View.OnClickListener {
            private final PermissionCheckWithListenerCallback callback;
            private final Permission result;

            public OpenSettingsOrInstallWithListenerClickListener(PermissionCheckWithListenerCallback callback, Permission result) {
                this.callback = callback;
                this.result = result;
            }

            @Override
            public void onClick(View v) {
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

    /**
     * Returns true when all permissions are already granted, and each then goes to the listener
     * as a granted request does. Returns false on any exception.
     */
    @SuppressLint("CheckResult")
    public boolean checkPermissionsWithListener(String message, final PermissionResultListener listener, String... permissions){
        // Already granted: the request still runs so each permission reaches the listener through
        // the granted branch, and true is returned at once.
        try {
            if(PermissionUtils.areAllGranted(this, permissions)){
                requestPermissionsWithListener(message, listener, permissions);
                return true;
            }

            // Only the permissions still denied are listed in the explanation dialog.
            ArrayList<String> deniedPermissions = DeniedPermissionFinder.findDenied(this, permissions);
            // With the "SUPPORT_GOOGLE_AD" flag on, or with nothing reported denied, the
            // explanation dialog is skipped and the request starts at once.
            if(deniedPermissions.size() > 0 && !FeatureFlags.isEnabled(this, "SUPPORT_GOOGLE_AD")){
                PermissionDialog.create(this).setPermissions(deniedPermissions).setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request starts from the confirm button; until then nothing is
                        // requested, and the false already returned stays as it is.
                        requestPermissionsWithListener(message, listener, permissions);

                    }
                });
                return false;
            } else {
                // results[0] is read as soon as subscribe returns, so it reflects only results the
                // callback delivered before then. A result or button tap that comes later updates
                // the array but not this return value.
                return requestPermissionsWithListener(message, listener, permissions)[0];
            }
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same rules as checkPermissionsWithListener, but outcomes go to the abstract hooks, and true
     * when all permissions are already granted (callers go on only on true); then each goes to
     * onPermissionGranted as a granted request does.
     */
    @SuppressLint("CheckResult")
    public boolean checkPermissions(String message, final String... permissions){
        try {
            if(PermissionUtils.areAllGranted(this, permissions)) {
                requestPermissionsInternal(message, permissions);
                return true;
            }

            ArrayList<String> deniedPermissions = DeniedPermissionFinder.findDenied(this, permissions);
            if(deniedPermissions.size() > 0 && !FeatureFlags.isEnabled(this, "SUPPORT_GOOGLE_AD")){
                PermissionDialog.create(this).setPermissions(deniedPermissions).setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Outcomes of this deferred request reach only the abstract hooks, since
                        // the caller has already received false.
                        requestPermissionsInternal(message, permissions);

                    }
                });
                return false;
            } else {
                return requestPermissionsInternal(message, permissions)[0];
            }
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the array that the callback and its dialog buttons keep writing to, so a caller that
     * keeps it sees outcomes that arrive later.
     */
    public final boolean[] requestPermissionsInternal(String message, String[] permissions) {
        final boolean[] results = new boolean[1];
        permissionRequester.requestEach(permissions).subscribe(new PermissionCheckCallback(this, results, message));
        return results;
    }

    public final boolean[] requestPermissionsWithListener(String message, final PermissionResultListener listener, String[] permissions) {
        final boolean[] results = new boolean[1];
        permissionRequester.requestEach(permissions).subscribe(new PermissionCheckWithListenerCallback(this, results, message, listener));
        return results;
    }
}
