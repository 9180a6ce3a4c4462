/*
 * Runs the phone step of password recovery. Creating the view shows an initializing dialog and
 * builds ForgetByPhonePresenter, which replies through one of two callbacks. onAreaCodesLoaded
 * builds a country-code spinner inside a popup opened from startText; onAreaCodesLoadFailed may
 * send the user to the email page. The confirm button checks the network, validates the number
 * through the presenter, prefixes the area code when enabled and calls checkPhone. onPhoneChecked
 * then passes the number to the listener to open verification. countrySpinner and popup stay null
 * until area codes load, so code that uses them checks for null first.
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
import com.lib.sdk.bean.StringUtils;
import com.mobile.base.BaseFragment;
import com.mobile.lite.R;
import com.ui.controls.BtnColorBK;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;

import app.core.stats.EventTracker;
import app.core.stats.TrackEvent;
import app.dialog.DialogHelper;
import app.common.module.account.forget.contract.ForgetByPhoneView;
import app.common.module.account.forget.contract.ForgetPwdView;
import app.common.module.account.forget.presenter.ForgetByPhonePresenter;
import app.core.util.NetworkUtils;
import app.common.util.RegionUtils;
import app.common.widget.SimpleTextWatcher;
import app.main.popup.SplitWndSelector;
import app.widget.dialog.loading.LoadingDialog;
import app.widget.select.item.extra.spinner.listener.ExtraSpinnerListeners;

/**
 * desc: 手机找回密码
 */
public class ForgetByPhoneFragment extends BaseFragment implements ForgetByPhoneView {

    /**
     * Each entry's value is its index in the country array, so the selected value maps back to the
     * presenter's area code by position.
     */
    public ExtraSpinner<Integer> countrySpinner;
    public ForgetPwdView listener;

    public SplitWndSelector popup;
    public TextView startText;
    public TextView toEmailText;

    public EditText inputField;
    public ImageView clearButton;

    public BtnColorBK okButton;

    public ForgetByPhonePresenter presenter;

    public ForgetByPhoneFragment() {
    }

    public ForgetByPhoneFragment(ForgetPwdView listener) {
        this.listener = listener;
    }

    @Override
    public void onAreaCodesLoaded(String[] countryArray, String currentCode) {
        LoadingDialog.getInstance(this.getActivity()).dismiss();
        // values[i] is just i. index ends at the last entry for which StringUtils.contrast with
        // currentCode is true, or 0 if none is. With three entries where only the second matches,
        // values is {0,1,2} and index is 1.
        Integer[] values = new Integer[countryArray.length];
        int index = 0;
        for (int i = 0; i < countryArray.length; i++) {
            values[i] = i;
            if (StringUtils.contrast(countryArray[i], currentCode))
                index = i;
        }

        countrySpinner = new ExtraSpinner<>(this.getContext());
        countrySpinner.initData(countryArray, values);
        countrySpinner.setOnExtraSpinnerItemListener(new ExtraSpinnerListeners.OnExtraSpinnerItemListener() {
            @Override
            public void onItemSelected(int position, String text, Object value) {
                // The presenter is told the position, and the label then shows the chosen text.
                presenter.selectArea(position);

                if (popup != null) popup.dismiss();

                startText.setText(text);
            }
        });

        SplitWndSelector.Builder builder = new SplitWndSelector.Builder(this.getContext());
        builder.setContentView(countrySpinner);
        // startText's selected state follows the popup: it is set true when the popup is shown and
        // false on any dismiss.
        builder.setOnDismissListener(() -> startText.setSelected(false));
        builder.setSize(-1, -2);
        popup = builder.build();

        // Preselects the entry found in the loop above.
        countrySpinner.setValue(index);
    }

    @Override
    public void onPhoneChecked(String phone, boolean phoneOk) {
        // Closed on both outcomes; a failed check leaves the user on this page.
        LoadingDialog.getInstance(this.getContext()).dismiss();


        if (phoneOk) {
            this.listener.showVerificationPage(phone);
        }
    }
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_forget_by_phone, null);
        bindViews();
        bindListeners();
        initPresenter();
        return rootView;
    }

    public final void initPresenter() {
        // This dialog stays up until onAreaCodesLoaded or onAreaCodesLoadFailed dismisses it.
        LoadingDialog.getInstance(this.getActivity()).show(FunSDK.TS("TR_Initializing"));
        presenter = new ForgetByPhonePresenter(this);
    }

    @Override
    public void onAreaCodesLoadFailed() {
        LoadingDialog.getInstance(this.getContext()).dismiss();
        // Switches to the email page only when a listener is set and RegionUtils reports phone
        // unavailable. Otherwise the phone page stays without a spinner, and the confirm button
        // falls back to "+86".
        if (this.listener != null && !RegionUtils.isPhoneAvailable(this.getContext())) {
            this.listener.showEmailPage(false);
        }
    }

    public final void bindListeners() {
        startText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before area codes load, popup is null and the tap is ignored.
                if (popup != null) {
                    popup.show(v);
                    startText.setSelected(true);
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A network type of 0 is taken as no connection; the message is shown and nothing
                // is validated.
                if (NetworkUtils.getNetworkType(ForgetByPhoneFragment.this.getContext()) == 0) {
                    DialogHelper.showMessage(ForgetByPhoneFragment.this.getActivity(), FunSDK.TS("net_disabled"), false);
                    return;
                }
                try {
                    String phone = inputField.getText().toString().trim();
                    // Used when area codes are disabled or the spinner has not been built yet.
                    String nation = "+86";
                    if (presenter.isAreaCodeEnabled() && countrySpinner != null)
                        nation = presenter.getAreaCode(countrySpinner.getSelectedValue());

                    if (!presenter.isPhoneValid(phone)) {
                        // An empty number always gets the generic message. A non-empty invalid
                        // number gets the message formatted with nation when area codes are
                        // enabled, and the generic one otherwise.
                        String errorMsg = presenter.isAreaCodeEnabled() ? String.format(FunSDK.TS("TR_Phone_Number_Error"), nation) : FunSDK.TS("TR_Input_Correct_Phone_Num");
                        if (TextUtils.isEmpty(phone)) {
                            errorMsg = FunSDK.TS("TR_Input_Correct_Phone_Num");
                        }

                        new EventTracker(TrackEvent.FORGET_PHONE_PASSWORD_VF_CODE_ERROR).put("reason", errorMsg).report();
                        DialogHelper.showMessage(ForgetByPhoneFragment.this.getActivity(), errorMsg, false);
                        return;
                    }

                    LoadingDialog.getInstance(ForgetByPhoneFragment.this.getContext()).show();

                    if (presenter.isAreaCodeEnabled()) {
                        // For example, nation "+86" and phone "12345" give "+86:12345".
                        String fullPhone = String.format("%s:%s", nation, phone);
                        presenter.checkPhone(fullPhone);
                    } else {
                        presenter.checkPhone(phone);
                    }

                } catch (Exception e) {
                    // Any exception here is printed and swallowed. If it happens after the loading
                    // dialog is shown, nothing in this handler dismisses the dialog.
                    e.printStackTrace();
                }
            }
        });

        toEmailText.setOnClickListener(v -> {
            // resetNetworkState shows the email page using the phone-support flag the activity
            // stored earlier.
            if (getActivity() instanceof ForgetPwdActivity) {
                ((ForgetPwdActivity) getActivity()).resetNetworkState();
            }
        });

        clearButton.setOnClickListener(v -> inputField.setText(""));

        inputField.addTextChangedListener(
                new SimpleTextWatcher() {
                    @Override
                    public void onTextChanged(String str) {
                        clearButton.setVisibility(TextUtils.isEmpty(str) ? View.GONE : View.VISIBLE);
                    }
                });
    }

    public final void bindViews() {
        startText = rootView.findViewById(R.id.tvPhoneStart);
        toEmailText = rootView.findViewById(R.id.tvToEmail);
        okButton = rootView.findViewById(R.id.register_ok_btn);
        inputField = rootView.findViewById(R.id.etInput);
        clearButton = rootView.findViewById(R.id.ivClear);
        // Brings up the phone keypad.
        inputField.setInputType(InputType.TYPE_CLASS_PHONE);
    }
}
