/*
 * Edits the accessory list a gateway device stores, always reading the whole document first. Each
 * request records its device under a new sequence number. A load answers the listener with the
 * list it read. A rename or delete changes that list in memory and writes it back, and the write's
 * reply decides the result. The pending operation and listener are kept per device, so a newer
 * request for the same device replaces the older one's.
 */
package app.core.iot.gateway;

import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.iot.IOTGateWay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.codec.ByteCodec;

/**
 * The IoT accessories paired to a gateway device, kept by the device as its "IOT.GateWay"
 * document (a list of {DevID, Name, ConType, Manu, MainType, SubType, Model}). Loading, renaming
 * and deleting are answered to the listener given with the request.
 */
public final class GatewayManager implements IFunSDKResult {
    public static final String CONFIG = "IOT.GateWay";

    public interface Listener {
        void onIotListLoaded(List<IOTGateWay> list);

        void onIotModifyResult(boolean success);

        void onDeleteChannelResult(boolean success);
    }

    private static final int LOAD = 0;
    private static final int RENAME = 1;
    private static final int DELETE = 2;
    private static final GatewayManager INSTANCE = new GatewayManager();

    private int userId;
    /**
     * Starts at 1 and grows with every read and write; it ties each SDK reply to its device.
     */
    private int nextSeq = 1;
    /** The device each request (by its sequence number) was sent for. */
    private final Map<Integer, String> requestDevices = new HashMap<>();
    /** What each device's pending request is, and who hears its answer. */
    private final Map<String, Integer> pendingOps = new HashMap<>();
    private final Map<String, Listener> pendingListeners = new HashMap<>();
    private final Map<String, String> pendingDeletes = new HashMap<>();
    private final Map<String, IOTGateWay> pendingRenames = new HashMap<>();

    private GatewayManager() {
    }

    public static GatewayManager getInstance() {
        return INSTANCE;
    }

    private int userId() {
        // Asked of FunSDK.GetId on every request, passing the id held so far.
        userId = FunSDK.GetId(userId, this);
        return userId;
    }

    private void read(String devId, int op, Listener listener) {
        pendingOps.put(devId, op);
        pendingListeners.put(devId, listener);
        int seq = nextSeq++;
        requestDevices.put(seq, devId);
        FunSDK.DevGetConfigByJson(userId(), devId, CONFIG, 4096, -1, 8000, seq);
    }

    public void loadGateways(String devId, Listener listener) {
        read(devId, LOAD, listener);
    }

    /** Renames the accessory gateWay (at pos in the list) to the name it now holds. */
    public void renameGateway(String devId, IOTGateWay gateWay, int pos, Listener listener) {
        pendingRenames.put(devId, gateWay);
        read(devId, RENAME, listener);
    }

    public void deleteGateway(String devId, String gatewayId, Listener listener) {
        pendingDeletes.put(devId, gatewayId);
        read(devId, DELETE, listener);
    }

    /** The listener no longer hears the answers of its pending requests. */
    public void removeListener(Listener listener) {
        // Only the listener entries go. The pending operations still run, so a rename or delete is
        // still written, just not reported.
        pendingListeners.values().removeIf(l -> l == listener);
    }

    private static List<IOTGateWay> toList(JSONArray array) {
        List<IOTGateWay> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                list.add(array.getJSONObject(i).toJavaObject(IOTGateWay.class));
            }
        }
        return list;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Replies for other configs are skipped. Each seq is removed on first use, so a repeated
        // or unknown reply is ignored.
        if (msgContent == null || !CONFIG.equals(msgContent.str)) {
            return 0;
        }
        String devId = requestDevices.remove(msgContent.seq);
        if (devId == null) {
            return 0;
        }
        Integer op = pendingOps.get(devId);
        Listener listener = pendingListeners.get(devId);
        if (msg.what == EUIMSG.DEV_GET_CONFIG) {
            JSONArray list = null;
            if (msg.arg1 >= 0 && msgContent.pData != null) {
                JSONObject reply = JSON.parseObject(ByteCodec.decodeUtf8Text(msgContent.pData));
                list = reply.getJSONArray(CONFIG);
            }
            // A failed or empty read counts as an empty list: a load then reports no accessories,
            // and a rename or delete finds nothing and fails.
            if (list == null) {
                list = new JSONArray();
            }
            // A missing operation is handled as a load.
            if (op == null || op == LOAD) {
                finish(devId);
                if (listener != null) {
                    listener.onIotListLoaded(toList(list));
                }
            } else if (op == RENAME) {
                IOTGateWay renamed = pendingRenames.remove(devId);
                boolean found = false;
                for (int i = 0; renamed != null && i < list.size(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    // Every entry whose DevID equals the renamed accessory's takes the new name.
                    // With no match, nothing is written and the rename fails.
                    if (renamed.getDevID() != null && renamed.getDevID().equals(item.getString("DevID"))) {
                        item.put("Name", renamed.getName());
                        found = true;
                    }
                }
                write(devId, list, found, listener, RENAME);
            } else {
                String gatewayId = pendingDeletes.remove(devId);
                // Removes every entry with that DevID: deleting A1 from [{DevID A1}, {DevID B2}]
                // leaves [{DevID B2}], which is then written back.
                boolean found = list.removeIf(o -> gatewayId != null && o instanceof JSONObject
                        && gatewayId.equals(((JSONObject) o).getString("DevID")));
                write(devId, list, found, listener, DELETE);
            }
        } else if (msg.what == EUIMSG.DEV_SET_CONFIG) {
            finish(devId);
            // The write's reply ends the request; a non-negative arg1 means success.
            report(listener, op == null ? LOAD : op, msg.arg1 >= 0);
        }
        return 0;
    }

    private void write(String devId, JSONArray list, boolean found, Listener listener, int op) {
        // Without a match the request ends here with a failure, and no write is sent.
        if (!found) {
            finish(devId);
            report(listener, op, false);
            return;
        }
        int seq = nextSeq++;
        // The write gets its own sequence number, so its reply finds the device again.
        requestDevices.put(seq, devId);
        FunSDK.DevSetConfigByJson(userId(), devId, CONFIG, HandleConfigData.getSendData(CONFIG, "0x01", list), -1, 8000, seq);
    }

    private static void report(Listener listener, int op, boolean success) {
        if (listener == null) {
            return;
        }
        // A load has no write result, so nothing is reported for it.
        if (op == RENAME) {
            listener.onIotModifyResult(success);
        } else if (op == DELETE) {
            listener.onDeleteChannelResult(success);
        }
    }

    private void finish(String devId) {
        pendingOps.remove(devId);
        pendingListeners.remove(devId);
    }
}
