/*
 * PagerAdapter over prebuilt views: each page's key object is the view itself, so isViewFromObject
 * compares by identity and pages are added and removed, never created.
 */
package app.main.feature.media.pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages of the media tab (photos, videos), one ready view each.
 */
public class MediaPagerAdapter extends PagerAdapter {
    private final List<View> pages;

    public MediaPagerAdapter(List<View> pages) {
        this.pages = pages;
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
        // A page that still has a parent is not added again, since adding a view that already has
        // a parent throws.
        if (page.getParent() == null) {
            container.addView(page);
        }
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the view from the container but keeps it in pages, so it can be added back
        // later.
        container.removeView((View) object);
    }
}
