/*
 * Hands both constructors' arguments unchanged to the AndroidX pager, so code and XML that create
 * it get exactly that pager's behaviour.
 */
package com.sydevia.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's pager of pages (calendar months, function pages ...): AndroidX's ViewPager under the
 * name the layouts and screens use.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    /**
     * XML inflation calls this two-argument form.
     */
    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
