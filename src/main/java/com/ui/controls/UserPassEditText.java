/*
 * Lets a caller follow the field's text through its own UserPassTextWatcher interface.
 * setUserPassTextWatcher wraps the watcher in a TextWatcher that passes on all three calls, and
 * keeps that wrapper in textWatcher so it can be removed later. Only this one wrapper is managed
 * here; TextWatchers added directly are not affected.
 */
package com.ui.controls;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Password field of the login screen. One UserPassTextWatcher at a time follows its text; a new
 * one replaces the last.
 */
public class UserPassEditText extends AppCompatEditText {

    /** What a UserPassTextWatcher is told: the three steps of a TextWatcher. */
    public interface UserPassTextWatcher {
        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void afterTextChanged(Editable s);
    }

    /**
     * The installed wrapper, or null when there is none; if it is replaced from outside, the
     * wrapper already installed can no longer be removed here.
     */
    public TextWatcher textWatcher;

    public UserPassEditText(Context context) {
        super(context);
    }

    public UserPassEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserPassEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUserPassTextWatcher(final UserPassTextWatcher watcher) {
        // The old wrapper is removed first, so a replaced watcher stops getting calls.
        if (textWatcher != null) {
            removeTextChangedListener(textWatcher);
            textWatcher = null;
        }
        // Passing null only removes the current watcher.
        if (watcher == null) {
            return;
        }
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                watcher.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                watcher.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                watcher.afterTextChanged(s);
            }
        };
        addTextChangedListener(textWatcher);
    }
}
