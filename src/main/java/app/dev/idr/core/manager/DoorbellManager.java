/*
 * Caches one wake state per serial number and drives wake-ups through FunSDK, whose answers come
 * back to OnFunSDKResult for the handle taken in the constructor. A device gets its first state
 * from stateOf when added; after that, setSleepState, wakeUp and the wake results keep the cache
 * current. A wakeUp marks the device WAKING, stores its CallBack and sends the request; the
 * matching DEV_WAKE_UP result sets the final state and answers that CallBack once. Call release
 * when done: pending callbacks are dropped and the handle is given up.
 */
package app.dev.idr.core.manager;

import android.app.Activity;
import android.os.Message;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.mobile.main.DataCenter;
import com.xm.device.idr.entity.CallBack;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Wake state of the doorbells of the device list: 10000 waking, 10001 awake, 10002 waking failed,
 * 10003 asleep, 10004 cannot be woken (offline). A wake-up asks the device to wake and reports
 * whether it answers awake.
 */
public class DoorbellManager implements IFunSDKResult {

    public static final int WAKING = 10000;
    public static final int AWAKE = 10001;
    public static final int WAKE_FAILED = 10002;
    public static final int ASLEEP = 10003;
    public static final int NOT_WAKEABLE = 10004;

    /**
     * ConcurrentHashMap rejects null keys and values, which is why every method checks sn for null
     * first.
     */
    private final Map<String, Integer> states = new ConcurrentHashMap<>();
    /**
     * CallBacks waiting for their wake result, by serial number; a second wakeUp for the same
     * device replaces the first one, which is then never answered.
     */
    private final Map<String, CallBack> waking = new ConcurrentHashMap<>();
    private final int handle;
    private String currentDevice;

    public DoorbellManager(Activity activity, String[] sns) {
        handle = FunSDK.GetId(0, this);
        if (sns != null) {
            for (String sn : sns) {
                addDevice(sn);
            }
        }
    }

    /**
     * Query 3 answering 1 wins: such a device counts as ASLEEP whatever query 0 says. Otherwise 1
     * from query 0 gives AWAKE, and anything else gives NOT_WAKEABLE.
     */
    private static int stateOf(String sn) {
        if (FunSDK.GetDevState(sn, 3) == 1) {
            return ASLEEP;
        }
        return FunSDK.GetDevState(sn, 0) == 1 ? AWAKE : NOT_WAKEABLE;
    }

    public void addDevice(String sn) {
        if (sn != null) {
            states.put(sn, stateOf(sn));
        }
    }

    public void removeDevice(String sn) {
        if (sn != null) {
            states.remove(sn);
            waking.remove(sn);
        }
    }

    public int getState(String sn) {
        Integer state = sn == null ? null : states.get(sn);
        // A device never added is queried afresh on every call and is not cached; a null sn gives
        // NOT_WAKEABLE.
        return state == null ? (sn == null ? NOT_WAKEABLE : stateOf(sn)) : state;
    }

    /** The doorbell reported it fell asleep (1) or woke (0). */
    public void setSleepState(String sn, int isSleep) {
        if (sn != null) {
            // Any value other than 1 counts as awake.
            states.put(sn, isSleep == 1 ? ASLEEP : AWAKE);
        }
    }

    /** The doorbell the user is dealing with (it called, or its page is open). */
    public void setCurrentDevice(String sn) {
        currentDevice = sn;
    }

    public String getCurrentDevice() {
        return currentDevice;
    }

    /** Channel to show for sn: the one selected when sn is the current device, else the first. */
    public int getChannelId(String sn) {
        // A negative selected channel counts as 0: channel -1 on the current device gives 0. Any
        // other device always gets 0.
        return sn != null && sn.equals(currentDevice) ? Math.max(0, DataCenter.getInstance().getChannel()) : 0;
    }

    public void wakeUp(String sn, CallBack callback) {
        if (sn == null) {
            return;
        }
        // Marked WAKING before the request goes out, so getState reports it at once.
        states.put(sn, WAKING);
        if (callback != null) {
            waking.put(sn, callback);
            // onStartWakeUp runs synchronously, before the request is sent.
            callback.onStartWakeUp();
        }
        FunSDK.DevWakeUp(handle, sn, 0);
    }

    public void release() {
        waking.clear();
        FunSDK.UnRegUser(handle);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent content) {
        // Other messages, and wake results without a serial, leave every state unchanged.
        if (msg.what != EUIMSG.DEV_WAKE_UP || content == null || content.str == null) {
            return 0;
        }
        String sn = content.str;
        // Removed so each CallBack is answered once; a result for a device without a CallBack
        // still updates its state.
        CallBack callback = waking.remove(sn);
        // Negative results are errors; 0 means awake, and the CallBack gets onSuccess(1); positive
        // values are failures.
        if (msg.arg1 < 0) {
            states.put(sn, WAKE_FAILED);
            if (callback != null) {
                callback.onError(msg, content);
            }
        } else if (msg.arg1 == 0) {
            states.put(sn, AWAKE);
            if (callback != null) {
                callback.onSuccess(1);
            }
        } else {
            // A positive result re-reads the device: if it is still asleep it stays ASLEEP,
            // otherwise it becomes WAKE_FAILED.
            states.put(sn, stateOf(sn) == ASLEEP ? ASLEEP : WAKE_FAILED);
            if (callback != null) {
                callback.onFail(msg.arg1);
            }
        }
        return 0;
    }
}
