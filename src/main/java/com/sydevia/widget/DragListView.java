/*
 * Adds pull-to-refresh to the drag-to-reorder list. A centred TextView header shows hints while
 * the user drags down from the top. A release more than 64 dp below the touch-down sets refreshing
 * and calls the listener's onRefresh; the header stays until stopRefresh hides it. The constructor
 * installs its own scroll listener on the superclass, and setOnScrollListener only stores the
 * caller's listener, which the installed one forwards to. Click listeners are wrapped so positions
 * skip the header.
 */
package com.sydevia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobeta.android.dslv.DragSortListView;

/**
 * Device list whose rows can be dragged into a new order (DragSortListView) and which is
 * refreshed by pulling it down from the top: past a threshold and released, the listener's
 * onRefresh runs until stopRefresh.
 */
public class DragListView extends DragSortListView {

    /** Scroll listener that is also told when scrolling has come to rest, with the first row. */
    public interface OnDragScrollListener extends AbsListView.OnScrollListener {
        void onScrollFinished(View firstVisibleItem);
    }

    private static final float PULL_THRESHOLD_DP = 64f;

    /**
     * Added as a non-selectable header, so it occupies list position 0; the click wrappers
     * subtract it with getHeaderViewsCount.
     */
    private final TextView refreshHeader;
    private MyListView.XListViewListener listener;
    private OnScrollListener scrollListener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled;
    private boolean refreshing;
    /**
     * Y of the ACTION_DOWN that began the gesture, or -1 when none is being tracked; the pull
     * checks require it to be >= 0.
     */
    private float downY = -1f;

    /** Listeners are told the row's index in the adapter: the refresh header is not counted. */
    @Override
    public void setOnItemClickListener(OnItemClickListener l) {
        // With the one refresh header, the first device row arrives as position 1 and is passed on
        // as 0.
        super.setOnItemClickListener(l == null ? null
                : (parent, view, position, id) -> l.onItemClick(parent, view, position - getHeaderViewsCount(), id));
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener l) {
        super.setOnItemLongClickListener(l == null ? null
                : (parent, view, position, id) -> l.onItemLongClick(parent, view, position - getHeaderViewsCount(), id));
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeader = new TextView(context);
        refreshHeader.setGravity(Gravity.CENTER);
        refreshHeader.setVisibility(View.GONE);
        addHeaderView(refreshHeader, null, false);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
                // On idle the top visible child is reported; it may be the refresh header itself,
                // or null when the list has no children.
                if (scrollState == SCROLL_STATE_IDLE && scrollListener instanceof OnDragScrollListener) {
                    ((OnDragScrollListener) scrollListener).onScrollFinished(getChildCount() > 0 ? getChildAt(0) : null);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, first, visible, total);
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Does not call super, so the constructor's forwarding listener stays installed and
        // reaches this one.
        scrollListener = l;
    }

    public void setXListViewListener(MyListView.XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
    }

    /** Loading more at the bottom; the device list shows all devices at once, so it stays off. */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void stopRefresh() {
        refreshing = false;
        refreshHeader.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // No pull tracking while a refresh runs or when pull refresh is off; super still gets
        // every event below, so drag-sort and scrolling go on working.
        if (pullRefreshEnabled && !refreshing) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The hint appears past half the threshold. At density 2 the threshold is 128
                    // px, so from 64 px down the normal hint shows, and past 128 px the ready hint
                    // shows.
                    if (downY >= 0 && atTop() && ev.getY() - downY > threshold() / 2) {
                        refreshHeader.setText(FunSDK.TS(ev.getY() - downY > threshold()
                                ? "xlistview_header_hint_ready" : "xlistview_header_hint_normal"));
                        refreshHeader.setVisibility(View.VISIBLE);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A refresh starts only if the list is still at the top on release and the
                    // finger is more than the threshold below where it went down.
                    if (downY >= 0 && atTop() && ev.getY() - downY > threshold()) {
                        refreshing = true;
                        refreshHeader.setText(FunSDK.TS("xlistview_header_hint_loading"));
                        refreshHeader.setVisibility(View.VISIBLE);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else if (!refreshing) {
                        refreshHeader.setVisibility(View.GONE);
                    }
                    // Ends the tracked gesture; a new ACTION_DOWN is needed before the next pull
                    // counts.
                    downY = -1f;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    downY = -1f;
                    refreshHeader.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
        // This sits outside the pull check, so it also runs during a refresh. It fires on each
        // release while the last position, counted with the header, is visible.
        if (pullLoadEnabled && ev.getActionMasked() == MotionEvent.ACTION_UP && listener != null
                && getLastVisiblePosition() == getCount() - 1 && getCount() > 0) {
            listener.onLoadMore();
        }
        return super.onTouchEvent(ev);
    }

    private boolean atTop() {
        // At the top means position 0 is the first visible one and its top has not scrolled above
        // the padding; an empty list counts as at the top.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private float threshold() {
        // E.g. 64 dp at density 3 gives 192 px.
        return PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
    }
}
