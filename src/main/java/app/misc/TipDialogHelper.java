/*
 * Shows a short message either as a toast through AppContext or, when a context is given, as a tip
 * dialog through DialogHelper, passing the cancelable flag on. Every other name is an alias of one
 * of these two paths.
 */
package app.misc;

import android.content.Context;

import app.dialog.DialogHelper;
import app.runtime.context.AppContext;

/**
 * Short tips: a text alone is shown as a toast on the current screen; with a context it is
 * shown as a one-button tip dialog.
 */
public final class TipDialogHelper {
    private TipDialogHelper() {
    }

    public static void showTip(String message) {
        AppContext.showToast(message);
    }

    public static void show(String message) {
        showTip(message);
    }

    public static void showMessage(String message) {
        showTip(message);
    }

    public static void showTip(Context context, String message, boolean cancelable) {
        DialogHelper.showTipDialog(context, message, cancelable);
    }

    public static void show(Context context, String message, boolean cancelable) {
        showTip(context, message, cancelable);
    }
}
