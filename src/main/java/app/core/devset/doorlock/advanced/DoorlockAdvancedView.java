/*
 * Callback surface through which the advanced settings screen receives each device value on its
 * own, one method per setting. It also receives a progress toggle and a notice when a save has
 * completed.
 */
package app.core.devset.doorlock.advanced;

/** The door lock's advanced settings screen: each value as the device reports it, and a finished save. */
public interface DoorlockAdvancedView {
    void showProgress(boolean isShowProgress);

    void onRecordQuality(int quality);

    void onRecordType(int type);

    void onPirRecordLength(int length);

    void onCaptureQuality(int quality);

    void onCapturePriority(int priority);

    void onWifiWake(int wifiWake);

    void onPushInterval(int pushInterval);

    /** The number of storage cards in the device (0: none). */
    void onSdCardStatus(int result);

    void onCaptureLocalSave(boolean isLocalSave);

    void onRecordLocalSave(boolean isLocalSave);

    void onLowBatteryPush(boolean isLowPush);

    void onSaveSuccess();
}
