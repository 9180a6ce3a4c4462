/*
 * The two buttons reach onResultCode as view ids. Skip ends the screen at once; bind sends the
 * username and password to the SDK and waits for OnFunSDKResult. A failed answer shows the SDK
 * error and keeps the screen open, while a successful one ends it. Both outcomes reach the caller
 * as RESULT_OK with the action of the result Intent.
 */
package com.sydevia.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.lite.R;
import com.ui.controls.XTitleBar;

import app.base.BaseActivity;
import app.base.ErrorMessageHelper;

/**
 * Offered after a third-party sign-in whose account is not yet bound to an app account (extra
 * "Login_type": 5 WeChat, 6, 7 Facebook, 8 LINE). The user either binds it to an existing app
 * account (username and password), answered with the action "BindAccountSuccessfully", or goes
 * on without, answered with "JumpOverBindAccount". Leaving otherwise cancels.
 */
public class BindOtherAccount extends BaseActivity {

    public static final String ACTION_BOUND = "BindAccountSuccessfully";
    public static final String ACTION_SKIP = "JumpOverBindAccount";

    public EditText usernameEdit;
    public EditText passwordEdit;
    public int loginType;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bind_other_account);
        loginType = getIntent().getIntExtra("Login_type", 0);
        XTitleBar titleBar = findViewById(R.id.bind_account_title);
        titleBar.setLeftClick(this::finish);
        usernameEdit = findViewById(R.id.bind_account_username);
        passwordEdit = findViewById(R.id.bind_account_password);
        findViewById(R.id.bind_account_bind).setOnClickListener(this);
        findViewById(R.id.bind_account_skip).setOnClickListener(this);
    }

    @Override
    public void onResultCode(int viewId) {
        if (viewId == R.id.bind_account_skip) {
            finishWith(ACTION_SKIP);
        } else if (viewId == R.id.bind_account_bind) {
            String username = usernameEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString();
            // Only the username must be filled in; it is trimmed, while the password is sent as
            // typed, even when empty.
            if (TextUtils.isEmpty(username)) {
                Toast.makeText(this, FunSDK.TS("noempty_username"), Toast.LENGTH_SHORT).show();
                return;
            }
            getLoadingDialog().show();
            // The answer arrives later in OnFunSDKResult, which dismisses the loading dialog shown
            // here.
            FunSDK.SysBindingAccount(getFunSdkUserId(), username, password, 0);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        getLoadingDialog().dismiss();
        // A negative arg1 is an error: its message is shown and the user can try again.
        if (msg.arg1 < 0) {
            ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
        } else {
            finishWith(ACTION_BOUND);
        }
        return 0;
    }

    public final void finishWith(String action) {
        // The outcome is the Intent's action, ACTION_BOUND or ACTION_SKIP; both use RESULT_OK, so
        // the caller tells them apart by getAction().
        setResult(RESULT_OK, new Intent(action));
        finish();
    }
}
