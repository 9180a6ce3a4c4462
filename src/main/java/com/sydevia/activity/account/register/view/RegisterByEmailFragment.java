/*
 * Collects an email address, checks its format locally and hands it to a presenter built over this
 * fragment, which reports back through onSendResult. onCreateContentView must run findViews before
 * bindClickListeners, since the listeners attach to the views found there. A loading dialog shown
 * on submit is dismissed in onSendResult, and only a successful result is forwarded to the
 * listener. The visibility of the phone-switch link is kept in linkVisible, so it can be set
 * before or after the view exists.
 */
package com.sydevia.activity.account.register.view;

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

import app.core.stats.EventTracker;
import app.core.stats.TrackEvent;
import app.dialog.DialogHelper;
import com.app.feature.account.register.contract.RegisterEmailView;
import com.app.feature.account.register.contract.RegisterListener;
import com.app.feature.account.register.presenter.RegisterEmailPresenter;
import app.common.widget.SimpleTextWatcher;
import app.base.util.CommonUtils;
import app.widget.dialog.loading.LoadingDialog;

public class RegisterByEmailFragment extends BaseFragment implements RegisterEmailView {
    /**
     * Receives the submitted account; it is null when the no-argument constructor is used, and
     * successful results are then dropped.
     */
    public RegisterListener listener;
    public EditText inputEdit;
    public ImageView clearIcon;
    public BtnColorBK okButton;
    public TextView switchToPhone;
    public RegisterEmailPresenter presenter;
    /**
     * Read by findViews when the view is built and by setSwitchVisible afterwards; it defaults to
     * false, so the link starts hidden.
     */
    public boolean linkVisible;

    public RegisterByEmailFragment() {
    }

    public RegisterByEmailFragment(RegisterListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_register_by_email, null);
        findViews();
        bindClickListeners();

        initPresenter();

        return rootView;
    }

    public final void initPresenter() {
        this.presenter = new RegisterEmailPresenter(this);
    }

    public final void bindClickListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = inputEdit.getText().toString().trim();
                if (CommonUtils.isEmail(account)) {
                    LoadingDialog.get(getContext()).show();
                    presenter.submitEmail(account);
                } else {
                    new EventTracker(TrackEvent.REGISTER_PHONE_VF_CODE_ERROR)
                            .addParam("reason", "TR_Input_Correct_Email")
                            .report();
                    DialogHelper.showFeedbackDialog(getActivity(), FunSDK.TS("TR_Input_Correct_Email"), false);
                }
            }
        });
        // Acts only when hosted by RegisterAccountActivity; in any other host the tap does
        // nothing.
        switchToPhone.setOnClickListener(v -> {
            if (getActivity() instanceof RegisterAccountActivity) {
                ((RegisterAccountActivity) getActivity()).switchToPhoneRegister();
            }
        });
        clearIcon.setOnClickListener(v -> {
            inputEdit.setText("");
        });
        inputEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(String text) {
                // The clear icon shows only while the field holds text, and clearing through the
                // icon hides it again via this same watcher.
                clearIcon.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            }
        });
    }

    public final void findViews() {
        okButton = rootView.findViewById(R.id.register_ok_btn);
        switchToPhone = rootView.findViewById(R.id.tvToPhone);
        inputEdit = rootView.findViewById(R.id.etInput);
        clearIcon = rootView.findViewById(R.id.ivClear);

        inputEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        switchToPhone.setVisibility(linkVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSendResult(String account, boolean isSuccess) {
        LoadingDialog.get(getContext()).dismiss();
        if (isSuccess) {
            if (listener != null) {
                listener.onAccountSubmitted(account);
            }
        }
    }

    public void setSwitchVisible(boolean showSwitch) {
        this.linkVisible = showSwitch;
        // Before onCreateContentView the view is still null, so only the flag is stored and
        // findViews applies it later.
        if (switchToPhone != null) {
            switchToPhone.setVisibility(linkVisible ? View.VISIBLE : View.GONE);
        }
    }
}
