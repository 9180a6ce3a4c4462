/*
 * Changes the account password: checkInput validates the form, submit calls FunSDK.SysEditPwdXM,
 * and OnFunSDKResult handles the reply. A 5039 reply repeats the request with the user name typed
 * in the field. An EDIT_PASSWORD success saves the new password and, once the user confirms the
 * follow-up dialog, posts MessageEvent(3) on EventBus. Errors, signalled by a negative arg1, go to
 * ErrorMessageHelper.
 */
package com.sydevia.activity.account;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XMEditText;
import com.ui.controls.XMPwdEditText;
import com.ui.controls.XTitleBar;
import com.sydevia.data.MessageEvent;

import app.alarm.push.AlarmPushManager;
import app.alarm.push.WifiPasswordStore;
import app.base.BaseActivity;
import app.base.ErrorMessageHelper;
import app.dialog.DialogHelper;
import app.core.util.NetworkUtils;
import app.misc.PasswordUtils;
import app.runtime.context.AppContext;
import app.widget.dialog.loading.LoadingDialog;

public class ModifyUserPwdActivity extends BaseActivity {

    public XTitleBar titleBar;
    public BtnColorBK btnModify;
    public XMEditText etUsername;
    public XMPwdEditText etOldPwd, etNewPwd, etSurePwd;
    /**
     * Created only in the success dialog's confirm handler; onDestroy dismisses it.
     */
    public LoadingDialog loadingDialog;

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast: empty
     * user name, empty old or new password, the PasswordUtils rule, confirmation mismatch, new
     * password equal to the user name, new equal to old, then no network.
     */
    public final boolean checkInput() {
        if (StringUtils.isStringNULL(etUsername.getEditText())) {
            Toast.makeText(this, FunSDK.TS("noempty_username"),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        if (StringUtils.isStringNULL(etOldPwd.getEditText())) {
            Toast.makeText(this, FunSDK.TS("password_error2"),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        if (StringUtils.isStringNULL(etNewPwd.getEditText())) {
            Toast.makeText(this, FunSDK.TS("password_error2"),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!PasswordUtils.isPasswordValid(etNewPwd.getEditText())) {
            Toast.makeText(this, FunSDK.TS("TR_Account_password_detail_rule"), Toast.LENGTH_SHORT).show();
            return false;
        }

        // A mismatch marks both new-password fields as errors, not only the confirmation field.
        if (!StringUtils.contrast(etNewPwd.getEditText(), etSurePwd.getEditText())) {
            Toast.makeText(this, FunSDK.TS("register_pass_notsame"),
                    Toast.LENGTH_SHORT).show();
            etSurePwd.setErrorVisible(true);
            etNewPwd.setErrorVisible(true);
            return false;
        }

        if (StringUtils
                .contrast(etUsername.getEditText(), etNewPwd.getEditText())) {
            Toast.makeText(this, FunSDK.TS("edit_pwd_error7"),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        if (StringUtils.contrast(etOldPwd.getEditText(), etNewPwd
                .getEditText())) {
            Toast.makeText(this, FunSDK.TS("edit_pwd_error6"),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        // Network is checked last, so input mistakes are still reported while offline.
        if (NetworkUtils.getNetworkType(this) == 0) {
            Toast.makeText(getApplicationContext(),
                    FunSDK.TS("net_disabled"), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Fills and locks the user name field only when DataCenter has user info with a non-empty
     * name; otherwise the field stays editable and checkInput requires a typed value.
     */
    public void loadUsername() {
        if (DataCenter.getInstance().getUserInfo() != null) {
            String userName = DataCenter.getInstance().getUserInfo().getUsername();
            if (!StringUtils.isStringNULL(userName)) {
                etUsername.setEditText(userName);
                etUsername.setEditable(false);
            }
        }
    }

    public void initViews() {
        titleBar = findViewById(R.id.title_layout);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                ModifyUserPwdActivity.this.finish();
            }
        });
        btnModify = findViewById(R.id.modify_ok_btn);
        btnModify.setOnClickListener(this);
        etUsername = findViewById(R.id.et_username);
        etOldPwd = findViewById(R.id.et_modify_old_pwd);
        etNewPwd = findViewById(R.id.et_modify_new_pwd);
        etSurePwd = findViewById(R.id.et_modify_sure_pwd);

        //设置两次密码联动
        etSurePwd.bindWith(etNewPwd);
        etNewPwd.bindWith(etSurePwd);

        TextView tvPasswordLevel = findViewById(R.id.tv_pwd_level);
        // Shows a strength level in tvPasswordLevel for the new password's edit view.
        PasswordUtils.showPasswordLevel(this, etNewPwd.getEditView(), tvPasswordLevel);
    }

    public final void submit() {
        // Nothing is sent unless every check in checkInput passes.
        if (!checkInput()) {
            return;
        }

        // The first call passes the signed-in user name where the retry on result 5039 passes the
        // typed user name.
        String old = DataCenter.getInstance().getLoginUserName();
        String password = etOldPwd.getEditText();
        String newPassword = etNewPwd.getEditText();
        // A non-cancelable session dialog then blocks the screen while the request is pending.
        FunSDK.SysEditPwdXM(getFunSdkUserId(), old, password, newPassword, 0);
        getSessionHelper().show();
        getSessionHelper().setCancelable(false);
    }

    @Override
    public void onResultCode(int id) {
        if (id == R.id.modify_ok_btn) {
            submit();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        AppContext.hideLoading();
        // A negative arg1 is an error code; neither the retry nor the success path runs.
        if (msg.arg1 < 0) {
            ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
            return 0;
        }

        switch (msg.what) {
            // Resends using the user name from the field rather than DataCenter's login name, and
            // reads both passwords from their fields again.
            case 5039: {
                FunSDK.SysEditPwdXM(getFunSdkUserId(),
                        etUsername.getEditText(),
                        etOldPwd.getEditText(),
                        etNewPwd.getEditText(), 0);
                break;
            }

            case EUIMSG.EDIT_PASSWORD: {

                // Saved before the dialog appears, so the new password is stored even if the user
                // never confirms.
                WifiPasswordStore
                        .getInstance(this)
                        .savePassword(this, etNewPwd.getEditText());

                Toast.makeText(ModifyUserPwdActivity.this,
                        FunSDK.TS("Modify_pwd_success"), Toast.LENGTH_LONG).show();

                DialogHelper.showConfirmDialogSimple(this, FunSDK.TS("TR_Modify_Account_Pwd_S_And_Login"), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadingDialog = LoadingDialog.create(ModifyUserPwdActivity.this);
                        // The label depends on whether the push service is running: unsubscribe
                        // text if it is, logout text otherwise.
                        if (AlarmPushManager.isPushServiceRunning(ModifyUserPwdActivity.this)) {
                            loadingDialog.setText(FunSDK.TS("TR_Unsubsribe"));
                        } else {
                            loadingDialog.setText(FunSDK.TS("TR_Logout"));
                        }

                        // Posts the same MessageEvent(3) that the account cancellation screen
                        // posts after its success.
                        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(3));
                    }
                });
                break;
            }
        }

        return 0;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        setContentView(R.layout.activity_modify_user_password);
        initViews();
        // Runs after initViews because it writes into etUsername.
        loadUsername();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
