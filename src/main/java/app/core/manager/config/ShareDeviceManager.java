/*
 * Reads a channel's SystemFunction config from the device and keeps the parsed object under the
 * key "devId_channel". getConfig either answers from that cache at once or sends a request tagged
 * with a fresh sequence number, keeping the key and the callback under that number. OnFunSDKResult
 * finds both by the answer's seq, caches a successful parse and calls back. Failed answers are not
 * cached, so the next getConfig call with a callback asks the device again.
 */
package app.core.manager.config;

import android.os.Message;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;

import java.util.HashMap;
import java.util.Map;

import app.codec.ByteCodec;

/**
 * The functions a device channel reports ("SystemFunction"), read once and kept for the app's
 * lifetime per "devId_channel", so that panels of shared devices can look them up without asking
 * the device again.
 */
public class ShareDeviceManager implements IFunSDKResult {
    private static final String CONFIG = "SystemFunction";
    private static ShareDeviceManager instance;

    public interface ConfigCallback {
        /** result below 0: the device refused or did not answer; data is then null. */
        void onResult(int result, JSONObject data);
    }

    /**
     * Holds only successful answers, and entries are never removed.
     */
    private final Map<String, JSONObject> configs = new HashMap<>();
    /**
     * Map seq to the pending key and callback; both entries are removed as soon as the matching
     * answer arrives.
     */
    private final SparseArray<String> requests = new SparseArray<>();
    private final SparseArray<ConfigCallback> callbacks = new SparseArray<>();
    private int userId;
    /**
     * Each request gets its own number, so two calls for the same key before any answer send two
     * separate requests.
     */
    private int nextSeq = 1;

    public static synchronized ShareDeviceManager getInstance() {
        if (instance == null) {
            instance = new ShareDeviceManager();
        }
        return instance;
    }

    private ShareDeviceManager() {
        // Registers this object for SDK answers; the returned handle is passed with every request.
        userId = FunSDK.GetId(userId, this);
    }

    /**
     * The kept functions of the channel, or null. With a callback, the device is asked when none
     * are kept and the callback gets the answer (or the kept ones at once).
     */
    public JSONObject getConfig(String devId, int channel, ConfigCallback callback) {
        // For example, device "abc" on channel 0 gives the key "abc_0". A null devId gives
        // "null_0", which is looked up but never requested.
        String key = devId + "_" + channel;
        JSONObject known = configs.get(key);
        if (callback != null) {
            if (known != null) {
                // A cache hit calls back on the caller's thread before getConfig returns.
                callback.onResult(0, known);
            } else if (devId != null) {
                int seq = nextSeq++;
                requests.put(seq, key);
                callbacks.put(seq, callback);
                // Without a callback no request is sent, and the method only returns what is
                // already cached.
                FunSDK.DevGetConfigByJson(userId, devId, CONFIG, 4096, channel, 8000, seq);
            }
        }
        return known;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what != EUIMSG.DEV_GET_CONFIG || msgContent == null) {
            return 0;
        }
        String key = requests.get(msgContent.seq);
        ConfigCallback callback = callbacks.get(msgContent.seq);
        // Both entries are removed before the check, so a repeated or unknown seq finds null and
        // returns without calling back.
        requests.remove(msgContent.seq);
        callbacks.remove(msgContent.seq);
        if (key == null) {
            return 0;
        }
        JSONObject data = null;
        if (msg.arg1 >= 0 && msgContent.pData != null) {
            try {
                JSONObject answer = JSON.parseObject(ByteCodec.decodeUtf8Text(msgContent.pData));
                // Only the object under "SystemFunction" is kept; an answer without it gives null
                // and counts as a failure.
                data = answer == null ? null : answer.getJSONObject(CONFIG);
            } catch (Exception e) {
                data = null;
            }
            if (data != null) {
                configs.put(key, data);
            }
        }
        if (callback != null) {
            // The result is 0 on success; otherwise arg1 capped at -1. For example, arg1 = 0 with
            // an unparsable payload gives -1, and arg1 = -5 stays -5.
            callback.onResult(data != null ? 0 : Math.min(msg.arg1, -1), data);
        }
        return 0;
    }
}
