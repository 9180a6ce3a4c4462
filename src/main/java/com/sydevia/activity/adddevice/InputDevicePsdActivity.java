/*
 * onActivityCreated shows the serial and fills the user field with the name the SDK has stored
 * locally for the device, or admin. On ok, onResultCode stores the user and password with
 * DevSetLocalPwd and then asks the device for its SystemInfo config. OnFunSDKResult treats the
 * MSG_GET_JSON reply as the answer: on success it opens SetDevNameActivity, otherwise the user
 * stays to try again.
 */
package com.sydevia.activity.adddevice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.lite.R;

import app.base.BaseActivity;

/**
 * The added device already has a login password: the user enters it, the app keeps it for the
 * device and checks it by reading the device's SystemInfo; on success the device is named next.
 * Extras in: devId (serial number), Add_Dev_Type (how it is being added).
 */
public class InputDevicePsdActivity extends BaseActivity {

    private static final int MSG_GET_JSON = 5128;

    private String devId;
    private EditText userEdit;
    private EditText pwdEdit;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_input_dev_psd);
        devId = getIntent().getStringExtra("devId");
        TextView snView = findViewById(R.id.tv_input_dev_psd_sn);
        snView.setText(devId);
        userEdit = findViewById(R.id.et_input_dev_user);
        pwdEdit = findViewById(R.id.et_input_dev_psd);
        String user = FunSDK.DevGetLocalUserName(devId);
        // An empty stored name falls back to admin, the same default used when saving.
        userEdit.setText(TextUtils.isEmpty(user) ? "admin" : user);
        findViewById(R.id.btn_input_dev_psd_ok).setOnClickListener(this);
    }

    @Override
    public void onResultCode(int id) {
        if (id == R.id.btn_input_dev_psd_ok) {
            // Without devId nothing can be stored or read, so only an error toast shows.
            if (TextUtils.isEmpty(devId)) {
                Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                return;
            }
            String user = userEdit.getText().toString().trim();
            // The password is not trimmed, unlike the user name, so spaces in it count.
            FunSDK.DevSetLocalPwd(devId, TextUtils.isEmpty(user) ? "admin" : user, pwdEdit.getText().toString());
            // The loading overlay stays until the reply and is dismissed whatever the outcome.
            getSessionHelper().showLoading();
            FunSDK.DevGetConfigByJson(getFunSdkUserId(), devId, "SystemInfo", 1024, -1, 8000, 0);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what == MSG_GET_JSON) {
            getSessionHelper().dismissLoading();
            // Any negative arg1 is shown as a wrong password, whatever its cause.
            if (msg.arg1 >= 0) {
                Intent intent = new Intent(this, SetDevNameActivity.class);
                intent.putExtra("devId", devId);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(this, FunSDK.TS("password_error2"), Toast.LENGTH_SHORT).show();
            }
        }
        return 0;
    }
}
