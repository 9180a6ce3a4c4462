/*
 * Lets the user change the current device's login user name and password through a chain of FunSDK
 * requests whose replies all come back in OnFunSDKResult. On start it shows the stored credentials
 * masked and asks the device for its user list, keeping the first entry as userJson. Confirming
 * sends ModifyPassword first, and its reply stores the new password locally and then sends
 * ModifyUser built from userJson. The ModifyUser reply saves the new name, logs the device out and
 * requests SystemInfo, and that reply closes the screen.
 */
package com.sydevia.devset;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XMPwdEditText;
import com.ui.controls.XTitleBar;
import com.sydevia.data.MessageEvent;

import app.codec.ByteCodec;
import app.misc.PasswordUtils;
import app.dialog.DialogHelper;
import app.base.BaseActivity;
import app.base.util.CommonUtils;
import app.widget.dialog.loading.LoadingDialog;
import org.greenrobot.eventbus.EventBus;

public class AboutDevModifyPwdActivity extends BaseActivity {
    public XTitleBar titleBar;
    public TextView tvUserName;
    public TextView tvUserPwd;
    public TextView tvUserNameLabel;
    public TextView tvPwdLabel;
    public BtnColorBK btnSure;

    public XMPwdEditText etNewUserName;
    public XMPwdEditText etNewPwd;
    /**
     * First entry of the Users array from the GetAllUser reply; it stays null until that reply
     * arrives, and modifyUser sends nothing while it is null.
     */
    public JSONObject userJson;

    /**
     * Name of that first user as the device reported it; modifyUser sends it as the current
     * UserName.
     */
    public String userName;
    /**
     * Set on confirm and read again when the asynchronous ModifyPassword and ModifyUser replies
     * arrive.
     */
    public String newUserName;
    public String newPwd;
    /**
     * Toggle states for the two credential views; both start false, which is the masked display.
     */
    public boolean userNameVisible = false;
    public  boolean pwdVisible = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about_dev_modify_pwd);
        initViews();
        initData();
        initListeners();
    }

    public final void initListeners() {
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });
        btnSure.setOnClickListener(this);
    }

    public final void initData() {
        String localPwd = FunSDK.DevGetLocalPwd(DataCenter.getInstance().getCurrentDevId());
        // An empty stored password is shown as the default admin, masked like the user name.
        tvUserPwd.setText(CommonUtils.maskText(TextUtils.isEmpty(localPwd) ? "admin" : localPwd));
        tvUserName.setText(CommonUtils.maskText(FunSDK.DevGetLocalUserName(DataCenter.getInstance().getCurrentDevId())));
        // The reply is handled in OnFunSDKResult under DEV_CMD with str GetAllUser.
        requestAllUsers(DataCenter.getInstance().getCurrentDevId());
        tvUserPwd.setOnClickListener(v -> {
            togglePasswordVisibility();
        });
        tvUserName.setOnClickListener(v -> {
            toggleUserNameVisibility();
        });
    }


    public final void initViews() {
        titleBar = findViewById(R.id.dev_modify_pwd_title);
        tvUserName = findViewById(R.id.dev_login_user_name);
        tvUserPwd = findViewById(R.id.dev_login_user_pwd);
        btnSure = findViewById(R.id.btn_sure_enter);
        etNewUserName = findViewById(R.id.et_modify_new_username);
        etNewPwd = findViewById(R.id.et_modify_new_pwd);
        etNewPwd.setHintVisible(false);
        etNewUserName.setHintVisible(false);
        tvUserNameLabel = findViewById(R.id.dev_user_name);
        tvUserNameLabel.setText(FunSDK.TS("TR_Dev_Login_UserName") + ":");
        tvPwdLabel = findViewById(R.id.dev_pwd);
        tvPwdLabel.setText(FunSDK.TS("TR_Dev_Device_Password") + ":");
    }

    @Override
    public void onResultCode(int id) {
        switch (id) {
            case R.id.btn_sure_enter:
                newUserName = etNewUserName.getEditText();
                newPwd = etNewPwd.getEditText();
                // An invalid name stops here without any tip from this method.
                if (!PasswordUtils.isUserNameValid(this, newUserName)) {
                    return;
                }
                // checkPassword returns empty text for an accepted password; any other text means
                // rejection, and this method shows one fixed tip instead of that text.
                if (!TextUtils.isEmpty(PasswordUtils.checkPassword(this, newPwd, true))) {
                    showTip(FunSDK.TS("DevPwdInputTip"));
                    return;
                }
                // Only the password request goes out now; the user name change is sent later from
                // its reply.
                modifyPassword(DataCenter.getInstance().getCurrentDevId(), newPwd);
                LoadingDialog.getInstance(this).show();
                break;
            default:
                break;
        }

    }


    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case EUIMSG.DEV_CMD:
                // The dialog is dismissed for every device command reply, whichever command it
                // answers.
                LoadingDialog.getInstance(this).dismiss();
                if (msgContent.str.equals("GetAllUser")) {
                    // A reply without payload leaves userJson null, which later blocks modifyUser.
                    if (msgContent.pData != null) {
                        String json = ByteCodec.decodeUtf8Text(msgContent.pData);
                        JSONObject jsonObject = JSON.parseObject(json);
                        JSONArray jsonObject1 = (JSONArray) jsonObject.get("Users");
                        userJson = (JSONObject) jsonObject1.get(0);
                        userName = userJson.getString("Name");
                        Log.d("devpwd--->", "OnFunSDKResult: GetAllUser");
                        Log.d("devpwd--->", "OnFunSDKResult: " + userName);
                    }


                }
                // A negative arg1 skips every step below.
                if (msgContent.str.equals("ModifyUser") && msg.arg1 >= 0) {

                    SDBDeviceInfo devInfo = DataCenter.getInstance().findDeviceInfo(DataCenter.getInstance().getCurrentDevId());
                    if (devInfo != null) {
                        // The password is re-read from local storage rather than taken from
                        // newPwd, then saved together with the new name.
                        String devPwd = FunSDK.DevGetLocalPwd(devInfo.getSN());
                        CommonUtils.saveDevLoginInfo(devInfo.getSN(), newUserName, devPwd);

                        //把设备登出
                        FunSDK.DevLogout(getFunSdkUserId(), devInfo.getSN(), 0);

                        // The same event that follows the password change, posted again with the
                        // serial number.
                        EventBus.getDefault().post(new MessageEvent(2,
                                devInfo.getSN()));
                        // The SystemInfo reply is handled in the DEV_GET_CONFIG case, which closes
                        // the screen.
                        FunSDK.DevGetConfigByJson(getFunSdkUserId(), devInfo.getSN(), "SystemInfo", 1024, -1, 8000, 0);
                    }
                }

                break;
            case EUIMSG.DEV_SET_CONFIG:
                LoadingDialog.getInstance(this).dismiss();
                if (msgContent.str.equals("ModifyPassword")) {
                    // 1.修改设备登录密码成功,需要把要登录的设备密码更新本地
                    SDBDeviceInfo Info = DataCenter.getInstance().findDeviceInfoByHash(msgContent.seq);
                    if (Info != null) {
                        // This local userName shadows the field, so the name from GetAllUser stays
                        // intact for modifyUser.
                        String userName = FunSDK.DevGetLocalUserName(Info.getSN());
                        if (TextUtils.isEmpty(userName)) {
                            userName = "admin";
                        }
                        CommonUtils.saveDevLoginInfo(Info.getSN(), userName, newPwd);
                    } else {
                        return 0;
                    }
                    EventBus.getDefault().post(new MessageEvent(2, Info.getSN()));
                    // Reads the edit text again rather than newUserName; both hold the confirmed
                    // input unless it was edited meanwhile.
                    modifyUser(Info.getSN(), etNewUserName.getEditText());

                }
                break;
            case EUIMSG.DEV_GET_CONFIG:
                LoadingDialog.getInstance(this).dismiss();
                // A SystemInfo reply marks the end of the chain and closes the screen.
                if (msgContent.str.equals("SystemInfo")) {
                    finish();
                }
        }
        return 0;
    }

    public final void showTip(String message) {
        DialogHelper.showConfirmDialogSimple(AboutDevModifyPwdActivity.this, message, null);

    }

    public final void requestAllUsers(String devId) {

        // The reply arrives in OnFunSDKResult as DEV_CMD with str GetAllUser and fills userJson
        // and userName.
        FunSDK.DevCmdGeneral(getFunSdkUserId(), devId, 1472, "GetAllUser", -1, 8000, null, -1, 0);


    }

    public final void modifyPassword(String devId, String pwd) {
        // Both the new and the current stored password go through DevMD5Encrypt, in line with the
        // EncryptType field.
        String devPwd = FunSDK.DevMD5Encrypt(pwd);
        String localPwd = FunSDK.DevGetLocalPwd(devId);
        String oldPwd = FunSDK.DevMD5Encrypt(localPwd);
        String localUserName = FunSDK.DevGetLocalUserName(devId);
        JSONObject authJSON = new JSONObject();
        try {
            authJSON.put("EncryptType", "MD5");
            authJSON.put("NewPassWord", devPwd);
            authJSON.put("PassWord", oldPwd);
            authJSON.put("SessionID", "0x1");
            // Falls back to admin when no user name is stored, as initData does for the password.
            authJSON.put("UserName", TextUtils.isEmpty(localUserName) ? "admin" : localUserName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        getLoadingDialog().show();
        // devId.hashCode() is passed as the sequence value that OnFunSDKResult uses to find the
        // device again.
        FunSDK.DevSetConfigByJson(getFunSdkUserId(), devId, "ModifyPassword", authJSON.toString(), -1, 5000, devId.hashCode());

    }

    public final void modifyUser(String devId, String name) {
        JSONObject userJSON = new JSONObject();
        String localUserName = FunSDK.DevGetLocalUserName(devId);
        // Needs the GetAllUser reply; without it no ModifyUser request is sent and the chain
        // stops.
        if (userJson != null) {
            // Edits the stored user object in place, so userJson itself now carries the new name.
            userJson.put("Name", name);
            try {
                userJSON.put("Name", "ModifyUser");
                // UserName keeps the name the device reported, while User carries the renamed
                // object.
                userJSON.put("UserName", userName);
                userJSON.put("User", userJson);


            } catch (JSONException e) {
                e.printStackTrace();
            }
            getLoadingDialog().show();
            // The JSON is sent as bytes from getBytes(), which uses the platform default charset.
            FunSDK.DevCmdGeneral(getFunSdkUserId(), devId, 1484, "ModifyUser", 0, 8000, userJSON.toJSONString().getBytes(), -1, 0);
        }

    }


    public final void toggleUserNameVisibility() {
        // The assignment flips the flag and tests its new value: the first tap sets it true and
        // shows the name in plain text with the selected icon, and the next tap masks it again.
        if (userNameVisible = !userNameVisible) {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_pwd_hide_sel);
            // setCompoundDrawables draws with the bounds the drawable already has, so they are set
            // to its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvUserName.setText(FunSDK.DevGetLocalUserName(DataCenter.getInstance().getCurrentDevId()));
            tvUserName.setCompoundDrawables(null, null, drawable, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_pwd_hide_nor);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvUserName.setText(CommonUtils.maskText(FunSDK.DevGetLocalUserName(DataCenter.getInstance().getCurrentDevId())));
            tvUserName.setCompoundDrawables(null, null, drawable, null);

        }
    }

    public final void togglePasswordVisibility() {
        // The password is read on every tap so the view follows the currently stored value.
        String pwd = FunSDK.DevGetLocalPwd(DataCenter.getInstance().getCurrentDevId());
        if (pwdVisible = !pwdVisible) {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_pwd_hide_sel);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // The plain view shows admin for an empty stored password, as initData does, while the
            // masked branch masks the raw stored value.
            tvUserPwd.setText(TextUtils.isEmpty(pwd) ? "admin" : pwd);
            tvUserPwd.setCompoundDrawables(null, null, drawable, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_pwd_hide_nor);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvUserPwd.setText(CommonUtils.maskText(pwd));
            tvUserPwd.setCompoundDrawables(null, null, drawable, null);

        }
    }
}
