/*
 * Hosts the in-app feedback web page in a WebView and connects it to the app. initWebView loads
 * the support page and records its host. It installs clients that keep same-host navigation inside
 * the view, send downloads and other hosts to an external browser, show fullscreen video over the
 * decor view, and answer file inputs. A file input stores its callback and MIME type, then asks
 * for a storage or media permission; the permission result either opens the system chooser or
 * cancels, and onActivityResult delivers the chosen Uri. Page scripts reach the app through the
 * XmAppJsSDK object, and a global layout listener resizes the WebView while the soft keyboard is
 * up.
 */
package com.sydevia.activity.localset;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.XMUserInfoBean;
import com.lib.sdk.bean.share.DevShareQrCodeInfo;
import com.lib.sdk.entity.H5DevListBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.xm.base.OkHttpManager;

import app.codec.ByteCodec;
import app.core.net.api.ServerConfig;
import app.base.PermissionCheckActivity;
import app.base.util.CommonUtils;
import app.misc.LogUtils;
import com.tbruyelle.rxpermissions2.Permission;
import app.support.feedback.log.LogUploader;
import app.widget.dialog.loading.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedbackWebViewActivity extends PermissionCheckActivity implements LogUploader.LogUploadCallback {

    public WebView webView;
    /**
     * Pending callback from onShowFileChooser; each stored callback is answered once, by
     * handleFilePathResult or cancelFileCallbacks, and then set back to null.
     */
    public ValueCallback<Uri[]> filePathCallback;
    public ValueCallback<Uri> uploadMessage;
    /**
     * Used as the result when the chooser returns RESULT_OK without an Intent, and as the data of
     * the media-scan broadcast in scanAlbum.
     */
    public Uri cameraImageUri;
    /**
     * Passed to startActivityForResult in startFileChooserDialog and matched in onActivityResult;
     * results with any other request code are ignored there.
     */
    public int fileChooserRequestCode = 1234;
    public View contentView;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Bottom of the visible window frame, taken once at the end of initWebView before any keyboard
     * appears; it is the baseline for measuring how far the keyboard pushes the frame up.
     */
    public int visibleBottom;

    /**
     * Suffixes tested by isDownloadableFile against the end of the whole URL, case-sensitively.
     */
    public String[] fileSuffixes = {".pdf", ".ppt", ".doc",
            ".docx", ".xls", ".xlsx", ".txt", ".zip", ".rar",
            ".pptx", ".mp4", ".avi"};
    /**
     * Last keyboard state seen by the layout listener, so the WebView is resized only when that
     * state changes.
     */
    public boolean keyboardShown;

    /**
     * Written by onShowFileChooser and read later by startFileChooserDialog, because the chooser
     * opens only after the permission round trip.
     */
    public String mimeType = "image/*";

    /**
     * Layout work is posted here on the main looper, and onDestroy removes anything still pending.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Host of the loaded page, used by isPageHost and uploadLogFile to tell the app's own page
     * from other hosts.
     */
    private String pageHost;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback_web_view);
        // Dismissed in onPageFinished once the page has loaded.
        LoadingDialog.getInstance(this).show();
        getIntent().getStringExtra("feedback_jump_path_name");
        initWebView();

        // Must come after initWebView, which assigns contentView; enabling the listener earlier
        // would dereference null.
        setLayoutListenerEnabled(true);
    }

    public final void setLayoutListenerEnabled(boolean enabled) {
        if (enabled) {
            // The same listener instance is added and removed, so the removal in onDestroy matches
            // this registration.
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        } else {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    @SuppressLint("JavascriptInterface")
    public final void initWebView() {
        // 获取 content 的可见区域
        contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        webView = findViewById(R.id.webview);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode exists only from Lollipop on, so older releases skip this call.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); // 开启 JavaScript 支持
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setDefaultTextEncodingName("utf-8");

        // Exposes this activity's @JavascriptInterface methods to page scripts as XmAppJsSDK;
        // WebView calls them on its own thread, not on the main thread.
        webView.addJavascriptInterface(this, "XmAppJsSDK");
        String url = ServerConfig.resolve("https://app-support.vendor.example/h5/index.html#/?lang=" + CommonUtils.getLanguage() + "&color=#13b5b1&pathName=home");
        // Recorded before loading so that the first navigation checks already have a host to
        // compare against.
        pageHost = Uri.parse(url).getHost();
        webView.loadUrl(url);

        // 设置WebViewClient以处理页面跳转等
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoadingDialog.getInstance(FeedbackWebViewActivity.this).dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String downloadUrl = request.getUrl().toString();
                LogUtils.debug("downloadurl", "url = " + downloadUrl);
                // The download check runs first, so even a same-host URL ending in .pdf leaves the
                // WebView; returning true stops the WebView from loading it.
                if (isDownloadableFile(downloadUrl)) {
                    // 调用系统默认浏览器下载文件
                    LogUtils.debug("downloadurl", "识别下载");
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setData(Uri.parse(request.getUrl().toString()));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Only top-level navigations to another host, or to a non-https URL, go to the
                // browser; subframe loads and same-host pages fall through to the default
                // handling.
                if (request.isForMainFrame() && !isPageHost(request.getUrl())) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setData(request.getUrl());
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onHideCustomView() {
                webView.setVisibility(View.VISIBLE);
                // A hide request with no fullscreen view attached only re-shows the WebView.
                if (customView == null) {
                    return;
                }

                customView.setVisibility(View.GONE);
                FrameLayout fullscreenContainer = (FrameLayout)
                        getWindow().getDecorView();
                fullscreenContainer.removeView(customView);
                // WebView is told the fullscreen view is gone before both references are dropped.
                customViewCallback.onCustomViewHidden();
                customView = null;
                customViewCallback = null;
                // Leaving fullscreen always forces portrait orientation.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                // A second request while a fullscreen view is showing is refused by hiding the new
                // view at once, so at most one custom view is attached.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                customView = view;
                FrameLayout fullscreenContainer = (FrameLayout)
                        getWindow().getDecorView();
                fullscreenContainer.addView(customView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // The WebView is hidden while the fullscreen view covers the decor view, and
                // restored in onHideCustomView.
                webView.setVisibility(View.GONE);
                customViewCallback = callback;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                FeedbackWebViewActivity.this.filePathCallback = filePathCallback;
                String[] acceptTypeArray = fileChooserParams.getAcceptTypes();
                if (acceptTypeArray.length > 0 && acceptTypeArray[0].equals("video/*")) {
                    mimeType = "video/*";
                } else {
                    mimeType = "image/*";
                }
                // The outcome arrives in onPermissionGranted, onPermissionDenied or
                // onSettingsResult; API 33 and later request the media-image permission, while
                // older releases ask for write storage.
                checkPermissions(FunSDK.TS("No_Permission_WRITE_EXTERNAL_STORAGE"), new String[]{Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.WRITE_EXTERNAL_STORAGE"});
                // Returning true tells WebView that the app will answer filePathCallback itself.
                return true;
            }
        });

        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        visibleBottom = rect.bottom;
    }

    private boolean isPageHost(Uri uri) {
        // Requires https and a host equal to pageHost, ignoring case; for example, http on the
        // same host returns false and is sent outside by shouldOverrideUrlLoading.
        return uri != null && "https".equalsIgnoreCase(uri.getScheme())
                && pageHost != null && pageHost.equalsIgnoreCase(uri.getHost());
    }

    public final boolean isDownloadableFile(String url) {
        // 根据后缀名判断是否是下载文件
        for (int i = 0; i < fileSuffixes.length; i++) {
            // Plain endsWith: "a/report.pdf" matches, but "report.pdf?x=1" and "REPORT.PDF" do
            // not.
            if (url.endsWith(fileSuffixes[i])) {
                return true;
            }
        }
        return false;
    }


    public final void startFileChooserDialog() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        // The chooser result comes back through onActivityResult under fileChooserRequestCode.
        startActivityForResult(Intent.createChooser(intent, "File Chooser"), fileChooserRequestCode);
    }

    public ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Layout events can still arrive while the activity is being torn down; a destroyed
            // activity skips all resizing.
            if (Lifecycle.State.DESTROYED == getLifecycle().getCurrentState()) {
                return;
            }
            handler.post(() -> {
                try {
                    boolean visible = isKeyboardVisible(contentView);
                    // Most layout passes leave the keyboard state unchanged and return here
                    // without touching the WebView.
                    if (keyboardShown == visible) return;

                    keyboardShown = visible;

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) webView.getLayoutParams();

                    if (keyboardShown) {
                        Rect rect = new Rect();
                        contentView.getWindowVisibleDisplayFrame(rect);
                        int navigationBarHeight = CommonUtils.getNavigationBarHeight(FeedbackWebViewActivity.this);
                        // For example, with visibleBottom 2000, the keyboard lowering rect.bottom
                        // to 1200 and a navigation bar of 120, bottomInset is 920 and the WebView
                        // height becomes screenHeight minus 920.
                        int bottomInset = visibleBottom - rect.bottom + navigationBarHeight;
                        // The existing params are changed in place; the requestLayout below
                        // applies them.
                        layoutParams.height = screenHeight - bottomInset;
                    } else {
                        // When the keyboard hides, fresh MATCH_PARENT params replace the shortened
                        // height.
                        layoutParams = new LinearLayout.LayoutParams(
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.MATCH_PARENT
                        );
                        webView.setLayoutParams(layoutParams);
                    }

                    webView.requestLayout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    };

    public final boolean isKeyboardVisible(View view) {
        final Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);//获取View在当前窗口的可见区域大小
        final DisplayMetrics dm = view.getResources().getDisplayMetrics();//获取屏幕（包含被虚拟键盘占用的位置）大小
        // The keyboard counts as shown when the view's bottom lies more than 100 dp below the
        // visible frame's bottom; at density 3.0 that is 300 px, so a 200 px gap reads as hidden.
        return (view.getBottom() - rect.bottom) > (100 * dm.density);//bottom-rect.bottom 为被虚拟键盘占用的高度
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == fileChooserRequestCode) {
            // uploadMessage is checked first, so only one of the two handlers runs for a result.
            if (null != uploadMessage) {
                handleUploadMessageResult(resultCode, intent);
            } else if (null != filePathCallback) {
                handleFilePathResult(resultCode, intent);
            } else {
                // With no pending callback of either kind, the result is dropped and only a toast
                // is shown.
                Toast.makeText(FeedbackWebViewActivity.this, FunSDK.TS("TR_Read_File_Error"), Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * 将选择结果以单个 Uri 回调给页面
     */
    public final void handleUploadMessageResult(int resultCode, Intent intent) {
        // RESULT_OK with a data Uri passes that Uri on; RESULT_OK without an Intent falls back to
        // cameraImageUri; a cancel or missing data passes null. The callback is cleared in every
        // branch.
        if (Activity.RESULT_OK == resultCode) {
            scanAlbum();
            if (intent != null) {
                Uri result = intent.getData();
                if (result != null) {
                    uploadMessage.onReceiveValue(result);
                } else {
                    uploadMessage.onReceiveValue(null);
                }
            } else {
                uploadMessage.onReceiveValue(cameraImageUri);
            }
        } else {
            uploadMessage.onReceiveValue(null);
        }
        uploadMessage = null;
    }


    /**
     * 将选择结果以 Uri 数组回调给页面
     */
    public final void handleFilePathResult(int resultCode, Intent intent) {
        if (Activity.RESULT_OK == resultCode) {
            scanAlbum();
            if (intent != null) {
                Uri result = intent.getData();
                if (result != null) {
                    // The page expects an array, so the single picked Uri is wrapped in a
                    // one-element array.
                    Uri[] results = {intent.getData()};
                    filePathCallback.onReceiveValue(results);
                } else {
                    filePathCallback.onReceiveValue(null);
                }
            } else {
                filePathCallback.onReceiveValue(new Uri[]{cameraImageUri});
            }
        } else {
            filePathCallback.onReceiveValue(null);
        }
        // Clearing the field lets onActivityResult and cancelFileCallbacks see that nothing is
        // pending any more.
        filePathCallback = null;
    }

    /**
     * 更新媒体库
     */
    public final void scanAlbum() {
        // Sent on every RESULT_OK, before the result is delivered, with cameraImageUri as the file
        // to scan.
        Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        localIntent.setData(cameraImageUri);
        this.sendBroadcast(localIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the layout listener and any resize still queued on the handler, so none runs
        // after destruction.
        setLayoutListenerEnabled(false);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

    }

    @JavascriptInterface
    public void uploadLogFile(String url) {
        try {
            String host = Uri.parse(url).getHost();
            // && binds tighter than ||, so the upload goes ahead only when the host is non-null
            // and equals pageHost or the host of ServerConfig's base URL; a URL on any third host
            // returns silently.
            if (host == null || !host.equalsIgnoreCase(pageHost) && !host.equalsIgnoreCase(Uri.parse(ServerConfig.getBaseUrl()).getHost())) {
                return;
            }
            File file = LogUploader.getLogFile();
            // When there is no log file, nothing is uploaded and the page is not told.
            if (file == null) {
                return;
            }
            // Success and failure are only logged; nothing is reported back to the page.
            LogUploader.uploadFile(url, file, new OkHttpManager.OnOkHttpListener() {
                @Override
                public void onFailed(int errorId, String msg) {
                    Log.e("jdoe", "uploadLogFile onFailed  errorId:" + errorId + " errorMsg:" + msg);
                }

                @Override
                public void onSuccess(String result, Object object) {
                    Log.e("jdoe", "uploadLogFile success  originalJsonData:" + result);
                }
            });
        } catch (Exception e) {
            // Parse or upload errors are printed and swallowed, so the script call never throws.
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void upLoadLog() {
        // Progress comes back through the LogUploadCallback methods of this class, whose bodies
        // are empty here.
        LogUploader.upload(this, "", "", true, this);
    }

    @JavascriptInterface
    public void back() {
        // Lets the page close this activity.
        finish();
    }

    @JavascriptInterface
    public String getAppDeviceData() {
        // Builds the JSON returned to the page: app name, version "name(code)", package, user id
        // and one entry per known device, with an empty list when there are none.
        H5DevListBean h5DevListBean = new H5DevListBean();
        h5DevListBean.setAppName(CommonUtils.getAppName(FeedbackWebViewActivity.this));
        h5DevListBean.setAppVersion(CommonUtils.getAppVersionName(FeedbackWebViewActivity.this) + "(" + CommonUtils.getAppVersionCode(FeedbackWebViewActivity.this) + ")");
        h5DevListBean.setPackageName(CommonUtils.getPackageName(FeedbackWebViewActivity.this));

        XMUserInfoBean userInfoBean = DataCenter.getInstance().getUserInfo();
        // With no user info the user id stays null, and Gson's default settings leave it out of
        // the JSON.
        h5DevListBean.setUserId(userInfoBean == null ? null : userInfoBean.getUserId());
        List<H5DevListBean.DevBean> devBeanList = new ArrayList<>();
        List<SDBDeviceInfo> deviceInfos = DataCenter.getInstance().getDeviceInfos();
        if (deviceInfos != null && deviceInfos.size() > 0) {
            for (int i = 0; i < deviceInfos.size(); i++) {
                H5DevListBean.DevBean devBean = new H5DevListBean.DevBean();
                devBean.setDevId(ByteCodec.decodeUtf8Text(deviceInfos.get(i).st_0_Devmac));
                devBean.setDevName(ByteCodec.decodeUtf8Text(deviceInfos.get(i).st_1_Devname));
                devBean.setDevType(deviceInfos.get(i).st_7_nType);
                devBean.setOemId(DataCenter.getInstance().getStringParam(ByteCodec.decodeUtf8Text(deviceInfos.get(i).st_0_Devmac)));
                // The login name falls back to "admin" when the local user name is empty.
                String loginName = (TextUtils.isEmpty(FunSDK.DevGetLocalUserName(ByteCodec.decodeUtf8Text(deviceInfos.get(i).st_0_Devmac)))) ? "admin" : FunSDK.DevGetLocalUserName(ByteCodec.decodeUtf8Text(deviceInfos.get(i).st_0_Devmac));
                String dt = FunSDK.DevGetLocalEncToken(devBean.getDevId());
                boolean isShare =deviceInfos.get(i).isSharedDev();
                // Shared devices, and devices without a local token, get a comma-joined
                // "id,login,password,type" string, with ",0,token" added when a token exists,
                // encoded by EncGeneralDevInfo; other devices get share info serialized with
                // fastjson, encoded, and appended to a link prefix.
                if (isShare || TextUtils.isEmpty(dt)) {
                    devBean.setQrcodeInfo(FunSDK.EncGeneralDevInfo(ByteCodec.decodeUtf8Text(deviceInfos.get(i).st_0_Devmac)+ "," + loginName+ "," +FunSDK.DevGetLocalPwd(ByteCodec.decodeUtf8Text(deviceInfos.get(i).st_0_Devmac))+ "," +deviceInfos.get(i).st_7_nType + (!TextUtils.isEmpty(dt) ?  ( ",0," + dt ): "")));
                } else {
                    String userId = FunSDK.GetFunStrAttr(12);
                    DevShareQrCodeInfo devShareQrCodeInfo = new DevShareQrCodeInfo();
                    devShareQrCodeInfo.setDevType(deviceInfos.get(i).st_7_nType);
                    devShareQrCodeInfo.setUserId(userId);
                    devShareQrCodeInfo.setLoginName(loginName);
                    devShareQrCodeInfo.setPwd(FunSDK.DevGetLocalPwd(ByteCodec.decodeUtf8Text(deviceInfos.get(i).st_0_Devmac)));
                    devShareQrCodeInfo.setDevId(devBean.getDevId());
                    // Share time is stored in whole seconds, not milliseconds.
                    devShareQrCodeInfo.setShareTimes(System.currentTimeMillis() / 1000);
                    devShareQrCodeInfo.setPermissions("DP_PTZ,DP_Intercom,DP_LocalStorage,DP_ModifyConfig,DP_AlarmPush,DP_ViewCloudVideo");
                    devShareQrCodeInfo.setDt(dt);
                    devBean.setQrcodeInfo("https://d.vendor.example/CSee?shareInfo=" + FunSDK.EncGeneralDevInfo(JSON.toJSONString(devShareQrCodeInfo)));
                }
                devBeanList.add(devBean);
            }
        }
        h5DevListBean.setDevList(devBeanList);
        Gson gson = new GsonBuilder()
                .create();
        String data = gson.toJson(h5DevListBean);

        return data;
    }

    @Override
    public void onVisibilityChanged(boolean visibility) {

    }

    @Override
    public void onResultCode(int resultCode) {

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Returns 0 without handling any SDK message.
        return 0;
    }

    @Override
    public void onPermissionDenied(Permission pageItem) {
        // A denial answers the pending file input with null so the page is not left waiting.
        cancelFileCallbacks();
    }

    @Override
    public void onPermissionGranted(Permission pageItem) {
        startFileChooserDialog();
    }

    @Override
    public void onSettingsResult(boolean granted, Permission pageItem) {
        // Only a permission still not granted after the settings screen cancels; a grant made
        // there does not open the chooser from here.
        if (pageItem != null && !pageItem.granted) {
            cancelFileCallbacks();
        }
    }

    public final void cancelFileCallbacks() {
        // Only one callback is cancelled per call, with filePathCallback checked first.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        } else if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
    }
}
