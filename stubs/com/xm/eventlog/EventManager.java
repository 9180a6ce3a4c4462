/*
 * Stand-in for the vendor event-log library's EventManager interface (com.xm.eventlog), which no
 * registry serves: what an analytics back end implements so the app can hand it events.
 * XMLogEventManagerGoogleImpl implements it.
 */
package com.xm.eventlog;

import android.content.Context;

import java.util.Map;

public interface EventManager {
    void preInit(Context context);

    void init(Context context);

    void sendEvent(Map<String, ? extends Object> params, String eventName, Context context);
}
