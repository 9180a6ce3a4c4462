/*
 * Callbacks of the phone step: the presenter fills the area-code picker once the list loads,
 * reports each send with its number, or reports an empty list as no network.
 */
package com.app.feature.account.register.contract;

import android.content.Context;

/** The phone step of the older register flow, as RegisterPhonePresenter drives it. */
public interface RegisterPhoneView {
    Context getContext();

    /** The area codes to pick from and the default one. */
    void onCountryCodesLoaded(String[] expandArray, String countryCode);

    void onSendResult(String result, boolean isSuccess);

    void onNetworkUnavailable();
}
