/*
 * Wraps the framed BaseDialog2 as a two-button prompt, with the middle button hidden and
 * translated cancel and ok labels. The constructor installs one click handler in the base that
 * dismisses first and then forwards the view to clickListener. setClickListener is overridden to
 * replace only that forwarded listener, so every click closes the dialog. The static helpers build
 * a one-button alert or a two-button confirm that routes clicks by button id.
 */
package app.main.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.lib.FunSDK;

import app.dialog.BaseDialog2;

/**
 * A prompt in the framed dialog: a title, a text and a left / right button (R.id.left_btn /
 * R.id.right_btn). A click on either closes it and is handed to the click listener.
 */
public class PromptDialog extends BaseDialog2 {
    /**
     * Null means a click only closes the dialog.
     */
    private View.OnClickListener clickListener;

    public PromptDialog(Activity activity) {
        super(activity);
        viewHolder.middleButton.setVisibility(View.GONE);
        viewHolder.leftButton.setText(FunSDK.TS("cancel"));
        viewHolder.rightButton.setText(FunSDK.TS("ok"));
        // super is called so the base gets this dismissing handler; the override below never
        // passes a listener on to the base.
        super.setClickListener(v -> {
            dismiss();
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        });
    }

    @Override
    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setTitle(String title) {
        viewHolder.titleBar.setTitleText(title);
        // An empty or null title hides the title bar.
        viewHolder.titleBar.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setContent(String content) {
        viewHolder.messageView.setText(content);
        // Makes the message area visible whenever text is set.
        viewHolder.messageLayout.setVisibility(View.VISIBLE);
    }

    public void setLeftButtonText(String text) {
        viewHolder.leftButton.setText(text);
    }

    public void setRightButtonText(String text) {
        viewHolder.rightButton.setText(text);
    }

    /** Shows both buttons. */
    public void showButtons() {
        viewHolder.buttonLayout.setVisibility(View.VISIBLE);
        viewHolder.leftButton.setVisibility(View.VISIBLE);
        viewHolder.rightButton.setVisibility(View.VISIBLE);
    }

    public void show(Activity activity) {
        show();
    }

    /** A text with one (right) button; the listener runs when it is pressed. */
    public static void showAlert(Activity activity, String message, final View.OnClickListener listener) {
        PromptDialog dialog = new PromptDialog(activity);
        dialog.setContent(message);
        // Hides the left button, leaving only the right ok button; a click on it goes to listener.
        dialog.viewHolder.leftButton.setVisibility(View.GONE);
        dialog.setClickListener(listener);
        // Not cancelable, so back does not close the alert and the button is the only way out.
        dialog.setCancelable(false);
        dialog.show();
    }

    /** A text with a left and a right button, each with its own listener (either may be null). */
    public static void showConfirm(Activity activity, String message, String leftText, String rightText,
            final View.OnClickListener leftListener, final View.OnClickListener rightListener) {
        PromptDialog dialog = new PromptDialog(activity);
        dialog.setContent(message);
        dialog.setLeftButtonText(leftText);
        dialog.setRightButtonText(rightText);
        dialog.showButtons();
        dialog.setClickListener(v -> {
            // Any id other than right_btn, that is the left button, goes to leftListener.
            View.OnClickListener l = v.getId() == com.mobile.lite.R.id.right_btn ? rightListener : leftListener;
            if (l != null) {
                l.onClick(v);
            }
        });
        dialog.show();
    }
}
