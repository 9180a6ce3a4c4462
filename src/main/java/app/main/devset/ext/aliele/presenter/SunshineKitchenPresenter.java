/*
 * Registers itself with FunSDK, requests the GB28181 config when built, and handles every read and
 * write result in OnFunSDKResult, matched by config name. The last config read is kept and shared:
 * the SIP getters read from it, and setKitchenEnable changes its Enable and sends it back whole.
 * syncing decides how a write result is reported. A write that re-sent an already enabled link
 * reports through onSyncResult; any other write reports through onConfigResult with the current
 * Enable. An enabled link without a ServerID asks the view to send the values again.
 */
package app.main.devset.ext.aliele.presenter;

import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;

import app.codec.ByteCodec;
import app.main.devset.ext.aliele.view.SunshineKitchenView;

/**
 * Reads and writes the device's link to the kitchen video platform (a GB28181 SIP registration,
 * config NetWork.GB28181): whether it is on, and the SIP values it registers with.
 */
public class SunshineKitchenPresenter implements IFunSDKResult {

    private static final String CONFIG = "NetWork.GB28181";

    private final String devId;
    private final SunshineKitchenView view;
    private int userHandle;
    /**
     * Empty until the first successful read, so the getters return null and a write before then
     * sends only Enable.
     */
    private JSONObject config = new JSONObject();
    /** True while a write that re-sends an already enabled link is pending. */
    private boolean syncing;

    public SunshineKitchenPresenter(String devId, SunshineKitchenView view) {
        this.devId = devId;
        this.view = view;
        // Registers this object for SDK results; the handle it returns is used for every request
        // below.
        userHandle = FunSDK.GetId(userHandle, this);
        FunSDK.DevGetConfigByJson(userHandle, devId, CONFIG, 4096, -1, 8000, 0);
    }

    public void setKitchenEnable(boolean enable) {
        // Example: Enable already true in config and enable true sets syncing; enable false, or
        // Enable not yet true, clears it.
        syncing = enable && config.getBooleanValue("Enable");
        // Set before sending, so the local copy already holds the requested state while the write
        // is pending.
        config.put("Enable", enable);
        FunSDK.DevSetConfigByJson(userHandle, devId, CONFIG,
                HandleConfigData.getSendData(CONFIG, "0x01", config), -1, 8000, 0);
    }

    public String getSipServerNo() {
        return config.getString("ServerID");
    }

    public String getSipServerDns() {
        return config.getString("ServerDomain");
    }

    public String getSipServerIp() {
        return config.getString("ServerIP");
    }

    public String getSipServerPort() {
        return config.getString("ServerPort");
    }

    public String getSipDeviceNo() {
        return config.getString("DeviceID");
    }

    public String getSipLocalPort() {
        return config.getString("LocalPort");
    }

    public String getSipConnectPwd() {
        return config.getString("Password");
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Results for any other config are ignored.
        if (msgContent == null || !CONFIG.equals(msgContent.str)) {
            return 0;
        }
        if (msg.what == EUIMSG.DEV_GET_CONFIG) {
            if (msg.arg1 >= 0) {
                readConfig(msgContent.pData);
            }
            // A failed read reports off, even if an earlier read had the link on.
            boolean on = msg.arg1 >= 0 && config.getBooleanValue("Enable");
            view.onConfigResult(on);
            // Example: Enable true with ServerID missing or empty calls onSyncData right after
            // onConfigResult(true).
            if (on && (getSipServerNo() == null || getSipServerNo().isEmpty())) {
                view.onSyncData();
            }
        } else if (msg.what == EUIMSG.DEV_SET_CONFIG) {
            if (msg.arg1 < 0) {
                // The device kept its old state.
                config.put("Enable", !config.getBooleanValue("Enable"));
            }
            // The flag is consumed by the first write result that arrives.
            if (syncing) {
                syncing = false;
                view.onSyncResult(msg.arg1 >= 0);
            } else {
                view.onConfigResult(config.getBooleanValue("Enable"));
            }
        }
        return 0;
    }

    /**
     * Keeps the previous config when the data is null or empty, or when the reply holds no object
     * under its Name.
     */
    private void readConfig(byte[] data) {
        String json = data == null ? null : ByteCodec.decodeUtf8Text(data);
        if (json == null || json.isEmpty()) {
            return;
        }
        JSONObject reply = JSON.parseObject(json);
        // The reply names its own payload key in Name; the value under that key is the config.
        Object value = reply == null ? null : reply.get(reply.getString("Name"));
        // When the config comes wrapped in an array, only its first entry is used.
        if (value instanceof JSONArray && !((JSONArray) value).isEmpty()) {
            value = ((JSONArray) value).get(0);
        }
        if (value instanceof JSONObject) {
            config = (JSONObject) value;
        }
    }
}
