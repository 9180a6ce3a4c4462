/*
 * Runs Bluetooth pairing of a device, from the BLE link through to binding it to the account, with
 * a 180-second countdown bounding the whole run. initData opens the BLE link. On a good link,
 * startReconnectTimer sends the Wi-Fi credentials and reconnects every five seconds until the
 * device acknowledges. The device's later reply is parsed off the main thread and handed to
 * handler, which builds an SDBDeviceInfo and starts a chain of FunSDK requests whose replies
 * return through OnFunSDKResult in order: GetRandomUser, optionally ChangeRandomUser, SystemInfo,
 * GetCloudCryNum, then SysAddDevice. Fields such as deviceSn, deviceInfo, adminToken and
 * bleCmdSent carry state between these callbacks, so each step relies on the earlier ones having
 * filled them.
 */
package com.sydevia.activity.adddevice;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.bluetooth.XMBleData;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.XTitleBar;
import com.sydevia.MainActivity;
import com.sydevia.data.DevicePojo;
import com.sydevia.data.MessageEvent;
import com.sydevia.data.PasswordBean;
import com.sydevia.widget.RadarSearchLayout;

import app.base.BaseActivity;
import app.base.ErrorMessageHelper;
import app.base.PresenterActivity;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.codec.ByteCodec;
import app.common.util.hex.HexUtils;
import app.sdk.device.manager.cache.CacheUtils;
import app.core.device.DeviceManager;
import app.device.bean.BleDeviceInfo;
import app.device.ble.BleCallback;
import app.device.ble.BleManager;
import app.device.status.DeviceStatusManager;
import app.log.AppLog;
import app.dialog.DialogHelper;
import app.core.stats.EventTracker;
import app.core.stats.TrackEvent;
import app.widget.dialog.loading.LoadingDialog;

import io.reactivex.disposables.Disposable;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.RandomStringUtils;
import org.json.JSONException;

/**
 * Extends PresenterActivity without attaching a presenter, since needsPresenterAttach returns
 * false, and receives every FunSDK reply through OnFunSDKResult.
 */
public class AddDeviceByBlueToothActivity extends PresenterActivity {
    public XTitleBar titleBar;
    public TextView countdownText;
    public RadarSearchLayout radarLayout;
    public TextView bleConnectText;
    public TextView sendMsgText;
    public TextView connectingText;
    public TextView connectSuccessText;
    public LoadingDialog loadingDialog;
    public ScanResult scanResult;
    public DhcpInfo dhcpInfo;
    public SDBDeviceInfo deviceInfo;
    /**
     * Filled from the SDK's local login on the first sendChangeRandomUser call and kept
     * afterwards, so any later call sends the same old credentials.
     */
    public String savedUser;
    public String savedPwd;
    /**
     * New credentials generated only when the device reports AutoChangeRandomAcc as true: 8 and 16
     * alphanumeric characters drawn with SecureRandom.
     */
    public String randomUser;
    /**
     * Stays null when the GetRandomUser reply lacks the key; only a non-null value is written to
     * preferences, and only true triggers an account change.
     */
    public Boolean autoChangeRandomAcc;
    public String randomPwd;
    public String deviceName;
    /**
     * Created and started in initViews and set to null by stopCountdown; while it is null,
     * handleConnectFailure makes no further connect attempts.
     */
    public CountDownHelper countDownHelper;
    /**
     * Whole-run limit in seconds; initViews turns it into 180000 ms with one tick per second.
     */
    public int timeoutSeconds = 180;
    /**
     * Taken from the intent and formatted into wifiKey, which is used both to find the scan result
     * and as the SSID sent over BLE.
     */
    public String wifiName = "";
    public String wifiKey;
    public String wifiPassword;
    /**
     * Created by startReconnectTimer only while null, and cancelled and nulled by
     * stopReconnectTimer, so the next successful link can create a new one.
     */
    public Timer reconnectTimer;

    /**
     * Becomes true when the device answers command 2 with code 0x01; after that a command-2
     * payload is taken as the Wi-Fi result rather than an acknowledgement. Cleared on each timed
     * reconnect and in onDestroy.
     */
    public boolean bleCmdSent = false;
    public DevicePojo devicePojo;
    /**
     * Disposed as soon as the first connect code arrives, so each connectBle subscription acts on
     * a single result.
     */
    public Disposable connectDisposable;
    public String deviceSn;
    public String devicePwd;
    public String deviceUser;
    /**
     * Set from the GetCloudCryNum reply. While it is null or empty, the first SysAddDevice sends
     * no options and the retries send ma=true&delOth=true without cryNum.
     */
    public String cloudCryNum;
    /**
     * Set from the BLE result and again from a ChangeRandomUser reply; SysAddDevice passes
     * tokenJson only when this is non-empty.
     */
    public String adminToken = "";
    /**
     * Receives an AdminToken entry only from a ChangeRandomUser reply that carries a token.
     */
    public JSONObject tokenJson = new JSONObject();

    {
        new HandleConfigData<>();
    }

    /**
     * initViews must run before initData: it binds radarLayout, which initData uses, and starts
     * the countdown that connect failures check.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.activity_add_dev_by_bluetooth_result);
        initViews();
        initData();
        initTitleBar();
    }

    @Override
    public boolean needsPresenterAttach() {
        return false;
    }

    @Override
    public void onStateChanged(boolean state) {
    }

    /**
     * Dispatches each FunSDK reply by msg.what and then by the request name in msgContent.str;
     * msg.arg1 carries the result code, negative on failure. Every path returns 0.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case EUIMSG.DEV_CMD: {
                switch (msgContent.str) {
                    // Last step before binding, answering requestCloudCryNum. A parse failure is
                    // only logged and leaves cloudCryNum null, so the add below takes the plain
                    // path.
                    case "GetCloudCryNum": {
                        String bodyString = ByteCodec.decodeUtf8Text(msgContent.pData);
                        if (!StringUtils.isStringNULL(bodyString)) {
                            try {
                                JSONObject jsonObject = JSON.parseObject(bodyString);
                                cloudCryNum = jsonObject.getJSONObject("GetCloudCryNum").getString("CloudCryNum");

                                Log.d("pairing--->", "OnFunSDKResult: CloudCryNum" + cloudCryNum);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        Log.d("pairing--->", "OnFunSDKResult: CloudCryNum" + cloudCryNum);

                        // Without a local encrypted token for the SN, binding is abandoned: the
                        // dialog's button closes the page and no SysAddDevice is sent.
                        if (TextUtils.isEmpty(FunSDK.DevGetLocalEncToken(deviceInfo.getSN()))) {
                            loadingDialog.dismiss();
                            DialogHelper.showConfirmDialogSimple(AddDeviceByBlueToothActivity.this, FunSDK.TS("TR_Blue_pairing_failed_miss_token"), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                            break;

                        }

                        // With a logged-in account and a cryNum, the add carries
                        // ma=true&delOth=true&cryNum=…; otherwise the options string is empty.
                        // Sequence 0 starts the retry count that DEV_ADD reads back.
                        if (DataCenter.getInstance().isLoggedIn(AddDeviceByBlueToothActivity.this) && !StringUtils.isStringNULL(cloudCryNum)) {
                            FunSDK.SysAddDevice(getFunSdkUserId(), ByteCodec.pack(deviceInfo), "ma=true&delOth=true&cryNum=" + cloudCryNum, StringUtils.isStringNULL(adminToken) ? "" : tokenJson.toJSONString(), 0);
                        } else {
                            FunSDK.SysAddDevice(getFunSdkUserId(), ByteCodec.pack(deviceInfo), "", StringUtils.isStringNULL(adminToken) ? "" : tokenJson.toJSONString(), 0);
                        }
                        break;
                    }
                }
                break;
            }
            //收到获取到的用户名密码
            case EUIMSG.CONFIG_NOT_LOGIN: {

                // Reply to sendChangeRandomUser. On success the new random credentials are saved,
                // the session is dropped with DevLogout, and a returned AdminToken replaces the
                // local token. A failed change still continues to SystemInfo.
                if (StringUtils.contrast(msgContent.str, "ChangeRandomUser")) {
                    String json = ByteCodec.decodeUtf8Text(msgContent.pData);
                    if (msg.arg1 >= 0) {
                        JSONObject jsonObject = JSON.parseObject(json);
                        String token = null;
                        if (jsonObject.containsKey("AdminToken")) {
                            token = jsonObject.getString("AdminToken");
                        }
                        if (token != null) {
                            adminToken = token;
                            tokenJson.put("AdminToken", token);
                            CommonUtils.saveDevLoginInfo(deviceSn, randomUser, randomPwd);
                            FunSDK.DevLogout(getFunSdkUserId(), deviceSn, 0);
                            FunSDK.DevSetLocalEncToken(deviceSn, token);
                            Log.e("SDK_LOG", "ChangeRandomUser jsonToken updated");
                        } else {
                            // With no token in the reply, the random user, or admin when none is
                            // set, is saved together with the random password.
                            CommonUtils.saveDevLoginInfo(deviceSn, TextUtils.isEmpty(randomUser) ? "admin" : randomUser, randomPwd);
                            FunSDK.DevLogout(getFunSdkUserId(), deviceSn, 0);
                        }
                    }
                    // The chain moves on to SystemInfo, whose reply triggers requestCloudCryNum.
                    FunSDK.DevGetConfigByJson(getFunSdkUserId(), ByteCodec.decodeUtf8Text(deviceInfo.st_0_Devmac), "SystemInfo", 1024, -1, 8000, 0);

                } else if (StringUtils.contrast(msgContent.str, "GetRandomUser")) {
                    String json = ByteCodec.decodeUtf8Text(msgContent.pData);
                    if (!CommonUtils.isStringEmpty(json)) {
                        try {
                            JSONObject jsonObject = JSON.parseObject(json);
                            if (jsonObject != null) {
                                JSONObject getRandomUser = jsonObject.getJSONObject("GetRandomUser");
                                if (getRandomUser != null) {
                                    String info = getRandomUser.getString("Info");
                                    autoChangeRandomAcc = getRandomUser.getBoolean("AutoChangeRandomAcc");
                                    if (autoChangeRandomAcc != null) {
                                        SharedPrefsHelper.getInstance(this).put("support_AutoChangeRandomAcc" + deviceSn, autoChangeRandomAcc);
                                    }
                                    // An invalid SN stops the chain here, leaving the dialog from
                                    // checkSnValid.
                                    if (checkSnValid()) return 0;
                                    String userPwdJson = CommonUtils.decryptDevInfo(deviceSn, info);
                                    if (!CommonUtils.isStringEmpty(userPwdJson)) {
                                        PasswordBean pwdBean = PasswordBean.decEncode(userPwdJson);
                                        if (pwdBean != null) {
                                            deviceUser = pwdBean.getUser();
                                            devicePwd = pwdBean.getPwd();
                                        }
                                        if (!TextUtils.isEmpty(deviceUser) && !TextUtils.isEmpty(devicePwd)) {
                                            CommonUtils.saveDevLoginInfo(deviceSn, deviceUser, devicePwd);
                                        }
                                    }

                                    // When the device allows it, a fresh random account replaces
                                    // the one just read, and the chain resumes in the
                                    // ChangeRandomUser reply instead of below.
                                    if (autoChangeRandomAcc != null && autoChangeRandomAcc) {
                                        randomUser = RandomStringUtils.random(8, 0, 0, true, true, null, new SecureRandom());
                                        randomPwd = RandomStringUtils.random(16, 0, 0, true, true, null, new SecureRandom());
                                        sendChangeRandomUser(deviceSn, randomUser, randomPwd);
                                        return 0;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Reached when the reply is empty or unparsable, lacks GetRandomUser, or
                    // AutoChangeRandomAcc is not true. A failed request is tracked but the flow
                    // still continues.
                    FunSDK.DevGetConfigByJson(getFunSdkUserId(), ByteCodec.decodeUtf8Text(deviceInfo.st_0_Devmac), "SystemInfo", 1024, -1, 8000, 0);
                    if (msg.arg1 < 0) {
                        new EventTracker(TrackEvent.BLUETOOTH_GET_RANDOM_CONFIG_ERROR).addParam("error_code", msg.arg1).report();
                    }
                }
                break;
            }
            case EUIMSG.DEV_GET_CONFIG: {
                // SystemInfo only sequences the flow: its result, good or bad, leads to
                // requestCloudCryNum.
                if ("SystemInfo".equals(msgContent.str)) {
                    Log.d(BaseActivity.TAG, "OnFunSDKResult: " + msg.toString());
                    requestCloudCryNum(deviceSn);
                    if (msg.arg1 < 0) {
                        new EventTracker(TrackEvent.BLUETOOTH_GET_SYSTEM_INFO_ERROR).addParam("error_code", msg.arg1).report();
                    }
                }
                break;
            }
            case EUIMSG.DEV_ADD: { /************************************** 添加设备 ***********************************/
                // The SN is re-read from deviceInfo and marked as added in preferences before the
                // result is checked.
                deviceSn = ByteCodec.decodeUtf8Text(deviceInfo.st_0_Devmac);
                SharedPrefsHelper.getInstance(AddDeviceByBlueToothActivity.this).put("is_wifi_added" + deviceSn, true);

                if (msg.arg1 < 0) {
                    new EventTracker(TrackEvent.BLUETOOTH_SYS_ADD_DEV_FAILED).addParam("error_code", msg.arg1).report();
                }
                if (checkSnValid()) return 0;
                // -604101 is handled like success but skips the name page. A success for an SN
                // that DataCenter already holds also goes straight to MainActivity.
                if (msg.arg1 >= 0 || msg.arg1 == -604101) {
                    if (msg.arg1 != -604101 && !DataCenter.getInstance().containsDevice(deviceSn)) {
                        new EventTracker(TrackEvent.BLUETOOTH_SYS_ADD_DEV_SUCCESS).report();
                        loadingDialog.dismiss();
                        connectSuccessText.setVisibility(View.VISIBLE);

                        // The new device joins DataCenter's list and its cache entry gets the
                        // current Unix time in seconds before SetDevNameActivity opens.
                        DataCenter.getInstance().getDeviceInfos().add(deviceInfo);
                        Log.d(BaseActivity.TAG, "OnFunSDKResult: " + deviceSn);
                        FunSDK.SysModifyCacheDevInfo(deviceSn, System.currentTimeMillis() / 1000, 0, 0, "");

                        Intent intent = new Intent(this, SetDevNameActivity.class);
                        intent.putExtra("devId", deviceSn);
                        intent.putExtra("isJustShowAlarmSet", false);
                        startActivity(intent);
                        stopCountdown();
                        finish();
                    } else {
                        openPage(MainActivity.class);
                        finish();
                    }
                } else if (-200004 == msg.arg1 || msg.arg1 == -99992) {
                    if (TextUtils.isEmpty(deviceUser) && TextUtils.isEmpty(devicePwd)) {
                        String deviceUser = FunSDK.DevGetLocalUserName(deviceSn);
                        CommonUtils.saveDevLoginInfo(deviceSn, deviceUser, "");
                    }
                    FunSDK.SysSetDevMasterAccount(getFunSdkUserId(), deviceSn, FunSDK.GetFunStrAttr(12), 0);
                } else if (msg.arg1 == -604126) {
                    DialogHelper.showConfirmDialogCancelable(this, FunSDK.TS("TR_Add_Device_Error_Tip"), new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            finish();
                        }
                    }, false);
                    return 0;
                } else if (msg.arg1 == -604128) {
                    DialogHelper.showConfirmDialogSimple(this, FunSDK.TS("TR_Error_Add_Device_Failed_Illegal_Verification_Code"), new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            finish();
                        }
                    });
                    return 0;
                } else {
                    // Other failures retry with seq+1 while seq is below 3. The first call uses 0,
                    // so up to three retries follow it, and a failure at seq 3 shows the error.
                    // When logged in, retries send ma=true&delOth=true, adding cryNum when it is
                    // known.
                    if (msgContent.seq < 3) {
                        if (DataCenter.getInstance().isLoggedIn(AddDeviceByBlueToothActivity.this)) {
                            if (tokenJson != null) {
                                if (!StringUtils.isStringNULL(cloudCryNum)) {
                                    FunSDK.SysAddDevice(getFunSdkUserId(), ByteCodec.pack(deviceInfo), "ma=true&delOth=true&cryNum=" + cloudCryNum, tokenJson.toJSONString(), msgContent.seq + 1);

                                } else {
                                    FunSDK.SysAddDevice(getFunSdkUserId(), ByteCodec.pack(deviceInfo), "ma=true&delOth=true", tokenJson.toJSONString(), msgContent.seq + 1);
                                }
                            } else {
                                FunSDK.SysAddDevice(getFunSdkUserId(), ByteCodec.pack(deviceInfo), "ma=true&delOth=true", "", msgContent.seq + 1);
                            }
                        } else {
                            FunSDK.SysAddDevice(getFunSdkUserId(), ByteCodec.pack(deviceInfo), "", "", msgContent.seq + 1);
                        }
                    } else {
                        ErrorMessageHelper.getInstance().showError(msg.what, msg.arg1, msgContent.str, true);
                    }
                    return 0;
                }
                // Common steps for success, -604101 and the two master-account codes: mark the
                // device current, refresh its cache, post MessageEvent 5, then call
                // setDeviceTimeZone and syncDeviceTime. They also run on the name-page path, since
                // finish() only schedules the close.
                DataCenter.getInstance().setCurrentDevId(deviceSn);
                DataCenter.getInstance().setDeviceType(deviceInfo.st_7_nType);
                CacheUtils.refreshDeviceCache(deviceSn);
                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(5, deviceSn, deviceInfo.st_7_nType));

                setDeviceTimeZone(getFunSdkUserId(), deviceSn);
                syncDeviceTime(getFunSdkUserId(), deviceSn);

                break;
            }

            default:
                break;

        }

        return 0;
    }

    /**
     * Asks the device, without logging in, to swap its random account for the given pair. The old
     * name and password come from savedUser and savedPwd, and an empty old name is sent as admin.
     * The new pair is saved through DeviceManager before the request goes out. The reply arrives
     * as CONFIG_NOT_LOGIN with ChangeRandomUser.
     */
    public void sendChangeRandomUser(String deviceNum, String newRandomUser, String newRandomPwd) {
        try {
            String localUserName = FunSDK.DevGetLocalUserName(deviceNum);
            String localPwd = FunSDK.DevGetLocalPwd(deviceNum);
            if (savedPwd == null) {
                savedPwd = localPwd;
            }
            if (savedUser == null) {
                savedUser = localUserName;
            }
            String oldRandomPwd = savedPwd;
            String oldRandomUser = savedUser;
            // Builds {"ChangeRandomUser":{RandomName, RandomPwd, NewName, NewPwd},
            // "Name":"ChangeRandomUser"}; a JSONException is only logged and nothing is sent.
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            org.json.JSONObject jsonObject1 = new org.json.JSONObject();
            jsonObject1.put("RandomName", TextUtils.isEmpty(oldRandomUser) ? "admin" : oldRandomUser);
            jsonObject1.put("RandomPwd", oldRandomPwd);
            jsonObject1.put("NewName", newRandomUser);
            jsonObject1.put("NewPwd", newRandomPwd);
            jsonObject.put("ChangeRandomUser", jsonObject1);
            jsonObject.put("Name", "ChangeRandomUser");
            DeviceManager.getInstance().saveLoginInfo(deviceNum, newRandomUser, newRandomPwd);
            FunSDK.DevConfigJsonNotLoginPtl(getFunSdkUserId(), deviceNum, "ChangeRandomUser", jsonObject.toString(), 1660, -1, 0, 10000, 0, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true when deviceSn fails CommonUtils.isValidSn, after showing a dialog whose button
     * closes the page; callers return at once on true.
     */
    public final boolean checkSnValid() {
        if (!CommonUtils.isValidSn(deviceSn)) {
            DialogHelper.showConfirmDialogCancelable(this, FunSDK.TS("sn_invalid"), new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            }, false);
            return true;
        }
        return false;
    }

    public final void clearBleCmdSent() {
        bleCmdSent = false;
    }

    /**
     * Safe to call repeatedly; only a live timer is cancelled and logged.
     */
    public final void stopReconnectTimer() {
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
            AppLog.log("[APP_BEL]->", "close bleReconnectTimer");
        }
    }

    /**
     * Cancelling before nulling stops onFinish from raising the timeout dialog, and the text is
     * left at 0'.
     */
    public final void stopCountdown() {
        if (countDownHelper != null) {
            countDownHelper.cancel();
            countdownText.setText("0'");
            countDownHelper = null;
        }
    }

    /**
     * Retries the BLE connect while more than 30 seconds of the countdown remain. With 45 left it
     * reconnects; with 30 it stops both timers. Once the countdown is stopped nothing is retried.
     * Every failure is tracked with its code.
     */
    public final void handleConnectFailure(Integer errorCode) {
        if (countDownHelper != null) {
            if (countDownHelper.getSecondsLeft() > 30) {
                connectBle(devicePojo.getMac());
            } else {
                stopCountdown();
                stopReconnectTimer();
            }
        }
        new EventTracker(TrackEvent.BLUETOOTH_CONNECT_FAILED).addParam("error_code", errorCode).report();
    }

    /**
     * Runs after each successful link. Only a call made while reconnectTimer is null schedules the
     * 5-second disconnect-and-reconnect loop and sends the Wi-Fi config; links made later by that
     * loop only refresh the views.
     */
    public final void startReconnectTimer() {
        wifiKey = CommonUtils.formatSsid(wifiName);
        ScanResult wifiResult = getConfig().findScanResult(wifiKey);
        bleConnectText.setVisibility(View.VISIBLE);
        sendMsgText.setVisibility(View.VISIBLE);
        if (reconnectTimer == null) {
            reconnectTimer = new Timer();
            AppLog.log("[APP_BEL]->", "reconnect Timer start");
            reconnectTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Each tick drops the link and resets bleCmdSent, so the fresh connection must
                    // be acknowledged again before its data counts as a result.
                    BleManager.getInstance().disconnect(devicePojo.getMac());
                    clearBleCmdSent();
                    AppLog.log("[APP_BEL]->", "reconnect ble send");
                    connectBle(devicePojo.getMac());
                }
            }, 5000, 5000);
            // Falls back to "0" when wifiKey is not among the scan results.
            String capabilities = wifiResult != null ? wifiResult.capabilities : "0";
            startWifiConfig(devicePojo.getMac(), wifiKey, wifiPassword, capabilities);
        }
    }

    /**
     * Connects on an IO thread and handles the first result code on the main thread. Code 0
     * registers a listener that passes function-2 packets to processBleData, then starts the
     * reconnect timer; any other code goes to handleConnectFailure.
     */
    public final void connectBle(String mac) {
        connectDisposable = io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Integer> emitter) throws Exception {
                BleManager.getInstance().connect(mac, new BleCallback() {
                    @Override
                    public void onConnectResult(int code) {
                        super.onConnectResult(code);
                        emitter.onNext(code);
                    }
                });
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnSubscribe(new io.reactivex.functions.Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {//保证一下两个逻辑只会执行一次
                        if (firstConnect) {
                            firstConnect = false;
                            LoadingDialog.getInstance(AddDeviceByBlueToothActivity.this).show();
                        }
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Disposing on the first code means later callbacks from the same connect
                        // attempt are ignored.
                        if (connectDisposable != null) {
                            connectDisposable.dispose();
                            connectDisposable = null;
                        }
                        Log.d(BaseActivity.TAG, "accept: " + integer);
                        if (integer == 0) {
                            BleManager.getInstance().addDataListener(mac, new BleCallback() {
                                @Override
                                public void onDataReceived(String sn, XMBleData data, int error) {
                                    super.onDataReceived(sn, data, error);
                                    if (data == null) return;
                                    if (data.getFunId() == 2) {
                                        processBleData(data);
                                    }
                                }
                            });
                            startReconnectTimer();
                        } else {
                            handleConnectFailure(integer);
                        }
                    }
                });
    }

    /**
     * Sends the SSID key, password and security capabilities over BLE; the callback only reveals
     * the sent-message text.
     */
    public final void startWifiConfig(String mac, String key, String password, String capabilities) {
        BleManager.getInstance().sendWifiConfig(mac, key, password, capabilities, new BleCallback() {
            @Override
            public void onWifiConfigSent(int code) {
                super.onWifiConfigSent(code);
                sendMsgText.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Ends pairing: both timers stop first. errorType 83 shows the tip keyed
     * TR_Device_Ddd_Connect_Network_Wrong_Pwd_Error_Tip, and -1 and -2 show the empty-data tip.
     * Any other value shows nothing but is still tracked.
     */
    public final void showConnectFailDialog(String s, int errorType) {
        stopReconnectTimer();
        stopCountdown();
        if (errorType == 83) {
            DialogHelper.showConfirmDialogCancelable(this, FunSDK.TS("TR_Device_Ddd_Connect_Network_Wrong_Pwd_Error_Tip"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, false);
        }
        if (errorType == -1) {
            DialogHelper.showConfirmDialogCancelable(this, FunSDK.TS("TR_Device_Add_Connect_Wifi_Failed_With_Empty_Data"), new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            }, false);
        }
        if (errorType == -2) {
            DialogHelper.showConfirmDialogCancelable(this, FunSDK.TS("TR_Device_Add_Connect_Wifi_Failed_With_Empty_Data"), new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            }, false);
        }
        new EventTracker(TrackEvent.BLUETOOTH_CONNECT_WIFI_FAILED).addParam("error_code", errorType).report();
    }

    /**
     * Records the SN and token on devicePojo, stores the login through DeviceManager and updates
     * the device status. A null or empty SN closes the page, which is also how processBleData ends
     * after an exception.
     */
    public final void onConnectWiFiSuccess(String sn, String deviceName, String pwd, String token) {
        if (!StringUtils.isStringNULL(sn)) {
            connectingText.setVisibility(View.VISIBLE);
            devicePojo.setToken(token);
            devicePojo.setDeviceId(sn);
            adminToken = token;
            DeviceManager.getInstance().saveLoginInfo(sn, deviceName, pwd);
            Log.d(BaseActivity.TAG, "connectWiFiSuccess: " + sn);
            DeviceStatusManager.getInstance().updateDeviceStatus(null, sn);
        } else {
            finish();
        }
    }

    /**
     * Lets doOnSubscribe show the loading dialog only for the first connectBle, not for the timed
     * reconnects.
     */
    public Boolean firstConnect = true;

    /**
     * Built with the no-argument constructor during field setup, so it runs on the looper of the
     * thread creating the activity. handleBleHexData posts to it with what=1 and a HashMap holding
     * isSuccess and either devInfo or errorId.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    Log.d(BaseActivity.TAG, "handleMessage: " + Thread.currentThread().getName());
                    HashMap resultMap = (HashMap) msg.obj;
                    int errorId;
                    try {
                        boolean isSuccess = (boolean) resultMap.get("isSuccess");
                        AppLog.log("[APP_BEL]->", "BLEManger parseBleWiFiConfigResult：" + isSuccess);
                        if (isSuccess) {
                            BleDeviceInfo devInfo = (BleDeviceInfo) resultMap.get("devInfo");
                            onConnectWiFiSuccess(devInfo.getDevId(), devInfo.getUserName(), devInfo.getPassword(), devInfo.getToken());
                            devicePwd = devInfo.getPassword();
                            deviceUser = devInfo.getUserName();
                            // Must be set before getDeviceName runs below, since that method
                            // matches existing devices by deviceSn.
                            deviceSn = devInfo.getDevId();
                            adminToken = devInfo.getToken();
                            FunSDK.DevSetLocalEncToken(deviceSn, adminToken);


                            // The record binds with the BLE-reported user and password; when
                            // either is empty it uses admin with an empty password.
                            deviceInfo = new SDBDeviceInfo();
                            ByteCodec.copyStringTo(deviceInfo.st_0_Devmac, deviceSn);
                            ByteCodec.copyStringTo(deviceInfo.st_1_Devname, getDeviceName(devInfo.getDevType()));
                            if (!TextUtils.isEmpty(deviceUser) && !TextUtils.isEmpty(devicePwd)) {
                                ByteCodec.copyStringTo(deviceInfo.st_4_loginName, deviceUser);
                                ByteCodec.copyStringTo(deviceInfo.st_5_loginPsw, devicePwd);
                            } else {
                                ByteCodec.copyStringTo(deviceInfo.st_4_loginName, "admin");
                                ByteCodec.copyStringTo(deviceInfo.st_5_loginPsw, "");
                            }
                            deviceInfo.st_6_nDMZTcpPort = 34567;
                            deviceInfo.st_7_nType = devInfo.getDevType();
                            deviceInfo.isOnline = true;

                            // First step of the SDK chain; the reply arrives in OnFunSDKResult as
                            // CONFIG_NOT_LOGIN with GetRandomUser.
                            FunSDK.DevConfigJsonNotLogin(getFunSdkUserId(), deviceSn, "GetRandomUser", null, 1660, -1, 0, 8000, 0);
                        } else {
                            errorId = (int) resultMap.get("errorId");
                            AppLog.log("[APP_BEL]->", "BLEManger error: " + errorId);

                            // Only 83 keeps its own code; every other device error is reported to
                            // showConnectFailDialog as -1.
                            if (errorId == 83) {
                                showConnectFailDialog("TR_Device_Ddd_Connect_Network_Wrong_Pwd_Error_Tip", errorId);
                            } else {
                                showConnectFailDialog("配网失败：" + errorId, -1);
                            }
                        }
                    } catch (Exception e) {
                        // A map without the expected keys or types lands here and is reported as
                        // -2.
                        e.printStackTrace();
                        showConnectFailDialog("配网失败：", -2);
                    }
                }
                break;
            }
        }
    };

    /**
     * Raised by CountDownHelper.onFinish; its button opens MainActivity and closes this page.
     */
    public final void showConnectTimeout() {
        DialogHelper.showConfirmDialogCancelable(getActivity(), FunSDK.TS("TR_Device_Connect_Timeout"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(MainActivity.class);
                finish();
            }
        }, false);
    }

    /**
     * Closes the loading dialog when Wi-Fi connects to the network saved as
     * Available_Network_SSID. The SSID loses its first and last characters, so "\"Home\"" compares
     * as Home; the value must be at least two characters long.
     */
    @Override
    public void onNetworkStateChanged(NetworkInfo.DetailedState detailedState, int netWorkType, String ssid, String type) {
        switch (detailedState) {
            case CONNECTED:
                if (netWorkType == ConnectivityManager.TYPE_WIFI) {
                    String connectedWifiSsid = ssid.substring(1, ssid.length() - 1);
                    String availableNetwork_ssid = SharedPrefsHelper.getInstance(getApplicationContext()).getString("Available_Network_SSID", "");
                    if (availableNetwork_ssid.equals(connectedWifiSsid)) {
                        loadingDialog.dismiss();
                    }
                }
                break;

        }
    }

    public final void stopReconnectIfNeeded(boolean needStop) {
        if (needStop) {
            stopReconnectTimer();
        }
    }

    /**
     * Splits function-2 packets. Command 3, or command 2 after acknowledgement, carries the Wi-Fi
     * result. Command 2 before that is an acknowledgement whose first byte, two hex digits, is the
     * code: a payload starting "01" sets bleCmdSent and stops the reconnect loop, while "02" is
     * tracked as a failed response and the loop keeps reconnecting.
     */
    public final void processBleData(XMBleData data) {
        if (data == null) return;
        AppLog.log("[APP_BEL]->", "Received data from device:" + data.getContentDataHexString());
        try {
            if ((data.getCmdId() == 2 && bleCmdSent) || (data.getCmdId() == 3)) {
                handleBleHexData(data.getContentDataHexString());
            } else if (data.getCmdId() == 2) {
                int code = HexUtils.hexToInt(data.getContentDataHexString().substring(0, 2));
                if (code == 0x01) {
                    AppLog.log("[APP_BEL]->", "Bluetooth distribution network command was sent,and the device responded successfully");
                    bleCmdSent = true;
                    stopReconnectIfNeeded(true);
                } else {
                    AppLog.log("[APP_BEL]->", "Bluetooth distribution network command was sent,end the device  responded failed");
                    new EventTracker(TrackEvent.BLUETOOTH_CONNECT_RESPOND_FAILED).addParam("error_code", code).report();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            onConnectWiFiSuccess(null, null, null, null);
        }
    }

    /**
     * Sends a general device command named GetCloudCryNum with body {"Name":"GetCloudCryNum"}; the
     * reply comes back as DEV_CMD.
     */
    public final void requestCloudCryNum(String deviceSn) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Name", "GetCloudCryNum");
        FunSDK.DevCmdGeneral(getFunSdkUserId(), deviceSn, 1020, "GetCloudCryNum", 0, 8000, jsonObject.toJSONString().getBytes(), -1, 0);

    }

    /**
     * Takes the default name from the DEFAULT_DEVICE_NAME manifest metadata, falling back to a
     * translated name per device type and then to the "device" text, and makes it unique against
     * DataCenter's list. A missing metadata bundle throws inside the try and leaves the empty
     * default. The result is stored in deviceName and passed to setLoginAccount.
     */
    public final String getDeviceName(int deviceType) {
        String strName = "";
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(
                    this.getPackageName(), PackageManager.GET_META_DATA);
            strName = appInfo.metaData.getString("DEFAULT_DEVICE_NAME");
            if (strName != null) {
                strName = strName.trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (strName != null && strName.length() > 0) {
            deviceName = strName;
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
            } else if (deviceType == 0x1a) {
                deviceName = FunSDK.TS("PEEPHOLE");
            } else if (deviceType == 286457857) {
                deviceName = FunSDK.TS("DEV_CZ_IDR");
            } else if (CacheUtils.isDoorLock(deviceType)) {
                deviceName = FunSDK.TS("DEV_DOORLOCK");
            } else if (deviceType == 0x16) {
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

        // 生成不与已有设备重名的名称，已添加过的设备沿用原名称
        String tempName = deviceName;
        // Candidates are the base name with 1, 2, … appended, so even a free name gains a suffix.
        // With N devices at most N candidates can clash, so one of the N+1 tried is free. With
        // base Cam and Cam1 and Cam2 present, Cam3 is returned.
        boolean bIncludeDeviceName = true;
        int nTempValue = 1;
        int nMaxDeviceCount = DataCenter.getInstance().getDeviceInfos().size();
        while (bIncludeDeviceName && (nTempValue <= nMaxDeviceCount + 1)) {
            bIncludeDeviceName = false;
            tempName = deviceName + nTempValue;
            for (int i = 0; i < nMaxDeviceCount; i++) {
                SDBDeviceInfo info = DataCenter.getInstance()
                        .getDeviceInfoAt(i);
                if (info != null) {
                    if (StringUtils.contrast(ByteCodec.decodeUtf8Text(info.st_0_Devmac), deviceSn)) {
                        // 如果序列号相同就不改名字
                        tempName = ByteCodec.decodeUtf8Text(info.st_1_Devname);
                        break;
                    } else {
                        if (tempName.equals(ByteCodec.decodeUtf8Text(info.st_1_Devname))) {
                            bIncludeDeviceName = true;
                            break;
                        }
                    }
                }
            }
            nTempValue++;
        }
        deviceName = tempName;
        DataCenter.getInstance().setLoginAccount(deviceName);
        return deviceName;
    }

    /**
     * The BLE link is released even when pairing is still in progress, and a connect result still
     * pending is dropped, so it cannot listen or start the reconnect timer again. This relies on
     * devicePojo having been set from the intent in initData.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (connectDisposable != null) {
            connectDisposable.dispose();
            connectDisposable = null;
        }
        clearBleCmdSent();
        stopReconnectTimer();
        stopCountdown();
        BleManager.getInstance().disconnect(devicePojo.getMac());
        Log.d("pairing-->", "onDestroy: " + devicePojo.getMac());
    }

    /**
     * Reads the Wi-Fi name, password and DevicePojo from the intent and starts the first BLE
     * connect. devicePojo must be present, since connectBle, the reconnect loop and onDestroy all
     * use its MAC.
     */
    public final void initData() {
        radarLayout.setSearching(true);
        loadingDialog = LoadingDialog.getInstance(this);
        scanResult = getIntent().getParcelableExtra("wifiResult");
        dhcpInfo = getIntent().getParcelableExtra("wifiDhcp");
        wifiPassword = getIntent().getStringExtra("password");
        wifiName = getIntent().getStringExtra("WifiName");
        getIntent().getStringExtra("connectSn");
        getIntent().getBooleanExtra("isBle", false);
        devicePojo = (DevicePojo) getIntent().getSerializableExtra("devicePojo");
        new EventTracker(TrackEvent.START_BLUE_CONFIG).report();
        connectBle(devicePojo.mac);
    }

    public final void initTitleBar() { // 设置标题栏
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });
    }

    /**
     * Starting the countdown here makes the 180 seconds run from page creation, not from the first
     * connect.
     */
    public final void initViews() {
        titleBar = findViewById(R.id.add_blue_page_title);
        countdownText = findViewById(R.id.tvSecond);
        radarLayout = findViewById(R.id.rect_loading);
        bleConnectText = findViewById(R.id.tv_connect_dev_Ble);
        sendMsgText = findViewById(R.id.tv_send_msg_to_dev);
        connectingText = findViewById(R.id.tv_dev_connecting);
        connectSuccessText = findViewById(R.id.tv_dev_connect_success);
        countDownHelper = new CountDownHelper(timeoutSeconds * 1000, 1000);
        countDownHelper.start();
    }

    /**
     * A null payload ends pairing with the empty-data dialog. Otherwise parsing runs on a new
     * thread, and removing pending handler messages first means an earlier result not yet handled
     * is replaced by this one.
     */
    public final void handleBleHexData(final String hexString) {
        AppLog.log("[APP_BEL]->", "BLEManger hexData : " + hexString);
        if (hexString == null) {
            showConnectFailDialog("device_add_connect_wifi_failed_with_empty_data", -1);
            return;
        }
        loadingDialog.showMessage(FunSDK.TS("TR_Init_Dev_Config"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacksAndMessages(null);
                HashMap map = BleManager.parseWifiConfigResult(hexString);
                Message message = Message.obtain();
                message.obj = map;
                message.what = 1;
                handler.sendMessage(message);
            }
        }).start();
    }

    public final Activity getActivity() {
        return this;
    }

    /**
     * secondsLeft stays 0 until the first tick. onTick floors the remaining time, so 179400 ms
     * shows 179'. onFinish raises the timeout dialog unless stopCountdown cancelled the timer
     * first.
     */
    public class CountDownHelper extends CountDownTimer {
        public int secondsLeft;

        public CountDownHelper(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public int getSecondsLeft() {
            return secondsLeft;
        }

        @Override
        public void onFinish() {
            showConnectTimeout();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            secondsLeft = (int) (millisUntilFinished / 1000);
            countdownText.setText(String.format("%s'", secondsLeft));
        }
    }
}
