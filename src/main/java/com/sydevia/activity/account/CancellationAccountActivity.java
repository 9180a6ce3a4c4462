/*
 * Deletes the signed-in account once the user enters a verification code that was sent earlier.
 * initData shows where the code went, onClick asks for confirmation and calls
 * FunSDK.SysCancellationAccount, and OnFunSDKResult handles the CANCEL_ACCOUNT reply. On success
 * and after the user confirms, the stored user name and password are cleared, a MessageEvent(3) is
 * posted on EventBus and the screen closes; a failure goes to ErrorMessageHelper.
 */
package com.sydevia.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.mobile.lite.R;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;
import com.sydevia.data.MessageEvent;
import com.sydevia.widget.PasswordView;

import app.alarm.push.WifiPasswordStore;
import app.base.BaseActivity;
import app.base.ErrorMessageHelper;
import app.dialog.DialogHelper;
import app.base.util.SharedPrefsHelper;
import app.base.utils.WhiteListManager;
import app.runtime.context.AppContext;

/**
 * 注销账号界面
 */
public class CancellationAccountActivity extends BaseActivity implements IFunSDKResult {

    public XTitleBar titleBar;
    public BtnColorBK btnOk;
    public PasswordView codeView;
    public TextView tvCodePrompt;
    /**
     * Id returned by FunSDK.RegUser(this), passed as the first argument of the cancellation
     * request.
     */
    public int userId;
    /**
     * Email address or phone number the code was sent to, taken from the code_info extra and shown
     * in the prompt.
     */
    public String codeInfo;

    @Override
    public void onResultCode(int id) {}

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Hides the loading that the confirm dialog's handler showed, before any branch runs.
        AppContext.hideLoading();
        switch (msg.what) {
            case EUIMSG.CANCEL_ACCOUNT:
                if (msg.arg1 >= 0) {
                    DialogHelper.showConfirmDialogSimple(this, FunSDK.TS("Cancel_Account_Success"), view -> {
                        // Runs only after the user confirms the success dialog; clearing the saved
                        // user name and password keeps them from being reused.
                        SharedPrefsHelper.getInstance(this).putString("user_username", "");
                        WifiPasswordStore.getInstance(this).savePassword(this, "");
                        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(3));
                        finish();
                    });
                }
                else{
                    ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
                }
                break;
        }
        return 0;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        setContentView(R.layout.activity_cancellation_account);
        initViews();
        initData();
    }

    @Override
    public void onClick(View clickedView) {
        // Repeated fast clicks on the same view id are dropped.
        if (WhiteListManager.getInstance().isFastClick(clickedView.getId())) {
            return;
        }
        int id = clickedView.getId();
        if (id == R.id.cancellation_ok_btn) {
            String originalCode = codeView.getPassword();
            if (StringUtils.isStringNULL(originalCode)) {
                Toast.makeText(this, FunSDK.TS("input_code"), Toast.LENGTH_SHORT).show();
            }
            else{
                // A non-empty code still needs a second confirmation; the request is sent only
                // from this dialog's click handler.
                DialogHelper.showConfirmDialogSimple(this, FunSDK.TS("If_Cancel_Account_Than_Delete_All_Devices"), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppContext.showLoading();
                        FunSDK.SysCancellationAccount(userId, originalCode, 0);
                    }
                });
            }
        }
    }

    public final void initData() {
        Intent intent = getIntent();
        if(intent != null){
            codeInfo = intent.getStringExtra("code_info");
        }else{
            finish();
        }
        userId = FunSDK.RegUser(this);
        // An @ in codeInfo selects the email prompt; anything else, including null, gets the
        // mobile prompt.
        if(codeInfo != null && codeInfo.contains("@")){
            tvCodePrompt.setText(FunSDK.TS("Code_Send_To_Email") + codeInfo);
        }else{
            tvCodePrompt.setText(FunSDK.TS("Code_Send_To_Mobile_No") + codeInfo);
        }
    }

    public final void initViews() {
        titleBar = findViewById(R.id.cancel_account_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });

        btnOk = findViewById(R.id.cancellation_ok_btn);
        codeView = findViewById(R.id.code_view);
        tvCodePrompt = findViewById(R.id.input_code_prompt);

        btnOk.setOnClickListener(this);
    }
}
