/*
 * Lazily created singleton that sends JSON config reads to the SDK and matches each answer to its
 * caller by a sequence number. Each request stores the expected class and callback under a new
 * seq. OnFunSDKResult removes that entry, decodes and parses the answer, and calls onSuccess or
 * onFailed at most once. release drops every waiting entry.
 */
package app.core.config.manager;

import android.os.Message;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.doorlock.DoorLockAdded;

import java.util.HashMap;
import java.util.Map;

import app.codec.ByteCodec;
import app.module.device.devconfig.ConfigCallback;

/**
 * Door-lock related configs of a device: what the device supports (SystemFunction) and the door
 * locks paired to it (Consumer.IsDoorLockAdded), each answered once to the caller's callback.
 */
public final class DoorLockManager implements IFunSDKResult {

    private static final String DOOR_LOCK_ADDED = "Consumer.IsDoorLockAdded";
    private static DoorLockManager instance;

    /**
     * SDK id with this object as receiver; it is refreshed from GetId on every request, which is
     * given the previous value.
     */
    private int handle;
    /**
     * Starts at 1 and grows by one per request; it is sent with the request and comes back as
     * msgContent.seq.
     */
    private int nextSeq = 1;
    private final Map<Integer, Pending<?>> pending = new HashMap<>();

    private static final class Pending<T> {
        final Class<T> type;
        final ConfigCallback<T> callback;

        Pending(Class<T> type, ConfigCallback<T> callback) {
            this.type = type;
            this.callback = callback;
        }
    }

    private DoorLockManager() {
    }

    public static synchronized DoorLockManager getInstance() {
        if (instance == null) {
            instance = new DoorLockManager();
        }
        return instance;
    }

    public void getSystemFunction(String devId, ConfigCallback<SystemFunctionBean> callback) {
        request(devId, "SystemFunction", SystemFunctionBean.class, callback);
    }

    public void getDoorLockAdded(String devId, ConfigCallback<DoorLockAdded> callback) {
        request(devId, DOOR_LOCK_ADDED, DoorLockAdded.class, callback);
    }

    /** The locks the device has paired: ADD with their ids once a lock is paired. */
    public void addDoorLock(String devId, ConfigCallback<DoorLockAdded> callback) {
        request(devId, DOOR_LOCK_ADDED, DoorLockAdded.class, callback);
    }

    /**
     * Synchronized so the seq, the map entry and the send stay together when requests come from
     * several threads.
     */
    private synchronized <T> void request(String devId, String name, Class<T> type, ConfigCallback<T> callback) {
        handle = FunSDK.GetId(handle, this);
        int seq = nextSeq++;
        pending.put(seq, new Pending<>(type, callback));
        FunSDK.DevGetConfigByJson(handle, devId, name, 1024, -1, 8000, seq);
    }

    /** Drops the callbacks still waiting (their screen is gone). */
    public synchronized void release() {
        // Answers arriving after this find no entry and are dropped.
        pending.clear();
    }

    @Override
    @SuppressWarnings("unchecked")
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what != EUIMSG.DEV_GET_CONFIG || msgContent == null) {
            return 0;
        }
        Pending<Object> p;
        synchronized (this) {
            // Removed under the lock so each answer is used once; the callback then runs outside
            // the lock.
            p = (Pending<Object>) pending.remove(msgContent.seq);
        }
        if (p == null || p.callback == null) {
            return 0;
        }
        // An error code or an empty payload goes to onFailed with the SDK's message text.
        if (msg.arg1 < 0 || msgContent.pData == null) {
            p.callback.onFailed(msg, msgContent, msgContent.str);
            return 0;
        }
        HandleConfigData<Object> data = new HandleConfigData<>();
        // A payload that does not parse into the requested class is also reported through
        // onFailed.
        if (data.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), p.type)) {
            p.callback.onSuccess(data.getObj());
        } else {
            p.callback.onFailed(msg, msgContent, msgContent.str);
        }
        return 0;
    }
}
