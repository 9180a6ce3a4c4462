package app.main.utils.login;

import android.content.Context;

import com.lib.EFUN_ERROR;
import com.mobile.main.DataCenter;
import com.lib.sdk.struct.SDBDeviceInfo;

import app.devicelist.share.DeviceEventListener;

/**
 * Checks that a device of the list can be reached before a screen works on it. The answer:
 * online, or not with -1 (the device is known but asleep or offline: it must be woken first) or
 * -2 (the device is not in the list or does not exist).
 */
public class DeviceLoginHelper {

    public interface Callback {
        Context getContext();

        void onDeviceResult(String devSn, boolean isOnline, int intErrorId);

        void onLoadingChanged(boolean loading);
    }

    private final Callback callback;
    private final DeviceEventListener listener;

    public DeviceLoginHelper(Callback callback) {
        this.callback = callback;
        this.listener = new DeviceEventListener(new DeviceEventListener.Callback() {
            @Override
            public void onDeviceReady(String devId, boolean ready, int error) {
                if (ready) {
                    callback.onDeviceResult(devId, true, 0);
                } else if (error == EFUN_ERROR.EE_DEV_NOT_EXIST) {
                    callback.onDeviceResult(devId, false, -2);
                } else {
                    callback.onDeviceResult(devId, false, -1);
                }
            }

            @Override
            public Context getContext() {
                return callback.getContext();
            }

            @Override
            public void showWaiting(boolean waiting) {
                callback.onLoadingChanged(waiting);
            }
        });
    }

    public void checkDevice(String devSn) {
        SDBDeviceInfo info = devSn == null ? null : DataCenter.getInstance().findDeviceInfo(devSn);
        if (info == null) {
            callback.onDeviceResult(devSn, false, -2);
            return;
        }
        listener.open(devSn, true);
    }

    /** Stops waiting for the answer. */
    public void release() {
        listener.release();
    }
}
