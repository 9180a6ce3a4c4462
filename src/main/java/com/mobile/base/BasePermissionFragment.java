/*
 * requestPermissionsInternal chooses a path: it does nothing without a live activity, hands the
 * request to a PermissionCheckActivity host, or asks through RxPermissions and shows a toast for
 * each refusal.
 */
package com.mobile.base;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;

import app.base.PermissionCheckActivity;
import app.core.listener.PermissionResultListener;

/**
 * Fragment that asks runtime permissions. Inside a PermissionCheckActivity the activity's flow
 * (explanation and go-to-settings dialogs) is used; elsewhere the permissions are requested
 * directly and deniedMessage is shown for each one refused.
 */
public abstract class BasePermissionFragment extends BaseFragment {

    public void requestPermissionsInternal(String deniedMessage, PermissionResultListener listener, String... permissions) {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (activity instanceof PermissionCheckActivity) {
            ((PermissionCheckActivity) activity).checkPermissionsWithListener(deniedMessage, listener, permissions);
            return;
        }
        // requestEach emits one result per permission, so the toast and the listener run once for
        // each permission, not once for the whole request.
        new RxPermissions(activity).requestEach(permissions).subscribe(permission -> {
            // The activity is read again because the answer can arrive after the fragment is
            // detached.
            if (!permission.granted && getActivity() != null) {
                Toast.makeText(getActivity(), deniedMessage, Toast.LENGTH_LONG).show();
            }
            if (listener != null) {
                listener.onResult(permission);
            }
        });
    }
}
