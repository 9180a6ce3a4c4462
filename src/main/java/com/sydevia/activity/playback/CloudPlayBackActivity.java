/*
 * Plays back a device's cloud-stored recordings for one channel and one day. It reads the target
 * day, device and channel from the launching Intent, builds a PlaybackPresenter over the video
 * window and searches for that day's records. If the first search is empty, it retries on the
 * latest day of the month that has records. Search results fill two fragments, a timeline and a
 * file list, and both of them drive seeking through seekToSecond and the progress bar. Snapshot,
 * clip recording, speed, sound, scale mode, fish-eye layout and portrait/landscape switching all
 * act through the presenter, and the calendar field holds the searched day that every search and
 * seek reads.
 */
package com.sydevia.activity.playback;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.OPSCalendarMonth;
import com.lib.sdk.bean.cloudmedia.CloudMediaFilesBean;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.controls.BubbleSeekBar;
import com.ui.controls.ButtonCheck;
import com.ui.controls.SquareProgressBar;
import com.ui.controls.XTitleBar;
import com.ui.media.VideoWndCtrl;
import com.xm.device.idr.entity.IDRStateResult;
import com.sydevia.activity.DownloadTaskActivity;
import com.sydevia.activity.cloud_store.CloudMemberData;
import com.sydevia.activity.coin.CoinTaskDialog;
import com.sydevia.activity.coin.CoinWebFragment;
import com.sydevia.data.CoinTaskFinishBean;
import com.sydevia.data.eventbusbean.CoinTaskCheckEvent;
import com.sydevia.data.h5.TaskEnum;
import com.sydevia.manager.request.BaseResponse;
import com.sydevia.manager.request.RequestCallBack;
import com.sydevia.upload.UploadManager;
import com.sydevia.widget.RingProgressView;
import com.sydevia.widget.SwitchFishEyeView;

import app.dialog.CalendarDialog;
import app.dialog.DialogHelper;
import app.core.listener.DataCallback;
import base.app.listener.DateSelectListener;
import base.app.listener.DeviceSwitchListener;
import app.core.listener.FileActionListener;
import app.core.listener.FishEyeFrameListener;
import app.core.listener.OnDeviceEventListener;
import app.listener.OnFishEyeListener;
import app.alarm.push.ChannelManager;
import app.alarm.push.DeviceSleepManager;
import app.core.net.api.ApiFactory;
import app.alarm.push.request.CloudApi;
import app.devicelist.share.DeviceEventListener;
import app.core.record.search.PlayBackFragmentBase;
import app.main.player.cloud.PlaybackPresenter;
import base.app.record.query.MonthRecordQuery;
import app.misc.DeviceTypeUtil;
import app.misc.FishEyeFrameCache;
import app.misc.ImageLoader;
import app.misc.ShareHelper;
import app.misc.TipDialogHelper;
import app.sdk.device.helper.session.CloudSessionHelper;
import app.sdk.device.manager.cache.CacheUtils;
import app.media.PlayerInfo;
import app.widget.dialog.loading.LoadingDialog;
import com.tbruyelle.rxpermissions2.Permission;
import app.base.ErrorMessageHelper;
import app.base.PermissionCheckActivity;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.util.TimeUtils;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Receives callbacks from the presenter, both fragments, the calendar dialog, the gesture layer
 * and the control bar. Most handlers end in searchRecordsAt or searchRecordsByType to query a day,
 * or in seekToSecond to position playback within the day held by calendar.
 */
public class CloudPlayBackActivity extends PermissionCheckActivity
        implements PlayBackFragmentBase.OnSelectionChangedListener, DateSelectListener, OnFishEyeListener, ButtonCheck.OnButtonClick, CompoundButton.OnCheckedChangeListener, OnDeviceEventListener, VideoWndCtrl.OnVideoWndGestureListener, CalendarDialog.DateSelectListener, DataCallback, SquareProgressBar.OnProgressListener, DeviceSwitchListener, FileActionListener, ChannelManager.ControlEventListener {


    /**
     * Hosts the video area; its layout params are resized for portrait and set to match parent in
     * landscape, and the fish-eye switch view is added to it as a child.
     */
    public FrameLayout wndLayout;
    /**
     * Container handed to the presenter in initPlayer as the view the video is drawn into, so
     * findViews must run first.
     */
    public RelativeLayout wndViewsLayout;

    /**
     * Buttons come in pairs: the plain ids sit in the portrait bar and the "Scr" ids in the
     * landscape bar, and handlers set both so either orientation shows the same state.
     */
    public ButtonCheck voiceButton, fullScaleButton, takePhotoButton, stopButton, voiceButtonScr, takePhotoButtonScr, stopButtonScr, scaleButtonScr,
            fullButton, fullButtonScr, scaleButton, downloadButtonScr;

    public XTitleBar titleBar, titleBarScr;
    public LinearLayout controlsLayoutScr;
    public ImageView noticeImage;
    public TextView noticeText;
    public TextView scaleText;
    /**
     * Channel being played, taken from the Intent extra "chnId" with default 0 and replaced when a
     * date is picked; it is shown to the user as channelId + 1, so channel 0 appears as 1.
     */
    public int channelId;
    public RingProgressView montageProgress, montageProgressScr;
    /**
     * Shows and hides the overlay controls on single tap; in landscape it also animates the
     * landscape title bar and control bar in and out.
     */
    public ChannelManager wndControl;
    /**
     * Record-type filters that choose which type list a search sends; onTouch keeps at least one
     * of them checked.
     */
    public CheckBox alarmRecordCheck, regularRecordCheck;
    public String deviceId;
    public PlayBackByFileFragment fileFragment;
    public PlayBackByTimeFragment timeFragment;
    public FragmentManager fragmentManager;
    public ImageView dateImage, intervalImage, recordTypeIcon;
    public SwitchFishEyeView fishEyeView;
    /**
     * isFullScreen is set only by showLandscapeLayout and showPortraitLayout, after the
     * configuration change lands. isIntervalFast is true while the timeline uses a 10-minute
     * interval instead of 60.
     */
    public boolean isFullScreen = false, isIntervalFast;
    public CheckBox smartPlayCheck;
    /**
     * Path of the last snapshot or finished clip; the notice bar shares it, and noticeType decides
     * whether it is shared as a file or as a video.
     */
    public String noticeFilePath;
    /**
     * Day being searched and played; the hour, minute and second from the Intent are also kept
     * here for the first seek after a search.
     */
    public Calendar calendar;
    public SeekBar progressSeekBar;
    /**
     * 1 after a snapshot notice and 2 after a clip notice; onResultCode uses it to pick the share
     * call, and 0 shares nothing.
     */
    public int noticeType = 0;
    public TextView playSpeedText;
    /**
     * Main-thread handler used for the notice auto-hide and the delayed restart after completion;
     * onDestroy drops all of its pending callbacks.
     */
    public Handler handler = new Handler();
    public PlaybackPresenter playController;
    /**
     * The same object as wndLayout's layout params, changed in place, so each assignment takes
     * effect on the window's next layout pass.
     */
    public ViewGroup.LayoutParams wndLayoutParams;
    /**
     * Captured at the end of onActivityCreated; onResume writes a brightness override into it and
     * onStop sets it back to -1, the window manager's value for no override.
     */
    public WindowManager.LayoutParams windowParams;
    public RelativeLayout bottomLayout;
    public DeviceSleepManager orientationHelper;
    // 默认是 true；Intent 中带有 "sec" 时为 false
    public boolean isFirstLoad = true;
    /**
     * Returned by isPlayBackEnabled. It is false when the Intent carries "sec" and true otherwise,
     * and it is set true again after a device reset or a calendar pick.
     */
    public boolean isSearchPending = false;
    /**
     * Second of day last reported by onPlayTimeChanged; onResume seeks back to it when it is
     * positive, and onDestroy zeroes it.
     */
    public int lastSeekSecond = 0;
    /**
     * Read from the Intent extra "isCoinTask"; together with pendingAutoPlay it decides whether
     * onDestroy puts the device back to sleep.
     */
    public boolean isCoinTask;

    /**
     * Width-to-height ratio of the portrait video window; at 4:3 a 1080 px wide screen gives an
     * 810 px tall window. When isFishEyeFullScreen holds, it is replaced by the presenter's scale
     * value and keeps that value afterwards.
     */
    public float aspectRatio = 4.0f / 3.0f;
    /**
     * Set true by onDateSelected and reset by showDatePicker, so the dialog's dismiss listener
     * resumes playback only when no new date was picked.
     */
    public boolean isTimeChanged = false;
    /**
     * Records whether the play state was 0 when the date picker opened, just before playback is
     * paused.
     */
    public boolean isPlaying;
    /**
     * Recomputed on each updateDisplayLayout call; it also gates the double-tap lens switching in
     * onDoubleTap.
     */
    public boolean isFishEyeFullScreen;

    public boolean isFirstSearch = true;          // 确定是否是第一次搜索
    /**
     * When true, a successful search ends with a seek to the calendar's time of day. It is set
     * from the Intent when "sec" is present and cleared by a calendar pick.
     */
    public boolean isTimeSeek = false;
    /**
     * Set only after the unknown-device path opens the device successfully; onDestroy reads it to
     * decide whether to send the device back to sleep.
     */
    public boolean pendingAutoPlay;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Setup order matters: findViews fills the fragments and views that initFromIntent writes
        // to, initPlayer needs deviceId, channelId and calendar from the Intent, and
        // initFishEyeView passes in the presenter that initPlayer creates.
        setContentView(R.layout.activity_remoteplayback);
        calendar = Calendar.getInstance();
        findViews();
        initFromIntent();
        initPlayer();
        initFishEyeView();
        initListeners();

        // A device the data center does not recognise is opened first, and the search waits for
        // onDeviceReady; a known device is searched at once.
        if (DataCenter.getInstance().isUnknownDevice(this, deviceId)) {
            DeviceEventListener deviceEventListener = new DeviceEventListener(new DeviceEventListener.Callback() {
                @Override
                public void onDeviceReady(String devId, boolean success, int errorId) {
                    // Only a successful open starts the search; on failure nothing is searched and
                    // pendingAutoPlay stays false.
                    if (success) {
                        pendingAutoPlay = true;
                        searchRecordsAt(0);
                    }
                }

                @Override
                public void showWaiting(boolean isShow) {
                    // Ties the listener's waiting state to the shared loading dialog for this
                    // activity.
                    if (isShow) {
                        LoadingDialog.getInstance(getContext()).show();
                    } else {
                        LoadingDialog.getInstance(getContext()).dismiss();
                    }
                }

                @Override
                public Context getContext() {
                    return CloudPlayBackActivity.this;
                }
            });
            deviceEventListener.setShowLoading(true);
            // The loading flag set above makes the listener call showWaiting while the device
            // opens.
            deviceEventListener.open(deviceId, true);
        } else {
            // Known device: search the day taken from the Intent straight away.
            searchRecordsAt(0);
        }

        // 设定屏幕亮度操作
        windowParams = getWindow().getAttributes();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    /**
     * Returns false and shows a toast unless the play state is 0, the state in which this class
     * shows the pause button and sound controls. Otherwise it flips the presenter's sound and
     * returns true so the caller can update the other button.
     */
    public final boolean toggleAudio() {
        if (playController.getPlayState() != 0) {
            // 视频没有播放
            Toast.makeText(CloudPlayBackActivity.this, FunSDK.TS("TR_Need_Video_Play_Can_Operation"), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (playController.isSoundOpen()) {
            playController.turnSoundOff();
        } else {
            playController.turnSoundOn();
        }
        return true;
    }

    @Override
    public void onResultCode(int code) {
        // Dispatches clicks from views registered with this class as their click listener: the
        // notice bar, the interval icon and both montage rings.
        switch (code) {
            case R.id.ll_show_notice_message:
                // noticeType 1 comes from onFileResult and shares the snapshot file; noticeType 2
                // comes from a finished clip and shares the video.
                if (noticeType == 1) {
                    ShareHelper.getInstance(this).shareFile(noticeFilePath);
                }
                if (noticeType == 2) {
                    ShareHelper.getInstance(this).shareVideo(noticeFilePath);
                }
                break;

            case R.id.remoteplay_interval_iv:
                //播放间隔
                if (!isIntervalFast) {
                    isIntervalFast = true;
                    intervalImage.setBackgroundResource(R.drawable.remoteplay_min);
                    timeFragment.setIntervalMinute(10);
                } else {
                    intervalImage.setBackgroundResource(R.drawable.remoteplay_hrs);
                    timeFragment.setIntervalMinute(60);
                    isIntervalFast = false;
                }
                break;

            // Both rings route here, so portrait and landscape start and stop the same recording.
            case R.id.playback_montage:
            case R.id.playback_montage_scr:
                toggleMontage();
                break;

            default:
                break;
        }
    }

    @Override
    public void onSetThumb() {
        // 缩略圖
        try {
            Drawable drawable = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.point);
            progressSeekBar.setThumb(drawable);
            progressSeekBar.setPadding(0, 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeviceReady(boolean isReset) {
        if (isReset) {
            isSearchPending = true;
            searchRecordsAt(0);
        }
    }

    @Override
    public void onSearchResult(Object results, boolean isNodeInfo) {
        // Both fragments are emptied before either branch fills them, so stale records from the
        // previous day never mix with new ones.
        timeFragment.clearRecords();
        fileFragment.clearRecords();

        if (results == null) {          // 没有找到录像
            // The first empty result hands over to the month query, which picks another day and
            // searches again. Because isFirstSearch is cleared first, a second empty result falls
            // through to the not-found state instead of looping.
            if (isFirstSearch) {        // 第一次无录像，尝试搜索当月月份有无录像
                isFirstSearch = false;

                loadMonthRecords();
                return;
            }

            fishEyeView.hideFish180Menu();
            fishEyeView.hideFishInstallPanel();

            // With no records, the player is released and the view cleared, then the timeline is
            // redrawn with the holder's current data and the list shows its empty state.
            playController.releasePlayer();

            playController.clearView();
            timeFragment.setDataReady(true);
            timeFragment.setRecordData(calendar, timeFragment.getRecordHolder().getData());       // 默认是全是没有录像
            timeFragment.refreshView();
            fileFragment.clearRecords();
            fileFragment.setViewVisible(true);
            fileFragment.showNoRecord();


            TipDialogHelper.showTip(this, FunSDK.TS("Video_Not_Found"), true);

            // Closes the "Searching" wait shown by searchRecordsAt or searchRecordsByType.
            getSessionHelper().dismiss();

            // No file means no position to show, so the progress bar and landscape download button
            // are hidden until a later search succeeds.
            progressSeekBar.setVisibility(View.GONE);
            downloadButtonScr.setVisibility(View.GONE);
        } else {
            isFirstSearch = false;

            // 更新录像时间，且进行定位操作
            char[][] dayData = (char[][]) results;
            timeFragment.setRecordData(calendar, dayData);
            timeFragment.setDataReady(true);

            // The file list is built from the presenter's mediaFiles, not from results, so the
            // presenter must fill mediaFiles before it reports the result.
            CloudMediaFilesBean cloudMediaFileBean = playController.mediaFiles;
            // 录像搜索成功后，更新录像列表项
            fileFragment.setRecordList(cloudMediaFileBean.cloudMediaInfoToH264FileData(), isNodeInfo);
            fileFragment.setViewVisible(true);


            progressSeekBar.setVisibility(View.VISIBLE);
            downloadButtonScr.setVisibility(View.VISIBLE);

            // 显示鱼眼
            fishEyeView.setFishShow(deviceId, channelId);

            getSessionHelper().dismiss();

            // Only a search started from an Intent that carried "sec" seeks here, using the
            // calendar's hour, minute and second converted to an offset for seekToSecond.
            if (isTimeSeek) {
                int mDevTime = (int) TimeUtils.timeToSeconds(calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
                seekToSecond(mDevTime);
            }
        }
    }

    @Override
    public void onDeviceMessage(Message msg, MsgContent ex) {
        isFirstSearch = false;

        getSessionHelper().dismiss();
        ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, ex.str, false);
    }

    @Override
    public void onDeviceEvent(String devId, int type, int channel, int state) {
        if (playController.getPlayState() == 0) {
            stopButton.setBtnValue(1);
            stopButtonScr.setBtnValue(1);

            // 播放时显示鱼眼或者工具条
            if (playController.isFish360()) {
                fishEyeView.showFish();
            } else if (playController.isFish180()) {
                fishEyeView.showFish180();
            }

            // For state 9 or 10, the fish-eye view is still shown but the voice buttons are left
            // unchanged.
            if (state == 9 || state == 10) {
                return;
            }

            // Both voice buttons mirror the presenter's sound state: 1 when sound is open, 0 when
            // it is closed.
            voiceButtonScr.setBtnValue(playController.isSoundOpen() ? 1 : 0);
            voiceButton.setBtnValue(playController.isSoundOpen() ? 1 : 0);
        } else {
            stopButton.setBtnValue(0);
            stopButtonScr.setBtnValue(0);
            // Stopping ends clip capture, so the ring timers reset and the presenter is told
            // recording is over.
            montageProgress.stop();        // 停止播放时，重置合成的时长
            montageProgressScr.stop();
            playController.setRecording(false);

            // Outside state 1 the speed returns to normal and its label is hidden; in state 1 the
            // chosen speed is kept for when playback resumes.
            if (playController.getPlayState() != 1) {
                // 非暂停状态下恢复成NORMAL速度
                playController.setPlaySpeed(0);
                playSpeedText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onButtonClick(ButtonCheck button, boolean checked) {
        switch (button.getId()) {
            case R.id.playback_takephoto:
            case R.id.playback_takephoto_scr:
                // A non-null path means a snapshot was started, so a loading dialog is shown;
                // onFileResult dismisses it when the file is ready.
                String takeSnapshot = playController.takeSnapshot(MyApplication.getSnapshotPath(playController.getDeviceId()));
                if (takeSnapshot != null) {
                    LoadingDialog.getInstance(CloudPlayBackActivity.this).show();
                }
                break;

            case R.id.playback_stop:
            case R.id.playback_stop_scr:
                // A clip in progress is finished before the pause toggles, so the file path is
                // known and the notice and rings are updated first.
                if (playController.isRecording()) {
                    noticeFilePath = playController.stopRecord();
                    if (noticeFilePath != null) {
                        // Only an .mp4 path gets the notice with its play icon; any other non-null
                        // path still resets the rings and records noticeType 2.
                        if (noticeFilePath.endsWith(".mp4")) {
                            showNotice(true, noticeFilePath, "montage_notice");
                        }
                        montageProgress.stop();        // 停止播放后，合成的时长需要重置
                        montageProgressScr.stop();
                        noticeType = 2;
                        playController.setRecording(false);
                    }
                }

                // togglePause runs whether or not a clip was recording, switching between play and
                // pause.
                playController.togglePause();
                break;

            case R.id.playback_voice_scr:
                // After a successful toggle, the other voice button is synced, because the tapped
                // button updates its own look.
                if (toggleAudio()) {
                    voiceButton.setBtnValue(playController.isSoundOpen() ? 1 : 0);
                    return true;
                }
                break;

            case R.id.playback_voice:
                if (toggleAudio()) {
                    voiceButtonScr.setBtnValue(playController.isSoundOpen() ? 1 : 0);
                    return true;
                }
                break;

            // Flips the persisted "full_screen_display_mode" between 0 and 1, sets all three scale
            // buttons and the label to match, then redraws through updateDisplayLayout.
            case R.id.bc_playback_scale:
            case R.id.playback_scale:
            case R.id.bc_playback_scale_scr:
                int scaleType = 0;
                if (SharedPrefsHelper.getInstance(CloudPlayBackActivity.this).getInt("full_screen_display_mode", 0) == 0) {
                    scaleType = 1;
                    scaleText.setText(FunSDK.TS("TR_Full_Screen_Display"));
                    scaleButton.setBtnValue(1);
                    fullScaleButton.setBtnValue(1);
                    scaleButtonScr.setBtnValue(1);

                } else {
                    scaleType = 0;
                    scaleText.setText(FunSDK.TS("TR_Adaptation_Display"));
                    scaleButton.setBtnValue(0);
                    fullScaleButton.setBtnValue(0);
                    scaleButtonScr.setBtnValue(0);
                }

                SharedPrefsHelper.getInstance(CloudPlayBackActivity.this).putInt("full_screen_display_mode", scaleType);
                updateDisplayLayout();
                break;

            // Only requests the rotation; the layout swap happens in onConfigurationChanged once
            // the new orientation arrives.
            case R.id.playback_scr_scr:
            case R.id.bc_playback_full:
            case R.id.bc_playback_full_scr:
                // 横屏切换
                toggleOrientation();
                break;

            case R.id.playback_download_scr:
                //跳转到下载
                boolean isShowMenu = !(getViewVisibility(R.id.playback_bottom_menu) == View.VISIBLE);
                setBottomMenuVisible(isShowMenu);
                if (isShowMenu) {
                    // 编辑效果
                    fileFragment.setSelectMode(1);
                    fileFragment.setAllSelected(false);
                    fileFragment.resetSelection();
                } else {
                    fileFragment.setSelectMode(0);
                    fileFragment.setAllSelected(false);
                }
                ButtonCheck allSelected = findViewById(R.id.edit_select);
                allSelected.setBtnValue(0);
                break;

            case R.id.edit_delete:
                // 编辑下的删除按钮
                List<Integer> selectPosList1 = fileFragment.getSelectedPositions();
                // 判断是否为空
                if (selectPosList1 != null && selectPosList1.size() > 0) {
                    DialogHelper.showOkCancelDialog(CloudPlayBackActivity.this, FunSDK.TS("Be_Sure_To_Delete"), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    fileFragment.deleteSelectedFiles();
                                }
                            },
                            null);
                } else if (getViewVisibility(R.id.playback_bottom_menu) == View.VISIBLE) {
                    setBottomMenuVisible(false);
                    fileFragment.setSelectMode(0);
                    fileFragment.setAllSelected(false);
                    ButtonCheck allSelected1 = findViewById(R.id.edit_select);
                    allSelected1.setBtnValue(0);
                }
                break;

            case R.id.edit_share:
                // 编辑下的分享按钮
                Toast.makeText(CloudPlayBackActivity.this, FunSDK.TS("NO_Support_Share"), Toast.LENGTH_LONG).show();
                break;

            case R.id.edit_download:
                // 编辑下的下载按钮
                fileFragment.removeSelectedRecords();
                startActivity(new Intent(CloudPlayBackActivity.this, DownloadTaskActivity.class));
                break;

            case R.id.edit_cancle:
                // 编辑下的取消按钮
                if (getViewVisibility(R.id.playback_bottom_menu) == View.VISIBLE) {
                    setBottomMenuVisible(false);
                    fileFragment.setSelectMode(0);
                    fileFragment.setAllSelected(false);
                    ButtonCheck allSelected11 = findViewById(R.id.edit_select);
                    allSelected11.setBtnValue(0);
                }
                break;

            case R.id.edit_select:
                // 编辑下的全选按钮
                ButtonCheck buttonCheck111 = CloudPlayBackActivity.this.findViewById(R.id.edit_select);
                fileFragment.setAllSelected(buttonCheck111.getBtnValue() == 0);
                return true;

            default:
                break;
        }

        // Every case that does not return earlier returns false.
        return false;
    }

    /**
     * Sizes the video area from the orientation, the persisted display mode and the fish-eye
     * state, and passes the size to the presenter. Mode 0 fits the whole view to the given size
     * with setViewSize; mode 1 uses setViewTransform with the presenter's scale value.
     */
    public final void updateDisplayLayout() {
        int displayPattern = SharedPrefsHelper.getInstance(CloudPlayBackActivity.this).getInt("full_screen_display_mode", 0);
        float scaleValue = playController.getScaleValue();
        int pattern = playController.getVRSoftShapeType();

        // 重置鱼眼方式
        SDK_FishEyeFrame mFishCache = FishEyeFrameCache.getInstance().getFrame(playController.getDeviceId() + playController.getChannel());
        // True only when the cached fish-eye frame is the SW type with lens type 9, the scale
        // value is below 1 and the soft shape type is 24; all four must hold.
        isFishEyeFullScreen = mFishCache instanceof SDK_FishEyeFrameSW
                && ((SDK_FishEyeFrameSW) mFishCache).st_1_lensType == 9 &&
                scaleValue < 1 && pattern == 24;
        if (isFishEyeFullScreen) {
            // 真全景隐藏适应全屏按钮
            fullScaleButton.setVisibility(View.GONE);
            scaleButtonScr.setVisibility(View.GONE);
            // The scale value becomes the window's aspect ratio and keeps that value later, so
            // portrait sizing after this uses it instead of 4:3.
            aspectRatio = scaleValue;
        }

        if (isFullScreen) {
            // In landscape, mode 0 or the fish-eye case fills the whole screen; other modes keep
            // the scale value over the screen size.
            if (displayPattern == 0 || isFishEyeFullScreen) {
                //按屏幕显示
                playController.setViewSize(CommonUtils.getScreenWidth(CloudPlayBackActivity.this), CommonUtils.getScreenHeight(CloudPlayBackActivity.this));
            } else {
                playController.setViewTransform(playController.getScaleValue(), 1, CommonUtils.getScreenWidth(CloudPlayBackActivity.this), CommonUtils.getScreenHeight(CloudPlayBackActivity.this));
            }
        } else {
            if (isFishEyeFullScreen) {
                // 真全景内容填充屏幕方式
                wndLayoutParams.height = (int) (screenWidth / scaleValue);
                wndLayoutParams.width = screenWidth;
                screenHeight = wndLayoutParams.height;
                playController.setViewSize(screenWidth, screenHeight);
            } else {
                //按4:3显示
                if (displayPattern == 0) {
                    playController.setViewSize(screenWidth, (int) (screenWidth / aspectRatio));
                } else {
                    playController.setViewTransform(playController.getScaleValue(), 1, screenWidth, (int) (screenWidth / aspectRatio));
                }
            }
        }

        if (isFishEyeFullScreen) {
            // Re-applies shape type 24 and sets two-lens draw mode 1 unless the lens screen is
            // already 1 or 2, which keeps a lens the user chose by double tap.
            playController.setVRSoftShapeType(24);
            int moveMode = playController.getTwoLensesScreen();
            if (moveMode != 1 && moveMode != 2) {
                playController.setTwoLensesDrawMode(1);
            }

            // 收缩当前的时分秒，默认是显示的
            if (!isRecordByTimeShown) {
                CloudPlayBackActivity.this.findViewById(R.id.record_by_time_fragment).setVisibility(View.GONE);
            }

            // 启用全景大屏幕效果
            fileFragment.setTopBarVisible(true);
            // A new listener is set on each fish-eye layout pass; expanding docks the bottom panel
            // to the parent's bottom and collapsing stretches it below the view with id li.
            fileFragment.setFileCallback(new PlayBackByFileFragment.OnTopBarListener() {
                @Override
                public void onExpandChanged(boolean isShown) {
                    isRecordByTimeShown = isShown;

                    if (isShown) {
                        // 显示日期，则将底栏置于底部
                        RelativeLayout.LayoutParams bottomLayoutParam = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                        // The bottom panel takes half the screen height while the time fragment is
                        // shown, for example 1170 px on a 2340 px screen.
                        bottomLayoutParam.removeRule(RelativeLayout.BELOW);
                        bottomLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        bottomLayoutParam.height = CommonUtils.getScreenHeight(CloudPlayBackActivity.this) / 2;
                        bottomLayout.setLayoutParams(bottomLayoutParam);

                        bottomLayout.setBackground(CloudPlayBackActivity.this.getResources().getDrawable(R.drawable.corner_top_bg));
                        CloudPlayBackActivity.this.findViewById(R.id.record_by_time_fragment).setVisibility(View.VISIBLE);
                    } else {
                        // Fresh match-parent params are used so the earlier height and bottom
                        // alignment do not carry over.
                        RelativeLayout.LayoutParams bottomLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        bottomLayoutParam.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        bottomLayoutParam.addRule(RelativeLayout.BELOW, R.id.li);
                        bottomLayout.setLayoutParams(bottomLayoutParam);

                        bottomLayout.setBackground(CloudPlayBackActivity.this.getResources().getDrawable(R.drawable.corner_top_bg));
                        CloudPlayBackActivity.this.findViewById(R.id.record_by_time_fragment).setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onMediaResult(MsgContent ex) {
        if (CoinWebFragment.taskCounts.containsKey(TaskEnum.playBackCloudVideo)) {
            reportWatchTask();
        }

        stopButton.setBtnValue(1);
        stopButtonScr.setBtnValue(1);

        // 显示鱼眼或者工具条
        if (playController.isFish360()) {
            fishEyeView.showFish();
        } else if (playController.isFish180()) {
            fishEyeView.showFish180();
        }

        updateDisplayLayout();

        // In landscape, the record-type icon is pushed down to the parent's top, and the parent's
        // top padding is set to the icon's height.
        if (playController != null && playController.isFullScreen()) {
            final ViewGroup parent = playController.getParentView();
            if (parent != null) {
                parent.requestLayout();
                recordTypeIcon.setPadding(0, parent.getTop(), 0, 0);
                parent.setPadding(0, recordTypeIcon.getHeight(), 0, 0);
            }
        }
    }


    @Override
    public void onRestoreThumb() {
        // 自定义缩略图
        Drawable drawable = null;
        try {
            drawable = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.seek_thumb1);
            progressSeekBar.setThumb(drawable);
            progressSeekBar.setPadding((int) (getResources().getDimension(R.dimen.normal_padding)),
                    0,
                    (int) (getResources().getDimension(R.dimen.normal_padding)),
                    0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayTimeChanged(String[] strYMD, String[] strHMS) {
        if (timeFragment.isReady()) {
            if (strHMS.length >= 3) {
                timeFragment.setFileList(strHMS);
                fileFragment.seekToFileTime(strHMS);

                H264_DVR_FILE_DATA currentFile = fileFragment.getCurrentFileData();
                if (currentFile != null) {
                    // Only the first two characters of the seconds field are parsed, so any
                    // trailing text on it is dropped.
                    lastSeekSecond = (int) TimeUtils.parseSeconds(strHMS[0], strHMS[1], strHMS[2].substring(0, 2));
                    long filestartSecond = currentFile.getLongStartTime();
                    long fileendSecond = currentFile.getLongEndTime24Hours();
                    // A file whose end is not after its start gives no progress, which also avoids
                    // dividing by zero.
                    if (fileendSecond > filestartSecond) {
                        // Progress is the percentage through the current file: start 3600, end
                        // 7200 and current 5400 give 100 × 1800 / 3600 = 50.
                        int progress = (int) (100 * (lastSeekSecond - filestartSecond) / (fileendSecond - filestartSecond));
                        // 拖动进度条时不更新进度
                        if (!isSeeking) {
                            progressSeekBar.setProgress(progress);
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onLongPress(View view, MotionEvent motionEvent) {

    }

    @Override
    public boolean onDoubleTap(View view, MotionEvent motionEvent) {
        fishEyeView.hideFishInstall();
        if (isFishEyeFullScreen && isFullScreen) {
            // 手势
            if (playController.getTwoLensesScreen() != 0) {
                playController.setTwoLensesScreen(0);
            } else if (motionEvent.getX() <= view.getWidth() / 2) {
                playController.setTwoLensesScreen(1);
            } else {
                playController.setTwoLensesScreen(2);
            }
        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(View view, MotionEvent motionEvent) {
        // 切换控制栏显示
        if (wndControl.isShowing()) {
            wndControl.hide();
        } else {
            wndControl.show();
        }
        fishEyeView.hideFishInstall();
        return false;
    }

    @Override
    public boolean canSeekTime() {
        return true;
    }

    @Override
    public void onPlayCompleted() {
        // 播放完成重新播放，一分钟内不重复
        if (lastRestartTime == -1) {
            lastRestartTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - lastRestartTime < 60 * 1000) {
            return;
        } else {
            lastRestartTime = -1;
        }

        Toast.makeText(CloudPlayBackActivity.this, FunSDK.TS("Play_completed_restart"), Toast.LENGTH_SHORT).show();
        fishEyeView.hideFishInstallPanel();
        fishEyeView.hideFish180Menu();
        playController.releasePlayer();
        // The delay lets releasePlayer finish before the seek reopens playback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                seekToSecond(0);
            }
        }, 1000);
    }

    @Override
    public boolean isSpeedAdjusted() {
        return playController.getPlaySpeed() != 0;
    }

    @Override
    public boolean onFling(View view, MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public boolean onDown(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(View view, MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void setPlayerEnabled(boolean isDecodeFail) {
    }

    @Override
    public boolean onDateSelected(int type, Date date, String devId, int channel) {
        channelId = channel;

        fileFragment.setDataType(channel);                    //动态设置类型

        playController.stopPlay();                          //切换计划停止播放
        playController.setPlayChannel(channel);
        // Date's year getter counts from 1900, hence the offset; month and day are passed
        // unchanged as Calendar expects.
        calendar.set(date.getYear() + 1900, date.getMonth(), date.getDate());

        // Both boxes send the single combined value, alarm alone sends 0, 12, 8, 18, and regular
        // alone sends 17, 7. With neither checked nothing is searched, which onTouch prevents.
        if (alarmRecordCheck.isChecked() && regularRecordCheck.isChecked()) {
            searchRecordsByType(0, 67108863);
        } else if (alarmRecordCheck.isChecked()) {
            searchRecordsByType(0, 0, 12, 8, 18);
        } else if (regularRecordCheck.isChecked()) {
            searchRecordsByType(0, 17, 7);
        }

        // 通过日历选择时间
        isSearchPending = true;
        // A picked date cancels the Intent's time-of-day seek, and isTimeChanged stops the
        // dialog's dismiss handler from resuming the old playback.
        isTimeSeek = false;
        isTimeChanged = true;

        // 顶部栏动态显示通道
        SDBDeviceInfo devInfo = DataCenter.getInstance().findDeviceInfo(devId);
        // Only multi-channel devices, by type or serial number, show the channel tip.
        if (devInfo != null) {
            if (DeviceTypeUtil.isMultiChannelType(devInfo.st_7_nType)
                    || DeviceTypeUtil.isMultiChannelSn(this, devInfo.getSN())) {
                titleBar.setTip(FunSDK.TS("TR_CHANNEL") + (channelId + 1));
                titleBarScr.setTip(FunSDK.TS("TR_CHANNEL") + (channelId + 1));
            }
        }

        return true;
    }

    /**
     * Searches the calendar's day with the presenter's default types and shows the "Searching"
     * wait, which onSearchResult, onDeviceMessage or the month query closes. The argument is not
     * read.
     */
    public final void searchRecordsAt(int i) {
        getSessionHelper().show(FunSDK.TS("Searching"));

        searchYear = calendar.get(Calendar.YEAR);
        searchMonth = calendar.get(Calendar.MONTH);
        searchDay = calendar.get(Calendar.DATE);
        int searchHour = calendar.get(Calendar.HOUR);
        int searchMinute = calendar.get(Calendar.MINUTE);
        int searchSecond = calendar.get(Calendar.SECOND);

        // Calendar months are zero-based and the search wants one-based months, so month index 0
        // is sent as 1.
        playController.searchByDate(new int[]{searchYear, searchMonth + 1, searchDay});
    }

    /**
     * Looks up every view and both fragments and creates the control bar manager. It runs before
     * initFromIntent, which writes into these views.
     */
    public final void findViews() {
        wndControl = new ChannelManager();

        fragmentManager = getSupportFragmentManager();
        fileFragment = (PlayBackByFileFragment) fragmentManager.findFragmentById(R.id.record_by_file_fragment);
        timeFragment = (PlayBackByTimeFragment) fragmentManager.findFragmentById(R.id.record_by_time_fragment);

        LinearLayout controlsLayout = findViewById(R.id.playback_controls_layout);
        voiceButton = findViewById(R.id.playback_voice);

        noticeText = findViewById(R.id.tv_show_notice_message);
        // Black at 30 percent alpha: 30 × 255 / 100 = 76 in integer math.
        noticeText.setBackgroundColor(Color.argb(30 * 255 / 100, 0, 0, 0));
        noticeLayout = findViewById(R.id.ll_show_notice_message);
        noticeImage = findViewById(R.id.iv_show_notice_message);

        regularRecordCheck = findViewById(R.id.record_regular);
        alarmRecordCheck = findViewById(R.id.record_alarm);

        takePhotoButton = findViewById(R.id.playback_takephoto);
        stopButton = findViewById(R.id.playback_stop);
        montageProgress = findViewById(R.id.playback_montage);
        voiceButtonScr = findViewById(R.id.playback_voice_scr);
        takePhotoButtonScr = findViewById(R.id.playback_takephoto_scr);
        stopButtonScr = findViewById(R.id.playback_stop_scr);
        montageProgressScr = findViewById(R.id.playback_montage_scr);
        // Both rings hide their count text; the landscape ring also gets its own normal and
        // selected images.
        montageProgress.setShowCountText(false);
        montageProgressScr.setShowCountText(false);
        montageProgressScr.setImgResource(new int[]{R.drawable.montage_nor_full, R.drawable.montage_sel});
        controlsLayoutScr = findViewById(R.id.playback_controls_layout_scr);
        scaleButton = findViewById(R.id.playback_scale);
        fullScaleButton = findViewById(R.id.bc_playback_scale);
        scaleButtonScr = findViewById(R.id.bc_playback_scale_scr);
        fullButton = findViewById(R.id.bc_playback_full);
        fullButtonScr = findViewById(R.id.bc_playback_full_scr);
        downloadButtonScr = findViewById(R.id.playback_download_scr);

        titleBar = findViewById(R.id.playback_title);
        titleBarScr = findViewById(R.id.playback_title_scr);
        scaleText = findViewById(R.id.tv_playback_title_bar_scale);
        dateImage = findViewById(R.id.iv_playback_title_bar_date);
        intervalImage = findViewById(R.id.remoteplay_interval_iv);
        wndLayout = findViewById(R.id.layout_wnd);
        wndLayoutParams = wndLayout.getLayoutParams();
        // Initial portrait height from aspectRatio, before any fish-eye scale value replaces it.
        wndLayoutParams.height = (int) (screenWidth / aspectRatio);
        wndViewsLayout = findViewById(R.id.mywndviews);
        int orientation = getRequestedOrientation();
        DisplayMetrics dm2 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm2);
        // Starts with the controls hidden when the activity is locked to landscape or the window
        // already fills the display height.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || wndLayoutParams.height == dm2.heightPixels) {
            wndControl.hide();
        }

        smartPlayCheck = findViewById(R.id.smart_play_switch);

        findViewById(R.id.edit_share).setVisibility(View.GONE);

        progressSeekBar = findViewById(R.id.playback_progress_sb);

        playSpeedText = findViewById(R.id.change_play_speed_tv);

        // The time fragment's cloud entrance is hidden, and the record-type icon shows the cloud
        // image.
        timeFragment.setCloudEntranceVisible(false);
        recordTypeIcon = findViewById(R.id.iv_record_type);
        // 设置云上回放
        recordTypeIcon.setImageResource(R.drawable.ic_record_by_cloud);

        bottomLayout = findViewById(R.id.bottom_rl);
    }

    public final void initListeners() {
        // In landscape, back rotates to portrait instead of leaving; in portrait it finishes the
        // activity.
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                if (isFullScreen) {
                    // 回归竖屏状态
                    toggleOrientation();
                } else {
                    finish();
                }
            }
        });

        titleBarScr.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                if (isFullScreen) {
                    // 回归竖屏状态
                    toggleOrientation();
                } else {
                    finish();
                }
            }
        });

        // Same toggle as the scale buttons in onButtonClick: flips the persisted mode, updates the
        // label and three buttons, then relayouts.
        scaleText.setOnClickListener(v1 -> {
            int scaleType;
            if (SharedPrefsHelper.getInstance(CloudPlayBackActivity.this).getInt("full_screen_display_mode", 0) == 0) {
                scaleType = 1;
                scaleText.setText(FunSDK.TS("TR_Full_Screen_Display"));
                scaleButton.setBtnValue(1);
                fullScaleButton.setBtnValue(1);
                scaleButtonScr.setBtnValue(1);
            } else {
                scaleType = 0;
                scaleText.setText(FunSDK.TS("TR_Adaptation_Display"));
                scaleButton.setBtnValue(0);
                fullScaleButton.setBtnValue(0);
                scaleButtonScr.setBtnValue(0);
            }

            SharedPrefsHelper.getInstance(CloudPlayBackActivity.this).putInt("full_screen_display_mode", scaleType);
            updateDisplayLayout();
        });

        // 选择回放的日期
        dateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date picker is shown in portrait, so landscape is turned back first.
                if(isFullScreen) {
                    toggleOrientationOf(CloudPlayBackActivity.this);
                }
                showDatePicker();
            }
        });

        titleBar.setRightIvClick(rightIconClick);
        // Scrolls the file list to the timeline's offset when its thumbnail hides; the other two
        // callbacks take no action.
        timeFragment.setTimeListener(new PlayBackByTimeFragment.OnTimeSelectListener() {
            @Override
            public void onHideThumbnail() {
                // 录像列表进行跳转操作
                fileFragment.scrollToPosition(timeFragment.getTimeOffset());
            }

            @Override
            public void onTimeChanged(int mSelectedIndex) {

            }

            @Override
            public void onShowThumbnail() {

            }
        });

        // 时分秒的进度
        progressSeekBar.setOnSeekBarChangeListener(this);

        // Montage rings, the notice bar, smart play and the interval icon use onClick, which
        // reaches onResultCode; the ButtonCheck views reach onButtonClick.
        montageProgressScr.setOnClickListener(this);
        stopButtonScr.setOnButtonClick(this);
        takePhotoButtonScr.setOnButtonClick(this);
        voiceButtonScr.setOnButtonClick(this);

        montageProgress.setOnClickListener(this);
        stopButton.setOnButtonClick(this);
        takePhotoButton.setOnButtonClick(this);
        noticeLayout.setOnClickListener(this);
        voiceButton.setOnButtonClick(this);

        // Both fragments report back to this activity for playback control, progress, file actions
        // and time picks.
        fileFragment.setPlaybackController(this);
        fileFragment.setProgressListener(this);
        fileFragment.setFileActionListener(this);
        timeFragment.setTimeSelectListener(this);

        // Touch runs before the checked change, so onTouch can block unchecking the last checked
        // filter before onCheckedChanged sees it.
        alarmRecordCheck.setOnTouchListener(this);
        alarmRecordCheck.setOnCheckedChangeListener(this);

        regularRecordCheck.setOnTouchListener(this);
        regularRecordCheck.setOnCheckedChangeListener(this);

        smartPlayCheck.setOnClickListener(this);
        intervalImage.setOnClickListener(this);

        wndControl.setControlEventListener(CloudPlayBackActivity.this);
        scaleButton.setOnButtonClick(this);
        fullScaleButton.setOnButtonClick(this);
        scaleButtonScr.setOnButtonClick(this);
        fullButton.setOnButtonClick(this);
        fullButtonScr.setOnButtonClick(this);
        downloadButtonScr.setOnButtonClick(this);

        ((ButtonCheck) findViewById(R.id.edit_download)).setOnButtonClick(this);
        ((ButtonCheck) findViewById(R.id.edit_cancle)).setOnButtonClick(this);
        ((ButtonCheck) findViewById(R.id.edit_share)).setOnButtonClick(this);
        ((ButtonCheck) findViewById(R.id.edit_select)).setOnButtonClick(this);
        ((ButtonCheck) findViewById(R.id.edit_delete)).setOnButtonClick(this);

        // Each ring update passes the ring's cut count to the presenter as the recording time.
        montageProgress.setOnUpdateViewListener(new RingProgressView.OnUpdateViewListener() {
            @Override
            public void onUpdateView() {
                playController.setRecordingTime(montageProgress.getCutTimes());
            }
        });
    }

    /**
     * Shows the notice bar for a new snapshot or clip, loads its preview, starts the cloud upload
     * check and hides the bar after five seconds. The third parameter is not read.
     */
    public final void showNotice(boolean isVideo, String mFilePath, String uploadTipType) {
        if (mFilePath != null) {
            setViewVisibility2(R.id.fl_show_notice_img, View.VISIBLE);
            // The play icon is shown only for video notices.
            setViewVisibility2(R.id.iv_show_play_btn, isVideo ? View.VISIBLE : View.GONE);
            ImageLoader.load(this, noticeImage, mFilePath);
            UploadManager.instance.checkCloudAndUpload(this, isVideo, new File(mFilePath));
        } else {
            setViewVisibility2(R.id.fl_show_notice_img, View.VISIBLE);
        }
        // The text reports whether the file can be synced to cloud storage, judged from its path.
        noticeText.setText((CloudMemberData.canUploadFile(mFilePath) ? FunSDK.TS("TR_CLOUD_Is_Synchronized_Cloud") :
                FunSDK.TS("TR_CLOUD_Not_Synchronized_Cloud")));
        int visibility = noticeLayout.getVisibility();
        noticeLayout.setVisibility(View.VISIBLE);
        // Removing the pending hide first means a second notice restarts the five-second timer
        // instead of being cut short by the first.
        handler.removeCallbacks(hideNoticeRunnable);
        handler.postDelayed(hideNoticeRunnable, 5 * 1000L);
    }

    /**
     * Hides the notice bar; posted by showNotice and dropped by onDestroy.
     */
    public Runnable hideNoticeRunnable = new Runnable() {
        @Override
        public void run() {
            noticeLayout.setVisibility(View.GONE);
        }
    };
    /**
     * Last expand state reported by the file list's top bar; false until the bar first reports, so
     * the time fragment starts hidden in fish-eye full screen.
     */
    public boolean isRecordByTimeShown;

    /**
     * Day of the last search, written by searchRecordsAt and searchRecordsByType; searchMonth is
     * zero-based like Calendar.
     */
    public int searchYear, searchMonth, searchDay;

    @Override
    public void onReturnFromActivity(Class<?> clazz, int time) {
        seekToSecond(time);
        if (clazz == fileFragment.getClass()) {
            progressSeekBar.setProgress(0);     // 按列表拖动，左侧显示成起始位置
            timeFragment.setTimeOffset(time);
        } else {
            fileFragment.scrollToPosition(time);
        }
    }

    /**
     * Notice bar shown by showNotice; its clicks reach onResultCode for sharing.
     */
    public LinearLayout noticeLayout;
    /**
     * Last progress value, read by onStopTrackingTouch when the drag ends.
     */
    public int seekProgress;

    /**
     * 表头的最右侧按钮点击事件
     */
    public XTitleBar.RightClickListener rightIconClick = new XTitleBar.RightClickListener() {
        @Override
        public void onRightClick() {
            showDatePicker();
        }
    };

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeeking = true;

        if (seekBar.getId() == R.id.playback_progress_sb) {
            ((BubbleSeekBar) seekBar).showBubble(0);
            wndControl.setAutoHide(false);
            wndControl.show();
        }
    }

    /**
     * True between touch start and stop; onPlayTimeChanged reads it.
     */
    public boolean isSeeking = false;

    /**
     * Time of the last restart in ms, or -1 when none is counted; see onPlayCompleted.
     */
    public long lastRestartTime = -1L;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        seekProgress = progress;
        if (fromUser) {
            H264_DVR_FILE_DATA currentFile = fileFragment.getCurrentFileData();
            if (currentFile != null) {
                // For a file from 3600 to 7200 at progress 25, newSecond is 25 × 3600 / 100 = 900,
                // and the bubble shows second 4500.
                int newSecond = (int) (progress * (currentFile.getLongEndTime24Hours() - currentFile.getLongStartTime())) / 100;
                ((BubbleSeekBar) seekBar).setBubbleText(TimeUtils.formatSeconds((int) currentFile.getLongStartTime() + newSecond));
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isSeeking = false;

        if (seekBar.getId() == R.id.playback_progress_sb) {
            H264_DVR_FILE_DATA currentFile = fileFragment.getCurrentFileData();
            if (currentFile != null) {
                // Same mapping as the bubble: length × progress / 100 + start, so 3600 × 50 / 100
                // + 3600 = 5400.
                seekToSecond((int) ((currentFile.getLongEndTime24Hours() - currentFile.getLongStartTime()) * seekProgress / 100L + currentFile.getLongStartTime()));
                wndControl.setAutoHide(true);
                wndControl.show();
                ((BubbleSeekBar) seekBar).hideBubble();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.record_regular:
                    // While both boxes are checked, either may be unchecked; when only this one is
                    // checked, the press is blocked.
                    boolean disableRegularRecordCheck = (alarmRecordCheck.isChecked() & regularRecordCheck.isChecked());
                    if (!disableRegularRecordCheck && (regularRecordCheck.isChecked())) {
                        Toast.makeText(CloudPlayBackActivity.this, FunSDK.TS("Cancel_Tip"), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    break;

                case R.id.record_alarm:
                    boolean disableNoticeRecordCheck = (alarmRecordCheck.isChecked() & regularRecordCheck.isChecked());
                    if (!disableNoticeRecordCheck && (alarmRecordCheck.isChecked())) {
                        Toast.makeText(CloudPlayBackActivity.this, FunSDK.TS("Cancel_Tip"), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    break;
            }
        }

        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 重新去查询录像
        if (buttonView.getId() == R.id.record_regular) {
            if(isChecked && alarmRecordCheck.isChecked()) {
                playController.stopPlay();                          //切换计划停止播放
                searchRecordsByType(0, 67108863);
            } else if(!isChecked && alarmRecordCheck.isChecked()) {
                playController.stopPlay();                          //切换计划停止播放
                searchRecordsByType(0, 0, 12, 8, 18);
            }
        } else if(buttonView.getId() == R.id.record_alarm) {
            if(isChecked && regularRecordCheck.isChecked()) {
                playController.stopPlay();                          //切换计划停止播放
                searchRecordsByType(0, 67108863);
            } else if(!isChecked && regularRecordCheck.isChecked()) {
                playController.stopPlay();                          //切换计划停止播放
                searchRecordsByType(0, 17, 7);
            }
        }

    }

    @Override
    public boolean canSwipeSeek() {
        if (isFirstLoad) {
            isFirstLoad = false;
            return true;
        }

        return false;
    }

    @Override
    public boolean isPlayBackEnabled() {
        return isSearchPending;
    }

    @Override
    public void onPause() {
        playController.pausePlay();
        super.onPause();
    }

    @Override
    public void onStop() {
        // 设定屏幕亮度操作
        windowParams.screenBrightness = -1f;
        getWindow().setAttributes(windowParams);

        playController.stopPlay();
        super.onStop();
    }

    @Override
    public void onResume() {
        playController.setDeviceChannel(deviceId, channelId);

        fishEyeView.setFishShow(deviceId, channelId);
        wndControl.show();
        if (playController.getPlayState() == 1) {
            resumePlay();
        } else if (lastSeekSecond > 0) {
            seekToSecond(lastSeekSecond);
        }
        super.onResume();

        // 设定屏幕亮度操作
        boolean autoBrightest = SharedPrefsHelper.getInstance(this).getBoolean("is_auto_brightest", false);
        if(autoBrightest) {
            // Raises the system brightness by 0.1 on the 0 to 1 scale and caps it at 1: a system
            // value of 204 gives 0.9, and 250 gives about 1.08, which is capped to 1.
            float systemBright = CommonUtils.getSystemBrightness(this) / 255.0f + 0.1f;
            windowParams.screenBrightness = systemBright > 1 ? 1 : systemBright;
            getWindow().setAttributes(windowParams);
        }
    }

    @Override
    public void onDestroy() {
        lastSeekSecond = 0;
        playController.releasePlayer();
        handler.removeCallbacksAndMessages(null);
        if (orientationHelper != null) {
            orientationHelper.release(CloudPlayBackActivity.this);
        }

        // Only for a coin task on a device this activity had to open itself, and only for IDR
        // devices: the cache is cleared, the device is put to sleep and a state event is posted.
        if(isCoinTask) {
            if(pendingAutoPlay) {
                if (CacheUtils.isIdrDevice(DataCenter.getInstance().getDeviceNetType(deviceId))) {
                    CacheUtils.clearCache(getDevId());
                    CloudSessionHelper.sleepDevice(this, getDevId());
                    org.greenrobot.eventbus.EventBus.getDefault().post(new IDRStateResult(getDevId(), 10001));
                }
            }
        }

        super.onDestroy();
    }

    @Override
    public void onSpeedChanged(int speed) {
        int curSpeed = playController.getPlaySpeed();
        int showSpeed;

        if (speed == 0) {
            playSpeedText.setVisibility(View.GONE);
            showSpeed = 0;
            curSpeed = 0;
        } else if (speed == 2) {
            // Slower steps 0 → -1 → -2 and then back to -1, with labels -2x, -4x, -2x; from any
            // positive speed it jumps to -1.
            if (curSpeed < 0 && curSpeed > -2) {
                showSpeed = --curSpeed;
            } else {
                showSpeed = curSpeed = -1;
            }
            playSpeedText.setVisibility(View.VISIBLE);
            playSpeedText.setText(FunSDK.TS("speed_slow_play") + showSpeed * 2 + "x");
        } else if (speed == 1) {
            // Faster steps 0 → 1 → 2 and then back to 1, with labels 2x, 4x, 2x; from any negative
            // speed it jumps to 1.
            if (curSpeed > 0 && curSpeed < 2) {
                showSpeed = ++curSpeed;
            } else {
                curSpeed = showSpeed = 1;
            }
            playSpeedText.setVisibility(View.VISIBLE);
            playSpeedText.setText(FunSDK.TS("speed_fast_play") + showSpeed * 2 + "x");
        }

        playController.setPlaySpeed(curSpeed);
    }

    @Override
    public void onFileResult(int code, String mMonFilePath, int mTime) {
        LoadingDialog.getInstance(this).dismiss();

        noticeFilePath = mMonFilePath;

        // Only a non-empty path with a non-negative code shows the notice and arms snapshot
        // sharing.
        if (StringUtils.isNotEmpty(noticeFilePath) && code >= 0) {
            showNotice(false, noticeFilePath, "snapshot_notice");
            // 截图通知，分享要截图
            noticeType = 1;
        }
    }

    /**
     * 跳转到指定时间
     * @param str 当天的秒数
     */
    public final void seekToSecond(int str) {
        // Converts midnight of the calendar's day to the SDK time value and adds the offset, then
        // passes both the offset and that absolute value to the presenter. The calendar must
        // already hold the day the offset belongs to.
        timeFragment.setSeeking(true);

        int[] time = {calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0};
        int newSecond = FunSDK.ToTimeType(time) + str;
        playController.seekToTime(str, newSecond, null);

        // Clears the timeline's pending offset once the seek has been issued.
        timeFragment.setPendingOffset(0);
    }

    @Override
    public void onPermissionGranted(Permission page) {
    }

    @Override
    public void onPermissionDenied(Permission page) {
    }

    @Override
    public void onSettingsResult(boolean hasPermission, Permission page) {
    }

    /**
     * Resumes the presenter; also called from the date dialog's dismiss listener and from
     * onResume.
     */
    public void resumePlay() {
        playController.resumePlay();
    }

    /**
     * Creates the presenter over the video container with a media bean bound to calendar,
     * registers this activity for all of its callbacks, and selects the channel.
     */
    public final void initPlayer() {
        // deviceId must already be set from the Intent, so initFromIntent runs before this.
        playController = new PlaybackPresenter(this, 1, wndViewsLayout, new CloudMediaFilesBean(calendar), deviceId);
        playController.setGestureListener(this);
        playController.setOnPlayStateListener(this);
        playController.setOnSelectionChangedListener(this);
        playController.setRecordListener(this);
        playController.setDataCallback(this);
        playController.setStatusListener(this);
        playController.setDeviceSwitchListener(this);
        playController.setPlayChannel(channelId);

        // 根据当前播放的内容判断，是否需要设置成“适应全屏”还是“全屏显示”，主要针对只有真全景UI显示的状况进行了处理
        playController.setFishEyeFrameListener(new FishEyeFrameListener() {
            @Override
            public void onFishEyeFrame(PlayerInfo info, SDK_FishEyeFrame frame) {
                // A frame of lens type 9 re-shows the scale buttons, stops further frame callbacks
                // and reapplies the layout; the work is posted to the main looper because it
                // touches views.
                if (frame instanceof SDK_FishEyeFrameSW) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (((SDK_FishEyeFrameSW) frame).st_1_lensType == 9) {
                            getFullScaleButton(CloudPlayBackActivity.this).setVisibility(View.VISIBLE);
                            getScaleButtonScr(CloudPlayBackActivity.this).setVisibility(View.VISIBLE);

                            playController.setFrameEnabled(false);
                            applyDisplayModeOf(CloudPlayBackActivity.this);
                        }
                    });
                }
            }
        });
    }

    /**
     * Adds the fish-eye switch view to the video area at the bottom-start corner, 40 dp up; the
     * layout methods reposition it on rotation.
     */
    public final void initFishEyeView() {
        FrameLayout.LayoutParams fishEyeParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
        fishEyeView = new SwitchFishEyeView(getApplication(), playController);
        fishEyeParam.setMargins(0, 0, 0, CommonUtils.dpToPx(this, 40));
        fishEyeView.setLayoutParams(fishEyeParam);
        wndLayout.addView(fishEyeView);
    }

    /**
     * 从 Intent 读取回放参数
     */
    public final void initFromIntent() {
        // Each time field falls back to the current time. The month extra goes straight into
        // Calendar.MONTH, so it is zero-based.
        int year = getIntent().getIntExtra("year", calendar.get(Calendar.YEAR));
        int month = getIntent().getIntExtra("month", calendar.get(Calendar.MONTH));
        int day = getIntent().getIntExtra("day", calendar.get(Calendar.DAY_OF_MONTH));
        int hour = getIntent().getIntExtra("hour", calendar.get(Calendar.HOUR_OF_DAY));
        int min = getIntent().getIntExtra("min", calendar.get(Calendar.MINUTE));
        int sec = getIntent().getIntExtra("sec", calendar.get(Calendar.SECOND));

        // Defaults to false when the extra is absent.
        isCoinTask = getIntent().getBooleanExtra("isCoinTask", false);

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, sec);

        // Presence of "sec" means a specific time was asked for: the search is followed by a seek,
        // and swipe seeking and the pending flag start off.
        if (getIntent().hasExtra("sec")) {
            isTimeSeek = true;
            isFirstLoad = false;
            isSearchPending = false;
        } else {
            isTimeSeek = false;
            isFirstLoad = true;
            isSearchPending = true;
        }

        deviceId = getIntent().getStringExtra("devId");
        channelId = getIntent().getIntExtra("chnId", 0);
        boolean isNvr = getIntent().getBooleanExtra("isNvr", false);

        // The file list is set up for this device with type 1 and the current channel.
        fileFragment.setDeviceAndType(deviceId, 1);
        fileFragment.setDataType(channelId);

        // 顶部默认显示名称
        SDBDeviceInfo devInfo = DataCenter.getInstance().findDeviceInfo(deviceId);
        if (devInfo != null) {
            titleBar.setTitleText(devInfo.getDevName());
            titleBarScr.setTitleText(devInfo.getDevName());
            if (DeviceTypeUtil.isMultiChannelType(devInfo.st_7_nType)
                    || DeviceTypeUtil.isMultiChannelSn(this, devInfo.getSN())) {
                titleBar.setTip(FunSDK.TS("TR_CHANNEL") + (channelId + 1));
                titleBarScr.setTip(FunSDK.TS("TR_CHANNEL") + (channelId + 1));
            }
        }

        // 设置为竖屏
        orientationHelper = DeviceSleepManager.getInstance();
        // The activity starts in portrait, matching the initial layout from findViews.
        orientationHelper.setPortrait(CloudPlayBackActivity.this, true);

        // The delete button in edit mode is shown only when the user may delete this device's
        // cloud videos.
        if (DataCenter.getInstance().hasDeleteCloudVideoPermission(deviceId)) {
            setViewVisibility2(R.id.edit_delete, View.VISIBLE);
        }

        // 更新UI
        if (SharedPrefsHelper.getInstance(this).getInt("full_screen_display_mode", 0) == 0) {
            scaleText.setText(FunSDK.TS("TR_Adaptation_Display"));
            scaleButton.setBtnValue(0);
            fullScaleButton.setBtnValue(0);
            scaleButtonScr.setBtnValue(0);
        } else {
            scaleText.setText(FunSDK.TS("TR_Full_Screen_Display"));
            scaleButton.setBtnValue(1);
            fullScaleButton.setBtnValue(1);
            scaleButtonScr.setBtnValue(1);
        }

        // A channel with a fish-eye config starts with the full-scale buttons hidden; a
        // lens-type-9 frame in initPlayer shows them again.
        if (DataCenter.getInstance().hasFishEyeConfig(CloudPlayBackActivity.this, deviceId, channelId)) {
            // 真全景隐藏适应全屏按钮
            fullScaleButton.setVisibility(View.GONE);
            scaleButtonScr.setVisibility(View.GONE);
        }
    }

    /**
     * Same as searchRecordsAt but forwards the record type list; the channel argument is not read,
     * and the presenter keeps its own channel.
     */
    public final void searchRecordsByType(int channel, int... recordTypes) {
        getSessionHelper().show(FunSDK.TS("Searching"));

        searchYear = calendar.get(Calendar.YEAR);
        searchMonth = calendar.get(Calendar.MONTH);
        searchDay = calendar.get(Calendar.DATE);
        int searchHour = calendar.get(Calendar.HOUR);
        int searchMinute = calendar.get(Calendar.MINUTE);
        int searchSecond = calendar.get(Calendar.SECOND);

        playController.searchByDate(new int[]{searchYear, searchMonth + 1, searchDay}, recordTypes);
    }

    /**
     * Asks for the month's record calendar and, if any day has records, re-searches the latest
     * such day; otherwise it shows the same empty state as onSearchResult. It is called only after
     * the first empty search.
     */
    public final void loadMonthRecords() {
        MonthRecordQuery monthRecordQuery = new MonthRecordQuery(deviceId, channelId);
        monthRecordQuery.setListener(new MonthRecordQuery.MonthRecordListener() {
            @Override
            public void onResult(boolean success, OPSCalendarMonth mOPSCalendarMonth) {
                // Keys are year followed by two-digit month and day; month 3 and day 7 give the
                // year followed by 0307. The scan starts at day 31 and stops at the first key
                // found.
                if(success && mOPSCalendarMonth != null && mOPSCalendarMonth.getRecordMap().size() > 0) {
                    int day = 31;
                    for(;day>0;day--) {
                        String dayKey;
                        if(day > 9) {
                            dayKey = String.valueOf(mOPSCalendarMonth.getYear())
                                    + (mOPSCalendarMonth.getMonth() > 9? mOPSCalendarMonth.getMonth(): "0"+mOPSCalendarMonth.getMonth())
                                    + day;
                        } else {
                            dayKey = String.valueOf(mOPSCalendarMonth.getYear())
                                    + (mOPSCalendarMonth.getMonth() > 9? mOPSCalendarMonth.getMonth(): "0"+mOPSCalendarMonth.getMonth())
                                    + "0"
                                    + day;
                        }
                        if(mOPSCalendarMonth.getRecordMap().containsKey(dayKey)) {
                            break;
                        }
                    }

                    // 找到月日历中月所对应的最晚一天有录像的日期，找不到时使用1号
                    if(day <= 0) {
                        // The loop ends at 0 when no key matched, so day 1 is used instead.
                        day = 1;
                    }
                    // The month from the query is one-based, so 1 is taken off for Calendar.
                    calendar.set(mOPSCalendarMonth.getYear(), mOPSCalendarMonth.getMonth()-1, day);
                    searchRecordsAt(0);
                    return;
                }

                // Nothing recorded this month: the player is released and both fragments show no
                // records.
                fishEyeView.hideFish180Menu();
                fishEyeView.hideFishInstallPanel();

                playController.releasePlayer();

                timeFragment.setDataReady(true);
                timeFragment.setRecordData(calendar, timeFragment.getRecordHolder().getData());
                timeFragment.refreshView();
                fileFragment.clearRecords();
                fileFragment.setViewVisible(true);
                fileFragment.showNoRecord();

                TipDialogHelper.showTip(CloudPlayBackActivity.this, FunSDK.TS("Video_Not_Found"), true);

                getSessionHelper().dismiss();
                progressSeekBar.setVisibility(View.GONE);
            }
        });

        // The wait stays up until the query answers; both outcomes dismiss it.
        getSessionHelper().show(FunSDK.TS("Searching"));
        monthRecordQuery.query(calendar, 1, 0);

        // The month fallback consumes the first-load state.
        isFirstLoad = false;
    }

    /**
     * The bottom menu is the edit bar for delete, download, cancel and select all.
     */
    public void setBottomMenuVisible(boolean isShow) {
        setViewVisibility2(R.id.playback_bottom_menu, isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the calendar dialog for the current day and channel and pauses playback. Dismissing
     * without a pick resumes it, because onDateSelected is the only place that sets isTimeChanged.
     */
    public void showDatePicker() {
        isTimeChanged = false;

        CalendarDialog playbackHelper = new CalendarDialog(this, calendar, getDevId(), "h264", 1, 0, true);
        playbackHelper.setChannel(channelId);
        playbackHelper.setDateSelectListener(this);
        playbackHelper.setOnDismissListener(dialog -> {
            if (!isTimeChanged) {
                resumePlay();
            }
        });
        playbackHelper.show();

        // Recorded before pausing, since the pause changes the play state.
        isPlaying = playController.getPlayState() == 0;
        playController.pausePlay();
    }

    /**
     * 横竖屏切换
     */
    public final void toggleOrientation() {
        // Requests the opposite orientation from the one isFullScreen reports; the layout is
        // swapped later by onConfigurationChanged.
        if (isFullScreen) {
            // 回归竖屏状态
            orientationHelper.setPortrait(CloudPlayBackActivity.this, true);
        } else {
            orientationHelper.setLandscape(CloudPlayBackActivity.this, true);
        }
    }

    /**
     * Starts a clip when none is recording. When one is, it stops it if either ring has reached 4
     * cuts and otherwise refuses with a minimum-length toast.
     */
    public final void toggleMontage() {
        if (playController.isRecording()) {
            // Both rings must be below 4 to refuse, so 3 and 5 still stop the clip.
            if (montageProgress.getCutTimes() < 4 && montageProgressScr.getCutTimes() < 4) {
                Toast.makeText(getBaseContext(), FunSDK.TS("Minimum_recording_time"),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            noticeFilePath = playController.stopRecord();
            if (noticeFilePath != null) {
                if (noticeFilePath.endsWith(".mp4")) {
                    showNotice(true, noticeFilePath, "montage_notice");
                }
                montageProgress.stop();
                montageProgressScr.stop();
                noticeType = 2;
                playController.setRecording(false);
            }

        } else if (playController.startRecord(MyApplication.getRecordPath(playController.getDeviceId()))) {
            // Both rings start together only after the presenter confirms the recording began.
            montageProgress.start();
            montageProgressScr.start();
            playController.setRecording(true);
        }
    }

    /**
     * Static accessors and forwarders for callers that hold an instance; each reads or calls the
     * matching member directly.
     */
    public static void applyDisplayModeOf(CloudPlayBackActivity instance) {
        instance.updateDisplayLayout();
    }

    public static ButtonCheck getFullScaleButton(CloudPlayBackActivity instance) {
        return instance.fullScaleButton;
    }

    public static ButtonCheck getScaleButtonScr(CloudPlayBackActivity instance) {
        return instance.scaleButtonScr;
    }

    public static boolean isFullScreenOf(CloudPlayBackActivity instance) {
        return instance.isFullScreen;
    }

    public static void toggleOrientationOf(CloudPlayBackActivity instance) {
        instance.toggleOrientation();
    }

    public static PlayBackByFileFragment getFileFragment(CloudPlayBackActivity instance) {
        return instance.fileFragment;
    }

    public static PlayBackByTimeFragment getTimeFragment(CloudPlayBackActivity instance) {
        return instance.timeFragment;
    }

    /**
     * Returns the value it just stored.
     */
    public static boolean setPendingAutoPlay(CloudPlayBackActivity instance, boolean pendingAutoPlay) {
        return instance.pendingAutoPlay = pendingAutoPlay;
    }

    public static RingProgressView getMontageProgress(CloudPlayBackActivity instance) {
        return instance.montageProgress;
    }

    /**
     * The time argument reaches searchRecordsAt, which searches the calendar's whole day.
     */
    public static void searchRecords(CloudPlayBackActivity instance, int time) {
        instance.searchRecordsAt(time);
    }

    public static SwitchFishEyeView getFishEyeView(CloudPlayBackActivity instance) {
        return instance.fishEyeView;
    }

    public static SeekBar getProgressSeekBar(CloudPlayBackActivity instance) {
        return instance.progressSeekBar;
    }

    public static LinearLayout getNoticeLayout(CloudPlayBackActivity instance) {
        return instance.noticeLayout;
    }

    public static void seekToSecond(CloudPlayBackActivity instance, int time) {
        instance.seekToSecond(time);
    }

    public static Calendar getCalendar(CloudPlayBackActivity instance) {
        return instance.calendar;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            showLandscapeLayout();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showPortraitLayout();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 显示竖屏布局
     */
    public final void showPortraitLayout() {
        // Restores portrait: the landscape controls leave the control bar, the window returns to
        // screen width by aspectRatio, fullscreen flags clear, and the fish-eye view goes back to
        // the bottom-start corner.
        wndControl.hide();
        wndControl.removeView(controlsLayoutScr);
        wndControl.show();
        wndLayoutParams.height = (int) (screenWidth / aspectRatio);
        wndLayoutParams.width = screenWidth;
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clears only the fullscreen bit and keeps the other window flags.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        isFullScreen = false;
        FrameLayout.LayoutParams fishEyeParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
        fishEyeParam.setMargins(0, 0, 0, CommonUtils.dpToPx(this, 40));
        fishEyeView.setLayoutParams(fishEyeParam);
        titleBar.setVisibility(View.VISIBLE);
        titleBarScr.setVisibility(View.GONE);
        wndControl.removeView(titleBarScr);
        // Relayout runs after isFullScreen is false so the portrait branch is taken.
        updateDisplayLayout();
        setViewVisibility2(R.id.ll_right_fun, View.VISIBLE);
        findViewById(R.id.bottom_rl).setVisibility(View.VISIBLE);
    }

    /**
     * 显示横屏布局
     */
    public final void showLandscapeLayout() {
        // Enters landscape: the landscape control and title bars animate through the control
        // manager, the window fills the parent, and the fish-eye view centres on the left edge.
        wndControl.animateView(controlsLayoutScr, R.anim.bottom_in, R.anim.bottom_out);
        wndControl.show();
        wndLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wndLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Passing the same flag as value and mask sets only the fullscreen bit.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        isFullScreen = true;

        FrameLayout.LayoutParams fishEyeParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.START);
        fishEyeView.setLayoutParams(fishEyeParam);
        titleBar.setVisibility(View.GONE);
        titleBarScr.setVisibility(View.VISIBLE);
        wndControl.animateView(titleBarScr, R.anim.top_in, R.anim.top_out);
        updateDisplayLayout();
        // Leaving portrait closes any open edit mode through the cancel button's handler.
        onButtonClick((ButtonCheck) CloudPlayBackActivity.this.findViewById(R.id.edit_cancle), false);
        setViewVisibility2(R.id.ll_right_fun, View.GONE);
        findViewById(R.id.bottom_rl).setVisibility(View.GONE);
    }

    /**
     * task H5完成任务后，通知服务器
     */
    public void reportWatchTask() {
        // Reports the cloud playback coin task with the device's time zone ID. On success it shows
        // the reward dialog and posts a completion event; the loading dialog closes on both
        // success and error.
        CloudApi cloudApi = ApiFactory.create(CloudApi.class);
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("taskCode", "WATCH_CLOUD_PLAYBACK");
        queryParams.put("tz", "" + TimeZone.getDefault().getID());

        retrofit2.Call<BaseResponse<CoinTaskFinishBean>> getTask = cloudApi.reportTask(queryParams);
        LoadingDialog.getInstance(this).show();
        // The callback is bound to this activity's lifecycle.
        getTask.enqueue(new RequestCallBack<BaseResponse<CoinTaskFinishBean>>(getLifecycle()) {
            @Override
            public void onSuccess(retrofit2.Response<BaseResponse<CoinTaskFinishBean>> response) {
                // A response without data shows nothing and posts no event.
                if (response.body().getData() != null) {
                    // The reward dialog is shown only while the activity is resumed, since
                    // committing a dialog fragment after state is saved throws.
                    if (androidx.lifecycle.Lifecycle.State.RESUMED == CloudPlayBackActivity.this.getLifecycle().getCurrentState()) {
                        CoinTaskDialog dialog = CoinTaskDialog.newInstance(response.body().getData());
                        dialog.show(CloudPlayBackActivity.this.getSupportFragmentManager(), "CoinTaskDialog");
                    }

                    // 通知任务完成
                    org.greenrobot.eventbus.EventBus.getDefault().post(new CoinTaskCheckEvent());
                }
                // Closes the loading dialog after handling the data.
                LoadingDialog.getInstance(CloudPlayBackActivity.this).dismiss();
            }

            @Override
            public void onError(String msg) {
                // On error the loading dialog is closed and nothing is reported to the user.
                LoadingDialog.getInstance(CloudPlayBackActivity.this).dismiss();
            }
        });
    }
}
