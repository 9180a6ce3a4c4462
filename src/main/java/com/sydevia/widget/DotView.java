/*
 * Draws a row of 3 dp dots, one per page of the attached ViewPager, 12 dp apart, with the current
 * page's dot white and the rest gray. setupWithViewPager stores the pager and takes its current
 * item. It also registers a page listener that updates current and redraws on each selection.
 * pageCount reads the adapter on every call, so measuring and drawing always use the adapter's
 * present count, and a missing pager or adapter counts as 0 pages.
 */
package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of page dots under a ViewPager: one dot per page, the current page's dot filled.
 */
public class DotView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    /**
     * Index of the white dot; only setupWithViewPager and its page listener change it.
     */
    private int current;

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    private int pageCount() {
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        return adapter != null ? adapter.getCount() : 0;
    }

    /** Follows pager: as many dots as it has pages, the dot of its current page filled. */
    public void setupWithViewPager(ViewPager pager) {
        viewPager = pager;
        current = pager != null ? pager.getCurrentItem() : 0;
        if (pager != null) {
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    current = position;
                    invalidate();
                }
            });
        }
        // With 0 or 1 pages the row is hidden but still takes its space; visibility is decided
        // only here, from the count at this moment.
        setVisibility(pageCount() > 1 ? VISIBLE : INVISIBLE);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At least one 12 dp cell, so an empty pager still measures; e.g. 5 pages at density 2 ask
        // for 120 x 24 px, which resolveSize then fits to the parent's limit.
        int count = Math.max(pageCount(), 1);
        int w = (int) (count * dp(12));
        int h = (int) dp(12);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pageCount();
        if (count <= 1) {
            return;
        }
        float step = dp(12);
        // Centres the row: in a 200 px view with 5 pages and a 24 px step, start = (200 - 120) / 2
        // + 12 = 52, so the dot centres fall at 52, 76, 100, 124 and 148.
        float start = (getWidth() - count * step) / 2f + step / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(start + i * step, cy, dp(3), paint);
        }
    }
}
