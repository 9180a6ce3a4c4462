package app.common.util;

import android.content.Context;

import com.lib.sdk.bean.account.CountryFlagBean;
import com.sydevia.manager.countrycode.presenter.CountryCodeManager;

import java.util.Locale;

/**
 * Whether the user is in the default region of the phone-number list, the one the server marks
 * as default: there accounts are phone numbers first, elsewhere e-mail addresses.
 */
public final class RegionUtils {

    private RegionUtils() {
    }

    /** True when the system's country is the default country of the loaded phone list. */
    public static boolean isDefaultRegion(Context context) {
        CountryCodeManager manager = CountryCodeManager.getInstance(context);
        if (!manager.hasCountryList()) {
            return false;
        }
        CountryFlagBean def = manager.defaultCountry;
        return def != null && Locale.getDefault().getCountry().equalsIgnoreCase(def.getCountryRemark());
    }

    public static boolean isPhoneFirst(Context context) {
        return isDefaultRegion(context);
    }

    public static boolean isPhoneAvailable(Context context) {
        return isDefaultRegion(context);
    }
}
