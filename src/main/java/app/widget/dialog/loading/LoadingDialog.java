/*
 * Keeps one loading dialog per activity in a weak map keyed by the owning Activity, which owner()
 * finds by unwrapping ContextWrappers. The dialog view is built lazily the first time it is shown.
 * Message, colour and cancelable state are stored on the instance and pushed to the views by
 * apply(). Showing and dismissing always run on the main thread and do nothing once the activity
 * is finishing or destroyed. An application-wide lifecycle callback drops an activity's entry when
 * it is destroyed.
 */
package app.widget.dialog.loading;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The "please wait" dialog of a screen: a spinner with an optional message. One instance
 * belongs to each activity (getInstance), so that any code of the screen can show and
 * dismiss the same dialog; create / newInstance make a separate one.
 */
public class LoadingDialog {
    /**
     * Weak keys let an entry disappear once its activity is garbage-collected, even without the
     * destroy callback. All access to the map is under the class lock.
     */
    private static final Map<Context, LoadingDialog> INSTANCES = new WeakHashMap<>();
    /**
     * Set after the first activity is watched. Only one lifecycle callback is ever registered, and
     * it clears entries for every activity.
     */
    private static boolean destroyWatched;

    private final Context context;
    private Dialog dialog;
    private TextView messageView;
    private String message;
    private Integer textColor;
    private boolean cancelable = true;

    private LoadingDialog(Context context) {
        this.context = context;
    }

    private static Context owner(Context context) {
        Context c = context;
        // Walks down the wrapper chain to the Activity, stopping at a null base or a base that
        // points to itself so the loop cannot run forever.
        while (!(c instanceof Activity) && c instanceof ContextWrapper
                && ((ContextWrapper) c).getBaseContext() != null && ((ContextWrapper) c).getBaseContext() != c) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        // When no Activity is found, the original context becomes the key. Such an instance can
        // never show, because ownerAlive is false for it.
        return c instanceof Activity ? c : context;
    }

    /** The dialog of the activity the context belongs to. */
    public static synchronized LoadingDialog getInstance(Context context) {
        Context key = owner(context);
        LoadingDialog instance = INSTANCES.get(key);
        if (instance == null) {
            instance = new LoadingDialog(key);
            // The first request for an activity creates and stores its instance, and later calls
            // from any view or fragment of that activity get the same object.
            INSTANCES.put(key, instance);
            watchDestroy(key);
        }
        return instance;
    }

    /** Forgets an activity's instance once the activity is destroyed. */
    private static void watchDestroy(Context key) {
        // Non-activity contexts have no lifecycle to watch. After the first registration, the flag
        // makes every later call return at once.
        if (destroyWatched || !(key instanceof Activity)) {
            return;
        }
        destroyWatched = true;
        ((Activity) key).getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            // Runs on the main thread for each destroyed activity. Removing the entry means a
            // recreated activity, such as after rotation, gets a fresh dialog built on its new
            // window.
            @Override public void onActivityDestroyed(Activity a) {
                synchronized (LoadingDialog.class) {
                    INSTANCES.remove(a);
                }
            }
        });
    }

    public static LoadingDialog get(Context context) {
        return getInstance(context);
    }

    public static LoadingDialog with(Context context) {
        return getInstance(context);
    }

    public static synchronized boolean hasInstance(Context context) {
        return INSTANCES.containsKey(owner(context));
    }

    /** A dialog of its own, not shared with the rest of the screen. */
    public static LoadingDialog create(Context context) {
        return new LoadingDialog(owner(context));
    }

    public static LoadingDialog newInstance(Context context) {
        return create(context);
    }

    /**
     * Guards every show and dismiss, so the dialog is never touched for an activity that is
     * finishing or destroyed. A non-activity owner always counts as not alive.
     */
    private boolean ownerAlive() {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return false;
    }

    private void ensureDialog() {
        if (dialog != null) {
            return;
        }
        // Sizes are given in dp and scaled by density. At density 2 the padding becomes 40 px and
        // the minimum width 240 px.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = (int) (20 * density);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth((int) (120 * density));
        GradientDrawable bg = new GradientDrawable();
        // ARGB colour: 0xCC alpha gives a black box at about 80% opacity.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * density);
        box.setBackground(bg);
        box.addView(new ProgressBar(context));
        messageView = new TextView(context);
        // A colour set before the first show is applied here. Otherwise the message text is white.
        messageView.setTextColor(textColor != null ? textColor : Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, (int) (10 * density), 0, 0);
        box.addView(messageView);

        // The window background is cleared to transparent so that only the rounded box shows, and
        // the dim of 0.2 only lightly darkens the screen behind it.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0.2F);
        }
        // Touches outside the box never close the dialog. Whether the back key does depends on
        // cancelable, which apply() sets on every show.
        dialog.setCanceledOnTouchOutside(false);
    }

    private void apply() {
        messageView.setText(message);
        // An empty or null message hides the text view, so the box holds only the spinner.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        if (textColor != null) {
            messageView.setTextColor(textColor);
        }
        // Reapplied on every show, so a show(true) stays blocking until cancelable is set back or
        // reset() is called.
        dialog.setCancelable(cancelable);
    }

    private void runOnMain(Runnable r) {
        // Work called from the main thread runs at once. From other threads it is posted through
        // the activity, and for a non-activity owner it is skipped.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(r);
        }
    }

    /** Shows the dialog with the message set last. */
    public void show() {
        runOnMain(() -> {
            // Checked inside the posted task, because the activity may have finished between the
            // call and the run on the main thread.
            if (!ownerAlive()) {
                return;
            }
            ensureDialog();
            apply();
            // Repeated show calls only update the message and cancelable state of a dialog already
            // on screen.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        });
    }

    public void show(String msg) {
        // The message is kept for later plain show() calls until setMessage or reset changes it.
        message = msg;
        show();
    }

    /** Shows the dialog; a blocked one cannot be cancelled with the back key. */
    public void show(boolean blocked) {
        // blocked = true makes the dialog non-cancelable, and the setting stays for later shows.
        cancelable = !blocked;
        show();
    }

    public void showMessage(String msg) {
        show(msg);
    }

    public void showWithMessage(String msg) {
        show(msg);
    }

    public void showWithText(String msg) {
        show(msg);
    }

    public void showLoadingText(String msg) {
        show(msg);
    }

    public void showText(String msg) {
        show(msg);
    }

    public void showProgress(String msg) {
        show(msg);
    }

    public void showWaitWithText(String msg) {
        show(msg);
    }

    public void showLoading() {
        show();
    }

    public void showLoading(String msg) {
        show(msg);
    }

    public void showWait() {
        show();
    }

    public void dismiss() {
        runOnMain(() -> {
            // Does nothing when the dialog was never built or is already hidden. It also skips
            // dismissing once the activity is dying.
            if (dialog != null && dialog.isShowing() && ownerAlive()) {
                dialog.dismiss();
            }
        });
    }

    public void dismissLoading() {
        dismiss();
    }

    public void hide() {
        dismiss();
    }

    public void hideLoading() {
        dismiss();
    }

    public void dismissProgress() {
        dismiss();
    }

    public void dismissWait() {
        dismiss();
    }

    /** Whether the dialog of the context's activity is on screen. */
    public static synchronized boolean isShowing(Context context) {
        LoadingDialog instance = INSTANCES.get(owner(context));
        // Reports false for an activity that has no instance yet, or whose dialog has never been
        // built.
        return instance != null && instance.dialog != null && instance.dialog.isShowing();
    }

    public void setMessage(String msg) {
        message = msg;
        // Before the first show there are no views yet, so the message is only stored and applied
        // later by show.
        if (messageView != null) {
            runOnMain(this::apply);
        }
    }

    public void setText(String msg) {
        setMessage(msg);
    }

    public void setTextColor(int color) {
        textColor = color;
        if (messageView != null) {
            messageView.setTextColor(color);
        }
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    /** Back to no message and cancelable. */
    public void reset() {
        // Returns the next show to a bare spinner that can be cancelled. A dialog already built is
        // updated at once.
        message = null;
        cancelable = true;
        if (dialog != null) {
            runOnMain(this::apply);
        }
    }

    public Dialog getDialog() {
        // Builds the dialog if it has not been built and applies the current state, so the caller
        // gets a ready dialog without showing it.
        ensureDialog();
        apply();
        return dialog;
    }

    /** Dismisses the dialog and forgets the activity's instance (when the activity ends). */
    public void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Dropping the views means the next show builds a new dialog.
        dialog = null;
        messageView = null;
        synchronized (LoadingDialog.class) {
            // Removes only this instance's own activity key. An instance from create, which was
            // never stored, leaves the map unchanged.
            INSTANCES.remove(context);
        }
    }
}
