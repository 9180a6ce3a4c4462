package app.media;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * The phone's notification sounds, in the order the ringtone picker lists them.
 */
public final class RingtoneUriHelper {

    private RingtoneUriHelper() {
    }

    /** The sound at position of the list, or null (the system's sound) for a position outside it. */
    public static Uri getRingtoneUri(Context context, int position) {
        if (position < 0) {
            return null;
        }
        RingtoneManager manager = new RingtoneManager(context);
        manager.setType(RingtoneManager.TYPE_NOTIFICATION);
        android.database.Cursor cursor = manager.getCursor();
        int count = cursor == null ? 0 : cursor.getCount();
        return position < count ? manager.getRingtoneUri(position) : null;
    }
}
