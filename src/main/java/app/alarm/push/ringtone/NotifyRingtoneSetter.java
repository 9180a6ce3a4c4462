/*
 * A lazily created singleton that writes the chosen ringtone's text form under the key that
 * NotifyRingtoneStore reads, so the two classes share one setting.
 */
package app.alarm.push.ringtone;

import android.content.Context;
import android.net.Uri;

import app.base.util.SharedPrefsHelper;

/**
 * Sets the ringtone of alarm notifications; null goes back to the system's sound.
 */
public final class NotifyRingtoneSetter {
    private static NotifyRingtoneSetter instance;
    private final Context context;

    private NotifyRingtoneSetter(Context context) {
        // Keeps the application context when there is one, so the long-lived singleton does not
        // hold on to an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized NotifyRingtoneSetter getInstance(Context context) {
        if (instance == null) {
            instance = new NotifyRingtoneSetter(context);
        }
        return instance;
    }

    public void setRingtone(Uri uri) {
        // null is stored as an empty string, which NotifyRingtoneStore.getRingtoneUri turns back
        // into null.
        SharedPrefsHelper.getInstance(context).putString(NotifyRingtoneStore.KEY_RINGTONE_URI, uri == null ? "" : uri.toString());
    }
}
