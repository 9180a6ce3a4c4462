/*
 * Screen callbacks driven by the detection presenter: the loaded PIR values, the human-detection
 * switch (hidden with null data when absent), load or save outcome.
 */
package app.devset.mvp.detection;

import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.HumanDetectionBean;

/**
 * The doorbell's human (PIR) detection screen as its presenter reports to it.
 */
public interface DetectionView {
    void setAlarmEnabled(boolean enabled);

    /** Seconds a presence must last before it alarms. */
    void setDuration(float duration);

    /** 1 (low) to 5 (high). */
    void setSensitivity(int sensitivity);

    void setAlarmType(int alarmType);

    void showTimeSections(AlarmInfoBean.PirTimeSections timeSections);

    /** The human-detection switch: shown when the device has it, with its document. */
    void showDetectSwitch(boolean isShow, HumanDetectionBean data);

    /**
     * False when a document cannot be read or a save has nothing loaded; true after a load or a
     * save.
     */
    void onLoadContent(boolean isSuccess);

    void onSaveSuccess(String title);
}
