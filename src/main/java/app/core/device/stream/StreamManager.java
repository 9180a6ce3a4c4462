/*
 * Declares only the Callback through which a live player reports its messages, the start and end
 * of its stream, and its transfer speed; the class itself cannot be instantiated.
 */
package app.core.device.stream;

import android.os.Message;

import com.lib.MsgContent;

/** What a live player reports about its stream while it plays. */
public final class StreamManager {
    private StreamManager() {
    }

    public interface Callback {
        /** A message the player received about its stream (e.g. its statistics "...;t=..."). */
        void onMessageReceived(Message msg, MsgContent content);

        /** The stream of deviceId started (true) or ended. */
        void onStreamStateChanged(String deviceId, boolean isRunning);

        /** Bytes received in the last second. */
        void onSpeedUpdate(long bytesPerSecond);
    }
}
