/*
 * Singleton that fetches each device's WifiRouteInfo through FunSDK and caches its SignalLevel.
 * setSignalActive sends one request per device while none is outstanding, and files the device
 * under a sequence number. OnFunSDKResult finds the device by the answer's seq, stores the level
 * when the answer succeeded, and clears the outstanding mark so a later setSignalActive(true) asks
 * again. It then tells every registered listener, even when the level is unknown.
 */
package app.core.panel.control;

import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import app.codec.ByteCodec;

/**
 * Wi-Fi signal level of devices (0..4, from the device's WifiRouteInfo): asked for devices made
 * active, kept, and passed to the registered listeners.
 */
public final class PanelListener implements IFunSDKResult {

    public interface OnPanelActionListener {
        void onSignalChanged(String devId, boolean online, int signal);
    }

    private static final String CONFIG = "WifiRouteInfo";
    private static final PanelListener INSTANCE = new PanelListener();

    /**
     * Copy-on-write, so listeners can register or unregister while onSignalChanged is being
     * delivered.
     */
    private final Set<OnPanelActionListener> listeners = new CopyOnWriteArraySet<>();
    private final Map<String, Integer> levels = new ConcurrentHashMap<>();
    /**
     * Devices with a request outstanding; when add returns false, no second request is sent for
     * the same device.
     */
    private final Set<String> asked = ConcurrentHashMap.newKeySet();
    /**
     * Maps each outstanding request's sequence number to its device id.
     */
    private final Map<Integer, String> pending = new ConcurrentHashMap<>();
    private int handle;
    /**
     * Starts at 1 and grows by one with each request; it changes only inside the synchronized
     * setSignalActive.
     */
    private int nextSeq = 1;

    private PanelListener() {
    }

    public static PanelListener getInstance() {
        return INSTANCE;
    }

    public void register(OnPanelActionListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void unregister(OnPanelActionListener listener) {
        listeners.remove(listener);
    }

    /** Starts (active) or stops following the device's signal; a start asks the device once. */
    public synchronized void setSignalActive(String devId, boolean active) {
        if (devId == null) {
            return;
        }
        // Stopping only drops the outstanding mark. A request already sent stays in pending, so
        // its answer is still stored and delivered to listeners.
        if (!active) {
            asked.remove(devId);
            return;
        }
        if (asked.add(devId)) {
            // The handle is registered with FunSDK on the first request; each later request passes
            // it back to GetId.
            handle = FunSDK.GetId(handle, this);
            int seq = nextSeq++;
            pending.put(seq, devId);
            FunSDK.DevGetConfigByJson(handle, devId, CONFIG, 1024, -1, 8000, seq);
        }
    }

    /** Last level the device reported, -1 while unknown. */
    public int getSignalLevel(String devId) {
        Integer level = devId == null ? null : levels.get(devId);
        return level == null ? -1 : level;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent content) {
        if (msg.what != EUIMSG.DEV_GET_CONFIG || content == null || !CONFIG.equals(content.str)) {
            return 0;
        }
        // An answer whose seq is not pending, because it was already handled or not sent from
        // here, yields null and is dropped after parsing.
        String devId = pending.remove(content.seq);
        int level = -1;
        try {
            JSONObject o = JSON.parseObject(ByteCodec.decodeUtf8Text(content.pData));
            JSONObject info = o == null ? null : o.getJSONObject(CONFIG);
            if (info != null && info.containsKey("SignalLevel")) {
                level = info.getIntValue("SignalLevel");
            }
        } catch (Exception e) {
            // Any parse failure leaves the level at -1.
            level = -1;
        }
        if (devId == null) {
            return 0;
        }
        boolean online = msg.arg1 >= 0;
        // A failed answer or a missing level keeps the last stored level, while listeners still
        // receive online false or level -1.
        if (online && level >= 0) {
            levels.put(devId, level);
        }
        // Clearing the mark lets the next setSignalActive(true) ask the device again.
        asked.remove(devId);
        for (OnPanelActionListener l : listeners) {
            l.onSignalChanged(devId, online, level);
        }
        return 0;
    }
}
