package app.core.device.stream;

/** What a live player reports about its stream while it plays. */
public final class StreamManager {
    private StreamManager() {
    }

    public interface Callback {
        /** The stream of deviceId started (true) or ended. */
        void onStreamStateChanged(String deviceId, boolean isRunning);

        /** Bytes received in the last second. */
        void onSpeedUpdate(long bytesPerSecond);
    }
}
