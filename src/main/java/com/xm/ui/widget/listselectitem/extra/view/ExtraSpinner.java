package com.xm.ui.widget.listselectitem.extra.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

import app.widget.select.item.extra.spinner.listener.ExtraSpinnerListeners.OnExtraSpinnerItemListener;

/**
 * A choice list: shows the name of the selected entry; a tap opens the list of names under it,
 * and picking one selects it and tells the listener (position, name, value).
 */
public class ExtraSpinner<T> extends AppCompatTextView implements View.OnClickListener {
    private final List<String> names = new ArrayList<>();
    private final List<T> values = new ArrayList<>();
    private int itemLayout;
    private int selected = -1;
    private boolean darkMode;
    private OnExtraSpinnerItemListener<T> listener;
    private ListPopupWindow popup;

    public ExtraSpinner(Context context) {
        this(context, null);
    }

    public ExtraSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        setOnClickListener(this);
    }

    /** The names shown and the value of each (same order and length). */
    public void setData(String[] names, T[] values) {
        this.names.clear();
        this.values.clear();
        if (names != null && values != null) {
            int n = Math.min(names.length, values.length);
            for (int i = 0; i < n; i++) {
                this.names.add(names[i]);
                this.values.add(values[i]);
            }
        }
        selected = this.names.isEmpty() ? -1 : Math.min(Math.max(selected, 0), this.names.size() - 1);
        refreshText();
    }

    /** setData with the layout each entry of the list is drawn with (its first text shows the name). */
    public void setData(String[] names, T[] values, int itemLayout) {
        this.itemLayout = itemLayout;
        setData(names, values);
    }

    public void setItems(String[] names, T[] values) {
        setData(names, values);
    }

    public void initData(String[] names, T[] values) {
        setData(names, values);
    }

    public void setItems(String[] names, T[] values, int itemLayout) {
        setData(names, values, itemLayout);
    }

    /** Selects the entry with that value (nothing changes when no entry has it). */
    public void setValue(T value) {
        int index = values.indexOf(value);
        if (index >= 0) {
            selected = index;
            refreshText();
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

    /** Light text on a dark list (over video). */
    public void setIsDarkMode(boolean dark) {
        darkMode = dark;
        setTextColor(dark ? Color.WHITE : Color.DKGRAY);
    }

    private void refreshText() {
        setText(getSelectedName());
    }

    private void select(int position) {
        selected = position;
        refreshText();
        if (listener != null) {
            listener.onItemSelected(position, names.get(position), values.get(position));
        }
    }

    @Override
    public void onClick(View v) {
        if (names.isEmpty()) {
            return;
        }
        if (popup == null) {
            popup = new ListPopupWindow(getContext());
            popup.setModal(true);
            popup.setAnchorView(this);
        }
        popup.setBackgroundDrawable(new ColorDrawable(darkMode ? 0xE0202020 : Color.WHITE));
        popup.setAdapter(new Adapter());
        popup.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            select(position);
        });
        popup.show();
    }

    private final class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                if (itemLayout != 0) {
                    view = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
                } else {
                    TextView tv = new TextView(getContext());
                    int pad = (int) (12 * getResources().getDisplayMetrics().density);
                    tv.setPadding(pad, pad, pad, pad);
                    view = tv;
                }
            }
            TextView text = firstText(view);
            if (text != null) {
                text.setText(names.get(position));
                text.setTextColor(darkMode ? Color.WHITE : Color.DKGRAY);
                text.setSelected(position == selected);
            }
            return view;
        }
    }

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
