/*
 * Keeps a weak reference to the activity last registered as on screen and falls back to the
 * application context from MyApplication, so code with no context can still show toasts and the
 * current screen's wait dialog. Activities call register or setCurrentActivity, and readers call
 * getCurrentActivity or getCurrentContext. All the show and hide names funnel into showWait and
 * dismissWait, which act on the LoadingDialog of that activity. The synchronized getter and setter
 * keep reads and writes of the shared reference consistent across threads.
 */
package app.runtime.context;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mobile.main.MyApplication;

import java.lang.ref.WeakReference;

import app.widget.dialog.loading.LoadingDialog;

/**
 * The application context and the activity on screen (each activity registers itself when it
 * starts or resumes), for code that has no context of its own: toasts, dialogs and the
 * "please wait" dialog of the current screen.
 */
public final class AppContext {
    /**
     * Starts empty, so getCurrentActivity returns null until an activity registers. The reference
     * is weak, so a finished activity can be collected without ever unregistering.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private AppContext() {
    }

    public static Context getContext() {
        return MyApplication.getAppContext();
    }

    public static synchronized void setCurrentActivity(Activity activity) {
        // The previous activity is dropped. A null argument makes later lookups fall back to the
        // application context.
        currentActivity = new WeakReference<>(activity);
    }

    public static void register(Activity activity) {
        setCurrentActivity(activity);
    }

    public static synchronized Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /** The activity on screen, else the application context. */
    public static Context getCurrentContext() {
        Activity activity = getCurrentActivity();
        return activity != null ? activity : getContext();
    }

    public static Context get() {
        return getCurrentContext();
    }

    public static void showToast(String text) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            // runOnUiThread runs the toast at once when already on the UI thread and posts it
            // otherwise. The lambda captures the local activity, so a later register call does not
            // change which context shows it.
            activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_SHORT).show());
        } else if (getContext() != null) {
            // With no activity, the toast is posted to a handler on the main looper, since Toast
            // needs a looper thread. When the application context is null as well, nothing is
            // shown.
            Context context = getContext();
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
        }
    }

    // The "please wait" dialog of the activity on screen.

    private static void showWait() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            LoadingDialog.getInstance(activity).show();
        }
    }

    private static void dismissWait() {
        Activity activity = getCurrentActivity();
        // Only an activity that already has a LoadingDialog instance is touched. With none, or
        // with no activity, the call does nothing.
        if (activity != null && LoadingDialog.hasInstance(activity)) {
            LoadingDialog.getInstance(activity).dismiss();
        }
    }

    /**
     * The public methods below differ only in name. Each show-like call opens and each hide-like
     * call closes the same dialog of the current activity, so a show through one name can be
     * closed through any other.
     */
    public static void showLoading() {
        showWait();
    }

    public static void hideLoading() {
        dismissWait();
    }

    public static void startLoading() {
        showWait();
    }

    public static void stopLoading() {
        dismissWait();
    }

    public static void showProgress() {
        showWait();
    }

    public static void hideProgress() {
        dismissWait();
    }

    public static void showWaiting() {
        showWait();
    }

    public static void dismissWaiting() {
        dismissWait();
    }

    public static void showWaitDialog() {
        showWait();
    }

    public static void dismissWaitDialog() {
        dismissWait();
    }

    public static void dismissDialog() {
        dismissWait();
    }

    /** Before a request whose answer the screen waits for. */
    public static void resetState() {
        showWait();
    }

    /** The answer of that request has come. */
    public static void clearState() {
        dismissWait();
    }

    /** Waits for the answer of a message deletion. */
    public static void clearMessages() {
        showWait();
    }

    /** The answer of a message request has come. */
    public static void refreshMessages() {
        dismissWait();
    }

    /** The screen leaves its connection wait. */
    public static void clearSession() {
        dismissWait();
    }

    public static void setConnectFailed() {
        dismissWait();
    }
}
