/*
 * Single-method callback that delivers the country list and the default country together.
 */
package app.core.module.countrycode.callback;

import com.lib.sdk.bean.account.CountryFlagBean;

import java.util.List;

/**
 * Answer of CountryCodeManager: the countries with their phone rules and the default one, or
 * (null, null) when the list could not be loaded.
 */
public interface CountryCodeCallback {
    void onResult(List<CountryFlagBean> countryList, CountryFlagBean defaultCountry);
}
