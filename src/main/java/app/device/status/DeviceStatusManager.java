/*
 * Keeps each device's last known online flag and can ask the cloud for a fresh one.
 * updateDeviceStatus registers an optional one-shot listener and sends the request; OnFunSDKResult
 * stores the answer and hands it to that listener. A device that has never answered counts as
 * offline.
 */
package app.device.status;

import android.os.Message;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Online state of devices, asked from the cloud and kept; a listener, when given, hears the
 * answer.
 */
public final class DeviceStatusManager implements IFunSDKResult {

    public interface StatusListener {
        void onStatus(String devId, boolean online);
    }

    private static final DeviceStatusManager INSTANCE = new DeviceStatusManager();

    private final Map<String, Boolean> online = new ConcurrentHashMap<>();
    /**
     * There is one listener per device: a later request for the same device replaces it, and it is
     * removed once the answer arrives.
     */
    private final Map<String, StatusListener> listeners = new ConcurrentHashMap<>();
    private int handle;

    private DeviceStatusManager() {
    }

    public static DeviceStatusManager getInstance() {
        return INSTANCE;
    }

    /** Asks the state of devId again (e.g. right after it joined the network). */
    public synchronized void updateDeviceStatus(StatusListener listener, String devId) {
        if (devId == null) {
            return;
        }
        if (listener != null) {
            listeners.put(devId, listener);
        }
        // The handle is obtained with this object as the receiver and is reused for every request.
        handle = FunSDK.GetId(handle, this);
        FunSDK.SysGetDevState(handle, devId, 0);
    }

    public boolean isOnline(String devId) {
        return devId != null && Boolean.TRUE.equals(online.get(devId));
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent content) {
        if (msg.what != EUIMSG.DEV_STATE || content == null || content.str == null) {
            return 0;
        }
        // A positive arg1 means online; 0 or below means offline.
        boolean isOnline = msg.arg1 > 0;
        online.put(content.str, isOnline);
        StatusListener l = listeners.remove(content.str);
        if (l != null) {
            l.onStatus(content.str, isOnline);
        }
        return 0;
    }
}
