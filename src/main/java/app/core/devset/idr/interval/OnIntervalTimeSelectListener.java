/*
 * Callback invoked with the interval, in minutes, that was picked from the interval list.
 */
package app.core.devset.idr.interval;

/**
 * An interval (in minutes) chosen on the interval list.
 */
public interface OnIntervalTimeSelectListener {
    void onIntervalTimeSelected(int timeInterval);
}
