/*
 * Callback receiving the CountryFlagBean of the chosen country.
 */
package app.main.account.login;

import com.lib.sdk.bean.account.CountryFlagBean;

/**
 * Told which country (phone area code) the user picked from a country list.
 */
public interface OnCountrySelectListener {
    void onCountryFlagSelected(CountryFlagBean bean);
}
