/*
 * A single shared object that reads the SystemInfo document of any device and returns it to
 * whoever asked. Each requestInfo takes a fresh seq and files the callback and the channel under
 * it. The answer carries that seq back, and OnFunSDKResult removes both entries before calling, so
 * each callback fires at most once. Failed, empty or unparsable answers still reach the callback,
 * with a null bean.
 */
package app.core.device.info;

import android.os.Message;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SystemInfoBean;

import java.util.HashMap;
import java.util.Map;

import app.codec.ByteCodec;

/** Asks devices for their "SystemInfo" document and hands it to the caller with its channel. */
public class SystemInfoManager implements IFunSDKResult {
    private static SystemInfoManager instance;

    public interface SystemInfoCallback {
        /** bean is null when the device did not answer. */
        void onSystemInfo(int channelNo, SystemInfoBean bean);
    }

    /**
     * Both maps are keyed by request seq and are always filled and emptied together.
     */
    private final Map<Integer, SystemInfoCallback> callbacks = new HashMap<>();
    private final Map<Integer, Integer> channels = new HashMap<>();
    private int userId;
    private int nextSeq = 1;

    public static synchronized SystemInfoManager getInstance() {
        if (instance == null) {
            instance = new SystemInfoManager();
        }
        return instance;
    }

    private SystemInfoManager() {
        userId = FunSDK.GetId(userId, this);
    }

    public void requestInfo(String devId, int channel, SystemInfoCallback callback) {
        int seq = nextSeq++;
        callbacks.put(seq, callback);
        channels.put(seq, channel);
        FunSDK.DevGetConfigByJson(userId, devId, "SystemInfo", 4096, -1, 8000, seq);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what != EUIMSG.DEV_GET_CONFIG) {
            return 0;
        }
        SystemInfoCallback callback = callbacks.remove(msgContent.seq);
        Integer channel = channels.remove(msgContent.seq);
        // An answer whose seq is unknown, or already answered, finds no callback and is ignored.
        if (callback == null) {
            return 0;
        }
        SystemInfoBean bean = null;
        if (msg.arg1 >= 0 && msgContent.pData != null) {
            HandleConfigData<SystemInfoBean> data = new HandleConfigData<>();
            if (data.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), SystemInfoBean.class)) {
                bean = data.getObj();
            }
        }
        // channel is non-null here because requestInfo stores it together with the callback.
        callback.onSystemInfo(channel, bean);
        return 0;
    }
}
