/*
 * Draws a track over the padded area and fills progress percent of its width in the colour of the
 * result state. It forwards lifecycle events to an optional listener. startProgress and
 * cancelProgress both reset to 0 and the running state, but only startProgress tells the listener.
 * setProgress clamps its input and reports every call, plus the end when the bar first reaches
 * 100. The success and error setters switch the fill colour and report the result.
 */
package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal download bar: grey track, filled part in blue while running, green once marked a
 * success, red once marked an error. A listener hears the start, each update and the end (the bar
 * reaching 100), and the success or error result.
 */
public class DownloadProgressBar extends View {

    public interface OnProgressUpdateListener {
        void onProgressStart();

        void onAnimationStart();

        void onProgressUpdate(float progress);

        void onProgressEnd();

        void onAnimationEnd();

        void onError();

        void onSuccess();
    }

    private static final int STATE_RUNNING = 0;
    private static final int STATE_SUCCESS = 1;
    private static final int STATE_ERROR = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept within 0..100 by setProgress; startProgress and cancelProgress put it back to 0.
     */
    private int progress;
    private int state = STATE_RUNNING;
    private OnProgressUpdateListener listener;

    public DownloadProgressBar(Context context) {
        this(context, null);
    }

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnProgressUpdateListener(OnProgressUpdateListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    /** Starts again from 0. */
    public void startProgress() {
        progress = 0;
        state = STATE_RUNNING;
        invalidate();
        if (listener != null) {
            listener.onProgressStart();
        }
    }

    /** 0 to 100; reaching 100 ends the progress. */
    public void setProgress(int value) {
        int old = progress;
        // Clamps the input: 130 becomes 100 and -5 becomes 0.
        progress = Math.max(0, Math.min(100, value));
        invalidate();
        if (listener != null) {
            // Reported on every call, even when the clamped value equals the old one.
            listener.onProgressUpdate(progress);
            // onProgressEnd fires only on the step from below 100 to 100, so setting 100 twice
            // reports it once; after a reset to 0 it can fire again.
            if (progress == 100 && old < 100) {
                listener.onProgressEnd();
            }
        }
    }

    /** Back to an empty bar, with no result. */
    public void cancelProgress() {
        // Unlike startProgress, this tells the listener nothing.
        progress = 0;
        state = STATE_RUNNING;
        invalidate();
    }

    public void setSuccessResultState() {
        showResult(STATE_SUCCESS);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public void setErrorResultState() {
        showResult(STATE_ERROR);
        if (listener != null) {
            listener.onError();
        }
    }

    /**
     * The listener hears onAnimationStart and onAnimationEnd back to back around the state change;
     * invalidate only schedules the redraw, so the new colour appears on the next draw.
     */
    private void showResult(int result) {
        if (listener != null) {
            listener.onAnimationStart();
        }
        state = result;
        invalidate();
        if (listener != null) {
            listener.onAnimationEnd();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 240 x 8 dp, e.g. 480 x 16 px at density 2, within what the parent allows.
        int width = resolveSize((int) (240 * density), widthMeasureSpec);
        int height = resolveSize((int) (8 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(left, top, left + w, top + h, paint);
        paint.setColor(state == STATE_SUCCESS ? Color.rgb(0x2e, 0xa0, 0x43)
                : state == STATE_ERROR ? Color.rgb(0xd9, 0x30, 0x25) : Color.rgb(0x1e, 0x88, 0xe5));
        // The fill width is w * progress / 100 as a float: with w = 300 and progress 40, the fill
        // ends 120 px after the left padding.
        canvas.drawRect(left, top, left + w * progress / 100f, top + h, paint);
    }
}
