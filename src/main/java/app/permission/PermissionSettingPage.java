/*
 * Builds an ACTION_APPLICATION_DETAILS_SETTINGS intent whose package URI names this app, so the
 * system opens this app's details page; a null activity does nothing.
 */
package app.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the phone's settings page of this app, where the user grants what was refused.
 */
public final class PermissionSettingPage {

    private PermissionSettingPage() {
    }

    public static void open(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        // With NEW_TASK, the settings page starts in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
