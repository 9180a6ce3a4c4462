/*
 * Lays out a row with a ProgressSeekBar and a TextView label. The bar keeps a reference to the
 * label, so setProgressText writes into it. Progress changes do not update the label by
 * themselves; the screen sets its text through the bar. setProgress and getProgress go straight to
 * the bar.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar with a label beside it showing its value as text (the zoom of the live view):
 * getSeekBar gives the bar, whose listener the screen sets and whose text and colours it changes.
 */
public class XMSeekBar extends LinearLayout {

    public final ProgressSeekBar seekBar;
    public final TextView progressText;

    public XMSeekBar(Context context) {
        this(context, null);
    }

    public XMSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XMSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        progressText = new TextView(context);
        // The label is made first because the bar's constructor needs it.
        seekBar = new ProgressSeekBar(context, progressText);
        // Width 0 with weight 1 gives the bar all the width left after the label.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(progressText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public ProgressSeekBar getSeekBar() {
        return seekBar;
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    /** The bar itself, with the text of the label beside it and the colours of its layers. */
    public static class ProgressSeekBar extends AppCompatSeekBar {

        public final TextView label;

        public ProgressSeekBar(Context context, TextView label) {
            super(context);
            this.label = label;
        }

        public void setProgressText(String text) {
            label.setText(text);
        }

        /** Colours one layer of the bar (0 the track behind the progress, then the progress). */
        public void setProgressColor(int layer, int color) {
            Drawable drawable = getProgressDrawable();
            // For a layered drawable the chosen layer is tinted after mutate, so other bars
            // sharing the same drawable keep their colours. A layer number past the last layer, or
            // a drawable that is not layered, uses the tint lists instead: 0 sets the background
            // tint and any other number sets the progress tint.
            if (drawable instanceof LayerDrawable && layer < ((LayerDrawable) drawable).getNumberOfLayers()) {
                ((LayerDrawable) drawable).getDrawable(layer).mutate().setTint(color);
            } else if (layer == 0) {
                setProgressBackgroundTintList(ColorStateList.valueOf(color));
            } else {
                setProgressTintList(ColorStateList.valueOf(color));
            }
        }
    }
}
