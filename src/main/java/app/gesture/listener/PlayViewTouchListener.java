/*
 * Callbacks for touches on a play view, each with an empty default body so an implementer
 * overrides only the events it uses. Down, drag/pinch state, scroll steps and taps arrive as
 * separate calls.
 */
package app.gesture.listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on a plain (non-VR) play view: the touch-down point, the start and end of a drag or
 * pinch, each scroll step, and single / double taps. A listener overrides what it needs.
 */
public interface PlayViewTouchListener {
    default void onTouchDown(float x, float y, View v, MotionEvent event) {
    }

    default void onStateChanged(boolean isDragging, boolean isScaling) {
    }

    default void onScrollMove(float x, float y) {
    }

    default void onSingleTap() {
    }

    default void onDoubleTap() {
    }

    default void onScroll(float x, float y) {
    }
}
