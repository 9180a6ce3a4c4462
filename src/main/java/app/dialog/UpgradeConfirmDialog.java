/*
 * The same two-button prompt as TipsDialog under other method names. setLeftText, setRightText and
 * showButtons pass straight through, so showButtons must still come after the texts.
 */
package app.dialog;

import android.app.Activity;

/**
 * Asks whether to upgrade the firmware now: a title, a message and two buttons.
 */
public class UpgradeConfirmDialog extends TipsDialog {

    public UpgradeConfirmDialog(Activity activity) {
        super(activity);
    }

    public void setLeftText(String text) {
        setLeftButtonText(text);
    }

    public void setRightText(String text) {
        setRightButtonText(text);
    }

    public void showButtons() {
        refreshView();
    }
}
