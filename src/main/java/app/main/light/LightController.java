package app.main.light;

import android.content.Context;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;

import app.codec.ByteCodec;

/**
 * The light of a camera channel, kept in the device config configName(): reads its "WorkMode"
 * and switches it between modeOn() and "Close". The subclasses name the config of their light.
 */
public abstract class LightController implements IFunSDKResult {
    public interface OnLightStateListener {
        void onLightState(String devId, int channel, boolean on);
    }

    protected final Context context;
    protected final String devId;
    private final int userId;
    private JSONObject config;
    private OnLightStateListener listener;

    protected LightController(Context context, String devId) {
        this.context = context;
        this.devId = devId;
        this.userId = FunSDK.GetId(0, this);
    }

    /** The device config holding the light's settings. */
    protected abstract String configName();

    /** The WorkMode that switches the light on. */
    protected String modeOn() {
        return "KeepOpen";
    }

    public String getDevId() {
        return devId;
    }

    public void setOnLightStateListener(OnLightStateListener listener) {
        this.listener = listener;
    }

    /** Reads the light's settings of the channel; the state goes to the listener. */
    public void requestState(int channel) {
        FunSDK.DevGetConfigByJson(userId, devId, configName(), 4096, channel, 8000, channel);
    }

    /** Switches the light of the channel on or off (after its settings were read). */
    public boolean setLightOn(int channel, boolean on) {
        if (config == null) {
            return false;
        }
        JSONObject settings = config.getJSONObject(configName());
        if (settings == null) {
            return false;
        }
        settings.put("WorkMode", on ? modeOn() : "Close");
        FunSDK.DevSetConfigByJson(userId, devId, configName(), config.toJSONString(), channel, 8000, channel);
        return true;
    }

    public boolean isLightOn() {
        JSONObject settings = config == null ? null : config.getJSONObject(configName());
        return settings != null && !"Close".equals(settings.getString("WorkMode"));
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what == EUIMSG.DEV_GET_CONFIG && configName().equals(msgContent.str) && msg.arg1 >= 0
                && msgContent.pData != null) {
            try {
                config = JSON.parseObject(ByteCodec.decodeUtf8Text(msgContent.pData));
            } catch (JSONException e) {
                config = null;
            }
            if (listener != null && config != null) {
                listener.onLightState(devId, msgContent.seq, isLightOn());
            }
        }
        return 0;
    }
}
