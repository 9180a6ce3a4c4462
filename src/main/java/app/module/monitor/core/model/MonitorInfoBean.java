/*
 * Holds the device and channel a live-view panel shows, and answers feature questions from the
 * device's ability table, where only a value of 1 means supported. It also sends PTZ move and stop
 * commands and reads the channel's smart-tracking setting. The reply to that read arrives through
 * OnFunSDKResult, which keeps the parsed setting for getTourMode and forwards it to the panel when
 * the panel is ready. Set devId and channelId before the read or PTZ calls, because every request
 * uses them.
 */
package app.module.monitor.core.model;

import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.DetectTrackBean;
import com.lib.sdk.bean.HandleConfigData;
import com.mobile.main.DataCenter;

import app.base.feature.monitor.view.MonitorView;
import app.codec.ByteCodec;
import app.core.listener.FileActionListener;
import app.module.monitor.core.contract.MonitorInfo;

/**
 * The device channel shown in a live-view panel: its abilities (read from the device's ability
 * table), PTZ steering and the smart-tracking setting ("Detect.DetectTrack"), whose changes go to
 * the panel.
 */
public class MonitorInfoBean implements MonitorInfo, IFunSDKResult {
    private static final String DETECT_TRACK = "Detect.DetectTrack";
    private static final String PTZ_CONTROL = "OPPTZControl";
    private static final int PTZ_CONTROL_CMD = 1400;
    private static final String[] DIRECTIONS = {"DirectionUp", "DirectionDown", "DirectionLeft", "DirectionRight"};

    private final MonitorView view;
    private FileActionListener actionListener;
    private String devId;
    private int channelId;
    private DetectTrackBean detectTrack;
    private int userId;

    public MonitorInfoBean(MonitorView view) {
        this.view = view;
        // The id returned for this object as result handler is passed with every request, which
        // ties their replies to OnFunSDKResult.
        userId = FunSDK.GetId(userId, this);
    }

    public void setActionListener(FileActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public FileActionListener getActionListener() {
        return actionListener;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    @Override
    public String getDevId() {
        return devId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    @Override
    public int getChannelId() {
        return channelId;
    }

    @Override
    public int getDevType() {
        return DataCenter.getInstance().getDevType(devId);
    }

    private boolean ability(String path) {
        // With no device set, every feature reads as unsupported.
        return devId != null && FunSDK.GetDevAbility(devId, path) == 1;
    }

    @Override
    public boolean isReady() {
        // Ready here means a device is set and DataCenter reports it online.
        return devId != null && DataCenter.getInstance().isDeviceOnline(devId);
    }

    @Override
    public boolean isPtzSupported() {
        // Either steering axis is enough to offer PTZ.
        return ability("OtherFunction/SupportPTZDirectionHorizontalControl")
                || ability("OtherFunction/SupportPTZDirectionVerticalControl");
    }

    public boolean isZoomEnabled() {
        return ability("OtherFunction/SupportPTZZoom");
    }

    @Override
    public boolean isDetectTrackSupported() {
        return ability("OtherFunction/SupportDetectTrack");
    }

    @Override
    public boolean isCloudSupported() {
        return ability("OtherFunction/SupportCloudStorage");
    }

    /** Light and alert controls (white light or alert alarm) for the panel's function grid. */
    public boolean hasLightAlarmControl() {
        return ability("OtherFunction/SupportCameraWhiteLight") || ability("AlarmFunction/IntellAlertAlarm");
    }

    /** The light-alarm item of the settings list (alert alarm without a light). */
    public boolean hasLightAlarmItem() {
        return ability("AlarmFunction/IntellAlertAlarm");
    }

    /** Talking is blocked while the device only supports one talk at a time and another runs. */
    public boolean isIntercomBlocked() {
        // Blocked only when the device lacks the two-way talk ability and DataCenter grants no
        // intercom permission for it.
        return !ability("OtherFunction/SupportTwoWayVoiceTalk") && !DataCenter.getInstance().hasIntercomPermission(devId);
    }

    /** The tour the channel runs: 1 while smart tracking is on, else 0. */
    public int getTourMode() {
        // The stored setting is null before the first reply and after initDetectTrack, and both
        // give 0.
        return detectTrack != null && detectTrack.getEnable() == 1 ? 1 : 0;
    }

    /** Forgets the tracking setting of a previous channel. */
    public void initDetectTrack() {
        // Call this on a channel switch so getTourMode gives 0 until the new channel's reply
        // arrives.
        detectTrack = null;
    }

    /** Reads the channel's smart-tracking setting; the panel gets it through onDetectTrackChanged. */
    public void loadDetectTrackState() {
        FunSDK.DevGetConfigByJson(userId, devId, DETECT_TRACK, 4096, channelId, 8000, 0);
    }

    /** Starts (isStop false) or stops moving the camera: 0 up, 1 down, 2 left, 3 right. */
    public void setPtzControl(int direction, boolean isStop) {
        // A missing device or a direction outside 0 to 3 sends nothing.
        if (devId == null || direction < 0 || direction >= DIRECTIONS.length) {
            return;
        }
        JSONObject parameter = new JSONObject();
        parameter.put("Channel", channelId);
        parameter.put("Step", 5);
        parameter.put("Preset", -1);
        parameter.put("Stop", isStop);
        JSONObject control = new JSONObject();
        // For example, direction 2 sends "DirectionLeft". The request reads
        // {"Name":"OPPTZControl","OPPTZControl":{"Command":…,"Parameter":{"Channel","Step":5,"Preset":-1,"Stop"}}}.
        control.put("Command", DIRECTIONS[direction]);
        control.put("Parameter", parameter);
        JSONObject request = new JSONObject();
        request.put("Name", PTZ_CONTROL);
        request.put(PTZ_CONTROL, control);
        FunSDK.DevCmdGeneral(userId, devId, PTZ_CONTROL_CMD, PTZ_CONTROL, -1, 8000,
                request.toJSONString().getBytes(), -1, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Only successful smart-tracking reads with data are handled, so every other reply is
        // ignored.
        if (msg.what == EUIMSG.DEV_GET_CONFIG && DETECT_TRACK.equals(msgContent.str) && msg.arg1 >= 0
                && msgContent.pData != null) {
            HandleConfigData<DetectTrackBean> data = new HandleConfigData<>();
            if (data.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), DetectTrackBean.class)) {
                // The setting is stored even when the panel is not ready, so getTourMode is
                // current and the panel can catch up later.
                detectTrack = data.getObj();
                if (view.isFragmentReady()) {
                    view.onDetectTrackChanged(detectTrack);
                }
            }
        }
        return 0;
    }
}
