package app.core.ui.monitor.presenter;

import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.DetectTrackBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.OPOneKeyMaskVideoBean;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.TimingSleepBean;
import com.mobile.main.DataCenter;

import app.codec.ByteCodec;
import app.core.ui.monitor.contract.MonitorActions;

/**
 * The device shown in the live view's bottom panel (channel 0): what it can do, read from its
 * ability table and its "SystemFunction" document, PTZ steering, smart tracking
 * ("Detect.DetectTrack") and the one-key mask ("General.OneKeyMaskVideo") or timed sleep
 * ("General.TimingSleep") switch. Answers go to the panel while it is active.
 */
public class DeviceModel implements IFunSDKResult {
    private static final String DETECT_TRACK = "Detect.DetectTrack";
    private static final String ONE_KEY_MASK = "General.OneKeyMaskVideo";
    private static final String TIMING_SLEEP = "General.TimingSleep";
    private static final String SYSTEM_FUNCTION = "SystemFunction";
    private static final String PTZ_CONTROL = "OPPTZControl";
    private static final int PTZ_CONTROL_CMD = 1400;
    private static final int TIMEOUT = 8000;
    private static final String[] DIRECTIONS = {"DirectionUp", "DirectionDown", "DirectionLeft", "DirectionRight"};

    private final MonitorActions actions;
    private int userId;
    private String devId;
    private boolean supportTalk;
    private boolean supportLightAlarm;
    private boolean supportDetectTrack;
    private boolean supportTrackPoint;

    public DeviceModel(MonitorActions actions) {
        this.actions = actions;
        userId = FunSDK.GetId(userId, this);
    }

    /** Takes the device and its abilities; talk and light alarm start from the ability table. */
    public void setDevId(String devId) {
        this.devId = devId;
        supportTalk = devId != null;
        supportLightAlarm = ability("AlarmFunction/IntellAlertAlarm");
        supportDetectTrack = ability("OtherFunction/SupportDetectTrack");
        supportTrackPoint = supportDetectTrack && isSupportPtz();
    }

    public String getDevId() {
        return devId;
    }

    public int getDevType() {
        return DataCenter.getInstance().getDevType(devId);
    }

    private boolean ability(String path) {
        return devId != null && FunSDK.GetDevAbility(devId, path) == 1;
    }

    public boolean isSupportTalk() {
        return supportTalk;
    }

    /** The screen decides whether talking is offered (intercom shown or not). */
    public void setSupportTalk(boolean supportTalk) {
        this.supportTalk = supportTalk;
    }

    public boolean isSupportLightAlarm() {
        return supportLightAlarm;
    }

    public void setSupportLightAlarm(boolean supportLightAlarm) {
        this.supportLightAlarm = supportLightAlarm;
    }

    public boolean isSupportPtz() {
        return ability("OtherFunction/SupportPTZ")
                || ability("OtherFunction/SupportPTZDirectionHorizontalControl")
                || ability("OtherFunction/SupportPTZDirectionVerticalControl");
    }

    public boolean isSupportZoom() {
        return ability("OtherFunction/SupportPTZZoom");
    }

    public boolean isSupportPreset() {
        return ability("OtherFunction/SupportPTZPreset");
    }

    public boolean isSupportPresetTour() {
        return ability("OtherFunction/SupportPTZTour");
    }

    public boolean isSupportDetectTrack() {
        return supportDetectTrack;
    }

    /** Smart tracking on a PTZ camera: it can return to a watch point. */
    public boolean isSupportTrackPoint() {
        return supportTrackPoint;
    }

    /** Two-lens PTZ cameras whose small picture can follow the tracked target. */
    public boolean isSupportPipFollow() {
        return ability("OtherFunction/SupportGunBallTwoSensorPtzLocate");
    }

    public boolean isSupportOneKeyMask() {
        return ability("OtherFunction/SupportOneKeyMaskVideo");
    }

    public boolean isSupportTimingSleep() {
        return ability("OtherFunction/SupportTimingSleep");
    }

    /** Starts (start true) or stops moving the camera: 0 up, 1 down, 2 left, 3 right. */
    public void sendPtzCommand(int direction, boolean start) {
        if (devId == null || direction < 0 || direction >= DIRECTIONS.length) {
            return;
        }
        JSONObject parameter = new JSONObject();
        parameter.put("Channel", 0);
        parameter.put("Step", 5);
        parameter.put("Preset", -1);
        parameter.put("Stop", !start);
        JSONObject control = new JSONObject();
        control.put("Command", DIRECTIONS[direction]);
        control.put("Parameter", parameter);
        JSONObject request = new JSONObject();
        request.put("Name", PTZ_CONTROL);
        request.put(PTZ_CONTROL, control);
        FunSDK.DevCmdGeneral(userId, devId, PTZ_CONTROL_CMD, PTZ_CONTROL, -1, TIMEOUT,
                request.toJSONString().getBytes(), -1, 0);
    }

    /** Reads the one-key mask (or, without it, the timed sleep) state; the panel gets setLightAlarmState. */
    public void requestMaskState() {
        if (devId == null) {
            return;
        }
        FunSDK.DevGetConfigByJson(userId, devId, isSupportOneKeyMask() ? ONE_KEY_MASK : TIMING_SLEEP,
                1024, -1, TIMEOUT, 0);
    }

    /** Switches the one-key mask (or timed sleep); false when the device has neither. */
    public boolean setOneKeyMask(boolean enable) {
        if (devId == null) {
            return false;
        }
        String name;
        JSONObject settings = new JSONObject();
        if (isSupportOneKeyMask()) {
            name = ONE_KEY_MASK;
            settings.put("Enable", enable);
        } else if (isSupportTimingSleep()) {
            name = TIMING_SLEEP;
            settings.put("InSleeping", enable);
            settings.put("ManualWakeUp", !enable);
        } else {
            return false;
        }
        JSONObject request = new JSONObject();
        request.put("Name", name);
        request.put(name, settings);
        FunSDK.DevSetConfigByJson(userId, devId, name, request.toJSONString(), -1, TIMEOUT, enable ? 1 : 0);
        return true;
    }

    /** Reads the smart-tracking setting; the panel gets onDetectTrack. */
    public void requestDetectTrack() {
        if (devId != null) {
            FunSDK.DevGetConfigByJson(userId, devId, DETECT_TRACK, 4096, 0, TIMEOUT, 0);
        }
    }

    /** Reads the device's functions again to know whether it tracks and returns to a watch point. */
    public void requestTrackAbility() {
        if (devId != null) {
            FunSDK.DevGetConfigByJson(userId, devId, SYSTEM_FUNCTION, 4096, -1, TIMEOUT, 0);
        }
    }

    /** The panel is gone: the SDK no longer hands this model its answers. */
    public void release() {
        FunSDK.UnRegUser(userId);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msgContent == null || msgContent.str == null) {
            return 0;
        }
        if (msg.what == EUIMSG.DEV_GET_CONFIG && msg.arg1 >= 0 && msgContent.pData != null) {
            String json = ByteCodec.decodeUtf8Text(msgContent.pData);
            if (DETECT_TRACK.equals(msgContent.str)) {
                HandleConfigData<DetectTrackBean> data = new HandleConfigData<>();
                if (data.getDataObj(json, DetectTrackBean.class) && actions.isActive()) {
                    actions.onDetectTrack(data.getObj());
                }
            } else if (ONE_KEY_MASK.equals(msgContent.str)) {
                HandleConfigData<OPOneKeyMaskVideoBean> data = new HandleConfigData<>();
                if (data.getDataObj(json, OPOneKeyMaskVideoBean.class) && actions.isActive()) {
                    actions.setLightAlarmState(data.getObj().isEnable());
                }
            } else if (TIMING_SLEEP.equals(msgContent.str)) {
                HandleConfigData<TimingSleepBean> data = new HandleConfigData<>();
                if (data.getDataObj(json, TimingSleepBean.class) && actions.isActive()) {
                    actions.setLightAlarmState(data.getObj().isInSleeping());
                }
            } else if (SYSTEM_FUNCTION.equals(msgContent.str)) {
                HandleConfigData<SystemFunctionBean> data = new HandleConfigData<>();
                if (data.getDataObj(json, SystemFunctionBean.class) && data.getObj().OtherFunction != null) {
                    supportDetectTrack = data.getObj().OtherFunction.SupportDetectTrack;
                    supportTrackPoint = supportDetectTrack && isSupportPtz();
                }
            }
        } else if (msg.what == EUIMSG.DEV_SET_CONFIG
                && (ONE_KEY_MASK.equals(msgContent.str) || TIMING_SLEEP.equals(msgContent.str))) {
            if (msg.arg1 >= 0) {
                // seq carries the state that was sent
                actions.setLightAlarmState(msgContent.seq == 1);
                if (actions.isHostActive()) {
                    actions.refreshDevice();
                }
            } else {
                actions.setLightAlarmState(msgContent.seq != 1);
            }
        }
        return 0;
    }
}
