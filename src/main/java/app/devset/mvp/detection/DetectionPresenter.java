/*
 * Contract between the detection screen and its presenter. loadConfig reads the PIR alarm and
 * human-detection documents for a device channel. The setters edit the copies already loaded.
 * saveParams and saveDetection write those copies back.
 */
package app.devset.mvp.detection;

import app.module.device.devconfig.BasePresenter;

/**
 * Reads and saves a doorbell's PIR alarm (Alarm.PIR) and human detection (Detect.HumanDetection).
 */
public interface DetectionPresenter extends BasePresenter {
    void loadConfig(String devId, int channel);

    void saveParams(String devId, int channel, boolean enable, float duration);

    void setAlarmType(int alarmType);

    void setSensitivityLevel(int level);

    /** A detection period from its "HH:mm-HH:mm" text. */
    void setSectionOne(boolean enable, String startEndTime, int weekMask);

    /**
     * Same as setSectionOne, but for the second detection period.
     */
    void setSectionTwo(boolean enable, String startEndTime, int weekMask);

    void setDetectSwitch(boolean enable);

    /** Writes the human-detection switch. */
    void saveDetection(String devId, int channel);
}
