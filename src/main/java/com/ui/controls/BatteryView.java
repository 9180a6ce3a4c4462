/*
 * Draws a battery outline with a tip and fills it in proportion to the stored charge. When asked,
 * it also writes the percentage to the right. Each setter stores its value and invalidates.
 * setShowPercent also requests layout, because onMeasure widens the view by 34 dp for the text.
 */
package com.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A battery drawn with its charge (0-100), optionally the percentage beside it and a charging mark. */
public class BatteryView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int percent;
    private boolean showPercent;
    private boolean charging;

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPercent(int percent) {
        // Clamped to 0..100, so 150 draws full and -5 draws empty. The fill width in onDraw relies
        // on this range.
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    /**
     * Same as setPercent, so the level is clamped the same way.
     */
    public void setProgress(int level) {
        setPercent(level);
    }

    public void setShowPercent(boolean show) {
        showPercent = show;
        requestLayout();
        invalidate();
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
        invalidate();
    }

    private float density() {
        return getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = density();
        // 24 dp wide for the body alone and 58 dp with the text, 14 dp high. resolveSize lets a
        // parent's exact or smaller limit win.
        int w = (int) (24 * d) + (showPercent ? (int) (34 * d) : 0);
        int h = (int) (14 * d);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float d = density();
        float h = getHeight();
        // The body is at most 22 dp wide and never wider than the view.
        float bodyW = Math.min(22 * d, getWidth());
        float stroke = 1.5F * d;
        // Charging takes precedence over low charge. Otherwise the fill is red at 20% or below and
        // white above.
        int color = charging ? 0xFF2ECC71 : (percent <= 20 ? Color.RED : Color.WHITE);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.WHITE);
        // The outline is inset by the stroke and by 10% of the height at top and bottom. Its right
        // edge leaves 3 dp for the tip drawn next.
        rect.set(stroke, stroke + h * 0.1F, bodyW - 3 * d, h - stroke - h * 0.1F);
        canvas.drawRoundRect(rect, 2 * d, 2 * d, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(bodyW - 3 * d, h * 0.35F, bodyW - d, h * 0.65F, paint);

        paint.setColor(color);
        // Scales the inside width by the percentage. For example, an inside width of 40 px at 55%
        // gives 22 px.
        float inner = (rect.width() - 2 * stroke) * percent / 100F;
        canvas.drawRect(rect.left + stroke, rect.top + stroke, rect.left + stroke + inner, rect.bottom - stroke, paint);

        if (showPercent) {
            paint.setColor(Color.WHITE);
            // Text is 80% of the view height, with its baseline at 80% and 2 dp right of the body.
            // A trailing + marks charging, as in 45%+.
            paint.setTextSize(h * 0.8F);
            canvas.drawText(percent + "%" + (charging ? "+" : ""), bodyW + 2 * d, h * 0.8F, paint);
        }
    }
}
