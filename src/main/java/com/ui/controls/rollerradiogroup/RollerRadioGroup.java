/*
 * Reads android:entries once in the constructor, then build makes one equal-width TextView for
 * each entry. A tap stores its index in selected, recolours every item and tells the listener the
 * index and the number of entries. The first entry starts highlighted because selected starts at
 * 0. The listener is called only on taps, not for that starting state.
 */
package com.ui.controls.rollerradiogroup;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of choices (the entries of its layout, android:entries); a tap picks one, which is
 * highlighted, and the listener is told its index.
 */
public class RollerRadioGroup extends LinearLayout {

    public interface OnRollerListener {
        void onRollerChanged(RollerRadioGroup group, int index, int count);
    }

    /**
     * Entries are stored as Objects and shown through String.valueOf; items are built only in the
     * constructor, so later changes made through getData do not change what is shown.
     */
    private final List<Object> data = new ArrayList<>();
    private int selected;
    private OnRollerListener listener;

    public RollerRadioGroup(Context context) {
        this(context, null);
    }

    public RollerRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Without attrs, as with the one-argument constructor, the row stays empty.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
            CharSequence[] entries = a.getTextArray(0);
            a.recycle();
            if (entries != null) {
                for (CharSequence entry : entries) {
                    data.add(entry.toString());
                }
            }
        }
        build();
    }

    /** The entries, in their order. */
    public List<Object> getData() {
        return data;
    }

    public void setOnRollerListener(OnRollerListener listener) {
        this.listener = listener;
    }

    private void build() {
        removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            // Copying the index into a final lets each click handler keep its own index.
            final int index = i;
            TextView item = new TextView(getContext());
            item.setGravity(Gravity.CENTER);
            item.setText(String.valueOf(data.get(i)));
            item.setOnClickListener(v -> select(index));
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        highlight();
    }

    private void select(int index) {
        selected = index;
        highlight();
        if (listener != null) {
            listener.onRollerChanged(this, index, data.size());
        }
    }

    private void highlight() {
        // The cast depends on every child being a TextView added by build.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == selected ? 0xFF13B5B1 : Color.GRAY);
        }
    }
}
