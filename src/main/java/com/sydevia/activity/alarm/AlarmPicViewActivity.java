/*
 * Shows the picture attached to one alarm and offers actions on it: share, save, local or cloud
 * playback at the alarm time, and live view. onActivityCreated builds the views first, then
 * initFromIntent reads the alarm, device id, channel and type from the Intent, sets which buttons
 * are visible, and starts an AlarmPicLoader whose callback passes the downloaded file to
 * loadPicture. Button taps arrive in onButtonClick. The video path runs searchRecords, whose
 * FileSearcher result reaches onSearchResult, and device error codes are handled in
 * onDeviceMessage. The alarm start time is parsed into the shared timeParts array, which the
 * playback launchers read when they fill their Intent extras.
 */
package com.sydevia.activity.alarm;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.alarm.AlarmInfo;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.sydevia.activity.doorlock.DoorLockMonitorActivity;
import com.sydevia.activity.doorlock.DoorLockMonitorPortraitActivity;
import com.sydevia.activity.monitor.view.MonitorActivity;
import com.sydevia.activity.playback.CloudPlayBackActivity;
import com.sydevia.activity.playback.PlayBackActivity;
import com.sydevia.activity.playback.PlayBackPortraitActivity;
import com.sydevia.activity.wbs.view.WbsMonitorActivity;
import com.sydevia.widget.DisplayImageView;

import app.misc.DeviceTypeUtil;
import app.misc.CallbackManager;
import app.misc.FileUtils2;
import app.core.utils.MediaScannerHelper;
import app.misc.ShareHelper;
import app.core.listener.PermissionResultListener;
import app.core.device.setting.account.AccountPermission;
import app.dialog.DialogHelper;
import app.devicelist.share.ChannelWakeController;
import app.alarm.push.AlarmPicLoader;
import app.alarm.push.DeviceCallback;
import app.core.manager.channel.ChannelInfoManager;
import app.core.manager.channel.OnDetectionResultCallback;
import app.devicelist.share.DeviceEventListener;
import app.core.record.search.PlayBackFragmentBase;
import app.core.record.search.FileSearcher;
import app.base.PermissionCheckActivity;
import app.base.ErrorMessageHelper;
import app.base.util.CommonUtils;
import com.tbruyelle.rxpermissions2.Permission;
import app.runtime.context.AppContext;
import app.widget.dialog.loading.LoadingDialog;
import app.sdk.device.manager.cache.CacheUtils;

import java.io.File;
import java.util.Map;

public class AlarmPicViewActivity extends PermissionCheckActivity implements ButtonCheck.OnButtonClickListener, PlayBackFragmentBase.OnSelectionChangedListener, DeviceCallback {

    public XTitleBar titleBar;
    public ButtonCheck shareButton;
    public ButtonCheck videoButton;
    public ButtonCheck cloudButton;
    public ButtonCheck downloadButton;
    public ButtonCheck monitorButton;
    public ProgressBar loadingBar;
    public DisplayImageView picView;

    public AlarmInfo alarmInfo;
    public String devId;
    public int channelId;
    public int devType;
    /**
     * Looked up once in initFromIntent. openMonitor and the monitor button read this cached copy,
     * while searchRecords does its own fresh lookup.
     */
    public SDBDeviceInfo devInfo;
    /**
     * Slot 0 holds the date half and slot 1 the time half of the alarm start time, split on the
     * single space between them.
     */
    public String[] dateTimeParts = new String[2];
    /**
     * Holds year, month, day, hour, minute and second in that order. It is filled by searchRecords
     * or startCloudPlayBack, and startPlayBack reads it without checking, so one of those must run
     * first.
     */
    public int[] timeParts;
    public AlarmPicLoader picLoader;
    /**
     * Local file of the downloaded alarm picture. It is the source for both share and save, and
     * stays null until a load succeeds.
     */
    public String picPath;
    public FileSearcher fileSearcher;
    /**
     * Kept after searchRecords so onSettingsChanged can repeat exactly the same query.
     */
    public H264_DVR_FINDINFO findInfo;
    public String savePath;

    /**
     * Reads every input from the current Intent, so onNewIntent calls setIntent before calling
     * this again. It touches monitorButton, loadingBar, picView, titleBar and the cloud and video
     * buttons, so initViews must already have run.
     */
    public final void initFromIntent() {
        alarmInfo = (AlarmInfo) getIntent().getSerializableExtra("alarm");
        devId = getIntent().getStringExtra("devId");
        channelId = getIntent().getIntExtra("chnId", 0);
        devType = getIntent().getIntExtra("devType", 0);
        devInfo = DataCenter.getInstance().findDeviceInfo(devId);
        // An unknown device ends the activity at once. None of the loader or button setup below
        // runs, so picLoader stays null.
        if (devInfo == null) {
            Toast.makeText(this, FunSDK.TS("TR_Not_Login_Or_Dev_Not_In_List"), Toast.LENGTH_LONG).show();
            finish();
        } else {
            if (devInfo.isOnline) monitorButton.setVisibility(View.VISIBLE);
            else monitorButton.setVisibility(View.GONE);
            // A missing or non-positive type from the Intent falls back to the type stored in the
            // device record.
            if (devType <= 0) devType = devInfo.st_7_nType;
            picLoader = new AlarmPicLoader(this);
            picLoader.setDevId(devId);
            picLoader.loadPicture(alarmInfo, 2, 0, 0, 0, new AlarmPicLoader.PictureLoadCallback() {
                @Override
                public void onPictureLoaded(boolean b, String path, Bitmap bitmap, int i, int i1) {
                    // On failure the spinner is hidden and the view is cleared, so later share or
                    // save taps report no picture instead of asking the user to wait.
                    if (b) {
                        picPath = path;
                        // If loadPicture finds no file at this path, it returns false and the
                        // spinner stays visible.
                        loadPicture(path);
                    } else {
                        loadingBar.setVisibility(View.GONE);
                        picView.setImagePath(null);
                        Toast.makeText(AlarmPicViewActivity.this, FunSDK.TS("download_failure"), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            titleBar.setTitleText(alarmInfo.getStartTime());
            // The two buttons are mutually exclusive. A video alarm can offer cloud playback, and
            // only when the account may view cloud video, while a non-video alarm offers the
            // device record search instead.
            boolean isVideo = alarmInfo.isVideoInfo();
            if (isVideo && DataCenter.getInstance().hasViewCloudVideoPermission(devId)) {
                cloudButton.setVisibility(View.VISIBLE);
            } else {
                cloudButton.setVisibility(View.GONE);
            }
            if (isVideo) {
                videoButton.setVisibility(View.GONE);
            } else {
                videoButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void initViews() {
        titleBar = findViewById(R.id.alarm_pic_view_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });
        picView = findViewById(R.id.pic_view);
        ViewGroup.LayoutParams layoutParams = picView.getLayoutParams();
        // Both width and height are set to the screen width, so the picture area is a square as
        // wide as the display.
        layoutParams.width = layoutParams.height = CommonUtils.getScreenWidth(this);
        picView.setLayoutParams(layoutParams);
        shareButton = findViewById(R.id.pic_view_share);
        shareButton.setOnButtonClick(this);
        videoButton = findViewById(R.id.pic_view_video);
        videoButton.setOnButtonClick(this);
        cloudButton = findViewById(R.id.pic_view_cloud);
        cloudButton.setOnButtonClick(this);
        downloadButton = findViewById(R.id.pic_view_download);
        downloadButton.setOnButtonClick(this);
        monitorButton = findViewById(R.id.pic_view_monitor);
        monitorButton.setOnButtonClick(this);
        loadingBar = findViewById(R.id.pb_qrcode);
        // The spinner starts visible. Download and share treat a visible spinner as a load still
        // in progress and refuse to act.
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSearchResult(Object o, boolean success) {
        // 关闭对话框
        LoadingDialog.getInstance(this).dismiss();
        // 如果搜索无回放记录
        if (o == null){
            Toast.makeText(this, FunSDK.TS("menu_video_tip"), Toast.LENGTH_SHORT).show();
        }else{
            startPlayBack();
        }
    }

    /**
     * Relies on timeParts already filled by searchRecords, because this runs only after a search
     * result arrives.
     */
    public final void startPlayBack() {
        Intent intent;
        //竖屏设备独立
        if(DeviceTypeUtil.isPortraitDevice(this, devId))
        {
            intent = new Intent(this, PlayBackPortraitActivity.class);
        }else{
            intent = new Intent(this, PlayBackActivity.class);
        }
        intent.putExtra("year", timeParts[0]);
        // The month is sent one lower than parsed, so a month part of 07 travels as 6. The day and
        // time fields are sent unchanged.
        intent.putExtra("month", timeParts[1] - 1);
        intent.putExtra("day", timeParts[2]);
        intent.putExtra("hour", timeParts[3]);
        intent.putExtra("min", timeParts[4]);
        intent.putExtra("sec", timeParts[5]);

        intent.putExtra("devId", devId);
        intent.putExtra("chnId", channelId);
        // Only this launcher tags the Intent with the name of the calling activity. The cloud
        // launcher leaves it out.
        intent.putExtra("fromActivity", AlarmPicViewActivity.class.getSimpleName());
        intent.putExtra("is_activity_destroy_sleep_dev", CacheUtils.isSleepDevice(devType));
        intent.putExtra("devType", devType);

        startActivity(intent);
    }

    public final void searchRecords() {
        // This local variable shadows the cached field, so the online check uses the current
        // device list rather than the state at startup.
        SDBDeviceInfo devInfo = DataCenter.getInstance().findDeviceInfo(devId);
        if (devInfo != null && devInfo.isOnline) {
            LoadingDialog.getInstance(this).show();
            // The start time must look like "yyyy-MM-dd HH:mm:ss". Fewer parts throws
            // ArrayIndexOutOfBoundsException and a non-numeric part throws NumberFormatException.
            // For example, a time half of "14:05:30" yields hour 14, minute 5 and second 30.
            dateTimeParts[0] = alarmInfo.getStartTime().split(" ")[0];
            dateTimeParts[1] = alarmInfo.getStartTime().split(" ")[1];
            timeParts = new int[6];
            timeParts[0] = Integer.parseInt(dateTimeParts[0].split("-")[0]);
            timeParts[1] = Integer.parseInt(dateTimeParts[0].split("-")[1]);
            timeParts[2] = Integer.parseInt(dateTimeParts[0].split("-")[2]);
            timeParts[3] = Integer.parseInt(dateTimeParts[1].split(":")[0]);
            timeParts[4] = Integer.parseInt(dateTimeParts[1].split(":")[1]);
            timeParts[5] = Integer.parseInt(dateTimeParts[1].split(":")[2]);
            findInfo = new H264_DVR_FINDINFO();
            // The search window opens at the exact alarm second, not at midnight, so earlier
            // recordings that day are not searched.
            findInfo.st_2_startTime.st_0_dwYear = timeParts[0];
            findInfo.st_2_startTime.st_1_dwMonth = timeParts[1];
            findInfo.st_2_startTime.st_2_dwDay = timeParts[2];
            findInfo.st_2_startTime.st_3_dwHour = timeParts[3];
            findInfo.st_2_startTime.st_4_dwMinute = timeParts[4];
            findInfo.st_2_startTime.st_5_dwSecond = timeParts[5];

            // 搜索到当天结束
            findInfo.st_3_endTime.st_0_dwYear = timeParts[0];
            findInfo.st_3_endTime.st_1_dwMonth = timeParts[1];
            findInfo.st_3_endTime.st_2_dwDay = timeParts[2];
            // The window closes at 23:59:59 on the same day, so an alarm near midnight only
            // searches the few remaining seconds of that day.
            findInfo.st_3_endTime.st_3_dwHour = 23;
            findInfo.st_3_endTime.st_4_dwMinute = 59;
            findInfo.st_3_endTime.st_5_dwSecond = 59;
            findInfo.st_0_nChannelN0 = channelId;
            findInfo.st_1_nFileType = 0;
            findInfo.st_6_StreamType = 0;
            // A new searcher is built on every tap. init(this) gives it this activity, and the
            // loading dialog shown above is dismissed in onSearchResult or onDeviceMessage.
            fileSearcher = new FileSearcher();
            fileSearcher.init(this);
            fileSearcher.search(devId, findInfo);
        } else {
            Toast.makeText(this, FunSDK.TS("EE_DVR_ARSP_NO_DEVICE"), Toast.LENGTH_LONG).show();
        }
    }

    public final void startCloudPlayBack() {
        // The start time is parsed the same way as in searchRecords, but no device online check or
        // search happens here. The cloud activity gets the time straight away.
        if (AccountPermission.checkPermission(this, devId)) {
            dateTimeParts[0] = alarmInfo.getStartTime().split(" ")[0];
            dateTimeParts[1] = alarmInfo.getStartTime().split(" ")[1];
            timeParts = new int[6];
            timeParts[0] = Integer.parseInt(dateTimeParts[0].split("-")[0]);
            timeParts[1] = Integer.parseInt(dateTimeParts[0].split("-")[1]);
            timeParts[2] = Integer.parseInt(dateTimeParts[0].split("-")[2]);
            timeParts[3] = Integer.parseInt(dateTimeParts[1].split(":")[0]);
            timeParts[4] = Integer.parseInt(dateTimeParts[1].split(":")[1]);
            timeParts[5] = Integer.parseInt(dateTimeParts[1].split(":")[2]);
            Intent intent = new Intent(this, CloudPlayBackActivity.class);
            intent.putExtra("year", timeParts[0]);
            intent.putExtra("month", timeParts[1] - 1);
            intent.putExtra("day", timeParts[2]);
            intent.putExtra("hour", timeParts[3]);
            intent.putExtra("min", timeParts[4]);
            intent.putExtra("sec", timeParts[5]);

            intent.putExtra("devId", devId);
            intent.putExtra("devType", devType);
            intent.putExtra("chnId", channelId);
            intent.putExtra("is_activity_destroy_sleep_dev", CacheUtils.isSleepDevice(devType));
            startActivity(intent);
        } else {
            Toast.makeText(this, FunSDK.TS("Cloud_Storage_Tip"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only when the path is non-empty and the file really exists. Only then is the
     * spinner hidden and zoom or pan gestures turned on.
     */
    public final boolean loadPicture(String path) {
        if (CommonUtils.isNotEmpty(path) && new File(path).exists()) {
            loadingBar.setVisibility(View.GONE);
            picView.setImagePath(path);
            picView.setHasGestureOperate(true);
            return true;
        }
        return false;
    }

    @Override
    public void onDeviceMessage(Message msg, MsgContent msgContent) {
        // Any device message closes the loading dialog opened by searchRecords or by the
        // DeviceEventListener before the code is examined.
        LoadingDialog.getInstance(this).dismiss();

        // The error code is read from arg1, while msg.what is passed on to the dialogs and the
        // error helper as the request identifier.
        switch (msg.arg1) {
            case -11302:
                // Code -11302 opens the device settings dialog with the exit title and mode 1,
                // handing this activity over as its listener.
                DialogHelper.showDeviceSettingsDialog(this, DataCenter.getInstance().findDeviceInfo(devId), msg.what, FunSDK.TS("TR_Dlg_User_Exit_Title"), 1, true, this, true);
                break;

            case -11301:
            case -11318:
                // Codes -11301 and -11318 share one branch that opens the same dialog in mode 2,
                // titled with the password prompt string.
                DialogHelper.showDeviceSettingsDialog(this, DataCenter.getInstance().findDeviceInfo(devId), msg.what, FunSDK.TS("input_device_psd"), 2, true, this, true);
                break;

            case -400010:
                //视频不存在
                Toast.makeText(this, FunSDK.TS("Video_Not_Found"), Toast.LENGTH_SHORT).show();
                break;

            default:
                // Any other code is passed to the shared error helper only when message content
                // exists. With null content nothing is shown.
                if (null != msgContent) {
                    ErrorMessageHelper.getInstance().handleErrorInternal(msg.what, msg.arg1, msgContent.str, true, false);
                }
                break;
        }

    }

    /**
     * Uses the cached devInfo, which the callers reach only after it is known to be non-null.
     */
    public final void openMonitor() {
        Intent intent;
        int tmpChannelCount = devInfo.getChnCount();
        // More than one channel opens the multi-window monitor with four parallel arrays, one
        // entry per channel. Each entry repeats the same device id and type, uses its index as the
        // channel number, and carries that channel's wake state.
        if (tmpChannelCount > 1) {//多通道设备
            String[] multiDevIds = new String[devInfo.getChnCount()];
            int[] devTypes = new int[devInfo.getChnCount()];
            int[] devChns = new int[devInfo.getChnCount()];
            int[] devChnStates = new int[devInfo.getChnCount()];
            for (int i = 0; i < devInfo.getChnCount(); i++) {
                multiDevIds[i] = devId;
                devTypes[i] = devType;
                devChns[i] = i;
                devChnStates[i] = ChannelWakeController.getInstance().getChannelState(devId, i);
                // A wake state of 0 (unknown) is read from the device now.
                if (devChnStates[i] == 0) {
                    devChnStates[i] = ChannelWakeController.getInstance().fetchChannelState(devId, i);
                }
            }
            intent = new Intent(this, WbsMonitorActivity.class);
            intent.putExtra("devIds", multiDevIds);
            intent.putExtra("devTypes", devTypes);
            intent.putExtra("devChnIds", devChns);
            intent.putExtra("devChnStates", devChnStates);
        } else {//单通道设备
            // A single-channel device uses a four-slot layout with the device in slot 0. The other
            // slots are null ids and type 0.
            intent = new Intent(this, MonitorActivity.class);
            intent.putExtra("devIds", new String[]{devId, null, null, null});
            intent.putExtra("devTypes", new int[]{devType, 0, 0, 0});
        }
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The layout and views must exist before initFromIntent sets visibility on them.
        setContentView(R.layout.activity_alarm_pic_view);
        initViews();
        initFromIntent();
    }

    @Override
    public boolean onButtonClick(ButtonCheck view, boolean checkState) {
        Intent intent;
        switch (view.getId()) {
            case R.id.pic_view_cloud:
                // The config request for the "xmc.service" key is asynchronous. A null map ends
                // the tap silently with no message.
                ChannelInfoManager.getInstance().getConfig(AlarmPicViewActivity.this, getDevId(), false, new OnDetectionResultCallback<Map<String, Object>>() {
                    @Override
                    public void onResult(Map<String, Object> data) {
                        if (data != null) {
                            boolean free = data.containsKey("xmc.css.vid.enable") && (boolean) data.get("xmc.css.vid.enable");
                            boolean expire = !data.containsKey("xmc.css.vid.normal") || !(boolean) data.get("xmc.css.vid.normal");
                            // The warning dialog appears only when the enable key is true and the
                            // normal key is absent or false. Every other combination goes straight
                            // to cloud playback.
                            if (expire && free) {
                                DialogHelper.showConfirmDialogSimple(AlarmPicViewActivity.this, FunSDK.TS("TR_Cloud_Service_Exprie_Tips"), null);
                            } else {
                                startCloudPlayBack();
                            }
                        }
                    }
                }, "xmc.service");
                break;
            case R.id.pic_view_download:
                if (loadingBar.getVisibility() == View.VISIBLE) {
                    Toast.makeText(this, FunSDK.TS("Loading_Wait"), Toast.LENGTH_LONG).show();
                } else {
                    if (picView.hasImage()) {
                        // The file is named after the alarm id in the per-device download folder.
                        // Spaces and colons anywhere in the full path, including the folder part,
                        // become underscores.
                        savePath = MyApplication.getDownloadPath(getDevId()) + File.separator + alarmInfo.getId() + ".jpg";
                        savePath = savePath.replace(" ", "_");
                        savePath = savePath.replace(":", "_");
                        // An existing file with the same name is kept rather than copied again.
                        // The media scan, the result notification and the success toast still
                        // follow either way.
                        if (!FileUtils2.exists(savePath)) {
                            FileUtils2.copyFile(picPath, savePath);
                        }
                        MediaScannerHelper.getInstance(this).scanFile(savePath);
                        CallbackManager.getInstance().notifyResult(0, savePath);
                        Toast.makeText(this, FunSDK.TS("menu_save_success"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, FunSDK.TS("No_Picture"), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.pic_view_monitor:
                // The visibility test repeats the online state that initFromIntent used to show or
                // hide this button.
                if(devInfo!=null && devInfo.isOnline && monitorButton.getVisibility()==View.VISIBLE){
                    if (CacheUtils.isDoorLockType(devType)) {
                        if(DeviceTypeUtil.isPortraitDevice(this, devId))
                        {
                            intent = new Intent(this, DoorLockMonitorPortraitActivity.class);
                        }else {
                            intent = new Intent(this, DoorLockMonitorActivity.class);
                        }
                        intent.putExtra("devIds", new String[]{devId, null, null, null});
                        intent.putExtra("devTypes", new int[]{devType, 0, 0, 0});
                        startActivity(intent);
                    } else if(DeviceTypeUtil.isPanoramaType(devType) || DeviceTypeUtil.isPanoramaDevice(this, devId)) { //判断是否VR设备
                        //判断通道个数
                        if (devInfo.getChnCount() > 0)
                            openMonitor();
                        else {
                            new DeviceEventListener(new DeviceEventListener.Callback() {
                                @Override
                                public void onDeviceReady(String s, boolean b, int i) {
                                    if(b)
                                    {
                                        openMonitor();
                                    }
                                }

                                @Override
                                public Context getContext() {
                                    return AlarmPicViewActivity.this;
                                }

                                @Override
                                public void showWaiting(boolean b) {
                                    // The listener drives the shared loading dialog through this
                                    // callback. A successful open ends up in openMonitor, the same
                                    // as the branch above.
                                    if(b)
                                    {
                                        LoadingDialog.getInstance(AlarmPicViewActivity.this).show();
                                    }
                                    else
                                    {
                                        LoadingDialog.getInstance(AlarmPicViewActivity.this).dismiss();
                                    }
                                }
                            }).open(devId, true);
                        }
                    }
                    else{
                        intent = new Intent(this, MonitorActivity.class);
                        intent.putExtra("devIds", new String[]{devId, null, null, null});
                        intent.putExtra("devTypes", new int[]{devType, 0, 0, 0});
                        startActivity(intent);
                    }
                }
                break;
            case R.id.pic_view_share:
                // The permission requested depends on the platform level: READ_MEDIA_VIDEO from
                // Android 13 (TIRAMISU) on, WRITE_EXTERNAL_STORAGE before that. Sharing runs only
                // when the permission is granted.
                checkPermissionsWithListener(FunSDK.TS("No_Permission_WRITE_EXTERNAL_STORAGE"), new PermissionResultListener() {
                    @Override
                    public void onResult(Permission item) {
                        if (item != null && item.granted) {
                            if (loadingBar.getVisibility() == View.VISIBLE) {
                                Toast.makeText(AlarmPicViewActivity.this, FunSDK.TS("Loading_Wait"), Toast.LENGTH_LONG).show();
                            } else {
                                if (picView.hasImage()) {
                                    ShareHelper.getInstance(AlarmPicViewActivity.this).shareFile(picPath);
                                } else {
                                    Toast.makeText(AlarmPicViewActivity.this, FunSDK.TS("No_Picture"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case R.id.pic_view_video:
                searchRecords();
                break;
        }
        // The tap result is always false, whatever branch ran.
        return false;
    }

    @Override
    public void onSettingsChanged(int id) {
        // Repeats the last search with the saved findInfo. This needs searchRecords to have run,
        // because fileSearcher and findInfo are only set there.
        fileSearcher.search(devId, findInfo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a picture download that may still be running when the screen closes.
        if (picLoader != null)
            picLoader.cancel(true);
    }

    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);
        // Any pending load is cancelled and the spinner is shown again before initFromIntent
        // starts loading the new alarm's picture.
        if (picLoader != null)
            picLoader.cancel(true);
        loadingBar.setVisibility(View.VISIBLE);
        initFromIntent();
        super.onNewIntent(intent);
    }

    /**
     * The permission and settings callbacks below are left empty. Share handles its own permission
     * result through the listener passed to checkPermissionsWithListener.
     */
    @Override
    public void onSettingsResult(boolean b, Permission pageItem) {

    }

    @Override
    public void onPermissionGranted(Permission pageItem) {

    }

    @Override
    public void onPermissionDenied(Permission pageItem) {

    }

    @Override
    public void onResultCode(int code) {

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // SDK results are not consumed here. This method simply returns 0.
        return 0;
    }
}
