/*
 * Builds and shows an AlertDialog with a title, a help message and a confirm button that only
 * closes it. with wraps a context, and show does nothing when that context is null.
 */
package app.core.manager.help;

import android.app.AlertDialog;
import android.content.Context;

import com.lib.FunSDK;

/**
 * Help text shown in a dialog (e.g. why a device is offline and what to check).
 */
public final class HelpDialog {

    private final Context context;

    private HelpDialog(Context context) {
        this.context = context;
    }

    public static HelpDialog with(Context context) {
        return new HelpDialog(context);
    }

    /**
     * Shows title with the help text messageRes (a string resource; 0: the offline help text) and
     * the icon iconRes (0: none).
     */
    public void show(String title, int messageRes, int iconRes) {
        if (context == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(messageRes != 0 ? context.getString(messageRes) : FunSDK.TS("TR_Offline_Help_Content"))
                .setPositiveButton(FunSDK.TS("TR_Confirm_pl"), null);
        // iconRes 0 leaves the dialog without an icon.
        if (iconRes != 0) {
            builder.setIcon(iconRes);
        }
        builder.show();
    }
}
