/*
 * setProgress clamps the value and invalidates. onDraw paints the full 270-degree track, then the
 * same arc scaled by progress, then the text, so the coloured arc always lies on the track.
 */
package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress (0..100) drawn as an arc over a grey track, with the percentage in the middle.
 */
public class ArcProgressBar extends View {

    /**
     * Angles are degrees clockwise from 3 o'clock: the arc starts bottom-left at 135 and sweeps
     * 270 to bottom-right, leaving a gap at the bottom.
     */
    private static final float START = 135f;
    private static final float SWEEP = 270f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public ArcProgressBar(Context context) {
        this(context, null);
    }

    public ArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 4dp stroke and 14sp text, converted with the display's density and font scale.
        float d = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(4 * d);
        trackPaint.setColor(Color.GRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(4 * d);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, e.g. 130 draws as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = arcPaint.getStrokeWidth();
        // Inset by a full stroke width so the stroke, which is centred on the oval's edge, is not
        // clipped.
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, START, SWEEP, false, trackPaint);
        // At 50 the sweep is 135 degrees, half the track.
        canvas.drawArc(oval, START, SWEEP * progress / 100f, false, arcPaint);
        // Shifting by half of descent plus ascent centres the glyphs vertically on the middle.
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
