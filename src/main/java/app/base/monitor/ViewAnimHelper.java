/*
 * Registered views are kept in insertion order with their in and out animation ids.
 * setVisible(true) slides in the hidden ones and restarts a 5-second timer on the main thread,
 * whose task calls setVisible(false). reset restarts the timer after interaction. restoreAll
 * cancels the timer and forgets the views but leaves their visibility as it is.
 */
package app.base.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Controls laid over a full-screen live view: each registered view slides in with its in
 * animation and out with its out animation; they hide together after a few seconds without use.
 */
public class ViewAnimHelper {
    /**
     * Example: after setVisible(true) at t=0, the controls hide at t=5000 unless reset or
     * setVisible runs again first.
     */
    private static final long AUTO_HIDE_MS = 5000L;

    private final Context context;
    /**
     * Bound to the main looper, so hideTask changes views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each value holds the in animation at index 0 and the out animation at index 1.
     */
    private final Map<View, int[]> views = new LinkedHashMap<>();
    private boolean visible = true;
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            setVisible(false);
        }
    };

    public ViewAnimHelper(Context context) {
        this.context = context;
    }

    /** Registers view as an overlay control with its in / out animations and slides it in. */
    public void playAnim(View view, int inAnim, int outAnim) {
        if (view == null) {
            return;
        }
        // Registering a view again replaces its animations. playAnim does not start the auto-hide
        // timer; only reset or setVisible(true) does.
        views.put(view, new int[]{inAnim, outAnim});
        show(view, inAnim);
    }

    /** Hides view at once, without animation. */
    public void hideView(View view) {
        if (view != null) {
            view.clearAnimation();
            // The view stays registered, so a later setVisible(true) shows it again with its in
            // animation.
            view.setVisibility(View.GONE);
        }
    }

    /** Shows (true) or hides (false) every registered control with its animation. */
    public void setVisible(boolean visible) {
        this.visible = visible;
        // Cancels any pending hide before acting, so an earlier timer cannot undo this call.
        handler.removeCallbacks(hideTask);
        for (Map.Entry<View, int[]> entry : views.entrySet()) {
            if (visible) {
                show(entry.getKey(), entry.getValue()[0]);
            } else if (entry.getKey().getVisibility() == View.VISIBLE) {
                entry.getKey().startAnimation(load(entry.getValue()[1]));
                entry.getKey().setVisibility(View.GONE);
            }
        }
        if (visible) {
            reset();
        }
    }

    public boolean isVisible() {
        return visible;
    }

    /** Starts the auto-hide delay again (after the user touched a control). */
    public void reset() {
        handler.removeCallbacks(hideTask);
        // No timer while hidden or while nothing is registered.
        if (visible && !views.isEmpty()) {
            handler.postDelayed(hideTask, AUTO_HIDE_MS);
        }
    }

    /** Leaves the overlay mode: stops the auto-hide and forgets the registered controls. */
    public void restoreAll() {
        handler.removeCallbacks(hideTask);
        for (View view : views.keySet()) {
            view.clearAnimation();
        }
        views.clear();
        // visible goes back to true without showing anything, since no views remain registered.
        visible = true;
    }

    private void show(View view, int inAnim) {
        // Views that are already visible are not animated again.
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            view.startAnimation(load(inAnim));
        }
    }

    private Animation load(int anim) {
        return AnimationUtils.loadAnimation(context, anim);
    }
}
