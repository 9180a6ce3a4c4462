package app.core.net.api;

import android.text.TextUtils;

import java.net.URI;

/**
 * Where the vendor's REST servers are reached. The address is a setting: a value set with
 * setBaseUrl, else the system property {@value #PROPERTY}, else the default address. Runs and
 * tests point it at the local replacement server, so they never call a fixed address.
 */
public final class ServerConfig {
    public static final String PROPERTY = "vendor.server.url";
    public static final String DEFAULT_BASE_URL = "https://api.vendor.example/";

    private static volatile String baseUrl;

    private ServerConfig() {
    }

    public static void setBaseUrl(String url) {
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
        return !DEFAULT_BASE_URL.equals(getBaseUrl());
    }

    /**
     * A fixed server address that the code names, moved onto the configured server: the path and
     * query are kept, the scheme, host and port come from the setting. Without a setting the
     * address is returned as it is.
     */
    public static String resolve(String fixedUrl) {
        if (fixedUrl == null || !isOverridden()) {
            return fixedUrl;
        }
        try {
            URI uri = URI.create(fixedUrl);
            String path = uri.getRawPath() == null ? "" : uri.getRawPath();
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
            return getBaseUrl() + path + query;
        } catch (IllegalArgumentException e) {
            return fixedUrl;
        }
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
