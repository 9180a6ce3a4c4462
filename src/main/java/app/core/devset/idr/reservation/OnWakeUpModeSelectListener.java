/*
 * Callback with the four wake-up flags picked on the mode page, in a different argument order from
 * IntervalView.onWakeUpMode.
 */
package app.core.devset.idr.reservation;

/**
 * The wake-up actions chosen on the mode page: ring the bell, capture, push a message, record.
 */
public interface OnWakeUpModeSelectListener {
    void onWakeUpModeSelected(boolean bBell, boolean bSnap, boolean bAlarmMsg, boolean bRecord);
}
