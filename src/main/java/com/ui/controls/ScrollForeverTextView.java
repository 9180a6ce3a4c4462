/*
 * Keeps its text on one line and scrolls it as an endless marquee by always reporting itself
 * focused; setUnderLine turns the underline paint flag on or off.
 */
package com.ui.controls;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A one-line text that scrolls for ever (marquee) when it is too long, optionally underlined. */
public class ScrollForeverTextView extends AppCompatTextView {

    public ScrollForeverTextView(Context context) {
        this(context, null);
    }

    public ScrollForeverTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without limit.
        setMarqueeRepeatLimit(-1);
    }

    /** The marquee runs without the view having the focus. */
    @Override
    public boolean isFocused() {
        // TextView runs a marquee only for a focused view, so always answering true keeps the text
        // moving.
        return true;
    }

    public void setUnderLine(boolean underline) {
        int flags = getPaintFlags();
        setPaintFlags(underline ? flags | Paint.UNDERLINE_TEXT_FLAG : flags & ~Paint.UNDERLINE_TEXT_FLAG);
    }
}
