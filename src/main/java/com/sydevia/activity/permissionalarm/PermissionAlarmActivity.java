/*
 * Shows a single summary row whose text turns red while any permission or system setting the app
 * checks is missing. Tapping that row opens the detailed PermissionListActivity. The state is
 * recomputed on every resume, so coming back from the list or from system settings updates the
 * color.
 */
package com.sydevia.activity.permissionalarm;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.lite.R;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;

import app.misc.PermissionUtils;
import app.misc.NotificationUtil;
import app.misc.NotifyPermissionHelper;
import app.base.PermissionCheckActivity;
import com.tbruyelle.rxpermissions2.Permission;

/**
 * 权限提醒界面
 */
public class PermissionAlarmActivity extends PermissionCheckActivity {
    public XTitleBar titleBar;

    public ListSelectItem permissionItem;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_permission_alarm);

        initViews();

        initData();

        setListeners();
    }

    public final void setListeners() {
        permissionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fromActivity extra tells PermissionListActivity it was opened from here; its
                // back handling then starts MainActivity instead of only finishing.
                Intent intent = new Intent(PermissionAlarmActivity.this,PermissionListActivity.class);
                intent.putExtra("fromActivity",PermissionAlarmActivity.this.getClass().getSimpleName());
                startActivity(intent);
            }
        });

        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });
    }

    public final void initViews() {
        titleBar = findViewById(R.id.xtb_permission_alarm);

        permissionItem = findViewById(R.id.lsi_permission);
    }
    public final void initData() {
    }


    @Override
    public void onResultCode(int resultCode) {

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onPermissionDenied(Permission action) {

    }

    @Override
    public void onPermissionGranted(Permission action) {

    }

    @Override
    public void onSettingsResult(boolean isGranted, Permission action) {

    }

    @Override
    public void onResume() {
        // Runs on each resume, which also covers the first showing after onActivityCreated.
        refreshPermissionState();
        super.onResume();
    }

    /**
     * Picks a permission list by API level and marks the row red if any check fails. The text key
     * is the same in every case; only its color changes.
     */
    public void refreshPermissionState() {
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION
        };

        // Used only from API 33 up, where media-read, notification and nearby Wi-Fi permissions
        // take the place of the storage permission.
        String[] permissions_android10 = new String[]{
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
                Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.NEARBY_WIFI_DEVICES};

        SpannableString spannableString;

        // From API 29 the popup and background-run allowances are also required; below 29 only the
        // runtime permissions and notifications count. Example: on API 30 with all four runtime
        // permissions granted but notifications off, the row turns red.
        if(android.os.Build.VERSION.SDK_INT >= 29) {
            if(android.os.Build.VERSION.SDK_INT >= 33) {
                boolean permissionAllGranted = PermissionUtils.areAllGranted(this, permissions_android10);
                if(!NotifyPermissionHelper.isPopupAllowed(this) || !permissionAllGranted || !NotifyPermissionHelper.isBackgroundRunAllowed(this) || !NotificationUtil.isNotificationEnabled(this)) {
                    spannableString = new SpannableString(FunSDK.TS("TR_Common_remind_beginner_checkthrough"));
                    // The span runs from 0 to the translated string's length, so the whole text is
                    // colored.
                    spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, FunSDK.TS(
                            "TR_Common_remind_beginner_checkthrough").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    permissionItem.setRightText(spannableString);
                } else {
                    permissionItem.setRightText(FunSDK.TS("TR_Common_remind_beginner_checkthrough"));
                }
            } else{
                boolean permissionAllGranted = PermissionUtils.areAllGranted(this, permissions);
                if(!NotifyPermissionHelper.isPopupAllowed(this) || !permissionAllGranted || !NotifyPermissionHelper.isBackgroundRunAllowed(this) || !NotificationUtil.isNotificationEnabled(this)) {
                    spannableString = new SpannableString(FunSDK.TS("TR_Common_remind_beginner_checkthrough"));
                    spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, FunSDK.TS(
                            "TR_Common_remind_beginner_checkthrough").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    permissionItem.setRightText(spannableString);
                } else {
                    permissionItem.setRightText(FunSDK.TS("TR_Common_remind_beginner_checkthrough"));
                }
            }

        } else {
            boolean permissionAllGranted = PermissionUtils.areAllGranted(this, permissions);
            if( !permissionAllGranted || !NotificationUtil.isNotificationEnabled(this)) {
                spannableString = new SpannableString(FunSDK.TS("TR_Common_remind_beginner_checkthrough"));
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, FunSDK.TS(
                        "TR_Common_remind_beginner_checkthrough").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                permissionItem.setRightText(spannableString);
            } else {
                permissionItem.setRightText(FunSDK.TS("TR_Common_remind_beginner_checkthrough"));
            }
        }
    }
}
