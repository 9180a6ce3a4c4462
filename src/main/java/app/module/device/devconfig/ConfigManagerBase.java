/*
 * Ties a config helper to FunSDK replies. The constructor registers the object under a handle,
 * each request stores its callback in a map keyed by config name, and replies come back through
 * OnFunSDKResult. Subclasses route each reply to handleBeanResult or handleResult with the
 * callback found under the reply's name, then call the base OnFunSDKResult so that callback is
 * dropped. The maps keep one callback per name, so a second request for the same config before the
 * first reply replaces the first callback.
 */
package app.module.device.devconfig;

import android.os.Message;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;

import java.util.HashMap;
import java.util.Map;

import app.base.ErrorMessageHelper;
import app.codec.ByteCodec;

/**
 * Base of the config helpers: registers itself with FunSDK under userHandle, keeps one pending
 * read callback and one pending write callback per config name, and turns an SDK reply into a
 * callback (parsed bean or plain result on success, error text on failure).
 */
public class ConfigManagerBase implements IFunSDKResult {

    /**
     * The handle from FunSDK.GetId; every request passes it so that the replies reach this object.
     */
    protected int userHandle;
    protected final Map<String, ConfigCallback> getCallbacks = new HashMap<>();
    protected final Map<String, ConfigCallback> setCallbacks = new HashMap<>();

    public ConfigManagerBase() {
        // userHandle is still 0 when passed in; the handle returned is the one later requests use.
        userHandle = FunSDK.GetId(userHandle, this);
    }

    /** Reads SystemInfo of the channels in chnMask; the reply goes to the callback kept for it. */
    public <T> void getSystemInfo(String devId, int chnMask, ConfigCallback<T> config) {
        // Stored before the request is sent, so even a fast reply finds its callback.
        getCallbacks.put("SystemInfo", config);
        FunSDK.DevGetConfigByJson(userHandle, devId, "SystemInfo", 1024, chnMask, 8000, 0);
    }

    /**
     * Called after the subclass has routed a reply: the callback answered by it is no longer
     * pending (reads come as 5128, writes as 5129, general commands as 5131).
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msgContent != null && msgContent.str != null) {
            // A reply's str holds the config name the callbacks were stored under; a DEV_CMD reply
            // clears that name from both maps.
            if (msg.what == EUIMSG.DEV_GET_CONFIG || msg.what == EUIMSG.DEV_CMD) {
                getCallbacks.remove(msgContent.str);
            }
            if (msg.what == EUIMSG.DEV_SET_CONFIG || msg.what == EUIMSG.DEV_CMD) {
                setCallbacks.remove(msgContent.str);
            }
        }
        return 0;
    }

    /** A read reply: the value under the config name parsed as cls (a List of cls for an array). */
    @SuppressWarnings("unchecked")
    protected <T> void handleBeanResult(ConfigCallback<T> callback, Message msg, MsgContent msgContent, Class<?> cls) {
        if (callback == null) {
            return;
        }
        // A negative arg1 is the SDK error code, which ErrorMessageHelper turns into text.
        if (msg.arg1 < 0) {
            callback.onFailed(msg, msgContent, ErrorMessageHelper.getErrorMessage(msg.arg1));
            return;
        }
        // The payload is decoded as UTF-8 JSON text; with no payload, null is handed to the
        // parser.
        String json = msgContent.pData == null ? null : ByteCodec.decodeUtf8Text(msgContent.pData);
        HandleConfigData<T> data = new HandleConfigData<>();
        // A parse that fails turns a successful reply into onFailed, with the error text for its
        // non-negative arg1.
        if (data.getDataObj(json, cls)) {
            callback.onSuccess(data.getObj());
        } else {
            callback.onFailed(msg, msgContent, ErrorMessageHelper.getErrorMessage(msg.arg1));
        }
    }

    /** A write or command reply: success carries no value. */
    protected <T> void handleResult(ConfigCallback<T> callback, Message msg, MsgContent msgContent) {
        if (callback == null) {
            return;
        }
        if (msg.arg1 < 0) {
            callback.onFailed(msg, msgContent, ErrorMessageHelper.getErrorMessage(msg.arg1));
        } else {
            // Success passes null, so callbacks for writes and commands must not expect a value.
            callback.onSuccess(null);
        }
    }
}
