/*
 * A singleton that sends an IoT gateway its security mode through FunSDK. Only the latest request
 * is remembered in the pending fields, and the answer in OnFunSDKResult is applied to those
 * fields. On success the mode is stored in shared preferences under the same prefix
 * IotStateManager reads. The listener then gets the stored mode, so a failure reports the old
 * mode.
 */
package app.core.tool.device;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.iot.IOTGateWayMode;

import app.base.util.SharedPrefsHelper;
import app.runtime.context.AppContext;

/**
 * Actions run on a device from its list row: the security mode of an IoT base station (0
 * disarmed, 1 away, 2 at home), sent to the gateway and kept on the phone once the gateway holds
 * it. The listener sees the wait and the result.
 */
public final class DeviceActionHelper implements IFunSDKResult {

    public interface OnActionListener {
        void showLoading(boolean show);

        void onFunctionResult(String devId, int status);
    }

    /**
     * The same prefix IotStateManager reads, so both see one stored mode per device.
     */
    private static final String KEY = "iot_mode_";
    /**
     * One instance for the app; whichever listener was set last receives every result.
     */
    private static final DeviceActionHelper INSTANCE = new DeviceActionHelper();

    private OnActionListener listener;
    private int userId;
    /** The gateway whose mode is being set, and that mode. */
    private String pendingDevId;
    /**
     * Overwritten by every setIotMode call, so an answer is applied to the device and mode of the
     * latest request.
     */
    private int pendingMode;

    private DeviceActionHelper() {
    }

    public static DeviceActionHelper getInstance() {
        return INSTANCE;
    }

    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }

    /** Sends the security mode to the gateway devId (command 1040, as its scene screen saves it). */
    public void setIotMode(String devId, int mode) {
        if (devId == null || AppContext.getContext() == null) {
            return;
        }
        if (listener != null) {
            // The listener is shown a loading state here; it is not hidden again in this class.
            listener.showLoading(true);
        }
        IOTGateWayMode gateWayMode = new IOTGateWayMode();
        gateWayMode.setCurMode(mode);
        pendingDevId = devId;
        pendingMode = mode;
        // Registers this object for results; GetId receives the old handle.
        userId = FunSDK.GetId(userId, this);
        FunSDK.DevCmdGeneral(userId, devId, 1040, "IOT.GateWayMode", -1, 8000,
                HandleConfigData.getSendData("IOT.GateWayMode", "0x01", gateWayMode).getBytes(), -1, 0);
    }

    /** The gateway's answer: the mode is kept when it took it; the listener sees the mode it holds. */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        if (msg.arg1 >= 0) {
            // Stores the mode only when the device reports success (arg1 of 0 or more).
            SharedPrefsHelper.getInstance(AppContext.getContext()).putInt(KEY + pendingDevId, pendingMode);
        }
        if (listener != null) {
            // Reports the stored mode, not the requested one: if 0 is stored and setting 2 fails,
            // the listener gets 0.
            listener.onFunctionResult(pendingDevId, getIotMode(pendingDevId));
        }
        return 0;
    }

    /** The security mode kept for devId (0 disarmed when none was set). */
    public int getIotMode(String devId) {
        // 0 with a null device, no app context or nothing stored.
        return devId == null || AppContext.getContext() == null ? 0
                : SharedPrefsHelper.getInstance(AppContext.getContext()).getInt(KEY + devId, 0);
    }
}
