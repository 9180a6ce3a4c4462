/*
 * Drives the verification-code step of registration: it reads the area code and user name from the
 * launching intent, shows where the code was sent, and wires the views to a RegisterViewModel.
 * Clicks and text changes push values into the view model's LiveData. Observers registered in
 * setupListeners push that state back into the views, so most view updates go through those
 * observers. A resend countdown gates the resend link, and losing focus on the password field
 * decides whether the password rules appear. A true registerSuccess value sends the user to the
 * login page. The static helpers take the activity as their first argument and are the targets of
 * those listeners and observers.
 */
package com.sydevia.activity.account.register.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.base.ui.BaseBindingActivity;
import app.common.widget.SimpleTextWatcher;
import app.misc.PasswordTextWatcher;
import app.misc.ViewUtils;
import com.lib.FunSDK;
import app.widget.dialog.loading.LoadingDialog;
import app.ui.binding.ActivityInputVfCodeBinding;
import com.sydevia.activity.account.LoginPageActivity;
import com.sydevia.activity.account.register.viewmodel.RegisterViewModel;

import java.util.Arrays;

public final class InputVFCodeActivity extends BaseBindingActivity<ActivityInputVfCodeBinding, RegisterViewModel> {
    /**
     * Read from the intent's username extra. Joined with areaCode as areaCode:userName for
     * registering and checking the code, and passed separately when resending.
     */
    public String userName;
    /**
     * Read from the areaCode extra; placed before the colon in the account string and in the
     * sent-to hint.
     */
    public String areaCode;

    public InputVFCodeActivity() {
        // Gives the base class the shared inflater for the verification layout and the view model
        // class to use.
        super(ViewBindingInflater.INSTANCE, RegisterViewModel.class);
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void initView() {
        // initFromIntent runs first so userName and areaCode are set before any handler reads
        // them. The countdown it starts is not lost, because LiveData hands its latest value to an
        // observer when setupListeners attaches one.
        initFromIntent();
        setupListeners();
    }

    public final void initFromIntent() {
        this.userName = getIntent().getStringExtra("username");
        this.areaCode = getIntent().getStringExtra("areaCode");

        // Example: with areaCode 44 and userName 7000, the hint reads the translated sent-to text
        // followed by 44:7000.
        getBinding().tvSendHint.setText("" + FunSDK.TS("TR_REGISTER_VF_Code_Send") +
                this.areaCode + ":" + this.userName);

        RegisterViewModel model = getViewModel();
        if (model != null) {
            // Starts the resend countdown as soon as the page opens, so the resend link stays
            // unselected until the count reaches zero.
            model.startCountdown();
        }
    }

    public final void setupListeners() {
        getBinding().btnClose.setOnClickListener((view) -> {
            onCloseClick(this, view);
        });
        RegisterViewModel model = getViewModel();
        // A raw LiveData reused for each observer below; each lambda is cast to the value type its
        // handler expects.
        LiveData liveData;
        if (model != null) {
            liveData = model.getResendCountdown();
            if (liveData != null) {
                // Each tick rewrites the resend label; updateResendCountdown decides when
                // resending becomes possible.
                liveData.observe(this, (Observer<Long>) (seconds) -> {
                    updateResendCountdown(this, seconds);
                });
            }
        }

        getBinding().tvResend.setOnClickListener((view) -> {
            onResendClick(this, view);
        });

        // Both eye icons post to the same passwordVisible value, so tapping either one changes
        // both fields.
        getBinding().ivPasswordEye.setOnClickListener((view) -> {
            onToggleTermsCheck(this, view);
        });

        getBinding().ivPasswordConfirmEye.setOnClickListener((view) -> {
            onToggleTermsCheckAlt(this, view);
        });

        model = getViewModel();
        if (model != null) {
            liveData = model.getPasswordVisible();
            if (liveData != null) {
                liveData.observe(this, (Observer<Boolean>) (visible) -> {
                    applyPasswordVisibility(this, visible);
                });
            }
        }

        // Revalidates the password on every edit; the confirm field gets the same watcher further
        // down.
        getBinding().etInputPassword.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(String s) {
                RegisterViewModel viewModel = getViewModel();
                if (viewModel != null) {
                    EditText passwordInput = getBinding().etInputPassword;
                    viewModel.validateInput(passwordInput);
                }

            }
        });

        getBinding().etInputPassword.addTextChangedListener(new PasswordTextWatcher(getBinding().etInputPassword));

        getBinding().etInputPasswordConfirm.addTextChangedListener(new PasswordTextWatcher(getBinding().etInputPasswordConfirm));

        // Rule hints are decided when the password field loses focus, not on each keystroke.
        getBinding().etInputPassword.setOnFocusChangeListener((view, hasFocus) -> {
            onPasswordFocusChanged(this, view, hasFocus);
        });

        getBinding().etInputPasswordConfirm.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(String s) {
                RegisterViewModel viewModel = getViewModel();
                if (viewModel != null) {
                    EditText confirmInput = getBinding().etInputPasswordConfirm;
                    viewModel.validateInput(confirmInput);
                }

            }
        });

        getBinding().btnPasswordRule.setOnClickListener((view) -> {
            onTogglePasswordRule(this, view);
        });

        model = getViewModel();
        if (model != null) {
            liveData = model.getPasswordRuleVisible();
            if (liveData != null) {
                liveData.observe(this, (Observer<Boolean>) (visible) -> {
                    updatePasswordRuleVisibility(this, visible);
                });
            }
        }

        // Events from passwordView are ignored; its text is read only on submit and on
        // registration, where it is passed as the verification code.
        getBinding().passwordView.setPasswordListener(new EmptyPasswordListener());

        model = getViewModel();
        if (model != null) {
            liveData = model.getSubmitRequest();
            if (liveData != null) {
                // Every emission starts registration whatever its value, because
                // onSubmitRegistration ignores the Boolean.
                liveData.observe(this, (Observer<Boolean>) (submit) -> {
                    onSubmitRegistration(this, submit);
                });
            }
        }

        model = getViewModel();
        if (model != null) {
            liveData = model.getErrorMessage();
            if (liveData != null) {
                liveData.observe(this, (Observer<String>) (error) -> {
                    showErrorMessage(this, error);
                });
            }
        }

        // Loading, registerSuccess and codeSent are each set to false before being observed.
        // LiveData replays its current value to a new observer, so a leftover true would otherwise
        // show the dialog, jump to login or restart the countdown as soon as the page opens.
        model = getViewModel();
        MutableLiveData stateToReset;
        if (model != null) {
            stateToReset = model.getLoading();
        } else {
            stateToReset = null;
        }

        if (stateToReset != null) {
            stateToReset.setValue(false);
        }

        model = getViewModel();
        if (model != null) {
            liveData = model.getLoading();
            if (liveData != null) {
                liveData.observe(this, (Observer<Boolean>) (loading) -> {
                    toggleLoading(this, loading);
                });
            }
        }

        // The submit button is marked selected from the start; its click sends the account and the
        // passwordView text to checkVerificationCode.
        getBinding().btnSubmit.setSelected(true);
        getBinding().btnSubmit.setOnClickListener((view) -> {
            onSubmitClick(this, view);
        });

        model = getViewModel();
        if (model != null) {
            stateToReset = model.getRegisterSuccess();
        } else {
            stateToReset = null;
        }

        if (stateToReset != null) {
            stateToReset.setValue(false);
        }

        model = getViewModel();
        if (model != null) {
            liveData = model.getRegisterSuccess();
            if (liveData != null) {
                // Only true navigates, so the false set just above passes through navigateToLogin
                // without effect.
                liveData.observe(this, (Observer<Boolean>) (sent) -> {
                    navigateToLogin(this, sent);
                });
            }
        }

        model = getViewModel();
        if (model != null) {
            stateToReset = model.getCodeSent();
        } else {
            stateToReset = null;
        }

        if (stateToReset != null) {
            stateToReset.setValue(false);
        }

        model = getViewModel();
        if (model != null) {
            liveData = model.getCodeSent();
            if (liveData != null) {
                liveData.observe(this, (Observer<Boolean>) (next) -> {
                    onCodeSentSuccess(this, next);
                });
            }
        }

        model = getViewModel();
        if (model != null) {
            liveData = model.getPasswordRuleWarning();
            if (liveData != null) {
                // The rule warning changes only the selected state of the rule text, not whether
                // it is visible.
                liveData.observe(this, (Observer<Boolean>) (agreed) -> {
                    updateAgreementState(this, agreed);
                });
            }
        }

    }

    /**
     * An empty or null message clears and hides the error line; any other text shows it.
     */
    public static final void showErrorMessage(InputVFCodeActivity activity, String it) {
        activity.getBinding().tvErrorMsg.setText(it);
        TextView errorView = activity.getBinding().tvErrorMsg;
        ViewUtils.setVisible(errorView, !TextUtils.isEmpty(it));
    }

    /**
     * Shows the loading dialog while loading is true and dismisses it on false, including the
     * false set just before observing.
     */
    public static final void toggleLoading(InputVFCodeActivity activity, Boolean it) {
        if (it) {
            LoadingDialog.getInstance(activity).show();
        } else {
            LoadingDialog.getInstance(activity).dismiss();
        }

    }

    /**
     * Finishing after starting the login page removes this screen from the back stack, so Back
     * does not return to it.
     */
    public static final void navigateToLogin(InputVFCodeActivity activity, Boolean it) {
        if (it) {
            Intent activityIntent = new Intent(activity, LoginPageActivity.class);
            activity.startActivity(activityIntent);
            activity.finish();
        }

    }

    public static final void updateAgreementState(InputVFCodeActivity activity, Boolean it) {
        // Boolean.TRUE.equals treats null as false, so an unset warning leaves the text
        // unselected.
        activity.getBinding().tvPasswordRuleText.setSelected(Boolean.TRUE.equals(it));
    }

    /**
     * A successful send restarts the countdown, which deselects the resend link again until the
     * count runs out.
     */
    public static final void onCodeSentSuccess(InputVFCodeActivity activity, Boolean it) {
        if (it) {
            RegisterViewModel model = activity.getViewModel();
            if (model != null) {
                model.startCountdown();
            }
        }

    }

    /**
     * Acts only when the password field loses focus. An invalid password with no error showing
     * shows the rules and sets the warning. An invalid password while an error is shown changes
     * nothing, so the rules do not compete with the error. A valid password hides the rules if the
     * warning was set, and clears the warning in either case. Example: leave the field with a
     * failing password and an empty error, and ruleVisible and warning both become true; correct
     * it and leave again, and both become false.
     */
    public static final void onPasswordFocusChanged(InputVFCodeActivity activity, View view, boolean hasFocus) {
        if (!hasFocus) {
            RegisterViewModel model = activity.getViewModel();
            boolean invalid;
            if (model != null) {
                EditText passwordInput = activity.getBinding().etInputPassword;
                invalid = !model.isPasswordValid(passwordInput);
            } else {
                // Without a view model the password counts as valid; the clearing branch then
                // finds no state to change.
                invalid = false;
            }

            MutableLiveData state;
            if (invalid) {
                String error = null;
                model = activity.getViewModel();
                if (model != null) {
                    LiveData errorData = model.getErrorMessage();
                    if (errorData != null) {
                        error = (String) errorData.getValue();
                    }
                }

                // Show the password rules only when no other error is displayed
                if (TextUtils.isEmpty(error)) {
                    model = activity.getViewModel();
                    if (model != null) {
                        state = model.getPasswordRuleVisible();
                    } else {
                        state = null;
                    }

                    if (state != null) {
                        state.setValue(true);
                    }

                    model = activity.getViewModel();
                    if (model != null) {
                        state = model.getPasswordRuleWarning();
                    } else {
                        state = null;
                    }

                    if (state != null) {
                        state.setValue(true);
                    }
                }
            } else {
                Object warning = null;
                model = activity.getViewModel();
                if (model != null) {
                    LiveData warningData = model.getPasswordRuleWarning();
                    if (warningData != null) {
                        warning = warningData.getValue();
                    }
                }

                // The rules are hidden here only if the warning opened them. With no warning set,
                // their visibility is left as it was, for example after the rule button toggled
                // them.
                if (Boolean.TRUE.equals(warning)) {
                    model = activity.getViewModel();
                    if (model != null) {
                        state = model.getPasswordRuleVisible();
                    } else {
                        state = null;
                    }

                    if (state != null) {
                        state.setValue(false);
                    }
                }

                model = activity.getViewModel();
                if (model != null) {
                    state = model.getPasswordRuleWarning();
                } else {
                    state = null;
                }

                if (state != null) {
                    state.setValue(false);
                }
            }
        }

    }

    /**
     * Clears the previous error first, so any error from this attempt is the only one shown. Then
     * registers with areaCode:userName, the passwordView text and both password fields as typed.
     */
    public static final void onSubmitRegistration(InputVFCodeActivity activity, Boolean ignored) {
        // Reset error message
        RegisterViewModel model = activity.getViewModel();
        MutableLiveData errorMessage;
        if (model != null) {
            errorMessage = model.getErrorMessage();
        } else {
            errorMessage = null;
        }

        if (errorMessage != null) {
            errorMessage.setValue("");
        }

        // Submit registration
        model = activity.getViewModel();
        if (model != null) {
            Object[] args = new Object[]{activity.areaCode, activity.userName};
            // Arrays.copyOf only copies the varargs array; the result is areaCode and userName
            // joined by a colon, e.g. 44:7000.
            String account = String.format("%s:%s", Arrays.copyOf(args, args.length));

            model.register(activity, account,
                    activity.getBinding().passwordView.getPassword(),
                    activity.getBinding().etInputPassword.getText().toString(),
                    activity.getBinding().etInputPasswordConfirm.getText().toString());
        }

    }

    public static final void updatePasswordRuleVisibility(InputVFCodeActivity activity, Boolean visible) {
        TextView ruleView = activity.getBinding().tvPasswordRuleText;
        ViewUtils.setVisible(ruleView, Boolean.TRUE.equals(visible));
    }

    /**
     * Applies one visibility value to both password fields and both eye icons. Each click flips
     * only the tapped icon, and this keeps the two in step. Example: with both icons off, tapping
     * the confirm eye selects it and posts true; this then shows both fields in plain text and
     * selects both icons.
     */
    public static final void applyPasswordVisibility(InputVFCodeActivity activity, Boolean visible) {
        EditText input = activity.getBinding().etInputPassword;
        ViewUtils.setPasswordVisible(input, visible);

        input = activity.getBinding().etInputPasswordConfirm;
        ViewUtils.setPasswordVisible(input, visible);

        activity.getBinding().ivPasswordEye.setSelected(visible);
        activity.getBinding().ivPasswordConfirmEye.setSelected(visible);
    }

    /**
     * Flips the tapped icon and posts its new state as password visibility. postValue delivers it
     * later on the main thread, where applyPasswordVisibility copies the state to both icons.
     */
    public static final void onToggleTermsCheckAlt(InputVFCodeActivity activity, View view) {
        view.setSelected(!view.isSelected());
        RegisterViewModel model = activity.getViewModel();
        if (model != null) {
            MutableLiveData passwordVisible = model.getPasswordVisible();
            if (passwordVisible != null) {
                passwordVisible.postValue(view.isSelected());
            }
        }

    }

    /**
     * Same as onToggleTermsCheckAlt, for the password field's eye icon.
     */
    public static final void onToggleTermsCheck(InputVFCodeActivity activity, View view) {
        view.setSelected(!view.isSelected());
        RegisterViewModel model = activity.getViewModel();
        if (model != null) {
            MutableLiveData passwordVisible = model.getPasswordVisible();
            if (passwordVisible != null) {
                passwordVisible.postValue(view.isSelected());
            }
        }

    }

    /**
     * A nonzero count shows the count with an S suffix before the resend text (42 gives 42S and
     * the text) and deselects the link. Zero shows only the resend text and selects the link,
     * which is the state onResendClick checks before resending.
     */
    public static final void updateResendCountdown(InputVFCodeActivity activity, Long it) {
        if (it == null || it.longValue() != 0L) {
            activity.getBinding().tvResend.setSelected(false);
            TextView resendView = activity.getBinding().tvResend;
            StringBuilder text = new StringBuilder();
            text.append(it);
            text.append("S ");
            text.append(FunSDK.TS("TR_REGISTER_Resend_Code"));
            resendView.setText(text.toString());
        } else {
            activity.getBinding().tvResend.setText(FunSDK.TS("TR_REGISTER_Resend_Code"));
            activity.getBinding().tvResend.setSelected(true);
        }

    }

    /**
     * Sends the account areaCode:userName and the code typed into passwordView to the view model
     * for checking.
     */
    public static final void onSubmitClick(InputVFCodeActivity activity, View it) {
        RegisterViewModel model = activity.getViewModel();
        if (model != null) {
            Object[] args = new Object[]{activity.areaCode, activity.userName};
            String account = String.format("%s:%s", Arrays.copyOf(args, args.length));
            model.checkVerificationCode(account, activity.getBinding().passwordView.getPassword());
        }

    }

    /**
     * Clicks while the countdown runs do nothing, because the link is selected only after
     * updateResendCountdown sees zero. Unlike submit, userName and areaCode are passed separately
     * here, not joined.
     */
    public static final void onResendClick(InputVFCodeActivity activity, View it) {
        if (it.isSelected()) {
            RegisterViewModel model = activity.getViewModel();
            if (model != null) {
                model.sendVerificationCode(activity.userName, activity.areaCode, "fp");
            }
        }

    }

    /**
     * Flips the rule button and posts its state as the rules' visibility;
     * updatePasswordRuleVisibility applies it when delivered.
     */
    public static final void onTogglePasswordRule(InputVFCodeActivity activity, View it) {
        it.setSelected(!it.isSelected());
        RegisterViewModel model = activity.getViewModel();
        if (model != null) {
            MutableLiveData ruleVisible = model.getPasswordRuleVisible();
            if (ruleVisible != null) {
                ruleVisible.postValue(it.isSelected());
            }
        }

    }


    public static final void onCloseClick(InputVFCodeActivity activity, View it) {
        activity.finish();
    }
}
