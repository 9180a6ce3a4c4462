/*
 * Lists each permission or system setting the app uses, each with a right-hand status: a red
 * Go_To_Setting when missing, plain Already_Open when granted. Rows are refreshed on resume and
 * after a grant. A tap reaches onResultCode with the row's view id, which either requests the
 * missing permission through checkPermissions or, for a granted row, opens the system app details
 * page. The background-popup and notification rows always lead to system settings, and rows tied
 * to newer API levels are hidden on older ones. Back navigation depends on the fromActivity extra.
 */
package com.sydevia.activity.permissionalarm;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.lite.R;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.MainActivity;

import app.misc.PermissionUtils;
import app.dialog.DialogHelper;
import app.misc.NotificationUtil;
import app.misc.NotificationUtils;
import app.misc.NotifyPermissionHelper;
import app.base.PermissionCheckActivity;
import app.base.util.SharedPrefsHelper;
import com.tbruyelle.rxpermissions2.Permission;

/**
 * 权限列表界面
 */
public class PermissionListActivity extends PermissionCheckActivity {
    public XTitleBar titleBar;

    public ListSelectItem locationItem;
    public ListSelectItem storageItem;
    public ListSelectItem cameraItem;
    public ListSelectItem microphoneItem;
    public ListSelectItem backgroundPopItem;
    public ListSelectItem notificationItem;
    public ListSelectItem bluetoothItem;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_permission_list);

        initViews();

        updateItemVisibility();

        setListeners();
    }

    public final void setListeners() {
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                backToPrevious();
            }
        });

        // Every row uses this activity as its click listener; onResultCode below treats its code
        // as one of these row ids.
        locationItem.setOnClickListener(this);
        storageItem.setOnClickListener(this);
        cameraItem.setOnClickListener(this);
        microphoneItem.setOnClickListener(this);
        backgroundPopItem.setOnClickListener(this);
        notificationItem.setOnClickListener(this);
        bluetoothItem.setOnClickListener(this);
    }

    public final void initViews() {
        titleBar = findViewById(R.id.xtb_permission_list);

        locationItem = findViewById(R.id.lsi_location_permission);
        storageItem = findViewById(R.id.lsi_storage_permission);
        cameraItem = findViewById(R.id.lsi_camera_permission);
        microphoneItem = findViewById(R.id.lsi_microphone_permission);
        backgroundPopItem = findViewById(R.id.lsi_backstagepop_permission);
        notificationItem = findViewById(R.id.lsi_notification_permission);
        bluetoothItem = findViewById(R.id.lsi_blueTooth_permission);
    }


    @Override
    public void onResultCode(int resultCode) {
        // resultCode is used as a row's view id, both to find the row and to pick the case. A
        // row's grant state is read back from its displayed text, so it is only as current as the
        // last refreshPermissionStates call.
        ListSelectItem item = findViewById(resultCode);
        switch (resultCode) {
            case R.id.lsi_location_permission:
                // A row already showing Already_Open is not requested again; the user is sent to
                // the app details page, where a granted permission can be changed.
                if(item != null && FunSDK.TS("Already_Open").equals(item.getRightText())) {
                    openAppSettings();
                    return;
                }
                String permission_location = Manifest.permission.ACCESS_FINE_LOCATION;
                String permission_location_text = FunSDK.TS("No_Permission_ACCESS_FINE_LOCATION");
                checkPermissions(permission_location_text,permission_location);
                break;
            case R.id.lsi_storage_permission:
                if(item != null && FunSDK.TS("Already_Open").equals(item.getRightText())) {
                    openAppSettings();
                    return;
                }
                String permission_store = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                String permission_store_text = FunSDK.TS("No_Permission_WRITE_EXTERNAL_STORAGE");
                // From API 33 the storage row stands for the two media-read permissions, matching
                // how refreshPermissionStates judges it. Earlier versions use external-storage
                // write.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    checkPermissions(permission_store_text, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
                } else {
                    checkPermissions(permission_store_text,permission_store);
                }
                break;
            case R.id.lsi_microphone_permission:
                if(item != null && FunSDK.TS("Already_Open").equals(item.getRightText())) {
                    openAppSettings();
                    return;
                }
                String permission_audio = Manifest.permission.RECORD_AUDIO;
                String permission_audio_text = FunSDK.TS("No_Permission_RECORD_AUDIO");
                checkPermissions(permission_audio_text,permission_audio);
                break;
            case R.id.lsi_camera_permission:
                if(item != null && FunSDK.TS("Already_Open").equals(item.getRightText())) {
                    openAppSettings();
                    return;
                }
                String permission_camera = Manifest.permission.CAMERA;
                String permission_camera_text = FunSDK.TS("No_Permission_CAMERA");
                checkPermissions(permission_camera_text,permission_camera);
                break;
            case R.id.lsi_backstagepop_permission:
                // The saved flag, false when never stored, only picks which hint the dialog shows;
                // the dialog's listener opens app settings in both cases.
                boolean isSupportBackPop = SharedPrefsHelper.getInstance(getApplicationContext()).getBoolean("local_support_bg_pop_windows", false);
                if(isSupportBackPop) {
                    DialogHelper.showConfirmDialogSimple(this,FunSDK.TS("TR_Permission_Bg_pop_up_tips"),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openAppSettings();
                                }
                            });
                } else {
                    DialogHelper.showConfirmDialogSimple(this,FunSDK.TS("TR_Permission_Display_Pop_Up_tips"),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openAppSettings();
                                }
                            });
                }
                break;
            case R.id.lsi_notification_permission:
                    // Notifications have no request path here: this row always opens the
                    // notification settings, whatever its state.
                    NotificationUtils.openNotificationSettings(this);
                break;
            case R.id.lsi_blueTooth_permission:
                if(item != null && FunSDK.TS("Already_Open").equals(item.getRightText())) {
                    openAppSettings();
                    return;
                }
                // Bluetooth connect and scan exist only from API 31, the same level at which
                // updateItemVisibility shows this row; below it a tap does nothing.
                if(android.os.Build.VERSION.SDK_INT >= 31) {
                    String permission_blue = FunSDK.TS("TR_Common_Blue_Tooth_Permission_Denied");
                    checkPermissions(permission_blue, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
                }
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and handled the same way as the title bar's back arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToPrevious();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When opened from PermissionAlarmActivity, this starts MainActivity without finishing itself.
     * From anywhere else, or with no intent, the page just finishes.
     */
    public final void backToPrevious() {
        Intent intent = getIntent();
        if(intent != null){
            String fromActivity = intent.getStringExtra("fromActivity");
            if(PermissionAlarmActivity.class.getSimpleName().equals(fromActivity)) {
                startActivity(new Intent(this, MainActivity.class));
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onPermissionDenied(Permission action) {

    }

    @Override
    public void onPermissionGranted(Permission action) {
        // A grant redraws all rows at once, so the tapped row switches to Already_Open without
        // waiting for a resume.
        if(action != null){
            refreshPermissionStates();
        }
    }


    @Override
    public void onResume() {
        // Refreshing on resume picks up changes the user made in system settings before returning.
        refreshPermissionStates();
        super.onResume();
    }

    public final void refreshPermissionStates() {
        SpannableString spannableString;
        // Each block below applies one rule to one row: a red Go_To_Setting span over the full
        // text when the check fails, plain Already_Open otherwise. onResultCode compares against
        // that Already_Open text.
        if (!PermissionUtils.areAllGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            spannableString = new SpannableString(FunSDK.TS("Go_To_Setting"));
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, FunSDK.TS(
                    "Go_To_Setting").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            locationItem.setRightText(spannableString);
        } else {
            locationItem.setRightText(FunSDK.TS("Already_Open"));
        }

        //系统默认存储权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The storage row counts as granted on API 33+ only when both media permissions are
            // held; either one missing turns it red.
            if (!PermissionUtils.areAllGranted(this, Manifest.permission.READ_MEDIA_IMAGES) ||
                    !PermissionUtils.areAllGranted(this, Manifest.permission.READ_MEDIA_VIDEO)) {
                spannableString = new SpannableString(FunSDK.TS("Go_To_Setting"));
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, FunSDK.TS(
                        "Go_To_Setting").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                storageItem.setRightText(spannableString);
            } else {
                storageItem.setRightText(FunSDK.TS("Already_Open"));
            }
        } else {
            if (!PermissionUtils.areAllGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                spannableString = new SpannableString(FunSDK.TS("Go_To_Setting"));
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, FunSDK.TS(
                        "Go_To_Setting").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                storageItem.setRightText(spannableString);
            } else {
                storageItem.setRightText(FunSDK.TS("Already_Open"));
            }
        }

        if (!PermissionUtils.areAllGranted(this, Manifest.permission.RECORD_AUDIO)) {
            spannableString = new SpannableString(FunSDK.TS("Go_To_Setting"));
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, FunSDK.TS(
                    "Go_To_Setting").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            microphoneItem.setRightText(spannableString);
        } else {
            microphoneItem.setRightText(FunSDK.TS("Already_Open"));
        }

        if (!PermissionUtils.areAllGranted(this, Manifest.permission.CAMERA)) {
            spannableString = new SpannableString(FunSDK.TS("Go_To_Setting"));
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, FunSDK.TS(
                    "Go_To_Setting").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            cameraItem.setRightText(spannableString);
        } else {
            cameraItem.setRightText(FunSDK.TS("Already_Open"));
        }

        if (!NotificationUtil.isNotificationEnabled(this)) {
            spannableString = new SpannableString(FunSDK.TS("Go_To_Setting"));
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, FunSDK.TS(
                    "Go_To_Setting").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            notificationItem.setRightText(spannableString);
        } else {
            notificationItem.setRightText(FunSDK.TS("Already_Open"));
        }

        // The background-popup row needs both background running and popups allowed; missing
        // either one turns it red.
        if (!NotifyPermissionHelper.isBackgroundRunAllowed(this) ||
                !NotifyPermissionHelper.isPopupAllowed(this)) {
            spannableString = new SpannableString(FunSDK.TS("Go_To_Setting"));
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, FunSDK.TS(
                    "Go_To_Setting").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            backgroundPopItem.setRightText(spannableString);
        } else {
            backgroundPopItem.setRightText(FunSDK.TS("Already_Open"));
        }

        // Checked on every API level, even though the row is hidden below API 31.
        if (!NotifyPermissionHelper.isBluetoothPermissionGranted()) {
            spannableString = new SpannableString(FunSDK.TS("Go_To_Setting"));
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, FunSDK.TS(
                    "Go_To_Setting").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            bluetoothItem.setRightText(spannableString);
        } else {
            bluetoothItem.setRightText(FunSDK.TS("Already_Open"));
        }
    }

    public final void updateItemVisibility() {
        // The background-popup row appears from API 29 (Q) and the Bluetooth row from API 31 (S).
        // Hidden rows still get their text set by refreshPermissionStates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            backgroundPopItem.setVisibility(View.VISIBLE);
        } else {
            backgroundPopItem.setVisibility(View.GONE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            bluetoothItem.setVisibility(View.VISIBLE);
        } else {
            bluetoothItem.setVisibility(View.GONE);
        }
    }
    public final void openAppSettings() {
        // Builds a package: URI from this app's package name so the system opens this app's own
        // details page.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onSettingsResult(boolean isGranted, Permission action) {

    }
}
