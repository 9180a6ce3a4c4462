package app.core.feature.split.listener;

import android.view.MotionEvent;
import android.view.View;

/** Told by a split layout (one stream showing several channels) of what the user did on it. */
public interface SplitChangeListener {
    /** The layout now shows splitMode windows; fullScreen: one of them fills the layout. */
    void onSplitChanged(int splitMode, boolean fullScreen);

    /** A double tap on the layout; true when the touch was used. */
    boolean handleTouchEvent(View view, MotionEvent motionEvent, boolean isCompassReused);

    /** A tap chose window index (single: it now fills the layout; false: back to all windows). */
    void onSplitWndChanged(boolean single, int index);

    /** Whether the screen can split now (its players are ready). */
    boolean isWindowSplitReady();
}
