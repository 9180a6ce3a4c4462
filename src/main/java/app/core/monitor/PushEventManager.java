/*
 * Keeps, for each device channel, the last stream time stamp together with the phone clock at its
 * arrival, and extrapolates the stream's current time from the two. Keys are devId + "_" +
 * channel, so a later syncTime replaces the earlier pair.
 */
package app.core.monitor;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The time stamp each live stream last carried (from the player's statistics messages), per
 * device channel, with the phone time it arrived: the stream's clock as of now.
 */
public class PushEventManager {
    private final Context context;
    private final Map<String, long[]> times = new HashMap<>();

    public PushEventManager(Context context) {
        this.context = context;
    }

    /** The stream of the device channel carried streamTime just now. */
    public void syncTime(String devId, int channel, long streamTime) {
        times.put(devId + "_" + channel, new long[]{streamTime, System.currentTimeMillis()});
    }

    /** The stream time of the device channel as of now (its last stamp plus the time since), -1 when none. */
    public long getStreamTime(String devId, int channel) {
        long[] entry = times.get(devId + "_" + channel);
        if (entry == null) {
            return -1;
        }
        // Elapsed phone milliseconds are divided by 1000, so the result is in seconds: a stamp of
        // 1000 synced 2500 ms ago gives 1002.
        return entry[0] + (System.currentTimeMillis() - entry[1]) / 1000;
    }
}
