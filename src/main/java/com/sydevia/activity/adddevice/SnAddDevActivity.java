/*
 * Runs the add-device screen. A serial number reaches the form from the session key or intent,
 * from the scanner activity, or from a QR code decoded out of a picked image, and QR payloads are
 * parsed into SN, login user, password, device type and possibly a share record. submitDevice then
 * takes one of two routes: shared devices go to AddDevPresenter, which answers through
 * onAddDevResult, while other devices are packed into an SDBDeviceInfo and pushed through a chain
 * of asynchronous FunSDK calls whose replies all land in OnFunSDKResult. When logged in, that
 * chain runs SystemFunction, then optionally General.AppBindFlag and an account unlink, then
 * SysAddDevice, the DEV_ADD reply and a state query, and for some add modes with no password a
 * SystemInfo read. The fields devSn, devInfo, shareQrInfo and addDevType carry state between these
 * callbacks, so each step relies on the one before having set them.
 */
package com.sydevia.activity.adddevice;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.sdk.bean.DevAppBindFlagBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.share.DevShareQrCodeInfo;
import com.lib.sdk.bean.share.OtherShareDevUserBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ButtonCheck;
import com.ui.controls.SnEditText;
import com.ui.controls.XMSnEditText;
import com.ui.controls.XTitleBar;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;
import com.sydevia.MainActivity;
import com.sydevia.activity.account.LoginConfirmActivity;
import com.sydevia.activity.adddevice.guide.view.AfterAddDevGuideActivity;
import com.sydevia.activity.retrievepassword.view.RetrievePasswordActivity;
import com.sydevia.data.MessageEvent;
import com.sydevia.dialog.EditTextDialog;

import app.codec.ByteCodec;
import app.base.BaseActivity;
import app.base.ErrorMessageHelper;
import app.base.PermissionCheckActivity;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.base.utils.WhiteListManager;
import app.crypto.CryptoUtils;
import app.sdk.device.manager.cache.CacheUtils;
import app.widget.select.item.extra.spinner.listener.ExtraSpinnerListeners.OnExtraSpinnerItemListener;
import app.main.device.share.AddDevPresenter;
import app.main.device.share.model.AddDevResult;
import app.dialog.DialogHelper;
import app.main.popup.SplitWndSelector;
import app.main.util.QrCodeParser;
import com.tbruyelle.rxpermissions2.Permission;
import app.qrcode.image.decode.ImageUtils;
import app.qrcode.image.decode.QrDecoder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AddDevPresenter.Callback so the presenter created in initData can report
 * shared-device adds to onAddDevResult; the static instance field exposes the most recently
 * created screen.
 */
public class SnAddDevActivity extends PermissionCheckActivity implements AddDevPresenter.Callback {

    public XTitleBar titleBar;
    public XMSnEditText xmSnEditText;
    public ImageView scanButton;
    public ButtonCheck devTypeButton;
    /**
     * Container of the serial field; the device-type popup is anchored to it when shown.
     */
    public ViewGroup serialLayout;

    /**
     * Name given to the device; empty means submitDevice copies the SN bytes into the name field
     * instead. Filled by buildDeviceName after a QR scan or by the name dialog.
     */
    public String devName = "";
    /**
     * Login user written into the device record; QR payloads may replace it, handleQrCodeInfo
     * resets it to admin before parsing, and submitDevice falls back to admin when it is empty.
     */
    public String loginUser = "admin";
    public SnEditText snEditText;
    public ExtraSpinner<Integer> devTypeSpinner;
    public View rootLayout;

    /**
     * Serial number being added, read from the form by submitDevice and showDevNameDialog; the
     * FunSDK callbacks and onDestroy use it as the device key.
     */
    public String devSn;
    public AddDevPresenter addDevPresenter;
    /**
     * Device record built only in the non-shared branch of submitDevice; the SDK callbacks read
     * its st_0_Devmac and type fields and pack it for SysAddDevice, so they depend on that branch
     * having run.
     */
    public SDBDeviceInfo devInfo;
    /**
     * Decoded share QR record; when present and its device ID matches the form's SN, submitDevice
     * takes the shared route and its token is applied.
     */
    public DevShareQrCodeInfo shareQrInfo;
    public SplitWndSelector devTypePopup;
    public OtherShareDevUserBean otherShareUser;
    /**
     * Passed along to the tip dialog and the error handler; QR parsing sets it true, and the name
     * dialog and its skip path set it false before submitting.
     */
    public boolean nameConfirmed;
    /**
     * Set once the SDK or the presenter reports a successful add; onDestroy then logs the device
     * out and posts the add event.
     */
    public boolean deviceAdded;
    /**
     * Add mode; the 3 here is replaced in initData by the Add_Dev_Type extra, which defaults to 0.
     * Modes 2, 6, 7 and 8 change scanning, naming and password handling throughout the class.
     */
    public int addDevType = 3;
    /**
     * True after a share QR is accepted; it skips the name dialog and makes onDestroy post event
     * code 10 instead of 5.
     */
    public boolean isSharedDevice;
    /**
     * Holds the last screen whose onActivityCreated ran.
     */
    public static SnAddDevActivity instance;
    /**
     * Subscription for decoding a QR from a picked image; cleared as soon as its result arrives.
     */
    public Disposable qrDisposable;

    /**
     * Single entry for every FunSDK reply: msg.what picks the step, msg.arg1 carries the result
     * (negative meaning failure in the add and config branches), and msgContent.str names the
     * config for DEV_GET_CONFIG. Every path returns 0.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case EUIMSG.DEV_ADD: {
                // A non-negative arg1 means SysAddDevice succeeded.
                if (msg.arg1 >= 0) {
                    // If the device already sits in the local list, the add stops here with a tip
                    // dialog and the progress box closed; its cache timestamp is still refreshed.
                    if (DataCenter.getInstance().containsDevice(devSn)) {
                        getSessionHelper().dismissProgress(); // 关闭进度框
                        DialogHelper.showTipDialog(this, FunSDK.TS("EE_ADD_DEVICE_EXSIT_ERROR"), nameConfirmed);
                        // The timestamp argument is in seconds, hence the division of the
                        // millisecond clock by 1000.
                        FunSDK.SysModifyCacheDevInfo(devSn, System.currentTimeMillis() / 1000, 0, 0, "");
                        return 0;
                    }
                    FunSDK.SysModifyCacheDevInfo(devSn, System.currentTimeMillis() / 1000, 0, 0, "");

                    // From here the add counts as done, so onDestroy will log the device out and
                    // post the add event even if later steps fail.
                    deviceAdded = true;
                    // Asks for the device's online state; the reply arrives as DEV_STATE and
                    // finishes the flow.
                    FunSDK.SysGetDevState(getFunSdkUserId(), ByteCodec.decodeUtf8Text(devInfo.st_0_Devmac), 0);
                    FunSDK.SysModifyCacheDevInfo(devSn, System.currentTimeMillis() / 1000, 0, 0, "");
                    break;
                } else {
                    getSessionHelper().dismissProgress(); // 关闭进度框

                    // For error codes -604101 and -99992 an event with code 1 and devInfo's
                    // st_0_Devmac is posted before the generic error handling; onAddDevResult
                    // posts the same event code when a user tries to add their own shared device.
                    if (msg.arg1 == -604101 || msg.arg1 == -99992) {
                        EventBus.getDefault().post(new MessageEvent(1, ByteCodec.decodeUtf8Text(devInfo.st_0_Devmac)));
                    }
                    // The error handler receives the message type, error code, text and
                    // nameConfirmed, and the method returns without touching devInfo further.
                    ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, nameConfirmed);
                    return 0;
                }
            }
            // Opens the password setup page for the device held in devInfo.
            case EUIMSG.DEV_CHANGE: {
                Intent i = new Intent(SnAddDevActivity.this, SetDevPsdActivity.class);
                i.putExtra("devId", ByteCodec.decodeUtf8Text(devInfo.st_0_Devmac));
                startActivity(i);
                break;
            }
            case EUIMSG.DEV_STATE: {
                // 将添加的设备加入到当前设备缓存中
                boolean online = msg.arg1 > 0;
                // An arg1 above zero counts as online. The new device becomes DataCenter's current
                // device before its record is stored.
                DataCenter.getInstance().setCurrentDevId(devSn);
                // The form password is saved under admin unconditionally and again under the
                // record's login name below, so both user names resolve to it.
                String devPsd = snEditText.getDevPsd();
                CommonUtils.savePassword(devSn, "admin", devPsd);
                // devInfo stays null if submitDevice only ever took the shared branch, in which
                // case nothing is added to DataCenter here.
                if (devInfo != null) {
                    devInfo.isOnline = online;
                    CommonUtils.savePassword(devSn, ByteCodec.decodeUtf8Text(devInfo.st_4_loginName), devPsd);
                    DataCenter.getInstance().addDeviceInfo(devInfo);
                }
                //Token 赋值
                if (shareQrInfo != null &&
                        !TextUtils.isEmpty(shareQrInfo.getDt()) &&
                        DataCenter.getInstance().isLoggedIn(this)) {
                    // The share token is applied again here, matching the call in submitDevice,
                    // but only for logged-in sessions with a non-empty token.
                    FunSDK.DevSetLocalEncToken(devSn, shareQrInfo.getDt());
                }
                //密码为空时先获取设备信息
                if ((addDevType == 2
                        || addDevType == 6
                        || addDevType == 8)
                        && StringUtils.isStringNULL(devPsd)) {
                    // Modes 2, 6 and 8 with an empty password read SystemInfo first and leave the
                    // progress box open; the SystemInfo branch of DEV_GET_CONFIG takes over from
                    // there.
                    FunSDK.DevGetConfigByJson(getFunSdkUserId(), devSn, "SystemInfo", 1024, -1, 8000, 0);
                    return 0;
                }
                // Any other mode, or a non-empty password, ends the add here with a toast and a
                // jump to MainActivity.
                getSessionHelper().dismissProgress(); // 关闭进度框
                Toast.makeText(this, FunSDK.TS("Add_dev_s"), Toast.LENGTH_SHORT).show();
                openPage(MainActivity.class);
                break;
            }
            case EUIMSG.DEV_GET_CONFIG: {
                // submitDevice requests SystemFunction when logged in. Only a successful read
                // whose parsed OtherFunction reports SupportAppBindFlag leads to reading
                // General.AppBindFlag; failure, missing data, a parse failure or an unsupported
                // flag all fall through to a plain SysAddDevice.
                if ("SystemFunction".equals(msgContent.str)) {
                    if (msg.arg1 >= 0 && msgContent.pData != null) {
                        HandleConfigData<SystemFunctionBean> handleConfigData = new HandleConfigData<>();
                        if (handleConfigData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), SystemFunctionBean.class)) {
                            SystemFunctionBean systemFunctionBean = handleConfigData.getObj();
                            if (systemFunctionBean != null && systemFunctionBean.OtherFunction.SupportAppBindFlag) {
                                FunSDK.DevGetConfigByJson(getFunSdkUserId(), ByteCodec.decodeUtf8Text(devInfo.st_0_Devmac), "General.AppBindFlag", 1024, -1, 8000, 0);
                                return 0;
                            }
                        }
                    }
                    // Plain add with empty option strings; the reply comes back as DEV_ADD.
                    FunSDK.SysAddDevice(getFunSdkUserId(), ByteCodec.pack(devInfo), "", "", 0);
                } else if ("General.AppBindFlag".equals(msgContent.str)) {
                    if (msgContent.pData != null) {
                        HandleConfigData<DevAppBindFlagBean> appBindFlagBeanHandleConfigData = new HandleConfigData<>();
                        if (appBindFlagBeanHandleConfigData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), DevAppBindFlagBean.class)) {
                            DevAppBindFlagBean devAppBindFlagBean = appBindFlagBeanHandleConfigData.getObj();
                            // An unbound device is marked bound, the flag is written back, and all
                            // accounts are unlinked from it; the add then waits for MPS_UNLINK. A
                            // bound device or an unreadable flag goes straight to a plain add.
                            if (devAppBindFlagBean != null && !devAppBindFlagBean.isBeBinded()) {
                                devAppBindFlagBean.setBeBinded(true);
                                // The send data wraps the bean under the General.AppBindFlag name,
                                // with the 0x08 argument passed as given.
                                String sendData = HandleConfigData.getSendData("General.AppBindFlag", "0x08", devAppBindFlagBean);
                                FunSDK.DevSetConfigByJson(getFunSdkUserId(), ByteCodec.decodeUtf8Text(devInfo.st_0_Devmac), "General.AppBindFlag", sendData, -1, 8000, 0);

                                // The return below keeps SysAddDevice from running here;
                                // MPS_UNLINK issues it later with extra options instead.
                                MpsClient.UnlinkAllAccountsOfDev(getFunSdkUserId(), ByteCodec.decodeUtf8Text(devInfo.st_0_Devmac), 0);
                                return 0;
                            }
                        }
                    }
                    FunSDK.SysAddDevice(getFunSdkUserId(), ByteCodec.pack(devInfo), "", "", 0);
                } else if ("SystemInfo".equals(msgContent.str)) {
                    // The SystemInfo read is issued by the DEV_STATE branch for modes 2, 6 or 8
                    // when the password is empty.
                    if (msg.arg1 >= 0) {
                        SystemInfoBean systemInfoBean = null;
                        HandleConfigData<SystemInfoBean> configData = new HandleConfigData<>();
                        String strJson = "";
                        if (msgContent.pData != null) {
                            strJson = ByteCodec.decodeUtf8Text(msgContent.pData);
                            if (configData.getDataObj(strJson, SystemInfoBean.class)) {
                                systemInfoBean = configData.getObj();
                                // Caches the channel info keyed by the reported serial number and
                                // saves hardware and software strings under a fixed prefix plus
                                // that serial number, e.g. device_hardware followed by the SN.
                                DataCenter.getInstance().setChannelFlagAndInfo(systemInfoBean.getSerialNo(), systemInfoBean, msg.arg2);
                                //保存设备的软硬件配置
                                SharedPrefsHelper.getInstance(this).putString("device_hardware" + systemInfoBean.getSerialNo(), systemInfoBean.getHardWare());
                                SharedPrefsHelper.getInstance(this).putString("device_software" + systemInfoBean.getSerialNo(), systemInfoBean.getSoftWareVersion());
                            }
                        }
                        //同步设备时区和时间
                        setDeviceTimeZone(getFunSdkUserId(), devSn);
                        // Time zone and time are pushed to devSn even when the reply carried no
                        // data.
                        syncDeviceTime(getFunSdkUserId(), devSn);
                        //根据设备信息更新设备类型
                        if (addDevType == 6 &&
                                systemInfoBean != null &&
                                devInfo.st_7_nType != systemInfoBean.getDeviceType()) {
                            // In mode 6, a device whose reported type differs from the stored one
                            // gets the reported type and a SysChangeDevInfo call; otherwise the
                            // password setup page opens.
                            devInfo.st_7_nType = systemInfoBean.getDeviceType();
                            FunSDK.SysChangeDevInfo(getFunSdkUserId(), ByteCodec.pack(devInfo), "", "", 0);
                        } else {
                            Intent i = new Intent(SnAddDevActivity.this, SetDevPsdActivity.class);
                            i.putExtra("devId", ByteCodec.decodeUtf8Text(devInfo.st_0_Devmac));
                            startActivity(i);
                        }
                    } else if (msg.arg1 == -11318 || msg.arg1 == -11301) {
                        // Error codes -11318 and -11301 open the password input page, passing the
                        // add mode along.
                        Intent i = new Intent(SnAddDevActivity.this, InputDevicePsdActivity.class);
                        i.putExtra("devId", ByteCodec.decodeUtf8Text(devInfo.st_0_Devmac));
                        i.putExtra("Add_Dev_Type", addDevType);
                        startActivity(i);
                    } else {
                        // Any other failure still shows the add toast and opens the guide page
                        // limited to alarm settings.
                        Toast.makeText(this, FunSDK.TS("Add_dev_s"), Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(SnAddDevActivity.this, AfterAddDevGuideActivity.class);
                        i.putExtra("devId", ByteCodec.decodeUtf8Text(devInfo.st_0_Devmac));
                        i.putExtra("isJustShowAlarmSet", true);
                        startActivity(i);
                    }
                    // Closes the progress box for every SystemInfo reply, success or failure.
                    getSessionHelper().dismissProgress(); // 关闭进度框
                }
                break;
            }
            case EUIMSG.MPS_UNLINK: {
                // Follows UnlinkAllAccountsOfDev from the AppBindFlag branch; this add passes the
                // ma=true&delOth=true options.
                FunSDK.SysAddDevice(getFunSdkUserId(), ByteCodec.pack(devInfo), "ma=true&delOth=true", "", 0);
                break;
            }
            default:
                break;
        }
        return 0;
    }

    /**
     * Starts the add for the SN now in the form. An invalid SN closes the screen, unlike
     * showDevNameDialog, which keeps it open.
     */
    public final void submitDevice() {
        devSn = snEditText.getDevSn();
        if (!CommonUtils.isValidSn(devSn)) {
            Toast.makeText(this, FunSDK.TS("sn_invalid"), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The progress box opened here is closed by OnFunSDKResult or onAddDevResult, depending on
        // the route.
        getSessionHelper().showProgress(FunSDK.TS("Adding_device"));
        // The shared route needs a share record whose device ID matches the SN; otherwise the SN
        // is treated as an ordinary device even if a share record is held.
        if (shareQrInfo != null && StringUtils.contrast(devSn, shareQrInfo.getDevId())) {
            // Shared devices need an account session; a local session gets a toast and the screen
            // closes.
            if (DataCenter.getInstance().isLoggedIn(this)) {
                //Token 赋值
                if (!TextUtils.isEmpty(shareQrInfo.getDt())) {
                    FunSDK.DevSetLocalEncToken(devSn, shareQrInfo.getDt());
                }
                // The presenter receives SN, sharer user ID, login name, password, type and
                // permissions, and answers through onAddDevResult.
                addDevPresenter.addDevice(devSn, shareQrInfo.getUserId(), shareQrInfo.getLoginName(),
                        shareQrInfo.getPwd(), shareQrInfo.getDevType(), shareQrInfo.getPermissions());
            } else {
                Toast.makeText(this, FunSDK.TS("TR_Local_Login_Not_Add_Shared_Dev_Tip"), Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            // A fresh record is built on each submit, so a retried add starts from an empty
            // record.
            devInfo = new SDBDeviceInfo();
            ByteCodec.copyStringTo(devInfo.st_0_Devmac, devSn);
            ByteCodec.copyStringTo(devInfo.st_4_loginName, TextUtils.isEmpty(loginUser) ? "admin" : loginUser);
            // With no chosen name the SN bytes are copied straight into the name field.
            if (devName.equals("")) {
                ByteCodec.copyBytes(devInfo.st_1_Devname, devInfo.st_0_Devmac);
            } else {
                ByteCodec.copyStringTo(devInfo.st_1_Devname, devName);
            }
            ByteCodec.copyStringTo(devInfo.st_5_loginPsw, snEditText.getDevPsd());
            // A negative type, such as the -1 left by a QR with no type, is stored as 0.
            devInfo.st_7_nType = Math.max(snEditText.getType(), 0);

            // Logged-in sessions probe SystemFunction first so the bind flag can be handled; local
            // sessions add at once.
            if (DataCenter.getInstance().isLoggedIn(this)) {
                FunSDK.DevGetConfigByJson(getFunSdkUserId(), devSn, "SystemFunction", 1024, -1, 8000, 0);
            } else {
                FunSDK.SysAddDevice(getFunSdkUserId(), ByteCodec.pack(devInfo), "", "", 0);
            }
        }
    }

    /**
     * Handles an account-login QR; onActivityResult calls it only in mode 7. The text after the
     * first = is decrypted into JSON that must hold loginOs, and any failure along the way,
     * including a missing segment or key, lands in the catch and closes the screen.
     */
    public final void handleLoginQrCode(String url) {
        String code;
        String loginOs;
        try {
            String[] parts = url.split("=");
            code = CryptoUtils.decrypt(parts[1], "SFpASnVGZW5nMjAy", false);
            JSONObject jsonObject = new JSONObject(code);
            loginOs = jsonObject.getString("loginOs");
            // An empty loginOs returns without a toast and without closing the screen.
            if (TextUtils.isEmpty(loginOs)) {
                return;
            }
            // Logged-in users continue on LoginConfirmActivity, which receives the raw URL rather
            // than the decrypted text; this screen then closes.
            if (DataCenter.getInstance().isLoggedIn(this)) {
                Intent intent = new Intent(this, LoginConfirmActivity.class);
                intent.putExtra("loginOs", loginOs);
                intent.putExtra("code", url);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(this, FunSDK.TS("TR_Authorize_need_login_tips"), Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, FunSDK.TS("TR_Invalid_QR_code_information"), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Handles an http QR that is not a login code. A shareInfo parameter is decoded into a share
     * record; otherwise the sv parameter is decoded into a query string with sn, user and pwd.
     * Either way the form is filled, and a known type triggers an immediate submit.
     */
    public final void handleShareQrCode(String url) {
        String sn = "";
        String pwd = "";
        int type = -1;

        HashMap<String, String> parsedParams = QrCodeParser.parseParams(url);
        if (parsedParams.containsKey("shareInfo")) {
            String strShareInfo = parsedParams.get("shareInfo");
            String deShareInfo = FunSDK.DecGeneralDevInfo(strShareInfo);
            shareQrInfo = JSON.parseObject(deShareInfo, DevShareQrCodeInfo.class);
            if (shareQrInfo != null) {

                // Share QRs need an account session: confirming posts event code 3, cancelling
                // closes the screen, and either way the form stays untouched.
                if (!DataCenter.getInstance().isLoggedIn(this)) {
                    DialogHelper.showConfirmCancelDialogCancelable(this, FunSDK.TS("TR_Add_Shared_Dev_QrCode_For_Account"),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    EventBus.getDefault().post(new MessageEvent(3));
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            }, false);
                    return;
                }
                // Share codes expire after 30 * 60 = 1800 seconds. For example, a code stamped at
                // 1000 and read at 2801 is 1801 seconds old and is rejected.
                long nowTime = System.currentTimeMillis() / 1000;
                long shareTimes = shareQrInfo.getShareTimes();
                if (nowTime - shareTimes > 30 * 60) {
                    Toast.makeText(this, FunSDK.TS("Msg_Code_Invalid"), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                sn = shareQrInfo.getDevId();
                pwd = shareQrInfo.getPwd();
                type = shareQrInfo.getDevType();
                // Marks the add as shared, which skips the name dialog and changes onDestroy's
                // event code.
                isSharedDevice = true;
            }
        } else { //带 SN 信息的二维码
            // Without sv there is no device data to decode, so the screen closes.
            if (!parsedParams.containsKey("sv")) {
                Toast.makeText(this, FunSDK.TS("sn_invalid"), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            String strSnInfo = parsedParams.get("sv");
            String deSnInfo = FunSDK.DecQRCodeDevInfo(strSnInfo);

            // The decoded text is parsed with the same query-string parser as the outer URL; a
            // null map leaves sn, user and pwd unset, which fails the check below.
            HashMap<String, String> decParsedParams = QrCodeParser.parseParams(deSnInfo);
            String strSn = null;
            String strUser = null;
            String strPwd = null;
            if (decParsedParams != null) {
                strSn = decParsedParams.get("sn");
                strUser = decParsedParams.get("user");
                strPwd = decParsedParams.get("pwd");
            }
            if (strSn != null && strSn.length() > 0 && CommonUtils.isValidSn(strSn)) {
                if (!TextUtils.isEmpty(strUser)) {
                    loginUser = strUser;
                }
                if (!StringUtils.isStringNULL(strPwd)) {
                    // QR passwords get an MD5_ prefix, e.g. abc becomes MD5_abc, while an absent
                    // password leaves pwd empty.
                    pwd = "MD5_" + strPwd;
                }
                // The type comes from the outer URL's dt parameter, not from the decoded text; a
                // non-numeric value is logged and leaves the type at -1.
                if (parsedParams.containsKey("dt")) {
                    String strDt = parsedParams.get("dt");
                    try {
                        type = Integer.parseInt(strDt);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                sn = strSn;
            } else {
                Toast.makeText(this, FunSDK.TS("sn_invalid"), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        // The SN is lowercased and written to the field both as device SN and as visible text.
        snEditText.setDevSn(sn.toLowerCase());
        snEditText.setText(snEditText.getDevSn());
        snEditText.setDevPsd(pwd);
        // In mode 6 a missing type falls back to the constant initData also uses for modes 6 and
        // 8; the local type stays negative, so the auto-submit below does not run and the user
        // must press add.
        if (type < 0 && addDevType == 6) {
            snEditText.setType(0x12310001);
        } else {
            snEditText.setType(type);
        }
        // buildDeviceName reads the type back from the field, so the mode 6 fallback affects the
        // chosen name.
        devName = buildDeviceName(snEditText.getDevSn(), snEditText.getType());
        nameConfirmed = true;
        // Only a known type hides the password row and submits without waiting for the user.
        if (type >= 0) {
            setViewVisibility2(R.id.connect_fast_config_pwd_ll, View.INVISIBLE);
            submitDevice();
        }
    }

    /**
     * Handles scanned text that is neither a valid SN nor an http URL, and the text decoded from a
     * picked image. DecDevInfo is expected to yield comma-separated fields: SN, user, password,
     * type and an optional share time.
     */
    public final void handleQrCodeInfo(String url) {
        // Covers the empty string the image decoder delivers when it finds no code.
        if (StringUtils.isStringNULL(url)) {
            Toast.makeText(this, FunSDK.TS("sn_invalid"), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        String sn = null;
        String pwd = "";
        int type = -1;
        // Reset so a user from an earlier scan is not carried into this one.
        loginUser = "admin";
        try {
            String deUrl = FunSDK.DecDevInfo(url);
            String[] params = deUrl.split(",");
            // Fewer than four fields or an invalid first field means the text is not a device
            // code. In mode 7 the raw text goes to the lookup in fetchSnFromUrl, whose answer
            // arrives through handler; other modes close the screen.
            if (params.length < 4 || !CommonUtils.isValidSn(params[0])) {
                if (addDevType == 7) {
                    Intent intent = new Intent();
                    intent.putExtra("Scan_QrCode_Result", url);
                    fetchSnFromUrl(url);
                } else {
                    Toast.makeText(this, FunSDK.TS("sn_invalid"), Toast.LENGTH_LONG).show();
                    Log.d(BaseActivity.TAG, "dealWithQRCodeInfo: 1111");
                    finish();
                }
                return;
            }

            // A numeric fifth field is a share time in seconds, and 0 disables the expiry. For
            // example, a share time of 3000 read at 5000 is 2000 seconds old, over the 1800 limit,
            // so the code is refused.
            if (params.length >= 5 && CommonUtils.isNumeric(params[4])) {
                long nowTime = System.currentTimeMillis() / 1000;
                long shareTimes = Long.parseLong(params[4]);
                if (shareTimes > 0 && nowTime - shareTimes > 30 * 60) {
                    Toast.makeText(this, FunSDK.TS("Msg_Code_Invalid"), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
            }

            // Field 0 is the SN, fields 1 and 2 the user and password, field 3 the type; a
            // non-numeric type throws and is reported as an invalid SN by the catch.
            sn = params[0];
            if (params.length > 2) {
                loginUser = params[1];
                pwd = params[2];
            }
            if (params.length > 3) {
                type = Integer.parseInt(params[3]);
            }
            if (TextUtils.isEmpty(deUrl) || !CommonUtils.isValidSn(sn)) {
                if (url.startsWith("https://d.devlink.example")
                        || url.startsWith("http://d.devlink.example")) {
                    HashMap<String, String> parseParams = QrCodeParser.parseParams(url);
                    if (parseParams.containsKey("shareInfo")) {
                        String strShareInfo = parseParams.get("shareInfo");
                        String deShareInfo = FunSDK.DecGeneralDevInfo(strShareInfo);
                        shareQrInfo = JSON.parseObject(deShareInfo, DevShareQrCodeInfo.class);
                        if (shareQrInfo == null) {
                            Toast.makeText(this, FunSDK.TS("sn_invalid"), Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }

                        if (!DataCenter.getInstance().isLoggedIn(this)) {
                            DialogHelper.showConfirmCancelDialogCancelable(this, FunSDK.TS("TR_Add_Shared_Dev_QrCode_For_Account"),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            EventBus.getDefault().post(new MessageEvent(3));
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    }, false);
                            return;
                        }

                        long nowTime = System.currentTimeMillis() / 1000;
                        long shareTimes = shareQrInfo.getShareTimes();
                        if (nowTime - shareTimes > 30 * 60) {
                            Toast.makeText(this, FunSDK.TS("Msg_Code_Invalid"), Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }
                        sn = shareQrInfo.getDevId();
                        pwd = shareQrInfo.getPwd();
                        type = shareQrInfo.getDevType();
                        isSharedDevice = true;
                    } else { //带 SN 信息的二维码
                        if (!parseParams.containsKey("sv")) {
                            Toast.makeText(this, FunSDK.TS("sn_invalid"), Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }
                        String strSnInfo = parseParams.get("sv");
                        String deSnInfo = FunSDK.DecQRCodeDevInfo(strSnInfo);

                        HashMap<String, String> decParsedParams = QrCodeParser.parseParams(deSnInfo);
                        String strSn = null;
                        String strUser = null;
                        String strPwd = null;
                        if (decParsedParams != null) {
                            strSn = decParsedParams.get("sn");
                            strUser = decParsedParams.get("user");
                            strPwd = decParsedParams.get("pwd");
                        }

                        if (strSn != null && strSn.length() > 0 && CommonUtils.isValidSn(strSn)) {
                            if (!TextUtils.isEmpty(strUser)) {
                                loginUser = strUser;
                            }
                            if (!StringUtils.isStringNULL(strPwd)) {
                                pwd = "MD5_" + strPwd;
                            }
                            if (parseParams.containsKey("dt")) {
                                String strDt = parseParams.get("dt");
                                try {
                                    type = Integer.parseInt(strDt);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            sn = strSn;
                        } else {
                            Toast.makeText(this, FunSDK.TS("sn_invalid"), Toast.LENGTH_SHORT).show();
                            if (addDevType == 7) {
                                finish();
                            }
                        }
                    }
                } else {
                    Toast.makeText(this, FunSDK.TS("sn_invalid"), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
            }
            // Fills the form and may auto-submit exactly as the tail of handleShareQrCode does.
            snEditText.setDevSn(sn.toLowerCase());
            snEditText.setText(snEditText.getDevSn());
            snEditText.setDevPsd(pwd);
            if (type < 0 && addDevType == 6) {
                snEditText.setType(0x12310001);
            } else {
                snEditText.setType(type);
            }
            devName = buildDeviceName(snEditText.getDevSn(), snEditText.getType());
            nameConfirmed = true;
            if (type >= 0) {
                setViewVisibility2(R.id.connect_fast_config_pwd_ll, View.INVISIBLE);
                submitDevice();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, FunSDK.TS("sn_invalid"), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Presenter callback for the shared route. The progress box closes for any result, but only
     * ADD_DEVICE_FROM_SHARED results are acted on.
     */
    @Override
    public void onAddDevResult(AddDevResult result) {
        getSessionHelper().dismissProgress(); // 关闭进度框
        if (result != null && result.getType() == AddDevPresenter.Type.ADD_DEVICE_FROM_SHARED) {
            if (result.isSuccess()) {
                deviceAdded = true;
                if (shareQrInfo != null) {
                    // A successful shared add is recorded locally as an OtherShareDevUserBean
                    // built from the share record, with share state 1 and the chosen device name.
                    otherShareUser = new OtherShareDevUserBean();
                    otherShareUser.setDevId(shareQrInfo.getDevId());
                    otherShareUser.setDevType("" + shareQrInfo.getDevType());
                    otherShareUser.setPassword(shareQrInfo.getPwd());
                    otherShareUser.setUsername(shareQrInfo.getLoginName());
                    otherShareUser.setShareState(1);
                    otherShareUser.setDevName(devName);
                    otherShareUser.setDevPermissions(shareQrInfo.getPermissions());
                    // A device token, when present, is stored as a JSON object with a single
                    // AdminToken key mapped to the token.
                    if (!StringUtils.isStringNULL(shareQrInfo.getDt())) {
                        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                        try {
                            jsonObject.put("AdminToken", shareQrInfo.getDt());
                            otherShareUser.setDeviceToken(jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    DataCenter.getInstance().addSharedDevice(this, otherShareUser);
                }
                Toast.makeText(this, FunSDK.TS("Add_dev_s"), Toast.LENGTH_SHORT).show();
                openPage(MainActivity.class);
            } else {
                // Trying to add one's own shared device shows a dialog leading to MainActivity and
                // posts event code 1 with the device ID, the same code DEV_ADD posts for two
                // specific errors.
                if (result.getReason() == AddDevPresenter.Reason.CAN_NOT_ADD_DEV_FOR_YOURSELF) {
                    DialogHelper.showConfirmDialogSimple(this,
                            FunSDK.TS("CAN_NOT_ADD_DEV_FOR_YOURSELF"),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openPage(MainActivity.class);
                                }
                            });
                    EventBus.getDefault().post(new MessageEvent(
                            1,
                            shareQrInfo.getDevId()));
                } else if (result.getReason() == AddDevPresenter.Reason.DELETE_FROM_SHARED) {
                    // A DELETE_FROM_SHARED reason gets its own dialog, also leading to
                    // MainActivity; any other failure only shows a toast and leaves the screen
                    // open.
                    DialogHelper.showConfirmDialogSimple(this,
                            FunSDK.TS("TR_Delete_From_Shared"),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openPage(MainActivity.class);
                                }
                            });
                } else {
                    Toast.makeText(this, FunSDK.TS("Add_dev_f"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Picks a display name for a new device. The base name comes from the DEFAULT_DEVICE_NAME
     * manifest meta-data, else from a type-based string, and a counter from 1 upward is appended
     * until the name clashes with no listed device. If the SN is already listed, that device's
     * current name is returned instead.
     */
    public final String buildDeviceName(String sn, int type) {
        String strName = null;
        String defName = null;
        try {
            String packageName = getPackageName();
            // Missing meta-data makes metaData null, and the resulting exception is caught so the
            // type-based fallback applies.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            defName = appInfo.metaData.getString("DEFAULT_DEVICE_NAME");
            if (defName != null)
                defName = defName.trim();
        } catch (Exception e) {
            e.printStackTrace();
            defName = null;
        }
        // The type comparisons run in order, so the door-lock check only sees types not matched by
        // the earlier literals.
        if (StringUtils.isStringNULL(defName)) {
            if (type == 6 || type == 601) {
                defName = FunSDK.TS("xiao_yu_dian");
            } else if (type == 7) {
                defName = FunSDK.TS("ji_qi_ren");
            } else if (type == 11) {
                defName = FunSDK.TS("xiao_huang_ren");
            } else if (type == 9) {
                defName = FunSDK.TS("device_feye");
            } else if (type == 10) {
                defName = FunSDK.TS("device_fbulb");
            } else if (type == 5) {
                defName = FunSDK.TS("device_beye");
            } else if (type == 23) {
                defName = FunSDK.TS("device_drum");
            } else if (type == 21) {
                defName = FunSDK.TS("Device_door_bell");
            } else if (type == 26) {
                defName = FunSDK.TS("PEEPHOLE");
            } else if (type == 0x11130001) {
                defName = FunSDK.TS("DEV_CZ_IDR");
            } else if (CacheUtils.isDoorLock(type)) {
                defName = FunSDK.TS("DEV_DOORLOCK");
            } else if (type == 22) {
                defName = FunSDK.TS("BULLET_ED");
            } else if (type == 0x11310030) {
                defName = FunSDK.TS("BULLET_EB");
            } else if (type == 0x11310029) {
                defName = FunSDK.TS("BULLET_EC");
            } else if (type == 0x11310028) {
                defName = FunSDK.TS("BULLET_EG");
            } else {
                defName = FunSDK.TS("device");
            }
        }
        // With n listed devices at most n names can clash, so trying suffixes 1 to n + 1 always
        // finds a free one. Example: with base1 and base2 listed, n = 2, both clash and base3 is
        // returned.
        boolean repeat = true;
        int listsize = DataCenter.getInstance().getDeviceInfos().size();
        for (int index = 1; repeat && index <= listsize + 1; index++) {
            strName = defName + index;
            repeat = false;
            for (int i = 0; i < listsize; i++) {
                // 判断当前添加的设备是否已经在列表中
                if (sn.equals(ByteCodec.decodeUtf8Text(DataCenter.getInstance().getDeviceInfos().get(i).st_0_Devmac))) {
                    // A device with the same SN stops the search and reuses its stored name.
                    repeat = false;
                    strName = ByteCodec.decodeUtf8Text(DataCenter.getInstance().getDeviceInfos().get(i).st_1_Devname);
                    break;
                }
                // A name match moves on to the next suffix.
                if (strName.equals(ByteCodec.decodeUtf8Text(DataCenter.getInstance().getDeviceInfos().get(i).st_1_Devname))) {
                    repeat = true;
                    break;
                }
            }
        }
        // The chosen name is also passed to DataCenter.setLoginAccount before being returned.
        DataCenter.getInstance().setLoginAccount(strName);
        return strName;
    }

    /**
     * Prefills the form and sets up the add mode. Must run after findViews, since it uses the
     * field and the type button.
     */
    public final void initData() {
        // A valid SN held as DataCenter's session key prefills the form once and is then cleared
        // so later screens do not reuse it.
        if (DataCenter.getInstance().getSessionKey() != null
                && CommonUtils.isValidSn(DataCenter.getInstance().getSessionKey())) {
            snEditText.setText(DataCenter.getInstance().getSessionKey());
            DataCenter.getInstance().setSessionKey(null);
        }

        Intent intent = getIntent();
        addDevType = intent.getIntExtra("Add_Dev_Type", 0x00);
        // Any non-zero mode adjusts the type button, presets the type for modes 6 and 8, and opens
        // the scanner at once with request code 1, whose result is handled in onActivityResult.
        if (addDevType != 0) {
            if (addDevType == 2) {
                devTypeButton.setVisibility(View.GONE);
            } else if (addDevType == 3) {
                devTypeButton.setVisibility(View.VISIBLE);
            } else if (addDevType == 6) {
                devTypeButton.setVisibility(View.GONE);
                snEditText.setType(0x12310001);
            } else if (addDevType == 8) {
                devTypeButton.setVisibility(View.GONE);
                snEditText.setType(0x12310001);
            } else if (addDevType == 7) {
                devTypeButton.setVisibility(View.GONE);
            }
            //直接打开二维码扫描
            Intent intent1 = new Intent(SnAddDevActivity.this, GoogleScanQRCodeActivity.class);
            intent1.putExtra("Add_Dev_Type", addDevType);
            startActivityForResult(intent1, 1);
        } else {
            // Mode 0 instead prefills from a devId extra when it is a valid SN.
            String devId = intent.getStringExtra("devId");
            if (CommonUtils.isValidSn(devId)) {
                snEditText.setText(devId);
            }
        }
        // The presenter reports back to this activity through the Callback interface.
        addDevPresenter = new AddDevPresenter(this, this);
    }

    /**
     * Order matters: findViews builds the type spinner, initData needs the views and may launch
     * the scanner, and bindListeners attaches to the spinner and views created before it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sn_add_device);
        instance = this;
        findViews();
        initData();
        bindListeners();
    }

    /**
     * Bound to the main looper so results from fetchSnFromUrl's network callbacks can show toasts
     * and dialogs. msg.obj is cast to VerifyInfo for every code, so senders must always supply
     * one.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RetrievePasswordActivity.VerifyInfo verifyInfo = (RetrievePasswordActivity.VerifyInfo) msg.obj;
            switch (msg.what) {
                // Codes 0 and 1 mean a verification code was sent to the phone or email in
                // VerifyInfo's contact; the screen then closes.
                case 0:
                    Toast.makeText(SnAddDevActivity.this, FunSDK.TS("RegCode_Send_To") + " " + verifyInfo.getContact(), Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case 1:
                    Toast.makeText(SnAddDevActivity.this, FunSDK.TS("RegCode_Send_To") + " " + verifyInfo.getContact(), Toast.LENGTH_LONG).show();
                    finish();
                    break;
                // Code 2 shows the security code in a dialog that closes the screen when
                // confirmed.
                case 2:
                    DialogHelper.showConfirmDialogCancelable(SnAddDevActivity.this, FunSDK.TS("TR_Verification_Code") + "\n" + verifyInfo.getContact(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, false);
                    break;
                // Code 3 is any lookup failure; mode 7 reports an invalid QR, other modes a failed
                // code fetch, and both close the screen.
                case 3:
                    if (SnAddDevActivity.this.addDevType == 7) {
                        Toast.makeText(SnAddDevActivity.this, FunSDK.TS("TR_Invalid_QR_code_information"), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(SnAddDevActivity.this, FunSDK.TS("TR_Get_Code_Failed"), Toast.LENGTH_LONG).show();
                        finish();
                    }
                    break;
            }
        }
    };


    /**
     * Builds the type picker from two parallel arrays: entry i shows names[i] and yields
     * values[i], so both arrays must keep the same length and order.
     */
    public final void initDevTypeSpinner() {
        devTypeSpinner = new ExtraSpinner<>(this);
        String[] names = new String[]{
                FunSDK.TS("DEV_MONITOR")
                , FunSDK.TS("DEV_ROBOT")
                , FunSDK.TS("DEV_WBS")
                , FunSDK.TS("TR_IOT_Base_station")
                , FunSDK.TS("DEV_IDR")
                , FunSDK.TS("DEV_BULLET")
                , FunSDK.TS("DEV_CAMERA")
                , FunSDK.TS("DEV_PEEPHOLE")
                , FunSDK.TS("DEV_LOW_POWER")
                , FunSDK.TS("DEV_DOORLOCK")};
        Integer[] values = new Integer[]{
                0x00
                , 0x07
                , 0x12310001
                , 0x12310003
                , 0x15
                , 0x16
                , 0x18
                , 0x1A
                , 0x11030002
                , 0x11110027
        };
        devTypeSpinner.setData(names, values);
        // Picking an entry clears the popup selection, stores the value as the field's type and
        // shows its name on the button; devTypePopup is created on the first button click.
        devTypeSpinner.setOnExtraSpinnerItemListener((OnExtraSpinnerItemListener<Integer>) (position, name, value) -> {
            devTypePopup.clearSelection();
            snEditText.setType(value);
            devTypeButton.setLeftText(name);
        });
        // Starts on value 0x00, the first entry.
        devTypeSpinner.setValue(0x00);
        devTypeButton.setLeftText(devTypeSpinner.getSelectedName());
    }

    public final void bindListeners() {
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {

            @Override
            public void onLeftClick() {
                finish();
            }
        });

        // Add and scan clicks go to this activity as the click listener.
        findViewById(R.id.add_device).setOnClickListener(this);
        scanButton.setOnClickListener(this);
        snEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence xmString, int i, int i1, int i2) {
                // When the field reports a valid entry, the text becomes the device SN and the
                // spinner follows the field's type; type 0x11130001 has no spinner entry and is
                // shown as 0x15.
                if (snEditText.isValid()) {
                    int type = snEditText.getType();
                    snEditText.setDevSn(xmString.toString());
                    devTypeSpinner.setValue(type == 0x11130001 ? 0x15 : type);
                    devTypeButton.setLeftText(devTypeSpinner.getSelectedName());
                } else {
                    // An invalid entry clears the field's invalid flag and shows a toast, leaving
                    // the spinner as it was.
                    snEditText.setInvalid(false);
                    Toast.makeText(SnAddDevActivity.this, FunSDK.TS("Msg_Code_Invalid"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so this runs only on the first layout pass.
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = xmSnEditText.getMeasuredWidth();
                ViewGroup.LayoutParams layoutParams = xmSnEditText.getLayoutParams();
                // Pins the container's layout width to its first measured width and then sets the
                // hint.
                layoutParams.width = width;
                snEditText.setHint(FunSDK.TS("input_add_device"));
            }
        });

        devTypeButton.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck button, boolean check) {
                // The popup is built once, on first click, sized with -1 and -2, and its dismissal
                // resets the button value to 0.
                if (devTypePopup == null) {
                    SplitWndSelector.Builder builder = new SplitWndSelector.Builder(SnAddDevActivity.this);
                    builder.setContent(devTypeSpinner);
                    builder.setOnDismissListener(() -> devTypeButton.setBtnValue(0));
                    builder.setSize(-1, -2);
                    devTypePopup = builder.build();
                }
                if (devTypePopup != null) {
                    devTypePopup.show(serialLayout, 0, 0);
                    devTypeButton.setBtnValue(1);
                }
                // Returns false after opening the popup and setting the button value to 1.
                return false;
            }
        });
    }


    public final void findViews() {
        rootLayout = findViewById(R.id.layoutRoot);
        titleBar = findViewById(R.id.sn_add_title);
        xmSnEditText = findViewById(R.id.edit_serial);
        scanButton = findViewById(R.id.scan_btn);
        devTypeButton = findViewById(R.id.btn_show_dev_type);
        serialLayout = findViewById(R.id.rl_edit_serial);
        // snEditText is the inner edit view of the serial container and is disabled, so the SN
        // comes from scans, prefill or QR parsing rather than typing.
        snEditText = xmSnEditText.getEditView();
        snEditText.setEnabled(false);
        // The spinner is built here so bindListeners and the text watcher can use it.
        initDevTypeSpinner();
    }

    /**
     * Click results: whitelisted codes are ignored, the scan button reopens the scanner with
     * request code 1, and the add button asks for a name using the current devName as default.
     */
    @Override
    public void onResultCode(int resultCode) {
        if (WhiteListManager.getInstance().isWhiteListed(resultCode)) {
            return;
        }
        if (resultCode == R.id.scan_btn) {
            Intent intent1 = new Intent(SnAddDevActivity.this, GoogleScanQRCodeActivity.class);
            intent1.putExtra("Add_Dev_Type", addDevType);
            startActivityForResult(intent1, 1);
        } else if (resultCode == R.id.add_device) {
            showDevNameDialog(devName);
        }
    }

    /**
     * Validates the SN and either submits at once or asks for a name first. An invalid SN only
     * shows a toast, leaving the screen open.
     */
    public final void showDevNameDialog(String product) {
        devSn = snEditText.getDevSn();
        if (!CommonUtils.isValidSn(devSn)) {
            Toast.makeText(this, FunSDK.TS("sn_invalid"), Toast.LENGTH_SHORT).show();
            return;
        }
        // Modes 2 and 6 and shared devices skip the name prompt and keep the existing devName.
        if (addDevType == 2 ||
                addDevType == 6 ||
                isSharedDevice) {
            nameConfirmed = false;
            submitDevice();
            return;
        }
        // The dialog gets title, hint, the default name twice, and a 0x20 argument passed through
        // as given.
        DialogHelper.showEditDialogWithHint(this, FunSDK.TS("set_dev_name"), FunSDK.TS("devname_null"),
                product, product, 0x20, new EditTextDialog.EditTextCallback() {
                    @Override
                    public void onTextEntered(String text) {
                        // Blank or whitespace-only input keeps the default name; otherwise the
                        // text is used untrimmed.
                        if (StringUtils.isStringNULL(text) || StringUtils.isStringNULL(text.trim())) {
                            devName = product;
                        } else {
                            devName = text;
                        }
                        nameConfirmed = false;
                        submitDevice();
                    }
                });

    }

    /**
     * 根据给定的二维码内容请求设备信息
     */
    public void fetchSnFromUrl(String result) {
        // Mode 7 lookup for a QR that is not a device code: the raw text is URL-encoded, turned
        // into a request URL by CommonUtils.buildUrl and fetched with a 10 second connect and 20
        // second read timeout. OkHttp runs the callbacks off the main thread, so every outcome
        // reaches the UI as a handler message.
        try {
            String utf8Result = URLEncoder.encode(result, "UTF-8");
            String url = CommonUtils.buildUrl(SnAddDevActivity.this, utf8Result);
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(10, TimeUnit.SECONDS) //设置连接时间
                    .readTimeout(20, TimeUnit.SECONDS)//设置读取时间
                    .build();
            Request request = new Request.Builder().get().url(url).build();
            final Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network failure maps to code 3 with empty VerifyInfo fields.
                    Message message = new Message();
                    message.what = 3;
                    message.obj = new RetrievePasswordActivity.VerifyInfo("", "");
                    SnAddDevActivity.this.handler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A JSON parse error is only logged; no message is sent and the screen stays
                    // open.
                    String rspStr = response.body().string();

                    try {
                        JSONObject jsonObject = new JSONObject(rspStr);
                        // 拿到SN
                        String sn = jsonObject.optString("sn");
                        // An invalid sn, or sendStatus present and false, maps to code 3.
                        if (!CommonUtils.isValidSn(sn)) {
                            Message message = new Message();
                            message.what = 3;
                            message.obj = new RetrievePasswordActivity.VerifyInfo(sn, "");
                            SnAddDevActivity.this.handler.sendMessage(message);
                            return;
                        }
                        if (jsonObject.has("sendStatus") && !jsonObject.optBoolean("sendStatus")) {
                            Message message = new Message();
                            message.what = 3;
                            message.obj = new RetrievePasswordActivity.VerifyInfo(sn, "");
                            SnAddDevActivity.this.handler.sendMessage(message);
                            return;
                        }
                        // 判断你是手机号还是邮箱
                        if (jsonObject.has("notifyPhone")) {
                            // notifyPhone wins over notifyEmail, which wins over securityCode; a
                            // reply with none of them sends no message.
                            String notifyPhone = jsonObject.optString("notifyPhone");
                            Message message = new Message();
                            message.what = 0;
                            message.obj = new RetrievePasswordActivity.VerifyInfo(sn, notifyPhone);
                            SnAddDevActivity.this.handler.sendMessage(message);
                        } else if (jsonObject.has("notifyEmail")) {
                            String notifyEmail = jsonObject.optString("notifyEmail");
                            Message message = new Message();
                            message.what = 1;
                            message.obj = new RetrievePasswordActivity.VerifyInfo(sn, notifyEmail);
                            SnAddDevActivity.this.handler.sendMessage(message);
                        } else if (jsonObject.has("securityCode")) {
                            String securityCode = jsonObject.optString("securityCode");
                            Message message = new Message();
                            message.what = 2;
                            message.obj = new RetrievePasswordActivity.VerifyInfo(sn, securityCode);
                            SnAddDevActivity.this.handler.sendMessage(message);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request 1 is the scanner; request 2 delivers a picked image whose QR is decoded off the main
     * thread.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode != Activity.RESULT_OK) {
                // A non-OK scanner result closes the screen only for result code 3; other cancels
                // leave it open.
                if (resultCode == 3) {
                    finish();
                }
            } else {
                String devSn = data.getStringExtra("Scan_QrCode_Result");
                if (devSn != null) {
                    // Results are sorted in order: a plain valid SN fills the field and shows the
                    // type button, text containing http is a share or login URL, and anything else
                    // is encoded device text for handleQrCodeInfo.
                    if (CommonUtils.isValidSn(devSn)) {
                        snEditText.setText(devSn);
                        devTypeButton.setVisibility(View.VISIBLE);
                    } else if (devSn.contains("http")) {
                        // Login QRs, marked by /CSee?qrLogin, are accepted only in mode 7;
                        // elsewhere they close the screen as an invalid SN.
                        if (!devSn.contains("/CSee?qrLogin")) {
                            handleShareQrCode(devSn);
                        } else {
                            if (addDevType != 7) {
                                Toast.makeText(this, FunSDK.TS("sn_invalid"), Toast.LENGTH_LONG).show();
                                finish();
                                return;
                            }
                            handleLoginQrCode(devSn);
                        }
                    } else {
                        //扫描二维码获取到的结果
                        handleQrCodeInfo(devSn);
                    }
                }

            }
        }
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // Resolving the URI, reading the image and decoding run on an IO thread; the result is
            // handled on the main thread.
            qrDisposable = Observable.create(new ObservableOnSubscribe<String>() {

                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    String strPhoto = CommonUtils.getPathFromUri(SnAddDevActivity.this, data.getData());
                    String photoPath = ImageUtils.resolvePath(SnAddDevActivity.this, strPhoto);
                    String strQrCode = QrDecoder.decode(photoPath);
                    // A missing code becomes an empty string, which handleQrCodeInfo rejects with
                    // a toast and a close.
                    if (strQrCode == null) {
                        strQrCode = "";
                    }

                    emitter.onNext(strQrCode);
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String result) throws Exception {
                            // The subscription is disposed and dropped once its single value
                            // arrives.
                            if (qrDisposable != null) {
                                qrDisposable.dispose();
                                qrDisposable = null;
                            }
                            //获取到了之后回调的数据
                            handleQrCodeInfo(result);
                        }
                    });

        }
    }

    /**
     * After a successful add, the device is logged out and an event carrying SN and type is
     * posted, with code 10 for shared devices and 5 otherwise; the presenter is released in all
     * cases.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (deviceAdded) {
            FunSDK.DevLogout(-1, devSn, 0);
            EventBus.getDefault().post(new MessageEvent(isSharedDevice ? 10 : 5, devSn, snEditText.getType()));
        }
        if (addDevPresenter != null) {
            addDevPresenter.release();
        }
    }

    /**
     * The permission callbacks required by PermissionCheckActivity take no action on this screen.
     */
    @Override
    public void onPermissionGranted(Permission pageItem) {

    }

    @Override
    public void onSettingsResult(boolean hasPermission, Permission pageItem) {

    }

    @Override
    public void onPermissionDenied(Permission pageItem) {

    }
}
