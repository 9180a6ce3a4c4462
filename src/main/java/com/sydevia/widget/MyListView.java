/*
 * A DragListView with dragging turned off at construction, so rows stay in place; it has only the
 * attribute constructor used by layout inflation.
 */
package com.sydevia.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The home device list in its normal (not reordering) form: pulled down it refreshes; rows are
 * not dragged.
 */
public class MyListView extends DragListView {

    /** Told when the list was pulled down to refresh, or pulled up to load more. */
    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDragEnabled(false);
    }
}
