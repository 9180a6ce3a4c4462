/*
 * On save, onResultCode checks that the new password is non-empty and was typed the same twice,
 * then sends the old and new passwords MD5-encrypted together with the device's local user name.
 * The reply arrives later in OnFunSDKResult, which on success stores the new password with the
 * user name and closes the screen; on failure the screen stays open with the typed text.
 */
package com.sydevia.devset;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.lite.R;
import com.ui.controls.XTitleBar;

import app.base.BaseActivity;
import app.base.ErrorMessageHelper;
import app.base.util.CommonUtils;

/**
 * Device password: the current device password, the new one twice. Saving sends ModifyPassword
 * to the device; on success the new password is kept as the device's login password.
 */
public class DevPsdManageActivity extends BaseActivity {

    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    /**
     * Kept from the save tap until the reply, and overwritten by every tap.
     */
    private String newPwd;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dev_psd_manage);
        XTitleBar titleBar = findViewById(R.id.dev_psd_manage_title);
        titleBar.setLeftClick(this::finish);
        oldPwdEdit = findViewById(R.id.et_dev_old_pwd);
        newPwdEdit = findViewById(R.id.et_dev_new_pwd);
        confirmPwdEdit = findViewById(R.id.et_dev_confirm_pwd);
        findViewById(R.id.btn_dev_psd_save).setOnClickListener(this);
    }

    @Override
    public void onResultCode(int id) {
        if (id != R.id.btn_dev_psd_save) {
            return;
        }
        String oldPwd = oldPwdEdit.getText().toString();
        newPwd = newPwdEdit.getText().toString();
        // Only the new password is checked; the old one may be empty.
        if (TextUtils.isEmpty(newPwd)) {
            Toast.makeText(this, FunSDK.TS("Password_cannot_be_empty"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!newPwd.equals(confirmPwdEdit.getText().toString())) {
            Toast.makeText(this, FunSDK.TS("Password_not_same"), Toast.LENGTH_SHORT).show();
            return;
        }
        String userName = FunSDK.DevGetLocalUserName(getDevId());
        // true keeps insertion order, so the keys are sent in the order they are put.
        JSONObject json = new JSONObject(true);
        json.put("EncryptType", "MD5");
        json.put("NewPassWord", FunSDK.DevMD5Encrypt(newPwd));
        json.put("PassWord", FunSDK.DevMD5Encrypt(oldPwd));
        json.put("SessionID", "0x1");
        // Without a stored user name "admin" is used, the same fallback used when saving.
        json.put("UserName", TextUtils.isEmpty(userName) ? "admin" : userName);
        getSessionHelper().show();
        FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), "ModifyPassword", json.toJSONString(), -1, 5000, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Only the ModifyPassword set reply is handled; every other SDK message is passed over.
        if (msg.what != EUIMSG.DEV_SET_CONFIG || !"ModifyPassword".equals(msgContent.str)) {
            return 0;
        }
        getSessionHelper().dismiss();
        if (msg.arg1 < 0) {
            ErrorMessageHelper.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
            return 0;
        }
        String userName = FunSDK.DevGetLocalUserName(getDevId());
        // Stores the plain new password, not the MD5 form sent to the device.
        CommonUtils.saveDevLoginInfo(getDevId(), TextUtils.isEmpty(userName) ? "admin" : userName, newPwd);
        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
        finish();
        return 0;
    }
}
