package app.common.module.account.forget.contract;

import android.content.Context;

/** E-mail step of the older forgotten-password flow, as ForgetByEmailPresenter drives it. */
public interface ForgetByEmailView {
    Context getContext();

    /** Whether a reset code went to email. */
    void onEmailChecked(String email, boolean emailOk);
}
