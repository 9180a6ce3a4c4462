/*
 * Static facade over Firebase Analytics. All four public methods go through send, which puts the
 * second argument under the key "value" and logs the event using the context from AppContext.
 */
package app.core.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.runtime.context.AppContext;

/**
 * App usage events (banner shown, clicked, requested) sent to the analytics service with one
 * text value.
 */
public final class Analytics {

    private Analytics() {
    }

    private static void send(String event, String value) {
        Context context = AppContext.getContext();
        // Without a context or an event name nothing is logged; a null value is still put into the
        // bundle.
        if (context == null || event == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }

    /** An event and who raised it (e.g. "JF"). */
    public static void logEvent(String event, String source) {
        send(event, source);
    }

    public static void trackEvent(String event, String source) {
        send(event, source);
    }

    /** An event about one item (e.g. the id of a banner). */
    public static void logEventValue(String event, String value) {
        send(event, value);
    }

    public static void trackClick(String event, String value) {
        send(event, value);
    }
}
