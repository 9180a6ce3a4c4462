package com.common.module.account.register.view;

import android.content.Context;
import android.widget.Toast;

import com.app.feature.account.register.contract.RegisterListener;
import com.lib.FunSDK;

import app.core.feature.account.register.contract.VerificationCallback;

/**
 * Host screen of the older register flow (phone or e-mail step, code step, then the password
 * screen). It is also the listener of its steps: an account a code was sent to opens the code
 * step, a code typed opens the password screen (where the code is checked when registering),
 * and sending the code again goes back to the account step, whose submit sends a new one.
 */
public interface RegisterView extends RegisterListener, VerificationCallback {
    Context getContext();

    void onBack();

    void switchToVerification(String account);

    void switchToSetPassword(String account, String code);

    void switchToEmailRegister(boolean phoneAvailable);

    /** Whether phone numbers can be registered here (then the phone step comes first). */
    void onRegisterTypeChecked(boolean phoneAvailable);

    @Override
    default void onAccountSubmitted(String account) {
        switchToVerification(account);
    }

    @Override
    default void setSubmitEnabled(boolean enabled) {
        if (!enabled) {
            Toast.makeText(getContext(), FunSDK.TS("net_disabled"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    default void verifyCode(String account, String code) {
        switchToSetPassword(account, code);
    }

    @Override
    default void resendCode() {
        onBack();
    }
}
