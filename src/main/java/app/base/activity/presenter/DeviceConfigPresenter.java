/*
 * userId() registers a FunSDK user id on first use, linking the SDK's replies to OnFunSDKResult.
 * release unregisters it, and the next request registers again. Requests are asynchronous:
 * getConfig and setConfig return at once, and the outcome arrives later, keyed by the plain config
 * name. Replies are routed by msg.what and by the sign of arg1.
 */
package app.base.activity.presenter;

import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;

import app.base.BaseActivity;
import app.codec.ByteCodec;

/**
 * A channel-screen presenter that reads and writes device configuration documents (JSON) through
 * the device SDK. Replies come back by config name: onConfigLoaded with the document's value,
 * onConfigSaved when a write succeeded, onConfigFailed with the SDK's error code otherwise.
 */
public abstract class DeviceConfigPresenter extends ChannelConfig implements IFunSDKResult {
    /**
     * 0 means not registered; release sets it back to 0.
     */
    private int userId;

    protected final int userId() {
        // The stored id and this presenter are passed to FunSDK.GetId, and whatever id it returns
        // is kept.
        userId = FunSDK.GetId(userId, this);
        return userId;
    }

    /** Reads config name of channel (-1: the device's own). */
    protected void getConfig(String name, int channel) {
        // The value arrives later as a DEV_GET_CONFIG reply in OnFunSDKResult, not as a return
        // value.
        FunSDK.DevGetConfigByJson(userId(), deviceId, name, 1024, channel, 8000, 0);
    }

    /** Writes value (a bean, list or JSON) as config name of channel (-1: the device's own). */
    protected void setConfig(String name, int channel, Object value) {
        // The payload's name comes from BaseActivity.withChannel(name, channel), while the call
        // itself passes the plain name, which is what the reply is keyed by.
        FunSDK.DevSetConfigByJson(userId(), deviceId, name,
                HandleConfigData.getSendData(BaseActivity.withChannel(name, channel), "0x01", value), channel, 8000, 0);
    }

    protected abstract void onConfigLoaded(String name, Object value);

    protected abstract void onConfigSaved(String name);

    protected abstract void onConfigFailed(String name, int error);

    /** Stops the replies still on their way from reaching this presenter. */
    public void release() {
        // Does nothing when not registered, so calling release twice is harmless.
        if (userId != 0) {
            FunSDK.UnRegUser(userId);
            userId = 0;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Messages of other types, and replies without a name, are ignored.
        if (msgContent == null || msgContent.str == null
                || (msg.what != EUIMSG.DEV_GET_CONFIG && msg.what != EUIMSG.DEV_SET_CONFIG)) {
            return 0;
        }
        String name = msgContent.str;
        // A negative arg1 counts as an error for both reads and writes, and its value is passed on
        // as the code.
        if (msg.arg1 < 0) {
            onConfigFailed(name, msg.arg1);
        } else if (msg.what == EUIMSG.DEV_SET_CONFIG) {
            onConfigSaved(name);
        } else {
            Object value = null;
            // A missing or empty payload gives onConfigLoaded(name, null).
            String json = msgContent.pData == null ? null : ByteCodec.decodeUtf8Text(msgContent.pData);
            if (json != null && !json.isEmpty()) {
                JSONObject reply = JSON.parseObject(json);
                String fullName = reply.getString("Name");
                // Example: for a request "A", a reply whose "Name" is "A.x" and holds key "A.x"
                // yields reply["A.x"]. If "Name" is absent or names no key in the reply,
                // reply["A"] is read.
                value = reply.get(fullName != null && reply.containsKey(fullName) ? fullName : name);
            }
            onConfigLoaded(name, value);
        }
        return 0;
    }
}
