/*
 * Keeps at most one watched device and logs its time when tracking stops or another device starts.
 */
package app.devicelist.share;

import android.os.SystemClock;

import com.lib.FunSDK;

/**
 * Measures how long a multi-channel device is watched: started when its preview plays, stopped
 * when the screen leaves; the watching time is written to the SDK log.
 */
public class StreamTracker {
    private String devId;
    private int channelCount;
    private long startedAt;

    public void startTracking(String devId, int channelCount) {
        // Starting the device already tracked changes nothing, so the time keeps counting from the
        // first start.
        if (devId == null || devId.equals(this.devId)) {
            return;
        }
        stopTracking();
        this.devId = devId;
        this.channelCount = channelCount;
        this.startedAt = SystemClock.elapsedRealtime();
    }

    public boolean isTracking() {
        return devId != null;
    }

    public void stopTracking() {
        // A second stop logs nothing.
        if (devId == null) {
            return;
        }
        // The time is in whole seconds, rounded down: 2999 ms logs 2.
        long seconds = (SystemClock.elapsedRealtime() - startedAt) / 1000;
        FunSDK.Log("preview " + devId + " channels=" + channelCount + " seconds=" + seconds);
        devId = null;
    }
}
