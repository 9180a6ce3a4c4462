/*
 * Waits for an email registration to be confirmed through a link, driven by a RegisterViewModel
 * that the base activity creates together with EmailLinkInflater. initView reads the intent,
 * writes the hint text and then binds observers, so setResendText relies on the email read first.
 * The view model's LiveData carry the countdown, the loading flag, the link code and the success
 * flag. This activity seeds and observes them, asks the view model to check activation on start
 * and on each restart, and moves to the login screen on success.
 */
package com.sydevia.activity.account.register.view;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lib.FunSDK;
import com.mobile.main.MyApplication;
import com.sydevia.activity.account.LoginPageActivity;
import com.sydevia.activity.account.register.viewmodel.RegisterViewModel;

import app.core.stats.EventTracker;
import app.core.stats.TrackEvent;
import app.core.base.BaseActivity;
import app.misc.ViewUtils;
import app.base.util.SharedPrefsHelper;
import app.widget.dialog.loading.LoadingDialog;
import app.ui.binding.ActivityRegsiterEmailLinkBinding;

public final class RegisterEmailLinkActivity extends BaseActivity<ActivityRegsiterEmailLinkBinding, RegisterViewModel> {

    public int linkType;
    public String email;
    public String password;
    public String linkCode;

    public RegisterEmailLinkActivity() {
        super(EmailLinkInflater.INSTANCE, RegisterViewModel.class);
    }

    @Override
    public void initView() {
        parseIntent();
        setResendText();
        bindObservers();
    }

    public final void parseIntent() {
        this.email = getIntent().getStringExtra("email");
        this.password = getIntent().getStringExtra("password");
        getIntent().getStringExtra("areaCode");
        this.linkCode = getIntent().getStringExtra("linkVFCode");
        // The link type (0 when absent) is posted before the email check, so it is queued even if
        // the activity then finishes; 1 selects the return-to-login branch on success.
        this.linkType = getIntent().getIntExtra("linkType", 0);
        RegisterViewModel vm = getViewModel();
        if (vm != null) {
            MutableLiveData<Integer> accountAction = vm.getAccountAction();
            if (accountAction != null) accountAction.postValue(linkType);
        }

        // An empty or missing email closes the screen before the link code is stored or activation
        // is checked.
        if (TextUtils.isEmpty(email)) {
            finish();
            return;
        }

        RegisterViewModel viewModel = getViewModel();
        if (viewModel != null) {
            MutableLiveData<String> userId2 = viewModel.getUserId2();
            // Set before bindObservers registers its observer; LiveData hands the latest value to
            // an observer once it becomes active, so a non-empty link code still starts the
            // countdown.
            if (userId2 != null) userId2.setValue(linkCode);
        }

        RegisterViewModel registerViewModel = getViewModel();
        if (registerViewModel != null) registerViewModel.checkAccountActivated();
    }

    public final void bindObservers() {
        getBinding().backButton.setOnClickListener(v -> finish());
        RegisterViewModel viewModel = getViewModel();
        if (viewModel != null) {
            LiveData<Long> countdownSeconds = viewModel.getCountdownSeconds();
            if (countdownSeconds != null)
                countdownSeconds.observe(this, aLong -> {
                    // At 0 the resend button becomes selected, which the click handler requires;
                    // any other value shows the remaining time, e.g. 42 gives the resend text, two
                    // spaces and "42S".
                    if (aLong != null && aLong == 0L) {
                        getBinding().resendButton.setText((FunSDK.TS("TR_REGISTER_Resend_Code")));
                        getBinding().resendButton.setSelected(true);
                    } else {
                        getBinding().resendButton.setSelected(false);
                        getBinding().resendButton.setText(FunSDK.TS("TR_REGISTER_Resend_Code") + "  " + aLong + "S");
                    }
                });
        }

        RegisterViewModel registerViewModel = getViewModel();
        if (registerViewModel != null) {
            LiveData<String> userId2 = registerViewModel.getUserId2();
            if (userId2 != null)
                userId2.observe(this, s -> {
                    if (!TextUtils.isEmpty(s)) {
                        RegisterViewModel vm = getViewModel();
                        if (vm != null) vm.startCountdown();
                    }
                });
        }

        RegisterViewModel model = getViewModel();
        if (model != null) {
            // Reset to false before observing, so the first value delivered dismisses the dialog
            // rather than showing it.
            MutableLiveData<Boolean> loading = model.getLoading();
            if (loading != null) loading.setValue(false);
        }
        if (model != null) {
            LiveData<Boolean> loading = model.getLoading();
            if (loading != null)
                loading.observe(this, it -> {
                    if (it) {
                        LoadingDialog.get(this).show();
                    } else {
                        LoadingDialog.get(this).dismiss();
                    }
                });
        }
        if (model != null) {
            MutableLiveData<Boolean> registerSuccess = model.getRegisterSuccess();
            // Reset to false before observing, so a true left in the view model cannot send the
            // user to login as soon as the observer attaches.
            if (registerSuccess != null) registerSuccess.setValue(false);
        }
        if (model != null) {
            LiveData<Boolean> registerSuccess = model.getRegisterSuccess();
            if (registerSuccess != null)
                registerSuccess.observe(this, it -> {
                    if (it) {
                        // Link type 1 returns to the login screen, and CLEAR_TOP closes the
                        // activities stacked above an existing instance of it.
                        if (1 == linkType) {
                            Intent intent = new Intent(this, LoginPageActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        } else {
                            new EventTracker(TrackEvent.EMAIL_REGISTER_SUCCESS).report();
                            Toast.makeText(this, FunSDK.TS("Register_Success"), Toast.LENGTH_LONG).show();
                            // Only when the stored flag is true is the account bound, using the
                            // FunSDK user id with the new email and password.
                            boolean isRegisterFromWechat = SharedPrefsHelper.getInstance(this).getBoolean("is_register_from_wechat", false);
                            if (isRegisterFromWechat)
                                FunSDK.SysBindingAccount(getFunSdkUserId(), this.email, this.password, 0);
                            Intent intent = new Intent(this, LoginPageActivity.class);

                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("username", email);
                            intent.putExtra("password", password);
                            startActivity(intent);

                            // The new login screen receives the credentials as extras, and the
                            // application is then asked to finish every activity other than the
                            // login page.
                            MyApplication.getInstance().finishActivitiesExcept(LoginPageActivity.class.getSimpleName());
                            finish();
                        }
                    }
                });
        }

        getBinding().resendButton.setOnClickListener(v -> {
            // The button is selected only after the countdown reaches 0, so earlier taps are
            // ignored; the old error message is cleared and registration is requested again with
            // the same email, with a null password sent as "".
            if (v.isSelected()) {
                RegisterViewModel vm = getViewModel();
                MutableLiveData<String> errorMessage = vm != null ? vm.getErrorMessage() : null;
                if (errorMessage != null) errorMessage.setValue("");
                RegisterViewModel viewModel1 = getViewModel();
                if (viewModel1 != null)
                    viewModel1.registerByEmail(email, (password != null ? password : ""));
            }
        });
    }

    @Override
    public boolean enableSwipeBack() {
        return true;
    }

    public final void setResendText() {
        String start = FunSDK.TS("TR_REGISTER_Email_Click_Link") + " ";
        String strReSend = FunSDK.TS("TR_REGISTER_Resend_Code");
        // The translated link text is used as a format string with the email, and indexOf colours
        // from the first place the resend text appears in the result.
        String msg = String.format(start, email) + strReSend;

        // Colour only the "resend" part of the message
        int startPos = msg.indexOf(strReSend);
        ViewUtils.setTextColorRange(getBinding().tvResendText, msg,
                Color.BLACK,
                startPos, startPos + strReSend.length());
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Activation is checked again each time the screen returns to the foreground after being
        // stopped.
        RegisterViewModel registerViewModel = getViewModel();
        if (registerViewModel != null) registerViewModel.checkAccountActivated();
    }
}
