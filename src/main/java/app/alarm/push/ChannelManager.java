/*
 * Shows and hides a set of registered views together over a player, with an optional animation per
 * view, and schedules an automatic hide on the main looper. show, setAutoHide and the speed
 * buttons call refresh. refresh reposts a single autoHide runnable after AUTO_HIDE_MS, but only
 * while enabled, showing and auto-hide are all on; hide and dismiss remove it. hide reports
 * onSetThumb and show reports onRestoreThumb to the listener.
 */
package app.alarm.push;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.mobile.lite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The control bars over a player (title bar, bottom bar, PTZ panel ...): the registered views are
 * shown and hidden together, each with its own in / out animation when it has one, and hidden by
 * themselves a few seconds after they were last shown or refreshed.
 */
public class ChannelManager {

    /**
     * The playback screen under the bars: its seek bar takes the small point thumb while the bars
     * are hidden and its default thumb while they show; speed and end of play come from its player.
     */
    public interface ControlEventListener {
        void onSetThumb();

        void onRestoreThumb();

        /** 0 normal speed, 1 one step faster, 2 one step slower. */
        void onSpeedChanged(int changeType);

        void onPlayCompleted();
    }

    /** Time (ms) the bars stay shown without a touch. */
    public static final long AUTO_HIDE_MS = 5000;

    private static final class Entry {
        final View view;
        final int inAnim;
        final int outAnim;

        Entry(View view, int inAnim, int outAnim) {
            this.view = view;
            this.inAnim = inAnim;
            this.outAnim = outAnim;
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    /**
     * Tied to the main looper, so autoHide runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single runnable instance means removeCallbacks cancels any earlier post, so at most one
     * hide is ever pending.
     */
    private final Runnable autoHide = this::hide;
    /**
     * Starts true, so the bars count as shown and the first refresh schedules a hide.
     */
    private boolean showing = true;
    private boolean enabled = true;
    private boolean autoHideOn = true;
    private ControlEventListener controlEventListener;

    /** Adds view to the bars, shown and hidden without animation. */
    public void registerView(View view) {
        animateView(view, 0, 0);
    }

    /**
     * Adds view to the bars (once), with the animations it runs when shown and hidden (0: none);
     * its speed buttons ask the screen for one step faster or slower.
     */
    public void animateView(View view, int inAnim, int outAnim) {
        if (view == null) {
            return;
        }
        // Speed buttons are looked up inside view and wired on every call, including when the view
        // only replaces an existing entry.
        bindSpeedButton(view.findViewById(R.id.playback_speed_up), 1);
        bindSpeedButton(view.findViewById(R.id.playback_speed_down), 2);
        // Registering the same view again replaces its animations instead of adding a second
        // entry, so it is never shown or hidden twice.
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).view == view) {
                entries.set(i, new Entry(view, inAnim, outAnim));
                return;
            }
        }
        entries.add(new Entry(view, inAnim, outAnim));
    }

    private void bindSpeedButton(View button, int changeType) {
        if (button != null) {
            // Each tap restarts the auto-hide time, so the bars stay up while the user keeps
            // changing speed.
            button.setOnClickListener(v -> {
                if (controlEventListener != null) {
                    controlEventListener.onSpeedChanged(changeType);
                }
                refresh();
            });
        }
    }

    public void setControlEventListener(ControlEventListener listener) {
        this.controlEventListener = listener;
    }

    /** Forgets view: the bars are shown and hidden without it from now on. */
    public void removeView(View view) {
        // Walking backwards keeps removals from skipping entries.
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).view == view) {
                entries.remove(i);
            }
        }
    }

    /** false: the bars stay as they are until set true again (while the user drags a bar). */
    public void setAutoHide(boolean autoHide) {
        this.autoHideOn = autoHide;
        // With auto-hide off, refresh only cancels the pending hide; turning it on schedules a
        // hide if the bars are showing.
        refresh();
    }

    /** Forgets every registered view. */
    public void clearViews() {
        // Cancels the pending hide but leaves showing as it was.
        handler.removeCallbacks(autoHide);
        entries.clear();
    }

    public boolean isShowing() {
        return showing;
    }

    /** When disabled the bars are neither shown nor hidden by this manager. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Disabling cancels a pending hide. Enabling again reschedules nothing until the next show
        // or refresh.
        if (!enabled) {
            handler.removeCallbacks(autoHide);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Shows the bars and hides them again after AUTO_HIDE_MS. */
    public void show() {
        if (!enabled) {
            return;
        }
        for (Entry e : entries) {
            // Only views not already visible animate in. A show while already shown therefore only
            // restarts the timer and reports onRestoreThumb again.
            if (e.view.getVisibility() != View.VISIBLE) {
                e.view.setVisibility(View.VISIBLE);
                if (e.inAnim != 0) {
                    e.view.startAnimation(AnimationUtils.loadAnimation(e.view.getContext(), e.inAnim));
                }
            }
        }
        showing = true;
        if (controlEventListener != null) {
            controlEventListener.onRestoreThumb();
        }
        refresh();
    }

    /** Hides the bars. */
    public void hide() {
        // The pending hide is cancelled even when disabled, so a disabled manager's timer stops
        // here.
        handler.removeCallbacks(autoHide);
        if (!enabled) {
            return;
        }
        for (Entry e : entries) {
            if (e.view.getVisibility() == View.VISIBLE) {
                if (e.outAnim != 0) {
                    // The out animation starts just before the view becomes GONE.
                    e.view.startAnimation(AnimationUtils.loadAnimation(e.view.getContext(), e.outAnim));
                }
                e.view.setVisibility(View.GONE);
            }
        }
        showing = false;
        if (controlEventListener != null) {
            controlEventListener.onSetThumb();
        }
    }

    /** Restarts the auto-hide time while the bars are shown. */
    public void refresh() {
        handler.removeCallbacks(autoHide);
        // All three conditions must hold; otherwise the hide just stays cancelled.
        if (enabled && showing && autoHideOn) {
            handler.postDelayed(autoHide, AUTO_HIDE_MS);
        }
    }

    /** Stops the auto-hide: the bars stay as they are. */
    public void dismiss() {
        // Unlike hide, this leaves visibility and showing unchanged, and a later refresh can
        // schedule a hide again.
        handler.removeCallbacks(autoHide);
    }

    /** Shows the bars again at once, without animation, and restarts the auto-hide time. */
    public void reset() {
        // reset ignores enabled and shows every view without an animation or a listener call.
        handler.removeCallbacks(autoHide);
        for (Entry e : entries) {
            e.view.clearAnimation();
            e.view.setVisibility(View.VISIBLE);
        }
        showing = true;
        refresh();
    }
}
