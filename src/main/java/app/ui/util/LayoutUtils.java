/*
 * Decides whether the current device counts as a tablet from the screen configuration of the given
 * context.
 */
package app.ui.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Layout choices that depend on the screen.
 */
public final class LayoutUtils {

    private LayoutUtils() {
    }

    /** A tablet: the screen's smallest width is at least 600 dp (Android's large/xlarge layout sizes). */
    public static boolean isTablet(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Devices that report a smallest width use it directly, so a phone of 411 dp gives false
        // and a 600 dp tablet gives true.
        if (config.smallestScreenWidthDp != Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED) {
            return config.smallestScreenWidthDp >= 600;
        }
        // When the smallest width is undefined, the coarse screen-size bucket decides instead, and
        // any bucket from LARGE up counts as a tablet.
        return (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
