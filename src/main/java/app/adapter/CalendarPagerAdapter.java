/*
 * Backs a ViewPager with Integer.MAX_VALUE pages and maps each pager position to a signed offset
 * from the middle page. Each page's view comes from the delegate, asked for by that offset.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.main.view.ViewDelegate;

/**
 * Endless pager of months: Integer.MAX_VALUE pages, the middle one (Integer.MAX_VALUE / 2) is
 * offset 0; each page's view comes from the delegate by its offset.
 */
public class CalendarPagerAdapter extends PagerAdapter {

    private final ViewDelegate delegate;

    public CalendarPagerAdapter(ViewDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Position Integer.MAX_VALUE / 2 gives offset 0, and the page one to the left gives -1. A
        // null view from the delegate is replaced by an empty View, so the pager always gets a
        // child to add.
        View view = delegate.createPageView(position - Integer.MAX_VALUE / 2);
        if (view == null) {
            view = new View(container.getContext());
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** Pages are made again (after the channel changed). */
    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page makes refreshPages destroy and re-instantiate all
        // live pages.
        return POSITION_NONE;
    }

    public void refreshPages() {
        notifyDataSetChanged();
    }
}
