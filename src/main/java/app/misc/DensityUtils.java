/*
 * Converts dp to pixels; both methods call CommonUtils.dpToPx and give the same result.
 */
package app.misc;

import android.content.Context;

import app.base.util.CommonUtils;

/** dp to pixel conversion. */
public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return CommonUtils.dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return CommonUtils.dpToPx(context, dp);
    }
}
