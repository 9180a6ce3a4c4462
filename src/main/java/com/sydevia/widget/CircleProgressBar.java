/*
 * Setters only store a colour, the progress or the icon and then invalidate. All geometry, the
 * gradient and the text size are worked out in onDraw from the current size, so the ring follows
 * layout changes without extra calls. The ring is the largest centred circle that fits the view.
 */
package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * A ring showing a progress of 0-100: the track in the background colour, the done part in a
 * gradient from the start to the end colour, and in the middle either an icon (when one is
 * set) or the percentage.
 */
public class CircleProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    /**
     * By default the track is light grey and both gradient ends share one colour, which draws a
     * plain ring until the end colour is changed.
     */
    private int backgroundColor = Color.LTGRAY;
    private int startColor = 0xFF13B5B1;
    private int endColor = 0xFF13B5B1;
    private Drawable centerIcon;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 6dp stroke for both the track and the progress, so the progress covers the track
        // exactly.
        float stroke = 6 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The text starts in the start colour; setProgressTextColor changes it later, but
        // setProgressStartColor does not.
        textPaint.setColor(startColor);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setProgressBackgroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public void setProgressStartColor(int color) {
        startColor = color;
        invalidate();
    }

    public void setProgressEndColor(int color) {
        endColor = color;
        invalidate();
    }

    public void setProgressTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /** An icon in the middle instead of the percentage; 0 shows the percentage again. */
    public void setCenterIc(int resId) {
        // The drawable is loaded once here, not on each draw.
        centerIcon = resId != 0 ? ContextCompat.getDrawable(getContext(), resId) : null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = trackPaint.getStrokeWidth() / 2F;
        float size = Math.min(getWidth(), getHeight());
        // Centres a square of side size, then insets by half the stroke so the stroke stays inside
        // it. For a 200x100 view, size is 100, left is 50 + half and top is 0 + half.
        float left = (getWidth() - size) / 2F + half;
        float top = (getHeight() - size) / 2F + half;
        oval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        trackPaint.setColor(backgroundColor);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // The gradient runs diagonally across the oval's bounds and is rebuilt on every draw, so
        // colour and size changes take effect.
        progressPaint.setShader(new LinearGradient(oval.left, oval.top, oval.right, oval.bottom,
                startColor, endColor, Shader.TileMode.CLAMP));
        // Starts at -90 (12 o'clock) and runs clockwise; a progress of 25 gives a 90-degree
        // quarter.
        canvas.drawArc(oval, -90, 360F * progress / 100F, false, progressPaint);

        float cx = getWidth() / 2F;
        float cy = getHeight() / 2F;
        if (centerIcon != null) {
            // The icon is a centred square whose side is half the ring's size.
            int r = (int) (size / 4);
            centerIcon.setBounds((int) cx - r, (int) cy - r, (int) cx + r, (int) cy + r);
            centerIcon.draw(canvas);
        } else {
            // The text size is a fifth of the side, e.g. 30px for a 150px ring, and the text is
            // centred vertically using ascent and descent.
            textPaint.setTextSize(size / 5);
            canvas.drawText(progress + "%", cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }
}
