/*
 * Collects a phone number with an optional country prefix and submits it through a presenter built
 * over this fragment. Creating the presenter shows an initializing dialog that stays up until
 * onCountryCodesLoaded, which builds the country list and its popup. Until then popup is null,
 * taps on the prefix do nothing, and a submission falls back to the default code. On submit the
 * fragment checks connectivity, validates the number through the presenter and sends either
 * "code:number" or the bare number. onSendResult then dismisses the loading dialog and forwards
 * only successes to the listener.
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
import com.lib.sdk.bean.StringUtils;
import com.mobile.base.BaseFragment;
import com.mobile.lite.R;
import com.ui.controls.BtnColorBK;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;
import app.widget.select.item.extra.spinner.listener.ExtraSpinnerListeners.OnExtraSpinnerItemListener;

import app.core.stats.EventTracker;
import app.core.stats.TrackEvent;
import app.dialog.DialogHelper;
import com.app.feature.account.register.contract.RegisterListener;
import com.app.feature.account.register.contract.RegisterPhoneView;
import com.app.feature.account.register.presenter.RegisterPhonePresenter;
import com.app.utils.NetworkChecker;
import app.core.util.NetworkUtils;
import app.common.widget.SimpleTextWatcher;
import app.main.popup.SplitWndSelector;
import app.widget.dialog.loading.LoadingDialog;

public class RegisterByPhoneFragment extends BaseFragment implements RegisterPhoneView {


    public RegisterListener listener;
    /**
     * Built in onCountryCodesLoaded; each item's value is its index in the name array, which the
     * presenter maps back to a dialing code.
     */
    public ExtraSpinner<Integer> countrySpinner;
    public SplitWndSelector popup;
    public TextView phoneStartText, switchToEmail;
    public EditText inputEdit;
    public ImageView clearIcon;
    public BtnColorBK okButton;
    public RegisterPhonePresenter presenter;

    public RegisterByPhoneFragment() {
    }

    public RegisterByPhoneFragment(RegisterListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_register_by_phone, null);
        findViews();
        bindClickListeners();
        initPresenter();

        return rootView;
    }

    public final void initPresenter() {
        LoadingDialog.get(getActivity()).showWithMessage(FunSDK.TS("TR_Initializing"));
        this.presenter = new RegisterPhonePresenter(this);
    }

    @Override
    public void onCountryCodesLoaded(String[] expandArray, String countryCode) {
        LoadingDialog.get(getActivity()).dismiss();

        // Items get the values 0..n-1, and the preselected index is the last entry matching
        // countryCode: for ["A","B","C"] with a match on "B", the values are [0,1,2] and
        // selectIndex is 1; with no match the first entry is selected.
        Integer[] temp = new Integer[expandArray.length];
        int selectIndex = 0;
        for (int i = 0; i < expandArray.length; i++) {
            temp[i] = i;
            if (StringUtils.contrast(expandArray[i], countryCode)) {
                selectIndex = i;
            }
        }

        countrySpinner = new ExtraSpinner<>(getContext());
        countrySpinner.setData(expandArray, temp);
        countrySpinner.setOnExtraSpinnerItemListener(new OnExtraSpinnerItemListener() {
            @Override
            public void onItemSelected(int index, String name, Object item) {
                // The presenter learns the index before the label is updated, and the popup is
                // closed on every pick.
                presenter.onCountrySelected(index);

                if (popup != null) {
                    popup.dismiss();
                }
                phoneStartText.setText(name);
            }
        });
        SplitWndSelector.Builder builder = new SplitWndSelector.Builder(getContext());
        builder.setContentView(countrySpinner);
        // The selected state on the prefix label marks the popup as open; it is set on show and
        // cleared here on any dismissal.
        builder.setOnDismissListener(() -> phoneStartText.setSelected(false));
        builder.setSize(-1, -2);
        popup = builder.build();

        countrySpinner.setValue(selectIndex);
    }

    public final void bindClickListeners() {
        phoneStartText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null) {
                    popup.showAsDropDown(v);
                    phoneStartText.setSelected(true);
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = NetworkUtils.getNetworkState(getContext());
                // State 0 is handled as no connection: a net_disabled dialog and tracking event
                // are shown and nothing is validated or sent.
                if (state == 0) {
                    DialogHelper.showFeedbackDialog(getActivity(), FunSDK.TS("net_disabled"), false);
                    new EventTracker(TrackEvent.REGISTER_PHONE_VF_CODE_ERROR)
                            .addParam("reason", "net_disabled")
                            .report();
                    return;
                }
                try {
                    String input = inputEdit.getText().toString().trim();

                    // Falls back to +86 unless a country has been picked from the list
                    String countryCode = "+86";
                    if (presenter.hasCountryCode() && countrySpinner != null) {
                        // The spinner value is an item index, cast to int for the presenter's
                        // lookup; if country codes exist but the spinner has not been built yet,
                        // the default code stays.
                        countryCode = presenter.getCountryCode((int) countrySpinner.getSelectedValue());
                    }

                    if (presenter.isValidPhone(input)) {
                        LoadingDialog.get(getContext()).show();
                        if (presenter.hasCountryCode()) {
                            // With country codes the number goes out as the code and number joined
                            // by a colon, e.g. "+86" and "12345" become "+86:12345"; without them
                            // the trimmed input is sent unchanged.
                            String phoneNumber = String.format("%s:%s", countryCode, input);
                            presenter.submitPhone(phoneNumber);
                        } else {
                            presenter.submitPhone(input);
                        }
                    } else {

                        // With country codes the error text is formatted with the current code; an
                        // empty input always gets the generic phone-number message instead.
                        String errorMsg = (presenter.hasCountryCode()) ?
                                String.format(FunSDK.TS("TR_Phone_Number_Error"), countryCode) :
                                FunSDK.TS("TR_Input_Correct_Phone_Num");
                        if (TextUtils.isEmpty(input)) {
                            errorMsg = FunSDK.TS("TR_Input_Correct_Phone_Num");
                        }
                        new EventTracker(TrackEvent.REGISTER_PHONE_VF_CODE_ERROR)
                                .addParam("reason", "" + errorMsg)
                                .report();
                        DialogHelper.showFeedbackDialog(getActivity(), errorMsg, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Acts only when hosted by RegisterAccountActivity, where it calls restoreAgreementMode.
        switchToEmail.setOnClickListener(v -> {
            if (getActivity() instanceof RegisterAccountActivity) {
                ((RegisterAccountActivity) getActivity()).restoreAgreementMode();
            }
        });
        clearIcon.setOnClickListener(v -> {
            inputEdit.setText("");
        });
        inputEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(String text) {
                clearIcon.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            }
        });

    }

    public final void findViews() {
        phoneStartText = rootView.findViewById(R.id.tvPhoneStart);
        switchToEmail = rootView.findViewById(R.id.tvToEmail);
        okButton = rootView.findViewById(R.id.register_ok_btn);
        inputEdit = rootView.findViewById(R.id.etInput);
        clearIcon = rootView.findViewById(R.id.ivClear);

        inputEdit.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    @Override
    public void onSendResult(String result, boolean isSuccess) {
        LoadingDialog.get(getContext()).dismiss();
        if (isSuccess) {
            if (null != listener) {
                listener.onAccountSubmitted(result);
            }
        }
    }

    @Override
    public void onNetworkUnavailable() {
        LoadingDialog.get(getContext()).dismiss();
        // Submitting is disabled only when the presenter reports the failure and the device itself
        // also has no network; the loading dialog is dismissed either way.
        if (listener != null && !NetworkChecker.isNetworkAvailable(getContext())) {
            listener.setSubmitEnabled(false);
        }
    }
}
