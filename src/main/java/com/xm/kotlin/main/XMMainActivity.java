/*
 * Sets the main layout, puts the device list fragment into its container once, and labels the
 * router button and makes it open the QR code setup screen. Taps and SDK replies are left to the
 * fragment and its presenter, so both callbacks here do nothing.
 */
package com.xm.kotlin.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Button;

import com.lib.MsgContent;
import com.mobile.lite.R;
import com.lib.FunSDK;
import com.xm.activity.device.router.view.SetDevToRouterByQrCodeActivity;
import com.xm.activity.main.devlist.view.XMDeviceListFragment;

import app.base.BaseActivity;

/**
 * Main screen of the SDK sample after its login: the account's devices (XMDeviceListFragment),
 * from which a device's live view opens, and the button that puts a new device on the phone's
 * Wi-Fi by QR code.
 */
public class XMMainActivity extends BaseActivity {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.xm_activity_main);
        // After the activity is recreated, the fragment manager restores the list on its own;
        // adding another here would stack a second list over it.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_xm_main_content) == null) {
            // commitAllowingStateLoss does not throw when the state is already saved, but then the
            // add may be lost.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_xm_main_content, new XMDeviceListFragment())
                    .commitAllowingStateLoss();
        }
        Button toRouterButton = findViewById(R.id.btn_xm_dev_to_router);
        // The label is the SDK's translated text for this key.
        toRouterButton.setText(FunSDK.TS("TR_Set_Dev_To_Router_By_QrCode"));
        toRouterButton.setOnClickListener(v -> startActivity(new Intent(this, SetDevToRouterByQrCodeActivity.class)));
    }

    @Override
    public void onResultCode(int viewId) {
        // The device list fragment handles its own taps.
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // The device list's presenter gets its own SDK replies.
        return 0;
    }
}
