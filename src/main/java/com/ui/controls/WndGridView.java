/*
 * Measures the grid with a very large AT_MOST height, so it takes the full height of all its rows
 * instead of scrolling inside a scrolling parent.
 */
package com.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A grid that shows all its cells (its height wraps them) inside a scrolling panel. */
public class WndGridView extends GridView {
    public WndGridView(Context context) {
        super(context);
    }

    public WndGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WndGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by two keeps the value within the size bits of a MeasureSpec, whose top
        // two bits hold the mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
