/*
 * Requests each channel's Wi-Fi route info and battery info from a base station when constructed,
 * then fills two per-channel caches from the SDK callback as the answers arrive. OnFunSDKResult
 * decodes each answer's JSON and picks the cache by config name. The getters only read the caches,
 * so they return null until that channel's answer has come in.
 */
package app.base.monitor.state;

import android.os.Message;
import android.util.SparseArray;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.WiFiInfoBean;
import com.lib.sdk.bean.WifiRouteInfo;
import com.xm.device.idr.entity.ElectCapacityBean;

import app.codec.ByteCodec;

/**
 * Wi-Fi signal and battery of each channel of a base station, asked from the device when made
 * and kept by channel until released.
 */
public class DeviceStatusManager implements IFunSDKResult {
    /**
     * Config name sent with the Wi-Fi request and matched against msgContent.str in the callback
     * to tell the two kinds of answer apart.
     */
    private static final String WIFI = "WifiRouteInfo";

    private final String devId;
    private final SparseArray<WiFiInfoBean> wifi = new SparseArray<>();
    private final SparseArray<ElectCapacityBean> capacity = new SparseArray<>();
    private int userId;

    public DeviceStatusManager(String devId, int channelCount) {
        this.devId = devId;
        // Registers this object as the SDK receiver; the returned id addresses every request below
        // and is the one release unregisters.
        userId = FunSDK.GetId(userId, this);
        for (int channel = 0; channel < channelCount; channel++) {
            // The channel goes in both as the channel and as the last argument; answers are filed
            // under msgContent.seq, so the per-channel keys rely on that last value coming back as
            // seq.
            FunSDK.DevGetConfigByJson(userId, devId, WIFI, 1024, channel, 8000, channel);
            FunSDK.DevGetConfigByJson(userId, devId, ElectCapacityBean.CLASSNAME, 1024, channel, 8000, channel);
        }
    }

    /** The Wi-Fi signal of the channel, null while unknown. */
    public WiFiInfoBean getWifiInfo(int channel) {
        return wifi.get(channel);
    }

    /** The battery of the channel, null while unknown. */
    public ElectCapacityBean getElectCapacity(int channel) {
        return capacity.get(channel);
    }

    /** Forgets what is known of devId and stops taking answers. */
    public void release(String devId) {
        if (this.devId.equals(devId)) {
            wifi.clear();
            capacity.clear();
            FunSDK.UnRegUser(userId);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Failed answers (negative arg1), other message types and empty payloads leave both caches
        // untouched.
        if (msg.what != EUIMSG.DEV_GET_CONFIG || msg.arg1 < 0 || msgContent.pData == null) {
            return 0;
        }
        String json = ByteCodec.decodeUtf8Text(msgContent.pData);
        if (WIFI.equals(msgContent.str)) {
            HandleConfigData<WifiRouteInfo> data = new HandleConfigData<>();
            // Only the signal level is copied into a new WiFiInfoBean; the rest of the route info
            // is dropped.
            if (data.getDataObj(json, WifiRouteInfo.class) && data.getObj() != null) {
                WiFiInfoBean bean = new WiFiInfoBean();
                bean.setLevel(data.getObj().getSignalLevel());
                wifi.put(msgContent.seq, bean);
            }
        } else if (ElectCapacityBean.CLASSNAME.equals(msgContent.str)) {
            HandleConfigData<ElectCapacityBean> data = new HandleConfigData<>();
            if (data.getDataObj(json, ElectCapacityBean.class) && data.getObj() != null) {
                capacity.put(msgContent.seq, data.getObj());
            }
        }
        return 0;
    }
}
