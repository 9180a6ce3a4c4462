/*
 * An image button that counts seconds once started. A Runnable posted every 1000 ms increments
 * cutTimes, redraws and notifies the listener while running is true. onDraw turns the count into
 * an arc that fills once per minute and an mm:ss label. start, stopProgress and stop share
 * running, cutTimes and the posted Runnable; leaving the window stops the count.
 */
package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Record button with a ring round it: start() counts the seconds since the start (getCutTimes),
 * the ring fills once a minute, the listener is told each second and the count can be written in
 * the middle. setImgResource gives the image while idle and while counting.
 */
public class RingProgressView extends AppCompatImageView {

    /** Told each second while the ring counts. */
    public interface OnUpdateViewListener {
        void onUpdateView();
    }

    private static final int SECONDS_PER_TURN = 60;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Seconds counted since start; stopProgress keeps it, while start and stop reset it to 0.
     */
    private int cutTimes;
    private boolean running;
    private boolean showCountText = true;
    private int[] images;
    private OnUpdateViewListener updateListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A tick already queued when counting stopped exits here without counting or
            // reposting.
            if (!running) {
                return;
            }
            cutTimes++;
            invalidate();
            if (updateListener != null) {
                updateListener.onUpdateView();
            }
            // Reposts itself, so the count advances about once a second until stopProgress removes
            // it.
            postDelayed(this, 1000);
        }
    };

    public RingProgressView(Context context) {
        this(context, null);
    }

    public RingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.RED);
        // 3dp stroke; textPaint below uses scaled density so the label follows the font-size
        // setting.
        ringPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** images[0]: the image while idle, images[1]: while counting. */
    public void setImgResource(int[] images) {
        this.images = images;
        showImage();
    }

    private void showImage() {
        if (images != null && images.length > 0) {
            // Uses images[1] only while counting and only if it exists; otherwise images[0].
            setImageResource(running && images.length > 1 ? images[1] : images[0]);
        }
    }

    public void setShowCountText(boolean show) {
        showCountText = show;
        invalidate();
    }

    public void setOnUpdateViewListener(OnUpdateViewListener listener) {
        updateListener = listener;
    }

    /** Seconds counted since start(). */
    public int getCutTimes() {
        return cutTimes;
    }

    public boolean isRunning() {
        return running;
    }

    /** Starts counting from 0. */
    public void start() {
        // Removing first keeps repeated start calls from running two ticks at once.
        removeCallbacks(tick);
        cutTimes = 0;
        running = true;
        // Selected state lets a state-list background show the recording look.
        setSelected(true);
        showImage();
        invalidate();
        // The first increment comes one second after start, so the display begins at 00:00.
        postDelayed(tick, 1000);
    }

    /** Stops counting; the ring keeps what it shows. */
    public void stopProgress() {
        running = false;
        // The arc and label stay visible because onDraw still draws while cutTimes is above 0.
        removeCallbacks(tick);
    }

    /** Stops counting and clears the ring. */
    public void stop() {
        stopProgress();
        cutTimes = 0;
        setSelected(false);
        showImage();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending tick so the Runnable stops reposting once the view leaves the
        // window.
        stopProgress();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing extra is drawn when idle at 0 or after stop.
        if (!running && cutTimes == 0) {
            return;
        }
        // Insetting by half the stroke keeps the arc from being clipped at the edges.
        float inset = ringPaint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The arc restarts each minute: 75 s gives 15/60 of a turn, 90°; 60 s gives 0°.
        float sweep = 360f * (cutTimes % SECONDS_PER_TURN) / SECONDS_PER_TURN;
        // -90 starts the arc at the top, and it grows clockwise.
        canvas.drawArc(oval, -90, sweep, false, ringPaint);
        if (showCountText) {
            // Minutes and seconds, e.g. 75 s as "01:15"; minutes pass 99 without wrapping.
            String text = String.format(java.util.Locale.US, "%02d:%02d", cutTimes / 60, cutTimes % 60);
            // Moves the baseline by half of ascent+descent so the text is centred vertically.
            canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
