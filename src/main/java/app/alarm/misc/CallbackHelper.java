/*
 * Ends a failed link query by calling onComplete on the callback, and does nothing when the
 * callback is null.
 */
package app.alarm.misc;

import app.misc.AppUpdater;

/**
 * Shared handling of a failed voice-assistant link query: the query ends as if completed
 * (the waiting sign goes), with the link state left as it was.
 */
public final class CallbackHelper {

    private CallbackHelper() {
    }

    public static void notifyError(AppUpdater.BindingCallback callback) {
        if (callback != null) {
            callback.onComplete();
        }
    }
}
