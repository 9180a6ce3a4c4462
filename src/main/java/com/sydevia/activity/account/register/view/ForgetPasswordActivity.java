/*
 * Drives the forgot-password screen, where the user enters a phone number or email, may pick a
 * country, and taps next to ask the view model for a verification code. initView first wires
 * listeners and LiveData observers, then seeds the view model (country list, account action,
 * starting country), so the observers react to the seeded values. A country from the saved value,
 * the default, or SelectCountryActivity's result goes into selectedCountry. Its observer maps the
 * country to a phone rule in selectedPhone, which refreshes the hint and text colour when
 * SUPPORT_GLOBAL_TEL is on. A true emailStepVisible opens InputVFCodeActivity, and a non-empty
 * userId2 opens RegisterEmailLinkActivity.
 */
package com.sydevia.activity.account.register.view;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lib.FunSDK;
import app.ui.binding.ActivityForgetPasswordBinding;
import com.sydevia.activity.account.register.viewmodel.RegisterViewModel;
import com.sydevia.activity.account.select.SelectCountryActivity;
import com.sydevia.data.CountryItem;
import com.sydevia.data.PhoneLocalResp;

import java.util.List;
import java.util.Objects;

import app.core.stats.EventTracker;
import app.core.stats.TrackEvent;
import app.core.base.BaseActivity;
import app.misc.CountryManager;
import app.misc.FeatureFlags;
import app.misc.ViewUtils;
import app.common.widget.SimpleTextWatcher;

import app.widget.dialog.loading.LoadingDialog;

/**
 * 忘记密码页面
 *
 */
public final class ForgetPasswordActivity extends BaseActivity<ActivityForgetPasswordBinding, RegisterViewModel> {

    /**
     * True only while etAccount holds focus. Its focus listener sets it, and refreshClearButton
     * reads it to decide whether the clear icon shows.
     */
    public boolean emailFocused;

    public ForgetPasswordActivity() {
        // Hands the base activity the shared inflater for this screen's binding and the view-model
        // class to use.
        super(BindingInflater.INSTANCE, RegisterViewModel.class);
    }

    @Override
    public void initView() {
        // Observers are attached before setupInputHints posts values, so the country observer
        // receives the first country.
        bindListeners();
        setupInputHints();
    }

    public final void setupInputHints() {
        // With SUPPORT_GLOBAL_TEL on, the country picker shows and the field hints phone or email;
        // otherwise the picker is hidden and only email is hinted.
        if (FeatureFlags.isEnabled(this, "SUPPORT_GLOBAL_TEL")) {
            ViewUtils.setVisible(getBinding().clSelectCountry, true);
            getBinding().etAccount.setHint(FunSDK.TS("TR_REGISTER_Input_Phone_Email"));
        } else {
            ViewUtils.setVisible(getBinding().clSelectCountry, false);
            getBinding().etAccount.setHint(FunSDK.TS("TR_Input_Email"));
        }
        RegisterViewModel vm = getViewModel();
        if (vm != null) {
            vm.loadCountryList(this);
        }
        if (getViewModel() != null && getViewModel().getAccountAction() != null) {
            // Posts 1 as the account action; what that value selects is left to the view model.
            getViewModel().getAccountAction().postValue(1);
        }
        // A country saved earlier wins and otherwise CountryManager's default is posted, so the
        // country observer gets a starting value either way.
        CountryItem savedCountry = (getViewModel() == null) ? null : getViewModel().loadSavedCountry();
        if (savedCountry != null) {
            if (getViewModel() != null && getViewModel().getSelectedCountry() != null) {
                getViewModel().getSelectedCountry().postValue(savedCountry);
            }
        } else {
            if (getViewModel() != null && getViewModel().getSelectedCountry() != null) {
                getViewModel().getSelectedCountry().postValue(CountryManager.Companion.getDefaultCountry());
            }
        }
    }

    public final void bindListeners() {
        getBinding().btnBack.setOnClickListener(v -> finish());

        // Clearing the text fires the text watcher, which then hides the clear icon and recolours
        // the field.
        getBinding().ivClear.setOnClickListener(v -> getBinding().etAccount.setText(""));
        getBinding().etAccount.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(String s) {
                refreshClearButton();
                refreshTextColor();
            }
        });
        getBinding().etAccount.setOnFocusChangeListener((v, hasFocus) -> {
            // The flag is stored before refreshing because refreshClearButton reads it.
            emailFocused = v == getBinding().etAccount && hasFocus;
            refreshClearButton();
        });

        getBinding().clSelectCountry.setOnClickListener(v -> {
            Intent intent = new Intent(ForgetPasswordActivity.this, SelectCountryActivity.class);
            // The current country is attached only when one is set, so the picker may open with
            // none preselected.
            if (getViewModel() != null && getViewModel().getSelectedCountry() != null
                    && getViewModel().getSelectedCountry().getValue() != null) {
                intent.putExtra("countryItem", getViewModel().getSelectedCountry().getValue());
            }
            // The phone list travels as JSON text; with no view model, Gson writes the JSON null
            // literal.
            intent.putExtra("data", new Gson().toJson((getViewModel() == null) ? null : getViewModel().getPhoneList()));
            // Request code 200 is matched in onActivityResult to read the picked country back.
            startActivityForResult(intent, 200);
            new EventTracker(TrackEvent.REGISTER_SELECT_COUNTRY).track();
        });

        getBinding().btnNext.setOnClickListener(v -> {
            String username = getBinding().etAccount.getText().toString();
            // Clearing the error first lets the error observer hide the old message before the new
            // request runs.
            if (getViewModel() != null && getViewModel().getErrorMessage() != null) {
                getViewModel().getErrorMessage().setValue("");
            }
            if (getViewModel() != null) {
                getViewModel().requestVerifyCode(ForgetPasswordActivity.this, username);
            }
        });

        // These observers are registered only when the global phone feature is on, so with it off
        // the hint set in setupInputHints stays.
        if (FeatureFlags.isEnabled(this, "SUPPORT_GLOBAL_TEL")) {
            if (getViewModel() != null && getViewModel().getPhoneRuleReady() != null) {
                getViewModel().getPhoneRuleReady().observe(this, phoneRuleReady -> refreshHint());
            }
            if (getViewModel() != null && getViewModel().getSelectedPhone() != null) {
                getViewModel().getSelectedPhone().observe(this, phoneItem -> {
                    refreshHint();
                    refreshTextColor();
                });
            }
        }

        if (getViewModel() != null && getViewModel().getErrorMessage() != null) {
            getViewModel().getErrorMessage().observe(this, msg -> {
                getBinding().tvErrorMsg.setText(msg);
                // A null or empty message both hide the label, because TextUtils.isEmpty treats
                // them alike.
                ViewUtils.setVisible(getBinding().tvErrorMsg, !TextUtils.isEmpty(msg));
            });
        }
        if (getViewModel() != null && getViewModel().getLoading() != null) {
            if (getViewModel() != null && getViewModel().getLoading() != null) {
                // Loading is forced to false before observing, so the first delivered value
                // dismisses the dialog rather than showing it.
                getViewModel().getLoading().setValue(false);
            }
            getViewModel().getLoading().observe(this, loading -> {
                if (loading) {
                    LoadingDialog.getInstance(this).show();
                } else {
                    LoadingDialog.getInstance(this).dismiss();
                }
            });
        }

        if (getViewModel() != null && getViewModel().getSelectedCountry() != null) {
            getViewModel().getSelectedCountry().observe(this, item -> {
                RegisterViewModel vm = getViewModel();
                List<PhoneLocalResp> phoneList = (vm == null) ? null : vm.getPhoneList();

                PhoneLocalResp curCountryItem = null;
                if (phoneList != null) {
                    // The index is compared with each entry's remark text, for example index "5"
                    // matches a remark that prints as "5". The loop does not stop early, so among
                    // duplicates the last match wins, and with no match selectedPhone is set to
                    // null.
                    for (PhoneLocalResp phoneLocalResp : phoneList) {
                        if (Objects.equals(item.getIndex(),
                                phoneLocalResp.remark == null ? null : phoneLocalResp.remark.toString())) {
                            curCountryItem = phoneLocalResp;
                        }
                    }
                }
                getBinding().tvCountryName.setText(item.getName());
                // A null area code is shown as empty text.
                getBinding().tvCountryCode.setText(item.getAreaCode() == null ? "" : item.getAreaCode());
                if (getViewModel() != null && getViewModel().getSelectedPhone() != null) {
                    // setValue delivers at once, so when the phone observer is registered it
                    // refreshes the hint and colour inside this callback.
                    getViewModel().getSelectedPhone().setValue(curCountryItem);
                }
            });
        }

        if (getViewModel() != null && getViewModel().getEmailStepVisible() != null) {
            // Reset before observing so a true left from an earlier step does not reopen the
            // code-entry page when the activity is recreated.
            getViewModel().getEmailStepVisible().setValue(false);
            getViewModel().getEmailStepVisible().observe(this, b -> {
                if (b) {
                    getBinding().tvErrorMsg.setText("");
                    ViewUtils.setVisible(getBinding().tvErrorMsg, false);
                    Intent intent = new Intent(ForgetPasswordActivity.this, InputVFCodeActivity.class);
                    intent.putExtra("username", getBinding().etAccount.getText().toString());
                    // The matched rule's head is sent as areaCode, or null when no rule matched
                    // the country.
                    intent.putExtra("areaCode", (getViewModel() == null || getViewModel().getSelectedPhone() == null || getViewModel().getSelectedPhone().getValue() == null) ? null : getViewModel().getSelectedPhone().getValue().head);
                    startActivity(intent);
                }
            });
        }
        if (getViewModel() != null && getViewModel().getUserId2() != null) {
            if (getViewModel() != null && getViewModel().getUserId2() != null) {
                // Reset to empty before observing, so a value left from an earlier visit does not
                // reopen the link page; only a non-empty value navigates.
                getViewModel().getUserId2().setValue("");
            }
            getViewModel().getUserId2().observe(this, b -> {
                if (!TextUtils.isEmpty(b)) {
                    Intent intent = new Intent(ForgetPasswordActivity.this, RegisterEmailLinkActivity.class);
                    intent.putExtra("linkType", 1);
                    // The entered text is sent as email even though, with the global phone feature
                    // on, it may be a phone number.
                    intent.putExtra("email", getBinding().etAccount.getText().toString());
                    intent.putExtra("linkVFCode", b);
                    intent.putExtra("areaCode", (getViewModel() == null || getViewModel().getSelectedPhone() == null || getViewModel().getSelectedPhone().getValue() == null) ? null : getViewModel().getSelectedPhone().getValue().head);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public boolean enableSwipeBack() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored, and a missing extra leaves the
        // current country unchanged.
        if (200 == requestCode && RESULT_OK == resultCode) {
            CountryItem countryItem = (CountryItem) ((data == null) ? null : data.getSerializableExtra("countryItem"));
            if (countryItem != null) {
                if (getViewModel() != null && getViewModel().getSelectedCountry() != null) {
                    getViewModel().getSelectedCountry().postValue(countryItem);
                }
            }
        }
    }

    /**
     * 账号输入框非空且获得焦点时显示清除按钮，否则隐藏
     */
    public final void refreshClearButton() {
        // For example, text "a" with focus shows the icon, and the same text after focus moves
        // away hides it.
        boolean visibility = !TextUtils.isEmpty(getBinding().etAccount.getText().toString()) && emailFocused;
        ViewUtils.setVisible(getBinding().ivClear, visibility);
    }

    /**
     * 更新输入框提示
     */
    public final void refreshHint() {
        // The phone-or-email hint needs both a TRUE rule flag and a non-empty head on the matched
        // phone rule; any null along the way falls back to the email-only hint.
        boolean rule = (getViewModel() != null) &&
                getViewModel().getPhoneRuleReady() != null &&
                Boolean.TRUE.equals(getViewModel().getPhoneRuleReady().getValue());

        String hint;
        if (rule) {
            RegisterViewModel vm = getViewModel();
            String head = (vm == null || vm.getSelectedPhone() == null
                    || vm.getSelectedPhone().getValue() == null)
                    ? null
                    : vm.getSelectedPhone().getValue().head;

            if (!TextUtils.isEmpty(head)) {
                hint = FunSDK.TS("TR_REGISTER_Input_Phone_Email");
            } else {
                hint = FunSDK.TS("TR_Input_Email");
            }
        } else {
            hint = FunSDK.TS("TR_Input_Email");
        }
        getBinding().etAccount.setHint(hint);
    }

    /**
     * 更新输入框文字颜色
     * <p>
     * 输入内容合规时，颜色为 color_8A8A8A，否则为红色
     */
    public final void refreshTextColor() {
        String str = getBinding().etAccount.getText().toString();
        // Only an explicit TRUE keeps the grey colour, while false or a missing view model gives
        // red.
        Boolean inputValidity = (getViewModel() == null) ? null : getViewModel().isAccountValid(str);
        getBinding().etAccount.setTextColor(Boolean.TRUE.equals(inputValidity) ? getResources().getColor(com.mobile.lite.R.color.color_8A8A8A) : Color.RED);
    }
}
