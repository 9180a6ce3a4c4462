/*
 * One shared instance sends DevGetConfigByJson requests for a device's "IOT.Ability" or
 * "IOT.GateWay" config. Each request goes under a fresh sequence number mapped to its device id,
 * and the DEV_GET_CONFIG answer is matched back by that number. An ability answer goes to the one
 * callback kept for its request; a gateway answer goes to every listener registered for that
 * device. addListener both registers and starts a read, so each new listener causes one read that
 * all of the device's listeners hear.
 */
package app.main.scene.ability;

import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.iot.IOTAbility;
import com.lib.sdk.bean.iot.IOTGateWay;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import app.codec.ByteCodec;

/**
 * What a gateway's IoT side can do (its "IOT.Ability" tree) and the accessories paired to it
 * ("IOT.GateWay"), for the scene screens: listeners of a device hear its accessories when they
 * register and each time they are read again.
 */
public final class AbilityManager implements IFunSDKResult {
    private static final String ABILITY = "IOT.Ability";
    private static final String GATEWAYS = "IOT.GateWay";
    private static final AbilityManager INSTANCE = new AbilityManager();

    public interface Listener {
        void onGateWaysLoaded(List<IOTGateWay> gateways);

        void onSceneSyncStarted(boolean started);

        void onSceneSyncFinished(boolean success);
    }

    public interface AbilityCallback {
        void onAbilityResult(IOTAbility ability);
    }

    /**
     * Copy-on-write sets per device, so OnFunSDKResult can loop over a set while listeners are
     * added or removed.
     */
    private final Map<String, Set<Listener>> listeners = new ConcurrentHashMap<>();
    /**
     * Requests waiting for an answer, by sequence number; an entry goes when its answer arrives,
     * so an unknown or repeated answer is ignored.
     */
    private final Map<Integer, String> requestDevices = new HashMap<>();
    private final Map<Integer, AbilityCallback> abilityCallbacks = new HashMap<>();
    private int userId;
    private int nextSeq = 1;

    private AbilityManager() {
    }

    public static AbilityManager getInstance() {
        return INSTANCE;
    }

    private int send(String devId, String name) {
        userId = FunSDK.GetId(userId, this);
        int seq = nextSeq++;
        requestDevices.put(seq, devId);
        // seq comes back as msgContent.seq, which is how the answer is matched to its device and
        // callback.
        FunSDK.DevGetConfigByJson(userId, devId, name, 8192, -1, 8000, seq);
        return seq;
    }

    public void requestAbility(String devId, AbilityCallback callback) {
        // Every call gets its own sequence number, so two requests for the same device each reach
        // only their own callback.
        abilityCallbacks.put(send(devId, ABILITY), callback);
    }

    /** listener hears devId's accessories, read now. */
    public void addListener(String devId, Listener listener) {
        listeners.computeIfAbsent(devId, k -> new CopyOnWriteArraySet<>()).add(listener);
        // The listener is told the sync started before the read is sent, and onSceneSyncFinished
        // follows when the answer arrives.
        listener.onSceneSyncStarted(true);
        send(devId, GATEWAYS);
    }

    public void removeListener(Listener listener) {
        // The listener is taken out of every device's set; empty sets stay in the map.
        for (Set<Listener> set : listeners.values()) {
            set.remove(listener);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what != EUIMSG.DEV_GET_CONFIG || msgContent == null) {
            return 0;
        }
        // Answers to requests this class did not send are dropped here.
        String devId = requestDevices.remove(msgContent.seq);
        if (devId == null) {
            return 0;
        }
        Object value = null;
        // On failure or empty data the value stays null: callbacks get a null ability and
        // listeners a failed sync.
        if (msg.arg1 >= 0 && msgContent.pData != null) {
            // The decoded text is a JSON object keyed by the config name; the entry under that
            // name is the value.
            value = JSON.parseObject(ByteCodec.decodeUtf8Text(msgContent.pData)).get(msgContent.str);
        }
        if (ABILITY.equals(msgContent.str)) {
            AbilityCallback callback = abilityCallbacks.remove(msgContent.seq);
            if (callback != null) {
                callback.onAbilityResult(value instanceof JSONObject
                        ? ((JSONObject) value).toJavaObject(IOTAbility.class) : null);
            }
        } else if (GATEWAYS.equals(msgContent.str)) {
            Set<Listener> set = listeners.get(devId);
            // A value that is not an array counts as failure: onGateWaysLoaded is skipped and
            // onSceneSyncFinished gets false.
            List<IOTGateWay> gateways = value instanceof JSONArray ? ((JSONArray) value).toJavaList(IOTGateWay.class) : null;
            // With no set for the device nobody is told; an empty set is looped over instead.
            for (Listener l : set == null ? new CopyOnWriteArraySet<Listener>() : set) {
                if (gateways != null) {
                    l.onGateWaysLoaded(gateways);
                }
                l.onSceneSyncFinished(gateways != null);
            }
        }
        return 0;
    }
}
