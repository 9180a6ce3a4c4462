/*
 * Shows a web page in a full dialog fragment. onCreate sets the style and shows a global loading
 * indicator. onCreateView inflates the layout, then initViews wires the WebView client and the
 * title bar's back button, and loadPage loads the URL given to the constructor. When the page
 * finishes loading, the indicator is hidden. Links that target the LINE app's android-app scheme
 * are opened through an ACTION_VIEW intent instead of inside the WebView.
 */
package com.sydevia.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lib.FunSDK;
import com.mobile.base.BaseDialogFragment;
import com.mobile.lite.R;
import com.ui.controls.XTitleBar;

import app.runtime.context.AppContext;

public class LineWebViewDlg extends BaseDialogFragment {

    public String url;
    public XTitleBar titleBar;
    public WebView webView;

    public LineWebViewDlg(String url) {
        this.url = url;
    }

    /**
     * Needs initViews to have run first, because webView is assigned there. Text zoom is fixed at
     * 100 percent.
     */
    public final void loadPage() {
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(this.url);
    }

    public final void initViews() {
        titleBar = rootView.findViewById(R.id.xb_web_view);
        webView = rootView.findViewById(R.id.web_view);
        // Compatibility mode lets an HTTPS page load some insecure content.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hiding is posted to the main looper, to match the show posted in onCreate.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AppContext.hideLoading();
                    }
                });
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.contains("android-app://jp.naver.line.android/")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // startActivity throws when no installed app can handle the URI. The catch
                        // below then shows a toast.
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    Toast.makeText(getContext(), FunSDK.TS("TR_Can_Not_Open_Line_App"), Toast.LENGTH_LONG).show();
                    // Returning true stops the WebView from trying to load the app URI itself.
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);

            }

        });
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                dismiss();
            }
        });
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is set before super.onCreate so that it applies to the dialog built later.
        setStyle(STYLE_NO_TITLE, R.style.DialogFragment_style);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AppContext.showLoading();
            }
        });
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before initViews, which looks up the title bar and WebView in
        // it.
        rootView = inflater.inflate(R.layout.dlg_webview, container, false);
        initViews();
        loadPage();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }
}
