/*
 * Writes only error-level lines; String.valueOf turns a null text into the word null instead of
 * passing null on.
 */
package app.device.idr.core.log;

import android.util.Log;

/**
 * Log of the doorbell (IDR) module, under one tag.
 */
public final class LogUtil {
    public static final String TAG = "IDR_MODULE";

    private LogUtil() {
    }

    public static void e(String text) {
        Log.e(TAG, String.valueOf(text));
    }
}
