/*
 * Hosts a WebView page chosen by the opentype intent extra: a rewritten video page whose title
 * comes from an SDK video-info request, a mall page, or a plain web page. onActivityCreated sets
 * the layout, configures the WebView and swipe refresh, loads the page and creates a
 * RotationObserver that is registered in onResume and unregistered in onPause. When the page asks
 * for a custom view, FullscreenChromeClient moves the WebView out of its container and sets the
 * fullscreen flag; with system auto-rotate on, it also lets the sensor rotate the screen. Hiding
 * the view or pressing back reverses this.
 */
package com.sydevia.activity.localset;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.BaseWebActivity;
import app.misc.ShareHelper;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.SquareVideo;
import com.lib.sdk.bean.SquareVideoJsonParse;
import com.mobile.lite.R;
import com.ui.controls.XTitleBar;

public class ShortVideoActivity extends BaseWebActivity {

	/**
	 * subContainer holds the WebView normally, and fullscreenContainer holds the custom view while
	 * one is shown.
	 */
	public FrameLayout subContainer = null;
	public FrameLayout fullscreenContainer = null;

	/**
	 * Non-null exactly while a custom view is shown; onBackPressed and both chrome callbacks
	 * branch on it.
	 */
	public View customView = null;
	public WebChromeClient.CustomViewCallback customViewCallback = null;

	public WebChromeClient chromeClient = null;

	public String videoUuid;
	public SquareVideo squareVideo;

	public RotationObserver rotationObserver = null;

	public XTitleBar titleBar;

	/** 0:跳后台获取预览 2:在线商城 3:Web*/
	public int openType;
	/**
	 * The URL reloaded by pull-to-refresh. For the mall type it follows each page the WebView
	 * starts loading.
	 */
	public String pageUrl;

	public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			webView.loadUrl(pageUrl);
		}
	};

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Only SQUARE_VIDEO_INFO, the answer to the GetVideoInfo call in loadUrlFromIntent, is
		// handled. A negative arg1 shows a failure toast; otherwise the parsed video's title
		// replaces the loading title.
		switch (msg.what) {
		case EUIMSG.SQUARE_VIDEO_INFO: {
			if (msg.arg1 < 0) {
				Toast.makeText(ShortVideoActivity.this, FunSDK.TS("Getting_Video_Information_Fail"),
						Toast.LENGTH_SHORT).show();
			} else {
				squareVideo = SquareVideoJsonParse.getLiveVideoInfo(msgContent.str);
				if(squareVideo != null){
					titleBar.setTitleText(squareVideo.getTitle());
				}
			}
			break;
		}
		}
		return 0;
	}

	@Override
	public void onResultCode(int ret) {
		switch (ret) {
		case R.id.activity_web_share:
			// Shares the URL currently shown, which may differ from pageUrl after navigation.
			ShareHelper.getInstance(ShortVideoActivity.this).shareText(webView.getUrl());
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setContentView(R.layout.activity_square);
		// initWebView uses the inherited webView and swipeRefresh without assigning them, so it
		// runs only after the layout is set and super.onActivityCreated has run.
		super.onActivityCreated(savedInstanceState);
		initWebView();

		loadUrlFromIntent();

		rotationObserver = new RotationObserver(new Handler());
	}

	/**
	 * Watches the system auto-rotate setting so that a change while fullscreen takes effect at
	 * once.
	 */
	public class RotationObserver extends ContentObserver {
		public ContentResolver mResolver;

		public RotationObserver(Handler handler) {
			super(handler);
			mResolver = getContentResolver();
		}

		//屏幕旋转设置改变时调用
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// 如果已经全屏 则跟随系统自动旋转
			if(isFullscreenFlagSet() && isAutoRotateEnabled()==1){
				setLandscapeOrientation();
			}else{
				setPortraitOrientation();
			}
		}

		public void register() {
			mResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
		}

		public void unregister() {
			mResolver.unregisterContentObserver(this);
		}
	}

	public final boolean isFullscreenFlagSet() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// True when the FLAG_FULLSCREEN bit is set in the window's flags.
		return (attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) > 0;
	}

	/**
	 * 设置屏幕全屏标志
	 */
	public final void enterFullscreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Without auto-rotate, the requested orientation is left unchanged.
		if(isAutoRotateEnabled() == 1){
			setLandscapeOrientation();
		}
	}

	/**
	 * 清除屏幕全屏标志
	 */
	public final void clearFullscreenFlag(){
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	/**
	 * Returns the ACCELEROMETER_ROTATION setting, where 1 means on. If reading it throws, 0 is
	 * returned and callers treat the screen as not auto-rotating.
	 */
	public final int isAutoRotateEnabled(){
		int autoRotate = 0;
		try {
			autoRotate = Settings.System.getInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return autoRotate;
	}
	//跟随传感器旋转
	public final void setLandscapeOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
	}

	//设置竖屏
	public final void setPortraitOrientation(){
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onBackPressed() {
		// While a custom view is shown, back only leaves fullscreen and keeps the activity open.
		if (customView == null) {
			super.onBackPressed();
		} else {
			//退出全屏播放
			if(chromeClient != null){
				chromeClient.onHideCustomView();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		// Restores the window flag and portrait orientation before teardown.
		clearFullscreenFlag();
		setPortraitOrientation();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		webView.onPause();
		// The observer is null until onActivityCreated creates it.
		if(rotationObserver != null) {
			rotationObserver.unregister();
		}
		super.onPause();
	}

	@Override
	public void onRestart() {
		webView.onResume();
		super.onRestart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		webView.onResume();
		if(rotationObserver != null) {
			rotationObserver.register();
		}
		super.onResume();
	}

	/**
	 * 加载H5页并且传递需要播放的直播节目
	 */
	public final void loadUrlFromIntent(){
		Intent intent = getIntent();
		// A missing extra defaults to the mall type (2).
		openType = intent.getIntExtra("opentype", 2);
		if(openType == 0) {//跳后台视频顺序
			titleBar.setTitleText(FunSDK.TS("Loading_Wait"));
			StringBuffer url = new StringBuffer(intent.getStringExtra("url"));
			String[] column_url = url.toString().split("/");
			// Only a URL with exactly six slash-separated parts is rewritten and has its video
			// info requested; otherwise this branch leaves pageUrl unassigned.
			if(column_url.length == 6){
				int index = url.lastIndexOf("/");
				if(column_url[column_url.length-2].equals("")){  //00/uuid/
					url.insert(index, "00");
				}else {
					url.replace(index - 2, url.lastIndexOf("/"), "00");
				}
				pageUrl = url.toString();
				// The uuid sent with the info request comes from its own extra, not from the URL.
				videoUuid = intent.getStringExtra("uuid");
				FunSDK.GetVideoInfo(getFunSdkUserId(), videoUuid, 0);
			}
		} else if(openType == 2){//在线商城
			titleBar.setTitleText(FunSDK.TS("XM_Mall"));
			pageUrl = intent.getStringExtra("url");
		}else if(openType == 3){//Web
			titleBar.setTitleText(FunSDK.TS("XM_Web"));
			pageUrl = intent.getStringExtra("url");
		}
		webView.loadUrl(pageUrl);
	}

	public final void initWebView(){
		titleBar = findViewById(R.id.square_title);
		titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
			@Override
			public void onLeftClick() {
				// The title bar's back button walks the WebView history first and closes the
				// activity only when there is none left; the right button closes at once.
				if(webView.canGoBack()){
					webView.goBack();
				}else{
					finish();
				}
			}
		});
		titleBar.setRightIvClick(new XTitleBar.RightClickListener() {
			@Override
			public void onRightClick() {
				finish();
			}
		});
		swipeRefresh.setColorSchemeResources(android.R.color.holo_red_light);
		swipeRefresh.setOnRefreshListener(refreshListener);

		subContainer = findViewById(R.id.frameLayoutSub);
		fullscreenContainer = findViewById(R.id.frameLayoutFull);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		webView.setWebViewClient(new PageWebViewClient());
		chromeClient = new FullscreenChromeClient();
		webView.setWebChromeClient(chromeClient);
		// Hardware back inside the focused WebView goes back in its history. Returning false when
		// there is no history lets the key reach onBackPressed.
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN){
					if (keyCode == KeyEvent.KEYCODE_BACK){
						if (webView.canGoBack()){
							webView.goBack();
							return true;
						}
					}
				}
				return false;
			}
		});
		initSystemBar(this);
	}

	public class FullscreenChromeClient extends WebChromeClient {

		@Override
		public void onHideCustomView() {
			// There is nothing to undo when no custom view is shown.
			if (customView == null) {
				return;
			}
			clearFullscreenFlag();
			setPortraitOrientation();
			fullscreenContainer.removeView(customView);
			customView = null;
			// Puts the WebView back and tells the page the custom view is gone, closing the loop
			// opened by onShowCustomView.
			subContainer.addView(webView);
			customViewCallback.onCustomViewHidden();
		}

		@Override
		public void onProgressChanged(WebView webView, int newProgress) {
			super.onProgressChanged(webView, newProgress);
			updateProgress(newProgress);
		}

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			// A second request while one view is already shown is refused at once through its own
			// callback.
			if (customView != null) {
				callback.onCustomViewHidden();
				return;
			}
			subContainer.removeView(webView);
			fullscreenContainer.addView(view);
			customView = view;
			customViewCallback = callback;
			enterFullscreen();
		}

	}

	public class PageWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Stops the pull-to-refresh spinner once the page finishes loading.
			if (swipeRefresh.isRefreshing()) {
				swipeRefresh.setRefreshing(false);
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Only the mall type tracks navigation, so refresh reloads the page the user moved to;
			// other types refresh their starting URL.
			if(openType == 2){
				pageUrl = url;
			}
			onPageStart();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view,int errorCode, String description, String failingUrl) {
			super.onReceivedError(view,errorCode,description,failingUrl);
		}
	}

}
