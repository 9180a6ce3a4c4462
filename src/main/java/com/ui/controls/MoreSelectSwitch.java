/*
 * Keeps an integer state clamped to 0..switchCount-1 and a float knob position from 0 to 1 that
 * onDraw reads. setSwitchState sets both, either at once or through a 200 ms animation that moves
 * only the position. A tap either goes to the nearest ancestor with a click listener or advances
 * the state and tells the listener. The width grows with the number of positions.
 */
package com.ui.controls;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A switch with two or more positions (0 = off). A tap moves it to the next position (after the
 * last one back to 0) and tells the listener; with no listener, a tap is a tap on the row that
 * holds the switch (its click listener). The track has the open colour when it is not off.
 */
public class MoreSelectSwitch extends View implements View.OnClickListener {

    /** Told when a tap moves the switch, with the new position. */
    public interface OnMoreSelSwitchClickListener {
        void onSwitchClick(MoreSelectSwitch view, int state);
    }

    /** The same listener under its other name. */
    public interface OnMoreSelSwitchListener extends OnMoreSelSwitchClickListener {
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * At least 2, so switchCount - 1 is never zero when the knob position is computed.
     */
    private int switchCount = 2;
    private int state;
    /**
     * Knob position as a fraction of the track, 0 at the left end and 1 at the right.
     */
    private float position;
    private int openColor = 0xFF13B5B1;
    private int closeColor = Color.LTGRAY;
    private OnMoreSelSwitchClickListener listener;
    private ValueAnimator animator;

    public MoreSelectSwitch(Context context) {
        this(context, null);
    }

    public MoreSelectSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setSwitchCount(int count) {
        switchCount = Math.max(2, count);
        // Fewer positions pull a state past the end back to the last one. For example, state 3
        // with a count of 3 becomes 2.
        setSwitchState(Math.min(state, switchCount - 1), false);
    }

    public void setOpenColorId(int color) {
        openColor = color;
        invalidate();
    }

    public void setCloseColorId(int color) {
        closeColor = color;
        invalidate();
    }

    public int getSwitchState() {
        return state;
    }

    public void setSwitchState(int state) {
        setSwitchState(state, false);
    }

    public void setSwitchState(int newState, boolean animation) {
        state = Math.max(0, Math.min(newState, switchCount - 1));
        // For example, state 1 of 3 positions gives 0.5, the middle of the track.
        float target = state / (float) (switchCount - 1);
        if (animator != null) {
            // Cancelling first keeps an older animation from overwriting the position after this
            // change.
            animator.cancel();
        }
        if (animation) {
            // Starts from the current position, so a change made mid-animation continues smoothly.
            // The state is already final at this point.
            animator = ValueAnimator.ofFloat(position, target);
            animator.setDuration(200);
            animator.addUpdateListener(a -> {
                position = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            position = target;
            invalidate();
        }
    }

    public void setOnMoreSelSwitchClickListener(OnMoreSelSwitchClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener of its own, the tap is the row's: the row's click sets and saves the state.
        for (android.view.ViewParent p = getParent(); listener == null && p instanceof View; p = p.getParent()) {
            // The loop runs only while listener is null. It stops at the first ancestor with a
            // click listener and performs that click instead of moving the switch.
            if (((View) p).hasOnClickListeners()) {
                ((View) p).performClick();
                return;
            }
        }
        // Wraps around. With 3 positions, 0 goes to 1, 1 to 2 and 2 back to 0.
        setSwitchState((state + 1) % switchCount, true);
        if (listener != null) {
            // Reports the new state at once, while the knob is still animating.
            listener.onSwitchClick(this, state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // For example, 2 positions give 20 + 32 = 52 dp wide and 28 dp high.
        setMeasuredDimension(resolveSize((int) ((20 + 16 * switchCount) * d), widthMeasureSpec),
                resolveSize((int) (28 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float r = h / 2F;
        rect.set(0, 0, getWidth(), h);
        // The track colour follows the state, not the animating position, so it changes the moment
        // the tap lands.
        paint.setColor(state > 0 ? openColor : closeColor);
        canvas.drawRoundRect(rect, r, r, paint);
        // The knob centre runs between r and width - r, so the circle stays inside the rounded
        // ends.
        float cx = r + (getWidth() - 2 * r) * position;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, r, r * 0.8F, paint);
    }
}
