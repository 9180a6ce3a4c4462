/*
 * Stacks a text row over a SeekBar and moves the text sideways so it sits centred over the thumb.
 * Nothing here listens for progress or size changes, so setTopText has to be called again after
 * either one. It reads the seek bar's current width, so before layout the text lands at the start.
 */
package com.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/** A seek bar with a text (its value) shown above the thumb. */
public class TopTextSeekBar extends LinearLayout {
    private final TextView topText;
    private final SeekBar seekBar;

    public TopTextSeekBar(Context context) {
        this(context, null);
    }

    public TopTextSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        FrameLayout textRow = new FrameLayout(context);
        topText = new TextView(context);
        textRow.addView(topText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START));
        addView(textRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The row's attributes are passed on, so attributes such as android:max set on this row
        // reach the seek bar.
        seekBar = new SeekBar(context, attrs);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    /** Sets the text and moves it over the thumb. */
    public void setTopText(String text) {
        // Setting the same text again would ask for a new layout on every layout pass.
        if (!android.text.TextUtils.equals(text, topText.getText())) {
            topText.setText(text);
        }
        // Measuring with unspecified specs (0) gives the text's natural width before it is placed.
        topText.measure(0, 0);
        int track = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
        // Example: padding 10, track 200, progress 50 of 100, text 40 wide gives 10 + 100 - 20 =
        // 90; a max of 0 is counted as 1 to avoid dividing by zero.
        float x = seekBar.getPaddingLeft() + track * (float) seekBar.getProgress() / Math.max(1, seekBar.getMax())
                - topText.getMeasuredWidth() / 2F;
        // Clamping keeps the text inside this view on both sides.
        topText.setTranslationX(Math.max(0, Math.min(x, getWidth() - topText.getMeasuredWidth())));
    }
}
