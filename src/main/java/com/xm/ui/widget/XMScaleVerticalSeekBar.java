/*
 * Only turns isVertical on, so XMScaleSeekBar measures, maps touches and draws along the height,
 * from the bottom padding up.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The zoom ruler standing: the progress grows upwards. See XMScaleSeekBar.
 */
public class XMScaleVerticalSeekBar extends XMScaleSeekBar {

    public XMScaleVerticalSeekBar(Context context) {
        super(context);
    }

    public XMScaleVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isVertical() {
        return true;
    }
}
