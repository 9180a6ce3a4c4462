/*
 * Sizes a linear RecyclerView list from its first item once it holds two or more items: two or
 * three items get three item widths, four or more get the full width of the parent's spec, and the
 * height is always that item's height. With zero or one item the size set by the base layout
 * manager stands.
 */
package com.sydevia.devset.alert.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AdaptiveLayoutManager extends LinearLayoutManager {

    public AdaptiveLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        super.onMeasure(recycler, state, widthSpec, heightSpec);
        int itemCount = state.getItemCount();

        if (itemCount > 1) {
            // Only position 0 is fetched and measured, so every item is taken to share its size.
            View view = recycler.getViewForPosition(0);
            // Fewer than four items: three item widths; otherwise the full width of the spec
            if (itemCount < 4) {
                if (view != null) {
                    measureChild(view, 0, 0);
                    // For example, a 120 px item with two or three items gives a 360 px width.
                    final int wrapContentWidth = view.getMeasuredWidth() * 3;
                    final int wrapContentHeight = view.getMeasuredHeight();
                    setMeasuredDimension(wrapContentWidth, wrapContentHeight);
                }
            } else {
                if (view != null) {
                    measureChild(view, 0, 0);
                    final int wrapContentWidth = View.MeasureSpec.getSize(widthSpec);
                    final int wrapContentHeight = view.getMeasuredHeight();
                    setMeasuredDimension(wrapContentWidth, wrapContentHeight);
                }
            }
        }
    }
}
