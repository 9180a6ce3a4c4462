package app.main.util;

import android.content.Context;

import app.base.util.SharedPrefsHelper;

/**
 * After a login, lets the home screen ask again for the permissions its device features need
 * (the prompt DeviceFragment shows once, under "pop_permission_window").
 */
public final class PermissionDialog {

    public static final String KEY_POP_PERMISSION_WINDOW = "pop_permission_window";

    private PermissionDialog() {
    }

    public static void requestPermissions(Context context) {
        SharedPrefsHelper.getInstance(context).putBoolean(KEY_POP_PERMISSION_WINDOW, true);
    }
}
