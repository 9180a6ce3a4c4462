/*
 * Opens the app's details, notification and install-source settings pages. Every page goes through
 * start, which adds the new-task flag when the context is not an activity. If the system has no
 * handler for the requested page, start opens the app details page instead.
 */
package app.misc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** Opens the system settings pages of this app. */
public final class NotificationUtils {
    private NotificationUtils() {
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a context that is not an activity needs a new task, so
        // application or service contexts get the flag here.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // no settings page for it on this system: the app's details page instead
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
            // The fallback always gets the flag, even when started from an activity; if this
            // second start also throws, the exception reaches the caller.
            details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(details);
        }
    }

    public static void openAppSettings(Context context) {
        start(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)));
    }

    public static void openNotificationSettings(Context context) {
        // The package travels as an extra, not as a URI, because that is how the notification
        // settings action names its app.
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        start(context, intent);
    }

    /** The page that lets this app install packages (firmware / app updates). */
    public static void openInstallSourceSettings(Context context) {
        start(context, new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.fromParts("package", context.getPackageName(), null)));
    }
}
