/*
 * Builds a rounded white card in code (optional title, message, a row of up to three buttons)
 * inside a plain Dialog and shows it from the constructor, so every setter changes a dialog that
 * is already on screen. Setters only change the text, visibility and listeners of the views made
 * in the constructor. A timeout posts dismiss on the main looper, and every way the dialog closes
 * removes that pending task. dismiss also copes with a window that is already gone.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The standard message dialog of DialogHelper: an optional title, a message and up to three
 * buttons (negative, neutral, positive). It is shown as soon as it is made; the setters fill
 * it in place. Buttons without a text stay hidden.
 */
public class CustomDialog {
    /**
     * Created and shown once in the constructor; show and dismiss reuse this same window, so its
     * content stays as the setters left it.
     */
    private final Dialog dialog;
    private final TextView titleView;
    private final TextView messageView;
    private final Button negativeButton;
    private final Button neutralButton;
    private final Button positiveButton;
    /**
     * Bound to the main looper, so the timed close always runs on the UI thread whichever thread
     * called setTimeout.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks(timeoutTask) cancels exactly the close that
     * setTimeout posted.
     */
    private final Runnable timeoutTask = this::dismiss;

    public CustomDialog(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Padding in pixels from 20 dp: at density 3 it is 60 px on the top and sides and 30 px at
        // the bottom.
        int pad = (int) (20 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(10 * density);
        root.setBackground(bg);

        titleView = new TextView(context);
        titleView.setTextSize(17);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        // Hidden until setTitle receives a non-empty text, so a dialog with only a message has no
        // blank title row.
        titleView.setVisibility(View.GONE);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        messageView.setTextSize(15);
        messageView.setTextColor(0xFF333333);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Added left to right in this order, so the negative button is leftmost and the positive
        // one rightmost.
        negativeButton = newButton(context, buttons);
        neutralButton = newButton(context, buttons);
        positiveButton = newButton(context, buttons);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog = new Dialog(context);
        // The window title is removed and the window background made transparent, so only the
        // rounded card drawable is visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Default dismiss listener: however the dialog closes (back key, tap outside, dismiss), a
        // pending timeout is cancelled. setOnDismissListener replaces this listener and repeats
        // the same removal.
        dialog.setOnDismissListener(d -> handler.removeCallbacks(timeoutTask));
        dialog.show();
        if (window != null) {
            // Sized only after show(): the width is 85% of the screen, e.g. 1080 px gives 918 px,
            // and the height follows the content.
            window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85F),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Each button gets width 0 and weight 1, so the visible buttons split the row equally and GONE
     * ones take no room. Every button starts hidden.
     */
    private static Button newButton(Context context, LinearLayout parent) {
        Button button = new Button(context);
        button.setAllCaps(false);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextColor(0xFF13B5B1);
        button.setVisibility(View.GONE);
        parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    /**
     * Null or empty text hides the button but its listener is still stored. The shown code never
     * closes the dialog on a click, so the listener must call dismiss when the click should close
     * it.
     */
    private static void setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        // A null or empty title hides the title row, so the message moves up to the top of the
        // card.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /** A message with spans; clickable spans react to taps. */
    public void setSpannableMessage(SpannableString message) {
        messageView.setText(message);
        // LinkMovementMethod makes ClickableSpans in the text react to taps. setMessage does not
        // reset it, so it stays set if plain text is shown afterwards.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setGravity(int gravity) {
        // Aligns only the message text; the title keeps its centred gravity.
        messageView.setGravity(gravity);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negativeButton, text, listener);
    }

    public void setNeutralButton(String text, View.OnClickListener listener) {
        setButton(neutralButton, text, listener);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(positiveButton, text, listener);
    }

    public void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
        // Wraps the caller's listener so the timeout is still cancelled; with a null listener only
        // the cancellation remains. This replaces the listener set in the constructor.
        dialog.setOnDismissListener(d -> {
            handler.removeCallbacks(timeoutTask);
            if (listener != null) {
                listener.onDismiss(d);
            }
        });
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    /** Closes the dialog by itself after that many milliseconds. */
    public void setTimeout(long timeoutMs) {
        // Any earlier timer is removed first, so only the last call counts: setTimeout(3000)
        // followed by setTimeout(5000) closes the dialog 5 s after the second call.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, timeoutMs);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        // Does nothing while the dialog is showing. After a dismiss, the same window reappears
        // with its earlier content.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        // The timer is removed even when the dialog is not showing, so a dialog closed some other
        // way is not closed again later.
        handler.removeCallbacks(timeoutTask);
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // the window of a finished activity is already gone
            }
        }
    }
}
