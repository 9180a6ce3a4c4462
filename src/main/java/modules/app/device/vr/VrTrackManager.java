/*
 * A single shared instance holds one tracking state, STOPPED at first, and calls each registered
 * listener when startTracking or stopTracking actually changes it. Listeners run in the order they
 * were added, on the thread that changed the state.
 */
package modules.app.device.vr;

import java.util.ArrayList;
import java.util.List;

/**
 * State of smart tracking on a VR (fisheye) picture: the view follows a detected person while
 * tracking runs. Panels listen to it to draw the tracking switch.
 */
public class VrTrackManager {

    public enum TrackState {
        STOPPED,
        TRACKING
    }

    public interface OnTrackStateListener {
        void onTrackStateChanged(TrackState state);
    }

    private static VrTrackManager instance;
    private final List<OnTrackStateListener> listeners = new ArrayList<>();
    private TrackState state = TrackState.STOPPED;

    public static synchronized VrTrackManager getInstance() {
        if (instance == null) {
            instance = new VrTrackManager();
        }
        return instance;
    }

    /** Adds the listener once, however often it is added. */
    public void addListener(OnTrackStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnTrackStateListener listener) {
        listeners.remove(listener);
    }

    public boolean isTracking() {
        return state == TrackState.TRACKING;
    }

    public void startTracking() {
        setState(TrackState.TRACKING);
    }

    public void stopTracking() {
        setState(TrackState.STOPPED);
    }

    private void setState(TrackState newState) {
        // Repeated start or stop calls notify no one: only a real change reaches the listeners.
        if (state == newState) {
            return;
        }
        state = newState;
        // Looping over a copy lets a listener add or remove listeners from inside its callback
        // without a ConcurrentModificationException; a listener removed during this round is still
        // called in it.
        for (OnTrackStateListener listener : new ArrayList<>(listeners)) {
            listener.onTrackStateChanged(state);
        }
    }
}
