/*
 * The presenter reads its Context here and reports each send with the address and its outcome.
 */
package com.app.feature.account.register.contract;

import android.content.Context;

/** The e-mail step of the older register flow, as RegisterEmailPresenter drives it. */
public interface RegisterEmailView {
    Context getContext();

    void onSendResult(String account, boolean isSuccess);
}
