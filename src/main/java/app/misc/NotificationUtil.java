/*
 * Answers whether the app may post notifications by asking NotificationManagerCompat. A null
 * context counts as not enabled, and areNotificationsEnabled only forwards to
 * isNotificationEnabled.
 */
package app.misc;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/** Whether the user lets this app post notifications. */
public final class NotificationUtil {
    private NotificationUtil() {
    }

    public static boolean isNotificationEnabled(Context context) {
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean areNotificationsEnabled(Context context) {
        return isNotificationEnabled(context);
    }
}
