/*
 * One static check: phone registration is offered once CountryCodeManager holds a country list,
 * with no callback needed.
 */
package com.common.utils;

import android.content.Context;

import com.sydevia.manager.countrycode.presenter.CountryCodeManager;

/** Small checks of the account screens. */
public final class MiscUtils {

    private MiscUtils() {
    }

    /** Phone numbers can be registered once the country list with their rules has loaded. */
    public static boolean supportsPhoneRegister(Context context) {
        return CountryCodeManager.getInstance(context).hasCountryList();
    }
}
