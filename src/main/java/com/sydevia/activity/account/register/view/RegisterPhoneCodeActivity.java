/*
 * Runs the phone-registration code step: it reads the username, password and area code from the
 * launching intent, shows where the code was sent, and starts the view model's resend countdown.
 * It then wires LiveData observers for the countdown, loading state, registration success and the
 * code-resend flag. Entering a complete code calls registerByPhone with "areaCode:username", the
 * code and the password. A true registration result reports the event, optionally binds the
 * account, opens the login page with the credentials and closes every other activity.
 */
package com.sydevia.activity.account.register.view;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.lib.FunSDK;
import com.mobile.main.MyApplication;
import com.sydevia.activity.account.LoginPageActivity;
import com.sydevia.activity.account.register.viewmodel.RegisterViewModel;
import com.sydevia.widget.MyInputView;

import app.base.util.SharedPrefsHelper;
import app.base.ui.BaseBindingActivity;
import app.core.stats.EventTracker;
import app.core.stats.TrackEvent;
import app.ui.binding.ActivityRegisterPhoneCodeBinding;
import app.widget.dialog.loading.LoadingDialog;

public final class RegisterPhoneCodeActivity extends BaseBindingActivity<ActivityRegisterPhoneCodeBinding, RegisterViewModel> {
    public String username;
    public String password;
    public String areaCode;

    public RegisterPhoneCodeActivity() {
        // Inflater.INSTANCE supplies ActivityRegisterPhoneCodeBinding.inflate, so getBinding()
        // returns that layout's views.
        super(Inflater.INSTANCE, RegisterViewModel.class);
    }

    @Override
    public void initView() {
        // Intent data must load first, because the listeners below read username, areaCode and
        // password when they fire.
        loadIntentData();
        bindListeners();
    }

    @Override
    public boolean hasViewModel() {
        return true;
    }

    public final void loadIntentData() {
        username = getIntent().getStringExtra("username");
        password = getIntent().getStringExtra("password");
        areaCode = getIntent().getStringExtra("areaCode");

        // The "" prefix forces string concatenation. With area code "1" and username "5550100",
        // the text ends with "1:5550100".
        getBinding().sendTipView.setText("" + FunSDK.TS("TR_REGISTER_VF_Code_Send") + areaCode + ":" + username);
        RegisterViewModel model = getViewModel();
        if (model != null) {
            model.startCountdown();
        }
    }

    public final void bindListeners() {
        getBinding().backView.setOnClickListener(view -> onBackClick(this, view));

        RegisterViewModel model = getViewModel();

        if (model != null) {
            LiveData liveData = model.getCountdownSeconds();

            if (liveData != null) {
                liveData.observe(this, (Observer<Long>) seconds -> updateResendCountdown(this, seconds));
            }
        }

        getBinding().resendCodeView.setOnClickListener(view -> onResendClick(this, view));

        getBinding().codeInputView.setPasswordListener(new MyInputView.PasswordListener() {
            @Override
            public void onComplete(String password) {
                // Builds the account as "areaCode:username". For example, area code "1" and
                // username "5550100" give "1:5550100". The completed input text goes as the second
                // argument and the password from the intent as the third.
                String account = String.format("%s:%s", new Object[]{RegisterPhoneCodeActivity.getAreaCode(RegisterPhoneCodeActivity.this), RegisterPhoneCodeActivity.getUsername(RegisterPhoneCodeActivity.this)});
                RegisterViewModel model = RegisterPhoneCodeActivity.this.getViewModel();
                if (model != null) {
                    model.registerByPhone(account, password, RegisterPhoneCodeActivity.getPassword(RegisterPhoneCodeActivity.this));
                }
            }

            @Override
            public void onTextChanged(String password, boolean z) {
            }
        });


        RegisterViewModel model1 = getViewModel();
        MutableLiveData<Boolean> loadingLiveData = null;

        if (model1 == null) {
            loadingLiveData = null;
        } else {
            loadingLiveData = model1.getLoading();
        }

        if (loadingLiveData != null) {
            // The flag is reset to false before observing, because LiveData delivers its current
            // value to a new observer. A true value already held by the view model would otherwise
            // show the loading dialog at once.
            loadingLiveData.setValue(Boolean.valueOf(false));
        }

        RegisterViewModel model2 = getViewModel();
        if (model2 != null) {
            LiveData liveData = model2.getLoading();

            if (liveData != null) {
                liveData.observe(this, (Observer<Boolean>) loading -> onLoadingChanged(this, loading));
            }
        }

        RegisterViewModel model3 = getViewModel();
        MutableLiveData<Boolean> registerSuccessLiveData = null;
        if (model3 == null) {
            registerSuccessLiveData = null;
        } else {
            registerSuccessLiveData = model3.getRegisterSuccess();
        }

        if (registerSuccessLiveData != null) {
            // Same reset as for loading: a leftover true would otherwise trigger the success
            // navigation as soon as the observer is attached.
            registerSuccessLiveData.setValue(Boolean.valueOf(false));
        }

        RegisterViewModel model4 = getViewModel();
        if (model4 != null) {
            LiveData liveData = model4.getRegisterSuccess();

            if (liveData != null) {
                liveData.observe(this, (Observer<Boolean>) success -> onRegisterSuccess(this, success));
            }
        }

        RegisterViewModel model5 = getViewModel();
        MutableLiveData<Boolean> emailStepLiveData = null;
        if (model5 == null) {
            emailStepLiveData = null;
        } else {
            emailStepLiveData = model5.getEmailStepVisible();
        }

        if (emailStepLiveData != null) {
            // Reset before observing, so that a leftover true does not restart the countdown right
            // away.
            emailStepLiveData.setValue(Boolean.valueOf(false));
        }

        RegisterViewModel model6 = getViewModel();
        if (model6 != null) {
            LiveData liveData = model6.getEmailStepVisible();

            if (liveData != null) {
                // When getEmailStepVisible turns true, the countdown restarts through
                // onRetrySendCode.
                liveData.observe(this, (Observer<Boolean>) retry -> onRetrySendCode(this, retry));
            }
        }
    }

    public static final void onBackClick(RegisterPhoneCodeActivity this$0, View view) {
        this$0.finish();
    }

    /**
     * Only an exact 0 switches the view to the resend state and marks it selected. A non-null
     * non-zero value such as 59 shows the translated text, two spaces, "59" and "S", and leaves it
     * unselected.
     */
    public static final void updateResendCountdown(RegisterPhoneCodeActivity this$0, Long second) {
        if (second != null) {
            long value = second.longValue();
            if (value == 0) {
                this$0.getBinding().resendCodeView.setText(FunSDK.TS("TR_REGISTER_Resend_Code"));
                this$0.getBinding().resendCodeView.setSelected(true);
                return;
            }
        }
        this$0.getBinding().resendCodeView.setSelected(false);
        this$0.getBinding().resendCodeView.setText(FunSDK.TS("TR_REGISTER_Resend_Code") + "  " + second + "S");
    }

    /**
     * The selected flag, set only when the countdown reaches 0, gates resending. Clicks during the
     * countdown do nothing.
     */
    public static final void onResendClick(RegisterPhoneCodeActivity this$0, View it) {
        if (it.isSelected()) {
            RegisterViewModel model = this$0.getViewModel();
            MutableLiveData<String> errorMessage = null;
            if (model == null) {
                errorMessage = null;
            } else {
                errorMessage = model.getErrorMessage();
            }

            if (errorMessage != null) {
                // Clears any earlier error message before a new code is requested.
                errorMessage.setValue("");
            }

            RegisterViewModel model1 = this$0.getViewModel();
            if (model1 != null) {
                // Sends username and area code. Null with mask 4 leaves the third parameter at the
                // view model's default.
                RegisterViewModel.sendCode$default(model1, this$0.username, this$0.areaCode, null, 4, null);
            }
        }
    }

    public static final void onLoadingChanged(RegisterPhoneCodeActivity this$0, Boolean it) {
        if (it.booleanValue()) {
            LoadingDialog.getInstance(this$0).show();
        } else {
            LoadingDialog.getInstance(this$0).dismiss();
        }
    }

    /**
     * A false value, including the reset made in bindListeners, is ignored.
     */
    public static final void onRegisterSuccess(RegisterPhoneCodeActivity this$0, Boolean it) {
        if (it.booleanValue()) {
            new EventTracker(TrackEvent.PHONE_REGISTER_SUCCESS).report();
            Toast.makeText(this$0, FunSDK.TS("Register_Success"), Toast.LENGTH_LONG).show();
            // Account binding runs only when the stored flag is_register_from_wechat is true, and
            // it uses the current FunSDK user id.
            if (SharedPrefsHelper.getInstance(this$0).getBoolean("is_register_from_wechat", false)) {
                FunSDK.SysBindingAccount(this$0.getFunSdkUserId(), this$0.username, this$0.password, 0);
            }
            Intent intent = new Intent(this$0, LoginPageActivity.class);
            // 268435456 is the value of Intent.FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(268435456);
            intent.putExtra("username", this$0.username);
            intent.putExtra("password", this$0.password);
            this$0.startActivity(intent);
            // Every activity except the login page is closed by simple class name, and then this
            // one finishes, so back navigation cannot return to registration.
            MyApplication.getInstance().finishActivitiesExcept(LoginPageActivity.class.getSimpleName());
            this$0.finish();
        }
    }

    public static final void onRetrySendCode(RegisterPhoneCodeActivity this$0, Boolean it) {
        if (it.booleanValue()) {
            RegisterViewModel model = this$0.getViewModel();
            if (model != null) {
                model.startCountdown();
            }
        }
    }

    /**
     * These static accessors let the anonymous input listener read the activity's fields.
     */
    public static final String getUsername(RegisterPhoneCodeActivity this$0) {
        return this$0.username;
    }

    public static final String getAreaCode(RegisterPhoneCodeActivity this$0) {
        return this$0.areaCode;
    }

    public static final String getPassword(RegisterPhoneCodeActivity this$0) {
        return this$0.password;
    }
}
