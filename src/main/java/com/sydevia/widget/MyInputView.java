/*
 * Digit-only entry box for a verification code, capped at CODE_LENGTH characters by an input
 * filter. A TextWatcher registered in the constructor forwards every edit to passwordListener:
 * first onTextChanged with the text and whether it is complete, then onComplete when exactly
 * CODE_LENGTH digits are present. The listener can be set at any time; edits made while it is null
 * are not reported.
 */
package com.sydevia.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Entry field of a verification code of CODE_LENGTH digits. The listener hears each change, with
 * whether the code is complete, and onComplete once the last digit is typed.
 */
public class MyInputView extends AppCompatEditText {

    public static final int CODE_LENGTH = 6;

    /**
     * Public, so it can be assigned directly as well as through setPasswordListener; the watcher
     * reads it on each edit.
     */
    public PasswordListener passwordListener;

    public interface PasswordListener {
        void onComplete(String password);

        void onTextChanged(String password, boolean complete);
    }

    public MyInputView(Context context) {
        this(context, null);
    }

    public MyInputView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public MyInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The LengthFilter also applies to pasted text, which is cut to the first six characters,
        // so the text is never longer than CODE_LENGTH.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        setSingleLine(true);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = s.toString();
                // Because the filter caps the length, equality is the only complete case; deleting
                // one digit from six reports false.
                boolean complete = code.length() == CODE_LENGTH;
                if (passwordListener != null) {
                    passwordListener.onTextChanged(code, complete);
                    // onComplete follows onTextChanged on every edit that leaves six digits, so
                    // setting the same six digits again fires it again.
                    if (complete) {
                        passwordListener.onComplete(code);
                    }
                }
            }
        });
    }

    public void setPasswordListener(PasswordListener listener) {
        this.passwordListener = listener;
    }

    /** The code typed so far. */
    public String getPassword() {
        Editable text = getText();
        return text == null ? "" : text.toString();
    }
}
