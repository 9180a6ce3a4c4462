/*
 * Converts density-independent pixels to whole pixels for the current display.
 */
package app.core.util;

import android.content.Context;

/**
 * Screen unit conversions.
 */
public class DisplayUtils {

    /** dp to pixels at the screen's density, rounded to the nearest pixel. */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
        // 2.625 gives 26.25 + 0.5, which truncates to 26.
        return (int) (dp * density + 0.5f);
    }
}
