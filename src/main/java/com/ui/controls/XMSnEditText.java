/*
 * Wraps one SnEditText in a horizontal row where it takes the full width; callers read the serial,
 * password and type through getEditView.
 */
package com.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Row holding the serial-number field (getEditView).
 */
public class XMSnEditText extends LinearLayout {

    private final SnEditText editView;

    public XMSnEditText(Context context) {
        this(context, null);
    }

    public XMSnEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        editView = new SnEditText(context);
        addView(editView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public SnEditText getEditView() {
        return editView;
    }
}
