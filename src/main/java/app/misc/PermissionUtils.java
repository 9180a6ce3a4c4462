/*
 * Checks runtime permissions through ContextCompat, one at a time or as a list, stopping at the
 * first permission not granted.
 */
package app.misc;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean isGranted(Context context, String permission) {
        // A denied permission gives false, and so does one the app's manifest does not declare.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** True when every permission given is granted (also when none is given). */
    public static boolean areAllGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }
}
