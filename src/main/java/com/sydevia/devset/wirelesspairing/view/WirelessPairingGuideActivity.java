/*
 * Resolves the recorder id from the "devId" extra, falling back to DataCenter's current device,
 * and shows it with three translated steps joined by line breaks. The done button sets RESULT_OK
 * before finishing, so a caller that started this screen for a result learns the guide was
 * completed. Back finishes without setting a result.
 */
package com.sydevia.devset.wirelesspairing.view;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.XTitleBar;

import app.base.BaseActivity;

/**
 * Guide for pairing a camera to a recorder (NVR / base station) over Wi-Fi: names the recorder
 * (extra "devId", else the current device) and lists the steps to follow on the camera.
 */
public class WirelessPairingGuideActivity extends BaseActivity {
    private String devId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wireless_pairing_guide);
        devId = getIntent().getStringExtra("devId");
        // An empty extra falls back to the current device, the same as a missing one.
        if (TextUtils.isEmpty(devId)) {
            devId = DataCenter.getInstance().getCurDevId();
        }
        XTitleBar titleBar = findViewById(R.id.wireless_pairing_title);
        titleBar.setLeftClick(this::finish);
        TextView device = findViewById(R.id.tv_pairing_device);
        // A null id shows an empty text.
        device.setText(devId != null ? devId : "");
        TextView steps = findViewById(R.id.tv_pairing_steps);
        steps.setText(FunSDK.TS("TR_Wireless_Pairing_Step_1") + "\n" + FunSDK.TS("TR_Wireless_Pairing_Step_2")
                + "\n" + FunSDK.TS("TR_Wireless_Pairing_Step_3"));
        findViewById(R.id.btn_pairing_done).setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }

    @Override
    public void onResultCode(int result) {
        if (result == R.id.btn_pairing_done) {
            finish();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
