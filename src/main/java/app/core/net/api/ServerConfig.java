/*
 * Finds the REST server address in a fixed order: the value given to setBaseUrl, then the system
 * property, then DEFAULT_BASE_URL, always normalised to end in a slash. resolve moves an absolute
 * address onto that server.
 */
package app.core.net.api;

import android.text.TextUtils;

/**
 * Where the vendor's REST servers are reached. The address is a setting: a value set with
 * setBaseUrl, else the system property {@value #PROPERTY}, else the default address. Runs and
 * tests point it at the local replacement server, so they never call a fixed address.
 */
public final class ServerConfig {
    public static final String PROPERTY = "vendor.server.url";
    public static final String DEFAULT_BASE_URL = "https://api.vendor.example/";

    /**
     * volatile, so a value set on one thread is seen by the next getBaseUrl on any other thread.
     */
    private static volatile String baseUrl;

    private ServerConfig() {
    }

    public static void setBaseUrl(String url) {
        // A null or empty value clears the setting, so the property or the default applies again.
        baseUrl = TextUtils.isEmpty(url) ? null : withSlash(url);
    }

    /** The base address, always ending in "/". */
    public static String getBaseUrl() {
        String url = baseUrl;
        if (url == null) {
            url = System.getProperty(PROPERTY);
        }
        return TextUtils.isEmpty(url) ? DEFAULT_BASE_URL : withSlash(url);
    }

    /** True when the setting points somewhere other than the default address. */
    public static boolean isOverridden() {
        // Compares after normalising, so a setting equal to the default, with or without its
        // slash, does not count as an override.
        return !DEFAULT_BASE_URL.equals(getBaseUrl());
    }

    /**
     * A fixed server address that the code names, moved onto the configured server: the path,
     * query and fragment are kept as written (a web page's route may follow "#"), the scheme,
     * host and port come from the setting. Without a setting, or for an address without a
     * scheme, the address is returned as it is.
     */
    public static String resolve(String fixedUrl) {
        int host = fixedUrl == null ? -1 : fixedUrl.indexOf("://");
        if (host < 0 || !isOverridden()) {
            return fixedUrl;
        }
        int rest = host + 3;
        while (rest < fixedUrl.length() && "/?#".indexOf(fixedUrl.charAt(rest)) < 0) {
            rest++;
        }
        String tail = fixedUrl.substring(rest);
        return getBaseUrl() + (tail.startsWith("/") ? tail.substring(1) : tail);
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
