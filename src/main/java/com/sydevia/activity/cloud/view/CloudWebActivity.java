/*
 * Shows one device's cloud service page in a WebView. onActivityCreated sets up the WebView and
 * loads buildPageUrl. buildPageUrl joins the configured server address, the route from getRouting
 * and the device extras, then lets subclasses append their own parameters through
 * addPageParameters. Subclasses change the page only by overriding getRouting or
 * addPageParameters. Back steps through the page's history before closing the screen. onDestroy
 * releases the WebView and, when the caller asked for it, puts the device to sleep.
 */
package com.sydevia.activity.cloud.view;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lib.MsgContent;
import com.mobile.lite.R;
import com.sydevia.base.BaseH5Activity;

import app.base.BaseActivity;
import app.core.net.api.ServerConfig;

/**
 * The cloud service web page of one device (buy, renew or look at its cloud storage or cellular
 * plan). Extras: "devId" (the device), "goodsType" (the product class, "xmc.css" or
 * "net.cellular"), "routing" (the start route), "isNvr" with "chnId" (the channel of a recorder),
 * "is_activity_destroy_sleep_dev" (put the device to sleep when the page ends). The page gets them as query
 * parameters together with the language and the login token; paying happens in the page.
 */
public class CloudWebActivity extends BaseActivity {

    /** Address of the cloud service pages, moved onto the configured server. */
    public static final String CLOUD_PAGE_URL = "https://h5.example/index";

    public WebView webView;
    public ProgressBar progressBar;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cloud_web);
        webView = findViewById(R.id.cloud_webview);
        progressBar = findViewById(R.id.cloud_web_progress);
        WebSettings settings = webView.getSettings();
        // The page's scripts run only with JavaScript on, and DOM storage gives them localStorage
        // and sessionStorage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps links opening inside this WebView rather than in an outside
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar stays visible while the page loads and hides once progress reaches 100.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        webView.loadUrl(buildPageUrl());
    }

    /** The page's route: the caller's "routing", else the product class when the caller gave one. */
    public String getRouting() {
        // Example: with no routing and goodsType "net.cellular" the route is "net.cellular", and
        // with neither extra it is "cloudService". An empty string counts as missing.
        String routing = getIntent().getStringExtra("routing");
        if (!TextUtils.isEmpty(routing)) {
            return routing;
        }
        String goodsType = getIntent().getStringExtra("goodsType");
        return TextUtils.isEmpty(goodsType) ? "cloudService" : goodsType;
    }

    /**
     * The route comes through getRouting, so a subclass route applies here too. The base address,
     * route, goods type and device id go through BaseH5Activity.buildUrl. The channel is appended
     * only for recorders, and subclass parameters are added last.
     */
    public String buildPageUrl() {
        String url = BaseH5Activity.buildUrl(this, ServerConfig.resolve(CLOUD_PAGE_URL), getRouting(),
                getIntent().getStringExtra("goodsType"), getIntent().getStringExtra("devId"));
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (getIntent().getBooleanExtra("isNvr", false)) {
            // Without a "chnId" extra the channel defaults to 0, giving chnId=0.
            builder.appendQueryParameter("chnId", String.valueOf(getIntent().getIntExtra("chnId", 0)));
        }
        addPageParameters(builder);
        return builder.build().toString();
    }

    /** For the screens built on this one: more query parameters from their extras. */
    public void addPageParameters(Uri.Builder builder) {
    }

    @Override
    public void onBackPressed() {
        // Back first goes one page back in the web history, and the screen closes only when no
        // history is left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // The WebView is destroyed and then nulled, so the null check in onBackPressed skips
            // it afterwards.
            webView.destroy();
            webView = null;
        }
        // The caller woke a low-power device for this page and asks for it to sleep again.
        if (getIntent().getBooleanExtra("is_activity_destroy_sleep_dev", false)) {
            app.sdk.device.helper.session.CloudSessionHelper.sleepDevice(this, getIntent().getStringExtra("devId"));
        }
        super.onDestroy();
    }

    @Override
    public void onResultCode(int result) {
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
