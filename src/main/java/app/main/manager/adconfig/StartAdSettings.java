/*
 * Static holder for one boolean preference in a private SharedPreferences file; only a setter is
 * defined here.
 */
package app.main.manager.adconfig;

import android.content.Context;

/**
 * Whether the splash advertisement may be shown at the next start, kept in the app's
 * preferences for the ad service (none is part of this build, see AdPresenter).
 */
public final class StartAdSettings {

    public static final String PREFS = "start_ad";
    public static final String KEY_ENABLED = "start_ad_enabled";

    private StartAdSettings() {
    }

    public static void setEnabled(Context context, boolean enabled) {
        // apply() writes in the background, so the call returns before the value reaches disk.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }
}
