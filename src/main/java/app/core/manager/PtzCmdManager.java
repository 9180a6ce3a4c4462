/*
 * Reads and writes a channel's flip and mirror settings through FunSDK and caches them per channel
 * key. requestCmd answers from the cache unless a forced read is pending, and setFlipMirror always
 * sends a write. Each request's sequence number maps back to its key, so OnFunSDKResult can tell a
 * read from a save, update the cache and tell the single listener. The query helpers only read the
 * cache and never ask the device.
 */
package app.core.manager;

import android.os.Message;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.UartPTZControlCmd;

import java.util.HashMap;
import java.util.Map;

/**
 * PTZ flip and mirror of each device channel ("Uart.PTZControlCmd"): a flipped picture swaps the
 * camera's up and down, a mirrored one its left and right. The last state read or saved is kept
 * per "devId_channel" for the app's lifetime, and each answer is reported to the listener under
 * that key. multiChannel: the channel is addressed by its number (base station channels);
 * otherwise the request goes to the device itself.
 */
public class PtzCmdManager implements IFunSDKResult {
    /**
     * Serves as both the config name of each request and the key of the JSON sent and read.
     */
    private static final String CONFIG = "Uart.PTZControlCmd";
    private static final int TIMEOUT = 8000;
    private static PtzCmdManager instance;

    public interface OnPtzCmdListener {
        /** cmd is null when the device has none; result is the device's code (below 0: failed). */
        void onPtzCmdResult(String key, UartPTZControlCmd cmd, int result);

        /** A setFlipMirror was saved, or not; panels without a save message ignore it. */
        default void onSaveResult(boolean success) {
        }
    }

    /**
     * Handle from FunSDK.GetId with this object registered, so answers to requests sent with it
     * arrive in OnFunSDKResult.
     */
    private int userId;
    /**
     * Grows by one per request, and the seq sent with a request comes back in MsgContent.seq to
     * show what it was for.
     */
    private int nextSeq = 1;
    /**
     * Pending reads: seq to channel key.
     */
    private final SparseArray<String> readRequests = new SparseArray<>();
    /**
     * Pending saves: seq to channel key, while pendingSaves holds the state to cache if that save
     * succeeds.
     */
    private final SparseArray<String> saveRequests = new SparseArray<>();
    private final SparseArray<UartPTZControlCmd> pendingSaves = new SparseArray<>();
    /**
     * Last known state per key; for example key("X", 2) gives "X_2". Entries are never removed.
     */
    private final Map<String, UartPTZControlCmd> commands = new HashMap<>();
    /**
     * Only one listener is kept: setting another replaces it, so answers go to whoever set it
     * last.
     */
    private OnPtzCmdListener listener;
    private boolean forceRequest;

    public static synchronized PtzCmdManager getInstance() {
        if (instance == null) {
            instance = new PtzCmdManager();
        }
        return instance;
    }

    private PtzCmdManager() {
        userId = FunSDK.GetId(userId, this);
    }

    private static String key(String devId, int channel) {
        return devId + "_" + channel;
    }

    public void setListener(OnPtzCmdListener listener) {
        this.listener = listener;
    }

    /** With force set, the next requestCmd asks the device even when the state is known. */
    public void setForceRequest(boolean force) {
        forceRequest = force;
    }

    /** Reports the channel's state: the known one, or the device's answer. */
    public void requestCmd(String devId, int channel, boolean multiChannel) {
        String key = key(devId, channel);
        UartPTZControlCmd known = commands.get(key);
        // A cached state is reported at once, synchronously, with result 0.
        if (known != null && !forceRequest) {
            if (listener != null) {
                listener.onPtzCmdResult(key, known, 0);
            }
            return;
        }
        // Cleared before sending, so the force bypasses the cache for just this one request.
        forceRequest = false;
        int seq = nextSeq++;
        readRequests.put(seq, key);
        // Without multiChannel the channel goes out as -1, while the cache is still keyed by the
        // given channel.
        FunSDK.DevGetConfigByJson(userId, devId, CONFIG, 1024, multiChannel ? channel : -1, TIMEOUT, seq);
    }

    /** Keeps cmd as the channel's state without sending it. */
    public void saveCmd(String devId, int channel, UartPTZControlCmd cmd) {
        commands.put(key(devId, channel), cmd);
    }

    /** Saves flip and mirror on the device as the user's own setting. */
    public void setFlipMirror(String devId, int channel, boolean flip, boolean mirror, boolean multiChannel) {
        // The local copy matches the JSON sent and becomes the cached state only when the device
        // accepts it.
        UartPTZControlCmd cmd = new UartPTZControlCmd();
        cmd.setModifyCfg(true);
        cmd.setFlipOperation(flip);
        cmd.setMirrorOperation(mirror);
        JSONObject settings = new JSONObject();
        settings.put("ModifyCfg", true);
        settings.put("FlipOperation", flip);
        settings.put("MirrorOperation", mirror);
        JSONObject request = new JSONObject();
        request.put("Name", CONFIG);
        request.put(CONFIG, settings);
        int seq = nextSeq++;
        // Both entries are stored before sending so the answer can be matched whenever it arrives.
        saveRequests.put(seq, key(devId, channel));
        pendingSaves.put(seq, cmd);
        FunSDK.DevSetConfigByJson(userId, devId, CONFIG, request.toJSONString(),
                multiChannel ? channel : -1, TIMEOUT, seq);
    }

    /** Mirror state last known for the device's first channel (false when unknown). */
    public boolean isDefaultMirror(String devId) {
        return getMirrorState(devId, 0);
    }

    public boolean getMirrorState(String devId, int channel) {
        UartPTZControlCmd cmd = commands.get(key(devId, channel));
        return cmd != null && cmd.isMirrorOperation();
    }

    /** A mirrored picture swaps left and right; defaultValue while the state is unknown. */
    public boolean isLeftRightReversed(String devId, int channel, boolean defaultValue) {
        UartPTZControlCmd cmd = commands.get(key(devId, channel));
        // Unlike the other queries, the caller chooses the answer while the state is unknown.
        return cmd != null ? cmd.isMirrorOperation() : defaultValue;
    }

    /** A flipped picture swaps up and down (false while the state is unknown). */
    public boolean isUpDownReversed(String devId, int channel) {
        UartPTZControlCmd cmd = commands.get(key(devId, channel));
        return cmd != null && cmd.isFlipOperation();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        String readKey = readRequests.get(ex.seq);
        String saveKey = saveRequests.get(ex.seq);
        UartPTZControlCmd saved = pendingSaves.get(ex.seq);
        // All three entries for the seq are removed, so a finished request leaves nothing behind;
        // an answer with an unknown seq finds no key and is ignored.
        readRequests.remove(ex.seq);
        saveRequests.remove(ex.seq);
        pendingSaves.remove(ex.seq);
        if (readKey != null) {
            // A negative code skips parsing, so the cache keeps its old state, yet the listener
            // still gets null with that code.
            UartPTZControlCmd cmd = msg.arg1 < 0 ? null : parse(ex.pData);
            if (cmd != null) {
                commands.put(readKey, cmd);
            }
            if (listener != null) {
                listener.onPtzCmdResult(readKey, cmd, msg.arg1);
            }
        } else if (saveKey != null) {
            boolean success = msg.arg1 >= 0;
            if (success) {
                commands.put(saveKey, saved);
            }
            if (listener != null) {
                // onSaveResult comes first; after it, a failed save reports the state cached
                // before the save, which may be null.
                listener.onSaveResult(success);
                listener.onPtzCmdResult(saveKey, success ? saved : commands.get(saveKey), msg.arg1);
            }
        }
        return 0;
    }

    /** {"Uart.PTZControlCmd": {"ModifyCfg": .., "FlipOperation": .., "MirrorOperation": ..}}. */
    private static UartPTZControlCmd parse(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            JSONObject answer = JSON.parseObject(new String(data).trim());
            for (String name : answer.keySet()) {
                // Any name beginning with CONFIG is accepted, and the first one with usable
                // settings wins.
                if (!name.startsWith(CONFIG)) {
                    continue;
                }
                Object value = answer.get(name);
                // Settings may come as an object or as an array whose first element is used; an
                // empty array or any other value moves on to the next name.
                JSONObject settings = value instanceof JSONArray && !((JSONArray) value).isEmpty()
                        ? ((JSONArray) value).getJSONObject(0)
                        : value instanceof JSONObject ? (JSONObject) value : null;
                if (settings != null) {
                    UartPTZControlCmd cmd = new UartPTZControlCmd();
                    // A missing field reads as false.
                    cmd.setModifyCfg(settings.getBooleanValue("ModifyCfg"));
                    cmd.setFlipOperation(settings.getBooleanValue("FlipOperation"));
                    cmd.setMirrorOperation(settings.getBooleanValue("MirrorOperation"));
                    return cmd;
                }
            }
        } catch (RuntimeException e) {
            // Malformed JSON ends in null, reported the same way as a device without the config.
            e.printStackTrace();
        }
        return null;
    }
}
