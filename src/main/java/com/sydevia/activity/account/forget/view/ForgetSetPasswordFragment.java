/*
 * Collects a new password in two fields, checks it locally and sends it to the SDK with the
 * account, then handles the SDK's reply. setAccountInfo must run before submit, since submit sends
 * whatever account holds at that moment. The views exist only after onCreateContentView, so
 * setAccountInfo clears the fields only when they are there. Replies reach OnFunSDKResult through
 * the sdkId registered in onCreateContentView and released in onDestroy.
 */
package com.sydevia.activity.account.forget.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.mobile.base.BaseFragment;
import com.mobile.lite.R;
import com.sydevia.activity.account.LoginPageActivity;

import app.base.ErrorMessageHelper;
import app.codec.ByteCodec;
import app.common.module.account.forget.contract.ForgetPwdView;
import app.misc.PasswordUtils;

/**
 * New password step of the older forgotten-password flow: the password typed twice is checked
 * and set for the account whose reset code was accepted; then the login screen opens with the
 * account filled in.
 */
public class ForgetSetPasswordFragment extends BaseFragment implements IFunSDKResult {

    public ForgetPwdView listener;
    public EditText passwordInput;
    public EditText confirmInput;
    public TextView errorView;
    public Button submitButton;
    public String account;
    public boolean phoneMode;
    /**
     * FunSDK registration id of this fragment; requests made with it are answered in
     * OnFunSDKResult.
     */
    public int sdkId;

    public ForgetSetPasswordFragment() {
    }

    public ForgetSetPasswordFragment(ForgetPwdView listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_forget_set_password, null);
        // Registers this fragment for SDK results; ResetPwdXM is called with this id and onDestroy
        // unregisters it.
        sdkId = FunSDK.GetId(sdkId, this);
        passwordInput = rootView.findViewById(R.id.et_forget_new_pwd);
        confirmInput = rootView.findViewById(R.id.et_forget_confirm_pwd);
        errorView = rootView.findViewById(R.id.tv_forget_error);
        submitButton = rootView.findViewById(R.id.btn_forget_submit);
        submitButton.setOnClickListener(v -> submit());
        return rootView;
    }

    /** The account whose code was accepted (the code itself was checked by the SDK already). */
    public void setAccountInfo(String user, String code, boolean phoneMode) {
        this.account = user;
        this.phoneMode = phoneMode;
        if (passwordInput != null) {
            passwordInput.setText("");
            confirmInput.setText("");
            errorView.setText("");
        }
    }

    public final void submit() {
        String password = passwordInput.getText().toString();
        String confirm = confirmInput.getText().toString();
        // The checks run in order and only the first failure is shown: empty, then mismatch, then
        // the password rules. For example, "abc" and "abd" show pass_notsame and the rule check
        // never runs.
        if (StringUtils.isStringNULL(password)) {
            errorView.setText(FunSDK.TS("EE_ACCOUNT_PASSWORD_IS_EMPTY"));
            return;
        }
        if (!StringUtils.contrast(password, confirm)) {
            errorView.setText(FunSDK.TS("pass_notsame"));
            return;
        }
        // PasswordUtils gives an empty tip when the password passes its rules; otherwise it gives
        // the message to show.
        String tip = PasswordUtils.getPasswordErrorTip(getContext(), password, true);
        if (!TextUtils.isEmpty(tip)) {
            errorView.setText(tip);
            return;
        }
        // Clears any earlier error before sending, because the reply comes later in
        // OnFunSDKResult.
        errorView.setText("");
        FunSDK.ResetPwdXM(sdkId, ByteCodec.urlEncode(account), password, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Other SDK messages that reach this id are ignored.
        if (msg.what != EUIMSG.RESET_PASSWORD) {
            return 0;
        }
        // A negative arg1 is an error; the helper reports it and the user stays on this page to
        // try again.
        if (msg.arg1 < 0) {
            ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
            return 0;
        }
        Toast.makeText(getContext(), FunSDK.TS("Reset_S"), Toast.LENGTH_LONG).show();
        // getActivity is null once the fragment is detached, and then only the toast shows.
        // Otherwise the login screen gets the account as "username", and the host finishes so back
        // does not lead into the reset flow.
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), LoginPageActivity.class);
            intent.putExtra("username", account);
            startActivity(intent);
            getActivity().finish();
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        // Releases the id taken in onCreateContentView.
        FunSDK.UnRegUser(sdkId);
        super.onDestroy();
    }
}
