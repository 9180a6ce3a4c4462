/*
 * Builds an accessory record from the intent extras and, when pair is tapped, adds it to the
 * gateway's accessory list with a read followed by a write. On the read reply the record gets a
 * fresh DevID and is appended, and the list is written back; the write reply ends the screen with
 * RESULT_OK. A failure at either step dismisses the loading dialog and shows a toast, leaving the
 * screen open.
 */
package com.sydevia.devset.iot.view;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.mobile.lite.R;

import app.base.BaseActivity;
import app.codec.ByteCodec;
import app.core.iot.gateway.GatewayManager;

/**
 * Guide for pairing an IoT accessory with the current gateway device. In: "conType", "brand",
 * "type", "sensor", "model", "sceneName". Pairing adds the accessory to the gateway's
 * IOT.GateWay list; RESULT_OK when it is stored.
 */
public class AddIOTGuideActivity extends BaseActivity {
    private JSONObject accessory;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_iot_guide);
        // true keeps the keys in insertion order in the stored JSON.
        accessory = new JSONObject(true);
        // The scene name is used when it is given and not empty; otherwise the model name is used.
        accessory.put("Name", nameOr(getIntent().getStringExtra("sceneName"), getIntent().getStringExtra("model")));
        accessory.put("ConType", getIntent().getStringExtra("conType"));
        accessory.put("Manu", getIntent().getStringExtra("brand"));
        accessory.put("MainType", getIntent().getStringExtra("type"));
        accessory.put("SubType", getIntent().getStringExtra("sensor"));
        accessory.put("Model", getIntent().getStringExtra("model"));
        TextView tip = findViewById(R.id.tv_add_iot_tip);
        tip.setText(FunSDK.TS("TR_Add_IOT_Guide_Tip") + "\n" + accessory.getString("Name"));
        findViewById(R.id.btn_add_iot_pair).setOnClickListener(this);
        findViewById(R.id.btn_add_iot_back).setOnClickListener(this);
    }

    private static String nameOr(String name, String fallback) {
        return name != null && !name.isEmpty() ? name : fallback;
    }

    @Override
    public void onResultCode(int viewId) {
        if (viewId == R.id.btn_add_iot_back) {
            finish();
        } else if (viewId == R.id.btn_add_iot_pair) {
            getLoadingDialog().show();
            FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), GatewayManager.CONFIG, 4096, -1, 8000, 0);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // A null content and replies for other config names are ignored.
        if (msgContent == null || !GatewayManager.CONFIG.equals(msgContent.str)) {
            return 0;
        }
        if (msg.arg1 < 0) {
            getLoadingDialog().dismiss();
            Toast.makeText(this, FunSDK.TS("TR_Add_IOT_Failed"), Toast.LENGTH_LONG).show();
        } else if (msg.what == EUIMSG.DEV_GET_CONFIG) {
            JSONArray list = JSON.parseObject(ByteCodec.decodeUtf8Text(msgContent.pData)).getJSONArray(GatewayManager.CONFIG);
            if (list == null) {
                list = new JSONArray();
            }
            // The gateway numbers its accessories in pairing order, skipping numbers still in use.
            int number = list.size() + 1;
            while (list.toJSONString().contains("\"" + getDevId() + "_" + number + "\"")) {
                number++;
            }
            accessory.put("DevID", getDevId() + "_" + number);
            // The list that was read is sent back whole, with the new entry at its end.
            list.add(accessory);
            FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), GatewayManager.CONFIG,
                    HandleConfigData.getSendData(GatewayManager.CONFIG, "0x01", list), -1, 8000, 0);
        } else if (msg.what == EUIMSG.DEV_SET_CONFIG) {
            // Only this set reply closes the screen.
            getLoadingDialog().dismiss();
            setResult(RESULT_OK);
            finish();
        }
        return 0;
    }
}
