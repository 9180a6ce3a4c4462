/*
 * Shows an image with an optional label below it and, while buttonValue is 1, draws two rings
 * spreading out from the image's centre. startRipple sets that value, swaps to the selected image
 * and runs a looping ValueAnimator; each frame stores the animator's fraction, and onDraw turns it
 * into ring radius and alpha. stopRipple and its aliases return everything to idle.
 * dispatchTouchEvent ends the rings on finger up or cancel unless setUpGestureEnable(false) was
 * called. Every stopRipple turns that setting back on, so two-way mode has to be set again before
 * each talk.
 */
package com.ui.controls;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The talk button: an image with its label under it; while talk runs, rings spread out from
 * the image. In press-to-talk use the rings stop when the finger is lifted; with the up
 * gesture turned off (two-way talk) they go on until stopRipple / stop.
 */
public class RippleButton extends LinearLayout {
    /**
     * Time for one ring to travel from the image edge out to the view edge, in milliseconds.
     */
    private static final long RIPPLE_MS = 1500;

    private final ImageView imageView;
    private final TextView tabText;
    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float rippleFraction;
    private boolean upGestureEnable = true;
    private int normalSrc;
    private int selectedSrc;
    private int buttonValue;

    public RippleButton(Context context) {
        this(context, null);
    }

    public RippleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // A ViewGroup skips onDraw by default, and without this no rings would ever appear.
        setWillNotDraw(false);
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tabText = new TextView(context);
        tabText.setGravity(Gravity.CENTER);
        tabText.setVisibility(GONE);
        addView(tabText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ripplePaint.setStyle(Paint.Style.STROKE);
        // Gives a 2 dp stroke, converted to pixels for the screen.
        ripplePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        ripplePaint.setColor(0xFF13B5B1);
    }

    public void setTabText(String text) {
        tabText.setText(text);
        tabText.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    public void setNormalSrc(int resId) {
        normalSrc = resId;
        updateImage();
    }

    public void setSelectedSrc(int resId) {
        selectedSrc = resId;
        updateImage();
    }

    public void setMaxHeight(int maxHeight) {
        imageView.setMaxHeight(maxHeight);
        requestLayout();
    }

    /** False: lifting the finger does not end the talk (two-way talk). */
    public void setUpGestureEnable(boolean enable) {
        upGestureEnable = enable;
    }

    /** 1 while talk runs, 0 otherwise. */
    public int getButtonValue() {
        return buttonValue;
    }

    private void updateImage() {
        // The selected image is used only while talking and only if one was set; otherwise the
        // normal image is used.
        int res = buttonValue == 1 && selectedSrc != 0 ? selectedSrc : normalSrc;
        // A zero resource id means none was set, so the image already shown is kept.
        if (res != 0) {
            imageView.setImageResource(res);
        }
    }

    public void startRipple() {
        buttonValue = 1;
        updateImage();
        // The animator is built once and reused; release drops it, so the next startRipple builds
        // a new one.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0F, 1F);
            animator.setDuration(RIPPLE_MS);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(a -> {
                rippleFraction = (float) a.getAnimatedValue();
                invalidate();
            });
        }
        // A second call while the animator runs does not restart the cycle.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stopRipple() {
        buttonValue = 0;
        // Every stop turns the up gesture back on, so two-way talk needs setUpGestureEnable(false)
        // again before the next start.
        upGestureEnable = true;
        if (animator != null) {
            animator.cancel();
        }
        // A later start then draws its first frame from the image edge rather than from where the
        // last run stopped.
        rippleFraction = 0F;
        updateImage();
        invalidate();
    }

    public void stop() {
        stopRipple();
    }

    public void stopTalk() {
        stopRipple();
    }

    /** Back to the idle look (no rings, normal image, press-to-talk). */
    public void resetButton() {
        stopRipple();
    }

    /** Stops the rings and lets go of the animation (the page goes). */
    public void release() {
        stopRipple();
        animator = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Children get the event first and their result is returned, so the check below never
        // consumes the touch.
        boolean handled = super.dispatchTouchEvent(event);
        int action = event.getActionMasked();
        if (upGestureEnable && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && buttonValue == 1) {
            stopRipple();
        }
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn while idle or before the image has been laid out.
        if (buttonValue != 1 || imageView.getWidth() == 0) {
            return;
        }
        float cx = imageView.getLeft() + imageView.getWidth() / 2F;
        float cy = imageView.getTop() + imageView.getHeight() / 2F;
        // Rings grow from half the image's smaller side out to half the smaller side of this view.
        float base = Math.min(imageView.getWidth(), imageView.getHeight()) / 2F;
        float max = Math.min(getWidth(), getHeight()) / 2F;
        for (int i = 0; i < 2; i++) {
            // The two rings are half a cycle apart: at fraction 0.3 they sit at 0.3 and 0.8 of the
            // way out, with alphas 178 and 51.
            float f = (rippleFraction + i * 0.5F) % 1F;
            ripplePaint.setAlpha((int) (255 * (1F - f)));
            canvas.drawCircle(cx, cy, base + (max - base) * f, ripplePaint);
        }
        // The paint is reused for every frame, so its full alpha is restored here.
        ripplePaint.setAlpha(255);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the frame updates once the view leaves the window; buttonValue is left as it is.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
