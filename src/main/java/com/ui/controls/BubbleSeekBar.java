/*
 * Keeps a popup text bubble above the thumb. showBubble stores the vertical offset and places the
 * bubble. setProgress and setBubbleText move it while it shows, and hiding or detaching dismisses
 * it. Placement computes the thumb's x from the progress and this view's position in the window.
 */
package com.ui.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

/** A seek bar that shows a bubble with a text (the time dragged to) above its thumb while dragging. */
public class BubbleSeekBar extends AppCompatSeekBar {
    private final TextView bubbleText;
    private final PopupWindow bubble;
    private final int[] location = new int[2];

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        bubbleText = new TextView(context);
        bubbleText.setTextColor(Color.WHITE);
        bubbleText.setGravity(Gravity.CENTER);
        int pad = (int) (6 * d);
        bubbleText.setPadding(2 * pad, pad, 2 * pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(6 * d);
        bubbleText.setBackground(bg);
        bubble = new PopupWindow(bubbleText, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bubble never takes touches.
        bubble.setTouchable(false);
    }

    public void setBubbleText(String text) {
        bubbleText.setText(text);
        if (bubble.isShowing()) {
            place();
        }
    }

    /** Where the bubble goes: over the thumb, with that extra offset (px) above it. */
    private int offset;

    private void place() {
        // Measuring with 0 specs is unspecified, which gives the text's natural size used to
        // centre the bubble.
        bubbleText.measure(0, 0);
        getLocationInWindow(location);
        // The thumb's x within the track. For example, width 300, 10 px padding on each side and
        // progress 40 of 100 give 10 + 280*40/100 = 122. Math.max(1, getMax()) keeps a max of 0
        // from dividing by zero.
        int thumbX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * getProgress()
                / Math.max(1, getMax());
        int x = location[0] + thumbX - bubbleText.getMeasuredWidth() / 2;
        // Sits above the bar by the bubble's height plus the stored offset.
        int y = location[1] - bubbleText.getMeasuredHeight() - offset;
        if (bubble.isShowing()) {
            bubble.update(x, y, -1, -1);
        } else if (getWindowToken() != null) {
            bubble.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
        }
    }

    public void showBubble(int offsetPx) {
        offset = offsetPx;
        place();
    }

    /** 0 shows the bubble (it follows the thumb); any other state hides it. */
    public void setBubbleState(int state) {
        if (state == 0) {
            // Reuses the last offset given to showBubble, or 0 if none was given.
            showBubble(offset);
        } else {
            hideBubble();
        }
    }

    public void hideBubble() {
        if (bubble.isShowing()) {
            bubble.dismiss();
        }
    }

    public void finishBubble() {
        hideBubble();
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The null check covers calls made while the superclass constructor runs, before bubble is
        // assigned.
        if (bubble != null && bubble.isShowing()) {
            place();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismissed before detaching, so the popup does not outlive the window it is anchored to.
        hideBubble();
        super.onDetachedFromWindow();
    }
}
