/*
 * Checks the typed reset code with the SDK and, once it is accepted, hands the account and code to
 * listener so the host can move to the password step. A CountDownTimer of RESEND_MILLIS, ticking
 * once a second, keeps the resend link disabled until it ends. startCountdown restarts it when the
 * view is created, when a new account is set and after each successful resend. Every SDK reply
 * comes to OnFunSDKResult through sdkId, and ErrorMessageHelper reports any negative arg1,
 * whichever request it answers. setAccount must supply the account first, since both the check and
 * the resend send it.
 */
package com.sydevia.activity.account.forget.view;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.mobile.base.BaseFragment;
import com.mobile.lite.R;
import com.sydevia.widget.MyInputView;

import app.base.ErrorMessageHelper;
import app.codec.ByteCodec;
import app.common.module.account.forget.contract.ForgetPwdView;

/**
 * Code step of the older forgotten-password flow: the reset code sent to the phone or e-mail is
 * typed and checked; once accepted the host shows the new password step. The code can be sent
 * again when the 120 s countdown is over.
 */
public class ForgetSetVerificationFragment extends BaseFragment implements IFunSDKResult {
    /**
     * 120 000 ms. onTick shows millisUntilFinished / 1000, which truncates, so a value just under
     * 120 000 shows as 119.
     */
    public static final long RESEND_MILLIS = 120 * 1000L;

    public ForgetPwdView listener;
    public TextView retryTextView;
    public TextView tipTextView;
    public Button confirmButton;
    public MyInputView codeInput;
    public CountDownTimer countDownTimer;
    public String account;
    public boolean phoneMode;
    public int sdkId;

    public ForgetSetVerificationFragment() {
    }

    public ForgetSetVerificationFragment(ForgetPwdView listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_register_set_verification, null);
        sdkId = FunSDK.GetId(sdkId, this);
        retryTextView = rootView.findViewById(R.id.tv_after_try_again);
        tipTextView = rootView.findViewById(R.id.tv_send_to_tip);
        confirmButton = rootView.findViewById(R.id.btn_sure_enter_code);
        codeInput = rootView.findViewById(R.id.code_view);
        // A complete code enables the button and clicks it, so the check starts without a tap; an
        // incomplete code keeps the button disabled.
        codeInput.setPasswordListener(new MyInputView.PasswordListener() {
            @Override
            public void onComplete(String code) {
                confirmButton.setEnabled(true);
                confirmButton.performClick();
            }

            @Override
            public void onTextChanged(String code, boolean complete) {
                confirmButton.setEnabled(complete);
            }
        });
        confirmButton.setOnClickListener(v -> {
            String code = codeInput.getPassword();
            // Reached only when the button is clicked with no code typed.
            if (StringUtils.isStringNULL(code)) {
                Toast.makeText(getContext(), FunSDK.TS("input_code"), Toast.LENGTH_SHORT).show();
                return;
            }
            // The answer comes back to OnFunSDKResult as CHECK_RESET_CODE.
            FunSDK.CheckResetCodeXM(sdkId, ByteCodec.urlEncode(account), code, 0);
        });
        retryTextView.setOnClickListener(v -> resendCode());
        startCountdown();
        return rootView;
    }

    /** The account the code went to; null keeps the current one (coming back from the next step). */
    public void setAccount(String user, boolean phoneMode) {
        // A null user returns before anything changes, so coming back from the password step keeps
        // the account and the running timer.
        if (user == null) {
            return;
        }
        this.account = user;
        this.phoneMode = phoneMode;
        // The views exist only after onCreateContentView; before that, the countdown started there
        // covers the first display.
        if (isAdded() && rootView != null) {
            startCountdown();
        }
    }

    public final void startCountdown() {
        // Cancels any running timer first, so two timers never write to the same link.
        stopCountdown();
        tipTextView.setText(FunSDK.TS("RegCode_Send_To") + account);
        // Clears the old code and disables confirm, so a code from an earlier send cannot be
        // submitted by accident.
        codeInput.setText("");
        confirmButton.setEnabled(false);
        retryTextView.setEnabled(false);
        retryTextView.setVisibility(View.VISIBLE);
        countDownTimer = new CountDownTimer(RESEND_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                retryTextView.setText(String.format(FunSDK.TS("TR_After_Time_Try_Again"), millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                retryTextView.setText(FunSDK.TS("TR_Send_Verification_Again"));
                retryTextView.setEnabled(true);
            }
        }.start();
    }

    public final void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public final void resendCode() {
        // phoneMode chooses a phone or an e-mail code, both with "fp". A successful send comes
        // back as PHONE_CODE or EMAIL_CODE and restarts the countdown. A failed send leaves the
        // link enabled for another try.
        if (phoneMode) {
            FunSDK.SysSendGlobalPhoneCode(sdkId, ByteCodec.urlEncode(account), "fp", 0);
        } else {
            FunSDK.SysSendEmailCode(sdkId, ByteCodec.urlEncode(account), "fp", 0);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Any failure is reported here and nothing else happens, whichever request it answers.
        if (msg.arg1 < 0) {
            ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
            return 0;
        }
        switch (msg.what) {
            case EUIMSG.CHECK_RESET_CODE:
                // Stops the timer before leaving this step; the code field still holds the
                // accepted code that is passed on.
                stopCountdown();
                if (listener != null) {
                    listener.showSetPasswordPage(account, codeInput.getPassword());
                }
                break;
            case EUIMSG.PHONE_CODE:
            case EUIMSG.EMAIL_CODE:
                startCountdown();
                break;
            default:
                break;
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        // Stops the timer before unregistering, so it stops updating this fragment's views.
        stopCountdown();
        FunSDK.UnRegUser(sdkId);
        super.onDestroy();
    }
}
