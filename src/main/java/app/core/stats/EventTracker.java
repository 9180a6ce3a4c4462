/*
 * Holds one analytics event as a name plus an ordered parameter map, and sends it through a
 * process-wide EventManager. Events from event(), createEvent() or of() are shared per name and
 * keep their parameters. send merges the parameters of "event_info" with the event's own. It
 * always logs the result and forwards it only after init has installed a manager. Static state is
 * guarded by the class lock and parameters by each instance's lock.
 */
package app.core.stats;

import android.content.Context;
import android.util.Log;

import com.xm.eventlog.EventManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One analytics event: a name and its parameters, sent to the event manager that
 * MyApplication installs once the user agreed to the privacy terms. Before that, events are only
 * written to the log. The event named "event_info" holds parameters that go with every event
 * sent (see event()).
 */
public class EventTracker {

    public static final String TAG = "EventTracker";
    public static final String INFO_EVENT = "event_info";

    /**
     * Null until init; while null, send only logs.
     */
    private static EventManager manager;
    private static Context appContext;
    /**
     * Named events that live for the whole process, guarded by the class lock.
     */
    private static final Map<String, EventTracker> namedEvents = new HashMap<>();

    public final String name;
    /**
     * Insertion order is kept, so parameters are sent in the order they were put.
     */
    public final Map<String, Object> params = new LinkedHashMap<>();

    public EventTracker(TrackEvent event) {
        this(event.eventName());
    }

    public EventTracker(String name) {
        this.name = name;
    }

    /** Installs the manager that sends the events; called once consent is given. */
    public static synchronized void init(Context context, EventManager eventManager) {
        appContext = context.getApplicationContext();
        manager = eventManager;
        // preInit runs before init, both with the application context rather than an activity.
        manager.preInit(appContext);
        manager.init(appContext);
    }

    /**
     * The lasting event with this name: parameters put on it stay for the process. Those of
     * "event_info" are added to every event sent.
     */
    public static synchronized EventTracker event(String name) {
        // The same name always returns the same instance, so parameters put earlier are still
        // there.
        EventTracker tracker = namedEvents.get(name);
        if (tracker == null) {
            tracker = new EventTracker(name);
            namedEvents.put(name, tracker);
        }
        return tracker;
    }

    public static EventTracker createEvent(String name) {
        return event(name);
    }

    public static EventTracker of(String name) {
        return event(name);
    }

    /** The parameter as a number; 0 when it is missing or not a number. */
    public synchronized int getInt(String key) {
        Object value = params.get(key);
        // Example: the Integer 7 gives 7 and the Long 3 gives 3, while the String "5" or a missing
        // key gives 0.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public synchronized EventTracker put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public EventTracker addParam(String key, Object value) {
        return put(key, value);
    }

    public EventTracker putParam(String key, Object value) {
        return put(key, value);
    }

    /** Sends the event with its parameters and the common "event_info" ones. */
    public void send() {
        // Common parameters go in first and the event's own go in after, so an own key wins: info
        // uid=1 with own uid=2 sends uid=2.
        Map<String, Object> all = new LinkedHashMap<>();
        synchronized (EventTracker.class) {
            EventTracker info = namedEvents.get(INFO_EVENT);
            // The info event sending itself is not merged with its own parameters.
            if (info != null && info != this) {
                all.putAll(info.params);
            }
        }
        // The two locks are taken one after the other, never nested, so two events sending at once
        // cannot deadlock.
        synchronized (this) {
            all.putAll(params);
        }
        Log.d(TAG, name + " " + all);
        EventManager m;
        Context context;
        // Manager and context are read together, so a concurrent init cannot pair a new manager
        // with an old context.
        synchronized (EventTracker.class) {
            m = manager;
            context = appContext;
        }
        if (m != null) {
            m.sendEvent(all, name, context);
        }
    }

    public void report() {
        send();
    }

    public void track() {
        send();
    }
}
