/*
 * A singleton whose methods all lock on the instance. start sets the running flag, bind keeps a
 * window only while that flag is set, and stop clears both. The window is held weakly, so a closed
 * screen can still be garbage-collected.
 */
package app.alarm.push.vr;

import com.ui.media.VideoWndCtrl;

import java.lang.ref.WeakReference;

/**
 * Follow mode of a VR (fisheye) picture: while started, the picture of the bound window turns to
 * follow what the camera tracks. One window at a time is bound; stop unbinds it.
 */
public final class VrFollowHelper {

    private static final VrFollowHelper INSTANCE = new VrFollowHelper();

    private boolean running;
    /**
     * Weak, so getBoundWindow can return null after the window has been collected, even while
     * still bound.
     */
    private WeakReference<VideoWndCtrl> window;

    private VrFollowHelper() {
    }

    public static VrFollowHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        running = true;
    }

    public synchronized void stop() {
        running = false;
        window = null;
    }

    /** The window whose picture follows; only kept while follow mode runs. */
    public synchronized void bind(VideoWndCtrl wnd) {
        // A bind before start, or with null, clears any binding. start binds nothing by itself, so
        // bind must be called after start.
        window = running && wnd != null ? new WeakReference<>(wnd) : null;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized VideoWndCtrl getBoundWindow() {
        return window != null ? window.get() : null;
    }
}
