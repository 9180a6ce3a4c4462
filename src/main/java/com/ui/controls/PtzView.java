/*
 * Turns touches into direction presses. onTouchEvent maps each point to a side, and press records
 * it, swaps in that side's image and reports start. release reports stop for the recorded side and
 * restores the normal image. Only one direction is pressed at a time, tracked by pressedDirection,
 * where -1 means none.
 */
package com.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Round PTZ pad image: pressing one of its four sides turns the camera that way until the finger
 * lifts. Directions: 0 up, 1 down, 2 left, 3 right. While a side is pressed the pad shows that
 * side's highlighted image, otherwise its normal image. A pad limited to one axis (a camera that
 * turns only horizontally or only vertically) reads touches along that axis alone.
 */
public class PtzView extends ImageView {
    public static final int UP = 0;
    public static final int DOWN = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;

    /**
     * Told when a direction is pressed and released. The two panels name the call differently
     * (onPtzControl with start, onPtzDirectionPressed with isStop); each default forwards to the
     * other, so a panel implements one of them.
     */
    public interface OnPtzViewListener {
        default void onPtzControl(int direction, boolean start) {
            onPtzDirectionPressed(direction, !start);
        }

        default void onPtzDirectionPressed(int direction, boolean isStop) {
            onPtzControl(direction, !isStop);
        }
    }

    private OnPtzViewListener listener;
    /**
     * -1 means nothing is pressed. release checks it so that stop is reported once per press.
     */
    private int pressedDirection = -1;
    private boolean onlyHorizontal;
    private boolean onlyVertical;
    private int normalBgSrcId;
    /** Highlighted image of each direction, indexed by UP, DOWN, LEFT, RIGHT. */
    private final int[] selectedBgSrcIds = new int[4];

    public PtzView(Context context) {
        super(context);
    }

    public PtzView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPtzViewListener(OnPtzViewListener listener) {
        this.listener = listener;
    }

    /**
     * The two axis limits exclude each other, so setting one clears the other.
     */
    public void setOnlySupportHorizontal(boolean only) {
        onlyHorizontal = only;
        if (only) {
            onlyVertical = false;
        }
    }

    public void setOnlySupportVertical(boolean only) {
        onlyVertical = only;
        if (only) {
            onlyHorizontal = false;
        }
    }

    public void setNormalBgSrcId(int resId) {
        normalBgSrcId = resId;
    }

    public void setSelectedUpBgSrcId(int resId) {
        selectedBgSrcIds[UP] = resId;
    }

    public void setSelectedDownBgSrcId(int resId) {
        selectedBgSrcIds[DOWN] = resId;
    }

    public void setSelectedLeftBgSrcId(int resId) {
        selectedBgSrcIds[LEFT] = resId;
    }

    public void setSelectedRightBgSrcId(int resId) {
        selectedBgSrcIds[RIGHT] = resId;
    }

    /** The side under (x, y): the one whose axis is nearer, e.g. a touch right of centre is RIGHT. */
    private int directionAt(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        // Horizontal wins when the pad is limited to it, or when |dx| > |dy| with no vertical
        // limit. A tie goes vertical, so dx 10 and dy -10 gives UP.
        if (onlyHorizontal || (!onlyVertical && Math.abs(dx) > Math.abs(dy))) {
            return dx > 0 ? RIGHT : LEFT;
        }
        return dy > 0 ? DOWN : UP;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false while disabled leaves the touch unhandled and starts no direction.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true for the down event is what lets the view receive the moves that
                // follow.
                press(directionAt(event.getX(), event.getY()));
                return true;
            case MotionEvent.ACTION_MOVE:
                // Sliding to another side stops the old direction and starts the new one.
                int direction = directionAt(event.getX(), event.getY());
                // Only a change of side acts here. Moves within one side send nothing.
                if (direction != pressedDirection) {
                    release();
                    press(direction);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is treated like a lift, so a gesture taken over by a parent still stops
                // the camera.
                release();
                // Reports the finished gesture as a click to click listeners and accessibility.
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void press(int direction) {
        pressedDirection = direction;
        // An id of 0 means that side has no highlight image, and the current image is kept.
        if (selectedBgSrcIds[direction] != 0) {
            setImageResource(selectedBgSrcIds[direction]);
        }
        if (listener != null) {
            listener.onPtzControl(direction, true);
        }
    }

    private void release() {
        if (pressedDirection < 0) {
            return;
        }
        // Cleared before the listener is told, so a listener that triggers another release sends
        // no second stop.
        int direction = pressedDirection;
        pressedDirection = -1;
        if (normalBgSrcId != 0) {
            setImageResource(normalBgSrcId);
        }
        if (listener != null) {
            // Stop names the side that was pressed, not where the finger is now.
            listener.onPtzControl(direction, false);
        }
    }
}
