/*
 * A per-device event with its code, and a request to redraw the whole list.
 */
package app.core.callback;

/**
 * Told by the device list presenter when a device's state changed (event code, e.g. 10003 for
 * its online state) and when the list should be redrawn.
 */
public interface ShareCallback {
    void onDeviceEvent(String devId, int event);

    void onRefresh();
}
