/*
 * Runs the sign-up screen, where the user types an account (an email, or a phone number when the
 * SUPPORT_GLOBAL_TEL flag is on), a password and its confirmation, and may pick a country.
 * initView wires widget listeners and LiveData observers first, then sets up the region row, hint
 * and starting values. Input events feed RegisterViewModel, and the view model's LiveData fields
 * flow back into the static on… handlers, which update the views. When the phoneCodeReady flag
 * turns true or a non-empty email link code arrives, the screen opens the matching verification
 * screen. It passes along the typed account, the password and the area code taken from the current
 * phoneLocal value.
 */
package com.sydevia.activity.account.register.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.lib.FunSDK;
import app.ui.binding.ActivityRegisterBinding;
import com.sydevia.activity.account.register.viewmodel.RegisterViewModel;
import com.sydevia.activity.account.select.SelectCountryActivity;
import com.sydevia.data.CountryItem;
import com.sydevia.data.PhoneLocalResp;

import app.misc.FeatureFlags;
import app.misc.PasswordTextWatcher;
import app.misc.CountryManager;
import app.misc.ViewUtils;

import app.common.widget.SimpleTextWatcher;
import app.core.base.BaseActivity;
import app.core.stats.EventTracker;
import app.core.stats.TrackEvent;
import app.widget.dialog.loading.LoadingDialog;

import kotlin.jvm.internal.Intrinsics;

/**
 * 注册界面
 */
public final class RegisterActivity extends BaseActivity<ActivityRegisterBinding, RegisterViewModel> {
    /**
     * True only while the account field holds focus. Set by onEmailFocusChanged and read by
     * updateClearIconVisibility, so the clear icon shows only on a focused, non-empty field.
     */
    public boolean emailFocused;

    /**
     * RegisterBindingInflater.INSTANCE inflates the layout, and the view model is looked up by class.
     */
    public RegisterActivity() {
        super(RegisterBindingInflater.INSTANCE, RegisterViewModel.class);
    }

    /**
     * Allows the swipe-back gesture on this screen.
     */
    @Override
    public boolean enableSwipeBack() {
        return true;
    }

    /**
     * Hook for the account field's text watcher. The watcher calls it on every text change so the
     * colour matches the current validity.
     */
    public static final void refreshEmailColor(RegisterActivity activity) {
        activity.updateEmailTextColor();
    }

    /**
     * Hook for the account field's text watcher. Shows or hides the clear icon as the text becomes
     * empty or non-empty.
     */
    public static final void refreshClearIcon(RegisterActivity activity) {
        activity.updateClearIconVisibility();
    }

    /**
     * Back button handler. It only closes the screen and does not touch the view model.
     */
    public static final void onCloseClick(RegisterActivity activity, View view) {
        activity.finish();
    }

    /**
     * Clearing the text fires the account text watcher, so the clear icon hides and the text
     * colour is re-evaluated without extra calls here.
     */
    public static final void onClearEmailClick(RegisterActivity activity, View view) {
        ((ActivityRegisterBinding) activity.getBinding()).etInputAccount.setText("");
    }

    /**
     * Observer target for showPasswordRule. Only an explicit TRUE shows the rule text; FALSE and
     * null both hide it.
     */
    public static final void onPasswordRuleShown(RegisterActivity activity, Boolean value) {
        TextView rule = ((ActivityRegisterBinding) activity.getBinding()).tvPasswordRuleText;
        ViewUtils.setVisible(rule, Intrinsics.areEqual(Boolean.TRUE, value));
    }

    /**
     * Observer target for passwordRuleError. The selected state marks the rule text as an error,
     * and null counts as not selected.
     */
    public static final void onPasswordRuleSelected(RegisterActivity activity, Boolean value) {
        ((ActivityRegisterBinding) activity.getBinding()).tvPasswordRuleText.setSelected(Intrinsics.areEqual(Boolean.TRUE, value));
    }

    /**
     * The value itself is ignored. updateEmailHint reads supportPhoneRegister and phoneLocal
     * again, so the hint always reflects both at once.
     */
    public static final void onGlobalTelChanged(RegisterActivity activity, Boolean value) {
        activity.updateEmailHint();
    }

    /**
     * A new or cleared phoneLocal can change both the hint wording and whether the typed account
     * counts as valid, so both are refreshed.
     */
    public static final void onPhoneLocalLoaded(RegisterActivity activity, PhoneLocalResp resp) {
        activity.updateEmailHint();
        activity.updateEmailTextColor();
    }

    /**
     * The text is set first; a null or empty message then hides the view, so clearing errorMessage
     * with "" removes the error line.
     */
    public static final void onErrorMessageChanged(RegisterActivity activity, String text) {
        ((ActivityRegisterBinding) activity.getBinding()).tvErrorMsg.setText(text);
        TextView error = ((ActivityRegisterBinding) activity.getBinding()).tvErrorMsg;
        ViewUtils.setVisible(error, !TextUtils.isEmpty(text));
    }

    /**
     * One passwordVisible flag drives both password fields and both toggle buttons. Tapping either
     * toggle therefore reveals or masks both fields and keeps the two buttons in the same selected
     * state.
     */
    public static final void onPasswordVisibilityChanged(RegisterActivity activity, Boolean value) {
        EditText password = ((ActivityRegisterBinding) activity.getBinding()).etInputPassword;
        ViewUtils.setPasswordVisible(password, value);
        EditText confirm = ((ActivityRegisterBinding) activity.getBinding()).etInputPasswordConfirm;
        ViewUtils.setPasswordVisible(confirm, value);
        ((ActivityRegisterBinding) activity.getBinding()).btnShowPassword.setSelected(value);
        ((ActivityRegisterBinding) activity.getBinding()).btnShowPasswordConfirm.setSelected(value);
    }

    /**
     * Uses the shared LoadingDialog for this activity; TRUE shows it and FALSE dismisses it.
     */
    public static final void onLoadingChanged(RegisterActivity activity, Boolean loading) {
        if (loading) {
            LoadingDialog.getInstance(activity).show();
        } else {
            LoadingDialog.getInstance(activity).dismiss();
        }
    }

    /**
     * Observer target for phoneCodeReady. Nothing happens unless the value is true, which is why
     * bindListeners sets it to FALSE before observing.
     */
    public static final void openPhoneCodeActivity(RegisterActivity activity, Boolean ready) {
        if (ready) {
            Intent intent = new Intent(activity, RegisterPhoneCodeActivity.class);
            String username = ((ActivityRegisterBinding) activity.getBinding()).etInputAccount.getText().toString();
            String password = ((ActivityRegisterBinding) activity.getBinding()).etInputPassword.getText().toString();
            // The fields are read at launch time, so the next screen receives what is currently
            // typed, not what was typed when registration began.
            intent.putExtra("username", username);
            intent.putExtra("password", password);
            RegisterViewModel model = activity.getViewModel();
            // The area code comes from the head of the current phoneLocal value. It stays null
            // when there is no view model, no LiveData or no matched entry, and null is still put
            // as the extra.
            String areaCode = null;
            if (model != null) {
                LiveData data = model.getPhoneLocal();
                if (data != null) {
                    PhoneLocalResp resp = (PhoneLocalResp) data.getValue();
                    if (resp != null) {
                        areaCode = resp.head;
                    }
                }
            }
            intent.putExtra("areaCode", areaCode);
            activity.startActivity(intent);
        }
    }

    /**
     * Observer target for emailLinkCode. A null or empty code does nothing; bindListeners seeds ""
     * so the first delivery does not launch the screen.
     */
    public static final void openEmailLinkActivity(RegisterActivity activity, String linkCode) {
        if (!TextUtils.isEmpty(linkCode)) {
            Intent intent = new Intent(activity, RegisterEmailLinkActivity.class);
            String email = ((ActivityRegisterBinding) activity.getBinding()).etInputAccount.getText().toString();
            String password = ((ActivityRegisterBinding) activity.getBinding()).etInputPassword.getText().toString();
            // linkType is always 0 from this screen. linkVFCode carries the code that triggered
            // the launch.
            intent.putExtra("linkType", 0);
            intent.putExtra("email", email);
            intent.putExtra("password", password);
            intent.putExtra("linkVFCode", linkCode);
            RegisterViewModel model = activity.getViewModel();
            // Area code is resolved the same way as for the phone-code screen: the head of the
            // current phoneLocal value, or null when any link is missing.
            String areaCode = null;
            if (model != null) {
                LiveData data = model.getPhoneLocal();
                if (data != null) {
                    PhoneLocalResp resp = (PhoneLocalResp) data.getValue();
                    if (resp != null) {
                        areaCode = resp.head;
                    }
                }
            }
            intent.putExtra("areaCode", areaCode);
            activity.startActivity(intent);
        }
    }

    /**
     * Flips the tapped button first, then posts its new state. The passwordVisible observer later
     * re-applies the same state to both buttons and both fields.
     */
    public static final void onPasswordToggleClicked(RegisterActivity activity, View view) {
        view.setSelected(!view.isSelected());
        RegisterViewModel model = activity.getViewModel();
        if (model != null) {
            MutableLiveData<Boolean> visible = model.getPasswordVisible();
            if (visible != null) {
                // postValue delivers on the main thread later, so the field masking changes just
                // after the click returns, not inside it.
                visible.postValue(view.isSelected());
            }
        }
    }

    /**
     * Observer target for selectedCountry; a null item is ignored. It maps the chosen country to a
     * phoneLocal entry and updates the country name and area code labels.
     */
    public static final void onCountrySelected(RegisterActivity activity, CountryItem item) {
        if (item == null) {
            return;
        }
        RegisterViewModel model = activity.getViewModel();
        MutableLiveData<PhoneLocalResp> selectedPhone = null;
        Iterable iterable;
        PhoneLocalResp resp;
        // With no view model or no list, resp stays null, and phoneLocal is later set to null.
        if (model != null && (iterable = model.getPhoneLocalList()) != null) {
            resp = null;
            // The last entry whose remark matches the country index wins
            for (PhoneLocalResp resp1 : (Iterable<PhoneLocalResp>) iterable) {
                String index = item.getIndex();
                Object remark = resp1.remark;
                // Remarks are compared as strings against the country index. Example: remarks
                // "CN", "US", "US" with index "US" leave resp on the third entry. A country with
                // no match sets phoneLocal to null.
                if (Intrinsics.areEqual(index, remark == null ? null : remark.toString())) {
                    resp = resp1;
                }
            }
        } else {
            resp = null;
        }
        ((ActivityRegisterBinding) activity.getBinding()).tvCountryName.setText(item.getName());
        TextView areaCodeView = ((ActivityRegisterBinding) activity.getBinding()).tvAreaCode;
        String areaCode = item.getAreaCode();
        // A missing area code shows as empty text rather than "null".
        areaCodeView.setText(areaCode == null ? "" : areaCode);
        RegisterViewModel model1 = activity.getViewModel();
        if (model1 != null) {
            selectedPhone = model1.getPhoneLocal();
        }
        if (selectedPhone != null) {
            // setValue is synchronous, so the phoneLocal observer (registered only under
            // SUPPORT_GLOBAL_TEL) refreshes the hint and colour before this method returns.
            selectedPhone.setValue(resp);
        }
    }

    /**
     * Same behaviour as onPasswordToggleClicked. Both buttons share passwordVisible, so the
     * confirm toggle also reveals the main password field.
     */
    public static final void onConfirmToggleClicked(RegisterActivity activity, View view) {
        view.setSelected(!view.isSelected());
        RegisterViewModel model = activity.getViewModel();
        if (model != null) {
            MutableLiveData<Boolean> visible = model.getPasswordVisible();
            if (visible != null) {
                visible.postValue(view.isSelected());
            }
        }
    }

    /**
     * The Next button delegates to submitRegistration.
     */
    public static final void onNextClicked(RegisterActivity activity, View view) {
        activity.submitRegistration();
    }

    /**
     * Acts only when the password field loses focus. A missing view model is treated as a valid
     * password, which takes the clearing branch below.
     */
    public static final void onPasswordFocusChanged(RegisterActivity activity, View view, boolean hasFocus) {
        if (!hasFocus) {
            RegisterViewModel model = activity.getViewModel();
            boolean verifyShown = false;
            int passwordInvalid;
            if (model != null) {
                EditText password = ((ActivityRegisterBinding) activity.getBinding()).etInputPassword;
                if (!model.isPasswordValid(password)) {
                    passwordInvalid = 1;
                } else {
                    passwordInvalid = 0;
                }
            } else {
                passwordInvalid = 0;
            }
            MutableLiveData<Boolean> verifyStep = null;
            // Invalid password: the rule text is shown and marked as an error, but only if no
            // error message is currently displayed. While errorMessage holds text, this branch
            // changes nothing.
            if (passwordInvalid != 0) {
                RegisterViewModel model1 = activity.getViewModel();
                String errorMessage;
                LiveData data;
                if (model1 != null && (data = model1.getErrorMessage()) != null) {
                    errorMessage = (String) data.getValue();
                } else {
                    errorMessage = null;
                }
                if (TextUtils.isEmpty(errorMessage)) {
                    RegisterViewModel model2 = activity.getViewModel();
                    MutableLiveData<Boolean> invalid;
                    if (model2 == null) {
                        invalid = null;
                    } else {
                        invalid = model2.getShowPasswordRule();
                    }
                    if (invalid != null) {
                        invalid.setValue(Boolean.TRUE);
                    }
                    RegisterViewModel model3 = activity.getViewModel();
                    if (model3 != null) {
                        verifyStep = model3.getPasswordRuleError();
                    }
                    if (verifyStep != null) {
                        verifyStep.setValue(Boolean.TRUE);
                    }
                }
            } else {
                RegisterViewModel model1 = activity.getViewModel();
                if (model1 != null) {
                    LiveData data = model1.getPasswordRuleError();
                    if (data != null) {
                        verifyShown = Intrinsics.areEqual(Boolean.TRUE, data.getValue());
                    }
                }
                if (verifyShown) {
                    RegisterViewModel model2 = activity.getViewModel();
                    MutableLiveData<Boolean> invalid;
                    if (model2 == null) {
                        invalid = null;
                    } else {
                        invalid = model2.getShowPasswordRule();
                    }
                    if (invalid != null) {
                        invalid.setValue(Boolean.FALSE);
                    }
                }
                RegisterViewModel model2 = activity.getViewModel();
                if (model2 != null) {
                    verifyStep = model2.getPasswordRuleError();
                }
                if (verifyStep != null) {
                    verifyStep.setValue(Boolean.FALSE);
                }
            }
        }
    }

    /**
     * emailFocused is true only when the account field itself gains focus. Any other view, or a
     * loss of focus, clears it and hides the clear icon.
     */
    public static final void onEmailFocusChanged(RegisterActivity activity, View view, boolean hasFocus) {
        activity.emailFocused = Intrinsics.areEqual(view, ((ActivityRegisterBinding) activity.getBinding()).etInputAccount) && hasFocus;
        activity.updateClearIconVisibility();
        // The account is checked only when focus leaves the field, using its text at that moment.
        if (!hasFocus) {
            RegisterViewModel model = activity.getViewModel();
            if (model != null) {
                model.checkAccount(((ActivityRegisterBinding) activity.getBinding()).etInputAccount.getText().toString());
            }
        }
    }

    /**
     * Starts the country picker with the current selection as "countryItem", when one exists. The
     * picker's reply arrives in onActivityResult under request code 200.
     */
    public static final void onSelectCountryClicked(RegisterActivity activity, View view) {
        Intent intent = new Intent(activity, SelectCountryActivity.class);
        RegisterViewModel model = activity.getViewModel();
        if (model != null) {
            LiveData data = model.getSelectedCountry();
            if (data != null) {
                CountryItem item = (CountryItem) data.getValue();
                if (item != null) {
                    intent.putExtra("countryItem", item);
                }
            }
        }
        Gson gson = new Gson();
        RegisterViewModel model1 = activity.getViewModel();
        // The whole phoneLocal list is sent as a JSON string in "data"; without a view model, Gson
        // serialises the null as the text "null".
        intent.putExtra("data", gson.toJson(model1 == null ? null : model1.getPhoneLocalList()));
        activity.startActivityForResult(intent, 200);
        new EventTracker(TrackEvent.REGISTER_SELECT_COUNTRY).send();
    }

    /**
     * Tapping the rule button flips its selected state and posts it to showPasswordRule, so the
     * rule text opens and closes with the button.
     */
    public static final void onAgreeToggleClicked(RegisterActivity activity, View view) {
        view.setSelected(!view.isSelected());
        RegisterViewModel model = activity.getViewModel();
        if (model != null) {
            MutableLiveData<Boolean> agree = model.getShowPasswordRule();
            if (agree != null) {
                agree.postValue(view.isSelected());
            }
        }
    }

    /**
     * Listeners and observers are registered before setupRegionAndHint posts the initial account
     * type and country, so those values reach onCountrySelected and the other handlers.
     */
    @Override
    public void initView() {
        bindListeners();
        setupRegionAndHint();
    }

    /**
     * Shows the phone-or-email hint only when supportPhoneRegister is TRUE and the current
     * phoneLocal has a non-empty head; every other case, including a null view model, gets the
     * email-only hint.
     */
    public final void updateEmailHint() {
        EditText email = ((ActivityRegisterBinding) getBinding()).etInputAccount;
        RegisterViewModel model = getViewModel();
        boolean phoneRuleReady = false;
        if (model != null) {
            LiveData data = model.getSupportPhoneRegister();
            if (data != null) {
                phoneRuleReady = Intrinsics.areEqual(Boolean.TRUE, data.getValue());
            }
        }
        String hint;
        if (phoneRuleReady) {
            RegisterViewModel model1 = getViewModel();
            String areaCode = null;
            if (model1 != null) {
                LiveData data = model1.getPhoneLocal();
                if (data != null) {
                    PhoneLocalResp resp = (PhoneLocalResp) data.getValue();
                    if (resp != null) {
                        areaCode = resp.head;
                    }
                }
            }
            if (!TextUtils.isEmpty(areaCode)) {
                hint = FunSDK.TS("TR_REGISTER_Input_Phone_Email");
            } else {
                hint = FunSDK.TS("TR_Input_Email");
            }
        } else {
            hint = FunSDK.TS("TR_Input_Email");
        }
        email.setHint(hint);
    }

    /**
     * Valid accounts use the gray colour resource. Invalid text, or no view model, gets the raw
     * colour int -65536. Validity is re-checked on every text change and on phoneLocal updates.
     */
    public final void updateEmailTextColor() {
        String text = ((ActivityRegisterBinding) getBinding()).etInputAccount.getText().toString();
        RegisterViewModel model = getViewModel();
        Boolean valid = model == null ? null : Boolean.valueOf(model.isAccountValid(text));
        ((ActivityRegisterBinding) getBinding()).etInputAccount
                .setTextColor(Intrinsics.areEqual(Boolean.TRUE, valid) ? getResources().getColor(com.mobile.lite.R.color.color_8A8A8A) : -65536);
    }

    /**
     * Shown only when the account field is non-empty and emailFocused is true.
     */
    public final void updateClearIconVisibility() {
        ImageView clear = ((ActivityRegisterBinding) getBinding()).ivClear;
        ViewUtils.setVisible(clear, !TextUtils.isEmpty(((ActivityRegisterBinding) getBinding()).etInputAccount.getText().toString()) && emailFocused);
    }

    /**
     * Sets the initial state once views are bound. The global-tel flag decides whether the country
     * row is visible and which hint the account field starts with.
     */
    public final void setupRegionAndHint() {
        if (FeatureFlags.isEnabled(this, "SUPPORT_GLOBAL_TEL")) {
            ConstraintLayout selectCountry = ((ActivityRegisterBinding) getBinding()).clSelectCountry;
            ViewUtils.setVisible(selectCountry, true);
            ((ActivityRegisterBinding) getBinding()).etInputAccount.setHint(FunSDK.TS("TR_REGISTER_Input_Phone_Email"));
        } else {
            ConstraintLayout selectCountry = ((ActivityRegisterBinding) getBinding()).clSelectCountry;
            ViewUtils.setVisible(selectCountry, false);
            ((ActivityRegisterBinding) getBinding()).etInputAccount.setHint(FunSDK.TS("TR_Input_Email"));
        }
        RegisterViewModel model = getViewModel();
        if (model != null) {
            // Initial data loading goes through the view model, with this activity passed in.
            model.initData(this);
        }
        RegisterViewModel model1 = getViewModel();
        if (model1 != null) {
            MutableLiveData<Integer> accountAction = model1.getAccountType();
            if (accountAction != null) {
                // The account type starts at 0 on every entry to this screen.
                accountAction.postValue(0);
            }
        }
        // The starting country is the saved one when getSavedCountry returns an item, else
        // CountryManager's default. Posting it to selectedCountry runs onCountrySelected, which
        // fills the labels and phoneLocal.
        RegisterViewModel model2 = getViewModel();
        CountryItem item;
        if (model2 == null) {
            item = null;
        } else {
            item = model2.getSavedCountry();
        }
        if (item != null) {
            RegisterViewModel model3 = getViewModel();
            if (model3 != null) {
                MutableLiveData<CountryItem> selectedCountry = model3.getSelectedCountry();
                if (selectedCountry != null) {
                    selectedCountry.postValue(item);
                }
            }
        } else {
            RegisterViewModel model3 = getViewModel();
            if (model3 != null) {
                MutableLiveData<CountryItem> selectedCountry = model3.getSelectedCountry();
                if (selectedCountry != null) {
                    selectedCountry.postValue(CountryManager.Companion.getDefault());
                }
            }
        }
    }

    /**
     * Registers all click, text and focus listeners and every LiveData observer for this
     * activity's lifecycle. It must run once per view setup; a second call would add duplicate
     * text watchers and handlers.
     */
    public final void bindListeners() {
        ((ActivityRegisterBinding) getBinding()).btnBack.setOnClickListener(view -> {
            onCloseClick(this, view);
        });
        ((ActivityRegisterBinding) getBinding()).ivClear.setOnClickListener(view -> {
            onClearEmailClick(this, view);
        });
        ((ActivityRegisterBinding) getBinding()).btnShowPassword.setOnClickListener(view -> {
            onPasswordToggleClicked(this, view);
        });
        ((ActivityRegisterBinding) getBinding()).btnShowPasswordConfirm.setOnClickListener(view -> {
            onConfirmToggleClicked(this, view);
        });
        ((ActivityRegisterBinding) getBinding()).btnNext.setOnClickListener(view -> {
            onNextClicked(this, view);
        });
        ((ActivityRegisterBinding) getBinding()).etInputAccount.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(String s) {
                RegisterActivity.refreshClearIcon(RegisterActivity.this);
                RegisterActivity.refreshEmailColor(RegisterActivity.this);
            }
        });
        ((ActivityRegisterBinding) getBinding()).etInputPassword.addTextChangedListener(new PasswordTextWatcher(((ActivityRegisterBinding) getBinding()).etInputPassword));
        ((ActivityRegisterBinding) getBinding()).etInputPasswordConfirm.addTextChangedListener(new PasswordTextWatcher(((ActivityRegisterBinding) getBinding()).etInputPasswordConfirm));
        ((ActivityRegisterBinding) getBinding()).etInputPassword.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(String s) {
                RegisterViewModel model = RegisterActivity.this.getViewModel();
                if (model != null) {
                    EditText password = ((ActivityRegisterBinding) RegisterActivity.this.getBinding()).etInputPassword;
                    model.checkPasswordInput(password);
                }
            }
        });
        ((ActivityRegisterBinding) getBinding()).etInputPassword.setOnFocusChangeListener((view, hasFocus) -> {
            onPasswordFocusChanged(this, view, hasFocus);
        });
        ((ActivityRegisterBinding) getBinding()).etInputPasswordConfirm.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(String s) {
                RegisterViewModel model = RegisterActivity.this.getViewModel();
                if (model != null) {
                    EditText confirm = ((ActivityRegisterBinding) RegisterActivity.this.getBinding()).etInputPasswordConfirm;
                    model.checkPasswordInput(confirm);
                }
            }
        });
        ((ActivityRegisterBinding) getBinding()).etInputAccount.setOnFocusChangeListener((view, hasFocus) -> {
            onEmailFocusChanged(this, view, hasFocus);
        });
        ((ActivityRegisterBinding) getBinding()).clSelectCountry.setOnClickListener(view -> {
            onSelectCountryClicked(this, view);
        });
        ((ActivityRegisterBinding) getBinding()).btnPasswordRule.setOnClickListener(view -> {
            onAgreeToggleClicked(this, view);
        });
        RegisterViewModel model = getViewModel();
        if (model != null) {
            LiveData data = model.getShowPasswordRule();
            if (data != null) {
                data.observe(this, (Observer<Boolean>) value -> {
                    onPasswordRuleShown(this, value);
                });
            }
        }
        RegisterViewModel model1 = getViewModel();
        if (model1 != null) {
            LiveData data = model1.getPasswordRuleError();
            if (data != null) {
                data.observe(this, (Observer<Boolean>) value -> {
                    onPasswordRuleSelected(this, value);
                });
            }
        }
        // The supportPhoneRegister and phoneLocal observers exist only when SUPPORT_GLOBAL_TEL is
        // on. Without the flag, phoneLocal changes do not refresh the hint or the account colour.
        if (FeatureFlags.isEnabled(this, "SUPPORT_GLOBAL_TEL")) {
            RegisterViewModel model2 = getViewModel();
            if (model2 != null) {
                LiveData data = model2.getSupportPhoneRegister();
                if (data != null) {
                    data.observe(this, (Observer<Boolean>) value -> {
                        onGlobalTelChanged(this, value);
                    });
                }
            }
            RegisterViewModel model3 = getViewModel();
            if (model3 != null) {
                LiveData data = model3.getPhoneLocal();
                if (data != null) {
                    data.observe(this, (Observer<PhoneLocalResp>) resp -> {
                        onPhoneLocalLoaded(this, resp);
                    });
                }
            }
        }
        RegisterViewModel model4 = getViewModel();
        if (model4 != null) {
            LiveData data = model4.getErrorMessage();
            if (data != null) {
                data.observe(this, (Observer<String>) text -> {
                    onErrorMessageChanged(this, text);
                });
            }
        }
        RegisterViewModel model5 = getViewModel();
        if (model5 != null) {
            LiveData data = model5.getPasswordVisible();
            if (data != null) {
                data.observe(this, (Observer<Boolean>) value -> {
                    onPasswordVisibilityChanged(this, value);
                });
            }
        }
        RegisterViewModel model6 = getViewModel();
        LiveData liveData = null;
        MutableLiveData<Boolean> loading;
        if (model6 == null) {
            loading = null;
        } else {
            loading = model6.getLoading();
        }
        // Loading is reset to FALSE before observing, so the first delivery dismisses any dialog
        // instead of replaying a stale TRUE.
        if (loading != null) {
            loading.setValue(Boolean.FALSE);
        }
        RegisterViewModel model7 = getViewModel();
        if (model7 != null) {
            LiveData data = model7.getLoading();
            if (data != null) {
                data.observe(this, (Observer<Boolean>) value -> {
                    onLoadingChanged(this, value);
                });
            }
        }
        RegisterViewModel model8 = getViewModel();
        MutableLiveData<Boolean> emailStepVisible;
        if (model8 == null) {
            emailStepVisible = null;
        } else {
            emailStepVisible = model8.getPhoneCodeReady();
        }
        // Seeding phoneCodeReady with FALSE before observing keeps a stale TRUE from reopening the
        // phone-code screen when this screen is set up again.
        if (emailStepVisible != null) {
            emailStepVisible.setValue(Boolean.FALSE);
        }
        RegisterViewModel model9 = getViewModel();
        if (model9 != null) {
            LiveData data = model9.getPhoneCodeReady();
            if (data != null) {
                data.observe(this, (Observer<Boolean>) value -> {
                    openPhoneCodeActivity(this, value);
                });
            }
        }
        RegisterViewModel model10 = getViewModel();
        MutableLiveData<String> errorMessage;
        if (model10 == null) {
            errorMessage = null;
        } else {
            errorMessage = model10.getEmailLinkCode();
        }
        // Despite the variable name, this is emailLinkCode. Seeding it with "" stops a code left
        // from an earlier run from reopening the email-link screen on the observer's first
        // delivery.
        if (errorMessage != null) {
            errorMessage.setValue("");
        }
        RegisterViewModel model11 = getViewModel();
        if (model11 != null) {
            LiveData data = model11.getEmailLinkCode();
            if (data != null) {
                data.observe(this, (Observer<String>) link -> {
                    openEmailLinkActivity(this, link);
                });
            }
        }
        RegisterViewModel model12 = getViewModel();
        if (model12 != null) {
            liveData = model12.getSelectedCountry();
        }
        // The country observer goes last. Selections posted from setupRegionAndHint or
        // onActivityResult then run onCountrySelected.
        if (liveData != null) {
            liveData.observe(this, (Observer<CountryItem>) item -> {
                onCountrySelected(this, item);
            });
        }
    }

    /**
     * Reads the three fields, clears any shown error, then hands everything to the view model.
     * Progress and results return through the loading, errorMessage, phoneCodeReady and
     * emailLinkCode observers.
     */
    public final void submitRegistration() {
        String email = ((ActivityRegisterBinding) getBinding()).etInputAccount.getText().toString();
        String password = ((ActivityRegisterBinding) getBinding()).etInputPassword.getText().toString();
        String confirm = ((ActivityRegisterBinding) getBinding()).etInputPasswordConfirm.getText().toString();
        RegisterViewModel model = getViewModel();
        MutableLiveData<String> errorMessage;
        if (model == null) {
            errorMessage = null;
        } else {
            errorMessage = model.getErrorMessage();
        }
        if (errorMessage != null) {
            // setValue runs the errorMessage observer at once and hides the old error before the
            // new attempt starts.
            errorMessage.setValue("");
        }
        RegisterViewModel model1 = getViewModel();
        if (model1 != null) {
            model1.register(this, email, password, confirm);
        }
        // The tracking event is sent even when there is no view model to register with.
        new EventTracker(TrackEvent.CLICK_REGISTER_TO_NEXT).send();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the country picker's request code 200 with resultCode -1 (RESULT_OK) is handled.
        // Cancelled or foreign results keep the current country.
        if (200 == requestCode && -1 == resultCode) {
            CountryItem item = (CountryItem) (intent == null ? null : intent.getSerializableExtra("countryItem"));
            if (item != null) {
                RegisterViewModel model = getViewModel();
                if (model != null) {
                    MutableLiveData<CountryItem> selectedCountry = model.getSelectedCountry();
                    if (selectedCountry != null) {
                        // Posting the picked country runs onCountrySelected through the observer.
                        // The item is also stored with CountryManager.Companion.save.
                        selectedCountry.postValue(item);
                    }
                }
                CountryManager.Companion.save(item);
            }
        }
    }
}
