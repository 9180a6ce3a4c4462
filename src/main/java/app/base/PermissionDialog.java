/*
 * Builder style: create returns a fresh instance and setPermissions copies the list.
 * setOnConfirmListener keeps no listener; it shows the dialog at once, so it must be the last call
 * in the chain. All text comes from FunSDK.TS translation keys.
 */
package app.base;

import android.app.Activity;
import android.view.View;

import com.lib.FunSDK;

import app.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the user, before the system asks, which permissions the next step needs and why. Built
 * with create(activity).setPermissions(list).setOnConfirmListener(listener): setting the confirm
 * listener shows the dialog; confirming runs the listener (which makes the request).
 */
public class PermissionDialog {

    public final Activity activity;
    /**
     * The dialog's own copy, so later changes to the caller's list do not affect it.
     */
    public final List<String> permissions = new ArrayList<>();

    private PermissionDialog(Activity activity) {
        this.activity = activity;
    }

    public static PermissionDialog create(Activity activity) {
        return new PermissionDialog(activity);
    }

    public PermissionDialog setPermissions(List<String> permissions) {
        this.permissions.clear();
        // A null list leaves the dialog with no permission lines.
        if (permissions != null) {
            this.permissions.addAll(permissions);
        }
        return this;
    }

    /** Shows the dialog; onConfirm runs when the user agrees. */
    public PermissionDialog setOnConfirmListener(View.OnClickListener onConfirm) {
        // For a missing or finishing activity nothing is shown, and onConfirm never runs.
        if (activity == null || activity.isFinishing()) {
            return this;
        }
        StringBuilder message = new StringBuilder(FunSDK.TS("TR_Permission_Request_Tips"));
        for (String permission : permissions) {
            // "android.permission.CAMERA" is shown by its translated short name, "CAMERA".
            message.append('\n').append(FunSDK.TS(permission.substring(permission.lastIndexOf('.') + 1)));
        }
        // The cancel button gets a null listener; only ok runs onConfirm.
        DialogHelper.showDialogWithCustomButtons(activity, message.toString(), FunSDK.TS("cancel"),
                FunSDK.TS("ok"), null, onConfirm);
        return this;
    }
}
