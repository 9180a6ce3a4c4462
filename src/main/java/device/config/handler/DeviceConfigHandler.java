/*
 * Sends JSON configuration reads and writes to a device through FunSDK and routes each reply back
 * to the caller's callback. Every get method stores its callback in getCallbacks, and every set
 * method stores it in setCallbacks, under the config name before it issues the request.
 * OnFunSDKResult later uses the reply's ex.str to look the callback up in the matching store. Get
 * replies and the FishEyePlatform command reply go to handleBeanResult with the bean class for
 * that name, set replies go to handleResult, and every message then reaches the superclass. So
 * each config name string must match exactly across the request, the store key and the dispatch
 * branch.
 */
package device.config.handler;

import android.os.Message;
import android.util.Log;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.AVEncSmartH264;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.CameraFishEyeBean;
import com.lib.sdk.bean.CapturePriorityBean;
import com.lib.sdk.bean.ChargeNoShutdownBean;
import com.lib.sdk.bean.EncodeCapabilityBean;
import com.lib.sdk.bean.FishEyePlatformBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NetWorkPushMsg;
import com.lib.sdk.bean.NetWorkSetEnableVideo;
import com.lib.sdk.bean.NetworkPmsBean;
import com.lib.sdk.bean.RecordParamBean;
import com.lib.sdk.bean.SimplifyEncodeBean;
import com.lib.sdk.bean.StorageInfoBean;
import com.lib.sdk.bean.StorageSnapshot;
import com.lib.sdk.bean.WifiWakeupBean;
import com.lib.sdk.bean.idr.ForceShutDownModeBean;
import com.lib.sdk.bean.idr.NotifyLightBean;

import app.codec.ByteCodec;
import app.module.device.devconfig.ConfigCallback;
import app.module.device.devconfig.ConfigManagerBase;

import java.util.List;

public class DeviceConfigHandler extends ConfigManagerBase {

    public DeviceConfigHandler() {

    }

    /**
     * Receives each FunSDK reply: msg.what gives the kind of reply and ex.str names the config or
     * command it answers. The method returns whatever the superclass returns, because every path
     * ends in that call.
     */
    @Override public int OnFunSDKResult(Message msg, MsgContent ex) {

        // Logs every reply. The payload is decoded as UTF-8 text only when ex.pData is present;
        // otherwise the word null is logged in its place.
        Log.d("cfg", "高级管理，msg.what = " + msg.what + ";ex.str = " + ex.str + ";msg.arg1 = " + msg.arg1 + ";ex.pdata = " + (ex.pData == null ? "null" : ByteCodec.decodeUtf8Text(ex.pData)));

        switch (msg.what) {
            // Each name is tested in its own if rather than an else-if chain. Because the names
            // all differ, at most one branch runs per reply. A name with no branch here gets only
            // the superclass handling.
            case EUIMSG.DEV_GET_CONFIG: // 获取配置结果
                if ("Simplify.Encode".equals(ex.str)) { // 简化编码读写参数
                    handleBeanResult(getCallbacks.get(ex.str), msg, ex, SimplifyEncodeBean.class);
                }
                // EncodeCapability and StorageInfo have get branches here but no entry in the set
                // switch below, just as this class has no setters for them.
                if ("EncodeCapability".equals(ex.str)) { // 音视频编码能力
                    handleBeanResult(getCallbacks.get(ex.str), msg, ex, EncodeCapabilityBean.class);
                }
                if ("Record".equals(ex.str)) { // 录像配置
                    handleBeanResult(getCallbacks.get(ex.str), msg, ex, RecordParamBean.class);
                }
                if ("AVEnc.SmartH264".equals(ex.str)) { // h.264智能编码
                    handleBeanResult(getCallbacks.get(ex.str), msg, ex, AVEncSmartH264.class);
                }
                if ("Camera.FishEye".equals(ex.str)) { // 鱼眼镜头信息配置
                    handleBeanResult(getCallbacks.get(ex.str), msg, ex, CameraFishEyeBean.class);
                }
                if ("StorageInfo".equals(ex.str)) { // 磁盘信息
                    handleBeanResult(getCallbacks.get(ex.str), msg, ex, StorageInfoBean.class);
                }
                if ("NetWork.PMS".equals(ex.str)) {
                    handleBeanResult(getCallbacks.get(ex.str), msg, ex, NetworkPmsBean.class);
                }
                if ("WorkMode.CapturePriority".equals(ex.str)) {
                    handleBeanResult(getCallbacks.get(ex.str), msg, ex, CapturePriorityBean.class);
                }
                if ("NetWork.WifiWakeupType".equals(ex.str)) { // 无线唤醒类型
                    handleBeanResult(getCallbacks.get(ex.str), msg, ex, WifiWakeupBean.class);
                }
                if ("NetWork.PushMsg".equals(ex.str)) {
                    handleBeanResult(getCallbacks.get(ex.str), msg, ex, NetWorkPushMsg.class);
                }
                if ("NetWork.SetEnableVideo".equals(ex.str)) {
                    handleBeanResult(getCallbacks.get(ex.str), msg, ex, NetWorkSetEnableVideo.class);
                }
                // The callback for this name is registered by getStorageSnapshot as a list type,
                // while the element class StorageSnapshot is what is passed here.
                if ("Storage.Snapshot".equals(ex.str)) { // 快照存储策略
                    handleBeanResult(getCallbacks.get(ex.str), msg, ex, StorageSnapshot.class);
                }
                if ("Alarm.PIR".equals(ex.str)) {
                    handleBeanResult(getCallbacks.get(ex.str), msg, ex, AlarmInfoBean.class);
                }
                if ("Consumer.ForceShutDownMode".equals(ex.str)) {
                    handleBeanResult(getCallbacks.get(ex.str), msg, ex, ForceShutDownModeBean.class);
                }
                if ("Consumer.NotifyLight".equals(ex.str)) {
                    handleBeanResult(getCallbacks.get(ex.str), msg, ex, NotifyLightBean.class);
                }
                if ("Consumer.ChargeNoShutdown".equals(ex.str)) {
                    handleBeanResult(getCallbacks.get(ex.str), msg, ex, ChargeNoShutdownBean.class);
                }
                break;

            // Set replies are handed to handleResult with no bean class, taking the callback from
            // setCallbacks. A new setter needs its name added to this case list, or its reply
            // never reaches its callback from this class.
            case EUIMSG.DEV_SET_CONFIG: // 设置配置结果
                switch (ex.str) {
                    case "Simplify.Encode":
                    case "Record":
                    case "AVEnc.SmartH264":
                    case "Camera.FishEye":
                    case "NetWork.PMS":
                    case "NetWork.WifiWakeupType":
                    case "WorkMode.CapturePriority":
                    case "NetWork.PushMsg":
                    case "NetWork.SetEnableVideo":
                    case "Storage.Snapshot":
                    case "Alarm.PIR":
                    case "Consumer.ForceShutDownMode":
                    case "Consumer.NotifyLight":
                    case "Consumer.ChargeNoShutdown":
                        handleResult(setCallbacks.get(ex.str), msg, ex);
                        break;
                }
                break;

            // A command reply rather than a config reply. FishEyePlatform is looked up in
            // getCallbacks, so its callback has to be stored there under exactly that name.
            case EUIMSG.DEV_CMD:
                if ("FishEyePlatform".equals(ex.str)) {
                    handleBeanResult(getCallbacks.get(ex.str), msg, ex, FishEyePlatformBean.class);
                }
                break;
        }
        // Runs for every message, including those already dispatched above, so the superclass also
        // sees each reply.
        return super.OnFunSDKResult(msg, ex);
    }

    // ---------------------------------------------------------------------------------------------------------------- get

    /**
     * 获取简化编码读写参数
     */
    public <T> void getSimplifyEncode(String devMac, ConfigCallback<T> callback) {
        // The callback is stored under the config name before the request goes out, so the entry
        // already exists when OnFunSDKResult looks it up by ex.str.
        getCallbacks.put("Simplify.Encode", callback);
        // The -1 sits in the channel position; getAlarmPir passes its channel argument there
        // instead. The other numeric arguments are the same in every get request in this class.
        FunSDK.DevGetConfigByJson(userHandle, devMac, "Simplify.Encode", 1024, -1, 8000, 0);
    }

    /**
     * 获取音视频能力
     */
    public <T> void getEncodeCapability(String devMac, ConfigCallback<T> callback) {
        getCallbacks.put("EncodeCapability", callback);

        // The name string must be identical here, in the key above and in the reply branch.
        // Otherwise the reply is not matched to this callback.
        FunSDK.DevGetConfigByJson(userHandle, devMac, "EncodeCapability", 1024, -1, 8000, 0);
    }

    /**
     * 获取录像配置
     */
    public <T> void getRecord(String devMac, ConfigCallback<T> callback) {
        getCallbacks.put("Record", callback);
        FunSDK.DevGetConfigByJson(userHandle, devMac, "Record", 1024, -1, 8000, 0);
    }

    /**
     * 磁盘信息
     */
    public void getStorageInfo(String devMac, ConfigCallback<List<StorageInfoBean>> callback) {
        // The reply is dispatched with StorageInfoBean.class, while this callback is declared for
        // a List of that bean.
        getCallbacks.put("StorageInfo", callback);
        FunSDK.DevGetConfigByJson(userHandle, devMac, "StorageInfo", 1024, -1, 8000, 0);
    }

    /**
     * NetWork.PMS
     */
    public <T> void getPmsConfig(String devMac, ConfigCallback<T> callback) {
        // Stored under NetWork.PMS, the same key setPmsConfig uses in the separate set store, so a
        // pending read and a pending write do not share an entry.
        getCallbacks.put("NetWork.PMS", callback);

        FunSDK.DevGetConfigByJson(userHandle, devMac, "NetWork.PMS", 1024, -1, 8000, 0);
    }

    /**
     * WorkMode.CapturePriority
     */
    public <T> void getCapturePriority(String devMac, ConfigCallback<T> callback) {
        getCallbacks.put("WorkMode.CapturePriority", callback);
        FunSDK.DevGetConfigByJson(userHandle, devMac, "WorkMode.CapturePriority", 1024, -1, 8000, 0);
    }

    /**
     * Reads NetWork.WifiWakeupType; the reply branch matches this same string and parses it as
     * WifiWakeupBean.
     */
    public <T> void getWifiWakeup(String devMac, ConfigCallback<T> callback) {
        getCallbacks.put("NetWork.WifiWakeupType", callback);
        FunSDK.DevGetConfigByJson(userHandle, devMac, "NetWork.WifiWakeupType", 1024, -1, 8000, 0);
    }

    /**
     * NetWork.PushMsg
     */
    public void getPushMsg(String devMac, ConfigCallback<NetWorkPushMsg> callback) {
        // The callback is typed to NetWorkPushMsg, which is the class the reply branch passes to
        // handleBeanResult.
        getCallbacks.put("NetWork.PushMsg", callback);
        FunSDK.DevGetConfigByJson(userHandle, devMac, "NetWork.PushMsg", 1024, -1, 8000, 0);
    }

    /**
     * NetWork.SetEnableVideo
     */
    public void getEnableVideo(String devMac, ConfigCallback<NetWorkSetEnableVideo> callback) {
        getCallbacks.put("NetWork.SetEnableVideo", callback);
        FunSDK.DevGetConfigByJson(userHandle, devMac, "NetWork.SetEnableVideo", 1024, -1, 8000, 0);
    }

    /**
     * Storage.Snapshot (快照存储策略)
     */
    public void getStorageSnapshot(String devMac, ConfigCallback<List<StorageSnapshot>> callback) {
        // Declared for a List of StorageSnapshot, mirroring setStorageSnapshot, which sends a
        // list.
        getCallbacks.put("Storage.Snapshot", callback);
        FunSDK.DevGetConfigByJson(userHandle, devMac, "Storage.Snapshot", 1024, -1, 8000, 0);
    }

    /**
     * Alarm.PIR
     *
     * @param channel 通道号
     */
    public <T> void getAlarmPir(String devMac, int channel, ConfigCallback<T> callback) {
        // The store key does not include the channel, so reads of Alarm.PIR for different channels
        // all use the same key.
        getCallbacks.put("Alarm.PIR", callback);
        // Unlike the other getters, the caller's channel goes into the channel position instead of
        // -1.
        FunSDK.DevGetConfigByJson(userHandle, devMac, "Alarm.PIR", 1024, channel, 8000, 0);
    }

    /**
     * Consumer.ForceShutDownMode (强制关机)
     */
    public void getForceShutDownMode(String devMac, ConfigCallback<ForceShutDownModeBean> callback) {
        // Stored under Consumer.ForceShutDownMode; the reply is parsed as ForceShutDownModeBean.
        getCallbacks.put("Consumer.ForceShutDownMode", callback);
        FunSDK.DevGetConfigByJson(userHandle, devMac, "Consumer.ForceShutDownMode", 1024, -1, 8000, 0);
    }

    /**
     * Consumer.NotifyLight
     */
    public void getNotifyLight(String devMac, ConfigCallback<NotifyLightBean> callback) {
        getCallbacks.put("Consumer.NotifyLight", callback);
        FunSDK.DevGetConfigByJson(userHandle, devMac, "Consumer.NotifyLight", 1024, -1, 8000, 0);
    }

    /**
     * Consumer.ChargeNoShutdown
     */
    public void getChargeNoShutdown(String devMac, ConfigCallback<ChargeNoShutdownBean> callback) {
        // Consumer.ChargeNoShutdown appears in both dispatch branches, so it has a matching getter
        // and setter pair here.
        getCallbacks.put("Consumer.ChargeNoShutdown", callback);
        FunSDK.DevGetConfigByJson(userHandle, devMac, "Consumer.ChargeNoShutdown", 1024, -1, 8000, 0);
    }

    // ---------------------------------------------------------------------------------------------------------------- set

    /**
     * 设置简化编码读写参数
     */
    public <T> void setSimplifyEncode(String devMac, List<SimplifyEncodeBean> bean, ConfigCallback<T> callback) {
        // Registered in setCallbacks, so the reply is dispatched by the DEV_SET_CONFIG branch and
        // not the get branch.
        setCallbacks.put("Simplify.Encode", callback);
        // The payload is built by HandleConfigData.getSendData from the name given by getFullName
        // and the bean list. The name and -1 given to getFullName are the same ones passed to
        // DevSetConfigByJson.
        FunSDK.DevSetConfigByJson(userHandle, devMac, "Simplify.Encode", HandleConfigData.getSendData(HandleConfigData.getFullName("Simplify.Encode", -1), bean), -1, 8000, 0);
    }

    /**
     * 设置 PMS
     */
    public <T> void setPmsConfig(String devMac, NetworkPmsBean bean, ConfigCallback<T> callback) {

        setCallbacks.put("NetWork.PMS", callback);
        // The same pattern as the other setters: the name and channel -1 appear both in
        // getFullName and in the SDK call.
        FunSDK.DevSetConfigByJson(userHandle, devMac, "NetWork.PMS", HandleConfigData.getSendData(HandleConfigData.getFullName("NetWork.PMS", -1), bean), -1, 8000, 0);
    }

    /**
     * Writes WorkMode.CapturePriority from the bean. Its reply goes to the callback stored here
     * through the set switch.
     */
    public <T> void setCapturePriority(String devMac, CapturePriorityBean bean, ConfigCallback<T> callback) {
        setCallbacks.put("WorkMode.CapturePriority", callback);
        FunSDK.DevSetConfigByJson(userHandle, devMac, "WorkMode.CapturePriority", HandleConfigData.getSendData(HandleConfigData.getFullName("WorkMode.CapturePriority", -1), bean), -1, 8000, 0);
    }

    /**
     * Writes NetWork.WifiWakeupType. The key must match both the getter's name and the set switch
     * entry.
     */
    public <T> void setWifiWakeup(String devMac, WifiWakeupBean bean, ConfigCallback<T> callback) {
        setCallbacks.put("NetWork.WifiWakeupType", callback);
        FunSDK.DevSetConfigByJson(userHandle, devMac, "NetWork.WifiWakeupType", HandleConfigData.getSendData(HandleConfigData.getFullName("NetWork.WifiWakeupType", -1), bean), -1, 8000, 0);
    }

    /**
     * NetWork.PushMsg
     */
    public <T> void setPushMsg(String devMac, NetWorkPushMsg bean, ConfigCallback<T> callback) {
        setCallbacks.put("NetWork.PushMsg", callback);
        // NetWork.PushMsg is serialized from a single bean, while setSimplifyEncode and
        // setStorageSnapshot pass lists.
        FunSDK.DevSetConfigByJson(userHandle, devMac, "NetWork.PushMsg", HandleConfigData.getSendData(HandleConfigData.getFullName("NetWork.PushMsg", -1), bean), -1, 8000, 0);
    }

    /**
     * NetWork.SetEnableVideo
     */
    public <T> void setEnableVideo(String devMac, NetWorkSetEnableVideo bean, ConfigCallback<T> callback) {
        setCallbacks.put("NetWork.SetEnableVideo", callback);
        FunSDK.DevSetConfigByJson(userHandle, devMac, "NetWork.SetEnableVideo", HandleConfigData.getSendData(HandleConfigData.getFullName("NetWork.SetEnableVideo", -1), bean), -1, 8000, 0);
    }

    /**
     * Storage.Snapshot (快照存储策略)
     */
    public <T> void setStorageSnapshot(String devMac, List<StorageSnapshot> bean, ConfigCallback<T> callback) {
        setCallbacks.put("Storage.Snapshot", callback);
        // The whole list is serialized into one payload under the Storage.Snapshot full name.
        FunSDK.DevSetConfigByJson(userHandle, devMac, "Storage.Snapshot", HandleConfigData.getSendData(HandleConfigData.getFullName("Storage.Snapshot", -1), bean), -1, 8000, 0);
    }

    /**
     * Alarm.PIR
     *
     * @param channel 通道号
     */
    public <T> void setAlarmPir(String devMac, int channel, AlarmInfoBean bean, ConfigCallback<T> callback) {
        setCallbacks.put("Alarm.PIR", callback);
        // The channel goes both into getFullName and into the SDK call, so the payload name and
        // the request refer to the same channel. The store key stays channel-free.
        FunSDK.DevSetConfigByJson(userHandle, devMac, "Alarm.PIR", HandleConfigData.getSendData(HandleConfigData.getFullName("Alarm.PIR", channel), bean), channel, 8000, 0);
    }

    /**
     * 设置强制关机
     */
    public <T> void setForceShutDownMode(String devMac, ForceShutDownModeBean bean, ConfigCallback<T> callback) {
        setCallbacks.put("Consumer.ForceShutDownMode", callback);
        // Writes Consumer.ForceShutDownMode, built the same way as the other single-bean setters.
        FunSDK.DevSetConfigByJson(userHandle, devMac, "Consumer.ForceShutDownMode", HandleConfigData.getSendData(HandleConfigData.getFullName("Consumer.ForceShutDownMode", -1), bean), -1, 8000, 0);
    }

    /**
     * 设置 Consumer.NotifyLight
     */
    public <T> void setNotifyLight(String devMac, NotifyLightBean bean, ConfigCallback<T> callback) {
        setCallbacks.put("Consumer.NotifyLight", callback);
        // Writes Consumer.NotifyLight with channel -1, in both the payload name and the request.
        FunSDK.DevSetConfigByJson(userHandle, devMac, "Consumer.NotifyLight", HandleConfigData.getSendData(HandleConfigData.getFullName("Consumer.NotifyLight", -1), bean), -1, 8000, 0);
    }

    /**
     * 设置详见 ChargeNoShutdownBean
     */
    public void setChargeNoShutdown(String devMac, ChargeNoShutdownBean bean, ConfigCallback<ChargeNoShutdownBean> callback) {
        setCallbacks.put("Consumer.ChargeNoShutdown", callback);
        // The same payload build as the other setters, held in a local variable before the
        // request.
        String sendData = HandleConfigData.getSendData(HandleConfigData.getFullName("Consumer.ChargeNoShutdown", -1), bean);
        FunSDK.DevSetConfigByJson(userHandle, devMac, "Consumer.ChargeNoShutdown", sendData, -1, 8000, 0);
    }

}
