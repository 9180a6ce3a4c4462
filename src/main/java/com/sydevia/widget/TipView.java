/*
 * A tip bubble: a text in a rounded dark box, plus a triangle drawn in the 8dp padding above or
 * below it. setIsTriangleUp moves that padding and the triangle; setTriangleTopPositionInWindow
 * places the tip horizontally at an anchor's x. showForDuration shows the view and posts a task
 * that hides it later. A new call replaces the pending task, and detaching removes it.
 */
package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tip bubble shown over the live view: a text in a rounded box with a small triangle pointing up
 * (or down) at what it explains. showForDuration shows it and hides it again after a while.
 */
public class TipView extends LinearLayout {

    private static final int TRIANGLE_DP = 8;

    private final TextView textView;
    private final Paint trianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path triangle = new Path();
    private boolean triangleUp;
    /** x of the triangle's tip inside the box; -1: the middle. */
    private int triangleX = -1;
    /**
     * Posted by showForDuration; uses GONE, so the hidden tip takes no space.
     */
    private final Runnable hideTask = () -> setVisibility(GONE);

    public TipView(Context context) {
        this(context, null);
    }

    public TipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default; without this the triangle would not be drawn.
        setWillNotDraw(false);
        setOrientation(VERTICAL);
        // The box and the triangle share one colour so they read as one shape.
        int color = Color.argb(0xCC, 0, 0, 0);
        trianglePaint.setColor(color);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        int pad = dp(8);
        textView.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(dp(6));
        textView.setBackground(bg);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Starts pointing down, with the space reserved below the box.
        applyTriangleSpace();
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    private void applyTriangleSpace() {
        // Padding on one side only, the side that holds the triangle.
        setPadding(0, triangleUp ? dp(TRIANGLE_DP) : 0, 0, triangleUp ? 0 : dp(TRIANGLE_DP));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    /** true: the triangle is above the box, pointing up; false: below it, pointing down. */
    public void setIsTriangleUp(boolean up) {
        triangleUp = up;
        applyTriangleSpace();
        invalidate();
    }

    /**
     * Points the triangle at (x, y) of the window (e.g. the middle of a button): the triangle is
     * moved along the box to x; y (the anchor's top) picks whether it points up or down.
     */
    public void setTriangleTopPositionInWindow(int x, int y) {
        int[] own = new int[2];
        getLocationInWindow(own);
        // Turns the window x into this view's own x: a view at 100 with an anchor at 250 gives
        // 150.
        triangleX = x - own[0];
        // An anchor above the tip's top points the triangle up; otherwise it points down.
        setIsTriangleUp(y < own[1]);
        invalidate();
    }

    /** Shows the tip and hides it after durationMs. */
    public void showForDuration(long durationMs) {
        // Cancels any earlier hide so the new duration counts from now.
        removeCallbacks(hideTask);
        setVisibility(VISIBLE);
        postDelayed(hideTask, durationMs);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending hide once the view leaves the window.
        removeCallbacks(hideTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int t = dp(TRIANGLE_DP);
        // -1, or an x outside the view, falls back to the middle.
        float cx = triangleX >= 0 && triangleX <= getWidth() ? triangleX : getWidth() / 2f;
        triangle.reset();
        if (triangleUp) {
            // The tip touches the edge and the base lies t inside it, filling the padding strip
            // with a triangle 2t wide.
            triangle.moveTo(cx, 0);
            triangle.lineTo(cx - t, t);
            triangle.lineTo(cx + t, t);
        } else {
            float h = getHeight();
            triangle.moveTo(cx, h);
            triangle.lineTo(cx - t, h - t);
            triangle.lineTo(cx + t, h - t);
        }
        triangle.close();
        canvas.drawPath(triangle, trianglePaint);
    }
}
