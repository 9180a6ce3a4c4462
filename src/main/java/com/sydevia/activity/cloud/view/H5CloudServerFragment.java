/*
 * Hosts a cloud-service web page in a WebView and links it to native screens, payments and device
 * alarm lookups. onCreateContentView inflates the layout, and initViews wires the title bar,
 * pull-to-refresh and WebView settings. loadAccessTokenAndUrl then loads the login page and sets
 * up the PayPal parser, and the EventBus subscription and keyboard resize listener are registered
 * last. The page calls the @JavascriptInterface methods through the object named XmAppJsSDK, and
 * the fragment answers by evaluating XmAppJsSDK.*Response scripts back into the page. Alarm
 * lookups run as a chain: a date picked in CalendarDialog calls searchAlarmsInRange, and
 * OnFunSDKResult gathers each batch into alarmGroup, then either searches an earlier window or
 * opens an alarm screen.
 */
package com.sydevia.activity.cloud.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.Mps.XPMS_SEARCH_ALARMINFO_REQ;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.alarm.AlarmGroup;
import com.lib.sdk.bean.alarm.AlarmInfo;
import com.lib.sdk.entity.H5TitleBean;
import com.mobile.base.BaseJsFragment;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.ui.controls.XTitleBar;
import com.xm.device.idr.entity.CallRecordNew;
import com.sydevia.MainActivity;
import com.sydevia.activity.alarm.MessageNotificationActivity;
import com.sydevia.activity.alarm.view.AlarmPicShowActivity;
import com.sydevia.activity.cloud.presenter.PayPalJavaScriptParser;
import com.sydevia.activity.cloud_store.UploadRecordActivity;
import com.sydevia.activity.localset.LocalVideoActivity;
import com.sydevia.activity.playback.CloudPlayBackActivity;
import com.sydevia.activity.playback.CloudPlayBackPortraitActivity;
import com.sydevia.base.BaseH5Activity;
import com.sydevia.data.H5DownloadFileBean;
import com.sydevia.data.h5.OpenWebViewBean;
import com.sydevia.upload.UploadManager;
import com.sydevia.widget.pullrefresh.CommonRefreshHeader;

import app.base.util.CommonUtils;
import app.util.TimeUtils;
import app.codec.ByteCodec;
import app.core.cloud.pay.PayPalEvent;
import app.core.cloud.pay.json.DownloadFileListType;
import app.core.manager.channel.ChannelInfoManager;
import app.core.manager.channel.OnDetectionResultCallback;
import app.devicelist.share.DeviceEventListener;
import app.dialog.CalendarDialog;
import app.dialog.DialogHelper;
import app.dialog.PopItemPopup;
import app.misc.DeniedPermissionFinder;
import app.misc.DeviceTypeUtil;
import app.misc.FeatureFlags;
import app.misc.NotificationUtil;
import app.misc.TipDialogHelper;
import app.sdk.device.manager.cache.CacheUtils;
import app.device.idr.db.helper.CallRecordDao;
import app.widget.dialog.loading.LoadingDialog;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as three things at once: the page's JavaScript bridge object, the PayPalJavaScriptParser
 * listener that receives parsed pay URLs in onUrlReady, and the date listener handed to each
 * CalendarDialog it opens.
 */
public class H5CloudServerFragment extends BaseJsFragment implements PayPalJavaScriptParser.Listener {

    /**
     * Assigned in onCreateContentView and set to null in onDestroy, which is why delayed callbacks
     * such as onUrlReady and onHiddenChanged check it before use.
     */
    public WebView webView;
    /**
     * Replaced with a new instance on every loadAccessTokenAndUrl call. It is started in
     * onPageStarted and reset whenever the page calls payPalCard.
     */
    public PayPalJavaScriptParser payPalParser = null;
    /**
     * True only after the page calls payPalCard(1); onPageStarted starts the parser on PayPal
     * pages only while this is set.
     */
    public boolean payPalCardSelected;
    /**
     * Filled by refreshWebUrl or loadAccessTokenAndUrl from the DataCenter login string;
     * buildLoginUrl reads it, so it must be assigned before that call.
     */
    public String accessToken;
    public ImageView closeButton;
    public ImageView moreButton;
    public View splitLine;
    public TextView rightTitleView;
    /**
     * Bound to the main looper so work arriving on the JavaScript bridge thread can touch views;
     * onDetach clears everything still queued on it.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Last keyboard state applied by keyboardListener; the WebView is resized only when a new
     * check differs from this value.
     */
    public boolean keyboardVisible;
    /**
     * Collects alarm records across chained searches. It stays non-null while a search chain is
     * running and is reset to null once an alarm screen has been opened, so the next date
     * selection starts a fresh group.
     */
    public AlarmGroup alarmGroup;
    /**
     * Bottom edge of the visible window frame, recorded at the end of initViews before any
     * keyboard is shown; keyboardListener measures the keyboard against it.
     */
    public int visibleBottom;
    /**
     * Visible frame height at the same moment, used as the full height the WebView shrinks from
     * while the keyboard is open.
     */
    public int contentHeight;
    public View contentView;
    public XTitleBar titleBar;
    /**
     * Kept so the item click handler in showMoreMenu can dismiss the popup it belongs to.
     */
    public PopupWindow moreMenu;
    public SmartRefreshLayout refreshLayout;
    /**
     * Last title bar configuration sent by the page through setTopBottomBar; showMoreMenu builds
     * its items from its rightMoreFun list.
     */
    public H5TitleBean titleBean;

    /**
     * Runs on every global layout pass of contentView, so each pass only schedules a check for
     * later instead of resizing at once.
     */
    public ViewTreeObserver.OnGlobalLayoutListener keyboardListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // After destruction the posted runnable would touch views that are gone, so
                    // layout passes are ignored from then on.
                    if (Lifecycle.State.DESTROYED == getLifecycle().getCurrentState()) return;
                    // The 500 ms delay lets the window frame settle before it is measured; several
                    // layout passes in a row each post their own check, and the keyboardVisible
                    // comparison makes the extra checks do nothing.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean open = checkKeyboardOpen(contentView);
                            if (keyboardVisible != open) {
                                keyboardVisible = open;
                                ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
                                if (keyboardVisible) {
                                    Rect r = new Rect();
                                    contentView.getWindowVisibleDisplayFrame(r);
                                    // The keyboard height is measured from the baseline bottom and
                                    // the status bar height is added to it. Example: visibleBottom
                                    // 2000, current frame bottom 1200 and a 60 px status bar give
                                    // 860, so with contentHeight 1900 the WebView becomes 1040 px
                                    // tall.
                                    int keypadHeight = visibleBottom - r.bottom
                                            + CommonUtils.getStatusBarHeight(getActivity());
                                    // layoutParams is the WebView's own object here, so changing
                                    // its height and calling requestLayout below is enough to
                                    // apply it.
                                    layoutParams.height = contentHeight - keypadHeight;
                                } else {
                                    // When the keyboard closes, the WebView is given fresh
                                    // match-parent parameters and so fills its parent again.
                                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    webView.setLayoutParams(layoutParams);
                                }
                                webView.requestLayout();
                            }
                        }
                    }, 500);// 延时一段时间
                }
            };

    /**
     * 设置键盘监听
     */
    public final void setKeyboardListenerEnabled(boolean enabled) {
        // contentView is first assigned in initViews, so this must only be called after initViews
        // has run, as onCreateContentView does. Passing false removes the same listener instance
        // that true added.
        if (enabled) {
            contentView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(keyboardListener);
        } else {
            contentView.getViewTreeObserver().
                    removeOnGlobalLayoutListener(keyboardListener);
        }
    }


    /**
     * 获取登录地址
     *
     * @param appKey 应用key
     */
    public String buildLoginUrl(String appKey) {
        // Puts the app key, the current accessToken, the UI language, the app scheme and the app
        // version into the login query, then passes the result through ServerConfig.resolve. A
        // null accessToken would be formatted as the text null, which is why both callers check it
        // first.
        return app.core.net.api.ServerConfig.resolve(String.format("https://api.vendor.example/index?appKey=%s&authorization=%s&lang=%s&appScheme=%s&appVer=%s", appKey, accessToken, CommonUtils.getLanguage(), "app.vendor.example", CommonUtils.getAppVersion(getContext())));
    }

    /**
     * Hands back handling to the page by calling its backResponse script. The method returns false
     * in every case, and a fast repeated press skips only the script call.
     */
    public boolean handleBackPressed() {
        if (CommonUtils.isFastDoubleClick()) {
            return false;
        }
        if (webView != null) {
            webView.evaluateJavascript("javascript:XmAppJsSDK.backResponse()", null);
        }
        return false;
    }


    /**
     * 判断当前通道的云服务是否有效
     */
    public final boolean hasValidChannelService(String serviceStatus, String deadline) {
        // Both inputs are underscore-separated lists with one entry per channel, read at index
        // chnId. Example: enable "false_true", expiry "0_1900000000" and chnId 1 give "true" and
        // an expiry later than the current time in seconds, so the result is true.
        if (StringUtils.isStringNULL(serviceStatus) || StringUtils.isStringNULL(deadline)) {
            return false;
        }
        // Expiry values are compared in whole seconds, so the millisecond clock is divided by
        // 1000.
        long currentTimeBySecond = System.currentTimeMillis() / 1000;
        //xmc.css.vid.enable.channels=0_0_0_0_0_0_0_0_0_0
        //xmc.css.vid.expirationtime.channels=-1_0_0_0_-1_0_0_0_0_0

        String enableString = serviceStatus;
        String expiredTimeString = deadline;
        String[] enableStatus = enableString.split("_");
        String[] expiredTimes = expiredTimeString.split("_");
        // The two lists must line up channel by channel; if their lengths differ, the service is
        // treated as invalid.
        if (enableStatus.length != expiredTimes.length) {
            return false;
        }

        long expiredTime;
        // 通道id不能超过大小
        if (chnId < enableStatus.length) {
            // A chnId beyond the list, an entry other than exactly "true", or an expiry that does
            // not parse as a long all end in false.
            try {
//		                当前节点是否开启了云服务
                if ("true".equals(enableStatus[chnId])) {
//		                   过期时间大于当前时间
                    expiredTime = Long.parseLong(expiredTimes[chnId]);
                    if (expiredTime > currentTimeBySecond) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void initTitleBar() {
        // The left icon starts hidden and becomes visible only when the page sends a title
        // configuration with the back button shown (see updateTitleBar).
        titleBar = rootView.findViewById(R.id.xb_cloud_server_title);
        titleBar.setViewVisibility(XTitleBar.ViewSlot.mLeftIv, View.INVISIBLE);

        // A left click goes through the same double-click guard and backResponse script as
        // handleBackPressed.
        titleBar.setLeftClick(() -> {
            if (CommonUtils.isFastDoubleClick()) {
                return;
            }
            webView.evaluateJavascript("javascript:XmAppJsSDK.backResponse()", null);
        });

    }


    public void initWebViewLayout() {

    }

    /**
     * Needs webView and rootView to be set already, so it runs after inflation in
     * onCreateContentView. It ends by recording the keyboard baseline.
     */
    public void initViews() {
        //记录根视图的显示高度
        contentView = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);

        refreshLayout = rootView.findViewById(R.id.sl_refresh);
        refreshLayout.setRefreshHeader(new CommonRefreshHeader(getContext()));
        refreshLayout.setEnableLoadMore(false);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@androidx.annotation.NonNull RefreshLayout refreshLayout) {
                // The refresh indicator is closed at once instead of waiting for the reload, so
                // the spinner never stays open while the page loads.
                H5CloudServerFragment.this.refreshLayout.finishRefresh();
                webView.reload();
            }
        });

        moreButton = rootView.findViewById(R.id.iv_more);
        rightTitleView = rootView.findViewById(R.id.tvRightTitle);
        closeButton = rootView.findViewById(R.id.iv_close);
        splitLine = rootView.findViewById(R.id.view_split_line);

        moreButton.setOnClickListener(v -> {

            // A native popup is shown only when the page has supplied at least one rightMoreFun
            // entry; otherwise the page is told to handle the tap itself.
            if (titleBean != null && titleBean.rightMoreFun != null && titleBean.rightMoreFun.size() > 0) {
                showMoreMenu(v);
            } else {
                webView.evaluateJavascript("javascript:XmAppJsSDK.moreContentResponse()", null);
            }

        });

        rightTitleView.setOnClickListener(v -> {
            webView.evaluateJavascript("javascript:XmAppJsSDK.moreContentResponse()", null);
        });

        // The close button rebuilds the login URL from the stored token and reloads it, which
        // brings the page back to its starting state.
        closeButton.setOnClickListener(v -> {
            refreshWebUrl();
        });


        initTitleBar();
        WebSettings webSettings = webView.getSettings();
        // 支持File协议
        webSettings.setAllowFileAccess(true);
        // 设置排版
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 是否支持缩放
        webSettings.setSupportZoom(false);
        // 是否显示默认的缩放按钮
        webSettings.setBuiltInZoomControls(false);
        // 是否使用宽视口
        webSettings.setUseWideViewPort(false);
        // 是否支持多窗口
        webSettings.setSupportMultipleWindows(false);
        // 是否支持Js
        webSettings.setJavaScriptEnabled(true);
        // 是否允许地理位置
        webSettings.setGeolocationEnabled(true);
        // 是否使用概述模式加载页面
        webSettings.setLoadWithOverviewMode(true);
        // 启用Dom存储
        webSettings.setDomStorageEnabled(true);
        // 是否允许JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 是否自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        // 设置编码方式
        webSettings.setDefaultTextEncodingName("utf-8");
        // 设置默认启动插件的状态
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // Makes every @JavascriptInterface method of this fragment callable from page scripts
        // under the name XmAppJsSDK.
        webView.addJavascriptInterface(this, "XmAppJsSDK");

        //WebView Client
        webView.setWebViewClient(new WebViewClient() {

            /**
             * 处理所有网页请求
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The checks run in a fixed order (payment app schemes, then .apk links, then
                // foreign hosts), and returning true stops the WebView from loading the URL
                // itself. An empty URL goes straight to the default handling.
                if (StringUtils.isStringNULL(url)) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                if (url.contains("alipays://platformapi")) {
                    try {
                        Intent viewIntent = new
                                Intent("android.intent.action.VIEW", Uri.parse(url));
                        startActivity(viewIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If no installed app can open the payment link, a dialog explains this,
                        // and confirming it loads the same URL inside the WebView.
                        DialogHelper.showOkCancelDialog(
                                getContext(), FunSDK.TS(
                                        "Install_Alipay_Application"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        view.loadUrl(url);
                                    }
                                }, null);
                    }
                    return true;
                } else if (url.contains("weixin://wap/pay")) {
                    // 直接打开微信
                    try {
                        Intent intent = new
                                Intent("android.intent.action.VIEW", Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DialogHelper.showOkCancelDialog(
                                getContext(), FunSDK.TS(
                                        "Install_WeChat_Application"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        view.loadUrl(url);
                                    }
                                }, null);
                    }
                    return true;
                } else if (url.endsWith(".apk")) {
                    // Links ending in .apk are handed to the system as a view intent instead of
                    // being loaded as a page.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                } else if (!isAppPage(Uri.parse(url))) {
                    // 其他网站的页面交给浏览器打开，不在带有JS接口的页面中加载
                    try {
                        // The browsable category limits the intent to apps that can open web
                        // links. If none can be started, the error is only logged, and true is
                        // still returned so the page is not loaded here.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The parser is started at most once per run, and only while the card flow is
                // selected and the URL begins with PayPal's site address.
                if (payPalCardSelected) {
                    if (url.startsWith("https://www.paypal.com")) {
                        if (!payPalParser.isStarted()) {
                            payPalParser.start();
                        }
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageLoaded is called for every finished page, after the default handling.
                onPageLoaded(view, url);
            }
        });

        // Taken once, before the keyboard can open, so later keyboard measurements have a fixed
        // reference.
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        visibleBottom = r.bottom;
        contentHeight = r.height();

    }

    /**
     * Called from onPageFinished with the same view and URL; the body shown here does nothing.
     */
    public void onPageLoaded(WebView view, String url) {

    }

    /**
     * 是否为云服务自己服务器上的页面，或PayPal、支付宝、微信支付的支付页面（上面的alipays://、weixin://由它们打开）
     */
    public final boolean isAppPage(Uri uri) {
        Uri server = Uri.parse(app.core.net.api.ServerConfig.getBaseUrl());
        String host = uri.getHost();
        return host != null && (host.equalsIgnoreCase(server.getHost()) && StringUtils.contrast(uri.getScheme(), server.getScheme())
                || "https".equalsIgnoreCase(uri.getScheme()) && host.toLowerCase().matches(".*\\.(paypal|alipay|tenpay)\\.com"));
    }

    /**
     * 检测键盘是否打开一般的键盘高度超过100dp
     */
    public final boolean checkKeyboardOpen(View rootView) {
        // Compares the view's bottom edge with the bottom of the visible window frame; the gap is
        // taken as the keyboard height.
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int visibleBottom = rootView.getBottom();
        //获取软键盘的高度
        int keypadHeight = visibleBottom - r.bottom;
        // The 100 dp threshold is converted to pixels. Example: at density 3.0 the limit is 300
        // px, so a 900 px gap counts as open, while a 120 px gap from a navigation bar does not.
        return keypadHeight > 100 * dm.density;
    }

    /**
     * Reloads the login page from a freshly read token. When the token is missing, nothing is
     * loaded and no message is shown, unlike loadAccessTokenAndUrl.
     */
    public void refreshWebUrl() {
        String szLoginParams = DataCenter.getInstance().getAccessToken();
        HashMap<String, String> szValue = new HashMap<String, String>();
        parseLoginParams(szLoginParams, szValue);
        accessToken = szValue.get("accessToken");
        // Only whether the login string exists is printed; its value is masked.
        System.out.println("szLoginParams:" + (szLoginParams != null ? "***" : null));
        if (!StringUtils.isStringNULL(accessToken)) {
            String url = buildLoginUrl(FeatureFlags.getMetaData(getContext(), "APP_KEY"));
            webView.loadUrl(url);
        }
    }

    /**
     * 回传图片数据到APP 然后下载
     *
     * @param jsonData 接收 json字符串
     */
    @JavascriptInterface
    public void downloadToAlbum(String jsonData) {
        try {
            if (getActivity() == null) return;

            // Bridge calls arrive off the main thread, so parsing, the permission check and the
            // download start are posted to mainHandler.
            mainHandler.post(() -> {
                List<H5DownloadFileBean> fileList = new Gson().fromJson(jsonData, new DownloadFileListType(this).getType());
                // The download starts only from the permission callback. READ_MEDIA_VIDEO is
                // requested on Android 13 and later, and WRITE_EXTERNAL_STORAGE on older versions.
                new DeniedPermissionFinder(() -> UploadManager.instance.startBatchDownloads(fileList)).checkPermission(getActivity(), FunSDK.TS("No_Permission_WRITE_EXTERNAL_STORAGE"), Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.WRITE_EXTERNAL_STORAGE);
                Log.e("jsonData", jsonData + "");
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {

        switch (msg.what) {
            // Each result holds one batch of alarm records for the search started by
            // searchAlarmsInRange; arg3 is the number of records in the batch.
            case EUIMSG.MPS_SEARCH_ALARM: { // 获取到报警信息
                // An empty batch ends the chain: whatever alarmGroup holds is cached and shown, or
                // a not-found toast appears if nothing was collected.
                if (msgContent.arg3 <= 0) {
                    showWaiting(false);
                    if (alarmGroup != null) {
                        // 缓存到本地
                        List<AlarmInfo> infoList = collectAlarmInfoList();
                        DataCenter.getInstance().setAlarmInfos(infoList);
                        // Message-type devices open the notification list; all other devices open
                        // the picture screen, which also receives chnId.
                        if (CacheUtils.isMessageDevice(DataCenter.getInstance().getDeviceNetType(devId))) {
                            Intent intent = new Intent(getContext(), MessageNotificationActivity.class);
                            intent.putExtra("time", alarmGroup.getDate());
                            intent.putExtra("devId", devId);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getContext(), AlarmPicShowActivity.class);
                            intent.putExtra("time", alarmGroup.getDate());
                            intent.putExtra("devId", devId);
                            intent.putExtra("chnId", chnId);
                            startActivity(intent);
                        }
                        alarmGroup = null;
                    } else {
                        Toast.makeText(getContext(), FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"), Toast.LENGTH_SHORT).show();
                    }
                    return 0;
                }
                // offset is a one-element array so ByteCodec.readCString can return where the next
                // string starts; offs carries that position into the next loop pass.
                int[] offset = {0};
                int offs = 0;
                AlarmInfo info = null;
                String date = "";
                for (int i = 0; i < msgContent.arg3; i++) {
                    // Records are read one after another as C strings from pData, each starting
                    // where the previous one ended.
                    String szStr = ByteCodec.readCString(msgContent.pData, offs, offset);
                    offs = offset[0];
                    // info is replaced at the top of every pass, so after the loop it holds the
                    // last record read, even one later skipped for user data.
                    info = new AlarmInfo();
                    // If the string does not parse as it is, a second attempt is made with an
                    // opening brace added in front; a record that fails both attempts is dropped.
                    if (info.onParse(szStr)) {
                        // Records whose extended info carries non-empty user data are left out of
                        // the group.
                        if (info.getExtInfo() != null) {
                            String userData = info.getExtUserData();
                            if (userData != null && userData.length() > 0) {
                                continue;
                            }
                        }
                        // The date is the part of the start time before the first space, so
                        // "2023-05-01 14:30:00" gives "2023-05-01". It is used only when the group
                        // is first created.
                        if (CommonUtils.isValidDate(info.getStartTime()) && info.getStartTime().split(" ").length > 0) {
                            date = info.getStartTime().split(" ")[0];
                        }
                        if (alarmGroup == null) {
                            alarmGroup = new AlarmGroup();
                            alarmGroup.setDate(date);
                        }
                        alarmGroup.getInfoList().add(info);
                    } else if (info.onParse("{" + szStr)) {
                        if (info.getExtInfo() != null) {
                            String userData = info.getExtUserData();
                            if (userData != null && userData.length() > 0) {
                                continue;
                            }
                        }
                        if (CommonUtils.isValidDate(info.getStartTime()) && info.getStartTime().split(" ").length > 0) {
                            date = info.getStartTime().split(" ")[0];
                        }
                        if (alarmGroup == null) {
                            alarmGroup = new AlarmGroup();
                            alarmGroup.setDate(date);
                        }
                        alarmGroup.getInfoList().add(info);
                    }
                }

                //请求时间连续
                AlarmInfo alarmInfo = info;
                // The next window ends one second before the last record's start time and begins
                // at midnight of that same day, so records already received are not fetched again.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // Example: a last record at 14:30:00 leads to a new search from 00:00:00 to
                    // 14:29:59. A record at exactly 00:00:00 gives an end of 23:59:59 on the
                    // previous day, which is before midnight, so the chain stops and the screen
                    // opens.
                    Date startDate = dateFormat.parse(alarmInfo.getStartTime());
                    Calendar alarmEnd = Calendar.getInstance();
                    alarmEnd.setTime(startDate); //交给日历对象
                    alarmEnd.add(Calendar.SECOND, -1);
                    Calendar alarmStart = Calendar.getInstance();
                    alarmStart.setTime(startDate);
                    alarmStart.set(Calendar.HOUR_OF_DAY, 0);
                    alarmStart.set(Calendar.MINUTE, 0);
                    alarmStart.set(Calendar.SECOND, 0);
                    // 如果起始时间大于00:00:00,说明还有数据没有拿回来,继续请求,否则
                    if (alarmEnd.getTimeInMillis() > alarmStart.getTimeInMillis()) {
                        searchAlarmsInRange(alarmStart, alarmEnd);
                    } else { // 全部拿到数据,进入报警列表
                        showWaiting(false);
                        if (alarmGroup != null) {
                            // 缓存到本地
                            List<AlarmInfo> infoList = collectAlarmInfoList();
                            DataCenter.getInstance().setAlarmInfos(infoList);
                            if (CacheUtils.isMessageDevice(DataCenter.getInstance().getDeviceNetType(devId))) {
                                Intent intent = new Intent(getContext(), MessageNotificationActivity.class);
                                intent.putExtra("time", alarmGroup.getDate());
                                intent.putExtra("devId", devId);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getContext(), AlarmPicShowActivity.class);
                                intent.putExtra("time", alarmGroup.getDate());
                                intent.putExtra("devId", devId);
                                intent.putExtra("chnId", chnId);
                                startActivity(intent);
                            }
                            alarmGroup = null;
                        }
                    }
                } catch (ParseException e) {
                    //服务器返回的时间格式不对
                    Log.e("H5CloudServer", "查询报警消息时，服务器返回的时间格式不对");
                    e.printStackTrace();
                    // When a start time cannot be parsed, the waiting dialog is closed and the
                    // chain stops, leaving alarmGroup as it stands.
                    showWaiting(false);
                    break;
                }
            }
            break;
            default:
                break;
        }

        // Every message, including the handled alarm case, is also passed to the base class.
        return super.OnFunSDKResult(msg, msgContent);
    }

    /**
     * Needs a non-null alarmGroup with at least one record; the last record's start time is the
     * lower bound for the call records read from the local database.
     */
    public final List<AlarmInfo> collectAlarmInfoList() {
        List<AlarmInfo> infoList = alarmGroup.getInfoList();
        final int size = infoList.size();
        AlarmInfo info = infoList.get(size - 1);
        String startTime = info.getStartTime();
        List<CallRecordNew> callRecords = CallRecordDao.queryRecords(getContext(), devId, startTime);
        int cSize = callRecords.size();
        for (int i = 0; i < cSize; i++) {
            // Each call record's alarm ID is matched against the record IDs. A matching record
            // whose event is LocalAlarm is renamed TYPE_RECEIVED_CALL, changing the records in
            // place, and the same list is returned.
            String stringContext = String.valueOf(callRecords.get(i).getAlarmID());
            for (int j = 0; j < size; j++) {
                boolean isContain = false;
                for (int k = 0, len = infoList.size(); k < len; k++) {
                    if (StringUtils.contrast(stringContext, infoList.get(k).getId())) {
                        // 来电纪录,修改事件名
                        if (StringUtils.contrast(infoList.get(k).getEvent(), "LocalAlarm")) {
                            infoList.get(k).setEvent("TYPE_RECEIVED_CALL");
                        }
                        isContain = true;
                        break;
                    }
                }
                if (isContain) {
                    break;
                }
            }
        }
        return infoList;
    }

    /**
     * The first page load, called from onCreateContentView. Unlike refreshWebUrl it shows a token
     * error toast when the token is missing, and it always creates a new PayPal parser, even after
     * a failed load.
     */
    public final void loadAccessTokenAndUrl() {
        String szLoginParams = DataCenter.getInstance().getAccessToken();
        // Only whether the login string exists is logged; its value is masked.
        FunSDK.Log("mAccessToken = szLoginParams = " + (szLoginParams != null ? "***" : null));
        HashMap<String, String> szValue = new HashMap<String, String>();
        parseLoginParams(szLoginParams, szValue);
        accessToken = szValue.get("accessToken");
        System.out.println("szLoginParams:" + (szLoginParams != null ? "***" : null));
        if (!StringUtils.isStringNULL(accessToken)) {
            String url = buildLoginUrl(FeatureFlags.getMetaData(getContext(), "APP_KEY"));
            webView.loadUrl(url);
        } else {
            FunSDK.Log("mAccessToken = Token异常");
            Toast.makeText(getContext(), "Token异常", Toast.LENGTH_SHORT).show();
        }

        initPayPalParser();
    }


    /**
     * Each call replaces the previous parser and registers the new one under the name java_obj, so
     * page scripts reach the current instance and its results come back through onUrlReady.
     */
    public final void initPayPalParser() {
        payPalParser = new PayPalJavaScriptParser();
        payPalParser.setListener(this);
        if (webView != null) {
            webView.addJavascriptInterface(payPalParser, "java_obj");
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateContentView(inflater, container, savedInstanceState);
        // The layout is inflated without a parent; the surrounding container attaches the returned
        // view.
        rootView = inflater.inflate(R.layout.fragment_cloud_server_by_h5, null);
        webView = rootView.findViewById(R.id.wv_cloud_server);

        // The order matters: webView must be found before initViews configures it, the token load
        // needs the configured WebView, and the keyboard listener needs the contentView set by
        // initViews.
        initWebViewLayout();

        initViews();

        loadAccessTokenAndUrl();
        // 注册EventBus
        EventBus.getDefault().register(this);
        setKeyboardListenerEnabled(true);
        return rootView;
    }


    @Override
    public void onDeviceReady(String devId, boolean isLoginSuccess, int error) {
        // Closes the waiting dialog, then reports a successful device login to the page with
        // checkDevLoginResponse(1). Error codes -1 and -2 each show their own message, and any
        // other error shows nothing.
        showWaiting(false);
        if (isLoginSuccess) {
            String function = "javascript:XmAppJsSDK.checkDevLoginResponse(1)";
            webView.evaluateJavascript(function, null);
        } else {
            if (error == -1) {
                DialogHelper.showConfirmDialogSimple(
                        getContext(), FunSDK.TS("TR_First_To_Login_Need_Wake_Up_Dev"), null);
            } else if (error == -2) {
                Toast.makeText(getContext(),
                        FunSDK.TS("TR_First_to_login_tips") + "\n" + FunSDK.TS("Device_NotExist"),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Makes sure only one pay URL redirect is scheduled per payment; payPalCard clears it when the
     * page starts a new card choice.
     */
    public boolean payPalRedirectPending = false;

    @Override
    public void onUrlReady(PayPalJavaScriptParser parser, String url) {
        // Only the first report that contains a pay URL schedules a load.
        if (!payPalRedirectPending && parser.hasPayUrl()) {
            payPalRedirectPending = true;
            // Posted on a new main-looper handler rather than mainHandler, so onDetach does not
            // cancel it; the null check covers a WebView already destroyed when it runs.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl(parser.getPayUrl());
                    }
                }
            }, 500);
        }
    }

    @Override
    @JavascriptInterface
    public String getLoginUid() {
        // Returns the user JSON held by DataCenter to the calling page script.
        return DataCenter.getUserJson();
    }


    @Override
    public void showWaiting(boolean isShow) {
        // Shows or closes the shared loading dialog obtained from LoadingDialog.getInstance for
        // this context.
        if (isShow) {
            LoadingDialog.getInstance(getContext()).show();
        } else {
            LoadingDialog.getInstance(getContext()).dismiss();
        }
    }

    public void applyTitleBarState(H5TitleBean titleBean) {

    }

    public void updateTitleBar(H5TitleBean titleBean) {
        // The back icon is hidden with GONE, not INVISIBLE, when the page turns it off, so it
        // takes no space in the title bar.
        titleBar.setViewVisibility(XTitleBar.ViewSlot.mLeftIv, titleBean.isBackShow() ? View.VISIBLE : View.GONE);

    }

    @Override
    public boolean onDateSelected(int type, Date date, String sn, int channel) {
        // chnId is updated before the posted work runs, so searchAlarmsInRange and the playback
        // intent both use the selected channel.
        chnId = channel;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Type 1 opens cloud playback for the chosen day, using the portrait or the
                // landscape activity depending on the device.
                if (type == 1) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    Intent intent;
                    if (DeviceTypeUtil.isPortraitDevice(getContext(), sn)) {
                        intent = new Intent(getContext(),CloudPlayBackPortraitActivity.class);
                    } else {
                        intent = new Intent(getContext(), CloudPlayBackActivity.class);
                    }
                    intent.putExtra("year", calendar.get(Calendar.YEAR));
                    // Calendar.MONTH is zero-based and is passed unchanged here, unlike
                    // searchAlarmsInRange, which adds one.
                    intent.putExtra("month", calendar.get(Calendar.MONTH));
                    intent.putExtra("day", calendar.get(Calendar.DAY_OF_MONTH));
                    intent.putExtra("devId", sn);
                    intent.putExtra("chnId", channel);
                    // For a day other than today, playback is asked to start at 00:00:00; for
                    // today the time extras are left out.
                    if (!TimeUtils.isSameDay(calendar, Calendar.getInstance())) {
                        intent.putExtra("hour", 0);
                        intent.putExtra("min", 0);
                        intent.putExtra("sec", 0);
                    }
                    startActivity(intent);
                } else if (type == 2) {
                    // Type 2 searches alarms for the whole day from 00:00:00 to 23:59:59. The
                    // waiting dialog stays open until OnFunSDKResult finishes the chain.
                    showWaiting(true);
                    Calendar calendarStart = Calendar.getInstance();
                    calendarStart.setTime(date);
                    calendarStart.set(Calendar.HOUR_OF_DAY, 0);
                    calendarStart.set(Calendar.MINUTE, 0);
                    calendarStart.set(Calendar.SECOND, 0);
                    Calendar calendarEnd = Calendar.getInstance();
                    calendarEnd.setTime(date);
                    calendarEnd.set(Calendar.HOUR_OF_DAY, 23);
                    calendarEnd.set(Calendar.MINUTE, 59);
                    calendarEnd.set(Calendar.SECOND, 59);
                    searchAlarmsInRange(calendarStart, calendarEnd);
                }
            }
        });
        return false;
    }

    /**
     * Type 0 opens the picture calendar straight away. Type 1 first asks ChannelInfoManager about
     * cloud video service for the device, and any other type does nothing.
     */
    public void startCapture(int type) {
        if (type == 0) {
            //图片
            CalendarDialog dialog = new CalendarDialog(getActivity(), Calendar.getInstance(), devId, "jpg", 2, 0, true);
            dialog.setChannel(chnId);
            dialog.setDateSelectListener(this);
            dialog.show();
        } else if (type == 1) {
            //云录像
            // 判断服务是否是支持并买过的
            ChannelInfoManager.getInstance().queryChannelInfo(getContext(), devId, false, new OnDetectionResultCallback<Map<String, Object>>() {
                @Override
                public void onResult(Map<String, Object> result) {
                    // With a null result, neither the calendar nor a dialog is shown.
                    if (result != null) {
                        // 判断设备是否支持该能力 || 云服务是否有权限
                        boolean isSupport = false;

                        if (result.containsKey("xmc.css.vid.enable")) {
                            isSupport = (boolean) result.get("xmc.css.vid.enable");
                        }

                        boolean normal = false;
                        if (result.containsKey("xmc.css.vid.normal")) {
                            normal = (boolean) result.get("xmc.css.vid.normal");
                        }

                        String vidEnable = null;
                        if (result.containsKey("xmc.css.vid.enable.channels") && result.get("xmc.css.vid.enable.channels") instanceof String) {
                            vidEnable = (String) result.get("xmc.css.vid.enable.channels");
                        }

                        String vidExpire = null;
                        if (result.containsKey("xmc.css.vid.expirationtime.channels") && result.get("xmc.css.vid.expirationtime.channels") instanceof String) {
                            vidExpire = (String) result.get("xmc.css.vid.expirationtime.channels");
                        }

                        // When both per-channel strings are present, the channel check replaces
                        // the device-wide normal flag.
                        if (vidEnable != null && vidExpire != null) {
                            normal = hasValidChannelService(vidEnable, vidExpire);
                        }

                        // The expiry notice appears only when the device supports cloud video but
                        // the service is not valid; in every other case, including an unsupported
                        // device, the video calendar opens.
                        if (!normal && isSupport) {
                            DialogHelper.showConfirmDialogSimple(
                                    getContext(), FunSDK.TS("TR_Cloud_Service_Exprie_Tips"), null);
                        } else {
                            CalendarDialog dialog = new CalendarDialog(getActivity(), Calendar.getInstance(), devId, "h264", 1, 0, true);
                            dialog.setChannel(chnId);
                            dialog.setDateSelectListener(H5CloudServerFragment.this);
                            dialog.show();
                        }
                    }
                }
            }, "xmc.service");

        }
    }


    /**
     * 分解串
     * "accessToken=xxx&&accessTokenExpired=xxx&&openid=xxx"
     */
    public final void parseLoginParams(String szLoginParams, HashMap<String, String> szValue) {
        // Fills szValue with key/value pairs; null input leaves it unchanged.
        if (szLoginParams == null || szValue == null) {
            return;
        }
        try {
            // Example: "accessToken=abc&&openid=u1" yields accessToken=abc and openid=u1. A piece
            // that splits into anything other than two parts (for example a value containing "=")
            // is skipped, and a repeated key keeps its last value.
            String[] szStr = szLoginParams.split("&&");
            String[] szChildValue;
            for (String s : szStr) {
                if (!StringUtils.isStringNULL(s)) {
                    szChildValue = s.split("=");
                    if (szChildValue.length == 2) {
                        szValue.put(szChildValue[0], szChildValue[1]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onNoLongerPrompt() {
        // Reloads the login page through refreshWebUrl.
        refreshWebUrl();
    }

    /**
     * Uses reflection to set the static sConfigCallback field to null. The class path to it
     * differs on Android versions before 16; if the field or class is missing, the error is only
     * logged.
     */
    public final void clearWebViewConfigCallback() {
        Field field;
        if (Build.VERSION.SDK_INT < 16) {
            try {
                field = WebView.class.getDeclaredField("mWebViewCore").getType().
                        getDeclaredField("mBrowserFrame").getType().
                        getDeclaredField("sConfigCallback");
                field.setAccessible(true);
                field.set(null, null);
            } catch (NoSuchFieldException e) {

                e.printStackTrace();
            } catch (IllegalAccessException e) {

                e.printStackTrace();
            }
        } else {
            try {
                field = Class.forName("android.webkit.BrowserFrame").
                        getDeclaredField("sConfigCallback");
                if (field != null) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            } catch (NoSuchFieldException e) {

                e.printStackTrace();
            } catch (ClassNotFoundException e) {

                e.printStackTrace();
            } catch (IllegalAccessException e) {

                e.printStackTrace();
            }
        }
    }

    public final void searchAlarmsInRange(Calendar startTime, Calendar endTime) {
        // Builds a search request for devId and chnId covering the given start and end times, then
        // sends it packed as bytes; the result is handled in OnFunSDKResult under
        // MPS_SEARCH_ALARM.
        XPMS_SEARCH_ALARMINFO_REQ request = new XPMS_SEARCH_ALARMINFO_REQ();
        ByteCodec.copyStringTo(request.st_00_Uuid, devId);  //sn
        request.st_02_StarTime.st_0_year = startTime.get(Calendar.YEAR);
        // Calendar months run from 0 to 11, so one is added to give 1 to 12.
        request.st_02_StarTime.st_1_month = startTime.get(Calendar.MONTH) + 1;
        request.st_02_StarTime.st_2_day = startTime.get(Calendar.DAY_OF_MONTH);
        request.st_02_StarTime.st_4_hour = startTime.get(Calendar.HOUR_OF_DAY);
        request.st_02_StarTime.st_5_minute = startTime.get(Calendar.MINUTE);
        request.st_02_StarTime.st_6_second = startTime.get(Calendar.SECOND);
        request.st_03_EndTime.st_0_year = endTime.get(Calendar.YEAR);
        request.st_03_EndTime.st_1_month = endTime.get(Calendar.MONTH) + 1;
        request.st_03_EndTime.st_2_day = endTime.get(Calendar.DAY_OF_MONTH);
        request.st_03_EndTime.st_4_hour = endTime.get(Calendar.HOUR_OF_DAY);
        request.st_03_EndTime.st_5_minute = endTime.get(Calendar.MINUTE);
        request.st_03_EndTime.st_6_second = endTime.get(Calendar.SECOND);
        request.st_04_Channel = chnId;
        request.st_06_Number = 0;
        MpsClient.SearchAlarmInfoByTime(funSdkId, ByteCodec.pack(request), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 8 with RESULT_OK carries a scan result that is passed back to the page; an
        // empty result shows an invalid-card toast instead.
        if (resultCode == Activity.RESULT_OK && requestCode == 8) {
            String qrCodeResultString = data.getStringExtra("Scan_QrCode_Result");
            if (!StringUtils.isStringNULL(qrCodeResultString)) {
                // 以JSON字符串字面量传入，避免扫码内容破坏脚本
                String function = "javascript:XmAppJsSDK.openQRScanResponse(" + JSON.toJSONString(qrCodeResultString) + ")";
                webView.evaluateJavascript(function, null);
            } else {
                Toast.makeText(getContext(), FunSDK.TS("TR_Invalid_Card_Info"), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering from EventBus comes first, so redirectPayPage cannot load into a WebView
        // that is being destroyed.
        super.onDestroy();
        // 取消EventBus注册
        EventBus.getDefault().unregister(this);
        clearWebViewConfigCallback();
        if (webView != null) {
            // Loading is stopped and JavaScript turned off before destroy, so no script or bridge
            // call runs during teardown.
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.removeAllViews();
            webView.destroy();
            if (getActivity() != null) {
                // The decor view's children are removed only when the hosting activity is
                // finishing.
                if (getActivity().getWindow() != null && getActivity().isFinishing()) { // it might be null, if activity is cleaned previously
                    ViewGroup view = (ViewGroup) getActivity().getWindow().getDecorView();
                    view.removeAllViews();
                }
            }
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);
        }
        // Nulling the field makes the later null checks in delayed callbacks skip their work.
        webView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops delayed keyboard checks and posted bridge work, so none of it runs without an
        // attached activity.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the page is asked to refresh its device data through
        // updateDeviceResponse.
        if (!hidden) {
            if (webView != null) {
                webView.evaluateJavascript("javascript:XmAppJsSDK.updateDeviceResponse()", null);
            }
        }
    }

    @Override
    @JavascriptInterface
    public void openCloudPlayBack(String sn) {
        super.openCloudPlayBack(sn);
        // A null sn stops here, after the base call. The known-device check and the capture both
        // use the fragment's devId field.
        if (sn != null) {
            if (DataCenter.getInstance().isUnknownDevice(getContext(), devId)) {
                // For an unknown device, a login is attempted first, and the cloud video check
                // runs only if that login succeeds.
                DeviceEventListener.Callback callback = new DeviceEventListener.Callback() {
                    @Override
                    public void onDeviceReady(String devId, boolean isLoginSuccess, int error) {
                        if (isLoginSuccess) {
                            startCapture(1);
                        }
                    }

                    @Override
                    public Context getContext() {
                        return H5CloudServerFragment.this.getContext();
                    }

                    @Override
                    public void showWaiting(boolean isShow) {
                        // Posted to the main thread so the loading dialog is handled there,
                        // whichever thread invokes this callback.
                        mainHandler.post(() -> {
                            if (isShow) {
                                LoadingDialog.getInstance(getContext()).show();
                            } else {
                                LoadingDialog.getInstance(getContext()).dismiss();
                            }
                        });
                    }
                };
                DeviceEventListener listener = new DeviceEventListener(callback);
                listener.open(devId, true);
            } else {
                startCapture(1);
            }
        }
    }

    /**
     * 打开H5网页
     *
     * @param json 接收 json字符串{@link OpenWebViewBean}
     */
    @JavascriptInterface
    public void openCloudWebView(String json) {
        try {
            Gson gson = new Gson();
            // The JSON becomes an OpenWebViewBean whose URL, routing, classify ID and sn open a
            // new H5 screen titled with the translated "Cloud" text; malformed JSON is only
            // logged.
            OpenWebViewBean cloudPlayBean = gson.fromJson(json, OpenWebViewBean.class);
            BaseH5Activity.launch(getActivity(), cloudPlayBean.getUrl(), FunSDK.TS("Cloud"), cloudPlayBean.getRouting(), cloudPlayBean.getClassifyId(), cloudPlayBean.getSn(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @JavascriptInterface
    public void openPhoneSysSettings(String type) {
        // If notifications are already enabled, the page is also told phonePushNotifyPermission is
        // true. The base method runs in both cases.
        if (NotificationUtil.isNotificationEnabled(getContext())) {
            new Handler(Looper.getMainLooper()).post(() -> {
                com.alibaba.fastjson.JSONObject jsonObject = new JSONObject();
                jsonObject.put("phonePushNotifyPermission", true);
                String string = jsonObject.toString();
                // The JSON text is placed inside single quotes in the script call.
                String function = "javascript:XmAppJsSDK.getAlarmPushInfoResponse('" + string + "')";
                webView.evaluateJavascript(function, null);
            });
        }
        super.openPhoneSysSettings(type);
    }

    @Override
    @JavascriptInterface
    public void payPalCard(int state) {
        // Only state 1 selects the card flow; any other value turns it off. Resetting the parser
        // and the pending flag lets the next pay URL trigger a fresh redirect.
        payPalCardSelected = state == 1;
        if (payPalParser != null) {
            payPalParser.reset();
        }
        payPalRedirectPending = false;
    }

    /**
     * 打开本地视频文件
     *
     * @param json 接收 json字符串{@link H5DownloadFileBean}
     */
    @JavascriptInterface
    public void playCloudDiskVideo(String json) {
        try {
            Gson gson = new Gson();
            // Parsing happens on the bridge thread and the screen change on the main thread.
            // Picture entries go to the download manager, and all other entries open
            // LocalVideoActivity with the bean as the "data" extra.
            H5DownloadFileBean fileList = gson.fromJson(json, H5DownloadFileBean.class);
            mainHandler.post(() -> {
                if (getActivity() != null && fileList != null) {
                    if (fileList.isPic()) {
                        UploadManager.instance.startDownloadWithActivity(getActivity(), fileList);
                    } else {
                        Intent intent = new Intent(getActivity(), LocalVideoActivity.class);
                        intent.putExtra("data", fileList);
                        startActivity(intent);
                    }
                }
            });
            Log.e("jsonData", json + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showMoreMenu(View view) {

        // The items are copied, so a click position still matches the list shown even if titleBean
        // is replaced while the popup is open.
        ArrayList<H5TitleBean.RightFunBtn> rightFunBtns = new ArrayList<>(titleBean.rightMoreFun);
        moreMenu = new PopItemPopup().showAt(getActivity(), view, rightFunBtns,
                (adapter, itemView, position) -> {
                    if (moreMenu != null) {
                        moreMenu.dismiss();
                    }
                    H5TitleBean.RightFunBtn rightFunBtn = rightFunBtns.get(position);
                    // The uploadRecord key opens the native upload record screen; any other key is
                    // sent to the page through getRightFunResponse, with the key inside single
                    // quotes.
                    if ("uploadRecord".equals(rightFunBtn.funKey)) {
                        startActivity(new Intent(getActivity(), UploadRecordActivity.class));
                    } else {
                        webView.evaluateJavascript("javascript:XmAppJsSDK.getRightFunResponse('" + rightFunBtn.funKey + "')", null);
                    }
                });

    }


    /**
     * Receives PayPalEvent posts from EventBus while the fragment is registered (from
     * onCreateContentView to onDestroy). With no thread mode given, EventBus calls it on the
     * posting thread, and an empty URL is ignored.
     */
    @Subscribe
    public void redirectPayPage(PayPalEvent event) {
        // 跳转paypal支付页面
        if (event != null && !StringUtils.isStringNULL(event.getUrl())) {
            webView.loadUrl(event.getUrl());
        }
    }

    @Override
    @JavascriptInterface
    public void setEnableRefresh(boolean enable) {
        super.setEnableRefresh(enable);
        // Turns the pull-to-refresh gesture on or off as the page requests, after the base class
        // has handled the call.
        refreshLayout.setEnableRefresh(enable);
    }

    @Override
    @JavascriptInterface
    public void setTopBottomBar(String jsonData) {
        // Empty input is ignored; otherwise parsing and all view updates run on the main thread.
        if (StringUtils.isStringNULL(jsonData)) return;
        System.out.println("jsonData:" + jsonData);

        String finalJsonData = jsonData;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    titleBean = JSON.parseObject(finalJsonData, H5TitleBean.class);
                    if (titleBean == null) return;
                    titleBar.setTitleText(titleBean.getTitle());
                    updateTitleBar(titleBean);
                    titleBar.requestLayout();
                    // When the close button is shown, the more icon switches to its two-button
                    // drawable and the split line appears; otherwise both are hidden and the
                    // single-button drawable is used.
                    if (titleBean.isCloseShow) {
                        moreButton.setImageResource(R.drawable.selector_cloud_server_more);
                        closeButton.setVisibility(View.VISIBLE);
                        splitLine.setVisibility(View.VISIBLE);
                    } else {
                        moreButton.setImageResource(R.drawable.selector_cloud_server_more_single);
                        closeButton.setVisibility(View.GONE);
                        splitLine.setVisibility(View.GONE);
                    }

                    applyTitleBarState(titleBean);
                    // The bottom bar changes only when the host is MainActivity and this fragment
                    // is visible at that moment.
                    if (mActivity instanceof MainActivity) {
                        if (isVisible()) { // 当前云服务fragment显示才根据H5的通知隐藏底部栏
                            if (titleBean.isBottomBarShow()) {
                                ((MainActivity) mActivity).showBottomBar();
                            } else {
                                ((MainActivity) mActivity).hideBottomBar();
                            }
                        }
                    }


                } catch (Exception e) {
                    // A malformed configuration is only logged, but titleBean may already hold the
                    // newly parsed value.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 设置吐丝
     *
     * @param msg 接收 吐丝内容
     */
    @JavascriptInterface
    public void toastFromH5(String msg) {
        if (getActivity() != null) {
            // Bridge calls arrive off the main thread, so the tip is shown through runOnUiThread;
            // with no activity attached, nothing is shown.
            getActivity().runOnUiThread(() -> {
                TipDialogHelper.showTip(msg);
            });
        }
    }


}
