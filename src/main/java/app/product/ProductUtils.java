/*
 * Reads per-build product flags from optional bool resources.
 */
package app.product;

import android.content.Context;

/**
 * Product choices of this build, read from the app's boolean resources (false where a build does
 * not define one).
 */
public class ProductUtils {

    /** True when a device reset to factory settings must not be followed by a reboot command. */
    public static boolean skipRebootAfterReset(Context context) {
        // getIdentifier returns 0 when the build has no such resource, which answers false and
        // avoids getBoolean's NotFoundException.
        int id = context.getResources().getIdentifier("skip_reboot_after_reset", "bool", context.getPackageName());
        return id != 0 && context.getResources().getBoolean(id);
    }
}
