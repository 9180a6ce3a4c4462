/*
 * Draws a radar: three concentric rings and, while searching, a beam turning from the centre. Each
 * draw advances the beam angle and schedules the next animation frame, so the loop runs only as
 * long as searching stays true. setSearching invalidates to start the loop or to redraw the still
 * rings.
 */
package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Radar sweep shown while the app searches for a device: a turning beam over circles while
 * searching, still circles otherwise.
 */
public class RadarSearchLayout extends View {

    /**
     * At 6° per frame the beam makes a full turn every 60 frames.
     */
    private static final float DEGREES_PER_FRAME = 6f;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint beamPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean searching;
    /**
     * Beam angle in degrees, kept in [0, 360); 0 points right and, with y growing downward, it
     * turns clockwise.
     */
    private float angle;

    public RadarSearchLayout(Context context) {
        this(context, null);
    }

    public RadarSearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2f);
        ringPaint.setColor(0x8800A0E9);
        beamPaint.setStrokeWidth(4f);
        beamPaint.setColor(0xFF00A0E9);
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
        // A redraw is what starts the animation; turning searching off stops it after the next
        // draw.
        invalidate();
    }

    public boolean isSearching() {
        return searching;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // An exact height is kept; otherwise the height is the smaller of the width and 200dp (at
        // density 2, width 1080 gives 400 px).
        int side = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : Math.min(w, (int) (200 * getResources().getDisplayMetrics().density));
        setMeasuredDimension(w, side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The 2 px margin keeps the outer ring's stroke inside the view; with no size yet nothing
        // is drawn.
        float r = Math.min(cx, cy) - 2f;
        if (r <= 0) {
            return;
        }
        for (int i = 1; i <= 3; i++) {
            // Ring radii are r/3, 2r/3 and r.
            canvas.drawCircle(cx, cy, r * i / 3f, ringPaint);
        }
        if (searching) {
            double rad = Math.toRadians(angle);
            canvas.drawLine(cx, cy, cx + (float) (r * Math.cos(rad)), cy + (float) (r * Math.sin(rad)), beamPaint);
            angle = (angle + DEGREES_PER_FRAME) % 360f;
            // Schedules the next frame, continuing the sweep while searching is true.
            postInvalidateOnAnimation();
        }
    }
}
