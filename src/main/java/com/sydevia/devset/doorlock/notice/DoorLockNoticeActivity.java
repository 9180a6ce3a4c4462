/*
 * Shows one switch that tells whether the current device is linked to alarm push, and toggling it
 * links or unlinks the device through AlarmPushManager. The updating flag separates changes made
 * by showState from the user's, so redrawing the state sends no request. Every SDK result redraws
 * the switch from AlarmPushManager.isLinked. On destroy the manager is released and, if the extra
 * asks for it, the device is sent to sleep.
 */
package com.sydevia.devset.doorlock.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Switch;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.XTitleBar;

import app.alarm.push.AlarmPushManager;
import app.base.BaseActivity;

/**
 * Alarm notices of the current door lock (DataCenter's current device): one switch that links
 * the lock to the phone's alarm push or unlinks it. With "is_activity_destroy_sleep_dev" the lock
 * is sent back to sleep when the screen closes.
 */
public class DoorLockNoticeActivity extends BaseActivity {
    private static final String EXTRA_SLEEP_ON_EXIT = "is_activity_destroy_sleep_dev";

    private AlarmPushManager pushManager;
    private Switch pushSwitch;
    private String devId;
    /**
     * True only while showState sets the switch, so the change listener can ignore that update.
     */
    private boolean updating;

    public static void start(Context context, boolean isActivityDestroySleepDev) {
        Intent intent = new Intent(context, DoorLockNoticeActivity.class);
        intent.putExtra(EXTRA_SLEEP_ON_EXIT, isActivityDestroySleepDev);
        context.startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_door_lock_notice);
        devId = DataCenter.getInstance().getCurrentDevId();
        XTitleBar titleBar = findViewById(R.id.door_lock_notice_title);
        titleBar.setTitleText(FunSDK.TS("Alarm_Push"));
        titleBar.setLeftClick(this::finish);
        pushManager = new AlarmPushManager(this, this);
        pushSwitch = findViewById(R.id.sw_door_lock_push);
        showState();
        pushSwitch.setOnCheckedChangeListener((button, checked) -> {
            // Ignored while the code itself sets the switch, and also when there is no current
            // device.
            if (updating || devId == null) {
                return;
            }
            if (checked) {
                SDBDeviceInfo info = DataCenter.getInstance().findDeviceInfo(devId);
                // The device's name is used when its info is found; otherwise the id stands in as
                // the name.
                pushManager.doLinkDevice(devId, info == null ? devId : info.getDevName(), 0);
            } else {
                pushManager.doUnlinkDevice(devId, 0);
            }
        });
    }

    private void showState() {
        updating = true;
        // With no current device the switch shows off.
        pushSwitch.setChecked(devId != null && AlarmPushManager.isLinked(devId));
        updating = false;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // A link or unlink answer: the switch shows the state the push manager now holds.
        showState();
        return 0;
    }

    @Override
    public void onResultCode(int result) {
    }

    @Override
    public void onDestroy() {
        if (pushManager != null) {
            // Released before sleeping the device; this is skipped if creation never built the
            // manager.
            pushManager.release();
        }
        // Sleep is sent only when the caller asked for it and a current device was known.
        if (getIntent().getBooleanExtra(EXTRA_SLEEP_ON_EXIT, false) && devId != null) {
            FunSDK.DevSleep(getFunSdkUserId(), devId, 0);
        }
        super.onDestroy();
    }
}
