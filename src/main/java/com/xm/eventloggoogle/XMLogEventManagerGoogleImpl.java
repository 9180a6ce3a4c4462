/*
 * Sends analytics events to Firebase Analytics: sendEvent copies the parameter map into a Bundle
 * by value type, logs the event, then writes a debug line listing the name and every pair. init
 * and preInit only write a debug line. sendEvent needs a non-null context, map and event name, and
 * any exception it hits is caught and printed, so a failing event is dropped without reaching the
 * caller.
 */
package com.xm.eventloggoogle;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.xm.eventlog.EventManager;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Map;

public final class XMLogEventManagerGoogleImpl implements EventManager {
    /**
     * Log tag for every debug line this class writes.
     */
    public static final String TAG = "GOOGLE_EVENT_LOG";
    /**
     * Shared Companion instance; the marker constructor only delegates to the no-argument one, and
     * the class holds no state.
     */
    public static final Companion Companion = new Companion(null);

    public XMLogEventManagerGoogleImpl() {
    }

    @Override
    public void init(Context context) {
        Log.d(TAG, "init");
    }

    @Override
    public void preInit(Context context) {
        Log.d(TAG, "preInit");
    }

    @Override
    public void sendEvent(Map<String, ? extends Object> map, String str, Context context) {
        // If any of the three arguments is null, the call does nothing: no event is sent and
        // nothing is logged.
        if (context != null && map != null && str != null) {
            try {
                Bundle bundle = new Bundle();
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("eventName = " + str + ' ');
                for (Map.Entry entry : map.entrySet()) {
                    // Every pair is added to the log text, whatever its type. For example,
                    // {"page":"home","n":3} with the name "open" gives "eventName = open |
                    // page:home  | n:3  ".
                    stringBuffer.append("| " + ((String) entry.getKey()) + ':' + entry.getValue() + "  ");
                    // Only String, Integer, Float, Long, Boolean and Double values go into the
                    // Bundle; other values are logged but left out of the event. A key that is not
                    // a String throws ClassCastException, which the catch handles, so the whole
                    // event is dropped.
                    if (entry.getValue() instanceof String) {
                        bundle.putString((String) entry.getKey(), (String) entry.getValue());
                    } else if (entry.getValue() instanceof Integer) {
                        bundle.putInt((String) entry.getKey(), ((Number) entry.getValue()).intValue());
                    } else if (entry.getValue() instanceof Float) {
                        bundle.putFloat((String) entry.getKey(), ((Number) entry.getValue()).floatValue());
                    } else if (entry.getValue() instanceof Long) {
                        bundle.putLong((String) entry.getKey(), ((Number) entry.getValue()).longValue());
                    } else if (entry.getValue() instanceof Boolean) {
                    	bundle.putBoolean((String) entry.getKey(), ((Boolean) entry.getValue()).booleanValue());
                    } else if (entry.getValue() instanceof Double) {
                    	bundle.putDouble((String) entry.getKey(), ((Number) entry.getValue()).doubleValue());
                    }
                }
                // The event is sent before the log line is written, so an exception here skips the
                // log line.
                FirebaseAnalytics.getInstance(context).logEvent(str, bundle);
                Log.d(TAG, stringBuffer.toString());
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
