/*
 * Device list rows report their buttons here by action id, row index and detail, and the list asks
 * for a re-sort after its devices change.
 */
package app.core.listener;

/**
 * Told when a button of a device list row was used: id is the action (0 share, 1 guard or alarm
 * tip, 2 messages, 3 settings, 4 cloud, 5 panoramic, 7 flow, 8 window enable, 11 more, 15 help,
 * 16 channel window, 17-21 IoT add, at home, leave home, disarm and scene), index the row and
 * extra the action's detail (e.g. the channel).
 */
public interface OnDeviceOperationListener {
    void onDeviceAction(int id, int index, int extra);

    /** The device list (DeviceListPresenter) changed its devices: sort them again and keep the order. */
    void sortAndSaveDevices();

    /** The list adapters report through this name. */
    default void onAction(int id, int index, int extra) {
        // onAction only forwards, so implementers handle the one method.
        onDeviceAction(id, index, extra);
    }
}
