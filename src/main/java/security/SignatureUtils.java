/*
 * sign builds the signature with the JCA Mac class: the 32-byte HMAC-SHA256 digest becomes 64 hex
 * characters, which are then rotated.
 */
package security;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import java.nio.charset.StandardCharsets;

/**
 * Signs the app's requests to its statistics server.
 */
public final class SignatureUtils {

    private SignatureUtils() {
    }

    /**
     * HMAC-SHA256, keyed with appSecret, of uuid + appKey + timestamp, as lower-case hex, rotated
     * left by moveCard characters (moveCard taken modulo the length).
     */
    public static String sign(String uuid, String appKey, String appSecret, String timestamp, int moveCard) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] digest = mac.doFinal((uuid + appKey + timestamp).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        // floorMod keeps the shift in 0..63 even when moveCard is negative. A value of 3 moves the
        // first three characters to the end, -1 gives 63 and moves the last character to the
        // front, and 64 leaves the text unchanged.
        int shift = Math.floorMod(moveCard, hex.length());
        return hex.substring(shift) + hex.substring(0, shift);
    }
}
