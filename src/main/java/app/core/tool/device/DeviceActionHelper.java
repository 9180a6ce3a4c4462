package app.core.tool.device;

import app.base.util.SharedPrefsHelper;
import app.runtime.context.AppContext;

/**
 * Actions run on a device from its list row: the security mode of an IoT base station (0
 * disarmed, 1 away, 2 at home), kept on the phone. The listener sees the wait and the result.
 */
public final class DeviceActionHelper {

    public interface OnActionListener {
        void showLoading(boolean show);

        void onFunctionResult(String devId, int status);
    }

    private static final String KEY = "iot_mode_";
    private static final DeviceActionHelper INSTANCE = new DeviceActionHelper();

    private OnActionListener listener;

    private DeviceActionHelper() {
    }

    public static DeviceActionHelper getInstance() {
        return INSTANCE;
    }

    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }

    /** Sets the security mode of devId. */
    public void setIotMode(String devId, int mode) {
        if (devId == null || AppContext.getContext() == null) {
            return;
        }
        if (listener != null) {
            listener.showLoading(true);
        }
        SharedPrefsHelper.getInstance(AppContext.getContext()).putInt(KEY + devId, mode);
        if (listener != null) {
            listener.onFunctionResult(devId, mode);
        }
    }

    /** The security mode kept for devId (0 disarmed when none was set). */
    public int getIotMode(String devId) {
        return devId == null || AppContext.getContext() == null ? 0
                : SharedPrefsHelper.getInstance(AppContext.getContext()).getInt(KEY + devId, 0);
    }
}
