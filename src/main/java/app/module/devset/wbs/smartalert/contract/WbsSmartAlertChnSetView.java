/*
 * Receives load and save outcomes for one channel's smart-alert settings and the name of the
 * selected alarm sound.
 */
package app.module.devset.wbs.smartalert.contract;

/**
 * The smart-alert page of one base-station channel as its presenter reports to it.
 */
public interface WbsSmartAlertChnSetView {
    void onConfigLoaded(boolean success);

    void onVolumeLoaded(boolean success);

    void onHumanDetectionSupported(boolean supported);

    void setRingtoneName(String name);

    void onSaveResult(boolean success);
}
