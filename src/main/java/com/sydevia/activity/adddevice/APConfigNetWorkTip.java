/*
 * Shows the AP-mode instructions; its click listener is this activity, and onResultCode handles
 * the next button by view id. That opens SearchDevApActivity and finishes this screen, so back
 * from there skips the guide.
 */
package com.sydevia.activity.adddevice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.lib.MsgContent;
import com.mobile.lite.R;

import app.base.BaseActivity;

/**
 * Guide of the hotspot (AP) configuration: the user puts the device in AP mode, then picks the
 * device's hotspot on the next screen, which goes on to the router settings.
 */
public class APConfigNetWorkTip extends BaseActivity {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ap_config_tip);
        findViewById(R.id.btn_ap_config_next).setOnClickListener(this);
    }

    @Override
    public void onResultCode(int id) {
        if (id == R.id.btn_ap_config_next) {
            Intent intent = new Intent(this, SearchDevApActivity.class);
            // Tells the next screen which screen opened it, by this class's simple name.
            intent.putExtra("fromActivity", APConfigNetWorkTip.class.getSimpleName());
            startActivity(intent);
            finish();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
