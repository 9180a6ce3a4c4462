package app.alarm.push;

import android.app.Activity;
import android.widget.Toast;

import com.lib.FunSDK;
import com.mobile.main.DataCenter;

import java.util.Map;

import app.core.manager.channel.ChannelInfoManager;

/**
 * Checks made before the app acts on a device from its list row: the device is in the list, and
 * for a cellular (4G) device whether its data plan is used up or expired ("pass flow").
 */
public final class DeviceEventBus {

    private static final DeviceEventBus INSTANCE = new DeviceEventBus();

    /** ok: the device may be used; isPassFlow: its cellular data is used up or expired. */
    public interface DeviceAccessCallback {
        void onResult(boolean ok, boolean isPassFlow);
    }

    /** isData: the device may be opened; isCancel: it may not, because its data plan is used up. */
    public interface Callback {
        void onResult(boolean isData, boolean isCancel);
    }

    /** Checks devId before its page or menu opens (see verifyDeviceAccess). */
    public void checkDevice(String devId, Activity activity, Callback callback) {
        if (callback != null) {
            verifyDeviceAccess(devId, activity, true, callback::onResult);
        }
    }

    private DeviceEventBus() {
    }

    public static DeviceEventBus getInstance() {
        return INSTANCE;
    }

    public void checkDeviceAccess(String devId, Activity activity, DeviceAccessCallback callback) {
        verifyDeviceAccess(devId, activity, false, callback);
    }

    /** As checkDeviceAccess; with showTip the user is told when the data plan is used up. */
    public void verifyDeviceAccess(String devId, Activity activity, boolean showTip, DeviceAccessCallback callback) {
        if (callback == null) {
            return;
        }
        boolean known = devId != null && DataCenter.getInstance().findDeviceInfo(devId) != null;
        if (!known) {
            callback.onResult(false, false);
            return;
        }
        ChannelInfoManager.getInstance().queryCloudInfo(activity, devId, false, caps -> {
            boolean passFlow = isFlowUsedUp(caps);
            if (passFlow && showTip && activity != null && !activity.isFinishing()) {
                Toast.makeText(activity, FunSDK.TS("TR_Flow_Run_Out"), Toast.LENGTH_LONG).show();
            }
            callback.onResult(!passFlow, passFlow);
        });
    }

    private static boolean isFlowUsedUp(Map<String, Object> caps) {
        if (caps == null || !Boolean.TRUE.equals(caps.get("net.cellular.support"))) {
            return false;
        }
        if (!Boolean.TRUE.equals(caps.get("net.cellular.enable"))) {
            return true;
        }
        double used = number(caps.get("net.cellular.used"));
        double space = number(caps.get("net.cellular.storagespace"));
        return space <= 0 || used >= space;
    }

    private static double number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return value == null ? 0 : Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
