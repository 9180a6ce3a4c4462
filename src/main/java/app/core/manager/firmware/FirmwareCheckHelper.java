/*
 * Shared helper that sends firmware upgrade checks and passes each answer to every registered
 * listener. getInstance creates it on first use and adds a given listener at most once.
 * checkFirmware sends a check, and OnFunSDKResult turns arg1 into a bean or null and calls each
 * listener with the device id carried in the answer. Listeners stay registered until
 * removeListener is called.
 */
package app.core.manager.firmware;

import android.os.Message;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.DevFirmwareInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the device SDK whether a device has newer firmware and tells every listener: a bean when
 * there is newer firmware, null when the device runs the latest (or the check failed).
 */
public class FirmwareCheckHelper implements IFunSDKResult {

    public interface OnFirmwareCheckListener {
        void updateDevFirmwareInfo(String devId, DevFirmwareInfoBean bean);
    }

    private static FirmwareCheckHelper instance;

    private final List<OnFirmwareCheckListener> listeners = new ArrayList<>();
    private int userHandle;

    private FirmwareCheckHelper() {
        userHandle = FunSDK.GetId(userHandle, this);
    }

    /** The shared helper, with listener added. */
    public static synchronized FirmwareCheckHelper getInstance(OnFirmwareCheckListener listener) {
        if (instance == null) {
            instance = new FirmwareCheckHelper();
        }
        // The contains check keeps the same listener from being called twice for one answer.
        if (listener != null && !instance.listeners.contains(listener)) {
            instance.listeners.add(listener);
        }
        return instance;
    }

    public void checkFirmware(String devId) {
        FunSDK.DevCheckUpgradeAllNet(userHandle, devId, 0);
    }

    public void removeListener(OnFirmwareCheckListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what == EUIMSG.CHECK_UPGRADE && msgContent != null) {
            // arg1 above zero gives an empty bean that marks newer firmware. Zero or below gives
            // null, both for the latest firmware and for a failed check.
            DevFirmwareInfoBean bean = msg.arg1 > 0 ? new DevFirmwareInfoBean() : null;
            // Iterates over a copy, so a listener can remove itself during the callback without a
            // ConcurrentModificationException.
            for (OnFirmwareCheckListener listener : new ArrayList<>(listeners)) {
                // Every listener gets the answer for every device, and the devId tells them apart.
                listener.updateDevFirmwareInfo(msgContent.str, bean);
            }
        }
        return 0;
    }
}
