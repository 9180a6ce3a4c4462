/*
 * Plays the alarm tone on the alarm stream through one ToneGenerator. All methods are synchronized
 * on the instance, so start and stop from different threads cannot interleave.
 */
package app.main.alarm;

import android.media.AudioManager;
import android.media.ToneGenerator;

/** Sounds an alarm tone on the phone while a manual alarm runs, until stop. */
public class AlarmPlayer {
    private ToneGenerator tone;

    public synchronized void start() {
        // A second start while playing does nothing, so the tone is not restarted or doubled.
        if (tone != null) {
            return;
        }
        try {
            tone = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
            tone.startTone(ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK);
        } catch (RuntimeException e) {
            // no tone generator on this phone: the alarm runs without sound
            tone = null;
        }
    }

    /**
     * Also false when start failed to create a generator.
     */
    public synchronized boolean isPlaying() {
        return tone != null;
    }

    public synchronized void stop() {
        if (tone != null) {
            tone.stopTone();
            tone.release();
            // Cleared after release so a later start creates a fresh generator.
            tone = null;
        }
    }
}
