/*
 * Asks the user to approve a QR-code login on another device, using the loginOs and code extras
 * from the intent. The OS string picks an icon and a label, the login button hands the code to
 * QrLoginManager with a LoginCallback, and cancel or back just closes the screen. FunSDK results
 * are not acted on here.
 */
package com.sydevia.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.lite.R;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;

import app.core.manager.QrLoginManager;
import app.base.BaseActivity;
import app.core.ui.account.LoginCallback;

public class LoginConfirmActivity extends BaseActivity {

    public ImageView ivQrcodeIcon;
    public TextView tvIconDesc;
    public BtnColorBK btnLogin;
    public Button btnCancel;
    /**
     * Runs parallel to iconDesc: index 0 is mobile, 1 is PC and 2 is TV, and iconIndex selects the
     * same slot in both arrays.
     */
    public int[] iconRes = new int[]{R.drawable.qrcode_confire_mobile,R.drawable.qrcode_confire_pc,R.drawable.qrcode_confire_tv};
    /**
     * Translated once, when the activity object is constructed.
     */
    public String [] iconDesc = new String[]{FunSDK.TS("qrcode_confire_mobile"),FunSDK.TS("qrcode_confire_pc"),FunSDK.TS("qrcode_confire_tv")};
    public int iconIndex;
    public String loginCode;

    @Override
    public void onActivityCreated(Bundle bundle) {
        setContentView(R.layout.activity_login_confirm);
        ivQrcodeIcon = findViewById(R.id.iv_qrcode_icon);
        tvIconDesc = findViewById(R.id.tv_icon_desc);
        btnLogin = findViewById(R.id.btn_login);
        btnCancel = findViewById(R.id.btn_concel);
        XTitleBar deviceTitle = findViewById(R.id.device_title);

        String loginOS = "";
        loginCode = "";
        Intent intent = getIntent();
        // Extras are read inside the condition; short-circuiting means code is read only when
        // loginOs is non-empty, and a missing value for either closes the screen.
        if(intent == null || TextUtils.isEmpty(loginOS = intent.getStringExtra("loginOs"))
                || TextUtils.isEmpty(loginCode = intent.getStringExtra("code"))){
            Toast.makeText(this,"codeParsingException",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        iconIndex = 0;
        // "win" and "macOS" map to 1, "aTV" and "iTV" map to 2, and any other string keeps index
        // 0.
        switch (loginOS){
            case "win": iconIndex = 1; break;
            case "macOS": iconIndex = 1; break;
            case "aTV":
            case "iTV": iconIndex = 2;break;
        }
        ivQrcodeIcon.setImageResource(iconRes[iconIndex]);
        tvIconDesc.setText(FunSDK.TS("authorize_login_with_current_account") + iconDesc[iconIndex]);
        btnLogin.setOnClickListener(v -> {
            // Approval is left to QrLoginManager; the LoginCallback is given this activity.
            QrLoginManager.getInstance().loginWithCode(this, loginCode, new LoginCallback(this));
        });
        deviceTitle.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });
        btnCancel.setOnClickListener(v -> {
            finish();
        });
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onResultCode(int id) {

    }
}
