/*
 * A RecyclerView that also stores an opening and a closing Interpolator through plain getters and
 * setters. It uses neither itself; they are for whatever reads them.
 */
package com.sydevia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list whose rows are swipe menus (SwipeMenuLayout): it holds the open and close slide curves
 * its adapter copies into every row, so all rows slide alike.
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    /**
     * Null until set, and the getters return null until then.
     */
    private Interpolator openInterpolator;
    private Interpolator closeInterpolator;

    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Interpolator getOpenInterpolator() {
        return openInterpolator;
    }

    public void setOpenInterpolator(Interpolator openInterpolator) {
        this.openInterpolator = openInterpolator;
    }

    public Interpolator getCloseInterpolator() {
        return closeInterpolator;
    }

    public void setCloseInterpolator(Interpolator closeInterpolator) {
        this.closeInterpolator = closeInterpolator;
    }
}
