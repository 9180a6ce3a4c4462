/*
 * Builds a padded, centred container holding a small spinner and lets the refresh layout drive it.
 * The layout calls onStateChanged on every state change, and the spinner shows in every state
 * except None.
 */
package com.sydevia.widget.pullrefresh;

import android.content.Context;
import android.view.Gravity;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * Pull-to-refresh header of the app's web pages: a spinner that shows while the header is pulled
 * or refreshing.
 */
public class CommonRefreshHeader extends SimpleComponent implements RefreshHeader {
    private final ProgressBar progressBar;

    public CommonRefreshHeader(Context context) {
        super(context, null, 0);
        setGravity(Gravity.CENTER);
        // 12 dp above and below, converted to pixels with the screen density. At density 2 that is
        // 24 px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        progressBar = new ProgressBar(context);
        // A 28 dp square spinner, for example 84 px at density 3. addRule is a RelativeLayout
        // rule, so it works through the container's own LayoutParams.
        int size = (int) (28 * context.getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(CENTER_IN_PARENT);
        addView(progressBar, params);
        // Hidden until a state change reports a state other than None.
        progressBar.setVisibility(INVISIBLE);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // INVISIBLE rather than GONE keeps the spinner's space, so the header's height stays the
        // same across states.
        progressBar.setVisibility(newState == RefreshState.None ? INVISIBLE : VISIBLE);
    }
}
