/*
 * A vertical LinearLayout whose getMainLayout returns the view itself, so rows added through it or
 * declared in XML end up in the same place.
 */
package com.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A group of setting rows: the rows declared inside it, one under the other. */
public class ItemSetLayout extends LinearLayout {

    public ItemSetLayout(Context context) {
        this(context, null);
    }

    public ItemSetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super reads the attributes, so it overrides any orientation given in XML.
        setOrientation(VERTICAL);
    }

    /** The layout that holds the group's rows. */
    public LinearLayout getMainLayout() {
        return this;
    }
}
