/*
 * A menu with a back row and two sub-screens. onResultCode maps the clicked view id to a screen
 * class and starts it with the device id under "devId". Back only finishes.
 */
package com.sydevia.devset.wbs.advance.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.lib.MsgContent;
import com.mobile.lite.R;
import com.sydevia.devset.wbs.wired.view.DevWiredNetWorkSettingActivity;
import com.sydevia.devset.wbs.wirelesschnmanager.view.WirelessChnManagerActivity;

import app.base.BaseActivity;

/**
 * Advanced options of a base station: its wired network and its wireless channels.
 */
public class WbsAdvanceSettingActivity extends BaseActivity {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wbs_advance_setting);
        findViewById(R.id.wbs_advance_back).setOnClickListener(this);
        findViewById(R.id.wbs_advance_wired).setOnClickListener(this);
        findViewById(R.id.wbs_advance_wireless_chn).setOnClickListener(this);
    }

    @Override
    public void onResultCode(int viewId) {
        // Stays null for back and for any other id, so nothing is started for them.
        Class<?> screen = null;
        if (viewId == R.id.wbs_advance_back) {
            finish();
        } else if (viewId == R.id.wbs_advance_wired) {
            screen = DevWiredNetWorkSettingActivity.class;
        } else if (viewId == R.id.wbs_advance_wireless_chn) {
            screen = WirelessChnManagerActivity.class;
        }
        if (screen != null) {
            Intent intent = new Intent(this, screen);
            // Both sub-screens receive the same device this screen was opened for.
            intent.putExtra("devId", getDevId());
            startActivity(intent);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
