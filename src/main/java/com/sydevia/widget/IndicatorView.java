/*
 * Draws a centred row of 3 dp dots, 10 dp apart, one per page of the attached pager, with the
 * current item's dot in the highlight colour. setupWithViewPager stores the pager and redraws on
 * each page selection. onDraw reads the adapter's count and current item afresh on every draw. It
 * draws nothing without a pager, without an adapter, or with at most one page.
 */
package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page dots under a pager: one dot per page, the current one filled.
 */
public class IndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupWithViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        int count = pager.getAdapter().getCount();
        if (count <= 1) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float radius = 3 * density;
        float gap = 10 * density;
        // Centres the row: 4 dots at density 2 span 3 gaps of 20 px, so in a 200 px view the dot
        // centres are at 70, 90, 110 and 130.
        float start = (getWidth() - (count - 1) * gap) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == pager.getCurrentItem() ? 0xFF00A0E9 : 0xFFB0B0B0);
            canvas.drawCircle(start + i * gap, cy, radius, paint);
        }
    }
}
