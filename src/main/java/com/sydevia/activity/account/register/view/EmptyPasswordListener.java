/*
 * Supplies a password listener whose completion and text-change callbacks both do nothing, so
 * input events are ignored.
 */
package com.sydevia.activity.account.register.view;

import com.sydevia.widget.MyInputView;

public final class EmptyPasswordListener implements MyInputView.PasswordListener {
    @Override
    public void onComplete(String password) {
    }

    @Override
    public void onTextChanged(String password, boolean isValid) {
    }
}
