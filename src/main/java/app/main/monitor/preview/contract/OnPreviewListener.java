package app.main.monitor.preview.contract;

import android.view.ViewGroup;

/**
 * What the panels of the live view (bottom panel, presets, tour) ask of the live-view screen
 * that hosts them.
 */
public interface OnPreviewListener {
    /** Whether the selected window is playing. */
    boolean isPlaying();

    /** Whether the screen is in the foreground. */
    boolean isForeground();

    /** Whether the live view may be left now (no recording or talk running). */
    boolean canLeavePreview();

    /** The channel of the selected window. */
    int getChannelId();

    /** Whether talk should echo the device's sound. */
    boolean needEcho();

    /** Lays out the windows again after a panel changed size. */
    void updateLayout();

    /** Shows (true) or hides the light controls in that container. */
    void showLightControl(ViewGroup container, boolean show);

    /** Shows (true) or hides the detect-and-track control in that container. */
    void showDetectTrackControl(ViewGroup container, boolean show);

    void toggleDetectTrack();

    void setPtzSupported(boolean supported);

    /** Starts (true) or stops a PTZ move in that direction. */
    void controlPtz(int direction, boolean start);

    /** Starts (true) or stops a zoom / focus command. */
    void controlZoom(int command, boolean start);

    void snapshot();

    void zoomIn();

    /** Opens the device again (after its settings changed). */
    void reloadDevice(String devId);
}
