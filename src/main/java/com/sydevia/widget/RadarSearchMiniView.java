/*
 * A RadarSearchLayout subclass that adds no behaviour of its own; it only passes both constructors
 * through to the parent.
 */
package com.sydevia.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The small radar of the add-device screen's search header.
 */
public class RadarSearchMiniView extends RadarSearchLayout {

    public RadarSearchMiniView(Context context) {
        super(context);
    }

    public RadarSearchMiniView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
