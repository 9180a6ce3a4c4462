/*
 * Reads devId and the alarm flag from the intent, then shows the device's stored name and a tip
 * chosen by the flag. The done button and the back key lead to the same exit. That exit opens
 * MainActivity and asks MyApplication to close every other activity, so the adding screens are
 * left behind.
 */
package com.sydevia.activity.adddevice.guide.view;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.sydevia.MainActivity;
import com.mobile.main.MyApplication;

import app.base.BaseActivity;

/**
 * Shown once a device was added: names the device and leads back to the device list.
 * Extras in: devId, isJustShowAlarmSet (the device was added as it is, so only its alarm setup
 * is left to the user).
 */
public class AfterAddDevGuideActivity extends BaseActivity {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_after_add_dev_guide);
        String devId = getIntent().getStringExtra("devId");
        boolean alarmOnly = getIntent().getBooleanExtra("isJustShowAlarmSet", false);
        // A null devId, or a device DataCenter does not know, shows devId itself as the name.
        SDBDeviceInfo info = devId == null ? null : DataCenter.getInstance().findDeviceInfo(devId);
        TextView nameView = findViewById(R.id.tv_after_add_dev_name);
        nameView.setText(info != null ? info.getDevName() : devId);
        TextView tipView = findViewById(R.id.tv_after_add_dev_tip);
        // The flag only chooses which text key the tip shows.
        tipView.setText(FunSDK.TS(alarmOnly ? "TR_Alarm_Set" : "Add_dev_s"));
        findViewById(R.id.btn_after_add_dev_done).setOnClickListener(this);
    }

    @Override
    public void onResultCode(int id) {
        if (id == R.id.btn_after_add_dev_done) {
            openPage(MainActivity.class);
            MyApplication.getInstance().finishActivitiesExcept(MainActivity.class.getSimpleName());
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onBackPressed() {
        // Back does what done does, so the user cannot go back into the adding steps.
        onResultCode(R.id.btn_after_add_dev_done);
    }
}
