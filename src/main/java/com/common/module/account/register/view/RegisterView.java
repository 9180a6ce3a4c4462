/*
 * Combines navigation methods, which the implementing screen supplies, with default bodies for its
 * steps' callbacks, so the steps reach the host only through these interfaces. The defaults only
 * navigate or show messages, except verifyCode, which calls the SDK.
 */
package com.common.module.account.register.view;

import android.content.Context;
import android.widget.Toast;

import com.app.feature.account.register.contract.RegisterListener;
import com.lib.FunSDK;

import app.base.ErrorMessageHelper;
import app.codec.ByteCodec;
import app.core.feature.account.register.contract.VerificationCallback;

/**
 * Host screen of the older register flow (phone or e-mail step, code step, then the password
 * screen). It is also the listener of its steps: an account a code was sent to opens the code
 * step, a code typed is checked by the SDK as in the new flow and, when right, opens the password
 * screen (a wrong one is shown as the SDK's error), and sending the code again goes back to the
 * account step, whose submit sends a new one.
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
        // Only a disabled submit is reported, using the SDK's net_disabled text; enabling shows
        // nothing.
        if (!enabled) {
            Toast.makeText(getContext(), FunSDK.TS("net_disabled"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    default void verifyCode(String account, String code) {
        // A one-element array lets the lambda read the id that is assigned after the lambda is
        // created; the id is unregistered on the first answer.
        int[] sdkId = new int[1];
        sdkId[0] = FunSDK.RegUser((msg, msgContent) -> {
            FunSDK.UnRegUser(sdkId[0]);
            if (msg.arg1 < 0) {
                ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
            } else {
                // The checked code goes along with the account, so the password screen receives
                // both.
                switchToSetPassword(account, code);
            }
            return 0;
        });
        FunSDK.CheckResetCodeXM(sdkId[0], ByteCodec.urlEncode(account), code, 0);
    }

    @Override
    default void resendCode() {
        onBack();
    }
}
