package com.xm.kotlin.account.login.contract;

/** The login screen of the SDK sample, as its LoginPresenter drives it. */
public interface LoginView {
    /** Login done (success) or failed with this SDK error code. */
    void onLoginResult(boolean success, int errorCode);
}
