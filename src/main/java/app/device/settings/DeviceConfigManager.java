/*
 * Sends device configuration reads and writes through FunSDK and routes each asynchronous reply
 * back to the ConfigCallback that started it. Every request method stores its callback under a
 * name in getCallbacks or setCallbacks, then issues a FunSDK call. OnFunSDKResult later picks the
 * callback by the message type and by the name in msgContent.str. Named configs are read with
 * DevGetConfigByJson and written with DevSetConfigByJson, using a JSON payload from
 * HandleConfigData, while MultiLanguage, ChannelTitle and TitleDot use numbered DevCmdGeneral
 * commands. The stored name has to equal the string OnFunSDKResult compares, or the reply is left
 * unmatched.
 */
package app.device.settings;

import android.os.Message;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.CameraParamBean;
import com.lib.sdk.bean.DevVolumeBean;
import com.lib.sdk.bean.FbExtraStateCtrlBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.LP4GLedParameterBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.SystemManageShutDown;
import com.lib.sdk.bean.VideoWidgetBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_TitleDot;

import app.codec.ByteCodec;
import app.base.BaseActivity;
import app.module.device.devconfig.ConfigCallback;
import app.module.device.devconfig.ConfigManagerBase;

import java.util.List;

/**
 * getCallbacks, setCallbacks and userHandle are inherited from ConfigManagerBase, so every request
 * here shares the base class's callback tables and SDK handle.
 */
public class DeviceConfigManager extends ConfigManagerBase{

    public DeviceConfigManager() {
        super();
    }

    /**
     * Uses command 1360 rather than a config read, so the reply arrives under DEV_CMD with the
     * name MultiLanguage and is handed to the get callback as a String.
     */
    public <T> void getMultiLanguage(String devId, int chnMask, ConfigCallback<T> config) {
        getCallbacks.put("MultiLanguage", config);
        FunSDK.DevCmdGeneral(userHandle, devId, 1360, "MultiLanguage", -1, 8000, null, 0, 0);
    }

    /**
     * Get and set of ChannelTitle share command 1048 and the same name, so the last argument tells
     * them apart: 2 here and 1 in setChannelTitle. OnFunSDKResult sends seq 2 to the get callback
     * and seq 1 to the set callback.
     */
    public <T> void getChannelTitle(String devId, ConfigCallback<T> config) {
        getCallbacks.put("ChannelTitle", config);
        FunSDK.DevCmdGeneral(userHandle, devId, 1048, "ChannelTitle", -1, 8000, null, -1, 2);
    }

    public <T> void setChannelTitle(String devId, List<String> list, ConfigCallback<T> config) {
        setCallbacks.put("ChannelTitle", config);
        // The list is serialised by HandleConfigData under ChannelTitle and sent as bytes, and the
        // trailing 1 is the seq value that selects the set callback when the reply comes back.
        FunSDK.DevCmdGeneral(userHandle, devId, 1048, "ChannelTitle", -1, 8000,
                HandleConfigData.getSendData("ChannelTitle", list).getBytes(),
                -1, 1);
    }

    public <T> void setTitleDot(String devId, SDK_TitleDot titleDot, ConfigCallback<T> config) {
        setCallbacks.put("TitleDot", config);
        // The SDK_TitleDot struct is packed to raw bytes by ByteCodec instead of JSON, and its
        // DEV_CMD reply goes to handleResult with no seq check.
        FunSDK.DevCmdGeneral(userHandle, devId, 1050, "TitleDot", 1024, 8000,
                 ByteCodec.pack(titleDot),
                -1, 0);
    }

    public <T> void setLanguage(String devId, int channel, String lan, ConfigCallback<T> config) {
        setCallbacks.put("General.Location.Language", config);
        // The callback key and the config name given to the SDK are the plain name that
        // OnFunSDKResult compares with msgContent.str. Only the JSON payload key is
        // channel-qualified by withChannel. The setters below follow the same pattern.
        FunSDK.DevSetConfigByJson(userHandle, devId, "General.Location.Language",
                HandleConfigData.getSendData(BaseActivity.withChannel("General.Location.Language", channel), lan), channel, 8000, 0);
    }

    public <T> void setFbExtraStateCtrl(String devId, int channel, FbExtraStateCtrlBean fbExtraStateCtrlBeans, ConfigCallback<T> config) {
        setCallbacks.put("FbExtraStateCtrl", config);
        FunSDK.DevSetConfigByJson(userHandle, devId, "FbExtraStateCtrl",
                HandleConfigData.getSendData(BaseActivity.withChannel("FbExtraStateCtrl", channel), fbExtraStateCtrlBeans), channel, 8000, 0);
    }

    /**
     * The reply is matched on Camera.Param under DEV_SET_CONFIG, so changing either string alone
     * breaks the callback lookup.
     */
    public <T> void setCameraParam(String devId, int channel, CameraParamBean cameraParamBean, ConfigCallback<T> config) {
        setCallbacks.put("Camera.Param", config);
        FunSDK.DevSetConfigByJson(userHandle, devId, "Camera.Param",
                HandleConfigData.getSendData(BaseActivity.withChannel("Camera.Param", channel), cameraParamBean), channel, 8000, 0);
    }

    public <T> void setLP4GLedParameter(String devId, int channel, LP4GLedParameterBean ledParameterBean, ConfigCallback<T> config) {
        setCallbacks.put("Dev.LP4GLedParameter", config);
        FunSDK.DevSetConfigByJson(userHandle, devId, "Dev.LP4GLedParameter",
                HandleConfigData.getSendData(BaseActivity.withChannel("Dev.LP4GLedParameter", channel), ledParameterBean), channel, 8000, 0);
    }

    public <T> void setVolume(String devId, int channel, DevVolumeBean devVolumeBean, ConfigCallback<T> config) {
        setCallbacks.put("fVideo.Volume", config);
        // Unlike the channel-qualified setters, the payload name comes from appendChannelSuffix
        // and channel 0 is always sent, whatever channel is passed.
        FunSDK.DevSetConfigByJson(userHandle, devId, "fVideo.Volume",
                HandleConfigData.getSendData(BaseActivity.appendChannelSuffix("fVideo.Volume"), devVolumeBean), 0, 8000, 0);
    }

    public <T> void setInVolume(String devId, int channel, DevVolumeBean devVolumeBean, ConfigCallback<T> config) {
        setCallbacks.put("fVideo.InVolume", config);
        // Same addressing as setVolume, matched on fVideo.InVolume when the reply arrives.
        FunSDK.DevSetConfigByJson(userHandle, devId, "fVideo.InVolume",
                HandleConfigData.getSendData(BaseActivity.appendChannelSuffix("fVideo.InVolume"), devVolumeBean), 0, 8000, 0);
    }


    public <T> void setVideoWidget(String devId, int channel, VideoWidgetBean videoWidgetBean, ConfigCallback<T> config) {
        setCallbacks.put("AVEnc.VideoWidget", config);
        FunSDK.DevSetConfigByJson(userHandle, devId, "AVEnc.VideoWidget", HandleConfigData.getSendData
                (BaseActivity.withChannel("AVEnc.VideoWidget", channel), videoWidgetBean), channel, 8000, 0);
    }

    public <T> void setManageShutDown(String devId, int channel, SystemManageShutDown manageShutDown, ConfigCallback<T> config) {
        setCallbacks.put("System.ManageShutDown", config);
        FunSDK.DevSetConfigByJson(userHandle, devId, "System.ManageShutDown", HandleConfigData.getSendData
                (BaseActivity.withChannel("System.ManageShutDown", channel), manageShutDown), channel, 8000, 0);
    }

    /**
     * Dispatches first on msg.what and then on msgContent.str. Within a case the checks are
     * separate ifs, but since the names are distinct, at most one of them fires for a message. Get
     * replies go to handleBeanResult with the class to parse into, and set replies go to
     * handleResult.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {

        try {
            switch (msg.what) {

                // results of config get requests
                case EUIMSG.DEV_GET_CONFIG:
                    // For example, a DEV_GET_CONFIG reply whose str is AVEnc.VideoWidget is parsed
                    // into a VideoWidgetBean and passed to the callback that getVideoWidget
                    // stored.
                    if ("AVEnc.VideoWidget".equals(msgContent.str))
                        handleBeanResult(getCallbacks.get("AVEnc.VideoWidget"), msg, msgContent, VideoWidgetBean.class);

                    if ("System.ManageShutDown".equals(msgContent.str))
                        handleBeanResult(getCallbacks.get("System.ManageShutDown"), msg, msgContent, SystemManageShutDown.class);

                    if ("FbExtraStateCtrl".equals(msgContent.str))
                        handleBeanResult(getCallbacks.get("FbExtraStateCtrl"), msg, msgContent, FbExtraStateCtrlBean.class);

                    // Language comes back as a plain String rather than a bean.
                    if ("General.Location.Language".equals(msgContent.str))
                        handleBeanResult(getCallbacks.get("General.Location.Language"), msg, msgContent, String.class);

                    if ("Dev.LP4GLedParameter".equals(msgContent.str))
                        handleBeanResult(getCallbacks.get("Dev.LP4GLedParameter"), msg, msgContent, LP4GLedParameterBean.class);

                    // Requested by getSystemInfo, which stores its callback under the same
                    // SystemInfo name.
                    if("SystemInfo".equals(msgContent.str))
                        handleBeanResult(getCallbacks.get("SystemInfo"), msg, msgContent, SystemInfoBean.class);

                    if ("fVideo.Volume".equals(msgContent.str))
                        handleBeanResult(getCallbacks.get("fVideo.Volume"), msg, msgContent, DevVolumeBean.class);

                    if ("fVideo.InVolume".equals(msgContent.str))
                        handleBeanResult(getCallbacks.get("fVideo.InVolume"), msg, msgContent, DevVolumeBean.class);

                    if("Camera.Param".equals(msgContent.str))
                        handleBeanResult(getCallbacks.get("Camera.Param"), msg, msgContent, CameraParamBean.class);

                    break;

                // results of general device commands
                case EUIMSG.DEV_CMD:
                    if ("ChannelTitle".equals(msgContent.str)) {
                        // seq 2 matches the value getChannelTitle sends and seq 1 the value
                        // setChannelTitle sends. A ChannelTitle reply with any other seq reaches
                        // no callback.
                        if (msgContent.seq == 2) {
                            handleBeanResult(getCallbacks.get("ChannelTitle"), msg, msgContent, String.class);
                        } else if (msgContent.seq == 1) {
                            handleResult(setCallbacks.get("ChannelTitle"), msg, msgContent);
                        }

                    }
                    if("TitleDot".equals(msgContent.str))
                        handleResult(setCallbacks.get("TitleDot"), msg, msgContent);

                    if ("MultiLanguage".equals(msgContent.str))
                        handleBeanResult(getCallbacks.get("MultiLanguage"), msg, msgContent, String.class);
                    break;

                // results of config set requests
                case EUIMSG.DEV_SET_CONFIG:
                    // Set replies are routed through handleResult, which takes no bean class.
                    if ("AVEnc.VideoWidget".equals(msgContent.str))
                        handleResult(setCallbacks.get("AVEnc.VideoWidget"), msg, msgContent);

                    if ("System.ManageShutDown".equals(msgContent.str))
                        handleResult(setCallbacks.get("System.ManageShutDown"), msg, msgContent);

                    if ("FbExtraStateCtrl".equals(msgContent.str))
                        handleResult(setCallbacks.get("FbExtraStateCtrl"), msg, msgContent);

                    if ("General.Location.Language".equals(msgContent.str))
                        handleResult(setCallbacks.get("General.Location.Language"), msg, msgContent);

                    if ("Dev.LP4GLedParameter".equals(msgContent.str))
                        handleResult(setCallbacks.get("Dev.LP4GLedParameter"), msg, msgContent);

                    if("fVideo.Volume".equals(msgContent.str))
                        handleResult(setCallbacks.get("fVideo.Volume"), msg, msgContent);

                    if ("fVideo.InVolume".equals(msgContent.str))
                        handleResult(setCallbacks.get("fVideo.InVolume"), msg, msgContent);

                    if("Camera.Param".equals(msgContent.str))
                        handleResult(setCallbacks.get("Camera.Param"), msg, msgContent);

                    break;

                // result of changing the stored device info
                case EUIMSG.DEV_CHANGE:
                    // Not filtered by name: every DEV_CHANGE message goes to the callback stored
                    // by changeDevInfo.
                    handleResult(setCallbacks.get("SysChangeDevInfo"), msg, msgContent);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            // An exception while handling is only printed, so the base handler below still runs.
            e.printStackTrace();
        }
        // The base class sees every message after this class has handled it, and its return value
        // is passed through unchanged.
        return super.OnFunSDKResult(msg, msgContent);

    }


    public <T> void getVideoWidget(String devId, int chnMask, ConfigCallback<T> config) {
        getCallbacks.put("AVEnc.VideoWidget", config);
        // chnMask is forwarded as given, and the 1024 and 8000 arguments are the same in each
        // config read here.
        FunSDK.DevGetConfigByJson(userHandle, devId, "AVEnc.VideoWidget", 1024, chnMask, 8000, 0);
    }

    public <T> void getManageShutDown(String devId, int chnMask, ConfigCallback<T> config) {
        getCallbacks.put("System.ManageShutDown", config);
        FunSDK.DevGetConfigByJson(userHandle, devId, "System.ManageShutDown", 1024, chnMask, 8000, 0);
    }

    public <T> void getLanguage(String devId, int chnMask, ConfigCallback<T> config) {
        getCallbacks.put("General.Location.Language", config);
        FunSDK.DevGetConfigByJson(userHandle, devId, "General.Location.Language", 1024, chnMask, 8000, 0);
    }

    public <T> void getFbExtraStateCtrl(String devId, int chnMask, ConfigCallback<T> config) {
        getCallbacks.put("FbExtraStateCtrl", config);
        FunSDK.DevGetConfigByJson(userHandle, devId, "FbExtraStateCtrl", 1024, chnMask, 8000, 0);
    }

    public <T> void getCameraParam(String devId, int chnMask, ConfigCallback<T> config) {
        getCallbacks.put("Camera.Param", config);
        FunSDK.DevGetConfigByJson(userHandle, devId, "Camera.Param", 1024, chnMask, 8000, 0);
    }

    public <T> void getVolume(String devId, int chnMask, ConfigCallback<T> config) {
        getCallbacks.put("fVideo.Volume", config);
        // Always reads channel 0 regardless of chnMask, which matches how setVolume addresses the
        // device.
        FunSDK.DevGetConfigByJson(userHandle, devId, "fVideo.Volume", 1024, 0, 8000, 0);
    }

    public <T> void getInVolume(String devId, int chnMask, ConfigCallback<T> config) {

        getCallbacks.put("fVideo.InVolume", config);
        FunSDK.DevGetConfigByJson(userHandle, devId, "fVideo.InVolume", 1024, 0, 8000, 0);
    }

    public <T> void getLP4GLedParameter(String devId, int chnMask, ConfigCallback<T> config) {
        getCallbacks.put("Dev.LP4GLedParameter", config);
        FunSDK.DevGetConfigByJson(userHandle, devId, "Dev.LP4GLedParameter", 1024, chnMask, 8000, 0);
    }


    public <T> void changeDevInfo(SDBDeviceInfo info, ConfigCallback<T> config) {
        setCallbacks.put("SysChangeDevInfo", config);
        // The device info struct is packed to bytes by ByteCodec, and the result comes back as
        // DEV_CHANGE.
        FunSDK.SysChangeDevInfo(userHandle, ByteCodec.pack(info), "", "", 0);
    }

    @Override
    public <T> void getSystemInfo(String devId, int chnMask, ConfigCallback<T> config) {
        getCallbacks.put("SystemInfo", config);
        // The reply is parsed as SystemInfoBean in OnFunSDKResult, and -1 is sent where the other
        // reads pass chnMask.
        FunSDK.DevGetConfigByJson(userHandle, devId, "SystemInfo", 1024, -1, 8000, 0);
    }
}
