/*
 * Menu of door lock settings. start turns the device info into extras (serial number, type and the
 * showMotion flag) and opens nothing when the info is null. onActivityCreated makes that device
 * the current one in DataCenter. It then labels each row with a translated text and sends clicks
 * to onResultCode, which opens the matching screen. Only the message screen receives the id, type
 * and flag directly. The other screens are started without extras and rely on the current device
 * set here.
 */
package com.sydevia.devset.doorlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.XTitleBar;
import com.sydevia.devset.doorlock.BasicSet.BasicSetActivity;
import com.sydevia.devset.doorlock.advanced.DoorlockAdvancedActivity;
import com.sydevia.devset.doorlock.contactspower.ContactsPowerActivity;
import com.sydevia.devset.doorlock.message.DoorLockMsgPreActivity;
import com.sydevia.devset.doorlock.pushmanager.PushManagerActivity;
import com.sydevia.devset.doorlock.scenemode.SceneActivity;
import com.sydevia.devset.doorlock.temppwd.TempPwdActivity;

import app.base.BaseActivity;

/**
 * The door lock's settings menu: temporary password, messages, users, pushes per user, scene
 * mode, basic and advanced settings of the device (extras "devId", "devType", "showMotion": the
 * message screen also lists the device's own messages).
 */
public class DoorLockMainSetActivity extends BaseActivity {

    /**
     * The device's serial number. If the extra is missing it is null, and the current device in
     * DataCenter stays unchanged.
     */
    private String devId;
    private int devType;
    private boolean showMotion;

    public static void start(Activity activity, SDBDeviceInfo deviceInfo, boolean showMotion) {
        if (deviceInfo == null) {
            return;
        }
        Intent intent = new Intent(activity, DoorLockMainSetActivity.class);
        intent.putExtra("devId", deviceInfo.getSN());
        intent.putExtra("devType", deviceInfo.st_7_nType);
        intent.putExtra("showMotion", showMotion);
        activity.startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.doorlock_main_set_act);
        devId = getIntent().getStringExtra("devId");
        // A missing type extra becomes 0, and that value is passed on to the message screen.
        devType = getIntent().getIntExtra("devType", 0);
        showMotion = getIntent().getBooleanExtra("showMotion", false);
        if (devId != null) {
            // The settings screens work on the current device.
            DataCenter.getInstance().setCurrentDevId(devId);
        }
        XTitleBar titleBar = findViewById(R.id.dev_set_title);
        titleBar.setTitleText(FunSDK.TS("Device_Setting"));
        titleBar.setLeftClick(this::finish);
        setRow(R.id.dl_set_temp_pwd, "Temporary_Password");
        setRow(R.id.dl_set_msg, "Alarm_Message");
        setRow(R.id.dl_set_users, "Door_Lock_User_Manage");
        setRow(R.id.dl_set_push, "Push_Manage");
        setRow(R.id.dl_set_scene, "Scene_Mode");
        setRow(R.id.dl_set_basic, "Basic_Settings");
        setRow(R.id.dl_set_advanced, "Advanced_Settings");
    }

    /**
     * Each row id must also be handled in onResultCode, or clicking the row does nothing.
     */
    private void setRow(int id, String textKey) {
        TextView row = findViewById(id);
        row.setText(FunSDK.TS(textKey));
        row.setOnClickListener(this);
    }

    @Override
    public void onResultCode(int id) {
        if (id == R.id.dl_set_temp_pwd) {
            // Started without extras. This screen works on the current device set in
            // onActivityCreated.
            startActivity(new Intent(this, TempPwdActivity.class));
        } else if (id == R.id.dl_set_msg) {
            // Only this screen gets the device id, its type and the showMotion flag as arguments.
            DoorLockMsgPreActivity.start(this, devId, "", devType, showMotion);
        } else if (id == R.id.dl_set_users) {
            startActivity(new Intent(this, ContactsPowerActivity.class));
        } else if (id == R.id.dl_set_push) {
            startActivity(new Intent(this, PushManagerActivity.class));
        } else if (id == R.id.dl_set_scene) {
            startActivity(new Intent(this, SceneActivity.class));
        } else if (id == R.id.dl_set_basic) {
            startActivity(new Intent(this, BasicSetActivity.class));
        } else if (id == R.id.dl_set_advanced) {
            startActivity(new Intent(this, DoorlockAdvancedActivity.class));
        }
    }

    /** This screen sends no SDK requests of its own. */
    @Override
    public int OnFunSDKResult(android.os.Message msg, com.lib.MsgContent msgContent) {
        return 0;
    }
}
