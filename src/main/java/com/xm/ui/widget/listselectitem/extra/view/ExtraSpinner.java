/*
 * Shows a vertical list of named choices, one row per entry, and keeps one of them selected.
 * setData (and its aliases setItems and initData) copies the names and values into two parallel
 * lists, fixes the selection and rebuilds every row. highlight then colours each row's first
 * TextView and marks the selected row. A tap on a row, or setValue, moves the selection and
 * recolours without a rebuild; only a tap tells the listener. The selection index, the two lists
 * and the child rows share one order, which build keeps by recreating all rows together.
 */
package com.xm.ui.widget.listselectitem.extra.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.widget.select.item.extra.spinner.listener.ExtraSpinnerListeners.OnExtraSpinnerItemListener;

/**
 * A list of choices shown in place (e.g. in the opened panel of a setting row): each entry a
 * row with its name, the selected one highlighted. Tapping an entry selects it and tells the
 * listener (position, name, value).
 */
public class ExtraSpinner<T> extends LinearLayout {
    /**
     * Text colour of the selected row; the other rows get white in dark mode, else dark grey.
     */
    private static final int SELECTED_COLOR = 0xFF13B5B1;

    /**
     * setData keeps names and values the same length: index i of one pairs with index i of the
     * other and with the i-th child row.
     */
    private final List<String> names = new ArrayList<>();
    private final List<T> values = new ArrayList<>();
    /**
     * 0 means rows are plain TextViews made in code; otherwise it is the layout resource inflated
     * for each row.
     */
    private int itemLayout;
    /**
     * -1 when there is nothing to select; otherwise an index into names and values.
     */
    private int selected = -1;
    private boolean darkMode;
    private OnExtraSpinnerItemListener<T> listener;

    public ExtraSpinner(Context context) {
        this(context, null);
    }

    public ExtraSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** The names shown and the value of each (same order and length). */
    public void setData(String[] names, T[] values) {
        this.names.clear();
        this.values.clear();
        if (names != null && values != null) {
            // The longer array's extra entries are dropped, so 3 names with 2 values give 2
            // entries.
            int n = Math.min(names.length, values.length);
            for (int i = 0; i < n; i++) {
                this.names.add(names[i]);
                this.values.add(values[i]);
            }
        }
        // Like a spinner, new data shows its first entry unless one still in range is selected.
        if (selected < 0 || selected >= this.names.size()) {
            selected = this.names.isEmpty() ? -1 : 0;
        }
        // Rows are rebuilt on every setData, so the position each click listener captured always
        // matches the current lists.
        build();
    }

    /** setData with the layout each entry is drawn with (its first text shows the name). */
    public void setData(String[] names, T[] values, int itemLayout) {
        this.itemLayout = itemLayout;
        setData(names, values);
    }

    public void setItems(String[] names, T[] values) {
        setData(names, values);
    }

    public void setItems(String[] names, T[] values, int itemLayout) {
        setData(names, values, itemLayout);
    }

    public void initData(String[] names, T[] values) {
        setData(names, values);
    }

    /** Selects the entry with that value (nothing changes when no entry has it). */
    public void setValue(T value) {
        // indexOf compares with equals and takes the first match, so among duplicate values the
        // earliest entry is selected.
        int index = values.indexOf(value);
        if (index >= 0) {
            selected = index;
            // Only recolours the rows; the listener is not told of a selection made this way.
            highlight();
        }
    }

    public T getSelectedValue() {
        return selected >= 0 && selected < values.size() ? values.get(selected) : null;
    }

    public String getSelectedName() {
        return selected >= 0 && selected < names.size() ? names.get(selected) : "";
    }

    public void setOnExtraSpinnerItemListener(OnExtraSpinnerItemListener<T> listener) {
        this.listener = listener;
    }

    /** Light text (over video). */
    public void setIsDarkMode(boolean dark) {
        darkMode = dark;
        highlight();
    }

    private void build() {
        removeAllViews();
        for (int i = 0; i < names.size(); i++) {
            final int position = i;
            View row;
            if (itemLayout != 0) {
                // Inflated with this as parent for its layout params but not attached, so the
                // addView below attaches it exactly once.
                row = LayoutInflater.from(getContext()).inflate(itemLayout, this, false);
            } else {
                TextView tv = new TextView(getContext());
                // 12 dp turned into pixels: 24 px on a screen of density 2.
                int pad = (int) (12 * getResources().getDisplayMetrics().density);
                tv.setPadding(pad, pad, pad, pad);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                row = tv;
            }
            TextView text = firstText(row);
            if (text != null) {
                text.setText(names.get(i));
            }
            row.setOnClickListener(v -> select(position));
            addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // build leaves selected as it was, so recolouring here keeps the selection across a
        // rebuild.
        highlight();
    }

    private void highlight() {
        int normal = darkMode ? Color.WHITE : Color.DKGRAY;
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            // setSelected lets state drawables of an inflated layout show the selection as well.
            row.setSelected(i == selected);
            TextView text = firstText(row);
            if (text != null) {
                text.setTextColor(i == selected ? SELECTED_COLOR : normal);
            }
        }
    }

    private void select(int position) {
        selected = position;
        highlight();
        if (listener != null) {
            listener.onItemSelected(position, names.get(position), values.get(position));
        }
    }

    /**
     * Depth-first: the view itself if it is a TextView, else its children in order, nested groups
     * included; null means that row shows no name and is never recoloured.
     */
    private static TextView firstText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView tv = firstText(group.getChildAt(i));
                if (tv != null) {
                    return tv;
                }
            }
        }
        return null;
    }
}
