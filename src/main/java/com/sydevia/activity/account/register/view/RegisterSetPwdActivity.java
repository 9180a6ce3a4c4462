/*
 * Final registration step: collects a username, a password and its confirmation, validates them
 * locally, then submits them with the account name and code taken from the intent. The
 * isRegisterByPhoneNum intent flag chooses registerByPhone or registerByEmail on the presenter.
 * The presenter reports back through onRegisterResult, which navigates to the login page on
 * success. onActivityCreated must find the views before binding listeners or loading data, because
 * both use the view fields.
 */
package com.sydevia.activity.account.register.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.mobile.lite.R;
import com.mobile.main.MyApplication;
import com.ui.controls.XTitleBar;
import com.sydevia.activity.account.LoginPageActivity;
import com.sydevia.widget.PasswordLevelView;

import app.base.BaseActivity;
import app.base.util.SharedPrefsHelper;
import app.core.feature.account.register.contract.RegisterPasswordView;
import app.core.feature.account.register.presenter.RegisterPasswordPresenter;
import app.core.stats.EventTracker;
import app.core.stats.TrackEvent;
import app.common.widget.SimpleTextWatcher;
import app.misc.PasswordUtils;
import app.widget.dialog.loading.LoadingDialog;

public class RegisterSetPwdActivity extends BaseActivity implements RegisterPasswordView {
    public RegisterPasswordPresenter presenter;
    public XTitleBar titleBar;
    public Button submitButton;
    public EditText usernameInput, passwordInput, confirmPasswordInput;
    public ImageView usernameClearIcon, passwordVisibleIcon, confirmVisibleIcon;
    public TextView errorMsgView;
    public PasswordLevelView passwordLevelView;
    public String accountName, code;
    public boolean isRegisterByPhoneNum;

    /**
     * Masks only when the field currently has no transformation and show is false. show true
     * always unmasks. If show is false and the field is already masked, nothing changes. The
     * cursor is put back at the end of the text after each switch.
     */
    public final void togglePasswordMask(boolean show, EditText input) {
        if (input == null) return;
        if (input.getTransformationMethod() == null && !show) {
            input.setTransformationMethod(new PasswordTransformationMethod());
            input.setSelection(input.getText().toString().length());
        } else if (show) {
            input.setTransformationMethod(null);
            input.setSelection(input.getText().toString().length());
        }
    }

    /**
     * Keeps both password fields and both eye icons in the same state, so toggling either icon
     * affects both.
     */
    public final void setPasswordVisible(boolean show) {
        togglePasswordMask(show, passwordInput);
        togglePasswordMask(show, confirmPasswordInput);
        passwordVisibleIcon.setSelected(show);
        confirmVisibleIcon.setSelected(show);
    }

    public final void initData() {
        Intent intent = getIntent();
        if (intent == null) finish();

        // accountName and code are passed to the presenter unchanged on submit.
        accountName = intent.getStringExtra("accountName");
        code = intent.getStringExtra("code");
        isRegisterByPhoneNum = intent.getBooleanExtra("isRegisterByPhoneNum", false);
        // The presenter gets this activity as its RegisterPasswordView, which is how
        // onRegisterResult is called.
        presenter = new RegisterPasswordPresenter(this);

        usernameInput.setText("");
        passwordInput.setText("");
        confirmPasswordInput.setText("");
        titleBar.setLeftTitleText("");
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void bindListeners() {
        titleBar.setLeftTvClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                RegisterSetPwdActivity.this.finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three values are trimmed, so "abc " and "abc" count as matching passwords.
                String username = usernameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                String confirmPassword = confirmPasswordInput.getText().toString().trim();

                // Checks run in a fixed order and stop at the first failure: empty username,
                // invalid username, empty password, mismatch, password rule tip, password equal to
                // username. Each failure goes through showErrorMessage, so it is also tracked.
                if (StringUtils.isStringNULL(username)) {
                    showErrorMessage(FunSDK.TS("noempty_username"));
                    return;
                }

                if (!PasswordUtils.isValidUsername(username)) {
                    showErrorMessage(FunSDK.TS("illegal_username"));
                    return;
                }

                if (StringUtils.isStringNULL(password)) {
                    showErrorMessage(FunSDK.TS("EE_ACCOUNT_PASSWORD_IS_EMPTY"));
                    return;
                }

                if (!StringUtils.contrast(password, confirmPassword)) {
                    showErrorMessage(FunSDK.TS("pass_notsame"));
                    // Reveals both fields so the user can compare what was typed.
                    setPasswordVisible(true);
                    return;
                }
                // A non-empty tip from PasswordUtils means the password breaks a rule, and the tip
                // text itself is shown.
                String tip = PasswordUtils.getPasswordErrorTip(RegisterSetPwdActivity.this, password, true);
                if (!TextUtils.isEmpty(tip)) {
                    showErrorMessage(tip);
                    return;
                }

                if (StringUtils.contrast(username, password)) {
                    showErrorMessage(FunSDK.TS("pwd_same_username"));
                    setPasswordVisible(true);
                    return;
                }

                // An empty message clears the error view without a tracking event.
                showErrorMessage("");
                // The loading dialog stays up until onRegisterResult dismisses it.
                LoadingDialog.getInstance(RegisterSetPwdActivity.this).show();

                if (isRegisterByPhoneNum) {
                    presenter.registerByPhone(accountName, code, username, password);
                } else {
                    presenter.registerByEmail(accountName, code, username, password);
                }
            }
        });
        passwordVisibleIcon.setOnClickListener(v -> {
            // Flips the icon's own state first, then applies it to both fields and both icons.
            v.setSelected(!v.isSelected());
            setPasswordVisible(v.isSelected());
        });
        confirmVisibleIcon.setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            setPasswordVisible(v.isSelected());
        });
        usernameClearIcon.setOnClickListener(v -> usernameInput.setText(""));
        usernameInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(String s) {
                // The clear icon is visible only while the username has text.
                usernameClearIcon.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });
        passwordInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(String s) {
                // Each password edit updates the strength indicator with the new text.
                passwordLevelView.updateLevel(s);
            }
        });
    }

    public final void initViews() {
        titleBar = findViewById(R.id.register_page_title);
        submitButton = findViewById(R.id.btn_sure_enter_code);
        ScrollView scrollView = findViewById(R.id.sv_register_set_password);
        usernameInput = findViewById(R.id.etInputUsername);
        passwordInput = findViewById(R.id.etInputPassword);
        confirmPasswordInput = findViewById(R.id.etInputPasswordConfirm);
        usernameClearIcon = findViewById(R.id.ivUsernameClear);
        passwordVisibleIcon = findViewById(R.id.ivPasswordVisible);
        confirmVisibleIcon = findViewById(R.id.ivPasswordConfirmVisible);
        errorMsgView = findViewById(R.id.tvErrorMsg);
        passwordLevelView = findViewById(R.id.passwordLevelView);
        // Both password fields share the maximum length from R.integer.user_pwd_max_length. The
        // username field has no such filter.
        passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.user_pwd_max_length))});
        confirmPasswordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.user_pwd_max_length))});
    }

    /**
     * Sets the text even when msg is empty, which is how earlier errors are cleared. Only
     * non-empty messages are reported as REGISTER_SUBMIT_ERROR with the message as "reason".
     */
    public final void showErrorMessage(String msg) {
        errorMsgView.setText(msg);
        if (!TextUtils.isEmpty(msg)) {
            new EventTracker(TrackEvent.REGISTER_SUBMIT_ERROR).putParam("reason", msg).report();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register_set_password);
        initViews();
        bindListeners();
        initData();
    }

    @Override
    public void onResultCode(int code) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return super.onTouch(v, event);
    }

    @Override
    public void onRegisterResult(boolean success, int sdkCode) {
        // The dialog is dismissed on both success and failure.
        LoadingDialog.getInstance(this).dismiss();
        if (success) {
            Toast.makeText(this, FunSDK.TS("Register_Success"), Toast.LENGTH_LONG).show();
            // Credentials are read again from the fields, trimmed, and handed to the login page
            // and to the optional account binding.
            String username = usernameInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            if (SharedPrefsHelper.getInstance(this).getBoolean("is_register_from_wechat", false)) {
                FunSDK.SysBindingAccount(getFunSdkUserId(), username, password, 0);
            }
            Intent intent = new Intent(this, LoginPageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("username", username);
            intent.putExtra("password", password);
            startActivity(intent);
            // Closes all activities except the login page, then this one, so the registration
            // screens leave the back stack.
            MyApplication.getInstance().finishActivitiesExcept(LoginPageActivity.class.getSimpleName());
            finish();
            return;
        }
        // Only SDK code -604012 shows a message. Any other failure leaves the error view as it
        // was.
        if (sdkCode == -604012) {
            showErrorMessage(FunSDK.TS("TR_UserName_Is_Registered_Need_Modify"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
