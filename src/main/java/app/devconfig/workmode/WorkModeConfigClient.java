package app.devconfig.workmode;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.idr.WorkModeBean;

import app.module.device.devconfig.ConfigCallback;
import app.module.device.devconfig.ConfigManagerBase;

/**
 * Callbacks are stored under the config name. Results are matched to them by that name, not by
 * device.
 */
public class WorkModeConfigClient extends ConfigManagerBase {

    public WorkModeConfigClient() {
        super();
    }


    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            // Only results whose name is LPDev.WorkMode are routed to the pending callbacks here.
            case 5128:
                if (StringUtils.contrast(msgContent.str, "LPDev.WorkMode")) {
                    handleGetResult(pendingGets.get("LPDev.WorkMode"), msg, msgContent, WorkModeBean.class);
                }
                break;
            case 5129:
                if (StringUtils.contrast(msgContent.str, "LPDev.WorkMode")) {
                    handleSetResult(pendingSets.get("LPDev.WorkMode"), msg, msgContent);
                }
                break;
            default:
        }
        // Every message, whether handled above or not, is also passed to the base class.
        return super.OnFunSDKResult(msg, msgContent);
    }

    public <T> void getWorkMode(String devId, ConfigCallback<T> callback) {
        pendingGets.put("LPDev.WorkMode", callback);
        FunSDK.DevGetConfigByJson(userHandle, devId, "LPDev.WorkMode", 1024, -1, 8000, 0);
    }

    public <T> void setWorkMode(String pDevice, int index, WorkModeBean bean, ConfigCallback<T> callback) {
        pendingSets.put("LPDev.WorkMode", callback);
        // A null bean registers the callback but sends no request.
        if (bean != null) {
            String jsonAll = HandleConfigData.getSendData("LPDev.WorkMode", "0x00000008",
                    bean);
            FunSDK.DevSetConfigByJson(userHandle, pDevice, "LPDev.WorkMode", jsonAll,
                    index, 8000, 0);
        }
    }

}
