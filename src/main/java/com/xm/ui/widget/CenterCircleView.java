/*
 * Paints the whole view in one color except for a see-through disc of the given radius at its
 * center, then rings that disc with a thin white outline. The constructor reads the color and
 * radius and builds both paints. onDraw then paints row by row, skipping each row's span that lies
 * inside the circle.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.core.ui.res.R;

public class CenterCircleView extends View {

    public float radius = 80;
    public int color = Color.WHITE;
    public Paint fillPaint;
    public Paint strokePaint;

    public CenterCircleView(Context context) {
        this(context, null);
    }

    public CenterCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CenterCircleView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CenterCircleView);
        if (ta != null) {
            // Without the attribute, the color comes from the parsed default, which replaces the
            // white start value.
            color = ta.getColor(R.styleable.CenterCircleView_viewColor, Color.parseColor("#90000000"));
            radius =  ta.getDimension(R.styleable.CenterCircleView_android_radius, 80);
            ta.recycle();
        }
        fillPaint = new Paint();
        fillPaint.setStrokeWidth(1f);
        fillPaint.setAntiAlias(true);
        // A 1-pixel line in this style covers a whole pixel row, so stacked rows leave no gaps.
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setColor(color);

        strokePaint = new Paint();
        strokePaint.setStrokeWidth(1.5f);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // height / 2 is integer division: for a height of 201 the center row is 100, the same
        // center drawCircle uses below.
        for (int i = 0; i < height; i++) {

            if (i <= height / 2 && i > height / 2 - radius) {//上半部分且在圆的范围内
                float b = i;
                float a = height / 2 - i;
                float cot = a / radius;
                // Half the chord at this row, by Pythagoras: a radius of 80 and a = 48 give cot
                // 0.6 and side 64.
                float side =  (float) (radius * Math.sqrt(1f - (cot * cot)));
                canvas.drawLine(0, b, width / 2 - side, b, fillPaint);
                canvas.drawLine(width / 2 + side, b, width, b, fillPaint);
            } else if (i > height / 2 && i <= height / 2 + radius) {
                float b = i;
                float a = i - height / 2;
                float cot = a / radius;
                float side =  (float) (radius * Math.sqrt(1f - (cot * cot)));
                //左右两侧边界
                canvas.drawLine(0, b, width / 2 - side, b, fillPaint);
                canvas.drawLine(width / 2 + side, b, width, b, fillPaint);
            } else {
                float b = i;
                canvas.drawLine(0, b, width, b, fillPaint);
            }

        }

        // Drawn last, so the ring lies over the stepped edge of the hole.
        canvas.drawCircle(width / 2, height / 2, radius, strokePaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
