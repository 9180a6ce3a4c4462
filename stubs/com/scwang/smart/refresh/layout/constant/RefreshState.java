// Stand-in for SmartRefreshLayout's RefreshState.
package com.scwang.smart.refresh.layout.constant;

/**
 * Only three of the library's states; ReleaseToRefresh and RefreshFinish are never passed.
 */
public enum RefreshState {
    None, PullDownToRefresh, Refreshing
}
