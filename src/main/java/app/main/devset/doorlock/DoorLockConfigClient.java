/*
 * Sends get and set requests for named JSON documents to a device and matches each SDK answer to
 * its caller by a sequence number kept in a map. The constructor registers this object with the
 * SDK, and answers come back in OnFunSDKResult. That method removes the callback, so each callback
 * is called at most once. release forgets the waiting callbacks and unregisters.
 */
package app.main.devset.doorlock;

import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;

import java.util.HashMap;
import java.util.Map;

import app.base.ErrorMessageHelper;
import app.codec.ByteCodec;
import app.module.device.devconfig.ConfigCallback;

/**
 * Reads and writes the door-lock documents a device holds, through the device SDK. Each answer
 * goes once to its callback: the JSON of the document's value (null when the device sent none),
 * or the failure with the SDK's error text.
 */
public class DoorLockConfigClient implements IFunSDKResult {

    /** The lock's users, one list per way of opening (0 password, 1 fingerprint, 2 card). */
    public static final String AUTH_MANAGE = "Consumer.DoorLockAuthManage";
    /** The lock's temporary password with its valid period and count. */
    public static final String TEMP_PASSWORD = "Consumer.DoorLockTempPasswd";

    /**
     * SDK handle from the registration; it is 0 after release.
     */
    private int userId;
    private int nextSeq = 1;
    /**
     * Touched only under this object's lock, because OnFunSDKResult reads it outside the request
     * methods.
     */
    private final Map<Integer, ConfigCallback<? super String>> pending = new HashMap<>();

    public DoorLockConfigClient() {
        userId = FunSDK.GetId(0, this);
    }

    public synchronized void get(String devId, String name, ConfigCallback<? super String> callback) {
        // This number is sent with the request, and OnFunSDKResult finds the callback again by
        // msgContent.seq.
        int seq = nextSeq++;
        pending.put(seq, callback);
        FunSDK.DevGetConfigByJson(userId, devId, name, 8192, -1, 8000, seq);
    }

    /** Writes value (a bean or a list of beans) as the document name. */
    public synchronized void set(String devId, String name, Object value, ConfigCallback<? super String> callback) {
        int seq = nextSeq++;
        pending.put(seq, callback);
        // An ordered JSONObject keeps "Name" first. The sent document is {"Name": name, name:
        // value}, the same shape the reply is read from.
        JSONObject doc = new JSONObject(true);
        doc.put("Name", name);
        doc.put(name, JSON.toJSON(value));
        FunSDK.DevSetConfigByJson(userId, devId, name, doc.toJSONString(), -1, 8000, seq);
    }

    /** Drops the callbacks still waiting and the SDK registration (the screen is gone). */
    public synchronized void release() {
        pending.clear();
        if (userId != 0) {
            FunSDK.UnRegUser(userId);
            userId = 0;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Other messages, and answers without content, are ignored and leave their callbacks
        // waiting.
        if ((msg.what != EUIMSG.DEV_GET_CONFIG && msg.what != EUIMSG.DEV_SET_CONFIG) || msgContent == null) {
            return 0;
        }
        ConfigCallback<? super String> callback;
        synchronized (this) {
            callback = pending.remove(msgContent.seq);
        }
        if (callback == null) {
            return 0;
        }
        // A negative arg1 is an SDK error, and onFailed gets the message text for that code.
        if (msg.arg1 < 0) {
            callback.onFailed(msg, msgContent, ErrorMessageHelper.getErrorMessage(msg.arg1));
            return 0;
        }
        String value = null;
        String text = msgContent.pData == null ? null : ByteCodec.decodeUtf8Text(msgContent.pData);
        if (text != null && !text.trim().isEmpty()) {
            try {
                JSONObject reply = JSON.parseObject(text.trim());
                // The reply names its own key in "Name". The value under that key is passed on,
                // serialised again as JSON text.
                Object v = reply.get(reply.getString("Name"));
                value = v == null ? null : JSON.toJSONString(v);
            } catch (RuntimeException e) {
                callback.onFailed(msg, msgContent, e.getMessage());
                return 0;
            }
        }
        callback.onSuccess(value);
        return 0;
    }
}
