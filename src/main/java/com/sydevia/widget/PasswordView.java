/*
 * Masked digit entry of PASSWORD_LENGTH characters with a Done key. Text edits, the Done action
 * and the back key are all routed to one PasswordListener. Each edit calls onPasswordChange and
 * then onPasswordInput with the completeness flag. Done calls onPasswordConfirm. Back (on key
 * release) calls onBack and consumes the event. With no listener set, Done and back fall through
 * to the default handling.
 */
package com.sydevia.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Digit password / code entry of PASSWORD_LENGTH digits. The listener hears each change, the
 * input with whether it is complete, the keypad's done key as a confirmation, and the back key.
 */
public class PasswordView extends AppCompatEditText {

    public static final int PASSWORD_LENGTH = 6;

    public PasswordListener passwordListener;

    public interface PasswordListener {
        void onPasswordChange(String pwd);

        void onPasswordInput(String pwd, boolean isPwdValid);

        void onPasswordConfirm(String pwd, boolean isPwdValid);

        void onBack();
    }

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The number-password variation shows digits masked and asks for a numeric keypad.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        setSingleLine(true);
        // Makes the keypad's action key Done, which the editor-action listener below turns into a
        // confirmation.
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (passwordListener != null) {
                    String pwd = s.toString();
                    // onPasswordChange always comes before onPasswordInput for the same text.
                    passwordListener.onPasswordChange(pwd);
                    passwordListener.onPasswordInput(pwd, isInputComplete());
                }
            }
        });
        setOnEditorActionListener((v, actionId, event) -> {
            // Returns true only when the Done action was reported, so other actions, or Done
            // without a listener, keep their default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE && passwordListener != null) {
                passwordListener.onPasswordConfirm(getPassword(), isInputComplete());
                return true;
            }
            return false;
        });
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme sees the key before the keyboard does. Only the key-up is reported; the
        // key-down falls through to super, so onBack fires once per press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && passwordListener != null) {
            passwordListener.onBack();
            // Consuming the release keeps the default back handling from also running.
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setPasswordListener(PasswordListener listener) {
        this.passwordListener = listener;
    }

    public String getPassword() {
        Editable text = getText();
        return text == null ? "" : text.toString();
    }

    public void setPassword(String password) {
        // Goes through the LengthFilter and the TextWatcher, so the listener hears the new value
        // and longer strings are cut to six characters.
        setText(password);
    }

    /** Whether all PASSWORD_LENGTH digits are typed. */
    public boolean isInputComplete() {
        // Exact length, which the filter makes the only complete case; five digits give false.
        return getPassword().length() == PASSWORD_LENGTH;
    }
}
