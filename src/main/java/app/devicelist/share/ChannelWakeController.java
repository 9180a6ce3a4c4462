/*
 * Keeps one state code per device, read from the device SDK, and tells the wake listeners about it
 * after a cloud state answer. queryDeviceState sends the request. OnFunSDKResult then reads each
 * answered device's state again through fetchChannelState and compares it with the stored code.
 * When the state changed or the device is registered, it calls every listener once per channel.
 * getChannelState only reads what is stored, while fetchChannelState and queryChannelState ask the
 * SDK and update the store.
 */
package app.devicelist.share;

import android.os.Message;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.iot.IOTEvents;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Awake/asleep state of low-power devices and their channels, from the device SDK, for the
 * device list: asked on demand, kept per device and passed to the listeners. Channel states: 4
 * online, 6 offline, 8 asleep (0 not known yet).
 */
public final class ChannelWakeController implements IFunSDKResult {

    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_ONLINE = 4;
    public static final int STATE_OFFLINE = 6;
    public static final int STATE_SLEEP = 8;

    /** A device's channel changed state (isSleep: it went to sleep). */
    public interface ChannelWakeListener {
        void onChannelStateChanged(String devId, int channel, int state, boolean isSleep);
    }

    /** IoT events (e.g. SOS) a device reported. */
    public interface ChannelStateListener {
        void onIotEvents(String devId, List<IOTEvents> events);
    }

    private static final ChannelWakeController INSTANCE = new ChannelWakeController();

    /**
     * Maps a device id to its last state code; the channel argument of the getters does not pick
     * an entry, so all channels of a device share one code.
     */
    private final Map<String, Integer> states = new ConcurrentHashMap<>();
    private final Map<String, List<IOTEvents>> iotEvents = new ConcurrentHashMap<>();
    /**
     * Devices whose listeners hear every answer, whether the state changed or not.
     */
    private final Set<String> registered = ConcurrentHashMap.newKeySet();
    /**
     * These are copy-on-write sets, so a listener may add or remove listeners while being called
     * without disturbing the loop in progress.
     */
    private final Set<ChannelWakeListener> wakeListeners = new CopyOnWriteArraySet<>();
    private final Set<ChannelStateListener> stateListeners = new CopyOnWriteArraySet<>();
    private int handle;

    private ChannelWakeController() {
    }

    public static ChannelWakeController getInstance() {
        return INSTANCE;
    }

    public void addWakeListener(ChannelWakeListener listener) {
        if (listener != null) {
            wakeListeners.add(listener);
        }
    }

    public void removeWakeListener(ChannelWakeListener listener) {
        wakeListeners.remove(listener);
    }

    public void addStateListener(ChannelStateListener listener) {
        if (listener != null) {
            stateListeners.add(listener);
        }
    }

    /** Follows devId: its state changes are passed to the listeners. */
    public void registerDevice(String devId) {
        if (devId != null) {
            registered.add(devId);
        }
    }

    /** Forgets what is known of devId (e.g. it was removed from the list). */
    public void clearState(String devId) {
        // Unlike unregisterDevice, this also drops the stored state, so the next answer for the
        // device counts as a change.
        if (devId != null) {
            states.remove(devId);
            iotEvents.remove(devId);
            registered.remove(devId);
        }
    }

    /** The state last known for the channel, STATE_UNKNOWN when none. */
    public int getChannelState(String devId, int channel) {
        Integer state = devId == null ? null : states.get(devId);
        return state == null ? STATE_UNKNOWN : state;
    }

    /** Reads the channel's state from the device SDK now and keeps it. */
    public int fetchChannelState(String devId, int channel) {
        if (devId == null) {
            return STATE_UNKNOWN;
        }
        // The state is offline when neither GetDevState type 0 nor type 3 is 1; otherwise it is
        // asleep if type 3 is 1, else online. Type 0 at 1 and type 3 at 0 gives STATE_ONLINE; both
        // at 1 gives STATE_SLEEP.
        int state = FunSDK.GetDevState(devId, 0) != 1 && FunSDK.GetDevState(devId, 3) != 1 ? STATE_OFFLINE
                : FunSDK.GetDevState(devId, 3) == 1 ? STATE_SLEEP : STATE_ONLINE;
        states.put(devId, state);
        return state;
    }

    public int queryChannelState(String devId, int channel) {
        // Same as fetchChannelState: it reads the SDK and stores the result.
        return fetchChannelState(devId, channel);
    }

    /** Asks the device's state from the cloud; the answer reaches the wake listeners. */
    public synchronized void queryDeviceState(String devId) {
        if (devId == null) {
            return;
        }
        handle = FunSDK.GetId(handle, this);
        FunSDK.SysGetDevState(handle, devId, 0);
    }

    public List<IOTEvents> getIotEvents(String devId) {
        return devId == null ? null : iotEvents.get(devId);
    }

    /** The IoT events of devId were dealt with (e.g. cleared on the device). */
    public void clearIotEvents(String devId) {
        if (devId != null) {
            iotEvents.remove(devId);
        }
    }

    /** Stops following devId (its known state is kept). */
    public void unregisterDevice(String devId) {
        if (devId != null) {
            registered.remove(devId);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent content) {
        if (msg.what != EUIMSG.DEV_STATE || content == null || content.str == null) {
            return 0;
        }
        // One answer may name several devices separated by ';'; empty pieces, such as the one
        // after a trailing ';', are skipped.
        for (String devId : content.str.split(";")) {
            if (devId.isEmpty()) {
                continue;
            }
            // A device not stored before reads as STATE_UNKNOWN, and fetchChannelState never
            // returns 0, so the first answer for any device counts as a change.
            int before = getChannelState(devId, 0);
            int state = fetchChannelState(devId, 0);
            if (state != before || registered.contains(devId)) {
                // Every channel of the device shares its state.
                com.lib.sdk.struct.SDBDeviceInfo info = com.mobile.main.DataCenter.getInstance().findDeviceInfo(devId);
                // The channel count comes from the DataCenter entry, is at least 1, and is 1 for
                // an unknown device: a 4-channel device going to sleep gives each listener 4 calls
                // with isSleep true.
                int channels = info == null ? 1 : Math.max(1, info.getChnCount());
                for (int chn = 0; chn < channels; chn++) {
                    for (ChannelWakeListener l : wakeListeners) {
                        l.onChannelStateChanged(devId, chn, state, state == STATE_SLEEP);
                    }
                }
            }
        }
        return 0;
    }
}
