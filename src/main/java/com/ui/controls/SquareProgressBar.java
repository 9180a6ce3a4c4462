/*
 * Draws a progress line around the view's border, clockwise from the top-left corner, whose length
 * is the progress share of the perimeter. setProgress clamps the value and redraws. onDraw takes
 * whole sides while the length lasts and stops part way along the side where it runs out. The
 * nested listener only carries download progress to callers; this view never calls it.
 */
package com.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress drawn along the edge of a square item (a record being downloaded): the line runs
 * clockwise from the top left corner; at 100 the whole edge is drawn.
 */
public class SquareProgressBar extends View {

    /** Told how the download of a record file goes: progress 0..100, done when it finished. */
    public interface OnProgressListener {
        /**
         * The record's own item draws the progress; a screen that shows nothing more about it
         * keeps the default, which leaves the screen as it is.
         */
        default void onProgressUpdate(String fileName, float progress, boolean done) {
            // the item's bar already shows the progress
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;

    public SquareProgressBar(Context context) {
        this(context, null);
    }

    public SquareProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.rgb(0x64, 0x0E, 0xB3));
    }

    public void setProgress(float progress) {
        // Clamping keeps the line from being longer than the border or negative.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // On a 100 by 50 view, progress 40 gives 300 * 0.4 = 120: the whole top side (100), then
        // 20 down the right side.
        float length = (w + h) * 2 * progress / 100f;
        Path path = new Path();
        path.moveTo(0, 0);
        float[][] corners = {{w, 0}, {w, h}, {0, h}, {0, 0}};
        float x = 0;
        float y = 0;
        for (float[] c : corners) {
            // Every side is horizontal or vertical, so the sum of both differences is its length.
            float side = Math.abs(c[0] - x) + Math.abs(c[1] - y);
            if (length >= side) {
                path.lineTo(c[0], c[1]);
                length -= side;
                x = c[0];
                y = c[1];
            } else {
                // A zero-length side, which a view of zero size has, would otherwise divide by
                // zero.
                float f = side == 0 ? 0 : length / side;
                path.lineTo(x + (c[0] - x) * f, y + (c[1] - y) * f);
                break;
            }
        }
        canvas.drawPath(path, paint);
    }
}
