/*
 * Reads, edits and writes back a device's list of paired IoT accessories through the SDK's JSON
 * config calls. Each request gets a sequence number, and its device, operation and listener are
 * kept under that number. OnFunSDKResult uses the number to match each answer to them. A load ends
 * with its read. A rename or delete edits the list it read, then write() sends the list back under
 * a new number that carries the operation and listener over.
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
     * The same counter numbers both reads and writes, so each SDK request has its own number to be
     * matched by.
     */
    private int nextSeq = 1;
    /** The device each request (by its sequence number) was sent for. */
    private final Map<Integer, String> requestDevices = new HashMap<>();
    /** What each request (by its sequence number, moved on to its write) is, and who hears its answer. */
    private final Map<Integer, Integer> pendingOps = new HashMap<>();
    private final Map<Integer, Listener> pendingListeners = new HashMap<>();
    private final Map<Integer, String> pendingDeletes = new HashMap<>();
    private final Map<Integer, IOTGateWay> pendingRenames = new HashMap<>();

    private GatewayManager() {
    }

    public static GatewayManager getInstance() {
        return INSTANCE;
    }

    private int userId() {
        // Before every request, the id held so far is handed to the SDK with this object, and
        // whatever id comes back is kept.
        userId = FunSDK.GetId(userId, this);
        return userId;
    }

    private int read(String devId, int op, Listener listener) {
        int seq = nextSeq++;
        pendingOps.put(seq, op);
        pendingListeners.put(seq, listener);
        requestDevices.put(seq, devId);
        // The seq goes with the request and comes back in MsgContent.seq, which is how the answer
        // finds its entries in the maps.
        FunSDK.DevGetConfigByJson(userId(), devId, CONFIG, 4096, -1, 8000, seq);
        return seq;
    }

    public void loadGateways(String devId, Listener listener) {
        read(devId, LOAD, listener);
    }

    /** Renames the accessory gateWay (at pos in the list) to the name it now holds. */
    public void renameGateway(String devId, IOTGateWay gateWay, int pos, Listener listener) {
        // The accessory, with its new name already set, waits under the read's number until that
        // read is answered.
        pendingRenames.put(read(devId, RENAME, listener), gateWay);
    }

    public void deleteGateway(String devId, String gatewayId, Listener listener) {
        pendingDeletes.put(read(devId, DELETE, listener), gatewayId);
    }

    /** The listener no longer hears the answers of its pending requests. */
    public void removeListener(Listener listener) {
        // Only the listener entries go; the requests still run, and their answers then reach
        // nobody.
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
        if (msgContent == null || !CONFIG.equals(msgContent.str)) {
            return 0;
        }
        // Removing the device entry makes a repeated answer with the same number fall through as
        // unknown; write() adds a fresh entry for its own number.
        String devId = requestDevices.remove(msgContent.seq);
        if (devId == null) {
            return 0;
        }
        Integer op = pendingOps.get(msgContent.seq);
        Listener listener = pendingListeners.get(msgContent.seq);
        if (msg.what == EUIMSG.DEV_GET_CONFIG) {
            JSONArray list = null;
            // A failed or empty read leaves an empty list, so a load reports no accessories and a
            // rename or delete finds nothing and reports false.
            if (msg.arg1 >= 0 && msgContent.pData != null) {
                JSONObject reply = JSON.parseObject(ByteCodec.decodeUtf8Text(msgContent.pData));
                list = reply.getJSONArray(CONFIG);
            }
            if (list == null) {
                list = new JSONArray();
            }
            if (op == null || op == LOAD) {
                finish(msgContent.seq);
                if (listener != null) {
                    listener.onIotListLoaded(toList(list));
                }
            } else if (op == RENAME) {
                IOTGateWay renamed = pendingRenames.remove(msgContent.seq);
                boolean found = false;
                // Every entry with the same DevID gets the new name, not only the first one.
                for (int i = 0; renamed != null && i < list.size(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    if (renamed.getDevID() != null && renamed.getDevID().equals(item.getString("DevID"))) {
                        item.put("Name", renamed.getName());
                        found = true;
                    }
                }
                write(devId, msgContent.seq, list, found, listener, RENAME);
            } else {
                String gatewayId = pendingDeletes.remove(msgContent.seq);
                // Deleting A from [A, B] leaves [B] with found true; an id not in the list leaves
                // the list unchanged and found false.
                boolean found = list.removeIf(o -> gatewayId != null && o instanceof JSONObject
                        && gatewayId.equals(((JSONObject) o).getString("DevID")));
                write(devId, msgContent.seq, list, found, listener, DELETE);
            }
        } else if (msg.what == EUIMSG.DEV_SET_CONFIG) {
            finish(msgContent.seq);
            // A load has nothing to report at this point, since report() answers only renames and
            // deletes.
            report(listener, op == null ? LOAD : op, msg.arg1 >= 0);
        }
        return 0;
    }

    private void write(String devId, int readSeq, JSONArray list, boolean found, Listener listener, int op) {
        // Nothing changed, so nothing is written and the request ends with a failure.
        if (!found) {
            finish(readSeq);
            report(listener, op, false);
            return;
        }
        int seq = nextSeq++;
        requestDevices.put(seq, devId);
        // The op and listener move from the read's number to the write's number so the
        // DEV_SET_CONFIG answer finds them.
        pendingOps.put(seq, pendingOps.remove(readSeq));
        pendingListeners.put(seq, pendingListeners.remove(readSeq));
        FunSDK.DevSetConfigByJson(userId(), devId, CONFIG, HandleConfigData.getSendData(CONFIG, "0x01", list), -1, 8000, seq);
    }

    private static void report(Listener listener, int op, boolean success) {
        if (listener == null) {
            return;
        }
        if (op == RENAME) {
            listener.onIotModifyResult(success);
        } else if (op == DELETE) {
            listener.onDeleteChannelResult(success);
        }
    }

    /**
     * The answer handler removes the device entry itself, so only these two maps are cleared here.
     */
    private void finish(int seq) {
        pendingOps.remove(seq);
        pendingListeners.remove(seq);
    }
}
