/*
 * Shows a code-entry screen with a 120-second countdown before the code can be re-sent. A complete
 * code clicks confirm automatically, which passes the account name and code to the
 * VerificationCallback. The retry text, or the dialog shown when the timer ends, asks the callback
 * to resend. setAccountName stores the account and restarts the countdown once the fragment is
 * added. Hiding, destroying or stopCountdown cancels the timer.
 */
package com.sydevia.activity.account.register.view;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;
import com.mobile.base.BaseFragment;
import com.mobile.lite.R;
import com.sydevia.widget.MyInputView;

import app.dialog.DialogHelper;
import app.core.feature.account.register.contract.VerificationCallback;
import app.core.utils.AccountUtils;

public class RegisterSetVerificationFragment extends BaseFragment {
    public TextView retryTextView;
    public TextView tipTextView;
    public Button confirmButton;
    public MyInputView codeInput;
    public CountDownTimer countDownTimer;
    public VerificationCallback presenter;
    public String accountName;

    public RegisterSetVerificationFragment(VerificationCallback presenter) {
        this.presenter = presenter;
    }

    /**
     * With this constructor presenter stays null, so confirm and retry clicks do nothing.
     */
    public RegisterSetVerificationFragment() {

    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_register_set_verification, null);
        initViews();
        bindListeners();
        // Views must be found and listeners bound before the countdown, because startCountdown
        // writes to the tip, retry, confirm and input views.
        startCountdown();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding cancels the timer and hides the retry text. Showing the fragment again does not
        // restart it; setAccountName or startCountdown does.
        if (hidden) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            retryTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void startCountdown() {
        String displayAccount = AccountUtils.formatAccount(accountName);
        tipTextView.setText(FunSDK.TS("RegCode_Send_To") + displayAccount);

        // Cancels any running timer, so a restart never leaves two timers updating the retry text.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Runs for 120000 ms with a tick every 1000 ms. A tick at 119000 ms left shows 119 in the
        // formatted text.
        countDownTimer = new CountDownTimer(1000 * 120, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String tip = String.format(FunSDK.TS("TR_After_Time_Try_Again"), millisUntilFinished / 1000);
                retryTextView.setText(tip);
            }

            @Override
            public void onFinish() {
                retryTextView.setText(FunSDK.TS("TR_Send_Verification_Again"));
                // The retry text becomes clickable only here. While disabled during the countdown,
                // its click listener does not fire.
                retryTextView.setEnabled(true);
                DialogHelper.showTipWithAction(getContext(), FunSDK.TS("TR_Not_Received_Code_Tip"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (presenter != null) {
                            presenter.resendCode();
                        }
                    }
                }, null);
            }
        }.start();

        // Each restart disables confirm, shows the retry text in its disabled state and clears any
        // partly typed code.
        confirmButton.setEnabled(false);
        retryTextView.setVisibility(View.VISIBLE);
        retryTextView.setEnabled(false);

        codeInput.requestFocus();
        codeInput.setText("");

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 500);
    }


    public final void bindListeners() {
        codeInput.setPasswordListener(new MyInputView.PasswordListener() {

            @Override
            public void onComplete(String str) {
                confirmButton.setEnabled(true);
                // 自动点击完成输入验证
                confirmButton.performClick();
            }

            @Override
            public void onTextChanged(String str, boolean z) {
                // The input's boolean flag alone decides whether confirm is enabled while typing.
                confirmButton.setEnabled(z);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = codeInput.getPassword();
                // An empty code shows a toast and is not sent.
                if (StringUtils.isStringNULL(code)) {
                    Toast.makeText(getContext(), FunSDK.TS("input_code"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (presenter == null) {
                    return;
                }
                presenter.verifyCode(accountName, code);
            }
        });
        retryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.resendCode();
                }
            }
        });
    }

    public final void initViews() {
        retryTextView = rootView.findViewById(R.id.tv_after_try_again);
        tipTextView = rootView.findViewById(R.id.tv_send_to_tip);
        confirmButton = rootView.findViewById(R.id.btn_sure_enter_code);
        codeInput = rootView.findViewById(R.id.code_view);
    }

    public void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        retryTextView.setVisibility(View.GONE);
    }

    public void setAccountName(String account) {
        // Accounts that StringUtils.isStringNULL rejects are ignored, and the old account stays.
        // Before the fragment is added, the stored name is used by the countdown started in
        // onCreateContentView.
        if (!StringUtils.isStringNULL(account)) {
            accountName = account;
            if (isAdded()) {
                startCountdown();
            }
        }
    }


}
