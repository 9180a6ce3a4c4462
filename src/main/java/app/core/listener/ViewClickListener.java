/*
 * Splits the single country-flag callback into two steps that a drop-down host implements.
 */
package app.core.listener;

import com.lib.sdk.bean.account.CountryFlagBean;

import app.main.account.login.OnCountrySelectListener;

/**
 * Host of a country drop-down: told the country tapped in the list, then to close the drop-down.
 */
public interface ViewClickListener extends OnCountrySelectListener {

    void onCountrySelected(CountryFlagBean data);

    void onPopupDismiss();

    @Override
    default void onCountryFlagSelected(CountryFlagBean bean) {
        // The country is reported before the drop-down is closed.
        onCountrySelected(bean);
        onPopupDismiss();
    }
}
