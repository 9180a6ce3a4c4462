/*
 * Supplies the language code for the servers and the voice prompt type for devices. The code is
 * taken from CommonUtils.getSystemLanguage, and the prompt type from the default locale's language
 * only.
 */
package app.misc;

import java.util.Locale;

import app.base.util.CommonUtils;

/**
 * The language sent to the servers (country list, phone rules) and to devices (voice prompts).
 */
public final class LanguageUtils {

    /** Device prompt languages: Chinese for a Chinese system, English for every other. */
    public static final int LANGUAGE_TYPE_ENGLISH = 0;
    public static final int LANGUAGE_TYPE_CHINESE = 1;

    private LanguageUtils() {
    }

    /** Language code of the system, as the servers take it ("zh_CN" style for Chinese). */
    public static String getLanguage() {
        return CommonUtils.getSystemLanguage();
    }

    public static String getCurrentLanguage() {
        return getLanguage();
    }

    /** The voice prompt language of a device for the system language. */
    public static int getLanguageType() {
        // Only the language is compared, so every "zh" locale, e.g. zh_TW, gives Chinese and all
        // others English.
        return "zh".equalsIgnoreCase(Locale.getDefault().getLanguage()) ? LANGUAGE_TYPE_CHINESE : LANGUAGE_TYPE_ENGLISH;
    }
}
