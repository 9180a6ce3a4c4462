/*
 * Decrypts AES text that arrives Base64-encoded, with a padded key, and returns it as UTF-8.
 */
package app.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads texts sealed with AES-128/ECB (PKCS5 padding) under a shared key, as Base64, the form in
 * which the login QR code carries its request.
 */
public final class CryptoUtils {

    private CryptoUtils() {
    }

    /**
     * The plain text of a sealed text. key: its first 16 bytes (zero-filled when shorter).
     * urlSafe: the Base64 uses the URL alphabet. Throws when the text cannot be opened.
     */
    public static String decrypt(String sealed, String key, boolean urlSafe) throws Exception {
        byte[] k = new byte[16];
        byte[] kb = (key == null ? "" : key).getBytes(StandardCharsets.UTF_8);
        // Key bytes after the 16th are dropped and missing ones stay zero. For example, a
        // 20-character ASCII key uses its first 16 characters.
        System.arraycopy(kb, 0, k, 0, Math.min(16, kb.length));
        // Surrounding whitespace is trimmed before decoding, and malformed Base64 makes the
        // decoder throw IllegalArgumentException.
        byte[] data = (urlSafe ? Base64.getUrlDecoder() : Base64.getDecoder()).decode(sealed.trim());
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"));
        // doFinal throws when the padding does not check out, which happens with a wrong key or
        // damaged data, so a result is returned only for text that decrypts cleanly.
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}
