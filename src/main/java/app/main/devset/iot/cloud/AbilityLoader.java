/*
 * Requests the IOT.AbilityNew config from a device and passes the result to the listener once.
 * load registers this object with FunSDK for the request. OnFunSDKResult picks the matching reply
 * and reports either success, with the config's value serialized again as JSON text, or failure,
 * with an error message for the SDK code. It then unregisters and resets the handle, so each load
 * registers afresh.
 */
package app.main.devset.iot.cloud;

import android.content.Context;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;

import app.base.ErrorMessageHelper;
import app.codec.ByteCodec;

/**
 * The IoT abilities of a gateway that runs its IoT side through the server: the list of
 * accessory kinds for the device's product id (its "IOT.AbilityNew" document), given to the
 * listener as JSON text.
 */
public class AbilityLoader implements IFunSDKResult {
    private static final String CONFIG = "IOT.AbilityNew";

    public enum RequestType {
        GET_IOT_ABILITY
    }

    public interface Listener {
        void onAbilityResult(boolean success, String result, String message, RequestType requestType);
    }

    private final Context context;
    private final Listener listener;
    private int userId;

    public AbilityLoader(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Reads the abilities of devId (a device of product pid: the device answers for its own). */
    public void load(String devId, String pid) {
        // Registers anew on every load, since each answer unregisters the handle.
        userId = FunSDK.GetId(userId, this);
        FunSDK.DevGetConfigByJson(userId, devId, CONFIG, 8192, -1, 8000, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what != EUIMSG.DEV_GET_CONFIG || msgContent == null || !CONFIG.equals(msgContent.str)) {
            return 0;
        }
        // A negative code and missing data both count as failure; the message is derived from the
        // code.
        if (msg.arg1 < 0 || msgContent.pData == null) {
            listener.onAbilityResult(false, null, ErrorMessageHelper.getErrorMessage(msg.arg1), RequestType.GET_IOT_ABILITY);
        } else {
            // The payload sits under the config's own name; a reply without it is reported as
            // failure with no message.
            Object list = JSON.parseObject(ByteCodec.decodeUtf8Text(msgContent.pData)).get(CONFIG);
            listener.onAbilityResult(list != null, list == null ? null : JSON.toJSONString(list),
                    null, RequestType.GET_IOT_ABILITY);
        }
        // Released after each answer, so the next load starts from a fresh handle.
        FunSDK.UnRegUser(userId);
        userId = 0;
        return 0;
    }
}
