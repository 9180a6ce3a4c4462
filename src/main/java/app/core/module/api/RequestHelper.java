/*
 * Static helper that only delegates to UrlBuilder to build the rule-list address for a language;
 * it has no instances.
 */
package app.core.module.api;

import app.core.net.api.UrlBuilder;

/**
 * Request parameters of the phone-number rule list.
 */
public final class RequestHelper {
    private RequestHelper() {
    }

    /** The address of the list for a language, relative to the configured server. */
    public static String createParam(String language) {
        return UrlBuilder.build(language);
    }
}
