/*
 * progress counts small steps from 0 to getMax(). The setters for both counts keep them at least 1
 * and pull progress back under the new maximum. A touch is mapped to a progress value by its
 * position along the length inside the padding. onDraw draws one tick per small step, with longer
 * ticks on whole steps, and a thumb at the progress. isVertical switches measuring, touch mapping
 * and drawing from left-to-right to bottom-to-top.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Zoom ruler: subCount steps, each cut into smallSubCount small steps; the progress counts small
 * steps (0 .. subCount * smallSubCount), so progress / smallSubCount is the zoom in steps. Dragging
 * along the ruler moves the progress and tells the listener (fromUser true); setProgress tells it
 * with fromUser false. This bar lies horizontally; XMScaleVerticalSeekBar stands.
 */
public class XMScaleSeekBar extends View {

    /** Told when the progress (in small steps) changes. */
    public interface OnScaleSeekBarListener {
        /**
         * count is the new progress in small steps; fromUser is true only for drags.
         */
        void onScaleChanged(int count, boolean fromUser);
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept at least 1, like smallSubCount, so getMax() is never 0 (onDraw divides by it).
     */
    private int subCount = 1;
    private int smallSubCount = 1;
    private int progress;
    /**
     * True from touch-down until up or cancel.
     */
    private boolean dragging;
    private OnScaleSeekBarListener listener;

    public XMScaleSeekBar(Context context) {
        this(context, null);
    }

    public XMScaleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        thumbPaint.setColor(Color.rgb(0xFF, 0x98, 0x00));
    }

    /** true when the ruler stands (progress grows upwards). */
    protected boolean isVertical() {
        return false;
    }

    public void setOnScaleSeekBarListener(OnScaleSeekBarListener listener) {
        this.listener = listener;
    }

    public int getSubCount() {
        return subCount;
    }

    public void setSubCount(int subCount) {
        this.subCount = Math.max(1, subCount);
        // A smaller maximum clamps progress without telling the listener.
        progress = Math.min(progress, getMax());
        invalidate();
    }

    public int getSmallSubCount() {
        return smallSubCount;
    }

    public void setSmallSubCount(int smallSubCount) {
        this.smallSubCount = Math.max(1, smallSubCount);
        progress = Math.min(progress, getMax());
        invalidate();
    }

    public int getMax() {
        return subCount * smallSubCount;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int value) {
        // Example: with max 10, 15 becomes 10 and -3 becomes 0. The listener hears only a real
        // change, with fromUser false.
        int p = Math.max(0, Math.min(value, getMax()));
        if (p != progress) {
            progress = p;
            invalidate();
            if (listener != null) {
                listener.onScaleChanged(progress, false);
            }
        }
    }

    public boolean isDragging() {
        return dragging;
    }

    private float length() {
        // The usable length excludes padding on the axis in use.
        return isVertical() ? getHeight() - getPaddingTop() - getPaddingBottom() : getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int progressAt(MotionEvent e) {
        float len = length();
        // Before layout the length is 0, so a touch keeps the current progress.
        if (len <= 0) {
            return progress;
        }
        // Vertically the distance is measured up from the bottom padding, so higher touches mean
        // more progress.
        float pos = isVertical() ? (getHeight() - getPaddingBottom() - e.getY()) : (e.getX() - getPaddingLeft());
        // Example: length 200, max 10 and a touch 130 px in give 0.65 * 10 = 6.5, rounded to 7.
        // Touches past either end clamp to 0 or max.
        return Math.round(Math.max(0f, Math.min(1f, pos / len)) * getMax());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                // Stops parents such as scrolling containers from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE: {
                // Down falls through here, so the first touch already jumps the progress to the
                // finger.
                int p = progressAt(event);
                if (p != progress) {
                    progress = p;
                    invalidate();
                    if (listener != null) {
                        listener.onScaleChanged(progress, true);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting the finger only ends the drag; progress stays where the last move left
                // it.
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float len = length();
        int max = getMax();
        float d = getResources().getDisplayMetrics().density;
        for (int i = 0; i <= max; i++) {
            float at = len * i / max;
            // Every smallSubCount-th tick is long (10 dp half-length). Example: subCount 3 and
            // smallSubCount 4 give 13 ticks, long at 0, 4, 8 and 12.
            float tick = (i % smallSubCount == 0) ? 10 * d : 5 * d;
            if (isVertical()) {
                float y = getHeight() - getPaddingBottom() - at;
                canvas.drawLine(getWidth() / 2f - tick, y, getWidth() / 2f + tick, y, linePaint);
            } else {
                float x = getPaddingLeft() + at;
                canvas.drawLine(x, getHeight() / 2f - tick, x, getHeight() / 2f + tick, linePaint);
            }
        }
        // The thumb sits at the same fraction of the length as progress is of max.
        float at = len * progress / max;
        if (isVertical()) {
            canvas.drawCircle(getWidth() / 2f, getHeight() - getPaddingBottom() - at, 6 * d, thumbPaint);
        } else {
            canvas.drawCircle(getPaddingLeft() + at, getHeight() / 2f, 6 * d, thumbPaint);
        }
    }
}
