package app.devset.alarm.presenter;

import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.DetectTrackBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.HumanDetectionBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.DataCenter;

import java.util.ArrayList;
import java.util.List;

import app.alarm.push.AlarmPushManager;
import app.codec.ByteCodec;
import app.devset.alarm.contract.AlarmPushContract;

/**
 * Alarm and push settings of one device channel, kept in the device's configs: motion detection
 * (Detect.MotionDetect: on/off, sensitivity, alarm actions), human detection (Detect.HumanDetection),
 * motion tracking (Detect.DetectTrack), the device's own push (NetWork.PushMsg); the phone's push
 * link (AlarmPushManager) and the remote call view are kept by the app. Changes wait for save(),
 * except the alarm switch, the sensitivity, the detection rule and the push link, which apply at
 * once. The messaging-app pushes (WeChat, LINE) have no service here: they stay hidden.
 */
public class AlarmPushPresenter implements IFunSDKResult {

    private static final String MOTION = "Detect.MotionDetect";
    private static final String HUMAN = "Detect.HumanDetection";
    private static final String TRACK = "Detect.DetectTrack";
    private static final String PUSH_MSG = "NetWork.PushMsg";

    private final AlarmPushContract view;
    private final AlarmPushManager pushManager;
    private int userHandle;
    private String devId;
    private int channel;

    private AlarmInfoBean alarmInfo;
    private HumanDetectionBean humanDetection;
    private boolean humanDetectStored;
    private DetectTrackBean detectTrack;
    private JSONObject pushMsg;
    /** Writes sent by the last save still waiting for their answer, and whether all succeeded. */
    private int pendingSaves;
    private boolean saveOk;

    public AlarmPushPresenter(AlarmPushContract view) {
        this.view = view;
        userHandle = FunSDK.GetId(userHandle, this);
        pushManager = new AlarmPushManager(view.getContext(), this);
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getDevId() {
        return devId;
    }

    public void setChannel(int channel) {
        this.channel = Math.max(0, channel);
    }

    /** Tells the screen which optional rows it has. */
    public void init() {
        view.onRemoteCallVisible(true);
    }

    public boolean isSmartAlarm() {
        return FunSDK.GetDevAbility(devId, "AlarmFunction/IntellAlertAlarm") > 0;
    }

    public void loadConfig() {
        FunSDK.DevGetConfigByJson(userHandle, devId, MOTION, 4096, channel, 8000, 0);
        FunSDK.DevGetConfigByJson(userHandle, devId, HUMAN, 1024, channel, 8000, 0);
        FunSDK.DevGetConfigByJson(userHandle, devId, TRACK, 1024, -1, 8000, 0);
        FunSDK.DevGetConfigByJson(userHandle, devId, PUSH_MSG, 1024, -1, 8000, 0);
    }

    /** Writes every config read so far with the changes made to it. */
    public void save() {
        if (alarmInfo == null) {
            view.showDataError();
            return;
        }
        pendingSaves = 0;
        saveOk = true;
        send(MOTION, channel, alarmInfo);
        if (humanDetection != null) {
            send(HUMAN, channel, humanDetection);
        }
        if (detectTrack != null) {
            send(TRACK, -1, detectTrack);
        }
        if (pushMsg != null) {
            send(PUSH_MSG, -1, pushMsg);
        }
    }

    private void send(String name, int chn, Object value) {
        pendingSaves++;
        FunSDK.DevSetConfigByJson(userHandle, devId, name,
                HandleConfigData.getSendData(HandleConfigData.getFullName(name, chn), "0x1", value), chn, 8000, 0);
    }

    public AlarmInfoBean getAlarmInfo() {
        return alarmInfo;
    }

    /** The alarm actions that are on (record, snapshot, sound, light), as text. */
    public String getAlarmModeText() {
        if (alarmInfo == null || alarmInfo.EventHandler == null) {
            return "";
        }
        List<String> modes = new ArrayList<>();
        if (alarmInfo.EventHandler.RecordEnable) {
            modes.add(FunSDK.TS("Record"));
        }
        if (alarmInfo.EventHandler.SnapEnable) {
            modes.add(FunSDK.TS("Snapshot"));
        }
        if (alarmInfo.EventHandler.VoiceEnable) {
            modes.add(FunSDK.TS("Alarm_Voice"));
        }
        if (alarmInfo.EventHandler.AlarmOutEnable) {
            modes.add(FunSDK.TS("Alarm_Light"));
        }
        return String.join(",", modes);
    }

    public boolean isAlarmEnabled() {
        return alarmInfo != null && alarmInfo.Enable;
    }

    public void setAlarmEnabled(boolean enable) {
        if (alarmInfo == null) {
            view.showDataError();
            return;
        }
        alarmInfo.Enable = enable;
        save();
    }

    public int getSensitivity() {
        return alarmInfo == null ? 0 : alarmInfo.Level;
    }

    public void setSensitivity(int level) {
        if (alarmInfo == null) {
            view.showDataError();
            return;
        }
        alarmInfo.Level = level;
        save();
    }

    public boolean isDetectEnabled() {
        return humanDetection != null && humanDetection.isEnable();
    }

    public void setDetectEnabled(boolean enable) {
        if (humanDetection != null) {
            humanDetection.setEnable(enable);
        }
    }

    /** Human detection as the device holds it now (not counting unsaved changes). */
    public boolean isHumanDetectEnabled() {
        return humanDetectStored;
    }

    public boolean isDetectTrackEnabled() {
        return detectTrack != null && detectTrack.getEnable() == 1;
    }

    public boolean isHumanTrackVisible() {
        return humanDetection != null;
    }

    public boolean isHumanTrackEnabled() {
        return humanDetection != null && humanDetection.isShowTrack();
    }

    public void setHumanTrackEnabled(boolean enable) {
        if (humanDetection != null) {
            humanDetection.setShowTrack(enable);
        }
    }

    /** The detection rule edited on its own screen: kept and written at once. */
    public void setHumanDetection(HumanDetectionBean bean) {
        humanDetection = bean;
        save();
    }

    public boolean isDevPushEnabled() {
        return pushMsg != null && pushMsg.getBooleanValue("Enable");
    }

    public void setDevPushEnabled(boolean enable) {
        if (pushMsg != null) {
            pushMsg.put("Enable", enable);
        }
    }

    /** Whether this phone gets the device's alarms. */
    public boolean isPushEnabled() {
        return AlarmPushManager.isLinked(devId);
    }

    public void setPushEnabled(boolean enable) {
        if (enable) {
            SDBDeviceInfo info = DataCenter.getInstance().findDeviceInfo(devId);
            String name = info == null ? devId : ByteCodec.decodeUtf8Text(info.st_1_Devname);
            pushManager.subscribe(devId, name, 0);
        } else {
            pushManager.doUnlinkDevice(devId, 0);
        }
    }

    public boolean isRemoteCallEnabled() {
        return AlarmPushManager.isCallViewEnabled(view.getContext(), devId);
    }

    public void setRemoteCallEnabled(boolean enable) {
        AlarmPushManager.setCallViewEnabled(view.getContext(), devId, enable);
    }

    /** WeChat push after its guide: there is no messaging service to bind to. */
    public void acceptGuide() {
        view.onWechatSaveResult(false);
    }

    public void unbindWechatPush() {
        view.onWechatSaveResult(false);
    }

    /** LINE push: there is no messaging service, so no account is linked. */
    public void bindLinePush() {
        view.onTrackResult(false, false);
    }

    public void unbindLinePush() {
        view.onTrackResult(false, false);
    }

    /** The screen is gone: the SDK no longer hands this presenter or its push link any reply. */
    public void release() {
        FunSDK.UnRegUser(userHandle);
        pushManager.release();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msgContent == null || msgContent.str == null) {
            return 0;
        }
        String name = msgContent.str;
        if (msg.what == EUIMSG.DEV_GET_CONFIG) {
            Object value = msg.arg1 < 0 ? null : valueOf(msgContent.pData);
            if (MOTION.equals(name)) {
                alarmInfo = value instanceof JSONObject ? ((JSONObject) value).toJavaObject(AlarmInfoBean.class) : null;
                view.onAlarmConfigLoaded(alarmInfo != null);
            } else if (HUMAN.equals(name)) {
                humanDetection = value instanceof JSONObject ? ((JSONObject) value).toJavaObject(HumanDetectionBean.class) : null;
                humanDetectStored = humanDetection != null && humanDetection.isEnable();
                view.onDetectSwitchState(humanDetection != null);
            } else if (TRACK.equals(name)) {
                detectTrack = value instanceof JSONObject ? ((JSONObject) value).toJavaObject(DetectTrackBean.class) : null;
            } else if (PUSH_MSG.equals(name)) {
                pushMsg = value instanceof JSONObject ? (JSONObject) value : null;
            }
        } else if (msg.what == EUIMSG.DEV_SET_CONFIG && pendingSaves > 0
                && (MOTION.equals(name) || HUMAN.equals(name) || TRACK.equals(name) || PUSH_MSG.equals(name))) {
            if (msg.arg1 < 0) {
                saveOk = false;
            } else if (HUMAN.equals(name) && humanDetection != null) {
                humanDetectStored = humanDetection.isEnable();
            }
            if (--pendingSaves == 0) {
                view.onSaveResult(saveOk);
            }
        }
        return 0;
    }

    /** The value a config reply carries under its name; the first one for a list. */
    private static Object valueOf(byte[] data) {
        String json = data == null ? null : ByteCodec.decodeUtf8Text(data);
        if (json == null || json.isEmpty()) {
            return null;
        }
        JSONObject reply = JSON.parseObject(json);
        Object value = reply == null ? null : reply.get(reply.getString("Name"));
        if (value instanceof JSONArray) {
            value = ((JSONArray) value).isEmpty() ? null : ((JSONArray) value).get(0);
        }
        return value;
    }
}
