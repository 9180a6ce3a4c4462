/*
 * Sends a SystemInfo config read to a device and records for each device whether it answered with
 * success. preload tags each request with a sequence number mapped to the devId. OnFunSDKResult
 * removes that mapping for the answering seq and stores arg1 >= 0 as the device's ready flag.
 * isReady reads that flag, which is false until an answer arrives.
 */
package app.core.manager.device;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Logs in to a device ahead of its live view (by reading its SystemInfo), so the view opens
 * faster; remembers which devices answered.
 */
public final class DevicePreloader implements IFunSDKResult {

    private static final DevicePreloader INSTANCE = new DevicePreloader();

    /**
     * Maps seq to the devId of each request not yet answered.
     */
    private final Map<Integer, String> pending = new ConcurrentHashMap<>();
    private final Map<String, Boolean> ready = new ConcurrentHashMap<>();
    private int handle;
    private int nextSeq = 1;

    private DevicePreloader() {
    }

    public static DevicePreloader getInstance() {
        return INSTANCE;
    }

    public synchronized void preload(String devId) {
        if (devId == null) {
            return;
        }
        handle = FunSDK.GetId(handle, this);
        int seq = nextSeq++;
        pending.put(seq, devId);
        FunSDK.DevGetConfigByJson(handle, devId, "SystemInfo", 1024, -1, 8000, seq);
    }

    /** The device answered the last preload. */
    public boolean isReady(String devId) {
        return devId != null && Boolean.TRUE.equals(ready.get(devId));
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent content) {
        // Any message type is accepted, since only the seq is matched; unknown seqs are ignored.
        String devId = content == null ? null : pending.remove(content.seq);
        if (devId != null) {
            // A later failed answer overwrites an earlier success, so isReady reflects the latest
            // preload that was answered.
            ready.put(devId, msg.arg1 >= 0);
        }
        return 0;
    }
}
