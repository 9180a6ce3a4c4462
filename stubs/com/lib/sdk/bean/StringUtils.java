// Stand-in for the device SDK's data class StringUtils (string helpers used by the app).
package com.lib.sdk.bean;

import java.nio.charset.StandardCharsets;

public class StringUtils {

    /** True for a null or empty string. */
    public static boolean isStringNULL(String s) {
        return s == null || s.length() == 0;
    }

    /** True for a string with at least one character. */
    public static boolean isNotEmpty(String s) {
        return !isStringNULL(s);
    }

    /** Null-safe equality: two nulls are equal, a null and a string are not. */
    public static boolean contrast(String a, String b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }

    /**
     * Cuts text to at most maxBytes bytes of UTF-8 without splitting a character, so the result
     * fits a fixed-size name field of the device.
     */
    public static String getWholeText(String text, int maxBytes) {
        if (text == null) {
            return null;
        }
        if (text.getBytes(StandardCharsets.UTF_8).length <= maxBytes) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        int used = 0;
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            int len = ch.getBytes(StandardCharsets.UTF_8).length;
            if (used + len > maxBytes) {
                break;
            }
            sb.append(ch);
            used += len;
            i += Character.charCount(cp);
        }
        return sb.toString();
    }
}
