/*
 * Builds the relative path of the phone-number rule list. The path has no leading slash, so it
 * resolves beneath the base path of the configured address.
 */
package app.core.net.api;

/**
 * Addresses of the phone-number rule list, relative to the configured server, so that they
 * resolve against ServerConfig's address.
 */
public final class UrlBuilder {
    public static final String PHONE_LOCAL_PATH = "api/phone/local";

    private UrlBuilder() {
    }

    /** The list for a language, for example "api/phone/local/en". */
    public static String build(String language) {
        // A null or empty language gives the bare path.
        return language == null || language.isEmpty() ? PHONE_LOCAL_PATH : PHONE_LOCAL_PATH + "/" + language;
    }
}
