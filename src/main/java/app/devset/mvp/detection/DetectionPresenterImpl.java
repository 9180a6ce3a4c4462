/*
 * Keeps a doorbell channel's PIR alarm document and human-detection document in memory and pushes
 * their values to the view. loadConfig asks for both by name. The replies come back through
 * onConfigLoaded, onConfigSaved and onConfigFailed, which tell the two documents apart by that
 * name. Every setter is ignored until its document has loaded, so loadConfig must come first. The
 * save methods then write the whole edited document, including any earlier setter changes.
 */
package app.devset.mvp.detection;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.HumanDetectionBean;

import app.base.activity.presenter.DeviceConfigPresenter;

/**
 * PIR alarm of a doorbell channel (Alarm.PIR: Enable, PIRCheckTime, PirSensitive, AlarmType,
 * PirTimeSection) and its human-detection switch (Detect.HumanDetection). The setters change the
 * loaded documents; saveParams and saveDetection write them.
 */
public class DetectionPresenterImpl extends DeviceConfigPresenter implements DetectionPresenter {
    public static final String ALARM_PIR = "Alarm.PIR";
    public static final String HUMAN_DETECTION = "Detect.HumanDetection";

    private final DetectionView view;
    private AlarmInfoBean alarmInfo;
    private HumanDetectionBean humanDetection;
    /**
     * Channel from the last loadConfig; forChannel uses it to pick this channel's element when a
     * reply holds one document per channel.
     */
    private int channel;

    public DetectionPresenterImpl(DetectionView view) {
        this.view = view;
    }

    @Override
    public void loadConfig(String devId, int channel) {
        setDeviceId(devId);
        this.channel = channel;
        // Two independent reads; they can finish in either order, and each fills only its own
        // field.
        getConfig(ALARM_PIR, channel);
        getConfig(HUMAN_DETECTION, channel);
    }

    @Override
    public void saveParams(String devId, int channel, boolean enable, float duration) {
        // Before the PIR document has loaded there is nothing to write, so the call is dropped
        // without telling the view.
        if (alarmInfo == null) {
            return;
        }
        setDeviceId(devId);
        alarmInfo.Enable = enable;
        alarmInfo.PIRCheckTime = duration;
        // Sends the whole document, so alarm type, sensitivity and time sections set earlier are
        // saved in the same write.
        setConfig(ALARM_PIR, channel, alarmInfo);
    }

    @Override
    public void setAlarmType(int alarmType) {
        if (alarmInfo != null) {
            alarmInfo.AlarmType = alarmType;
        }
    }

    @Override
    public void setSensitivityLevel(int level) {
        if (alarmInfo != null) {
            alarmInfo.PirSensitive = level;
        }
    }

    private AlarmInfoBean.PirTimeSections.PirTimeSection section(boolean enable, String startEndTime, int weekMask) {
        AlarmInfoBean.PirTimeSections.PirTimeSection section = new AlarmInfoBean.PirTimeSections.PirTimeSection();
        section.Enable = enable;
        section.WeekMask = weekMask;
        // Text such as "08:00-18:30" splits into StartTime "08:00" and EndTime "18:30". Null text,
        // a text with no dash, or one with two dashes gives another part count, and the times are
        // left unset.
        String[] parts = startEndTime == null ? new String[0] : startEndTime.split("-");
        if (parts.length == 2) {
            section.StartTime = parts[0];
            section.EndTime = parts[1];
        }
        return section;
    }

    private AlarmInfoBean.PirTimeSections sections() {
        // The first section edit on a document with no PirTimeSection creates the container, so
        // the setters never dereference null.
        if (alarmInfo.PirTimeSection == null) {
            alarmInfo.PirTimeSection = new AlarmInfoBean.PirTimeSections();
        }
        return alarmInfo.PirTimeSection;
    }

    @Override
    public void setSectionOne(boolean enable, String startEndTime, int weekMask) {
        if (alarmInfo != null) {
            sections().PirTimeSectionOne = section(enable, startEndTime, weekMask);
        }
    }

    @Override
    public void setSectionTwo(boolean enable, String startEndTime, int weekMask) {
        if (alarmInfo != null) {
            sections().PirTimeSectionTwo = section(enable, startEndTime, weekMask);
        }
    }

    @Override
    public void setDetectSwitch(boolean enable) {
        if (humanDetection != null) {
            humanDetection.setEnable(enable);
        }
    }

    @Override
    public void saveDetection(String devId, int channel) {
        // With no human-detection document there is nothing to save, and the view is told the
        // content failed.
        if (humanDetection == null) {
            view.onLoadContent(false);
            return;
        }
        setDeviceId(devId);
        setConfig(HUMAN_DETECTION, channel, humanDetection);
    }

    /** The channel's document: the element for it when the device keeps one per channel. */
    private Object forChannel(Object value) {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            // For an array of 3 documents and channel 5, element 0 is used. An empty array gives
            // null, which the callers treat as a missing document.
            return array.isEmpty() ? null : array.get(channel >= 0 && channel < array.size() ? channel : 0);
        }
        return value;
    }

    @Override
    protected void onConfigLoaded(String name, Object value) {
        Object doc = forChannel(value);
        if (ALARM_PIR.equals(name)) {
            // A missing or non-object document counts as a failed load; alarmInfo keeps its
            // previous value, which is null on a first load.
            if (!(doc instanceof JSONObject)) {
                view.onLoadContent(false);
                return;
            }
            alarmInfo = JSON.toJavaObject((JSONObject) doc, AlarmInfoBean.class);
            view.setAlarmEnabled(alarmInfo.Enable);
            view.setDuration(alarmInfo.PIRCheckTime);
            view.setSensitivity(alarmInfo.PirSensitive);
            view.setAlarmType(alarmInfo.AlarmType);
            view.showTimeSections(alarmInfo.PirTimeSection);
            view.onLoadContent(true);
        } else if (HUMAN_DETECTION.equals(name)) {
            // Devices without this config give null here. The view then hides the switch, and
            // setDetectSwitch and saveDetection ignore it.
            humanDetection = doc instanceof JSONObject ? JSON.toJavaObject((JSONObject) doc, HumanDetectionBean.class) : null;
            view.showDetectSwitch(humanDetection != null, humanDetection);
        }
    }

    @Override
    protected void onConfigSaved(String name) {
        // Either save reports success the same way, with the translated "Save_Success" text.
        if (ALARM_PIR.equals(name) || HUMAN_DETECTION.equals(name)) {
            view.onLoadContent(true);
            view.onSaveSuccess(FunSDK.TS("Save_Success"));
        }
    }

    @Override
    protected void onConfigFailed(String name, int error) {
        // A PIR failure fails the whole screen. A human-detection failure only hides the switch,
        // so the PIR settings stay usable.
        if (ALARM_PIR.equals(name)) {
            view.onLoadContent(false);
        } else if (HUMAN_DETECTION.equals(name)) {
            view.showDetectSwitch(false, null);
        }
    }
}
