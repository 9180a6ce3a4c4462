/*
 * Callbacks through which the reservation editor's pages pass the chosen time and actions, and its
 * save reports the outcome.
 */
package app.main.base.config.reserve;

/**
 * The call-reservation editor as its pages (time, mode) and its save report to it.
 */
public interface CallSetListener {
    void onCallTimeChanged(int[] dateTime);

    /**
     * One flag per action the reservation enables.
     */
    void onCallModeChanged(boolean bell, boolean snap, boolean push, boolean record);

    /** The reservation list on the device changed (bSuccess: the change was stored). */
    void onStateChanged(boolean bSuccess);
}
