/*
 * A single shared reader of the IOT.GateWay document of gateway devices, which broadcasts each
 * accessory listed in it to every registered listener. refresh records which device a seq belongs
 * to, and OnFunSDKResult maps the answer back through that seq to report it under the right device
 * id. Listeners sit in a copy-on-write set, so listeners may be added or removed while a broadcast
 * is running.
 */
package app.core.device.status;

import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import app.codec.ByteCodec;

/**
 * State of the wireless IoT accessories of gateway devices: refresh reads the accessories a
 * gateway holds ("IOT.GateWay") and tells the listeners the state of each one.
 */
public final class WirelessManager implements IFunSDKResult {

    public interface Listener {
        void onIotStatusChanged(String devId, String gatewayId, String iotId, String type, String status,
                                String nameId, int subDevType);
    }

    private static final WirelessManager INSTANCE = new WirelessManager();

    private final Set<Listener> listeners = new CopyOnWriteArraySet<>();
    private final Map<Integer, String> requestDevices = new HashMap<>();
    private int userId;
    private int nextSeq = 1;

    private WirelessManager() {
    }

    public static WirelessManager getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void refresh(String devId) {
        // The handle is fetched again on every refresh, with the previous one passed in.
        userId = FunSDK.GetId(userId, this);
        int seq = nextSeq++;
        requestDevices.put(seq, devId);
        FunSDK.DevGetConfigByJson(userId, devId, "IOT.GateWay", 4096, -1, 8000, seq);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what != EUIMSG.DEV_GET_CONFIG || msgContent == null) {
            return 0;
        }
        // The entry is removed even for a failed answer, so each seq is used once; an unknown seq
        // is ignored.
        String devId = requestDevices.remove(msgContent.seq);
        if (devId == null || msg.arg1 < 0 || msgContent.pData == null) {
            return 0;
        }
        JSONArray list = JSON.parseObject(ByteCodec.decodeUtf8Text(msgContent.pData)).getJSONArray("IOT.GateWay");
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject item = list.getJSONObject(i);
            // The accessory's DevID is reported both as gatewayId and as iotId. A missing SubType
            // reads as 0.
            String id = item.getString("DevID");
            for (Listener l : listeners) {
                l.onIotStatusChanged(devId, id, id, item.getString("MainType"),
                        item.getString("Status"), item.getString("Name"), item.getIntValue("SubType"));
            }
        }
        return 0;
    }
}
