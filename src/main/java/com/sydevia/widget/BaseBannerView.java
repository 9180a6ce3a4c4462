/*
 * Subclasses build their page views and pass them to setPages. The inner PagerAdapter reads the
 * shared pages list directly, so every change to that list is followed by notifyDataSetChanged.
 * Turning runs on a main-thread Handler through the turn Runnable, which posts itself again.
 * restart removes any posted turn first and posts only when there are two or more pages and the
 * view is attached. Attaching and detaching start and stop turning, and release stops it and
 * empties the pager.
 */
package com.sydevia.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of pages that turns to the next page every interval (after the last, the first); tells
 * the select callback which page shows.
 */
public abstract class BaseBannerView extends FrameLayout {

    public interface OnSelectCallBack {
        void onSelected(int position);
    }

    private static final long DEFAULT_INTERVAL_MS = 5000;

    protected final ViewPager pager;
    protected final List<View> pages = new ArrayList<>();
    /**
     * Main looper, so turns run on the UI thread that owns the pager.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = DEFAULT_INTERVAL_MS;
    private OnSelectCallBack selectCallBack;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // With 0 or 1 page nothing moves, but the runnable keeps rescheduling itself until it
            // is removed.
            if (pages.size() > 1) {
                // Wraps around: with 3 pages, item 2 goes to (2+1)%3 = 0, with animation.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size(), true);
            }
            handler.postDelayed(this, interval);
        }
    };

    public BaseBannerView(Context context) {
        super(context);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = pages.get(position);
                // A view can have only one parent, so a page still held by an earlier container is
                // detached first.
                if (page.getParent() != null) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // POSITION_NONE makes notifyDataSetChanged rebuild every page, which setPages
                // needs when the list is replaced.
                return POSITION_NONE;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (selectCallBack != null) {
                    selectCallBack.onSelected(position);
                }
            }
        });
    }

    public void setSelectCallBack(OnSelectCallBack callBack) {
        this.selectCallBack = callBack;
    }

    /** Time each page stays, in milliseconds. */
    public void setInterval(long intervalMs) {
        // Zero or a negative value falls back to 5 seconds.
        this.interval = intervalMs > 0 ? intervalMs : DEFAULT_INTERVAL_MS;
        restart();
    }

    /** Replaces the pages and starts turning them. */
    protected void setPages(List<View> newPages) {
        pages.clear();
        // The pages are copied into the field, so later changes to the caller's list do not reach
        // the pager.
        pages.addAll(newPages);
        pager.getAdapter().notifyDataSetChanged();
        // Resets to page 0 without animation, so an old position beyond the new page count is not
        // kept.
        pager.setCurrentItem(0, false);
        restart();
    }

    private void restart() {
        handler.removeCallbacks(turn);
        // The attachment check keeps the Handler from holding a turn for a detached view;
        // onAttachedToWindow calls restart again when the view returns.
        if (pages.size() > 1 && isAttachedToWindow()) {
            handler.postDelayed(turn, interval);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    /** Stops turning and drops the pages. */
    public void release() {
        handler.removeCallbacks(turn);
        pages.clear();
        pager.getAdapter().notifyDataSetChanged();
    }
}
