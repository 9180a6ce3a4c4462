/*
 * Keeps the doorbell's reserved wake-ups through read-modify-write of one JSON list.
 * getReservations reads and hands the list to the get callback. addReservation and
 * modifyReservation store the change in pending and read the list first. When that read answers,
 * writeChange replaces any entry with the same ID, enforces MAX_COUNT for additions and writes the
 * list back. The set callback receives the write result. Only one change can wait at a time,
 * because pending is a single field.
 */
package app.main.base.config.reserve;

import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.ReserveWakeUp;

import java.util.ArrayList;
import java.util.List;

import app.base.ErrorMessageHelper;
import app.codec.ByteCodec;
import app.module.device.devconfig.ConfigCallback;
import app.module.device.devconfig.ConfigManagerBase;

/**
 * The reserved wake-up calls of a battery doorbell, its "Dev.ReserveWakeUp" document (a list of
 * ReserveWakeUp.Parameter, at most MAX_COUNT). Adding or modifying reads the list, changes it and
 * writes it back; adding to a full list fails with ERROR_LIST_FULL.
 */
public class ReserveWakeUpManager extends ConfigManagerBase {
    public static final String CONFIG = "Dev.ReserveWakeUp";
    public static final int MAX_COUNT = 5;
    public static final int ERROR_LIST_FULL = -10000;

    /**
     * Callbacks for wake-up requests in call order; each wake-up answer goes to the oldest.
     */
    private final List<Object> wakeCallbacks = new ArrayList<>();
    /** The change waiting for the list to be read: the entry and whether it is new. */
    private ReserveWakeUp.Parameter pending;
    private boolean pendingAdd;
    private String pendingDevId;

    public <T> void wakeUpDevice(String devId, ConfigCallback<T> callback) {
        // Queued before the request, assuming answers arrive in the same order as requests.
        wakeCallbacks.add(callback);
        FunSDK.DevWakeUp(userHandle, devId, 0);
    }

    /** The reservations on the device. */
    public void getReservations(String devId, ConfigCallback<List<ReserveWakeUp.Parameter>> callback) {
        // With no pending change, the read answer goes to the get callback instead of the write
        // path.
        pending = null;
        getCallbacks.put(CONFIG, callback);
        FunSDK.DevGetConfigByJson(userHandle, devId, CONFIG, 4096, -1, 8000, 0);
    }

    public <T> void addReservation(String devId, ReserveWakeUp.Parameter parameter, ConfigCallback<T> callback) {
        change(devId, parameter, true, callback);
    }

    public <T> void modifyReservation(String devId, ReserveWakeUp.Parameter parameter, ConfigCallback<T> callback) {
        change(devId, parameter, false, callback);
    }

    private <T> void change(String devId, ReserveWakeUp.Parameter parameter, boolean add, ConfigCallback<T> callback) {
        pending = parameter;
        pendingAdd = add;
        pendingDevId = devId;
        // The get callback is dropped so this read's answer goes to writeChange. A second change
        // before this read answers replaces pending and the set callback.
        getCallbacks.remove(CONFIG);
        setCallbacks.put(CONFIG, callback);
        FunSDK.DevGetConfigByJson(userHandle, devId, CONFIG, 4096, -1, 8000, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what == EUIMSG.DEV_WAKE_UP) {
            if (!wakeCallbacks.isEmpty()) {
                handleResult((ConfigCallback<Object>) wakeCallbacks.remove(0), msg, msgContent);
            }
            return 0;
        }
        // Only answers for this document are handled; others are ignored.
        if (msgContent == null || !CONFIG.equals(msgContent.str)) {
            return 0;
        }
        if (msg.what == EUIMSG.DEV_GET_CONFIG) {
            List<ReserveWakeUp.Parameter> list = new ArrayList<>();
            if (msg.arg1 >= 0 && msgContent.pData != null) {
                // The answer is a JSON object whose CONFIG key holds the array; a missing array
                // leaves the list empty.
                JSONArray array = JSON.parseObject(ByteCodec.decodeUtf8Text(msgContent.pData)).getJSONArray(CONFIG);
                if (array != null) {
                    list.addAll(array.toJavaList(ReserveWakeUp.Parameter.class));
                }
            }
            if (pending == null) {
                ConfigCallback<List<ReserveWakeUp.Parameter>> callback = getCallbacks.remove(CONFIG);
                if (callback != null) {
                    if (msg.arg1 < 0) {
                        callback.onFailed(msg, msgContent, ErrorMessageHelper.getErrorMessage(msg.arg1));
                    } else {
                        callback.onSuccess(list);
                    }
                }
                return 0;
            }
            writeChange(msg, msgContent, list);
            return 0;
        }
        if (msg.what == EUIMSG.DEV_SET_CONFIG) {
            handleResult(setCallbacks.remove(CONFIG), msg, msgContent);
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    private void writeChange(Message msg, MsgContent msgContent, List<ReserveWakeUp.Parameter> list) {
        ReserveWakeUp.Parameter parameter = pending;
        pending = null;
        // Read with get, not remove, so the callback is still there for the later DEV_SET_CONFIG
        // answer.
        ConfigCallback<Object> callback = setCallbacks.get(CONFIG);
        if (msg.arg1 < 0) {
            setCallbacks.remove(CONFIG);
            if (callback != null) {
                callback.onFailed(msg, msgContent, ErrorMessageHelper.getErrorMessage(msg.arg1));
            }
            return;
        }
        // Any entry with the same ID is dropped first, so a modify replaces the old entry and the
        // new one goes to the end. An add with an existing ID also replaces.
        list.removeIf(p -> p.ID != null && p.ID.equals(parameter.ID));
        // Example: 5 entries and a new ID gives 5 ≥ 5, so it fails with ERROR_LIST_FULL. If one of
        // the 5 has the same ID, 4 remain and the add goes through. A modify skips this check.
        if (pendingAdd && list.size() >= MAX_COUNT) {
            setCallbacks.remove(CONFIG);
            if (callback != null) {
                // A copy, so the SDK's own message keeps its arg1.
                Message full = Message.obtain(msg);
                full.arg1 = ERROR_LIST_FULL;
                callback.onFailed(full, msgContent, FunSDK.TS("Call_Time_List_Can_Not_Exceed_Five"));
            }
            return;
        }
        list.add(parameter);
        JSONArray array = (JSONArray) JSON.toJSON(list);
        // The updated list is written back, and its answer returns as DEV_SET_CONFIG to the set
        // callback.
        FunSDK.DevSetConfigByJson(userHandle, pendingDevId, CONFIG, HandleConfigData.getSendData(CONFIG, "0x01", array), -1, 8000, 0);
    }
}
