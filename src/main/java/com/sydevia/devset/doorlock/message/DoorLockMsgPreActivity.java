/*
 * Entry screen for one device's messages. Three rows lead to door-lock notices, door-lock
 * exceptions and the device message list; the last row is shown only when showMotion is set.
 * initViews makes this activity the click listener of the rows, and onResultCode branches on their
 * ids. After a confirmation, the title bar's right action asks the message service to delete the
 * device's messages and clears the app's message store. The deletion reply comes back in
 * OnFunSDKResult, which refreshes the messages and reports the outcome.
 */
package com.sydevia.devset.doorlock.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.XTitleBar;
import com.sydevia.activity.alarm.AlarmMessActivity;

import app.runtime.context.AppContext;
import app.base.BaseActivity;
import app.main.dialog.PromptDialog;
import app.alarm.push.AlarmPushManager;

/**
 * 门锁报警按钮界面
 */
public class DoorLockMsgPreActivity extends BaseActivity {

    /** Opens the messages of device sn (subSn: the door lock paired to it, "" for none). */
    public static void start(android.app.Activity activity, String sn, String subSn, int devType, boolean showMotion) {
        Intent intent = new Intent(activity, DoorLockMsgPreActivity.class);
        intent.putExtra("sn_val", sn);
        intent.putExtra("subSn", subSn);
        intent.putExtra("devType", devType);
        intent.putExtra("isShowMotion", showMotion);
        activity.startActivity(intent);
    }
    private String deviceSn;
    private int devType;
    private String subSn;
    /**
     * 是否显示留言、移动侦测
     */
    private boolean showMotion;
    private RelativeLayout notifyLayout;
    private RelativeLayout alarmLayout;
    private RelativeLayout devMessLayout;

    /**
     * Unlike start, it works from any Context because it adds FLAG_ACTIVITY_NEW_TASK, and it
     * clears the device's new-push mark after starting.
     */
    public static void launch(Context ctx, String sn, String subSn, int dev_type, boolean showMotionAlarm) {
        Intent i = new Intent(ctx, DoorLockMsgPreActivity.class);
        i.putExtra("sn_val", sn);
        i.putExtra("subSn", subSn);
        i.putExtra("devType", dev_type);
        i.putExtra("isShowMotion", showMotionAlarm);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
        AlarmPushManager.setNewPushMessage(ctx, sn, false);
    }

    @Override
    public void onResultCode(int requestCode) {
        Intent intent;
        // Both lock rows open DoorLockMsgActivity for this device with push_notice false; 0 shows
        // notices and 1 shows exceptions.
        switch (requestCode) {
            case R.id.dl_notify:
                DoorLockMsgActivity.launch(this, deviceSn, subSn, devType, false,0);
                break;
            case R.id.dl_alarm:
                DoorLockMsgActivity.launch(this, deviceSn, subSn, devType, false,1);
                break;
            case R.id.dl_dev_mess:
                // Only devType is passed to the device message list.
                intent = new Intent(this, AlarmMessActivity.class);
                intent.putExtra("devType", this.devType);
                startActivity(intent);
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Messages are refreshed whether the delete succeeded or not; a negative arg1 means it
        // failed.
        if (msg.what == EUIMSG.MPS_DELETE_MEDIA) {
            AppContext.refreshMessages();
            if (msg.arg1 < 0) {
                Toast.makeText(this, FunSDK.TS("delete_f"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, FunSDK.TS("Delete_S"), Toast.LENGTH_SHORT).show();
            }
        }
        return 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        this.setContentView(R.layout.doorlock_pre_msg_act);
        this.initFromIntent();
        this.initViews();
    }

    /**
     * Closes the screen with a toast when the serial is missing, the device is unknown to
     * DataCenter, or the user is not logged in; showMotion defaults to false, which hides the
     * device message row.
     */
    private void initFromIntent() {
        this.deviceSn = this.getIntent().getStringExtra("sn_val");
        this.subSn = this.getIntent().getStringExtra("subSn");
        this.devType = this.getIntent().getIntExtra("devType", 0);
        this.showMotion = this.getIntent().getBooleanExtra("isShowMotion", false);
        if (this.deviceSn == null || !DataCenter.getInstance().containsDeviceMac(this.deviceSn) || !DataCenter.getInstance().isLoggedIn(this)) {
            Toast.makeText(this, FunSDK.TS("TR_Not_Login_Or_Dev_Not_In_List"), Toast.LENGTH_LONG).show();
            this.finish();
        }

    }

    private void initViews() {
        XTitleBar titleBar = this.findViewById(R.id.dev_set_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            public void onLeftClick() {
                DoorLockMsgPreActivity.this.finish();
            }
        });
        titleBar.setRightTvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onRightClick() {
                PromptDialog.showConfirm(DoorLockMsgPreActivity.this, FunSDK.TS("clear_alarm_mess_tip"), FunSDK.TS("wnd_cancel"), FunSDK.TS("ok"), null, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The local message store is cleared right after the request is sent,
                        // without waiting for its reply.
                        MpsClient.DeleteMediaFile(DoorLockMsgPreActivity.this.getFunSdkUserId(), DoorLockMsgPreActivity.this.getDevId(), "MSG", "", 0);
                        AppContext.clearMessages();
                    }
                });
            }
        });
        this.notifyLayout = this.findViewById(R.id.dl_notify);
        this.alarmLayout = this.findViewById(R.id.dl_alarm);
        this.devMessLayout = this.findViewById(R.id.dl_dev_mess);
        // The activity itself is the click listener for all three rows.
        this.notifyLayout.setOnClickListener(this);
        this.alarmLayout.setOnClickListener(this);
        this.devMessLayout.setOnClickListener(this);
        // The device message row is visible only when showMotion was passed as true.
        this.devMessLayout.setVisibility(showMotion ? View.VISIBLE : View.GONE);
    }
}
