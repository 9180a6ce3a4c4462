/*
 * Sizes grid items so that all rows share the grid's height. Each item that attaches, and each
 * child again after updateSize, gets height / rows, unless its own layout height is smaller. Each
 * view's first height is remembered, so later fits start from it and not from the height already
 * set.
 */
package app.core.manager;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.sdk.bean.DetectTrackBean;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Fits the rows of a function grid into the space the grid has: each row gets an equal share of
 * the height (items keep their own height when the rows fit anyway). The grid's panel takes the
 * smart-tracking answers through OnDetectTrackListener.
 */
public class RecyclerHelper {
    public interface OnDetectTrackListener {
        void onDetectTrack(DetectTrackBean bean);
    }

    private final RecyclerView list;
    private OnDetectTrackListener listener;
    /**
     * First layout height seen for each view; weak keys let views that are gone be collected.
     */
    private final Map<View, Integer> ownHeights = new WeakHashMap<>();
    private int width;
    private int height;

    public RecyclerHelper(RecyclerView list) {
        this.list = list;
        list.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                fitRow(view);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public void setListener(OnDetectTrackListener listener) {
        this.listener = listener;
    }

    /** The grid's laid-out size; the rows are refitted to it. */
    public void updateSize(int width, int height) {
        this.width = width;
        this.height = height;
        for (int i = 0; i < list.getChildCount(); i++) {
            fitRow(list.getChildAt(i));
        }
    }

    private void fitRow(View item) {
        // Nothing is fitted until updateSize has given a positive size.
        if (height <= 0 || width <= 0 || list.getAdapter() == null) {
            return;
        }
        int columns = list.getLayoutManager() instanceof GridLayoutManager
                ? ((GridLayoutManager) list.getLayoutManager()).getSpanCount() : 1;
        // Rows round up: 7 items in 3 columns give 3 rows.
        int rows = (list.getAdapter().getItemCount() + columns - 1) / columns;
        if (rows <= 0) {
            return;
        }
        int rowHeight = height / rows;
        ViewGroup.LayoutParams params = item.getLayoutParams();
        if (params != null) {
            Integer own = ownHeights.get(item);
            if (own == null) {
                own = params.height;
                ownHeights.put(item, own);
            }
            // With height 600 and 3 rows the row height is 200: a wrap or match height (negative)
            // or 250 becomes 200, while 150 stays 150.
            int target = own < 0 || own > rowHeight ? rowHeight : own;
            // The params are set again only when the height changes, which avoids needless
            // relayouts.
            if (params.height != target) {
                params.height = target;
                item.setLayoutParams(params);
            }
        }
    }
}
