/*
 * Callback with the displayed play time, split into three-part date and time string arrays.
 */
package app.listener;

/**
 * Told the time a player is showing, as the SDK reports it while a recording (or a fisheye
 * stream) plays: date {"yyyy", "MM", "dd"} and time {"HH", "mm", "ss"}.
 */
public interface OnFishEyeListener {
    void onPlayTimeChanged(String[] date, String[] time);
}
