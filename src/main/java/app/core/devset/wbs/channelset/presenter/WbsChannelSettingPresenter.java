/*
 * Runs one base-station channel's settings over FunSDK. init reads the channel's video widget
 * config, the device-wide channel function list and the firmware state. OnFunSDKResult sorts every
 * answer by message type and config name into view calls. All requests use seq 0, so answers are
 * told apart only by msg.what and msgContent.str. saveConfig writes back the config kept from the
 * last widget read, and sendCommand remembers its command so that the answer can name it. deviceId
 * comes from ChannelConfig, and setChannel must run before init.
 */
package app.core.devset.wbs.channelset.presenter;

import android.content.Context;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.ChannelSystemFunction;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.VideoWidgetBean;

import app.base.BaseActivity;
import app.base.activity.presenter.ChannelConfig;
import app.codec.ByteCodec;
import app.core.devset.wbs.channelset.contract.WbsChannelSettingView;

/**
 * One channel of a base station: its name (the channel's AVEnc.VideoWidget title), which settings
 * it has (ChannelSystemFunction), its firmware (checked and upgraded through the SDK) and the
 * reboot / factory-reset commands of its camera.
 */
public class WbsChannelSettingPresenter extends ChannelConfig implements IFunSDKResult {
    private static final String VIDEO_WIDGET = "AVEnc.VideoWidget";
    private static final String CHANNEL_FUNCTION = "ChannelSystemFunction";
    private static final String MACHINE = "OPMachine";

    private final WbsChannelSettingView view;
    /**
     * Stays 0 until setChannel is called, so an early init reads channel 0.
     */
    private int channel;
    private int userId;
    private VideoWidgetBean config;
    private String pendingCommand;

    public WbsChannelSettingPresenter(WbsChannelSettingView view) {
        this.view = view;
    }

    private int userId() {
        // Every request goes through here, so the first one registers this object and, after
        // release has reset userId to 0, the next one registers again.
        userId = FunSDK.GetId(userId, this);
        return userId;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    /** Reads the channel's name, abilities and firmware state. */
    public void init(Context context) {
        FunSDK.DevGetConfigByJson(userId(), deviceId, VIDEO_WIDGET, 4096, channel, 8000, 0);
        // Channel -1 asks for the device-wide list; support for this channel is picked out per
        // item when the answer is parsed.
        FunSDK.DevGetConfigByJson(userId(), deviceId, CHANNEL_FUNCTION, 4096, -1, 8000, 0);
        FunSDK.DevCheckUpgradeAllNet(userId(), deviceId, 0);
    }

    /** The channel's camera has a version page of its own. */
    public boolean isShowGeneral() {
        return FunSDK.GetDevAbility(deviceId, "OtherFunction/SupportIPCVersionInfo") > 0;
    }

    public VideoWidgetBean getConfig() {
        return config;
    }

    public void saveConfig() {
        // Without a successful widget read there is nothing to write, so the save fails at once.
        if (config == null) {
            view.onSaveResult(false);
            return;
        }
        FunSDK.DevSetConfigByJson(userId(), deviceId, VIDEO_WIDGET,
                HandleConfigData.getSendData(BaseActivity.withChannel(VIDEO_WIDGET, channel), "0x01", config), channel, 8000, 0);
    }

    public void startUpgrade() {
        FunSDK.DevStartUpgradeIPC(userId(), deviceId, channel, 0, 8000, 0);
    }

    /** RebootDev or ResetConfig, for the channel's camera. */
    public void sendCommand(String command) {
        // A second command sent before the first is answered replaces this, and both answers then
        // report the second.
        pendingCommand = command;
        JSONObject action = new JSONObject();
        action.put("Action", command);
        FunSDK.DevCmdGeneral(userId(), deviceId, 1450, MACHINE, 1024, 8000,
                HandleConfigData.getSendData(MACHINE, "0x01", action).getBytes(), channel, 0);
    }

    public void release() {
        if (userId != 0) {
            // Reset to 0 so that a later request registers again instead of using the released id.
            FunSDK.UnRegUser(userId);
            userId = 0;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        String name = msgContent == null ? null : msgContent.str;
        switch (msg.what) {
            case EUIMSG.DEV_GET_CONFIG:
                // Any failed read reports false, whichever config it was for.
                if (msg.arg1 < 0 || msgContent.pData == null) {
                    view.onRequestFinished(false);
                } else if (VIDEO_WIDGET.equals(name)) {
                    onVideoWidget(ByteCodec.decodeUtf8Text(msgContent.pData));
                } else if (CHANNEL_FUNCTION.equals(name)) {
                    ChannelSystemFunction function = new ChannelSystemFunction();
                    if (function.parseJson(ByteCodec.decodeUtf8Text(msgContent.pData))) {
                        if (function.isSupport("SupportHumanDetection", channel)) {
                            view.showHumanDetectionItem();
                        }
                        if (function.isSupport("SupportSmartAlarm", channel)) {
                            view.showDyncAlarmItem();
                        }
                        // Reached on every successful parse, so the restart items are shown or
                        // hidden explicitly.
                        view.showRestartItems(function.isSupport("SupportRebootIPC", channel));
                    }
                }
                break;
            case EUIMSG.DEV_SET_CONFIG:
                if (VIDEO_WIDGET.equals(name)) {
                    view.onSaveResult(msg.arg1 >= 0);
                }
                break;
            case EUIMSG.CHECK_UPGRADE:
                if (msg.arg1 >= 0) {
                    // arg1 1 gives (true, false), 0 gives (false, true), and a negative result
                    // shows nothing.
                    view.showUpdateState(msg.arg1 > 0, msg.arg1 == 0);
                }
                break;
            case EUIMSG.IPC_UPGRADE_START:
                if (msg.arg1 < 0) {
                    view.onUpgradeError(msg.arg1);
                } else {
                    // A started upgrade is reported as stage 10, the done stage, with arg1 passed
                    // as progress.
                    view.onUpgradeProgress(10, msg.arg1);
                }
                break;
            case EUIMSG.UPGRADE_PROGRESS:
                // arg2 carries the stage (download, upload, upgrade) and arg1 its progress or
                // error.
                view.onUpgradeProgress(msg.arg2, msg.arg1);
                break;
            case EUIMSG.DEV_CMD:
                // Only machine commands are handled; other general command answers are ignored.
                if (MACHINE.equals(name)) {
                    if (msg.arg1 >= 0) {
                        view.onConfigResult(pendingCommand);
                    } else {
                        view.onRequestFinished(false);
                    }
                }
                break;
            default:
        }
        return 0;
    }

    private void onVideoWidget(String json) {
        JSONObject reply = JSON.parseObject(json);
        // The reply's "Name" field holds the key under which the config itself sits.
        Object value = reply.get(reply.getString("Name"));
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            // Takes the element for this channel, or the first when the index is out of range;
            // channel 2 with a one-element array takes element 0, and an empty array yields null.
            value = array.isEmpty() ? null : array.get(channel >= 0 && channel < array.size() ? channel : 0);
        }
        if (value instanceof JSONObject) {
            config = JSON.toJavaObject((JSONObject) value, VideoWidgetBean.class);
            if (config.getChannelTitle() != null) {
                view.setChannelName(config.getChannelTitle().getName());
            }
        }
        // When this reply held no object, config keeps any earlier read's value and the result
        // follows that.
        view.onRequestFinished(config != null);
    }
}
