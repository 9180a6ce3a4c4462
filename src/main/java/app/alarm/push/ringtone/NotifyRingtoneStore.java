/*
 * Reads back what NotifyRingtoneSetter writes. A missing or empty value means no chosen ringtone;
 * any other text is parsed into a Uri. getRingtoneTitle then asks the system for that Uri's title.
 */
package app.alarm.push.ringtone;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import app.base.util.SharedPrefsHelper;

/**
 * The ringtone chosen for alarm notifications (kept as its address in the settings).
 */
public final class NotifyRingtoneStore {
    /**
     * Package-private so that NotifyRingtoneSetter writes under this same key.
     */
    static final String KEY_RINGTONE_URI = "alarm_notify_ringtone_uri";

    private static NotifyRingtoneStore instance;
    private final Context context;

    private NotifyRingtoneStore(Context context) {
        // Uses the application context when there is one, so the singleton outlives no activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized NotifyRingtoneStore getInstance(Context context) {
        if (instance == null) {
            instance = new NotifyRingtoneStore(context);
        }
        return instance;
    }

    /** The chosen ringtone, or null when the system's sound is used. */
    public Uri getRingtoneUri() {
        String saved = SharedPrefsHelper.getInstance(context).getString(KEY_RINGTONE_URI, "");
        // Both the "" default and the setter's marker for null come back as null. Uri.parse does
        // not check that the address still leads to a sound.
        return TextUtils.isEmpty(saved) ? null : Uri.parse(saved);
    }

    /** Title of the chosen ringtone, or null when none was chosen. */
    public String getRingtoneTitle(Context context) {
        Uri uri = getRingtoneUri();
        if (uri == null) {
            return null;
        }
        // Uses the context passed in, not the stored one; a null Ringtone from the system gives a
        // null title as well.
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        return ringtone == null ? null : ringtone.getTitle(context);
    }
}
