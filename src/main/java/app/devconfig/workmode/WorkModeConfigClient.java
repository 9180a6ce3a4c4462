/*
 * Sends get, set and wake-up requests for a device's "LPDev.WorkMode" config through FunSDK, and
 * OnFunSDKResult later routes each reply to the callback stored when its request went out. Get and
 * set callbacks live in the inherited maps under the config name, so only the latest one of each
 * kind is held, while wake callbacks are keyed by device id. Every reply, matched or not, is then
 * passed to the base class handler.
 */
package app.devconfig.workmode;

import android.os.Message;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.idr.WorkModeBean;

import java.util.HashMap;
import java.util.Map;

import app.module.device.devconfig.ConfigCallback;
import app.module.device.devconfig.ConfigManagerBase;

public class WorkModeConfigClient extends ConfigManagerBase {

    /**
     * Keyed by device id, so a second wake-up for the same device before its reply replaces the
     * first callback.
     */
    private final Map<String, ConfigCallback> wakeCallbacks = new HashMap<>();

    public WorkModeConfigClient() {
        super();
    }


    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case EUIMSG.DEV_GET_CONFIG:
                if (StringUtils.contrast(msgContent.str, "LPDev.WorkMode")) {
                    handleBeanResult(getCallbacks.get("LPDev.WorkMode"), msg, msgContent, WorkModeBean.class);
                }
                break;
            case EUIMSG.DEV_SET_CONFIG:
                if (StringUtils.contrast(msgContent.str, "LPDev.WorkMode")) {
                    handleResult(setCallbacks.get("LPDev.WorkMode"), msg, msgContent);
                }
                break;
            case EUIMSG.DEV_WAKE_UP:
                // remove() hands the callback over once and clears the entry, so a repeated reply
                // for the same device finds no callback stored.
                handleResult(wakeCallbacks.remove(msgContent.str), msg, msgContent);
                break;
            default:
        }
        return super.OnFunSDKResult(msg, msgContent);
    }

    /** Wakes a low-power device; the callback hears when it is awake. */
    public <T> void wakeUpDevice(String devId, ConfigCallback<T> callback) {
        wakeCallbacks.put(devId, callback);
        FunSDK.DevWakeUp(userHandle, devId, 0);
    }

    public <T> void getWorkMode(String devId, ConfigCallback<T> callback) {
        // Stored before the request is sent, so the reply, matched by config name in
        // OnFunSDKResult, can find it.
        getCallbacks.put("LPDev.WorkMode", callback);
        FunSDK.DevGetConfigByJson(userHandle, devId, "LPDev.WorkMode", 1024, -1, 8000, 0);
    }

    public <T> void setWorkMode(String pDevice, int index, WorkModeBean bean, ConfigCallback<T> callback) {
        setCallbacks.put("LPDev.WorkMode", callback);
        // With a null bean the callback is stored but no request is sent, so nothing in this class
        // answers it.
        if (bean != null) {
            String jsonAll = HandleConfigData.getSendData("LPDev.WorkMode", "0x00000008",
                    bean);
            FunSDK.DevSetConfigByJson(userHandle, pDevice, "LPDev.WorkMode", jsonAll,
                    index, 8000, 0);
        }
    }

}
