/*
 * Presenter for a base-station settings screen. Every request goes out through FunSDK under the
 * user id that userId() registers on first use, and every answer comes back to OnFunSDKResult,
 * which reports to the screen through DevSettingListener. A rename writes the new name into the
 * cached SDBDeviceInfo bytes and sends the whole packed record. loadChannels fetches
 * ChannelSystemFunction; until that answer is parsed, isIdrChannel answers false.
 */
package app.core.module.wbs.presenter;

import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.ChannelSystemFunction;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.DataCenter;

import app.base.activity.presenter.ChannelConfig;
import app.codec.ByteCodec;
import app.core.module.connect.ConnectionManager;
import app.core.module.wbs.listener.DevSettingListener;
import app.devicelist.share.ChannelWakeController;

/**
 * Base-station settings: the device's name (renamed through the account's device list), its
 * channels (state, which are doorbells from ChannelSystemFunction, deleting one) and the channel
 * the user picked.
 */
public class WbsDevSettingPresenter extends ChannelConfig implements IFunSDKResult {
    private static final String CHANNEL_FUNCTION = "ChannelSystemFunction";
    private static final String DELETE_CHANNEL = "OPDelDigitalChannel";

    private final DevSettingListener view;
    private ChannelSystemFunction channelFunction;
    /**
     * -1 until selectChannel is called.
     */
    private int selectedChannel = -1;
    private int userId;

    public WbsDevSettingPresenter(DevSettingListener view) {
        this.view = view;
    }

    /**
     * Hands the current id back to GetId together with this presenter as the result handler. The
     * id is 0 before the first call and again after release.
     */
    private int userId() {
        userId = FunSDK.GetId(userId, this);
        return userId;
    }

    public String getDeviceName() {
        SDBDeviceInfo info = DataCenter.getInstance().findDeviceInfo(deviceId);
        return info == null ? "" : info.getDevName();
    }

    public void renameDevice(String name) {
        SDBDeviceInfo info = DataCenter.getInstance().findDeviceInfo(deviceId);
        if (info == null) {
            view.onModifyNameResult(false);
            return;
        }
        // The name field is zeroed first, so a shorter new name leaves no bytes of the old one
        // behind.
        java.util.Arrays.fill(info.st_1_Devname, (byte) 0);
        ByteCodec.copyStringTo(info.st_1_Devname, name);
        // The cached record already carries the new name at this point; the DEV_CHANGE answer then
        // copies the server's name bytes over it.
        FunSDK.SysChangeDevInfo(userId(), ByteCodec.pack(info), "", "", 0);
    }

    /** Asks the channels' states (reported to the wake listeners) and which channels are doorbells. */
    public void loadChannels() {
        ConnectionManager.getInstance().connect(deviceId);
        ChannelWakeController.getInstance().queryDeviceState(deviceId);
        // The answer is recognised in OnFunSDKResult by the config name in msgContent.str.
        FunSDK.DevGetConfigByJson(userId(), deviceId, CHANNEL_FUNCTION, 4096, -1, 8000, 0);
    }

    public void selectChannel(int channel) {
        selectedChannel = channel;
    }

    public int getSelectedChannel() {
        return selectedChannel;
    }

    /**
     * False before the ChannelSystemFunction answer has been parsed, and false for any channel it
     * does not mark as a doorbell.
     */
    public boolean isIdrChannel(int channel) {
        return channelFunction != null && channelFunction.isSupport("IsDoorBell", channel);
    }

    public void deleteChannel(int channel) {
        JSONObject data = new JSONObject();
        data.put("Channel", channel);
        // The result comes back as DEV_CMD carrying the command name, which the handler checks
        // before reporting to the screen.
        FunSDK.DevCmdGeneral(userId(), deviceId, 1450, DELETE_CHANNEL, 1024, 8000,
                HandleConfigData.getSendData(DELETE_CHANNEL, "0x01", data).getBytes(), -1, 0);
    }

    /**
     * Unregisters only when an id was obtained. Resetting to 0 lets a later request register a
     * fresh id through userId().
     */
    public void release() {
        if (userId != 0) {
            FunSDK.UnRegUser(userId);
            userId = 0;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case EUIMSG.DEV_CHANGE:
                // Only a successful answer that carries a record updates the cache. Only the name
                // bytes are copied, for the full length of the cached field.
                if (msg.arg1 >= 0 && msgContent != null && msgContent.pData != null) {
                    SDBDeviceInfo changed = new SDBDeviceInfo();
                    ByteCodec.unpack(changed, msgContent.pData);
                    SDBDeviceInfo info = DataCenter.getInstance().findDeviceInfo(deviceId);
                    if (info != null) {
                        System.arraycopy(changed.st_1_Devname, 0, info.st_1_Devname, 0, info.st_1_Devname.length);
                    }
                }
                // Reported for every DEV_CHANGE, whether or not the cache was updated.
                view.onModifyNameResult(msg.arg1 >= 0);
                break;
            case EUIMSG.DEV_GET_CONFIG:
                if (msgContent != null && CHANNEL_FUNCTION.equals(msgContent.str) && msg.arg1 >= 0) {
                    ChannelSystemFunction function = new ChannelSystemFunction();
                    // A failed parse keeps the previous channel function, so isIdrChannel keeps
                    // giving its earlier answers.
                    if (function.parseJson(ByteCodec.decodeUtf8Text(msgContent.pData))) {
                        channelFunction = function;
                    }
                }
                break;
            case EUIMSG.DEV_CMD:
                if (msgContent != null && DELETE_CHANNEL.equals(msgContent.str)) {
                    view.onDeleteDeviceResult(msg.arg1 >= 0);
                }
                break;
            default:
        }
        return 0;
    }
}
