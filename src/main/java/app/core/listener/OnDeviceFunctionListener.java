/*
 * Two callbacks keyed by device serial number: doorbell sleep state and the row's checked state.
 */
package app.core.listener;

/**
 * Told by the device list rows about a device's state shown in the list: a doorbell fell asleep
 * or woke (isSleep 1 or 0), a device was ticked or unticked.
 */
public interface OnDeviceFunctionListener {
    void onDoorbellSleepChanged(String sn, int isSleep);

    void updateCheckedState(String sn, boolean checked);
}
