/*
 * A single callback with an empty default body, so a screen can implement the interface without
 * code and override onDeviceReady only when it searches again.
 */
package base.app.listener;

/**
 * A playback screen told by its player that the device it shows was switched (ready: the new
 * device can be searched). Screens that search again then override onDeviceReady; the others
 * keep the default and go on with what they show.
 */
public interface DeviceSwitchListener {
    default void onDeviceReady(boolean ready) {
        // a screen that does not search again keeps what it shows
    }
}
