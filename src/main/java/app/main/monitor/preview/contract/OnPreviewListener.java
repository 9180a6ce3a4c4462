/*
 * Two-way contract between the live-view screen and the objects around it. The panels ask the
 * screen for state (playing, foreground, whether leaving is allowed, the selected window's
 * channel) and ask it for actions such as layout, PTZ and zoom moves, snapshots and device
 * reloads. The presenter pushes results the other way, such as speed reports, play results and
 * device updates. Start and stop commands come in pairs through a boolean, so every start call
 * needs a matching false call to end the move.
 */
package app.main.monitor.preview.contract;

import android.os.Message;
import android.view.ViewGroup;

import com.lib.MsgContent;

import app.core.player.window.PlayWindow;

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

    /**
     * Takes no argument: the screen holds the current detect-and-track state and flips it.
     */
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

    // What the live view's presenter asks of the screen.

    /** The network speed report of a player (shown while a notice is up). */
    void onNetSpeedResult(Message msg, MsgContent msgContent);

    /** Shows the number picker with that range (flag: the picker's second column). */
    void showNumberPicker(int minValue, int maxValue, boolean flag);

    /** The selected window's device was changed (binds it again). */
    void onDeviceUpdated();

    /**
     * The window that the selected-window queries above (isPlaying, getChannelId) refer to.
     */
    PlayWindow getSelectedWindow();

    /** The intercom and talk buttons follow the bottom panel again. */
    void updateButtonStates();

    /** Whether one window shows (display mode 1). */
    boolean isSingleWindow();

    /** A window of devId started playing (success) or failed to. */
    void onPlayResult(String devId, boolean success);

    /** The picture of window index was zoomed to scale; true when the screen handled it. */
    boolean onZoomChanged(int index, float scale);

    void dismissLoading();

    /** The selected window's picture goes back to its first shape. */
    void onResetShape();

    /** The camera turned that way (0 down, 1 up, 2 left, 3 right): the screen hints it. */
    void onPtzDirection(int direction);

    /** Whether the window layout shows one window. */
    boolean isMultiWindowActive();
}
