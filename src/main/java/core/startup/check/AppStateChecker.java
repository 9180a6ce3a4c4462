/*
 * Keeps one process-wide flag telling whether the app's start ran in this process, set by the
 * launcher screen or by any activity opened from a launcher entry, and lets screens ask whether
 * they must restart.
 */
package core.startup.check;

import android.app.Activity;
import android.content.Intent;

/**
 * Tells whether the process went through the app's start (the launcher screen). When Android
 * restores a screen in a fresh process, the start never ran, so the state it sets up (SDK,
 * login, device list) is missing: such a screen must hand over to the welcome screen.
 */
public final class AppStateChecker {

    private static final AppStateChecker INSTANCE = new AppStateChecker();

    /**
     * volatile so a mark made on one thread is seen by checks on another; nothing resets it, so
     * once true it stays true for the process.
     */
    private volatile boolean started;

    public static AppStateChecker getInstance() {
        return INSTANCE;
    }

    /** Called by the launcher screen when it opens. */
    public void markStarted() {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * True when this activity was opened in a process where the start never ran. An activity the
     * host starts from a launcher entry of the manifest (MAIN/LAUNCHER) is such a start itself.
     */
    public boolean shouldRestart(Activity activity) {
        Intent intent = activity.getIntent();
        // A launcher start counts as the start itself, so such an activity never asks to restart.
        if (intent != null && Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            markStarted();
        }
        return !started;
    }
}
