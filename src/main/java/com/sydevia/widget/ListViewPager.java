/*
 * A ViewPager that also carries an int position, -1 until setPosition is called; the pager itself
 * only stores it and returns it.
 */
package com.sydevia.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of channel windows inside a device list row; remembers the row position it shows.
 */
public class ListViewPager extends ViewPager {

    private int position = -1;

    public ListViewPager(Context context) {
        super(context);
    }

    public ListViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
