package app.misc;

import android.content.Context;

import java.util.ArrayList;

/**
 * Picks out the permissions that are not granted yet.
 */
public final class DeniedPermissionFinder {

    private DeniedPermissionFinder() {
    }

    public static ArrayList<String> findDenied(Context context, String... permissions) {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!PermissionUtils.isGranted(context, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
