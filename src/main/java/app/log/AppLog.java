/*
 * Writes info-level logcat lines, substituting defaults for a null tag or message.
 */
package app.log;

import android.util.Log;

/**
 * The app's diagnostic log lines, under a tag.
 */
public final class AppLog {

    private AppLog() {
    }

    public static void log(String tag, String message) {
        // A null tag becomes "AppLog" and a null message becomes the text "null".
        Log.i(tag == null ? "AppLog" : tag, message == null ? "null" : message);
    }
}
