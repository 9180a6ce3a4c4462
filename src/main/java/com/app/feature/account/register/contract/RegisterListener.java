/*
 * Implemented by RegisterView, whose defaults open the code step on submit and show a network
 * message when submit is disabled.
 */
package com.app.feature.account.register.contract;

/**
 * Host of the account step of the older register flow: told the phone or e-mail that a code was
 * sent to, and whether the step can still be submitted.
 */
public interface RegisterListener {
    void onAccountSubmitted(String account);

    void setSubmitEnabled(boolean enabled);
}
