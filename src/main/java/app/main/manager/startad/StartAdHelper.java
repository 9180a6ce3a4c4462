/*
 * Static entry point that marks the splash ad as enabled by setting the StartAdSettings flag to
 * true.
 */
package app.main.manager.startad;

import android.content.Context;

import app.main.manager.adconfig.StartAdSettings;

/**
 * The splash advertisement is offered once per app version: after an update, the login marks it
 * to be shown at the next start.
 */
public final class StartAdHelper {

    private StartAdHelper() {
    }

    public static void show(Context context) {
        StartAdSettings.setEnabled(context, true);
    }
}
