/*
 * Keeps an ordered list of listeners and calls each one synchronously, in registration order, on
 * every dispatch.
 */
package app.base.tool.event;

import java.util.ArrayList;
import java.util.List;

import app.core.listener.OnDeviceEventListener;

/** Hands the play-state events of devices to the screens that listen for them. */
public class DeviceEventManager {
    private final List<OnDeviceEventListener> listeners = new ArrayList<>();

    public void addListener(OnDeviceEventListener listener) {
        // Null and already registered listeners are ignored, so each listener is called once per
        // event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnDeviceEventListener listener) {
        listeners.remove(listener);
    }

    public void dispatch(String devId, int type, int channel, int state) {
        // Iterates over a copy so that a listener may add or remove listeners during its callback
        // without breaking the loop.
        for (OnDeviceEventListener listener : new ArrayList<>(listeners)) {
            listener.onDeviceEvent(devId, type, channel, state);
        }
    }
}
