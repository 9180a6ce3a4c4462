/*
 * Shows a web page with JavaScript and DOM storage on, and exposes itself to the page as the
 * XmAppJsSDK bridge object. onCreateContentView finds the views, sets the title from the arguments
 * and configures the web view, then calls initData to load the page, so a subclass overriding
 * initData finds its views ready. Bridge calls are posted to the main thread before they touch
 * views. The EventBus registration and the web view are both released in onDestroyView.
 */
package com.sydevia.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lib.sdk.entity.H5TitleBean;
import com.mobile.base.BaseJsFragment;
import com.mobile.lite.R;
import com.ui.controls.XTitleBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Date;

/**
 * A web page of the app's web services, under a title bar that the page drives through the
 * JavaScript bridge (XmAppJsSDK.setTopBottomBar). The address is built by BaseH5Activity from
 * the fragment's arguments (ARG_URL). Subclasses add their own bridge calls and title-bar
 * buttons; onVisible tells them when the page comes to the front.
 */
public class BaseH5Fragment extends BaseJsFragment {

    /**
     * Argument keys that BaseH5Activity fills.
     */
    public static final String ARG_URL = "url";
    public static final String ARG_TITLE = "title";
    /**
     * The name the page uses to reach this object; onDeviceReady also calls back into the page
     * under it.
     */
    public static final String JS_BRIDGE = "XmAppJsSDK";

    public XTitleBar titleBar;
    /**
     * Set in onCreateContentView and nulled in onDestroyView, so code that runs after the view is
     * gone has to check it.
     */
    public WebView webView;
    public ImageView ivRightBtn;
    public TextView tvRightBtn;
    /**
     * The last title-bar description the page sent; it stays null until setTopBottomBar parses
     * one.
     */
    public H5TitleBean titleBean;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateContentView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_base_h5, container, false);
        titleBar = rootView.findViewById(R.id.xb_h5);
        webView = rootView.findViewById(R.id.wv_h5);
        ivRightBtn = rootView.findViewById(R.id.iv_h5_right);
        tvRightBtn = rootView.findViewById(R.id.tv_h5_right);

        Bundle args = getArguments();
        String title = args == null ? null : args.getString(ARG_TITLE);
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitleText(title);
        }
        // The left button uses the same back() as the page, so it also steps through web history
        // first.
        titleBar.setLeftClick(this::back);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Fixed at 100 percent so the system font-size setting does not rescale the page.
        settings.setTextZoom(100);
        // Registers this instance, so every @JavascriptInterface method here and in subclasses can
        // be called from the page.
        webView.addJavascriptInterface(this, JS_BRIDGE);
        // A plain WebViewClient keeps link navigation inside this web view.
        webView.setWebViewClient(new WebViewClient());
        // Called after the bridge is added, so the page can use it from its first load.
        initData();
        if (subscribes()) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    /** True when the page's class has EventBus subscriber methods (such as the coin page's task-finished reload). */
    private boolean subscribes() {
        // getMethods lists only public methods, including inherited ones, so a subscriber method
        // has to be public to trigger registration.
        for (java.lang.reflect.Method m : getClass().getMethods()) {
            if (m.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }

    /** Loads the page given in the arguments. */
    public void initData() {
        Bundle args = getArguments();
        String url = args == null ? null : args.getString(ARG_URL);
        // Nothing loads when no address was given.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs for a hidden fragment, and only a shown one counts as visible.
        if (!isHidden()) {
            onVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Covers show and hide transactions, where onResume is not called again.
        if (!hidden) {
            onVisible();
        }
    }

    /** The page came to the front (resumed while shown, or shown again). */
    public void onVisible() {
    }

    /** Back: a page back in the web view while there is one, else the screen closes. */
    @Override
    @JavascriptInterface
    public void back() {
        // The page calls bridge methods off the main thread, and the web view may only be used on
        // the main thread. webView may already be null when the post runs, hence the check.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finishWindow();
            }
        });
    }

    @Override
    public void finishWindow() {
        // getActivity is null once the fragment is detached, and then there is nothing to close.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /** The page describes its title bar as JSON (an H5TitleBean). */
    @Override
    @JavascriptInterface
    public void setTopBottomBar(String jsonString) {
        // An empty description is ignored and leaves the bar as it is.
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                // Parse errors are caught below, so malformed JSON from the page leaves the bar
                // unchanged.
                H5TitleBean bean = JSON.parseObject(jsonString, H5TitleBean.class);
                if (bean == null || titleBar == null) {
                    return;
                }
                // Stored before updateTitleBar runs, so subclasses can read titleBean there.
                titleBean = bean;
                titleBar.setTitleText(bean.getTitle());
                updateTitleBar(bean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /** Shows the back button as the page asks; the right buttons stay hidden unless a subclass shows them. */
    public void updateTitleBar(H5TitleBean data) {
        if (data == null) {
            return;
        }
        // Only the left icon follows the bean. Both right buttons are hidden on every call, so a
        // subclass override must show them after calling this.
        titleBar.setViewVisibility(XTitleBar.ViewSlot.mLeftIv, data.isBackShow() ? View.VISIBLE : View.GONE);
        ivRightBtn.setVisibility(View.GONE);
        tvRightBtn.setVisibility(View.GONE);
    }

    /** No calendar is shown by this base, so a picked date is not handled here. */
    @Override
    public boolean onDateSelected(int sourceType, Date date, String deviceSn, int chnId) {
        // false: the date is not consumed here.
        return false;
    }

    /** Tells the page whether the device it asked for is logged in. */
    @Override
    public void onDeviceReady(String devId, boolean ready, int error) {
        // The waiting dialog is hidden first, whatever the outcome.
        showWaiting(false);
        if (webView != null) {
            // The page gets 1 for ready and 0 otherwise; error is not passed on. Example: ready
            // true runs "javascript:XmAppJsSDK.checkDevLoginResponse(1)".
            webView.evaluateJavascript("javascript:" + JS_BRIDGE + ".checkDevLoginResponse(" + (ready ? 1 : 0) + ")", null);
        }
    }

    @Override
    public void showWaiting(boolean waiting) {
        if (waiting) {
            app.widget.dialog.loading.LoadingDialog.getInstance(getContext()).show();
        } else {
            app.widget.dialog.loading.LoadingDialog.getInstance(getContext()).dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        if (webView != null) {
            // Destroyed and nulled, so a back() still queued on the main thread finds null and
            // does nothing.
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
