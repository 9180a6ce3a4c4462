/*
 * Thin static wrappers over android.util.Log at info and debug level. One form takes the caller's
 * tag, and one prefixes the caller's class name.
 */
package app.misc;

import android.content.Context;
import android.util.Log;

/**
 * Log of what the app does for the user (links to devices, requests and their answers), written
 * to the system log.
 */
public final class ActionLog {

    public static final String TAG = "ActionLog";

    private ActionLog() {
    }

    public static void log(String tag, String message) {
        // String.valueOf turns a null message into the text null.
        Log.i(tag, String.valueOf(message));
    }

    /** An action of the screen or service given as context, logged under TAG with its class name. */
    public static void log(Context context, String message) {
        // A null context drops the prefix instead of failing.
        Log.i(TAG, (context == null ? "" : context.getClass().getSimpleName() + ": ") + message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
