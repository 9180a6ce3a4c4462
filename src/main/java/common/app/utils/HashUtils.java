/*
 * Turns any text into the lowercase hex MD5 digest of its UTF-8 bytes, always 32 characters, to
 * use as a stable identifier.
 */
package common.app.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stable identifiers for the cloud disk: the MD5 of a text, as lowercase hex.
 */
public final class HashUtils {

    private HashUtils() {
    }

    public static String computeHash(String text) {
        // A null text hashes like an empty one instead of throwing.
        if (text == null) {
            text = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking with 0xff turns the signed byte into 0..255, so every byte prints as
                // exactly two hex digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }
}
