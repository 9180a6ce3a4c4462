/*
 * Reads two configuration documents from one device, Camera.Param and WifiRouteInfo, and turns
 * their answers into flip/mirror and signal-strength calls on the callback. startMonitoring sends
 * both reads tagged with SEQ_CAMERA and SEQ_SIGNAL, and OnFunSDKResult tells the answers apart by
 * the seq they carry back. The device id comes from the startMonitoring argument or from
 * setDeviceId. monitoredDevId doubles as the on/off switch: stopMonitoring clears it, so answers
 * still in flight are dropped. The callback must be set before the answers arrive, or they are
 * dropped too.
 */
package app.core.device.ability;

import android.os.Message;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.CameraParamBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.WifiRouteInfo;

import app.codec.ByteCodec;

/**
 * Watches the picture and signal state of a device's channels while a live view is open: asks
 * the device for its camera parameters (flip / mirror) and its Wi-Fi signal, and tells the
 * callback of each answer until monitoring stops.
 */
public class DeviceStateListener implements IFunSDKResult {
    /**
     * Tags that come back in msgContent.seq and tell the two answers apart.
     */
    private static final int SEQ_CAMERA = 1;
    private static final int SEQ_SIGNAL = 2;

    public interface Callback {
        /** mode 1: picture flipped, 0: upright; value 1 when mirrored; extra: device-given extra or -1. */
        void onDisplayFlip(int channel, int mode, int value, int extra);

        /** signal: 0 .. 4 icon level; level: the device's raw level. */
        void onSignalChanged(int channel, int signal, int level);
    }

    private Callback listener;
    private String devId;
    private String monitoredDevId;
    private int userId;

    public DeviceStateListener() {
        // Handle the requests are sent under; their answers come back to OnFunSDKResult of this
        // object.
        userId = FunSDK.GetId(userId, this);
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    public void setDeviceId(String devId) {
        this.devId = devId;
    }

    public void startMonitoring(String devId) {
        // A null argument falls back to the id from setDeviceId; with neither there is nothing to
        // ask.
        monitoredDevId = devId != null ? devId : this.devId;
        if (monitoredDevId == null) {
            return;
        }
        FunSDK.DevGetConfigByJson(userId, monitoredDevId, "Camera.Param", 4096, 0, 8000, SEQ_CAMERA);
        FunSDK.DevGetConfigByJson(userId, monitoredDevId, "WifiRouteInfo", 4096, -1, 8000, SEQ_SIGNAL);
    }

    public void stopMonitoring(String devId) {
        // A null id stops whatever is monitored; any other id stops monitoring only if it is the
        // one being watched.
        if (devId == null || devId.equals(monitoredDevId)) {
            monitoredDevId = null;
        }
    }

    /**
     * True for a number literal that Long.decode reads as non-zero, such as "0x1" or "1"; "0x0",
     * empty, null or unparsable text all count as unset.
     */
    private static boolean isSet(String hex) {
        if (hex == null || hex.isEmpty()) {
            return false;
        }
        try {
            return Long.decode(hex) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Drops answers of other kinds, answers arriving after stopMonitoring, failed answers
        // (negative arg1) and answers with no body.
        if (msg.what != EUIMSG.DEV_GET_CONFIG || monitoredDevId == null || listener == null
                || msg.arg1 < 0 || msgContent.pData == null) {
            return 0;
        }
        String json = ByteCodec.decodeUtf8Text(msgContent.pData);
        // A negative channel in arg2 is reported as channel 0.
        int channel = Math.max(msg.arg2, 0);
        if (msgContent.seq == SEQ_CAMERA) {
            HandleConfigData<CameraParamBean> data = new HandleConfigData<>();
            if (data.getDataObj(json, CameraParamBean.class) && data.getObj() != null) {
                CameraParamBean param = data.getObj();
                listener.onDisplayFlip(channel, isSet(param.PictureFlip) ? 1 : 0, isSet(param.PictureMirror) ? 1 : 0, -1);
            }
        } else if (msgContent.seq == SEQ_SIGNAL) {
            HandleConfigData<WifiRouteInfo> data = new HandleConfigData<>();
            if (data.getDataObj(json, WifiRouteInfo.class) && data.getObj() != null) {
                int level = data.getObj().getSignalLevel();
                // The icon level is clamped into 0..4 while the raw level passes through
                // unchanged: a level of 7 gives 4 and 7, and a level of -1 gives 0 and -1.
                listener.onSignalChanged(channel, Math.max(0, Math.min(4, level)), level);
            }
        }
        return 0;
    }
}
