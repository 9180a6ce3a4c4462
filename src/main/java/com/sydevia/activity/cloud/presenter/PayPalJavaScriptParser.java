/*
 * Holds the state of one pay-address search that the web view's script drives. start opens the
 * search, parse scans each text the page sends, and the first match is stored and posted to the
 * listener on the main thread. After that, parse ignores everything until reset clears the address
 * and stops the search.
 */
package com.sydevia.activity.cloud.presenter;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Object handed to the cloud service web view (as "java_obj") while a PayPal card payment page
 * loads. Once started, the page hands it text (a script or the page source); the first PayPal
 * address found in it is kept as the pay address and reported to the listener on the main thread.
 */
public class PayPalJavaScriptParser {
    /**
     * Matches https, a host ending in paypal.com, then path characters up to whitespace, a quote,
     * an angle bracket or a backslash, so an address quoted in page source ends before its closing
     * quote.
     */
    private static final Pattern PAY_URL = Pattern.compile("https://[\\w.-]*paypal\\.com[^\\s\"'<>\\\\]*");

    public interface Listener {
        void onUrlReady(PayPalJavaScriptParser parser, String url);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Listener listener;
    /**
     * Volatile because parse runs on the web view's JavaScript bridge thread while the other
     * methods are called from elsewhere.
     */
    private volatile boolean started;
    private volatile String payUrl;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
    }

    /** Forgets the pay address and stops parsing until started again. */
    public void reset() {
        started = false;
        payUrl = null;
    }

    public boolean hasPayUrl() {
        return payUrl != null;
    }

    public String getPayUrl() {
        return payUrl;
    }

    /** Called by the page's script with text to look through. */
    @JavascriptInterface
    public void parse(String content) {
        // Returns early before start, on null text and once an address is held, so only the first
        // match is ever reported.
        if (!started || content == null || payUrl != null) {
            return;
        }
        Matcher matcher = PAY_URL.matcher(content);
        if (matcher.find()) {
            final String url = matcher.group();
            // The address is stored before the post, so hasPayUrl is true at once. The listener is
            // read when the post runs, so one set just after parse still receives the address.
            payUrl = url;
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onUrlReady(PayPalJavaScriptParser.this, url);
                }
            });
        }
    }
}
