/*
 * onActivityCreated shows the waiting dialog and requests the config. OnFunSDKResult keeps the
 * reply's config object and updates the switch icon. A tap in onResultCode flips the field locally
 * and sends the whole config back; a failed send flips it back, so the switch keeps showing the
 * device's value. Taps that come before the config has arrived are ignored.
 */
package com.sydevia.devset;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.mobile.lite.R;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;

import app.base.BaseActivity;
import app.base.ErrorMessageHelper;
import app.codec.ByteCodec;

/**
 * A screen with one switch: a boolean field of a device config, read when the screen opens and
 * written at each tap.
 */
public abstract class ConfigSwitchActivity extends BaseActivity {

    /**
     * Null until the first successful read, and that null blocks both taps and icon updates.
     */
    private JSONObject config;
    private ListSelectItem switchItem;

    /** Name of the config the switch belongs to. */
    protected abstract String configName();

    /** Field of that config the switch shows. */
    protected abstract String fieldName();

    /** Text key of the screen's title and of the switch. */
    protected abstract String titleKey();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_config_switch);
        XTitleBar titleBar = findViewById(R.id.config_switch_title);
        titleBar.setLeftClick(this::finish);
        titleBar.setTitleText(FunSDK.TS(titleKey()));
        switchItem = findViewById(R.id.lsi_config_switch);
        switchItem.setTitle(FunSDK.TS(titleKey()));
        switchItem.setOnClickListener(this);
        getSessionHelper().show();
        FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), configName(), 1024, -1, 8000, 0);
    }

    @Override
    public void onResultCode(int id) {
        if (id == R.id.lsi_config_switch && config != null) {
            // Flipped before sending, so the icon shows the new value when the reply comes in;
            // getBooleanValue treats a missing field as false.
            config.put(fieldName(), !config.getBooleanValue(fieldName()));
            getSessionHelper().show();
            FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), configName(),
                    HandleConfigData.getSendData(configName(), "0x1", config), -1, 8000, 0);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // msgContent.str carries the config name, so replies for other configs are ignored.
        if (!configName().equals(msgContent.str)) {
            return 0;
        }
        getSessionHelper().dismiss();
        if (msg.arg1 < 0) {
            ErrorMessageHelper.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
            if (msg.what == EUIMSG.DEV_SET_CONFIG && config != null) {
                // The device kept the old value.
                config.put(fieldName(), !config.getBooleanValue(fieldName()));
            }
        } else if (msg.what == EUIMSG.DEV_GET_CONFIG) {
            JSONObject reply = JSON.parseObject(ByteCodec.decodeUtf8Text(msgContent.pData));
            // The reply holds the config under the key named by its Name field, either as an
            // object or as an array whose first element is used.
            Object value = reply == null ? null : reply.get(reply.getString("Name"));
            if (value instanceof JSONArray && !((JSONArray) value).isEmpty()) {
                // An empty array stays an array, fails the check below, and leaves config as it
                // was.
                value = ((JSONArray) value).get(0);
            }
            if (value instanceof JSONObject) {
                config = (JSONObject) value;
            }
        } else if (msg.what == EUIMSG.DEV_SET_CONFIG) {
            Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
        }
        // Runs after every handled reply, including errors, so after a failed set the icon matches
        // the rolled-back value.
        if (config != null) {
            switchItem.setRightImage(config.getBooleanValue(fieldName()) ? 1 : 0);
        }
        return 0;
    }
}
