/*
 * Runs one round of firmware-update checks over a set of devices. It reports each device that has
 * newer firmware, then the total once the last answer is in. pending holds the ids still to answer
 * and withUpdate those with an update. Each checkOnlineStatus resets both sets, and answers for
 * ids no longer pending are ignored.
 */
package app.core.device.status;

import android.os.Message;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.DevFirmwareInfoBean;

import java.util.HashSet;
import java.util.Set;

/**
 * Asks each online device whether newer firmware is out and tells the listener which devices
 * have one and how many they are.
 */
public final class OnlineStatusChecker implements IFunSDKResult {

    public interface StatusListener {
        /** Number of the checked devices with newer firmware, once every device answered. */
        void onCountChanged(int count);

        void onFirmwareInfo(String devId, DevFirmwareInfoBean fwInfo);
    }

    private final StatusListener listener;
    private final int handle;
    private final Set<String> pending = new HashSet<>();
    private final Set<String> withUpdate = new HashSet<>();

    private OnlineStatusChecker(StatusListener listener) {
        this.listener = listener;
        this.handle = FunSDK.GetId(0, this);
    }

    public static OnlineStatusChecker create(StatusListener listener) {
        return new OnlineStatusChecker(listener);
    }

    public void checkOnlineStatus(String[] devIds) {
        if (devIds == null) {
            return;
        }
        pending.clear();
        withUpdate.clear();
        for (String devId : devIds) {
            // Null and repeated ids are skipped, so each device is asked once per round.
            if (devId != null && pending.add(devId)) {
                FunSDK.DevCheckUpgradeAllNet(handle, devId, 0);
            }
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent content) {
        if (msg.what != EUIMSG.CHECK_UPGRADE || content == null || !pending.remove(content.str)) {
            return 0;
        }
        // A positive arg1 marks an update; the bean passed on is a new, empty one.
        if (msg.arg1 > 0) {
            withUpdate.add(content.str);
            if (listener != null) {
                listener.onFirmwareInfo(content.str, new DevFirmwareInfoBean());
            }
        }
        // Reported only when every asked device has answered. A round that asked nothing, or a
        // device that never answers, gives no count.
        if (pending.isEmpty() && listener != null) {
            listener.onCountChanged(withUpdate.size());
        }
        return 0;
    }
}
