/*
 * Feeds a ViewPager with page views built elsewhere, using each view as its own key object. Pages
 * are added to the container when shown and removed when destroyed. refresh forces every page to
 * redraw.
 */
package app.core.devset.preset.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages of the preset grid: each page is a ready view (a RecyclerView of four presets).
 */
public class PresetPagerAdapter extends PagerAdapter {
    private final List<View> pages;

    public PresetPagerAdapter(List<View> pages) {
        this.pages = pages;
    }

    public int getPageCount() {
        return pages.size();
    }

    /** Redraws the pages after their presets changed. */
    public void refresh() {
        notifyDataSetChanged();
    }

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
        // Views are reused across calls, so adding is skipped when the page is already attached to
        // this container.
        if (page.getParent() != container) {
            container.addView(page);
        }
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The view stays in pages, so a later instantiateItem can add it again.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages are rebuilt in place, so the pager redraws every page on refresh.
        return POSITION_NONE;
    }
}
