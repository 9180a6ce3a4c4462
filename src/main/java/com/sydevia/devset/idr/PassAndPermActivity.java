/*
 * Shows two rows for a device's credentials and opens either the password screen or the login user
 * screen, depending on which row was tapped; the title bar's back arrow finishes it.
 */
package com.sydevia.devset.idr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.lib.MsgContent;
import com.mobile.lite.R;
import com.sydevia.devset.AboutDevModifyPwdActivity;
import com.sydevia.devset.DevPsdManageActivity;
import com.ui.controls.XTitleBar;

import app.base.BaseActivity;

/**
 * Password and permission menu of a device: its password, and its login user and password.
 */
public class PassAndPermActivity extends BaseActivity {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pass_and_perm);
        XTitleBar titleBar = findViewById(R.id.pass_and_perm_title);
        titleBar.setLeftClick(this::finish);
        findViewById(R.id.lsi_dev_password).setOnClickListener(this);
        findViewById(R.id.lsi_dev_login_user).setOnClickListener(this);
    }

    /**
     * Click ids arrive here through the base class. Neither started screen gets a device id extra
     * from this code.
     */
    @Override
    public void onResultCode(int id) {
        if (id == R.id.lsi_dev_password) {
            startActivity(new Intent(this, DevPsdManageActivity.class));
        } else if (id == R.id.lsi_dev_login_user) {
            startActivity(new Intent(this, AboutDevModifyPwdActivity.class));
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
