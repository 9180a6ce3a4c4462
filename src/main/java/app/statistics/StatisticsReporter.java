/*
 * Sends one analytics event of video play statistics, with the given sign, timestamp and push
 * type, through EventTracker, then tells the optional callback. The class keeps no state.
 */
package app.statistics;

import app.core.stats.EventTracker;

/**
 * Reports the video play statistics the device SDK gathered. They go out as one analytics
 * event, signed, through EventTracker.
 */
public final class StatisticsReporter {

    public static final String EVENT_PLAY_STATISTICS = "video_play_statistics";

    /** Told once the report was handed over, so the stored statistics can be deleted. */
    public interface Callback {
        void onReported();
    }

    private StatisticsReporter() {
    }

    /**
     * Nothing is sent, and the callback is not called, when there are no statistics.
     */
    public static void reportPlay(String sign, long timestamp, String pushType, Object statistics, Callback callback) {
        // A statistics object whose toString() is empty also counts as none.
        if (statistics == null || String.valueOf(statistics).isEmpty()) {
            return;
        }
        new EventTracker(EVENT_PLAY_STATISTICS)
                .put("sign", sign)
                .put("timestamp", timestamp)
                .put("pushType", pushType)
                .put("statistics", String.valueOf(statistics))
                .send();
        // The callback runs on the caller's thread as soon as send() returns, whatever send() did
        // with the event.
        if (callback != null) {
            callback.onReported();
        }
    }
}
