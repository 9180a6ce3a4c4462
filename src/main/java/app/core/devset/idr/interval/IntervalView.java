/*
 * Receives the interval-capture values from its presenter one at a time, then the outcome of a
 * save. A save gives a success flag, plus a separate call when it succeeded.
 */
package app.core.devset.idr.interval;

/**
 * The doorbell's interval-capture screen as its presenter reports to it.
 */
public interface IntervalView {
    /** The device has interval capture. */
    void onFunctionSupported();

    void onFunctionEnabled(boolean isOpenFunction);

    /** First capture time, "yyyy-MM-dd HH:mm:ss". */
    void onIntervalSetTime(String time);

    /** Minutes between captures. */
    void onIntervalTime(int timeInterval);

    void onWakeUpMode(boolean bAlarmMsg, boolean bRecord, boolean bSnap, boolean bBell);

    void onSaveResult(boolean isSuccess);

    void onSaveSuccess();
}
