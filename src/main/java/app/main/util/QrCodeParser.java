package app.main.util;

import android.net.Uri;

import java.util.HashMap;

/**
 * Reads the query parameters of a scanned QR code URL.
 */
public final class QrCodeParser {

    private QrCodeParser() {
    }

    /** Parameter name → decoded value; empty when the text has no query. */
    public static HashMap<String, String> parseParams(String url) {
        HashMap<String, String> params = new HashMap<>();
        if (url == null) {
            return params;
        }
        int q = url.indexOf('?');
        if (q < 0 || q == url.length() - 1) {
            return params;
        }
        for (String pair : url.substring(q + 1).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(Uri.decode(key), Uri.decode(value));
        }
        return params;
    }
}
