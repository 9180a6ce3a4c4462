/*
 * Checks a proposed user name against one regular expression. It returns false for null instead of
 * throwing.
 */
package app.util;

import java.util.regex.Pattern;

/**
 * Rules of a user name chosen in the app: 4 to 32 characters, starting with a letter, made of
 * letters, digits and underscores.
 */
public final class UsernameValidator {
    /**
     * One leading letter plus 3 to 31 more characters gives lengths from 4 to 32. matches() must
     * consume the whole string, so "abc" and "a-bcd" both fail.
     */
    private static final Pattern VALID = Pattern.compile("[A-Za-z][A-Za-z0-9_]{3,31}");

    private UsernameValidator() {
    }

    public static boolean isValid(String username) {
        return username != null && VALID.matcher(username).matches();
    }
}
