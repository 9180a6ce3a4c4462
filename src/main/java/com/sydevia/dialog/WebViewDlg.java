package com.sydevia.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mobile.base.BaseDialogFragment;
import com.mobile.lite.R;
import com.ui.controls.XTitleBar;

import app.core.net.api.ServerConfig;

/**
 * Full-screen dialog showing a web page (the privacy terms, the service agreement, a voice
 * assistant's authorisation page) under a title bar whose back button closes it. The pages are
 * the vendor's, at the addresses the code and the manifest name, moved onto the configured server
 * (ServerConfig).
 */
public class WebViewDlg extends BaseDialogFragment {

    public String url;
    public String title;
    public XTitleBar titleBar;
    public WebView webView;

    /** For the system, which re-creates the dialog after a turn or restore; url and title come from the saved state. */
    public WebViewDlg() {
    }

    public WebViewDlg(String url) {
        this(url, null);
    }

    public WebViewDlg(String url, String title) {
        this.url = ServerConfig.resolve(url);
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style has to be set before the dialog is created in super.onCreate.
        setStyle(STYLE_NO_TITLE, R.style.DialogFragment_style);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url");
            title = savedInstanceState.getString("title");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
        outState.putString("title", title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dlg_webview, container, false);
        titleBar = rootView.findViewById(R.id.xb_web_view);
        webView = rootView.findViewById(R.id.web_view);
        if (title != null) {
            titleBar.setTitleText(title);
        }
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                dismiss();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps the page's own text size whatever the system font scale.
        webView.getSettings().setTextZoom(100);
        // Links open inside the dialog rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        if (url != null) {
            webView.loadUrl(url);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /** Shows url: loaded at once when the page is open, else when it opens. */
    public void setUrl(String url) {
        this.url = ServerConfig.resolve(url);
        if (webView != null && url != null) {
            webView.loadUrl(this.url);
        }
    }

    /** Hands a result (JSON text) back to the open page through its JS bridge. */
    public void sendJsResult(String json) {
        if (webView != null) {
            webView.evaluateJavascript("javascript:XmAppJsSDK.thirdAuthResponse(" + org.json.JSONObject.quote(json) + ")", null);
        }
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
