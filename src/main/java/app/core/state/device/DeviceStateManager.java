/*
 * Reads two JSON configs per device through FunSDK the first time markViewed sees that device: the
 * motion-detect config for guard and the push config for do-not-disturb. Each request carries its
 * own sequence number, and pending maps that number back to the device when the asynchronous
 * answer reaches OnFunSDKResult. The answers fill the guard and pushOff maps, and the getters read
 * those maps. Until an answer arrives, a device counts as not guarded and not in do-not-disturb.
 * The tip flag is stored per device in shared preferences.
 */
package app.core.state.device;

import android.content.Context;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.base.util.SharedPrefsHelper;
import app.codec.ByteCodec;

/**
 * Alarm state of the devices in the list, read from each device the first time its row is shown:
 * guard (motion detection on) and do-not-disturb (alarm messages off); and the one-time tip that
 * asks the user to turn alarms on.
 */
public class DeviceStateManager implements IFunSDKResult {

    private static final String MOTION = "Detect.MotionDetect";
    private static final String PUSH = "NetWork.PushMsg";
    private static final String TIP_SHOWN = "alarm_tip_shown_";

    /**
     * Device to Enable of its first motion-detect entry.
     */
    private final Map<String, Boolean> guard = new ConcurrentHashMap<>();
    /**
     * Device to true when its push messages are disabled.
     */
    private final Map<String, Boolean> pushOff = new ConcurrentHashMap<>();
    /**
     * Devices already asked; entries are never removed, so a failed read is not retried.
     */
    private final Map<String, Boolean> viewed = new ConcurrentHashMap<>();
    /**
     * Request sequence number to device, removed when the answer arrives.
     */
    private final Map<Integer, String> pending = new ConcurrentHashMap<>();
    private int handle;
    private int nextSeq = 1;

    /** The row of devId was shown: its alarm state is read once. */
    public synchronized void markViewed(String devId) {
        // putIfAbsent makes the check and the marking one step, so a device is asked only once
        // even when calls overlap.
        if (devId == null || viewed.putIfAbsent(devId, Boolean.TRUE) != null) {
            return;
        }
        // Registers this object for results on the first call; GetId receives the old handle.
        handle = FunSDK.GetId(handle, this);
        // Each config read gets its own sequence number, so the two answers for the same device
        // are told apart by content.str rather than by seq.
        int seq = nextSeq++;
        pending.put(seq, devId);
        FunSDK.DevGetConfigByJson(handle, devId, MOTION, 1024, -1, 8000, seq);
        seq = nextSeq++;
        pending.put(seq, devId);
        FunSDK.DevGetConfigByJson(handle, devId, PUSH, 1024, -1, 8000, seq);
    }

    public boolean isGuardEnabled(String devId) {
        return devId != null && Boolean.TRUE.equals(guard.get(devId));
    }

    public boolean isNoDisturb(String devId) {
        return devId != null && Boolean.TRUE.equals(pushOff.get(devId));
    }

    /** The tip was not shown for devId yet and its alarm is off. */
    public boolean hasPendingAlarmTip(Context context, String devId) {
        // A device with no motion answer yet counts as not guarded, so the tip can be due before
        // the state is known.
        return devId != null && !SharedPrefsHelper.getInstance(context).getBoolean(TIP_SHOWN + devId, false)
                && !isGuardEnabled(devId);
    }

    public void markAlarmTipShown(Context context, String devId) {
        if (devId != null) {
            SharedPrefsHelper.getInstance(context).putBoolean(TIP_SHOWN + devId, true);
        }
    }

    public void release() {
        // Drops waiting requests, so late answers find no device and are ignored.
        pending.clear();
        if (handle != 0) {
            FunSDK.UnRegUser(handle);
            handle = 0;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent content) {
        if (msg.what != EUIMSG.DEV_GET_CONFIG || content == null) {
            return 0;
        }
        // Each answer is matched once; an unknown or repeated seq gives null and is dropped.
        String devId = pending.remove(content.seq);
        if (devId == null || msg.arg1 < 0 || content.pData == null) {
            return 0;
        }
        try {
            JSONObject o = JSON.parseObject(ByteCodec.decodeUtf8Text(content.pData));
            if (MOTION.equals(content.str)) {
                Object v = o.get(MOTION);
                // The motion config may come as an array (read here as one entry per channel) or
                // as a single object; only the first entry decides guard.
                JSONObject first = v instanceof JSONArray ? ((JSONArray) v).getJSONObject(0) : (JSONObject) v;
                guard.put(devId, first != null && first.getBooleanValue("Enable"));
            } else if (PUSH.equals(content.str)) {
                JSONObject push = o.getJSONObject(PUSH);
                // A missing push object counts as not in do-not-disturb.
                pushOff.put(devId, push != null && !push.getBooleanValue("Enable"));
            }
        } catch (Exception e) {
            // Any parse or cast error leaves the maps unchanged, so the getters keep answering
            // false.
            e.printStackTrace();
        }
        return 0;
    }
}
