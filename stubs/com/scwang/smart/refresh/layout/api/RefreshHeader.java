// Stand-in for SmartRefreshLayout's RefreshHeader: the view shown above the content while it refreshes.
package com.scwang.smart.refresh.layout.api;

import android.view.View;

import com.scwang.smart.refresh.layout.constant.RefreshState;

/**
 * Only getView and onStateChanged of the library's header callbacks exist here, and the layout
 * never calls onMoving or onFinish.
 */
public interface RefreshHeader {
    View getView();

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
