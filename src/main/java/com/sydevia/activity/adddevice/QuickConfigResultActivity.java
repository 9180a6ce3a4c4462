/*
 * Runs the last stage of adding a device. It pushes the phone's Wi-Fi credentials to the device by
 * Wi-Fi config, AP config or the QR dialog, runs a 180-second countdown, and then registers the
 * device through chained FunSDK requests whose answers all arrive in OnFunSDKResult. The usual
 * success chain is: config result, GetRandomUser, startAddDevice, SystemFunction with AppBindFlag
 * and account unlinking, GetCloudCryNum, SysAddDevice, and finally SystemInfo, which opens the
 * password or naming page. These callbacks share deviceSn, deviceInfo, devUser/devPassword,
 * adminToken, cloudCryNum and extraJsonObj, so each step relies on fields set by the one before.
 * onActivityCreated must build the views and the QR dialog before readIntentExtras2 can start
 * anything.
 */
package com.sydevia.activity.adddevice;

import android.animation.AnimatorSet;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.sdk.bean.DevAppBindFlagBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;
import com.sydevia.MainActivity;
import com.sydevia.activity.adddevice.guide.view.AfterAddDevGuideActivity;
import com.sydevia.activity.monitor.view.MonitorActivity;
import com.sydevia.data.MessageEvent;
import com.sydevia.data.PasswordBean;
import com.sydevia.devset.DevWirelessNetWorkSettingActivity;
import com.sydevia.dialog.ShowQRCodeDlg;
import com.sydevia.widget.RadarSearchLayout;

import app.codec.ByteCodec;
import app.base.ErrorMessageHelper;
import app.base.PresenterActivity;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.main.add.quick.manager.QrConfigManager;
import app.main.add.quick.view.QuickConfigView;
import app.dialog.DialogHelper;
import app.main.listener.OnFunSdkResultListener;
import app.core.stats.EventTracker;
import app.core.stats.TrackEvent;
import app.main.thread.ThreadPool;
import app.sdk.device.manager.cache.CacheUtils;
import app.sdk.device.helper.session.CloudSessionHelper;
import app.widget.dialog.loading.LoadingDialog;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.RandomStringUtils;
import org.json.JSONException;

public class QuickConfigResultActivity extends PresenterActivity implements QuickConfigView, OnFunSdkResultListener {
    /**
     * Length of the countdown in seconds. startSearching and restartConfig post countdownSeconds -
     * 1 after one second, so with 180 the label runs from 179' down to 0' and onConfigTimeout
     * fires about 180 s after the start.
     */
    public int countdownSeconds = 180;
    public XTitleBar titleBar;
    public TextView countdownText;
    public TextView descriptionTv;
    public BtnColorBK retryBtn;
    public BtnColorBK cancelBtn;
    public BtnColorBK apConfigBtn;
    public BtnColorBK squareCodeBtn;
    public TextView quickConfigTip;
    public RadarSearchLayout radarLayout;
    /**
     * Set when the start of AP config waits for the user to confirm the square_code_ok step in
     * onResultCode; that branch runs startApConfig once and then clears the flag.
     */
    public boolean pendingApConfig = false;
    /**
     * Chooses the config call: true runs startWifiConfig and skips initWifiInfo and the QR dialog,
     * false runs startApConfig. Read from the AP_CONFIG_NETWORK_MODE extra.
     */
    public boolean apMode = false;
    public String fromActivity = null;
    public String ssid, wifiPassword, wifiName = "";
    public ScanResult wifiResult;
    public DhcpInfo dhcpInfo;
    public String cloudCryNum;
    /**
     * When true, startWifiConfig logs in at the fixed local address instead of using getDevId().
     * onResume also shows the search content whenever it is true.
     */
    public boolean linkByAp = true;
    /**
     * Serial the SEARCH_DEVICE branch waits for; scanned devices with any other serial are
     * skipped.
     */
    public String connectSn;
    public SDK_CONFIG_NET_COMMON_V2 netConfig;
    public SDBDeviceInfo deviceInfo;
    public String hostName;
    /**
     * Parser for SystemInfo answers; the AppBindFlag and SystemFunction branches declare their own
     * local instances under the same name.
     */
    public HandleConfigData configHandler = new HandleConfigData();
    public LoadingDialog loadingHelper;
    public String deviceSn;
    public View troubleView;
    public androidx.appcompat.app.AlertDialog troubleDialog;
    public BtnColorBK troubleBtn;
    public ImageView troubleCloseIv;
    public TextView troubleTv1, troubleTv2, troubleTv3, troubleTitleTv;

    public androidx.appcompat.app.AlertDialog tipDialog;

    public String deviceName;
    public int  wifiSecurityType;
    public String devUser;
    public String devPassword;
    public RelativeLayout contentLayout;
    public AnimatorSet animatorSet;

    /**
     * Set once SEARCH_DEVICE meets connectSn; while it is false, each finished search schedules
     * the next retry.
     */
    public Boolean deviceFound = false;

    public ShowQRCodeDlg qrCodeDlg;
    public AnimationDrawable loadingAnim;
    public QrConfigManager configManager;
    /**
     * Read from the add_dev_type preference only in initWifiInfo, so in AP mode it stays 0. It
     * picks the tip text, the is_wifi_added flag and which success event DEV_ADD reports.
     */
    public int addDevType;

    /**
     * Device token, taken from FunSDK's local store whenever that is non-empty, or from a
     * ChangeRandomUser answer. When set, it goes as AdminToken in extraJsonObj with every
     * SysAddDevice call and makes the SystemInfo branch rotate the device account.
     */
    public String adminToken;
    /**
     * Generated at most once per screen, with 8 and 16 letters or digits; a non-empty randomUser
     * tells the SystemInfo branch that rotation was already tried.
     */
    public String randomUser, randomPwd;
    /**
     * Null until a GetRandomUser answer carries AutoChangeRandomAcc; only a true value sends
     * ChangeRandomUser, and any other value requests the cloud code instead.
     */
    public Boolean supportAutoChangeRandomAcc;
    /**
     * True after the QR dialog reports a connection; only then does DEV_ADD report the QR success
     * event for types other than 1 and 5.
     */
    public boolean qrCodeConnected;
    public boolean qrConfigStarted;
    /**
     * Set by startSearching so that onResume starts no second search.
     */
    public boolean searchStarted;
    /**
     * Set by startApConfig; the error events in OnFunSDKResult are reported only after that.
     */
    public boolean statsEnabled;
    /**
     * Extra JSON for SysAddDevice. It holds only AdminToken and is sent only when adminToken is
     * non-empty.
     */
    public JSONObject extraJsonObj = new JSONObject();
    /**
     * Ticks once per second. A message with what 1 carries the remaining seconds in arg1; it shows
     * them on the label and in the QR dialog, then posts arg1 - 1 a second later. At 0, or on a
     * negative arg1, it calls onConfigTimeout. Clearing the queue before each post keeps a single
     * chain running even when a restart posted another.
     */
    public Handler countdownHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (msg.arg1 >= 0) {
                    countdownText.setText(msg.arg1 + "'");
                    if (qrCodeDlg !=null && !isFinishing()) {
                        qrCodeDlg.updateCountdown(msg.arg1);
                    }
                    removeCallbacksAndMessages(null);
                    if (msg.arg1 > 0) {
                        Message message = Message.obtain();
                        message.what = 1;
                        message.arg1 = msg.arg1 - 1;
                        this.sendMessageDelayed(message, 1000);
                    }  else {
                        onConfigTimeout();
                    }
                } else {
                    removeCallbacksAndMessages(null);
                    onConfigTimeout();
                }
            }
        }
    };
    /**
     * Set in DEV_ADD once the server accepts the device or reports it as already present;
     * onDestroy then posts EventBus event 7 and runs the after-add step.
     */
    public boolean deviceAdded = false;

    /**
     * Fades the tip to transparent over 250 ms. Without fillAfter the view returns to full opacity
     * when the animation ends, and at that moment the text is reset to Quick_config_tip unless
     * addDevType is 6, whose WBS tip stays.
     */
    public final void fadeOutTip() {
        AlphaAnimation alphaAnimation = new AlphaAnimation( 1.0f, 0.0f );
        alphaAnimation.setDuration(250);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (addDevType != 6) {
                    quickConfigTip.setText(FunSDK.TS("Quick_config_tip"));
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        quickConfigTip.startAnimation(alphaAnimation);
    }
    /**
     * Prepares an empty AnimatorSet with a 400 ms duration and ease-in-out timing; no animators
     * are added to it here.
     */
    public final void initAnimator() {
        animatorSet = new AnimatorSet();
        animatorSet.setDuration(400);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public final void readIntentExtras2() {
        wifiResult = getIntent().getParcelableExtra("wifiResult");
        dhcpInfo = getIntent().getParcelableExtra("wifiDhcp");
        wifiPassword = getIntent().getStringExtra("password");
        wifiName = getIntent().getStringExtra("WifiName");
        apMode = getIntent().getBooleanExtra("AP_CONFIG_NETWORK_MODE", false);
        linkByAp = getIntent().getBooleanExtra("linkDeviceByAP", true);
        fromActivity = getIntent().getStringExtra("fromActivity");
        connectSn = getIntent().getStringExtra("connectSn");
        boolean isBle = getIntent().getBooleanExtra("isBle",false);
        // Created before initWifiInfo, which hands configManager.getConfigKey() to the QR dialog,
        // and before any QR config can start.
        configManager = new QrConfigManager(this);

        // AP mode hides the QR icon and the tip because it uses no QR dialog; the other modes need
        // the scanned network and the DHCP details.
        if (apMode) {
            titleBar.setViewVisibility(XTitleBar.ViewSlot.mRightIv, View.GONE);
            quickConfigTip.setVisibility(View.GONE);
        } else {
            initWifiInfo();
        }

        // Only the wireless-settings entry starts the search here; onResume then starts no second
        // one.
        if (StringUtils.contrast(fromActivity, DevWirelessNetWorkSettingActivity.class.getSimpleName())) {
            if (contentLayout != null) {
                contentLayout.setVisibility(View.VISIBLE);
            }
            startSearching();
        } else {
            if (contentLayout != null) {
                contentLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates the failure dialog's content once and fills in its localized texts.
     * showConnectFailedDialog later wraps this same view in a dialog and sets its click handlers.
     */
    public final void initTroubleDialog() {
        troubleView = getLayoutInflater().inflate(R.layout.dlg_connect_trouble, null);
        troubleBtn = troubleView.findViewById(R.id.trouble_btn);
        troubleCloseIv = troubleView.findViewById(R.id.trouble_close);
        troubleTv1 = troubleView.findViewById(R.id.trouble_tv_1);
        troubleTv2 = troubleView.findViewById(R.id.trouble_tv_2);
        troubleTv3 = troubleView.findViewById(R.id.trouble_tv_3);
        troubleTitleTv = troubleView.findViewById(R.id.trouble_title);
        troubleTitleTv.setText(FunSDK.TS("remind_trouble_title"));
        troubleTv1.setText(FunSDK.TS("remind_trouble_1"));
        troubleTv2.setText(FunSDK.TS("remind_trouble_2"));
        troubleTv2.setText(FunSDK.TS("remind_trouble_2"));
        troubleTv3.setText(FunSDK.TS("remind_trouble_3"));
        troubleBtn.setText(FunSDK.TS("remind_ok"));
    }

    /**
     * Back returns resultCodeAccepted with isFromQuick to the caller before finishing. The right
     * icon reopens the QR dialog, which schedules QR config only if it has not started yet.
     */
    public final void initTitleBar() {
        titleBar.setLeftClick( new XTitleBar.LeftClickListener() {

            @Override
            public void onLeftClick() {
                Intent data = new Intent();
                data.putExtra("isFromQuick", true);
                setResult(RouteSettingActivity.resultCodeAccepted, data);
                finish();
            }

        });
        titleBar.setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onRightClick() {
                showQrCodeFrom();
            }
        });

    }

    /**
     * Prepares the QR dialog from the current network: the SSID, and the password, converted by
     * convertWepKey when the encrypt type is 3 and it has 10 or 26 characters. It also passes the
     * encrypt type (1 when no scan result was passed), the phone MAC without colons, the phone IP
     * and the QR config key. Without DHCP info the screen closes at once.
     */
    public final void initWifiInfo() {
        String ssid = CommonUtils.formatSsid(wifiName);
        int security = wifiResult != null ? CommonUtils.getEncryptType(wifiResult.capabilities) : 1;

        if (security == 3 && (wifiPassword.length() == 10 || wifiPassword.length() == 26)) {
            wifiPassword = CommonUtils.convertWepKey(wifiPassword);
        }
        if (dhcpInfo == null) {
            finish();
            return;
        }

        String ip = Formatter.formatIpAddress(dhcpInfo.ipAddress);
        String mac = CommonUtils.getMacAddress().replace(":", "");
        if (qrCodeDlg !=null) {
            qrCodeDlg.setConfigInfo(ssid, wifiPassword, security, mac, ip, configManager.getConfigKey());
            // Type 1 opens the QR dialog at once and keeps its icon. Type 6 hides the icon and
            // shows the WBS tip. Other types keep the defaults.
            addDevType = SharedPrefsHelper.getInstance(this).getInt("add_dev_type", 1);
            if (addDevType == 1) {
                titleBar.setRightVisible(View.VISIBLE);
                quickConfigTip.setText(FunSDK.TS("Quick_config_tip"));
                showQrCodeFrom();
            } else if (addDevType == 6) {
                titleBar.setRightVisible(View.GONE);
                quickConfigTip.setText(FunSDK.TS("TR_Config_WiFI_WBS_Tips"));
            }
        }
    }

    /**
     * Finds the controls, keeps the screen on for the whole config and routes the four buttons'
     * clicks to this activity. It also builds the QR dialog, trouble view and loading dialog that
     * later steps use. The content area stays hidden until readIntentExtras2 or onResume shows it.
     */
    public final void initViews() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        titleBar = findViewById(R.id.quick_page_title);
        countdownText = findViewById(R.id.tvSecond);
        descriptionTv = findViewById(R.id.tv_description);
        retryBtn = findViewById(R.id.retry);
        retryBtn.setOnClickListener(this);
        apConfigBtn = findViewById(R.id.ap_config);
        apConfigBtn.setOnClickListener(this);
        squareCodeBtn = findViewById(R.id.square_code_button);
        squareCodeBtn.setOnClickListener(this);

        quickConfigTip = findViewById(R.id.quickConfigTextView);
        cancelBtn = findViewById(R.id.quick_config_result_cancel);
        cancelBtn.setOnClickListener(this);
        radarLayout = findViewById(R.id.rect_loading);

        qrCodeDlg = new ShowQRCodeDlg();
        qrCodeDlg.setConfigView(this);
        contentLayout = findViewById(R.id.content);
        contentLayout.setVisibility(View.GONE);
        initTroubleDialog();
        troubleTitleTv = troubleView.findViewById(R.id.trouble_title);
        initAnimator();
        loadingHelper = LoadingDialog.newInstance(this);
    }

    /**
     * Order matters: the views and the QR dialog from initViews must exist before
     * readIntentExtras2, which may call initWifiInfo or startSearching at once.
     */
    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.activity_quick_config_result);
        initViews();
        initTitleBar();
        attachPresenter();
        readIntentExtras2();
    }

    @Override
    public boolean needsPresenterAttach() {
        return false;
    }

    /**
     * Restarts after a timeout. The label shows 180' at once, and the first tick a second later
     * shows 179'. It resets the buttons and the radar and makes the same config call as
     * startSearching, whose searchStarted flag is already set.
     */
    public final void restartConfig() {
        countdownText.setText("180'");
        Message message = Message.obtain();
        message.what = 1;
        message.arg1 = countdownSeconds - 1;
        countdownHandler.removeCallbacksAndMessages(null);
        countdownHandler.sendMessageDelayed(message, 1000);
        descriptionTv.setText(FunSDK.TS("quick_set_tip"));
        cancelBtn.setVisibility(View.VISIBLE);
        retryBtn.setVisibility(View.GONE);
        squareCodeBtn.setVisibility(View.GONE);
        radarLayout.setSearching(true);
        if (apMode) {
            startWifiConfig();
        } else {
            startApConfig();
        }
    }

    /**
     * Sends the SSID and password to the device; the result arrives as EUIMSG.WIFI_CONFIG. With
     * linkByAp the SDK logs in at the fixed local address, otherwise it targets getDevId().
     */
    public final void startWifiConfig() {
        ssid = CommonUtils.formatSsid(wifiName);
        if (wifiSecurityType == 3 && (wifiPassword.length() == 10 || wifiPassword.length() == 26)) {
            wifiPassword = CommonUtils.convertWepKey(wifiPassword);
        }
        if (linkByAp) {
            FunSDK.DevStartWifiConfigByAPLogin(getFunSdkUserId(), "192.168.10.1", ssid, wifiPassword, -1);
            Log.d("cfg-------","msg   :ssid  :  "+ssid);
        } else {
            FunSDK.DevStartWifiConfig(getFunSdkUserId(), getDevId(), ssid, wifiPassword, -1);
            Log.d("cfg-------","msg   :  GetCurDevId() :" +getDevId()+ "ssid  :  "+ssid);
        }
    }

    /**
     * Starts AP config; the result arrives as EUIMSG.AP_CONFIG in OnFunSDKResult. It reads
     * dhcpInfo, so dhcpInfo must not be null when this runs.
     */
    public final void startApConfig() {
        ssid = CommonUtils.formatSsid(wifiName);
        wifiSecurityType = wifiResult != null ? CommonUtils.getEncryptType(wifiResult.capabilities) : 1;
        if (wifiSecurityType == 3 && (wifiPassword.length() == 10 || wifiPassword.length() == 26)) {
            wifiPassword = CommonUtils.convertWepKey(wifiPassword);
        }

        // Credential string with no separators between the fields. For example, SSID Home,
        // password abc12345 and type 1 give S:HomeP:abc12345T:1.
        StringBuffer buffer = new StringBuffer();
        buffer.append("S:");
        buffer.append(ssid);
        buffer.append("P:");
        buffer.append(wifiPassword);
        buffer.append("T:");
        buffer.append(wifiSecurityType);

        String maskIP = dhcpInfo.netmask == 0 ? "255.255.255.0" : Formatter.formatIpAddress(dhcpInfo.netmask);
        String gatway = Formatter.formatIpAddress(dhcpInfo.gateway);
        String currentIP = Formatter.formatIpAddress(dhcpInfo.ipAddress);
        String dns1 = Formatter.formatIpAddress(dhcpInfo.dns1);
        String dns2 = Formatter.formatIpAddress(dhcpInfo.dns2);
        String mac = CommonUtils.getMacAddress();
        StringBuffer sb = new StringBuffer();
        sb.append("gateway:").append(gatway).append(" ");
        sb.append("ip:").append(currentIP).append(" ");
        sb.append("submask:").append(maskIP).append(" ");
        sb.append("dns1:").append(dns1).append(" ");
        sb.append("dns2:").append(dns2).append(" ");
        sb.append("mac:").append(mac).append(" ");

        int voiceCode = 0;
        FunSDK.DevStartAPConfig(getFunSdkUserId(), 2, ssid, buffer.toString(), sb.toString(), gatway, wifiSecurityType, voiceCode, mac,
                -1);
        // Reports the start event and turns on the error events that later SDK failures report.
        new EventTracker(TrackEvent.START_WIFI_CONFIG).report();
        statsEnabled = true;
    }

    /**
     * QR config begins 10 s after the dialog is first shown, using the same config key given to
     * the dialog. Showing it again starts no second config, nor does a start due after destroy.
     */
    public final void showQrCodeFrom() {
        qrCodeDlg.show(getSupportFragmentManager(), "showQrCode");
        // Uses the main looper, so the delayed start runs on the UI thread like the other state
        // changes.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed() && !qrConfigStarted) {
                    qrConfigStarted = true;
                    configManager.startConfig(configManager.getConfigKey());
                }
            }
        }, 10000);
    }

    /**
     * Starts a config run. It records the run for onResume, shows 179 on the first tick one second
     * later, turns the radar on, and calls startWifiConfig in AP mode or startApConfig otherwise.
     * readIntentExtras2, onResume and onRetryRequested call it.
     */
    public final void startSearching() {
        searchStarted = true;
        Message message = Message.obtain();
        message.what = 1;
        message.arg1 = countdownSeconds - 1;
        countdownHandler.removeCallbacksAndMessages(null);
        countdownHandler.sendMessageDelayed(message, 1000);
        radarLayout.setSearching(true);
        if (apMode) {
            startWifiConfig();
        } else {
            startApConfig();
        }
    }

    /**
     * Dispatches by the clicked view id.
     */
    @Override
    public void onResultCode(int code) {
        switch (code) {
            case R.id.retry:
                restartConfig();
                break;
            case R.id.ap_config:
                // Switches to the AP tip screen and closes this screen, plus the route setting and
                // reminder screens behind it, which are found by simple class name.
                startActivity(new Intent(this, APConfigNetWorkTip.class));
                finish();
                List<String> actName = new ArrayList<String>();
                actName.add(RouteSettingActivity.class.getSimpleName());
                actName.add("RouteRemindActivity");
                MyApplication.getInstance().finishActivitiesByName(actName);
                break;
            case R.id.quick_config_result_cancel:
                finish();
                break;

            case R.id.square_code_button:
                showQrCodeFrom();
                break;
            case R.id.square_code_ok:
                if (qrCodeDlg!= null) {

                    // Forces full brightness for the QR code and stops the loading animation and
                    // the tip dialog. It runs a deferred startApConfig once before showing the QR
                    // dialog.
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.screenBrightness = 1f;
                    getWindow().setAttributes(lp);

                    if (null != loadingAnim && loadingAnim.isRunning()) {
                        loadingAnim.stop();
                    }
                    tipDialog.dismiss();
                    if (pendingApConfig) {
                        startApConfig();
                        pendingApConfig = false;
                    }
                    qrCodeDlg.show(getSupportFragmentManager(), "QRCodeConfig");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the naming page for deviceSn. It is used when SystemInfo arrives for a device that
     * DataCenter already holds after rotation was tried.
     */
    public final void openSetDevName() {
        Intent intent = new Intent(this, SetDevNameActivity.class);
        intent.putExtra("devId", deviceSn);
        startActivity(intent);
    }

    /**
     * Called through QuickConfigView to retry; startSearching restarts the countdown and the
     * config call.
     */
    @Override
    public void onRetryRequested() {
        startSearching();
    }

    @Override
    public void onDestroy() {
        // After an add, other screens hear of it through EventBus event 7, and types that need it
        // get the after-add step. deviceInfo is set whenever deviceAdded is true, because only the
        // DEV_ADD branch sets the flag.
        if (deviceAdded) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(7, ByteCodec.decode(deviceInfo.st_0_Devmac), deviceInfo.st_7_nType));
            if (CacheUtils.needsAfterAddHandling(deviceInfo.st_7_nType)) {
                CloudSessionHelper.afterAddDevice(this, ByteCodec.decode(deviceInfo.st_0_Devmac));
            }
        }
        CacheUtils.clear();
        if (null != countdownHandler) {
            // Clearing the queue stops further ticks, so onConfigTimeout cannot run after destroy.
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler = null;
        }
        radarLayout.setSearching(false);
        // Both stop calls run on a pool thread rather than the main thread, as in the other places
        // that stop AP config.
        ThreadPool.getInstance().execute(()-> {
            FunSDK.DevStopAPConfig();
            FunSDK.DevStopWifiConfig();
        });
        configManager.stop();
        if (loadingHelper != null) {
            loadingHelper.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This local addDevType hides the field and is read fresh from preferences on every
        // resume.
        int addDevType = SharedPrefsHelper.getInstance(this).getInt("add_dev_type", 1);
        // The first resume with these conditions starts the search and the countdown, except for
        // type 1, whose QR flow is started from initWifiInfo instead. A return to this screen
        // starts neither again: the search may have found the device already.
        if (addDevType == 6 || addDevType == 4 || linkByAp || StringUtils.contrast(fromActivity, DevWirelessNetWorkSettingActivity.class.getSimpleName())) {
            if (contentLayout != null) {
                contentLayout.setVisibility(View.VISIBLE);
            }
            if (addDevType != 1 && !searchStarted) {
                startSearching();
            }
        } else {
            if (contentLayout != null) {
                contentLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取加密的云码
     */
    public final void requestCloudCryNum(String devId) {
        // Sends the GetCloudCryNum command with an 8000 ms timeout. The answer returns as
        // EUIMSG.DEV_CMD, whose branch parses CloudCryNum and sends the first SysAddDevice with
        // seq 0.
        JSONObject jsonTime = new JSONObject();
        jsonTime.put("Name", "GetCloudCryNum");
        String json = jsonTime.toJSONString();
        FunSDK.DevCmdGeneral(getFunSdkUserId(), devId, 1020, "GetCloudCryNum", 0, 8000, json.getBytes(), -1, 0);
    }

    /**
     * Reacts only to a completed Wi-Fi connection. The system reports the SSID in quotes, so the
     * first and last characters are cut: "Home" becomes Home.
     */
    @Override
    public void onNetworkStateChanged(NetworkInfo.DetailedState state, int type, String ssid, String pwd) {
        String availableWifiSSID = "";
        switch (state) {
            case CONNECTED:
                if (type == 1) { // wifi
                    availableWifiSSID = ssid.substring(1, ssid.length() - 1);
                    // Back on the network saved as Available_Network_SSID, the router-connect
                    // message that the WIFI_CONFIG branch showed is dismissed.
                    if (SharedPrefsHelper.getInstance(getApplicationContext()).getString("Available_Network_SSID", "").equals(availableWifiSSID)) {
                        loadingHelper.dismiss();
                    }
                    // In AP mode, reaching the configured network starts the first LAN search,
                    // with seq 1 and 10 s; SEARCH_DEVICE then retries with seq 2 and 3.
                    if (apMode && StringUtils.contrast(availableWifiSSID, wifiName)) {
                        FunSDK.DevSearchDevice(getFunSdkUserId(), 10000, 1);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Picks the name for a new device. It uses DEFAULT_DEVICE_NAME from the app's manifest
     * meta-data when that is non-blank after trimming; otherwise it uses a localized label chosen
     * by type code, with FunSDK.TS("device") for unknown types. A missing meta-data bundle ends in
     * the caught exception and the label path.
     */
    public final String generateDeviceName(int deviceType) {
        String defaultName = null;
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            defaultName = bundle.getString("DEFAULT_DEVICE_NAME");
            if (defaultName != null) {
                defaultName = defaultName.trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (defaultName != null && defaultName.length() > 0) {
            deviceName = defaultName;
        } else {
            if (deviceType == 6 || deviceType == 601) {
                deviceName = FunSDK.TS("xiao_yu_dian");
            } else if (deviceType == 7) {
                deviceName = FunSDK.TS("ji_qi_ren");
            } else if (deviceType == 11) {
                deviceName = FunSDK.TS("xiao_huang_ren");
            } else if (deviceType == 9) {
                deviceName = FunSDK.TS("device_feye");
            } else if (deviceType == 10) {
                deviceName = FunSDK.TS("device_fbulb");
            } else if (deviceType == 5) {
                deviceName = FunSDK.TS("device_beye");
            } else if (deviceType == 23) {
                deviceName = FunSDK.TS("device_drum");
            } else if (deviceType == 21) {
                deviceName = FunSDK.TS("Device_door_bell");
            } else if (deviceType == 26) {
                deviceName = FunSDK.TS("PEEPHOLE");
            } else if (deviceType == 286457857) {
                deviceName = FunSDK.TS("DEV_CZ_IDR");
            } else if (CacheUtils.isDoorLock(deviceType)) {
                deviceName = FunSDK.TS("DEV_DOORLOCK");
            } else if (deviceType == 22) {
                deviceName = FunSDK.TS("BULLET_ED");
            } else if (deviceType == 288423984) {
                deviceName = FunSDK.TS("BULLET_EB");
            } else if (deviceType == 288423977) {
                deviceName = FunSDK.TS("BULLET_EC");
            } else if (deviceType == 288423976) {
                deviceName = FunSDK.TS("BULLET_EG");
            } else {
                deviceName = FunSDK.TS("device");
            }
        }

        // find available device name;
        int index = 1;
        // Tries base1, base2 and so on, up to deviceCount + 1 candidates; that is enough because n
        // stored devices can block at most n names. For example, with stored names device1 and
        // device2, both clash and device3 is returned; with no stored devices the result is
        // device1. A stored device with deviceSn's serial returns its own stored name instead, if
        // the scan reaches it before a clashing name. The result is also passed to
        // setLoginAccount.
        String name = deviceName;
        boolean isNameConflict = true;
        int deviceCount = DataCenter.getInstance().getDeviceInfos().size();
        while (isNameConflict && index <= deviceCount + 1) {
            name = deviceName + index++;
            isNameConflict = false;
            for (int i = 0; i < deviceCount; i++) {
                SDBDeviceInfo deviceInfo = DataCenter.getInstance().getDeviceInfoAt(i);
                if (deviceInfo != null) {
                    if (StringUtils.contrast(ByteCodec.decode(deviceInfo.st_0_Devmac), deviceSn)) {
                        name = ByteCodec.decode(deviceInfo.st_1_Devname);
                        break;
                    }
                    if (name.equals(ByteCodec.decode(deviceInfo.st_1_Devname))) {
                        isNameConflict = true;
                        break;
                    }
                }
            }
        }
        deviceName = name;
        DataCenter.getInstance().setLoginAccount(deviceName);
        return deviceName;
    }

    /**
     * Central SDK callback. msg.what picks the step and msg.arg1 is the result, negative on
     * failure. msgContent.seq is the value the search and add requests pass as their last
     * argument, which their retries use as an attempt counter.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        String str = "";
        switch (msg.what) {
            case EUIMSG.SEARCH_DEVICE:
                // arg2 holds the number of records packed in pData, and each record is unpacked
                // into a new struct.
                if (msg.arg1 >= 0) {
                    SDK_CONFIG_NET_COMMON_V2[] arr = null;
                    int length = msg.arg2;
                    arr = new SDK_CONFIG_NET_COMMON_V2[length];
                    for (int i = 0; i < length; i++) {
                        arr[i] = new SDK_CONFIG_NET_COMMON_V2();
                    }
                    ByteCodec.unpackObjects(arr, msgContent.pData);
                    for (int i = 0; i < length; i++) {
                        SDK_CONFIG_NET_COMMON_V2 device = arr[i];
                        // deviceSn is overwritten for every record. An invalid serial in any
                        // record stops the handling and shows the invalid-serial dialog, even when
                        // that record is not the awaited device.
                        deviceSn = ByteCodec.decode(device.st_14_sSn);
                        if (checkSnInvalid()) { return 0;}
                        if (!StringUtils.contrast(deviceSn, connectSn)) {
                            continue;
                        }

                        // Coming from the wireless settings page in AP mode, finding the device
                        // opens its live view directly, with the serial and type in the first of
                        // four slots, and no add takes place.
                        if (apMode && DevWirelessNetWorkSettingActivity.class.getSimpleName().equals(fromActivity)) {
                            Intent intent = new Intent(QuickConfigResultActivity.this, MonitorActivity.class);
                            String[] devIds = new String[4];
                            int[] devTypes = new int[4];
                            devIds[0] = deviceSn;
                            devTypes[0] = device.st_15_DeviceType;
                            intent.putExtra("devIds", devIds);
                            intent.putExtra("devTypes", devTypes);
                            intent.putExtra("fromActivity", QuickConfigResultActivity.class.getSimpleName());
                            startActivity(intent);
                            finish();
                            return 0;
                        }

                        // Otherwise the found device is stored as DataCenter's net config, which
                        // startAddDevice reads. A draft deviceInfo is built with the host name
                        // (the serial when the host name is empty), admin with an empty password,
                        // and port 34567. GetRandomUser then continues the add.
                        netConfig = device;
                        hostName = ByteCodec.decode(device.st_00_HostName);
                        deviceInfo = new SDBDeviceInfo();
                        if (CommonUtils.isEmpty(hostName)) {
                            hostName = deviceSn;
                        }
                        ByteCodec.copyBytes(deviceInfo.st_0_Devmac, device.st_14_sSn);
                        ByteCodec.copyStringTo(deviceInfo.st_1_Devname, hostName);
                        ByteCodec.copyStringTo(deviceInfo.st_4_loginName, "admin");
                        ByteCodec.copyStringTo(deviceInfo.st_5_loginPsw, "");
                        deviceInfo.st_6_nDMZTcpPort = 34567;
                        deviceInfo.st_7_nType = device.st_15_DeviceType;
                        deviceInfo.isOnline = true;

                        DataCenter.getInstance().setNetCommonConfig(device);
                        FunSDK.DevConfigJsonNotLogin(getFunSdkUserId(), deviceSn, "GetRandomUser", null, 0x067C, -1, 0, 8000, 0);
                        deviceFound = true;
                        break;
                    }
                    // Searches retry in sequence. A miss in search 1 schedules search 2 after 2 s,
                    // and a miss in search 2 schedules search 3. A miss in search 3 shows
                    // add_failed with a way back to MainActivity, so at most three 10-second
                    // searches run.
                    if ((msgContent.seq == 1) && deviceFound == false) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                FunSDK.DevSearchDevice(getFunSdkUserId(), 10000, 2);
                            }
                        }, 2000);
                    }
                    if ((msgContent.seq == 2) && deviceFound == false) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                FunSDK.DevSearchDevice(getFunSdkUserId(), 10000, 3);
                            }
                        }, 2000);
                    }
                    if ((msgContent.seq == 3) && deviceFound == false) {
                        DialogHelper.showTipDialog(this, FunSDK.TS("add_failed"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openPage(MainActivity.class);
                                    }
                                }, false);
                    }
                } else {
                    // A failed search hides the base loading dialog and shows the SDK error.
                    getLoadingDialog().dismiss();
                    ErrorMessageHelper.getInstance().showError(msg.what, msg.arg1, msgContent.str, true);
                }
                break;
            case EUIMSG.WIFI_CONFIG:
                // On arg1 of 1 the save toast shows and the local login is closed. The user is
                // sent to MainActivity only when the phone is already on the saved available
                // network; otherwise a dialog offers the Wi-Fi settings.
                if (msg.arg1 == 1) {
                    Toast.makeText(getApplicationContext(), FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                    loadingHelper.showMessage(FunSDK.TS("Connect_router_network"));
                    FunSDK.DevLogout(getFunSdkUserId(), "192.168.10.1", 0);
                    String availableSsid = SharedPrefsHelper.getInstance(getApplicationContext()).getString("Available_Network_SSID", "");
                    if (!getConfig().isConnected(availableSsid)) {
                        showSwitchWifiDialog(availableSsid);
                        break;
                    }
                    openPage(MainActivity.class);
                } else if (msg.arg1 == 244) {
                    countdownHandler.removeCallbacksAndMessages(null);
                    netConfig = new SDK_CONFIG_NET_COMMON_V2();
                    ByteCodec.unpack(netConfig, msgContent.pData);

                    DataCenter.getInstance().setNetCommonConfig(netConfig);
                    if (netConfig == null) {break;}
                    deviceSn = ByteCodec.decode(netConfig.st_14_sSn);
                    if (checkSnInvalid()) { return 0;}
                    FunSDK.DevStopWifiConfig();
                    CommonUtils.saveDevLoginInfo("192.168.10.1", "admin", "");
                    if (StringUtils.contrast(RouteSettingActivity.class.getSimpleName(), fromActivity)) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                radarLayout.setSearching(false);
                                startAddDevice();
                            }
                        }, 2000);
                    } else if (StringUtils.contrast(DevWirelessNetWorkSettingActivity.class.getSimpleName(), fromActivity)) {
                        radarLayout.setSearching(false);
                        Toast.makeText(getApplicationContext(), FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        radarLayout.setSearching(false);
                        Toast.makeText(getApplicationContext(), FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    }
                }
                break;
            case EUIMSG.AP_CONFIG:
                // A non-negative arg1 carries the device's net config, and startAddDevice reads it
                // from DataCenter next. The countdown stops so no timeout follows, AP config stops
                // off the main thread, and GetRandomUser is sent without login. Any exception here
                // is caught and printed, and the screen stays as it is.
                try {
                    if (msg.arg1 >= 0) {
                        new EventTracker(TrackEvent.START_WIFI_CONFIG).report();
                        countdownHandler.removeCallbacksAndMessages(null);
                        netConfig = new SDK_CONFIG_NET_COMMON_V2();
                        ByteCodec.unpack(netConfig, msgContent.pData);

                        DataCenter.getInstance().setNetCommonConfig(netConfig);

                        if (netConfig != null){
                            ThreadPool.getInstance().execute(()-> FunSDK.DevStopAPConfig());
                            radarLayout.setSearching(false);
                            fadeOutTip();

                            deviceSn = ByteCodec.decode(netConfig.st_14_sSn);
                            if (checkSnInvalid()) { return 0;}

                            loadingHelper.showMessage(FunSDK.TS("TR_Init_Dev_Config"));
                            FunSDK.DevConfigJsonNotLogin(getFunSdkUserId(), deviceSn, "GetRandomUser", null, 0x067C, -1, 0, 8000, 0);
                        }
                    }
                } catch (Exception e ) {
                    e.printStackTrace();
                }
                break;
            case EUIMSG.DEV_GET_CONFIG:
                // SystemInfo arrives after DEV_ADD, DEV_CHANGE or requestSystemInfo. A non-empty
                // token from FunSDK's local store replaces adminToken and is copied into
                // extraJsonObj before anything uses it.
                if ("SystemInfo".equals(msgContent.str)) {
                    loadingHelper.dismiss();
                    deviceSn = ByteCodec.decode(deviceInfo.st_0_Devmac);
                    String token = FunSDK.DevGetLocalEncToken(deviceSn);
                    if (!StringUtils.isStringNULL(token)) {
                        adminToken = token;
                    }
                    FunSDK.Log("DEV_GET_JSON SYSTEM_INFO arg1:"+msg.arg1);
                    if (!StringUtils.isStringNULL(adminToken)) {
                        extraJsonObj.put("AdminToken", adminToken);
                    }
                    if (checkSnInvalid()) { return 0;}
                    if (msg.arg1 >= 0) {
                        if (msgContent.pData != null) {
                            // Parsed system info is cached in DataCenter, and the hardware and
                            // software versions are saved under preference keys that end with the
                            // serial.
                            if (configHandler.getDataObj(ByteCodec.decode(msgContent.pData), SystemInfoBean.class)) {
                                SystemInfoBean systemInfo = (SystemInfoBean) configHandler.getObj();
                                DataCenter.getInstance().setSystemInfo(systemInfo.getSerialNo(), systemInfo, msg.arg2);
                                SharedPrefsHelper.getInstance(this).putString(
                                        "device_hardware" + systemInfo.getSerialNo(), systemInfo.getHardWare());
                                SharedPrefsHelper.getInstance(this).putString(
                                        "device_software" + systemInfo.getSerialNo(), systemInfo.getSoftWareVersion());
                            }
                        }
                        DataCenter.getInstance().setCurrentDevId(deviceSn);

                        // Without a token, time and time zone are pushed and the user goes to
                        // SetDevPsdActivity. isShowLoginNameEt is true only when GetRandomUser
                        // gave both a user and a password; in that case deviceInfo is also added
                        // to DataCenter if it is missing.
                        if (CommonUtils.isEmpty(adminToken)) {
                            syncDeviceTime(getFunSdkUserId(), getDevId());
                            setDeviceTimeZone(getFunSdkUserId(), getDevId());
                            Intent intent = new Intent(this, SetDevPsdActivity.class);
                            boolean isShowLoginNameEt = false;
                            if (!TextUtils.isEmpty(devUser) && !TextUtils.isEmpty(devPassword)) {
                                isShowLoginNameEt = true;
                                SDBDeviceInfo deviceinfo = DataCenter.getInstance().findDeviceInfo(deviceSn);
                                if (deviceinfo == null) {
                                    DataCenter.getInstance().addDeviceInfo(deviceInfo);
                                }
                            }
                            intent.putExtra("isShowLoginNameEt", isShowLoginNameEt);
                            intent.putExtra("fromActivity", QuickConfigResultActivity.class.getSimpleName());
                            intent.putExtra("devId", deviceSn);
                            startActivity(intent);
                            if (addDevType == 1) {
                                SharedPrefsHelper.getInstance(this).putBoolean("is_wifi_added" + deviceSn, true);
                            }
                        } else {
                            // With a token, the first SystemInfo rotates the device account. A
                            // random 8-character user and 16-character password of letters and
                            // digits, drawn from SecureRandom, replace the stored name (admin when
                            // there is none) and password. Devices that support
                            // AutoChangeRandomAcc get ChangeRandomUser with a 15 s timeout,
                            // answered as CONFIG_NOT_LOGIN; other devices go straight to the cloud
                            // code.
                            if (TextUtils.isEmpty(randomUser)) {
                                SecureRandom secureRandom = new SecureRandom();
                                randomUser = RandomStringUtils.random(8, 0, 0, true, true, null, secureRandom);
                                randomPwd = RandomStringUtils.random(16, 0, 0, true, true, null, secureRandom);

                                String oldLoginName = FunSDK.DevGetLocalUserName(deviceSn);
                                org.json.JSONObject sendJson = new org.json.JSONObject();
                                try {
                                    org.json.JSONObject jo = new org.json.JSONObject();
                                    jo.put("RandomName", !TextUtils.isEmpty(oldLoginName) ? oldLoginName : "admin");
                                    jo.put("RandomPwd", FunSDK.DevGetLocalPwd(deviceSn));
                                    jo.put("NewName", randomUser);
                                    jo.put("NewPwd", randomPwd);
                                    sendJson.put("ChangeRandomUser", jo);
                                    sendJson.put("Name", "ChangeRandomUser");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                LoadingDialog.getInstance(this).show();
                                if (supportAutoChangeRandomAcc != null && supportAutoChangeRandomAcc) {
                                    FunSDK.DevConfigJsonNotLoginPtl(getFunSdkUserId(), deviceSn, "ChangeRandomUser", sendJson.toString(), 0x067C, -1, 0, 15 * 1000, 0, 0);
                                } else {
                                    //请求获得云码
                                    requestCloudCryNum(deviceSn);
                                }
                            } else {
                                // A later SystemInfo, with randomUser already set, opens naming
                                // when DataCenter holds the device, and otherwise requests the
                                // cloud code for another add.
                                if (DataCenter.getInstance().hasAddedDevice(deviceSn)) {
                                    openSetDevName();
                                } else {
                                    requestCloudCryNum(deviceSn);
                                }
                            }
                        }
                    } else {
                        // Codes -11301 and -11318 send the user to enter the device password.
                        // Other failures show the SDK error when random credentials are known;
                        // otherwise they report the device as added and open the alarm-only guide.
                        if (msg.arg1 == -11301 || msg.arg1 == -11318) {
                            Intent intent = new Intent(this, InputDevicePsdActivity.class);
                            intent.putExtra("devId", deviceSn);
                            startActivity(intent);
                        } else {
                            if (!TextUtils.isEmpty(devUser) && !TextUtils.isEmpty(devPassword)) {
                                ErrorMessageHelper.getInstance().showError(msg.what, msg.arg1, msgContent.str, true);
                            } else {
                                Toast.makeText(this, FunSDK.TS("Add_dev_s"), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(QuickConfigResultActivity.this, AfterAddDevGuideActivity.class);
                                intent.putExtra("devId", deviceSn);
                                intent.putExtra("isJustShowAlarmSet", true);
                                startActivity(intent);
                            }
                        }
                    }
                } else if ("General.AppBindFlag".equals(msgContent.str)) {
                    // Reached only when SystemFunction reports SupportAppBindFlag. An unbound
                    // device is marked bound, the flag is written back and all accounts are
                    // unlinked, after which MPS_UNLINK continues. A device that is already bound
                    // continues at once: to SystemInfo when random credentials are known,
                    // otherwise to the cloud code. A failed or unparsable answer falls through to
                    // the unlink below.
                    FunSDK.Log("DEV_GET_JSON General.AppBindFlag arg1:" + msg.arg1);
                    deviceSn = ByteCodec.decode(deviceInfo.st_0_Devmac);
                    if (checkSnInvalid()) { return 0;}
                    HandleConfigData<DevAppBindFlagBean> configHandler = new HandleConfigData<>();
                    if (msg.arg1 >= 0) {
                        if (msgContent.pData != null) {
                            if (configHandler.getDataObj(ByteCodec.decode(msgContent.pData), DevAppBindFlagBean.class)) {
                                DevAppBindFlagBean bean = configHandler.getObj();
                                if (bean != null) {
                                    if (!bean.isBeBinded()) {
                                        bean.setBeBinded(true);
                                        FunSDK.DevSetConfigByJson(getFunSdkUserId(), deviceSn,
                                                "General.AppBindFlag", HandleConfigData.getSendData("General.AppBindFlag",
                                                        "0x08", bean), -1, 8000, 0);
                                        MpsClient.UnlinkAllAccountsOfDev(getFunSdkUserId(), deviceSn, 0);
                                        break;
                                    }
                                }
                                if (!TextUtils.isEmpty(devUser) && !TextUtils.isEmpty(devPassword)) {
                                    requestSystemInfo();
                                } else {
                                    requestCloudCryNum(deviceSn);
                                }
                                break;
                            }
                        }
                    }
                    MpsClient.UnlinkAllAccountsOfDev(getFunSdkUserId(), deviceSn, 0);
                } else if ("SystemFunction".equals(msgContent.str)) {
                    // Answer to startAddDevice's query. With SupportAppBindFlag the bind flag is
                    // read next. In every other case (no support, no data, a parse failure or an
                    // error) all accounts of the device are unlinked and MPS_UNLINK continues the
                    // chain.
                    FunSDK.Log("DEV_GET_JSON SystemFunction arg1:"+msg.arg1);
                    deviceSn = ByteCodec.decode(deviceInfo.st_0_Devmac);
                    String token = FunSDK.DevGetLocalEncToken(deviceSn);
                    if (!StringUtils.isStringNULL(token)) {
                        adminToken = token;
                    }
                    if (!StringUtils.isStringNULL(adminToken)) {
                        extraJsonObj.put("AdminToken", adminToken);
                    }
                    if (checkSnInvalid()) { return 0;}
                    if (msg.arg1 >= 0) {
                        if (msgContent.pData != null) {
                            HandleConfigData configHandler = new HandleConfigData<>();
                            if (configHandler.getDataObj(ByteCodec.decode(msgContent.pData), SystemFunctionBean.class)) {
                                SystemFunctionBean functionInfo = (SystemFunctionBean) configHandler.getObj();
                                if (functionInfo != null) {
                                    if (functionInfo.OtherFunction.SupportAppBindFlag) {
                                        FunSDK.DevGetConfigByJson(getFunSdkUserId(), deviceSn,
                                                "General.AppBindFlag", 1024, -1, 8000, 0);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    MpsClient.UnlinkAllAccountsOfDev(getFunSdkUserId(), deviceSn, 0);
                    if (msg.arg1 < 0) {
                        if (statsEnabled) {
                            new EventTracker(TrackEvent.WIFI_GET_SYSTEM_FUNCTION_ERROR)
                                    .put("error_code", msg.arg1).report();
                        }
                    }
                }
                break;
            case EUIMSG.DEV_ADD:
                // Result of SysAddDevice. For type 1 the is_wifi_added flag is stored before the
                // serial is checked.
                deviceSn = ByteCodec.decode(deviceInfo.st_0_Devmac);

                if (addDevType == 1) {
                    SharedPrefsHelper.getInstance(this).putBoolean("is_wifi_added" + deviceSn, true);
                }

                if (checkSnInvalid()) { return 0;}
                if (msg.arg1 < 0) {
                    if (statsEnabled) {
                        new EventTracker(TrackEvent.WIFI_SYS_ADD_DEV_ERROR)
                                .put("error_code", msg.arg1).report();
                    }
                }
                FunSDK.Log("SYS_ADD_DEVICE arg1:"+msg.arg1);
                // Failures other than -604101: -200004 and -99992 count as an existing
                // registration, which sets the master account and continues below like a success.
                // -604128 shows an alert that closes the screen. Any other code retries with the
                // same extras while seq is below 3, so seq 0 to 2 each retry once, and a failure
                // at seq 3, the fourth attempt, shows the error.
                if (msg.arg1 < 0 && msg.arg1 != -604101) {
                    if (-200004 == msg.arg1 || -99992 == msg.arg1) {
                        deviceAdded = true;
                        if (TextUtils.isEmpty(devUser) && TextUtils.isEmpty(devPassword)) {
                            CommonUtils.saveDevLoginInfo(deviceSn, FunSDK.DevGetLocalUserName(deviceSn), "");
                        }
                        FunSDK.SysSetDevMasterAccount(getFunSdkUserId(), deviceSn, FunSDK.GetFunStrAttr(12), 0);
                    } else if (-604128 == msg.arg1) {
                        DialogHelper.showAlertDialog(this, FunSDK.TS("TR_Error_Add_Device_Failed_Illegal_Verification_Code"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                        break;
                    } else {
                        if (msgContent.seq < 3) {
                            if (DataCenter.getInstance().isLoggedIn(this)) {
                                if (!StringUtils.isStringNULL(cloudCryNum)) {
                                    FunSDK.SysAddDevice(getFunSdkUserId(), ByteCodec.pack(deviceInfo), "ma=true&delOth=true&cryNum="+cloudCryNum, !StringUtils.isStringNULL(adminToken) ? extraJsonObj.toJSONString() : "", msgContent.seq + 1);
                                } else {
                                    FunSDK.SysAddDevice(getFunSdkUserId(), ByteCodec.pack(deviceInfo), "ma=true&delOth=true", !StringUtils.isStringNULL(adminToken) ? extraJsonObj.toJSONString() : "", msgContent.seq + 1);
                                }
                            } else {
                                FunSDK.SysAddDevice(getFunSdkUserId(), ByteCodec.pack(deviceInfo), "", StringUtils.isStringNULL(adminToken) ? "" : extraJsonObj.toJSONString(), msgContent.seq + 1);
                            }
                        } else {
                            ErrorMessageHelper.getInstance().showError(msg.what, msg.arg1, msgContent.str, true);
                        }
                        break;
                    }
                } else {
                    // Success, or -604101. A device not yet in DataCenter is appended and gets its
                    // cache time in seconds. Otherwise, when the device is already present or the
                    // code is -604101, the login is saved with the local user name and an empty
                    // password if there is no local token, and the master account is set. Except
                    // for -604101, the cache time is also updated.
                    if (msg.arg1 != -604101 && !DataCenter.getInstance().containsDevice(deviceSn)) {
                        deviceAdded = true;
                        DataCenter.getInstance().getDeviceInfos().add(deviceInfo);
                        FunSDK.SysModifyCacheDevInfo(deviceSn, System.currentTimeMillis() / 1000,0,0, "");
                    } else {
                        deviceAdded = true;
                        String token = FunSDK.DevGetLocalEncToken(deviceSn);

                        if (StringUtils.isStringNULL(token)) {
                            CommonUtils.saveDevLoginInfo(deviceSn, FunSDK.DevGetLocalUserName(deviceSn), "");
                        }
                        FunSDK.SysSetDevMasterAccount(getFunSdkUserId(), deviceSn, FunSDK.GetFunStrAttr(12), 0);
                        if (msg.arg1 != -604101) {
                            FunSDK.SysModifyCacheDevInfo(deviceSn, System.currentTimeMillis() / 1000,0,0, "");
                        }
                    }
                }

                // Success events: type 1 reports the Wi-Fi event and AP linking the AP event.
                // Types other than 5 report the QR event only after a QR connection, and type 5
                // reports the LAN event.
                if (addDevType == 1) {
                    new EventTracker(TrackEvent.WIFI_SYS_ADD_DEV_SUCCESS).report();
                } else if (linkByAp) {
                    new EventTracker(TrackEvent.AP_SYS_ADD_DEV_SUCCESS).report();
                } else if (addDevType != 5){
                    if (qrCodeConnected) {
                        new EventTracker(TrackEvent.QR_SYS_ADD_DEV_SUCCESS).report();
                    }
                }  else {
                    new EventTracker(TrackEvent.LAN_SYS_ADD_DEV_SUCCESS).report();
                }

                // Every path that gets here marks the device as current, posts EventBus event 5
                // and asks for SystemInfo, which decides the next page; time and time zone are
                // pushed as well.
                loadingHelper.showMessage(FunSDK.TS("TR_Init_Dev_Config"));
                DataCenter.getInstance().setCurrentDevId(deviceSn);
                DataCenter.getInstance().setDeviceType(deviceInfo.st_7_nType);
                CacheUtils.markDeviceAdded(deviceSn);
                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(5, deviceSn, deviceInfo.st_7_nType));

                FunSDK.DevGetConfigByJson(getFunSdkUserId(),deviceSn,
                        "SystemInfo", 1024, -1, 8000, 0);
                syncDeviceTime(getFunSdkUserId(), deviceSn);
                setDeviceTimeZone(getFunSdkUserId(), deviceSn);
                break;
            case EUIMSG.SET_MASTER_ACCOUNT:
                // A successful master-account set posts EventBus event 5 again for the same
                // device.
                if (msg.arg1 >= 0) {
                    deviceSn = ByteCodec.decode(deviceInfo.st_0_Devmac);
                    if (checkSnInvalid()) { return 0;}
                    org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(5, deviceSn, deviceInfo.st_7_nType));
                }
                break;
            case EUIMSG.DEV_CHANGE:
                // Handled like the end of DEV_ADD: SystemInfo is requested and the time and time
                // zone are pushed.
                deviceSn = ByteCodec.decode(deviceInfo.st_0_Devmac);
                if (checkSnInvalid()) { return 0;}
                FunSDK.DevGetConfigByJson(getFunSdkUserId(),deviceSn,
                        "SystemInfo", 1024, -1, 8000, 0);
                syncDeviceTime(getFunSdkUserId(), deviceSn);
                setDeviceTimeZone(getFunSdkUserId(), deviceSn);
                break;
            case EUIMSG.MPS_UNLINK:
                // Unlinking continues the chain whatever its result: to SystemInfo when random
                // credentials are known, otherwise to the cloud code.
                if (!TextUtils.isEmpty(devUser) && !TextUtils.isEmpty(devPassword)) {
                    requestSystemInfo();
                } else {
                    requestCloudCryNum(deviceSn);
                }
                break;
            case EUIMSG.DEV_CMD:
                // The cloud code is optional. On an empty answer or a parse error cloudCryNum
                // keeps its earlier value, and without one the add leaves out cryNum. Logged-in
                // users send the ma and delOth options, others an empty option string, and the
                // AdminToken JSON is added only when adminToken is set.
                if (msgContent.str.equals("GetCloudCryNum")) {
                    String json = ByteCodec.decode(msgContent.pData);

                    if (!StringUtils.isStringNULL(json)) {
                        try {
                            cloudCryNum = JSON.parseObject(json).getJSONObject("GetCloudCryNum").getString("CloudCryNum");
                            Log.d("cry--->", "OnFunSDKResult: CloudCryNum" + cloudCryNum);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (DataCenter.getInstance().isLoggedIn(this)) {
                        if (!StringUtils.isStringNULL(cloudCryNum)) {
                            FunSDK.SysAddDevice(getFunSdkUserId(), ByteCodec.pack(deviceInfo), "ma=true&delOth=true&cryNum="+cloudCryNum, !StringUtils.isStringNULL(adminToken) ? extraJsonObj.toJSONString() : "", 0);
                        } else {
                            FunSDK.SysAddDevice(getFunSdkUserId(), ByteCodec.pack(deviceInfo), "ma=true&delOth=true", !StringUtils.isStringNULL(adminToken) ? extraJsonObj.toJSONString() : "", 0);
                        }
                    } else {
                        FunSDK.SysAddDevice(getFunSdkUserId(), ByteCodec.pack(deviceInfo), "", StringUtils.isStringNULL(adminToken) ? "" : extraJsonObj.toJSONString(), 0);
                    }
                }
                break;
            case EUIMSG.CONFIG_NOT_LOGIN:
                // Answers to config requests sent without login; pData holds the JSON text.
                str = ByteCodec.decode(msgContent.pData);
                FunSDK.Log("DEV_CONFIG_JSON_NOT_LOGIN str:"+msgContent.str);
                if (StringUtils.contrast(msgContent.str, "ChangeRandomUser")) {
                    // A failed rotation still goes on to the cloud code, using the old
                    // credentials.
                    if (msg.arg1 < 0) {
                        //请求获得云码
                        requestCloudCryNum(deviceSn);
                    } else {
                        // A returned AdminToken is adopted and stored locally with the new random
                        // login, then the cloud code is requested. Without one, the new login
                        // (admin when randomUser is empty) is saved and SystemInfo is read again;
                        // there the set randomUser stops a second rotation.
                        JSONObject jsonObj = JSON.parseObject(str);
                        String token = null;
                        if (jsonObj.containsKey("AdminToken")) {
                            token = jsonObj.getString("AdminToken");
                        }
                        if (token != null) {
                            adminToken = token;
                            extraJsonObj.put("AdminToken", token);
                            CommonUtils.saveDevLoginInfo(deviceSn, randomUser, randomPwd);
                            FunSDK.DevLogout(getFunSdkUserId(), deviceSn, 0);
                            FunSDK.DevSetLocalEncToken(deviceSn, token);

                            //请求获得云码
                            requestCloudCryNum(deviceSn);
                        } else {
                            CommonUtils.saveDevLoginInfo(deviceSn, TextUtils.isEmpty(randomUser) ? "admin" : randomUser, randomPwd);
                            FunSDK.DevLogout(getFunSdkUserId(), deviceSn, 0);
                            requestSystemInfo();
                        }
                    }
                } else if (StringUtils.contrast(msgContent.str, "GetRandomUser")) {
                    // Info is decrypted with the serial into the device's user and password, and
                    // only a pair with both parts set is saved and used for the add. Whatever the
                    // answer, startAddDevice runs next unless the serial is invalid, so a missing
                    // or unreadable answer falls back to admin with an empty password.
                    if (!CommonUtils.isEmpty(str)) {
                        try {
                            JSONObject root = JSON.parseObject(str);
                            if (root != null) {
                                JSONObject getRandomUser = root.getJSONObject("GetRandomUser");
                                if (getRandomUser != null) {
                                    String loginAccountInfo = getRandomUser.getString("Info");
                                    supportAutoChangeRandomAcc = getRandomUser.getBoolean("AutoChangeRandomAcc");
                                    // Reads the serial from DataCenter's net config, which every
                                    // config path (the QR one too) sets first; any exception here
                                    // is caught and the add still proceeds.
                                    deviceSn = ByteCodec.decode(DataCenter.getInstance().getNetCommonConfig().st_14_sSn);
                                    if (supportAutoChangeRandomAcc != null) {
                                        SharedPrefsHelper.getInstance(this).putBoolean("support_AutoChangeRandomAcc" + deviceSn, supportAutoChangeRandomAcc);
                                    }
                                    if (checkSnInvalid()) { return 0;}
                                    String DecPwdStr = CommonUtils.decryptDevInfo(deviceSn, loginAccountInfo);
                                    if (!CommonUtils.isEmpty(DecPwdStr)) {
                                        PasswordBean loginInfo = PasswordBean.decEncode(DecPwdStr);
                                        if (loginInfo != null) {
                                            devUser = loginInfo.getUser();
                                            devPassword = loginInfo.getPwd();
                                        }
                                        if (!TextUtils.isEmpty(devUser) && !TextUtils.isEmpty(devPassword)) {
                                            CommonUtils.saveDevLoginInfo(deviceSn, devUser, devPassword);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (msg.arg1 < 0) {
                        if (statsEnabled) {
                            new EventTracker(TrackEvent.WIFI_GET_RANDOM_CONFIG_ERROR)
                                    .put("error_code", msg.arg1).report();
                        }
                    }
                    startAddDevice();
                }
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Reads SystemInfo for deviceInfo's serial, so deviceInfo must already be set by
     * startAddDevice or the search branch.
     */
    public final void requestSystemInfo() {
        FunSDK.DevGetConfigByJson(getFunSdkUserId(),deviceInfo.getSN(),
                "SystemInfo", 1024, -1, 8000, 0);
    }

    /**
     * Builds the final deviceInfo from DataCenter's net config and replaces any draft from the
     * search. It uses the generated name, the random credentials when both are known or else admin
     * with an empty password, port 34567 and the reported type, and saves the same login locally.
     * A user who is not logged in and has no random credentials goes straight to the cloud code;
     * everyone else goes through SystemFunction first.
     */
    public final void startAddDevice() {
        configManager.stop();
        SDK_CONFIG_NET_COMMON_V2 config = DataCenter.getInstance().getNetCommonConfig();
        if (config != null) {
            deviceSn = ByteCodec.decode(config.st_14_sSn);
            if (checkSnInvalid()) { return;}

            CloudSessionHelper.beforeAddDevice(this, deviceSn);

            // The user cannot dismiss the loading dialog during the add.
            loadingHelper.setCancelable(false);
            loadingHelper.showMessage(FunSDK.TS("Adding_device"));

            //添加设备
            deviceInfo = new SDBDeviceInfo();
            ByteCodec.copyStringTo(deviceInfo.st_0_Devmac, deviceSn);
            ByteCodec.copyStringTo(deviceInfo.st_1_Devname, generateDeviceName(config.st_15_DeviceType));
            if (!TextUtils.isEmpty(devUser) && !TextUtils.isEmpty(devPassword)) {
                ByteCodec.copyStringTo(deviceInfo.st_4_loginName,devUser);
                ByteCodec.copyStringTo(deviceInfo.st_5_loginPsw, devPassword);
                CommonUtils.saveDevLoginInfo(deviceSn, devUser, devPassword);
            } else {
                ByteCodec.copyStringTo(deviceInfo.st_4_loginName, "admin");
                ByteCodec.copyStringTo(deviceInfo.st_5_loginPsw, "");
                CommonUtils.saveDevLoginInfo(deviceSn, "admin", "");
            }
            deviceInfo.st_6_nDMZTcpPort = 34567;
            deviceInfo.st_7_nType = config.st_15_DeviceType;
            if (!DataCenter.getInstance().isLoggedIn(this)
                    && (TextUtils.isEmpty(devUser) || TextUtils.isEmpty(devPassword))) {
                //请求获得云码
                requestCloudCryNum(deviceSn);
            } else { //获取是否支持AppBindFlag

                FunSDK.DevGetConfigByJson(getFunSdkUserId(), deviceSn,
                        "SystemFunction", 1024, -1, 8000, 0);
            }
        } else {
            Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true and shows a dialog that closes the screen when deviceSn fails
     * CommonUtils.isSnValid; every caller stops its step on true.
     */
    public final boolean checkSnInvalid() {
        if (!CommonUtils.isSnValid(deviceSn)) {
            DialogHelper.showTipDialog(QuickConfigResultActivity.this, FunSDK.TS("sn_invalid"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, false);
            return true;
        }
        return false;
    }

    /**
     * Raises the window to full brightness so the QR code is easier to read.
     */
    @Override
    public void setMaxBrightness() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = 1f;
        getWindow().setAttributes(lp);
    }

    /**
     * BRIGHTNESS_OVERRIDE_NONE gives brightness control back to the system setting.
     */
    @Override
    public void restoreBrightness() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(lp);
    }

    /**
     * Wraps the view from initTroubleDialog in a dialog that cannot be cancelled; the button and
     * the close icon both dismiss it and close this screen.
     */
    public final void showConnectFailedDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(QuickConfigResultActivity.this);
        builder.setView(troubleView);
        troubleDialog = builder.create();
        troubleDialog.setCancelable(false);

        troubleBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                troubleDialog.dismiss();
                finish();
            }
        });
        troubleCloseIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                troubleDialog.dismiss();
                finish();
            }
        });
        troubleDialog.show();
    }

    /**
     * Runs when the countdown reaches 0. AP mode stops Wi-Fi config and offers retry. Otherwise AP
     * config stops off the main thread, retry replaces cancel and the QR button, a timeout event
     * is reported, and a failure sound plays in Vietnamese, Japanese or the default language. The
     * trouble dialog then opens, and it is reused when it exists, so troubleView stays in one
     * dialog.
     */
    public final void onConfigTimeout() {
        if (apMode){
            FunSDK.DevStopWifiConfig();
            descriptionTv.setText(FunSDK.TS(""));
            radarLayout.setSearching(false);
            cancelBtn.setVisibility(View.GONE);
            retryBtn.setVisibility(View.VISIBLE);
        } else {
            ThreadPool.getInstance().execute(()-> FunSDK.DevStopAPConfig());
            radarLayout.setSearching(false);
            descriptionTv.setText(FunSDK.TS(""));
            cancelBtn.setVisibility(View.GONE);
            retryBtn.setVisibility(View.VISIBLE);
            squareCodeBtn.setVisibility(View.GONE);
            new EventTracker(TrackEvent.WIFI_CONFIG_TIMEOUT).report();

            if (isVietnamese()) {
                playNotificationSound(R.raw.connected_failed_vita, FunSDK.TS("connected_failed"), "Connection router failed, please reconnect");
            } else if (isJapanese()){
                playNotificationSound(R.raw.connected_failed_ja, FunSDK.TS("connected_failed"), "Connection router failed, please reconnect");
            } else {
                playNotificationSound(R.raw.connected_failed, FunSDK.TS("connected_failed"), "Connection router failed, please reconnect");
            }
            if(troubleDialog == null){
                showConnectFailedDialog();
            } else {
                troubleDialog.show();
            }
            fadeOutTip();
        }
    }

    /**
     * Offered when the settings were saved but the phone is not on the saved network. Cancel
     * closes this screen and opens MainActivity; the other choice opens the system Wi-Fi settings.
     */
    public final void showSwitchWifiDialog(String wifiName) {
        DialogHelper.showChoiceDialog(this, String.format(FunSDK.TS("TR_Switch_WiFi_F"), wifiName), FunSDK.TS("cancel"), FunSDK.TS("System_wifi_setting"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        openPage(MainActivity.class);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                },false);
    }

    /**
     * QR dialog result. On success AP config stops, the serial is read from DataCenter's net
     * config, and GetRandomUser continues the add as in the AP path. On failure QR config restarts
     * with the same key after 100 ms unless the screen is gone.
     */
    @Override
    public void onQrCodeConfigResult(boolean connected) {
        if (connected) {
            qrCodeConnected = true;
            fadeOutTip();
            ThreadPool.getInstance().execute(()-> FunSDK.DevStopAPConfig());
            radarLayout.setSearching(false);
            deviceSn = ByteCodec.decode(DataCenter.getInstance().getNetCommonConfig().st_14_sSn);
            if (checkSnInvalid()) { return;}
            FunSDK.DevConfigJsonNotLogin(getFunSdkUserId(), deviceSn, "GetRandomUser", null, 0x067C, -1, 0, 8000, 0);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyed()) {
                        configManager.startConfig(configManager.getConfigKey());
                    }
                }
            }, 100);
            qrCodeConnected = false;
        }
    }

    @Override
    public void onFlagChanged(boolean flag) { }
}
