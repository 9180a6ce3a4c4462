/*
 * Runs the email step of password recovery. The fragment checks the typed address's format
 * locally, shows a loading dialog and asks ForgetByEmailPresenter to check it. The answer comes
 * back through onEmailChecked, which closes the dialog and, on success, hands the address to the
 * ForgetPwdView listener to open the verification page. A link to the phone page is shown or
 * hidden by phoneSwitchVisible, which the host may set before or after the views exist.
 */
package com.sydevia.activity.account.forget.view;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.base.BaseFragment;
import com.mobile.lite.R;
import com.ui.controls.BtnColorBK;

import app.base.util.CommonUtils;
import app.core.stats.EventTracker;
import app.core.stats.TrackEvent;
import app.dialog.DialogHelper;
import app.common.module.account.forget.contract.ForgetByEmailView;
import app.common.module.account.forget.contract.ForgetPwdView;
import app.common.module.account.forget.presenter.ForgetByEmailPresenter;
import app.common.widget.SimpleTextWatcher;
import app.widget.dialog.loading.LoadingDialog;

/**
 * desc: 邮箱找回密码
 */
public class ForgetByEmailFragment extends BaseFragment implements ForgetByEmailView {

    /**
     * Set only by the one-argument constructor. onEmailChecked calls it directly when the check
     * succeeds, so it must be set before then.
     */
    public ForgetPwdView listener;

    public BtnColorBK forgetOkButton;

    public EditText inputField;
    public ImageView clearButton;
    public TextView toPhoneText;

    /**
     * Kept apart from the view so setPhoneVisible can be called before toPhoneText is bound;
     * bindViews applies it.
     */
    public boolean phoneSwitchVisible;

    public ForgetByEmailPresenter presenter;

    public ForgetByEmailFragment() {
    }

    public ForgetByEmailFragment(ForgetPwdView listener) {
        this.listener = listener;
    }

    @Override
    public void onEmailChecked(String email, boolean emailOk) {
        // Closed on both outcomes; on a failed check the fragment only closes the dialog and stays
        // on this page.
        LoadingDialog.getInstance(this.getContext()).dismiss();

        if (emailOk) {
            this.listener.showVerificationPage(email);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindListeners needs the views found by bindViews, and the presenter exists before the
        // view is returned, so the click handler can use it.
        rootView = inflater.inflate(R.layout.fragment_forget_by_email, null);
        bindViews();
        bindListeners();
        initPresenter();
        return rootView;
    }

    public final void initPresenter() {
        presenter = new ForgetByEmailPresenter(this);
    }

    public final void bindListeners() {
        forgetOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so surrounding spaces neither fail validation nor reach the presenter.
                String mail = inputField.getText().toString().trim();
                if (CommonUtils.isEmailValid(mail)) {
                    LoadingDialog.getInstance(ForgetByEmailFragment.this.getContext()).show();
                    presenter.checkEmail(mail);
                } else {
                    // A badly formed address is reported to analytics under the same key used for
                    // the dialog text, and the presenter is not called.
                    new EventTracker(TrackEvent.FORGET_EMAIL_PASSWORD_VF_CODE_ERROR).put("reason", "TR_Input_Correct_Email").report();
                    DialogHelper.showMessage(ForgetByEmailFragment.this.getActivity(), FunSDK.TS("TR_Input_Correct_Email"), false);
                }
            }
        });

        toPhoneText.setOnClickListener(v -> {
            // Works only when the host is ForgetPwdActivity; under any other activity the tap does
            // nothing.
            if (getActivity() instanceof ForgetPwdActivity) {
                ((ForgetPwdActivity) getActivity()).switchToPhone();
            }
        });

        clearButton.setOnClickListener(v -> inputField.setText(""));

        inputField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(String str) {
                // The clear icon is visible only while the field holds text.
                clearButton.setVisibility(TextUtils.isEmpty(str) ? View.GONE : View.VISIBLE);
            }
        });
    }

    public final void bindViews() {
        forgetOkButton = rootView.findViewById(R.id.forget_ok_btn);
        toPhoneText = rootView.findViewById(R.id.tvToPhone);
        inputField = rootView.findViewById(R.id.etInput);
        clearButton = rootView.findViewById(R.id.ivClear);

        inputField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        // Applies a flag that may have been set through setPhoneVisible before the view was
        // created.
        toPhoneText.setVisibility(phoneSwitchVisible ? View.VISIBLE : View.GONE);
    }

    public void setPhoneVisible(boolean visible) {
        phoneSwitchVisible = visible;
        // Before onCreateContentView the link is not bound yet. The flag set above is applied later in
        // bindViews.
        if (toPhoneText != null)
            toPhoneText.setVisibility(phoneSwitchVisible ? View.VISIBLE : View.GONE);
    }
}
