package app.common;

import android.util.Log;

/**
 * Debug log lines under a tag.
 */
public final class XLog {

    private XLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag == null ? "XLog" : tag, message == null ? "null" : message);
    }
}
