package app.common.module.account.forget.contract;

import android.content.Context;

/** Phone step of the older forgotten-password flow, as ForgetByPhonePresenter drives it. */
public interface ForgetByPhoneView {
    Context getContext();

    void onAreaCodesLoaded(String[] countryArray, String currentCode);

    void onAreaCodesLoadFailed();

    /** Whether a reset code went to phone. */
    void onPhoneChecked(String phone, boolean phoneOk);
}
