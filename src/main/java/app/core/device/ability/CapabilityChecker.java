/*
 * Lazily created singleton registered with the SDK once, at construction. A request stores its
 * device, channel and name under a new seq and asks the SDK for the JSON document. The answer is
 * matched by seq, parsed according to its name, cached under a key and handed to the listeners in
 * order. hasAbility reads the cached channel document or falls back to the SDK's ability table.
 */
package app.core.device.ability;

import android.os.Message;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.ChannelSystemFunction;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SystemFunctionBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.codec.ByteCodec;

/**
 * Abilities of a device and its channels: fetches the "SystemFunction" (whole device) and
 * "ChannelSystemFunction" (per channel) documents, keeps them, and tells the listeners when one
 * arrives.
 */
public class CapabilityChecker implements IFunSDKResult {
    private static final String CHANNEL_FUNCTION = "ChannelSystemFunction";
    private static CapabilityChecker instance;

    /** Told of each abilities document; true stops it from reaching later listeners. */
    public interface Callback {
        boolean onSystemFunctionResult(String devId, int channel, Object result, boolean isCached);
    }

    /**
     * Parsed documents by key(); a new answer replaces any document held under the same key.
     */
    private final Map<String, Object> documents = new HashMap<>();
    private final List<Callback> listeners = new ArrayList<>();
    /**
     * Maps each request seq to devId, channel and name joined by newlines; the entry is removed
     * when its answer arrives.
     */
    private final Map<Integer, String> pending = new HashMap<>();
    private int userId;
    private int nextSeq = 1;

    public static synchronized CapabilityChecker getInstance() {
        if (instance == null) {
            instance = new CapabilityChecker();
        }
        return instance;
    }

    private CapabilityChecker() {
        userId = FunSDK.GetId(userId, this);
    }

    public void addListener(Callback listener) {
        // A null listener, or one already registered, is not added.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Callback listener) {
        listeners.remove(listener);
    }

    private static String key(String devId, int channel, String name) {
        // The channel only counts for channel documents: ("d1", 2, "ChannelSystemFunction") keys
        // as d1_2_ChannelSystemFunction, while ("d1", 2, "SystemFunction") keys as
        // d1_-1_SystemFunction and is shared by all channels.
        return devId + "_" + (CHANNEL_FUNCTION.equals(name) ? channel : -1) + "_" + name;
    }

    /**
     * Asks for the document name ("SystemFunction" or "ChannelSystemFunction") of the device;
     * with useCache a document already held is handed to the listeners at once instead.
     */
    public void setSystemFunction(String devId, int channel, String name, boolean useCache) {
        Object held = documents.get(key(devId, channel, name));
        // A held document is delivered with isCached true; without useCache a new request is sent
        // even when a document is held.
        if (useCache && held != null) {
            notifyListeners(devId, channel, held, true);
            return;
        }
        int seq = nextSeq++;
        pending.put(seq, devId + "\n" + channel + "\n" + name);
        FunSDK.DevGetConfigByJson(userId, devId, name, 4096, -1, 8000, seq);
    }

    /**
     * Whether the channel of the device has the ability: read from the channel's document when
     * it is held; else, with deviceFallback, from the device's ability table.
     */
    public boolean hasAbility(String devId, int channel, String ability, boolean deviceFallback) {
        Object held = documents.get(key(devId, channel, CHANNEL_FUNCTION));
        if (held instanceof ChannelSystemFunction) {
            return ((ChannelSystemFunction) held).isSupport(ability, channel);
        }
        // With deviceFallback the ability name is looked up under OtherFunction/; without it the
        // answer is false until the channel document is held.
        return deviceFallback && FunSDK.GetDevAbility(devId, "OtherFunction/" + ability) == 1;
    }

    /** Whether the device's ability table has the full path (e.g. "OtherFunction/X") set. */
    public boolean checkFunctionNoDefault(String devId, int channel, String path) {
        return FunSDK.GetDevAbility(devId, path) == 1;
    }

    private void notifyListeners(String devId, int channel, Object document, boolean cached) {
        // Iterates a copy so a listener may add or remove listeners during the call.
        for (Callback listener : new ArrayList<>(listeners)) {
            if (listener.onSystemFunctionResult(devId, channel, document, cached)) {
                break;
            }
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what != EUIMSG.DEV_GET_CONFIG) {
            return 0;
        }
        // Answers whose seq is not pending are ignored.
        String request = pending.remove(msgContent.seq);
        if (request == null) {
            return 0;
        }
        // Splits back the three parts stored by setSystemFunction: "d1\n2\nChannelSystemFunction"
        // gives d1, 2 and the name.
        String[] parts = request.split("\n");
        String devId = parts[0];
        int channel = Integer.parseInt(parts[1]);
        String name = parts[2];
        // The pending entry is already removed, so a failed answer ends the request without
        // caching anything or telling listeners.
        if (msg.arg1 < 0 || msgContent.pData == null) {
            return 0;
        }
        String json = ByteCodec.decodeUtf8Text(msgContent.pData);
        Object document = null;
        // The name picks the parser: only "ChannelSystemFunction" uses ChannelSystemFunction, and
        // every other name is parsed as SystemFunctionBean.
        if (CHANNEL_FUNCTION.equals(name)) {
            ChannelSystemFunction function = new ChannelSystemFunction();
            if (function.parseJson(json)) {
                document = function;
            }
        } else {
            HandleConfigData<SystemFunctionBean> data = new HandleConfigData<>();
            if (data.getDataObj(json, SystemFunctionBean.class)) {
                document = data.getObj();
            }
        }
        if (document != null) {
            documents.put(key(devId, channel, name), document);
            notifyListeners(devId, channel, document, false);
        }
        return 0;
    }
}
