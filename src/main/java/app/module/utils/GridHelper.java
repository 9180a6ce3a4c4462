/*
 * Makes a horizontal RecyclerView snap one item at a time and reports the fully visible page to a
 * callback once scrolling stops. Repeat reports of the same page are suppressed.
 */
package app.module.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/** Makes a horizontal list of function pages snap page by page and tells which page shows. */
public class GridHelper {
    public interface Callback {
        void onPageSelected(int position);
    }

    private final RecyclerView list;
    private Callback callback;
    /**
     * Starts at -1 so the first settled page, even page 0, is always reported.
     */
    private int currentPage = -1;

    public GridHelper(RecyclerView list) {
        this.list = list;
        new PagerSnapHelper().attachToRecyclerView(list);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Checked only when scrolling goes idle, after the snap has settled, not during a
                // drag.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportPage();
                }
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void reportPage() {
        if (!(list.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        // Gives -1 when no item is fully visible; that case is ignored below.
        int page = ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        // Reports only a change of page, so settling back on the same page stays silent. The page
        // is remembered even with no callback set.
        if (page >= 0 && page != currentPage) {
            currentPage = page;
            if (callback != null) {
                callback.onPageSelected(page);
            }
        }
    }
}
