/*
 * Replaces the Gallery's momentum fling with a single step. A fling with positive velocityX
 * selects the previous item and a negative one selects the next. At either end it does not move,
 * and every fling is reported as handled.
 */
package com.sydevia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A strip of items that moves one item per fling, so a record list stops on the record flung to
 * rather than sliding past several.
 */
@SuppressWarnings("deprecation")
public class FixedGallery extends Gallery {

    public FixedGallery(Context context) {
        super(context);
    }

    public FixedGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int position = getSelectedItemPosition();
        if (velocityX > 0 && position > 0) {
            setSelection(position - 1, true);
        } else if (velocityX < 0 && position < getCount() - 1) {
            setSelection(position + 1, true);
        }
        return true;
    }
}
