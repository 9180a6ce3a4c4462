/*
 * A process-wide singleton that keeps the push state in memory and the last seen notification
 * setting in shared preferences. setPushState(1) stores the setting only when appContext is set,
 * and isPushPending is what sets it. Until something has been stored, isPushPending answers false.
 * isPushPending compares the stored value with the system's current one and overwrites the stored
 * value when they differ.
 */
package app.alarm.push.permission;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.app.NotificationManagerCompat;

/**
 * Push permission state of the app. When the start screens hand over to login, the state is set
 * and whether notifications are allowed is remembered. If the user later changes that in the
 * system settings, the push permission is pending: the welcome screen then starts the app again
 * in a fresh task (once per change).
 */
public final class PermissionChecker {

    public static final String PREFS = "push_permission";
    /**
     * isPushPending answers false while this key is absent from the PREFS file.
     */
    public static final String KEY_NOTIFY_ENABLED = "notify_enabled";

    private static final PermissionChecker INSTANCE = new PermissionChecker();

    /** 0 until the start screens hand over to login, then 1. */
    public int state;
    /**
     * Captured by isPushPending; while it is null, setPushState changes the state but remembers no
     * setting.
     */
    public Context appContext;

    public static PermissionChecker getInstance() {
        return INSTANCE;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setPushState(int state) {
        setState(state);
        if (state == 1 && appContext != null) {
            remember(appContext, NotificationManagerCompat.from(appContext).areNotificationsEnabled());
        }
    }

    /**
     * True when notifications were allowed or refused in the system settings since the state was
     * last remembered. The new setting is remembered at once, so one change answers true once.
     */
    public boolean isPushPending(Context context) {
        appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Nothing has been remembered yet, so there is no earlier value to compare against.
        if (!prefs.contains(KEY_NOTIFY_ENABLED)) {
            return false;
        }
        boolean enabled = NotificationManagerCompat.from(appContext).areNotificationsEnabled();
        // The default passed here is never used, because contains() was checked above. Example:
        // stored true, now false, so they differ; false is stored and true is returned. The next
        // call reads false == false and returns false.
        if (prefs.getBoolean(KEY_NOTIFY_ENABLED, enabled) == enabled) {
            return false;
        }
        remember(appContext, enabled);
        return true;
    }

    /**
     * apply() writes to disk in the background, but the next read through the same preferences
     * already sees the new value.
     */
    private static void remember(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_NOTIFY_ENABLED, enabled).apply();
    }
}
