package com.sydevia.activity.welcome.view;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lib.MsgContent;
import com.mobile.lite.R;
import com.ui.controls.XTitleBar;

import app.base.BaseActivity;

/**
 * Shows the page a splash advertisement links to (extra "adUrl"); the title bar's back button
 * closes it.
 */
public class AdvertisementActivity extends BaseActivity {

    public static final String EXTRA_AD_URL = "adUrl";

    public WebView webView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_advertisement);
        XTitleBar titleBar = findViewById(R.id.xb_advertisement);
        titleBar.setLeftClick(this::finish);
        webView = findViewById(R.id.wv_advertisement);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(EXTRA_AD_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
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
