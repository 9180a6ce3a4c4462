/*
 * Builds a rounded white login dialog in code and sends the way it ended to one result callback.
 * The constructor lays out the title, the tip, both inputs, the retrieve link and two equal
 * buttons. It wires both buttons to dismiss and the dialog's cancel to report, then applies the
 * input types. setMode and setPasswordVisible both re-run applyMode, so they can be called before
 * or after show. Whichever comes first, dismiss or a back/outside cancel, reaches the callback;
 * report clears it, so later endings are silent.
 */
package framework.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.FunSDK;

/**
 * The device login dialog: an upper and a lower input and cancel / confirm, with an optional
 * "retrieve password" link. In mode 2 the upper input is the user name and the lower one the
 * password; in the other modes both take the password (the new one and its confirmation).
 * Closing tells the result callback whether the user confirmed.
 */
public class DeviceSettingsDialog {

    /**
     * Told how the dialog ended; report calls it at most once for each callback set.
     */
    public interface ResultCallback {
        void onResult(DialogInterface dialog, boolean confirmed);
    }

    private final Activity activity;
    private final Dialog dialog;
    private final TextView titleView;
    private final TextView tipView;
    private final EditText upperEdit;
    private final EditText lowerEdit;
    private final TextView retrieveView;
    private final Button cancelButton;
    private final Button confirmButton;
    /**
     * Title fallback: setTitle and setDevId show it when no title text is given.
     */
    private String devId;
    /**
     * Only the value 2 changes anything: it makes the upper input plain text.
     */
    private int mode;
    private boolean passwordVisible;
    private ResultCallback resultCallback;

    public DeviceSettingsDialog(Activity activity) {
        this.activity = activity;
        // Sizes are in dp scaled by density; at density 3 the padding of 20 becomes 60 px, and the
        // bottom edge gets half of that.
        float d = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * d);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(10 * d);
        root.setBackground(bg);
        titleView = new TextView(activity);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(17);
        root.addView(titleView);
        tipView = new TextView(activity);
        tipView.setVisibility(View.GONE);
        root.addView(tipView);
        upperEdit = new EditText(activity);
        upperEdit.setSingleLine(true);
        root.addView(upperEdit);
        lowerEdit = new EditText(activity);
        lowerEdit.setSingleLine(true);
        root.addView(lowerEdit);
        retrieveView = new TextView(activity);
        retrieveView.setGravity(Gravity.END);
        retrieveView.setVisibility(View.GONE);
        root.addView(retrieveView);
        LinearLayout buttons = new LinearLayout(activity);
        cancelButton = new Button(activity);
        cancelButton.setText(FunSDK.TS("cancel"));
        confirmButton = new Button(activity);
        confirmButton.setText(FunSDK.TS("confirm"));
        // Width 0 with weight 1 on both buttons splits the row into equal halves, whatever their
        // texts.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        // Default handlers; setCancelListener and setConfirmListener replace them, and after that
        // the buttons no longer close the dialog or report.
        cancelButton.setOnClickListener(v -> dismiss(false));
        confirmButton.setOnClickListener(v -> dismiss(true));

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // getWindow can be null; the transparent window background leaves root's rounded white
        // background as the visible edge.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The back key, or a touch outside when cancelable, ends the dialog as not confirmed;
        // dialog.dismiss() does not pass through this listener.
        dialog.setOnCancelListener(di -> report(false));
        // Sets the input types for the starting state: mode 0 with hidden passwords.
        applyMode();
    }

    public void setTitle(String title) {
        // An empty or null title falls back to the device id, which may itself still be null.
        titleView.setText(TextUtils.isEmpty(title) ? devId : title);
    }

    /** The device the login is for; its id is the title while none is set. */
    public void setDevId(String devId) {
        this.devId = devId;
        // Only fills an empty title, so a title set earlier by setTitle is kept; if this is called
        // first, the id shows until setTitle replaces it.
        if (TextUtils.isEmpty(titleView.getText())) {
            titleView.setText(devId);
        }
    }

    public void setTip(String tip) {
        tipView.setText(tip);
        // A null or empty tip hides the line so it takes no space.
        tipView.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
    }

    /** The "retrieve password" link; without a listener it is hidden. */
    public void setRetrieveButton(View.OnClickListener listener, String text) {
        retrieveView.setText(text);
        retrieveView.setOnClickListener(listener);
        retrieveView.setVisibility(listener == null ? View.GONE : View.VISIBLE);
    }

    public void setMode(int mode) {
        this.mode = mode;
        applyMode();
    }

    public void setPasswordVisible(boolean visible) {
        passwordVisible = visible;
        applyMode();
    }

    private void applyMode() {
        // Both password variations sit on TYPE_CLASS_TEXT; VISIBLE_PASSWORD shows the characters
        // and PASSWORD masks them.
        int password = InputType.TYPE_CLASS_TEXT | (passwordVisible
                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // In mode 2 the upper input holds the user name, so it is never masked; in every other
        // mode it follows the password setting like the lower one.
        upperEdit.setInputType(mode == 2 ? InputType.TYPE_CLASS_TEXT : password);
        lowerEdit.setInputType(password);
        // The hint is set again on each call; the upper input gets no hint here.
        lowerEdit.setHint(FunSDK.TS("input_device_psd"));
    }

    public void setUserName(String userName) {
        upperEdit.setText(userName);
    }

    public void setPassword(String password) {
        lowerEdit.setText(password);
    }

    /** The lower input: the password. */
    public String getPassword() {
        return lowerEdit.getText().toString();
    }

    /** The upper input: the user name in mode 2, the repeated password otherwise. */
    public String getConfirmPassword() {
        return upperEdit.getText().toString();
    }

    public void setCancelListener(View.OnClickListener listener) {
        // Replaces the listener set in the constructor; the new one must call dismiss itself for
        // the dialog to close and the callback to run.
        cancelButton.setOnClickListener(listener);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    public void setResultCallback(ResultCallback callback) {
        resultCallback = callback;
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void show() {
        // A finishing or destroyed activity gets no dialog, so a late call to show has no effect.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            // 85% of the screen width, e.g. 918 px on a 1080 px wide screen; the height follows
            // the content.
            window.setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85F),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Closes the dialog; confirmed tells the result callback how it ended. */
    public void dismiss(boolean confirmed) {
        // The window is closed only when it is up and its activity still exists, but the result is
        // reported either way.
        if (dialog.isShowing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
        report(confirmed);
    }

    private void report(boolean confirmed) {
        if (resultCallback != null) {
            // The callback is cleared before it runs, so a cancel plus a dismiss, or two
            // dismisses, report only once, and a callback that sets a new one keeps it.
            ResultCallback callback = resultCallback;
            resultCallback = null;
            callback.onResult(dialog, confirmed);
        }
    }
}
