/*
 * Thin wrapper over a player's recording calls that remembers the last path it was asked to record
 * to.
 */
package app.base.record;

import app.playback.AbstractVideoPlayer;

/** Records what a player shows into a file. */
public class VideoRecorder {
    private final AbstractVideoPlayer<?> player;
    private String path;

    public VideoRecorder(AbstractVideoPlayer<?> player) {
        this.player = player;
    }

    /** Starts writing to path; false when the player refused. */
    public boolean start(String path) {
        // Stored even when the player refuses, so that stop can fall back to it.
        this.path = path;
        return player.startRecord(path);
    }

    public boolean isRecording() {
        return player.isRecording();
    }

    /** Ends the recording and returns the file written (null when none was running). */
    public String stop() {
        if (!player.isRecording()) {
            return null;
        }
        String written = player.stopRecord();
        // When the player reports no file name, the path given to start is returned instead.
        return written != null ? written : path;
    }
}
