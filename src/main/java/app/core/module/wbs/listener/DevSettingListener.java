/*
 * Callbacks through which a settings screen learns the outcome of renaming the device and deleting
 * a channel.
 */
package app.core.module.wbs.listener;

/**
 * The base-station settings screen as its presenter reports to it.
 */
public interface DevSettingListener {
    /**
     * Called once per rename attempt: false at once when the device is not in the local list,
     * otherwise with the server's answer.
     */
    void onModifyNameResult(boolean success);

    /** A channel of the device was deleted (success) or could not be. */
    void onDeleteDeviceResult(boolean success);
}
