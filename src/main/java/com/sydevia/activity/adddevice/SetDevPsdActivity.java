/*
 * Sets the login password of a newly configured device, optionally with a new user name, and then
 * registers the device. Without the user name field it sends ModifyPassword with MD5 hashes, and
 * the DEV_SET_CONFIG reply saves the credentials and moves on. With the field it sends
 * ChangeRandomUser; that reply saves the credentials, logs out and reads SystemInfo, and a good
 * read calls SysAddDevice. The DEV_ADD reply retries or finishes registration, broadcasts events
 * and opens SetDevNameActivity.
 */
package com.sydevia.activity.adddevice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.controls.XMEditText;
import com.ui.controls.XMPwdEditText;
import com.ui.controls.XTitleBar;
import com.sydevia.MainActivity;
import com.sydevia.data.MessageEvent;
import com.sydevia.devset.DevSettingActivity;

import app.codec.ByteCodec;
import app.misc.PasswordUtils;
import app.dialog.DialogHelper;
import app.base.BaseActivity;
import app.base.ErrorMessageHelper;
import app.base.util.CommonUtils;
import app.misc.LogUtils;
import app.widget.dialog.loading.LoadingDialog;
import app.sdk.device.manager.cache.CacheUtils;

import org.json.JSONException;

public class SetDevPsdActivity extends BaseActivity {

    private XMPwdEditText pwdEt;
    private XMPwdEditText confirmPwdEt;
    private String password;
    private Button confirmBtn;
    private String devId;
    /**
     * Cached record for devId. addDeviceToSystem writes the new login into it before packing it,
     * and the DEV_ADD branch reads its MAC and type.
     */
    private SDBDeviceInfo deviceInfo;
    private String fromActivity;
    private String encToken;
    private String loginName;
    /**
     * Holds the device's encryption token under the Admin key; SysAddDevice receives it only when
     * the token is non-empty and an empty string otherwise.
     */
    private JSONObject adminInfo;
    /**
     * Taken from the isShowLoginNameEt extra. It selects ChangeRandomUser over ModifyPassword and
     * decides whether success registers the device or goes straight to naming.
     */
    private boolean showLoginName = false;
    private String newPwdMd5; // 新密码的md5
    /**
     * MD5 of the empty string, sent as the old password in ModifyPassword.
     */
    private String emptyPwdMd5;
    private org.json.JSONObject requestJson; // 发送请求的对象
    private XTitleBar titleBar;
    private XMEditText userEt;

    public SetDevPsdActivity() {
        adminInfo = new JSONObject();
    }

    @Override
    public void onResultCode(int resultCode) {
        switch (resultCode) {
            case R.id.confirm_psd_btn:
                if (!validateInput()) return;

                password = pwdEt.getEditText();
                emptyPwdMd5 = FunSDK.DevMD5Encrypt("");
                loginName = userEt.getEditText();
                newPwdMd5 = FunSDK.DevMD5Encrypt(password);
                String strUserName = FunSDK.DevGetLocalUserName(devId);
                requestJson = new org.json.JSONObject();
                if (showLoginName) {
                    org.json.JSONObject jsonObject = new org.json.JSONObject();
                    try {
                        // Uses the locally stored user name, or admin when none is stored,
                        // together with the locally stored password; the new password is sent as
                        // typed, not hashed.
                        jsonObject.put("RandomName", TextUtils.isEmpty(strUserName) ? "admin" : strUserName);
                        jsonObject.put("RandomPwd", FunSDK.DevGetLocalPwd(devId));
                        jsonObject.put("NewName", loginName);
                        jsonObject.put("NewPwd", password);
                        requestJson.put("ChangeRandomUser", jsonObject);
                        requestJson.put("Name", "ChangeRandomUser");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    LoadingDialog.create(this).show();
                    // The ChangeRandomUser reply is handled in the CONFIG_NOT_LOGIN branch, and
                    // the DEV_SET_CONFIG branch also matches the 1660 tag passed here.
                    FunSDK.DevConfigJsonNotLoginPtl(getFunSdkUserId(), devId, "ChangeRandomUser", requestJson.toString(), 1660, -1, 0, 15000, 0, 1);
                } else {
                    try {
                        // Both passwords are sent as MD5: the new one hashed from the typed text,
                        // the old one as the hash of an empty string.
                        requestJson.put("EncryptType", "MD5");
                        requestJson.put("NewPassWord", newPwdMd5);
                        requestJson.put("PassWord", emptyPwdMd5);
                        requestJson.put("SessionID", "0x6E472E78");
                        requestJson.put("UserName", TextUtils.isEmpty(strUserName) ? "admin" : strUserName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LoadingDialog.create(this).show();
                    if (devId != null) {
                        FunSDK.DevSetConfigByJson(getFunSdkUserId(), devId, "ModifyPassword", requestJson.toString(), -1, 10000, 0);
                    } else {
                        Toast.makeText(SetDevPsdActivity.this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }


    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        System.out.println(msg.arg1 + "msg" + msg.what);
        // Every SDK result dismisses a loading dialog first, whatever its type.
        LoadingDialog.create(this).dismiss();
        switch (msg.what) {
            case EUIMSG.DEV_SET_CONFIG:
                // Accepts replies to either password request: ModifyPassword by name, or the 1660
                // tag used for ChangeRandomUser.
                if (devId != null && (msgContent.arg3 == 1660 || "ModifyPassword".equals(msgContent.str))) {
                    if (msg.arg1 < 0) {
                        ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
                        return 0;
                    }
                    encToken = FunSDK.DevGetLocalEncToken(devId);
                    if (!StringUtils.isStringNULL(encToken)) {
                        adminInfo.put("Admin", encToken);
                    }
                    // With login type 3 and a caller named DevSettingActivity, this is an edit
                    // from settings: the credentials are saved, the session logged out, event 2
                    // posted and the screen closed. Every other case saves the credentials and
                    // then either registers the device (user name shown) or posts event 2 and
                    // opens naming.
                    if (DataCenter.getInstance().getLastLoginType(this) == 3) {
                        if (StringUtils.contrast(fromActivity, DevSettingActivity.class.getSimpleName())) {/*修改密码成功跳转设置页面</=>*/
                            // An empty login name is saved as admin, the same default the requests
                            // use.
                            CommonUtils.saveLoginCredentials(devId, TextUtils.isEmpty(loginName) ? "admin" : loginName, password);
                            FunSDK.DevLogout(getFunSdkUserId(), devId, 0);
                            Toast.makeText(this, FunSDK.TS("Modify_pwd_success"), Toast.LENGTH_SHORT).show();
                            LogUtils.log("alexa", "修改密码-----------发通知1--");
                            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(2, devId));
                            finish();

                        } else {/*修改密码成功跳转添加设备页面</=>*/
                            CommonUtils.saveLoginCredentials(devId, TextUtils.isEmpty(loginName) ? "admin" : loginName, password);
                            if (showLoginName) {
                                addDeviceToSystem();
                            } else {
                                LogUtils.log("alexa", "修改密码-----------发通知2--");
                                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(2, devId));
                                openSetDevName();
                            }
                        }
                    } else {
                        CommonUtils.saveLoginCredentials(devId, TextUtils.isEmpty(loginName) ? "admin" : loginName, password);
                        if (showLoginName) {
                            addDeviceToSystem();
                        } else {
                            LogUtils.log("alexa", "修改密码-----------发通知3--");
                            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(2, devId));
                            openSetDevName();

                        }
                    }

                }
                break;
            case EUIMSG.DEV_GET_CONFIG:
                // This read follows the logout in the CONFIG_NOT_LOGIN branch and decides whether
                // registration goes ahead.
                if ("SystemInfo".equals(msgContent.str)) {
                    LoadingDialog.create(this).dismiss();
                    // An invalid serial shows a dialog whose confirm closes the screen, and
                    // nothing further runs.
                    if (checkSnInvalid()) {
                        return 0;
                    }
                    if (msg.arg1 >= 0) {
                        encToken = FunSDK.DevGetLocalEncToken(devId);
                        if (!StringUtils.isStringNULL(encToken)) {
                            adminInfo.put("Admin", encToken);
                        }
                        if (showLoginName) {
                            addDeviceToSystem();
                        } else {
                            LogUtils.log("alexa", "修改密码-----------发通知2--");
                            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(2, devId));
                            openSetDevName();
                        }
                    } else if (msg.arg1 != -11301 && msg.arg1 != -11318) {
                        ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
                    } else {
                        Intent intent = new Intent(this, InputDevicePsdActivity.class);
                        intent.putExtra("devId", devId);
                        startActivity(intent);
                    }
                }
                break;
            case EUIMSG.DEV_ADD:
                String devMac = ByteCodec.decodeUtf8Text(deviceInfo.st_0_Devmac);
                if (devMac == null) {
                    return 0;
                }

                // Failures other than -604101, -200004 and -99992 resend SysAddDevice with seq + 1
                // while seq is below 3. The first call uses seq 0, so retries carry 1, 2 and 3,
                // and a failure at seq 3 reports the error and removes the record from the cached
                // list, four attempts in all.
                if (msg.arg1 < 0 && msg.arg1 != -604101) {
                    if (-200004 != msg.arg1 && msg.arg1 != -99992) {
                        if (msgContent.seq < 3) {
                            // Same option choice as addDeviceToSystem: a caller named
                            // QuickConfigResultActivity with a logged-in account adds
                            // ma=true&delOth=true.
                            if (StringUtils.contrast(fromActivity, QuickConfigResultActivity.class.getSimpleName()) && DataCenter.getInstance().isLoggedIn(this)) {/*是否需要删除其它人的管理员</=>*/
                                FunSDK.SysAddDevice(getFunSdkUserId(), ByteCodec.pack(deviceInfo), "ma=true&delOth=true", StringUtils.isStringNULL(encToken) ? "" : adminInfo.toJSONString(), msgContent.seq + 1);

                            } else {
                                FunSDK.SysAddDevice(getFunSdkUserId(), ByteCodec.pack(deviceInfo), "", StringUtils.isStringNULL(encToken) ? "" : adminInfo.toJSONString(), msgContent.seq + 1);
                            }
                        } else {
                            ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
                            DataCenter.getInstance().getDeviceInfos().remove(deviceInfo);
                        }
                        return 0;
                    }
                    /******先设置为管理员模式******/
                    FunSDK.SysSetDevMasterAccount(getFunSdkUserId(), devMac, FunSDK.GetFunStrAttr(12), 0);
                } else if (msg.arg1 != -604101 && !DataCenter.getInstance().containsDevice(devMac)) {
                    /******先修改首次登录状态**/
                    FunSDK.SysModifyCacheDevInfo(devMac, System.currentTimeMillis() / 1000l, 0, 0, "");
                } else {
                    /******先设置为管理员模式******/
                    FunSDK.SysSetDevMasterAccount(getFunSdkUserId(), devMac, FunSDK.GetFunStrAttr(12), 0);
                    if (msg.arg1 != -604101) {
                        /******先修改首次登录状态**/
                        FunSDK.SysModifyCacheDevInfo(devMac, System.currentTimeMillis() / 1000l, 0, 0, "");
                    }
                }
                /**选择当前设备**/
                DataCenter.getInstance().setCurrentDevId(devMac);
                // Every path that gets this far selects the device, clears its cache, posts events
                // 5 and 7 with its type, sets time zone and time, and opens naming.
                CacheUtils.removeDeviceCache(devMac);
                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(5, devMac, deviceInfo.st_7_nType));
                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(7, devMac, deviceInfo.st_7_nType));
                setDeviceTimeZone(getFunSdkUserId(), devMac);
                syncDeviceTime(getFunSdkUserId(), devMac);
                openSetDevName();
                break;
            case EUIMSG.CONFIG_NOT_LOGIN:
                // On success the new credentials are saved, the session is logged out and
                // SystemInfo is read, which continues in the DEV_GET_CONFIG branch.
                if (StringUtils.contrast(msgContent.str, "ChangeRandomUser")) {
                    if (msg.arg1 < 0) {
                        ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
                    } else {
                        CommonUtils.saveLoginCredentials(devId, TextUtils.isEmpty(loginName) ? "admin" : loginName, password);
                        FunSDK.DevLogout(getFunSdkUserId(), devId, 0);
                        FunSDK.DevGetConfigByJson(getFunSdkUserId(), devId, "SystemInfo", 1024, -1, 8000, 0);
                    }
                }

                break;
        }
        return 0;

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_set_devpsd);
        initViews();
        setupTitleBar();
        initDataFromIntent();
    }

    /**
     * The chosen name and password are written into the cached record before packing, so the added
     * device carries the new login. Seq 0 starts the retry count checked in DEV_ADD.
     */
    private void addDeviceToSystem() {
        ByteCodec.copyStringTo(deviceInfo.st_4_loginName, loginName);
        ByteCodec.copyStringTo(deviceInfo.st_5_loginPsw, password);

        /**通过此接口添加单个设备，创建缓存**/
        if (StringUtils.contrast(fromActivity, QuickConfigResultActivity.class.getSimpleName()) && DataCenter.getInstance().isLoggedIn(this)) {/*是否需要删除其它人的管理员</=>*/
            FunSDK.SysAddDevice(getFunSdkUserId(), ByteCodec.pack(deviceInfo), "ma=true&delOth=true", StringUtils.isStringNULL(encToken) ? "" : adminInfo.toJSONString(), 0);

        } else {
            FunSDK.SysAddDevice(getFunSdkUserId(), ByteCodec.pack(deviceInfo), "", StringUtils.isStringNULL(encToken) ? "" : adminInfo.toJSONString(), 0);
        }
    }

    /**
     * Returns true after showing a dialog whose confirm closes the screen; the caller stops when
     * it does.
     */
    private boolean checkSnInvalid() {
        if (!CommonUtils.isValidSn(devId)) {
            DialogHelper.showConfirmDialogCancelable(this, FunSDK.TS("sn_invalid"), new View.OnClickListener() {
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
     * Reads devId, replacing it with getDevId() for login type 3, then looks up the cached record,
     * closing the screen with a toast when either is missing. The connection clip played is chosen
     * by language: Vietnamese, Japanese or default.
     */
    private void initDataFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        devId = intent.getStringExtra("devId");
        if (DataCenter.getInstance().getLastLoginType(this) == 3) {
            devId = getDevId();
        }
        deviceInfo = DataCenter.getInstance().findDeviceInfo(devId);
        showLoginName = intent.getBooleanExtra("isShowLoginNameEt", false);
        fromActivity = intent.getStringExtra("fromActivity");

        userEt.setVisibility(showLoginName ? View.VISIBLE : View.GONE);
        if (devId == null || deviceInfo == null) {
            finish();
            Toast.makeText(SetDevPsdActivity.this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
        } else {
            String sn = devId;
            TextView tvSn = findViewById(R.id.show_sn);
            tvSn.setText(sn);
        }
        if (isVietnamese()) {//越南设备
            playNotificationSound(R.raw.connected_vita, FunSDK.TS("connected_en"), "Network connection success, please set the login password");
        } else if (isJapanese()) {//日语
            playNotificationSound(R.raw.connected_ja, FunSDK.TS("connected_en"), "Network connection success, please set the login password");
        } else {
            playNotificationSound(R.raw.connected, FunSDK.TS("connected_en"), "Network connection success, please set the login password");
        }
    }

    private void setupTitleBar() {
        // Only the left button's visibility changes; its click handler, which returns to the main
        // screen, stays registered.
        titleBar.setLeftVisible(View.INVISIBLE);
        /*设备标题点击事件</=>*/
        titleBar.setLeftClick(() -> {

            openPage(MainActivity.class);
            MyApplication.getInstance().finishActivitiesExcept(MainActivity.class.getSimpleName());

        });
    }

    private void initViews() {
        titleBar = findViewById(R.id.password_setting_title);
        pwdEt = findViewById(R.id.et_set_dev_pwd);
        confirmPwdEt = findViewById(R.id.et_set_dev_pwd_sure);
        confirmBtn = findViewById(R.id.confirm_psd_btn);
        confirmBtn.setOnClickListener(this);
        userEt = findViewById(R.id.et_set_dev_user);
        
        // 设置密码匹配验证
        pwdEt.setMatchEditText(confirmPwdEt);
        // Each password field is linked to the other for match checking.
        confirmPwdEt.setMatchEditText(pwdEt);
        
        // 初始化密码强度显示
        TextView tvPwdLevel = findViewById(R.id.tv_pwd_level);
        PasswordUtils.bindStrengthView(this, pwdEt.getEditView(), tvPwdLevel);
    }

    /**
     * 验证输入内容
     */
    private boolean validateInput() {
        // 验证用户名
        if (userEt.getVisibility() == View.VISIBLE) {
            if (CommonUtils.isNullOrEmpty(userEt.getEditText())) {
                Toast.makeText(SetDevPsdActivity.this, FunSDK.TS("TR_Set_Dev_User_Not_Empty"), Toast.LENGTH_SHORT).show();
                return false;
            } else if (!CommonUtils.isNullOrEmpty(pwdEt.getEditText()) && StringUtils.contrast(userEt.getEditText(), pwdEt.getEditText())) {
                Toast.makeText(SetDevPsdActivity.this, FunSDK.TS("TR_Dev_Login_Pwd_Same_Tip"), Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!PasswordUtils.validateUsername(this, userEt.getEditText())) {
                return false;
            }
        }

        // 验证密码
        if (CommonUtils.isNullOrEmpty(pwdEt.getEditText())) {
            Toast.makeText(SetDevPsdActivity.this, FunSDK.TS("password_error2"), Toast.LENGTH_SHORT).show();
            return false;
        }
        
        // validatePassword runs on the confirmation text. Then the two fields are compared, and
        // both are marked in error when they differ.
        if (!PasswordUtils.validatePassword(this, confirmPwdEt.getEditText(), true)) {
            return false;
        }

        if (!CommonUtils.isSamePassword(pwdEt.getEditText(), confirmPwdEt.getEditText())) {
            Toast.makeText(SetDevPsdActivity.this, FunSDK.TS("pass_notsame"), Toast.LENGTH_SHORT).show();
            pwdEt.setErrorState(true);
            confirmPwdEt.setErrorState(true);
            return false;
        }
        return true;
    }

    /**
     * 跳转到设备命名页面
     */
    private void openSetDevName() {
        Intent intent = new Intent(SetDevPsdActivity.this, SetDevNameActivity.class);
        intent.putExtra("devId", devId);
        startActivity(intent);
    }

    /**
     * Returning true for every key code consumes all key presses, so Back never leaves this
     * screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 禁止返回键
        return true;
    }
}
