/*
 * Shows one web page, whose address comes from the launching intent's "url" extra, in a WebView
 * with scripting on and zoom off. onCreateLayout sets the layout, lets the base class run, wires
 * up the WebView and the title bar in initWebView, and only then loads the page, so webView exists
 * before loadUrlFromIntent uses it. Page start, finish and progress events go to the base class
 * hooks. Both the hardware back key and the title bar's right icon step back through the page
 * history before they close the screen.
 */
package com.sydevia.activity.localset;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mobile.lite.R;
import com.ui.controls.XTitleBar;

import app.base.BaseWebActivity;

public class SquareShowImgActivity extends BaseWebActivity {
    public XTitleBar titleBar;
    public String url;

    /**
     * The address is read again on each call, and a missing extra passes null straight to loadUrl.
     */
    public final void loadUrlFromIntent() {
        url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
    }

    public final void initWebView() {
        // This sets the inherited webView field from this screen's layout, so setContentView must
        // run before this method.
        webView = findViewById(R.id.webview);
        WebSettings s = webView.getSettings();
        //加载需要显示的网页  设置支持javascript脚本
        s.setJavaScriptEnabled(true);//支持JS操作
        s.setSupportZoom(false);//设置是否支持缩放功能
        //设置网页截断
        webView.setWebViewClient(new WebViewClient() {
            /**
             * 网页开始访问到的时候,调用某方法
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                onWebPageStarted();
                super.onPageStarted(view, url, favicon);
            }

            /**
             * 网页访问完毕的时候,会调用某方法
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                onWebPageFinished();
                super.onPageFinished(view, url);
            }

            /**
             * 网页访问错误的时候,调用某方法
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            /**
             * 设置响应锚链接或者重定向的url响应
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress is passed to the base class hook only after the default handling has
                // run.
                onWebProgressChanged(newProgress);
            }
        });
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //点击返回按钮时候的操作
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    //返回键退回
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        webView.goBack();
                        // Returning true consumes the press so the activity stays open; with no
                        // history, false lets normal back handling close it.
                        return true;
                    }
                }
                return false;
            }
        });
        titleBar = findViewById(R.id.square_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                // The left button closes the screen at once, whatever page history exists.
                finish();
            }
        });
        titleBar.setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onRightClick() {
                //返回上一层
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onCreateLayout(Bundle s) {
        setContentView(R.layout.activity_square_show_img);
        super.onCreateLayout(s);
        initWebView();
        loadUrlFromIntent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The page pauses with the activity but resumes only in onRestart, so it resumes after a
        // stop, not after a pause that ends without one.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onRestart() {
        webView.onResume();
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
