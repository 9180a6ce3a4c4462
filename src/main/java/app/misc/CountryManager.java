/*
 * Turns country entries from the server's phone list (PhoneLocalResp) and from the SDK's flags
 * (CountryFlagBean) into CountryItem objects, stores the chosen one and supplies a default from
 * the system locale. Both conversions end in Converter.normalize, which rejects items without an
 * index, strips "+" from the area code and fills a missing name from the index. The instance
 * methods delegate to the static Converter, so INSTANCE, Companion and Converter give the same
 * results and share no state besides the saved preference.
 */
package app.misc;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lib.sdk.bean.account.CountryFlagBean;
import com.mobile.main.MyApplication;
import com.sydevia.data.CountryItem;
import com.sydevia.data.PhoneLocalResp;

import java.util.Locale;

import app.base.util.SharedPrefsHelper;

/**
 * The country (phone area code) chosen on the login, register and forgotten-password screens:
 * kept as JSON under "RegisterCountryItem", converted from the server's phone list entries and
 * from the SDK's country flags, and defaulted to the country of the system locale.
 * Reached as INSTANCE, Companion or through the static Converter, as the callers name it.
 */
public final class CountryManager {

    /**
     * Preference key holding the chosen country as Gson JSON; save overwrites it each time.
     */
    public static final String KEY_COUNTRY = "RegisterCountryItem";

    public static final CountryManager INSTANCE = new CountryManager();

    /**
     * The same object as INSTANCE, so calls through either share everything.
     */
    public static final CountryManager Companion = INSTANCE;

    /**
     * Drops a saved item without an index and strips a leading "+" and spaces off its area code.
     */
    public CountryItem normalize(CountryItem item) {
        return Converter.normalize(item);
    }

    /**
     * Copies the server entry field by field and then normalizes it, so a null response or one
     * without a remark gives null.
     */
    public CountryItem toCountryItem(PhoneLocalResp resp) {
        if (resp == null) {
            return null;
        }
        CountryItem item = new CountryItem();
        item.setAreaCode(resp.head);
        // remark and rule are turned into text with toString, and a null one stays null.
        item.setIndex(resp.remark == null ? null : resp.remark.toString());
        item.setRule(resp.rule == null ? null : resp.rule.toString());
        // The name is set before normalizing; without a server country name it falls back to the
        // localized name of the index.
        item.setName(TextUtils.isEmpty(resp.country) ? Converter.displayName(item.getIndex()) : resp.country);
        return Converter.normalize(item);
    }

    /** The country of the system locale; its area code comes with the server's phone list. */
    public CountryItem getDefault() {
        return Converter.defaultItem();
    }

    public CountryItem getDefaultCountry() {
        return getDefault();
    }

    /** Stores the chosen country, read back by loadSavedCountry of the login and register screens. */
    public void save(CountryItem item) {
        // A null item leaves the earlier saved country in place.
        if (item == null) {
            return;
        }
        SharedPrefsHelper.getInstance(MyApplication.getContext()).putString(KEY_COUNTRY, new Gson().toJson(item));
    }

    public void saveCountry(CountryItem item) {
        save(item);
    }

    public static final class Converter {

        private Converter() {
        }

        /**
         * Changes the item in place and returns that same instance, or null when the index is
         * missing or empty.
         */
        public static CountryItem normalize(CountryItem item) {
            if (item == null || TextUtils.isEmpty(item.getIndex())) {
                return null;
            }
            String areaCode = item.getAreaCode();
            if (areaCode != null) {
                areaCode = areaCode.trim();
                // Loops so that repeated signs go too: " ++86 " is trimmed to "++86" and ends as
                // "86".
                while (areaCode.startsWith("+")) {
                    areaCode = areaCode.substring(1);
                }
                item.setAreaCode(areaCode);
            }
            if (TextUtils.isEmpty(item.getName())) {
                item.setName(displayName(item.getIndex()));
            }
            return item;
        }

        public static CountryItem fromFlag(CountryFlagBean flag) {
            if (flag == null) {
                return null;
            }
            CountryItem item = new CountryItem();
            // The SDK's number, remark and rule map to area code, index and rule, and the name
            // always comes from the remark.
            item.setAreaCode(flag.getCountryNum());
            item.setIndex(flag.getCountryRemark());
            item.setRule(flag.getPhoneNumberRule());
            item.setName(displayName(flag.getCountryRemark()));
            return normalize(item);
        }

        /**
         * Not passed through normalize, so the area code stays unset and the index may be empty on
         * a locale without a country.
         */
        public static CountryItem defaultItem() {
            Locale locale = Locale.getDefault();
            CountryItem item = new CountryItem();
            item.setIndex(locale.getCountry());
            item.setName(locale.getDisplayCountry());
            return item;
        }

        /** The localized country name of an ISO country index, or the index itself. */
        static String displayName(String index) {
            if (TextUtils.isEmpty(index)) {
                return index;
            }
            // An empty language with the index as country gives that country's name in the current
            // default language, e.g. "DE" gives "Germany" on an English system; an empty result
            // falls back to the index.
            String name = new Locale("", index).getDisplayCountry();
            return TextUtils.isEmpty(name) ? index : name;
        }
    }
}
