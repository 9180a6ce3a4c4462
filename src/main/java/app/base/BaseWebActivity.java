/*
 * Every view is looked up by id and checked for null, so a layout lacking any of them still works.
 * In onActivityCreated, bindViews runs directly and again through onCreateLayout; repeating it
 * only looks the views up again. onPageStart and updateProgress forward to onWebPageStarted and
 * onWebProgressChanged. BaseActivity's SDK hooks get empty bodies.
 */
package app.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lib.MsgContent;
import com.mobile.lite.R;

import app.misc.StatusBarUtils;

/**
 * Screen showing a web page with a loading progress bar and pull-to-refresh. A subclass either
 * sets its layout and then calls super.onActivityCreated, which binds webview, swipe_refresh and
 * web_progress of that layout, or builds its layout in onCreateLayout. Its web view clients
 * report loading through onWebPageStarted, onWebProgressChanged and onWebPageFinished.
 */
public abstract class BaseWebActivity extends BaseActivity {

    public WebView webView;
    public SwipeRefreshLayout swipeRefresh;
    public ProgressBar progressBar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Binds first, then calls onCreateLayout. An override that sets its own layout and then
        // calls super binds again against the new layout.
        bindViews();
        onCreateLayout(savedInstanceState);
    }

    /**
     * For subclasses that build their layout here rather than before super.onActivityCreated:
     * they set it and then call this, which binds its views.
     */
    public void onCreateLayout(Bundle savedInstanceState) {
        bindViews();
    }

    private void bindViews() {
        webView = findViewById(R.id.webview);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        progressBar = findViewById(R.id.web_progress);
        // The scroll callback needs both views; without it, refreshing falls back to the
        // container's default scroll check.
        if (swipeRefresh != null && webView != null) {
            // The page sits inside a container, so pulling down refreshes only at the page's top.
            swipeRefresh.setOnChildScrollUpCallback((parent, child) -> webView.canScrollVertically(-1));
        }
    }

    public void initSystemBar(Activity activity) {
        StatusBarUtils.setLightStatusBar(activity, true);
    }

    public void onWebPageStarted() {
        if (progressBar != null) {
            // Starts the bar from 0, so progress left over from the previous page is not shown.
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as onWebPageStarted.
     */
    public void onPageStart() {
        onWebPageStarted();
    }

    public void onWebProgressChanged(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
            // Example: progress 40 shows the bar at 40, and 100 hides it. The bar clears even if a
            // page-finished report never arrives.
            progressBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
        }
    }

    public void updateProgress(int progress) {
        // Same as onWebProgressChanged.
        onWebProgressChanged(progress);
    }

    public void onWebPageFinished() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (swipeRefresh != null) {
            // Also ends a pull-to-refresh spinner that the user started.
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onResultCode(int result) {
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
