package app.gesture.listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on a plain (non-VR) play view: the touch-down point, the start and end of a drag or
 * pinch, and each scroll step.
 */
public interface PlayViewTouchListener {
    void onTouchDown(float x, float y, View v, MotionEvent event);

    void onStateChanged(boolean isDragging, boolean isScaling);

    void onScrollMove(float x, float y);
}
