/*
 * Tracks for each device id whether the cloud reports newer firmware. hasCloudRedTip sends one
 * upgrade check for a device on its first call. Until OnFunSDKResult stores the answer, it returns
 * false; after that it returns the stored answer. Each answer is also passed to the listener.
 * release clears the listener, so later answers are only stored.
 */
package app.core.manager.cloud;

import android.os.Message;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.DevFirmwareInfoBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Newer firmware on the vendor's cloud for the devices of the list: asked once per device, the
 * answer kept (red tip on the device's settings) and passed to the listener.
 */
public final class CloudManager implements IFunSDKResult {

    public interface CloudListener {
        void onFirmwareInfoLoaded(String devId, DevFirmwareInfoBean devFirmwareInfoBean);
    }

    private CloudListener listener;
    private final int handle;
    /** devId → newer firmware found (absent while not asked or not answered). */
    private final Map<String, Boolean> newer = new ConcurrentHashMap<>();
    /**
     * Maps each devId to true once its check has been sent, which limits requests to one per
     * device for the life of this manager.
     */
    private final Map<String, Boolean> asked = new ConcurrentHashMap<>();

    private CloudManager(CloudListener listener) {
        this.listener = listener;
        this.handle = FunSDK.GetId(0, this);
    }

    public static CloudManager create(CloudListener listener) {
        return new CloudManager(listener);
    }

    /** Whether newer firmware is known for devId; the first call asks the cloud. */
    public boolean hasCloudRedTip(String devId) {
        if (devId == null) {
            return false;
        }
        // putIfAbsent returns null only for the first caller, so two calls made at the same time
        // still send one request.
        if (asked.putIfAbsent(devId, Boolean.TRUE) == null) {
            FunSDK.DevCheckUpgradeAllNet(handle, devId, 0);
        }
        // Stays false until the answer arrives, so the first call for a device always returns
        // false.
        return Boolean.TRUE.equals(newer.get(devId));
    }

    public void release() {
        listener = null;
        FunSDK.UnRegUser(handle);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent content) {
        if (msg.what != EUIMSG.CHECK_UPGRADE || content == null || content.str == null) {
            return 0;
        }
        // arg1 above zero stores true; zero or below stores false.
        boolean found = msg.arg1 > 0;
        newer.put(content.str, found);
        if (listener != null) {
            // The listener gets an empty bean as the mark of newer firmware, or null otherwise.
            listener.onFirmwareInfoLoaded(content.str, found ? new DevFirmwareInfoBean() : null);
        }
        return 0;
    }
}
