/*
 * Contract for reading and saving a doorbell's interval capture on one channel. The values to save
 * travel as a Bundle under the keys listed on saveConfig.
 */
package app.core.devset.idr.interval;

import android.os.Bundle;

import app.module.device.devconfig.BasePresenter;

/**
 * Reads and saves the doorbell's interval capture.
 */
public interface IntervalPresenter extends BasePresenter {
    void getConfig(String devId, int channel);

    /**
     * settings: "intervalFunctionEnable", "timeInterval" (minutes), "intervalSetTime"
     * ("yyyy-MM-dd HH:mm:ss") and the wake-up actions "intervalDoorBellEnable",
     * "intervalSnapEnable", "intervalPushMsgEnable", "intervalRecordEnable" (absent: off).
     */
    void saveConfig(String devId, int channel, Bundle settings);
}
