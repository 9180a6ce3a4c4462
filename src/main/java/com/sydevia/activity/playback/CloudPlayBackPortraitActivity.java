/*
 * Plays cloud-stored recordings of one device channel for one day, in a portrait screen that can
 * switch to full screen. onActivityCreated runs a fixed order: findViews gets the fragments that
 * readIntentTime configures, readIntentTime sets the device, channel and calendar that
 * initPresenter needs, and addFishEyeView needs the presenter. The presenter searches the selected
 * day and reports back through onSearchResult, which fills the time ruler and both file lists and
 * may seek to a requested time. Later onPlayTimeChanged keeps the ruler, lists and progress bars
 * in step. The calendar, the fullScreen flag and the pending-load flags are shared state that many
 * callbacks read and change.
 */
package com.sydevia.activity.playback;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.cloudmedia.CloudMediaFilesBean;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.controls.BubbleSeekBar;
import com.ui.controls.ButtonCheck;
import com.ui.controls.SquareProgressBar;
import com.ui.controls.XTitleBar;
import com.ui.media.VideoWndCtrl;
import com.sydevia.activity.DownloadTaskActivity;
import com.sydevia.activity.cloud_store.CloudMemberData;
import com.sydevia.upload.UploadManager;
import com.sydevia.widget.RingProgressView;
import com.sydevia.widget.SwitchFishEyeView;

import app.misc.ShareHelper;
import app.misc.ImageLoader;
import app.misc.TipDialogHelper;
import app.misc.DeviceTypeUtil;
import app.core.listener.FileActionListener;
import base.app.listener.DateSelectListener;
import app.listener.OnFishEyeListener;
import app.core.listener.OnDeviceEventListener;
import app.core.listener.DataCallback;
import base.app.listener.DeviceSwitchListener;
import app.dialog.CalendarDialog;
import app.alarm.push.ChannelManager;
import app.alarm.push.DeviceSleepManager;
import app.main.player.cloud.PlaybackPresenter;
import app.core.record.search.PlayBackFragmentBase;
import app.base.PermissionCheckActivity;
import app.base.ErrorMessageHelper;
import app.base.util.SharedPrefsHelper;
import app.util.TimeUtils;
import app.base.util.CommonUtils;
import app.widget.dialog.loading.LoadingDialog;
import com.tbruyelle.rxpermissions2.Permission;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * 远程回放（竖屏）
 */
public class CloudPlayBackPortraitActivity extends PermissionCheckActivity
        implements PlayBackFragmentBase.OnSelectionChangedListener,
        DateSelectListener, OnFishEyeListener,
        ButtonCheck.OnButtonClickListener, CompoundButton.OnCheckedChangeListener, OnDeviceEventListener, VideoWndCtrl.OnWndListener,
        CalendarDialog.DateSelectListener, DataCallback, SquareProgressBar.OnProgressListener, DeviceSwitchListener, FileActionListener, ChannelManager.ControlEventListener {
    /**
     * Manages the overlay views on the video window. enterFullScreen registers three views with it
     * and exitFullScreen removes them again. Seek bar dragging turns its auto-hide off and back
     * on.
     */
    public ChannelManager wndLayoutHelper;
    /**
     * Built in initPresenter and used for search, playback, speed, sound, snapshot and recording.
     * It reports back to this activity through the listeners set there.
     */
    public PlaybackPresenter playPresenter;
    /**
     * Layout params of wndFrame, changed in place. Portrait uses screen width and aspect height,
     * full screen uses MATCH_PARENT on both sides.
     */
    public ViewGroup.LayoutParams wndLayoutParams;
    public RelativeLayout wndViewsLayout;
    public XTitleBar titleBar;
    public ButtonCheck voiceBtn;
    public ButtonCheck takePhotoBtn;
    public SeekBar progressSeekBar;
    public BubbleSeekBar alarmSeekBar;
    public ButtonCheck stopBtn;
    public RingProgressView montageProgress;
    public TextView speedText;
    public LinearLayout screenControlsLayout;
    public ButtonCheck voiceScrBtn;
    public ButtonCheck takePhotoScrBtn;
    public RingProgressView montageScrProgress;
    public ButtonCheck stopScrBtn;
    public ButtonCheck fullScreenBtn;
    public boolean fullScreen = false;
    public TextView noticeText;
    public LinearLayout noticeLayout;
    public CheckBox regularRecordCheck;
    public CheckBox alarmRecordCheck;
    public ButtonCheck alarmPlayBtn;
    public ButtonCheck alarmFullWndBtn;
    /**
     * 0 before any capture, 1 after a snapshot notice, 2 after a recording was stopped. A tap on
     * the notice uses it to choose between sharing a file or a video.
     */
    public int noticeType = 0;
    /**
     * Path of the newest snapshot or recorded clip. Both capture paths write it, and the notice
     * tap shares it.
     */
    public String snapshotPath;
    public ImageView noticeImage;
    public ImageView recordTypeIcon;
    public String deviceId;
    public int channelId;
    public FragmentManager fragmentManager;
    public PlayBackByTimeFragment timeFragment;
    /**
     * Portrait file list. It is the one whose current file drives the progress bars and seek
     * calculations.
     */
    public PlayBackByFileFragment fileFragment;
    /**
     * File list shown inside the video window in full screen. It is set up with type 0, where
     * fileFragment gets 1.
     */
    public PlayBackByFileFragment includedFileFragment;
    public RelativeLayout includedFileLayout;
    public WindowManager.LayoutParams windowParams;
    /**
     * Selected day plus target time of day. readIntentTime fills it from the intent,
     * onDateSelected replaces only the day, and every search and seek reads it.
     */
    public Calendar calendar;
    public DeviceSleepManager sdkHelper;
    public int searchYear;
    public int searchMonth;
    public int searchDay;
    /**
     * Cleared when the date dialog opens and set by onDateSelected. The dialog's dismiss handler
     * resumes the old playback only while it is still false.
     */
    public boolean keepPlaying = false;
    public Handler uiHandler = new Handler();
    /**
     * Last progress reported by the drag seek bar, in percent. onStopTrackingTouch turns it into a
     * time.
     */
    public int seekProgress;
    /**
     * True when the intent carried a time. onSearchResult then seeks there; only onDateSelected
     * clears it.
     */
    public boolean hasTargetTime = false;
    public ImageView intervalIcon;
    /**
     * Wall-clock milliseconds of the last counted play completion, or -1 when none is pending.
     * Used to throttle automatic restarts.
     */
    public long lastRestartTime = -1;
    /**
     * Chooses the ruler scale: true means 10-minute steps, false means 60-minute steps.
     */
    public boolean isShortInterval;
    public boolean autoPlayPending = true;
    public boolean reloadPending = false;
    public CheckBox smartPlayCheck;
    public RelativeLayout alarmCtrlBar;
    public TextView alarmProgressTime;
    public TextView alarmTotalTime;
    public ButtonCheck alarmVoiceBtn;
    public ButtonCheck alarmDownloadBtn;
    /**
     * Current play position in seconds of the day, taken from onPlayTimeChanged. onResume seeks
     * back to it when playback is not paused.
     */
    public int playTime = 0;
    public SwitchFishEyeView fishEyeView;
    public FrameLayout wndFrame;
    public boolean wasPlaying;
    /**
     * Portrait window height is screenWidth / aspectRatio; for example a width of 1080 gives 810.
     */
    public float aspectRatio = 4f / 3f;

    /**
     * Hides the capture notice. showNotice posts it with a 5 s delay and onDestroy cancels it.
     */
    public Runnable hideNoticeTask = new Runnable() {
        @Override
        public void run() {
            noticeLayout.setVisibility(View.GONE);
        }
    };

    @Override
    public void onDeviceEvent(String devId, int chnId, int playMode, int status) {
        // Play state 0 is the state the sound buttons require. In it, the stop buttons go to value
        // 1 and the matching fish-eye control is shown.
        if (playPresenter.getPlayState() == 0) {
            stopBtn.setBtnValue(1);
            stopScrBtn.setBtnValue(1);
            if (playPresenter.isFish360()) {
                fishEyeView.showFish();
            } else if (playPresenter.isFish180()) {
                fishEyeView.showFish180();
            }
            // Statuses 9 and 10 leave the sound buttons untouched. Other statuses copy the
            // presenter's sound state into both buttons.
            if (status != 9 && status != 10) {
                voiceScrBtn.setBtnValue(playPresenter.isSoundOpen() ? 1 : 0);
                voiceBtn.setBtnValue(playPresenter.isSoundOpen() ? 1 : 0);
            }
        } else {
            // Any non-zero state resets both stop buttons and stops both recording rings. It also
            // clears the presenter's recording flag so the next montage tap starts a new
            // recording.
            stopBtn.setBtnValue(0);
            stopScrBtn.setBtnValue(0);
            montageProgress.stopProgress();
            montageScrProgress.stopProgress();
            playPresenter.setRecording(false);
            // State 1 is the one onResume resumes from, so the speed survives it. Every other
            // state resets the speed to normal and hides the label.
            if (playPresenter.getPlayState() != 1) {
                playPresenter.setPlaySpeed(0);
                speedText.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onResultCode(int v) {
        // Click dispatch for plain views. Both montage rings share one handler, and the notice tap
        // shares whatever noticeType says was captured last.
        switch (v) {
            case R.id.playback_montage:
            case R.id.playback_montage_scr:
                onMontageClick();
                break;
            case R.id.remoteplay_interval_iv:
                // Each tap flips the ruler between 10 and 60 minutes and swaps the icon.
                // exitFullScreen reapplies the same choice.
                if (!isShortInterval) {
                    isShortInterval = true;
                    intervalIcon.setBackgroundResource(R.drawable.remoteplay_min);
                    timeFragment.setIntervalMinute(10);
                } else {
                    intervalIcon.setBackgroundResource(R.drawable.remoteplay_hrs);
                    timeFragment.setIntervalMinute(60);
                    isShortInterval = false;
                }
                break;
            case R.id.ll_show_notice_message:
                if (noticeType == 1) {
                    ShareHelper.getInstance(CloudPlayBackPortraitActivity.this).shareFile(snapshotPath);
                }
                if (noticeType == 2) {
                    ShareHelper.getInstance(CloudPlayBackPortraitActivity.this).shareVideo(snapshotPath);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The call order matters: views and fragments first, then intent data, then the presenter
        // that needs deviceId, channelId and calendar. Then the fish-eye view that needs the
        // presenter, then listeners, and last the first search for the calendar's day.
        setContentView(R.layout.activity_remote_playback_portrait);
        calendar = Calendar.getInstance();
        findViews();
        readIntentTime();
        initPresenter();
        addFishEyeView();
        bindListeners();
        searchTodayRecords(0);
        windowParams = getWindow().getAttributes();
    }

    private void toggleScreenMode() {
        if (fullScreen) {
            exitFullScreen();
        } else {
            enterFullScreen();
        }
    }

    /**
     * Each missing extra falls back to the matching field of the current time. The month is passed
     * straight to Calendar.set, so callers must send it zero-based.
     */
    private void readIntentTime() {
        //读取传来的日历时间
        int year = getIntent().getIntExtra("year", calendar.get(Calendar.YEAR));
        int month = getIntent().getIntExtra("month", calendar.get(Calendar.MONTH));
        int day = getIntent().getIntExtra("day", calendar.get(Calendar.DATE));
        int hour = getIntent().getIntExtra("hour", calendar.get(Calendar.HOUR_OF_DAY));
        int minute = getIntent().getIntExtra("min", calendar.get(Calendar.MINUTE));
        int second = getIntent().getIntExtra("sec", calendar.get(Calendar.SECOND));
        calendar.set(year, month, day, hour, minute, second);

        // Only the presence of "sec" marks a target time. With it, onSearchResult seeks there and
        // canSwipeSeek stays false, so the lists do not jump to the day's first record. Without
        // it, the first load may auto-play.
        if (getIntent().hasExtra("sec")) {
            hasTargetTime = true;
            autoPlayPending = false;
            reloadPending = false;
        } else {
            hasTargetTime = false;
            autoPlayPending = true;
            reloadPending = true;
        }

        deviceId = getIntent().getStringExtra("devId");
        channelId = getIntent().getIntExtra("chnId", 0);
        // Both lists get the same device and channel. They differ only in the type value, 1 for
        // the portrait list and 0 for the full-screen list.
        fileFragment.setDeviceAndType(deviceId, 1);
        fileFragment.setDataType(channelId);
        includedFileFragment.setDeviceAndType(deviceId, 0);
        includedFileFragment.setDataType(channelId);


        SDBDeviceInfo info = DataCenter.getInstance().findDeviceInfo(deviceId);
        if (info != null) {
            titleBar.setTitleText(info.getDevName());
            // 如果是多通道设备则显示通道号
            if (DeviceTypeUtil.isMultiChannel(info.st_7_nType)) {
                // The channel number is shown one-based; channelId 0 is displayed as 1.
                titleBar.setTip(FunSDK.TS("TR_CHANNEL") + (channelId + 1));
            }
        }

        sdkHelper = DeviceSleepManager.getInstance();
        sdkHelper.setPortrait(this, true);

        // 是否有删除权限
        if (DataCenter.getInstance().hasDeleteCloudVideoPermission(deviceId)) {
            setViewVisibility2(R.id.edit_delete, View.VISIBLE);
        }
    }

    @Override
    public void onSpeedChanged(int sign) {
        // sign 0 returns to normal speed, 2 steps slower and 1 steps faster. Speed stays within
        // -2..2, and the label shows twice the step value.
        int currentSpeed = playPresenter.getPlaySpeed();
        int nextSpeed;
        if (sign == 0) {
            speedText.setVisibility(View.GONE);
            nextSpeed = 0;
        } else if (sign == 2) {
            // Slower steps go 0 to -1 to -2, then wrap back to -1. For example, from -1 the next
            // step is -2 and the label ends in "-4x".
            if (currentSpeed < 0 && currentSpeed > -2) {
                nextSpeed = currentSpeed - 1;
            } else {
                nextSpeed = -1;
            }
            speedText.setVisibility(View.VISIBLE);
            speedText.setText(FunSDK.TS("speed_slow_play") + nextSpeed * 2 + "x");
        } else if (sign == 1) {
            // Faster steps go 0 to 1 to 2, then wrap to 1. For example, from 1 the next step is 2
            // and the label ends in "4x".
            if (currentSpeed > 0 && currentSpeed < 2) {
                nextSpeed = currentSpeed + 1;
            } else {
                nextSpeed = 1;
            }
            speedText.setVisibility(View.VISIBLE);
            speedText.setText(FunSDK.TS("speed_fast_play") + nextSpeed * 2 + "x");
        } else {
            // An unknown sign keeps the current speed but still passes it to the presenter.
            nextSpeed = currentSpeed;
        }
        playPresenter.setPlaySpeed(nextSpeed);
    }

    private void addFishEyeView() {
        // The overlay sits at the bottom-start corner of the video frame. Both screen-mode
        // switches reset it to the same placement.
        FrameLayout.LayoutParams fishParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.BOTTOM);
        // The view is given the presenter, so it cannot be built before initPresenter.
        fishEyeView = new SwitchFishEyeView(getApplication(), playPresenter);
        fishEyeView.setLayoutParams(fishParams);
        wndFrame.addView(fishEyeView);

    }

    private void bindListeners() {
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                // In full screen the back arrow first returns to portrait; only a second press
                // closes the activity.
                if (fullScreen) {
                    toggleScreenMode();
                } else {
                    finish();
                }
            }
        });
        titleBar.setRightIvClick(rightIconClick);
        timeFragment.setTimeListener(new PlayBackByTimeFragment.OnTimeSelectListener() {
            @Override
            public void onShowThumbnail() {
                // Only the thumbnail request is acted on: it is forwarded to both file lists.
                fileFragment.showThumbnail();
                includedFileFragment.showThumbnail();
            }

            @Override
            public void onHideThumbnail() {
            }

            @Override
            public void onTimeChanged(int index) {
            }
        });
        // The activity is the common listener for the seek bar, buttons, rings, filter boxes and
        // both file lists. Each handler tells the sources apart by view id.
        progressSeekBar.setOnSeekBarChangeListener(this);
        fullScreenBtn.setOnButtonClick(this);
        montageScrProgress.setOnClickListener(this);
        stopScrBtn.setOnButtonClick(this);
        takePhotoScrBtn.setOnButtonClick(this);
        voiceScrBtn.setOnButtonClick(this);
        montageProgress.setOnClickListener(this);
        stopBtn.setOnButtonClick(this);
        takePhotoBtn.setOnButtonClick(this);
        noticeLayout.setOnClickListener(this);
        voiceBtn.setOnButtonClick(this);
        fileFragment.setFileActionListener(this);
        fileFragment.setProgressListener(this);
        fileFragment.setPlaybackController(this);
        includedFileFragment.setFileActionListener(this);
        includedFileFragment.setProgressListener(this);
        includedFileFragment.setPlaybackController(this);
        timeFragment.setTimeSelectListener(this);
        // Touch listeners on the filter boxes run before the check change, which lets onTouch
        // block unchecking the last checked box.
        alarmRecordCheck.setOnTouchListener(this);
        alarmRecordCheck.setOnCheckedChangeListener(this);
        regularRecordCheck.setOnTouchListener(this);
        regularRecordCheck.setOnCheckedChangeListener(this);
        smartPlayCheck.setOnClickListener(this);
        intervalIcon.setOnClickListener(this);
        wndLayoutHelper.setControlEventListener(this);
        ((ButtonCheck) findViewById(R.id.edit_download)).setOnButtonClick(this);
        ((ButtonCheck) findViewById(R.id.edit_cancle)).setOnButtonClick(this);
        ((ButtonCheck) findViewById(R.id.edit_share)).setOnButtonClick(this);
        ((ButtonCheck) findViewById(R.id.edit_select)).setOnButtonClick(this);
        ((ButtonCheck) findViewById(R.id.edit_delete)).setOnButtonClick(this);
        // The full-screen control bar mirrors the portrait buttons: play toggles pause, and voice
        // flips sound only while playback is active.
        alarmPlayBtn.setOnButtonClick((v, chk) -> playPresenter.togglePause());
        alarmVoiceBtn.setOnButtonClick((v, chk) -> {
            // Returns true and syncs the button only when the sound toggle actually ran.
            if (togglePlayPause()) {
                alarmVoiceBtn.setBtnValue(playPresenter.isSoundOpen() ? 1 : 0);
                return true;
            }
            return false;
        });
        alarmFullWndBtn.setOnButtonClick((v, chk) -> {
            toggleScreenMode();
            return true;
        });
        alarmDownloadBtn.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(
                    ButtonCheck view, boolean checked) {
                // Opens the edit menu and select mode in the full-screen list. toggleBottomMenu
                // also pauses playback.
                toggleBottomMenu();
                includedFileFragment.toggleSelectMode();
                return true;
            }
        });
        montageProgress.setOnUpdateViewListener(new RingProgressView.OnUpdateViewListener() {
            @Override
            public void onUpdateView() {
                // On each ring update the presenter gets the ring's count as the recording time.
                // Only the portrait ring reports it.
                playPresenter.setRecordingTime(montageProgress.getCutTimes());
            }
        });
    }

    public XTitleBar.RightClickListener rightIconClick = new XTitleBar.RightClickListener() {
        @Override
        public void onRightClick() {
            // The title bar's right icon opens the date picker.
            showPlayDateDialog();
        }
    };

    @Override
    public void setPlayerEnabled(boolean isSameIoAddr) {
    }

    private void initPresenter() {
        // The media bean is built from the calendar, so readIntentTime must have set the target
        // day first.
        playPresenter = new PlaybackPresenter(CloudPlayBackPortraitActivity.this, 1, wndViewsLayout,
                new CloudMediaFilesBean(calendar), deviceId);
        playPresenter.setOnPlayStateListener(CloudPlayBackPortraitActivity.this);
        playPresenter.setRecordListener(this);
        playPresenter.setStatusListener(this);
        playPresenter.setVideoEventListener(this);
        playPresenter.setDataCallback(this);
        playPresenter.setOnSelectionChangedListener(this);
        playPresenter.setVideoEventListener(this);
        // The channel number is used as the window index; onDateSelected updates it when the
        // channel changes.
        playPresenter.setWindowIndex(channelId);
    }

    private void findViews() {
        wndLayoutHelper = new ChannelManager();
        fragmentManager = getSupportFragmentManager();
        // Fragments come from the layout, so they exist as soon as setContentView has run.
        // readIntentTime relies on this.
        fileFragment = (PlayBackByFileFragment) fragmentManager.findFragmentById(R.id.record_by_file_fragment);
        timeFragment = (PlayBackByTimeFragment) fragmentManager.findFragmentById(R.id.record_by_time_fragment);
        LinearLayout controlLayout = findViewById(R.id.playback_controls_layout);
        voiceBtn = findViewById(R.id.playback_voice);
        noticeText = findViewById(R.id.tv_show_notice_message);
        // Alpha 76 of 255 gives the notice text a semi-transparent black background.
        noticeText.setBackgroundColor(Color.argb(76, 0, 0, 0));
        noticeLayout = findViewById(R.id.ll_show_notice_message);
        noticeImage = findViewById(R.id.iv_show_notice_message);
        regularRecordCheck = findViewById(R.id.record_regular);
        alarmRecordCheck = findViewById(R.id.record_alarm);
        takePhotoBtn = findViewById(R.id.playback_takephoto);
        stopBtn = findViewById(R.id.playback_stop);
        montageProgress = findViewById(R.id.playback_montage);
        voiceScrBtn = findViewById(R.id.playback_voice_scr);
        takePhotoScrBtn = findViewById(R.id.playback_takephoto_scr);
        stopScrBtn = findViewById(R.id.playback_stop_scr);
        montageScrProgress = findViewById(R.id.playback_montage_scr);
        fullScreenBtn = findViewById(R.id.playback_scr_scr);
        screenControlsLayout = findViewById(R.id.playback_controls_layout_scr);
        montageProgress.setShowCountText(false);
        montageScrProgress.setShowCountText(false);
        titleBar = findViewById(R.id.playback_title);
        intervalIcon = findViewById(R.id.remoteplay_interval_iv);
        wndFrame = findViewById(R.id.layout_wnd);
        wndLayoutParams = wndFrame.getLayoutParams();
        // Portrait window height follows width: screenWidth 1080 and ratio 4/3 give 810 pixels.
        wndLayoutParams.height = (int) (screenWidth / aspectRatio);
        wndViewsLayout = findViewById(R.id.mywndviews);
        //屏幕设置
        int ori = getRequestedOrientation();
        DisplayMetrics display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);
        // The overlay starts hidden when the screen is landscape or the window already fills the
        // display height.
        if (ori == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || wndLayoutParams.height == display.heightPixels) { //横屏
            wndLayoutHelper.hide();
        }
        smartPlayCheck = findViewById(R.id.smart_play_switch);
        // Share is hidden here; its click handler only shows a not-supported message.
        findViewById(R.id.edit_share).setVisibility(View.GONE);
        progressSeekBar = findViewById(R.id.playback_progress_sb);
        speedText = findViewById(R.id.change_play_speed_tv);
        timeFragment.setCloudEntranceVisible(false);
        recordTypeIcon = findViewById(R.id.iv_record_type);
        recordTypeIcon.setImageResource(R.drawable.ic_record_by_cloud);
        alarmCtrlBar = findViewById(R.id.layout_alarm_pic_video_ctrl_bar);
        alarmPlayBtn = findViewById(R.id.btn_alarm_pic_video_play);
        alarmVoiceBtn = findViewById(R.id.btn_alarm_pic_video_voice);
        alarmDownloadBtn = findViewById(R.id.btn_alarm_pic_video_download);
        alarmProgressTime = findViewById(R.id.tv_alarm_pic_video_progress_time);
        alarmTotalTime = findViewById(R.id.tv_alarm_pic_video_total_time);
        alarmSeekBar = findViewById(R.id.sb_alarm_pic_video);
        alarmFullWndBtn = findViewById(R.id.btn_alarm_pic_video_full_wnd);
        includedFileFragment = (PlayBackByFileFragment) fragmentManager
                .findFragmentById(R.id.record_by_file_fragment_include);
        includedFileLayout = findViewById(R.id.rl_record_by_file_fragment_include);

    }

    @Override
    public void onFileResult(int seq, String mediaUrl, int statusCode) {
        // Closes the loading dialog opened by the snapshot button, even when the result is empty.
        LoadingDialog.getInstance(this).dismiss();
        snapshotPath = mediaUrl;
        // An empty path stops here, but snapshotPath is already overwritten. A negative seq stores
        // the path without showing a notice.
        if (!StringUtils.isNotEmpty(snapshotPath)) {
            return;
        }
        if (seq >= 0) {
            showNotice(false, snapshotPath, "snapshot_notice");
            noticeType = 1;
        }
    }

    private void onMontageClick() {
        // A recording can only be stopped once a ring has counted at least 4. While both rings are
        // below 4, the user only gets a minimum-time message.
        if (playPresenter.isRecording()) {
            if (montageProgress.getCutTimes() < 4 && montageScrProgress.getCutTimes() < 4) {
                Toast.makeText(getBaseContext(), FunSDK.TS("Minimum_recording_time"), Toast.LENGTH_SHORT).show();
            } else {
                snapshotPath = playPresenter.stopRecord();
                // After a successful stop, the rings and recording flag are reset even when the
                // file is not an .mp4. Only the notice needs the .mp4 ending.
                if (snapshotPath != null) {
                    if (snapshotPath.endsWith(".mp4")) {
                        showNotice(true, snapshotPath, "montage_notice");
                    }
                    montageProgress.stopProgress();
                    montageScrProgress.stopProgress();
                    noticeType = 2;
                    playPresenter.setRecording(false);
                }
            }
        } else {
            // The rings start and the flag is set only when the presenter accepts the start. A
            // failed start leaves the UI unchanged.
            if (playPresenter.startRecord(MyApplication.getVideoPath(playPresenter.getDeviceId()))) {
                montageProgress.start();
                montageScrProgress.start();
                playPresenter.setRecording(true);
            }
        }
    }

    private void exitFullScreen() {
        // Reverses enterFullScreen: hides the overlay and removes the three views registered there
        // before the window shrinks back to width and aspect height.
        wndLayoutHelper.hide();
        wndLayoutHelper.removeView(alarmCtrlBar);
        wndLayoutHelper.removeView(screenControlsLayout);
        wndLayoutHelper.removeView(includedFileLayout);
        wndLayoutHelper.refresh();
        wndLayoutParams.height = (int) (screenWidth / aspectRatio);
        wndLayoutParams.width = screenWidth;
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        // Clears the full-screen and no-limits window flags so the status bar comes back.
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attr);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        fullScreen = false;
        FrameLayout.LayoutParams fishParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.BOTTOM);
        fishEyeView.setLayoutParams(fishParams);
        includedFileLayout.setVisibility(View.GONE);
        titleBar.setRightVisible(View.VISIBLE);
        includedFileFragment.setViewVisible(false);
        // Reapplies the saved ruler scale and its current offset, so the ruler keeps the scale and
        // position it had before full screen.
        timeFragment.setIntervalMinute(isShortInterval ? 10 : 60);
        timeFragment.setTimeOffset(timeFragment.getTimeOffset());
    }

    /**
     * Called when the date dialog is dismissed without a new date and when onResume finds playback
     * paused.
     */
    public void resumePlayback() {
        playPresenter.resumePlay();
    }

    private void searchTodayRecords(int searchMode) {
        // Shows a loading dialog that onSearchResult or onDeviceMessage closes.
        getSessionHelper().showLoading(FunSDK.TS("Searching"));//查询录像提示框
        searchYear = calendar.get(Calendar.YEAR);
        searchMonth = calendar.get(Calendar.MONTH);
        searchDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.get(Calendar.HOUR);
        calendar.get(Calendar.MINUTE);
        calendar.get(Calendar.SECOND);
        // Calendar months are zero-based, so one is added for the search. For example, MONTH 0 is
        // sent as 1.
        int[] searchTime = new int[]{searchYear, searchMonth + 1, searchDay};
        playPresenter.searchByDate(searchTime);
    }

    /**
     * One-shot: returns true at most once each time autoPlayPending is set. readIntentTime clears
     * the flag when a target time was given.
     * The first open's load is then taken, so the second record list, handed the same result, does
     * not seek back to the day's first record.
     */
    @Override
    public boolean canSwipeSeek() {
        if (autoPlayPending) {
            autoPlayPending = false;
            reloadPending = false;
            return true;
        }
        return false;
    }

    private void searchRecordsByType(int searchMode, int... types) {
        // Same day search as searchTodayRecords, but limited to the given type codes. The record
        // filters use it with the codes for their checked boxes.
        getSessionHelper().showLoading(FunSDK.TS("Searching"));//查询录像提示框
        searchYear = calendar.get(Calendar.YEAR);
        searchMonth = calendar.get(Calendar.MONTH);
        searchDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.get(Calendar.HOUR);
        calendar.get(Calendar.MINUTE);
        calendar.get(Calendar.SECOND);
        int[] searchTime = new int[]{searchYear, searchMonth + 1, searchDay};
        playPresenter.searchByDate(searchTime, types);

    }

    /**
     * time is seconds from midnight of the calendar's day. The absolute target is that day's
     * midnight from FunSDK.ToTimeType plus time; for example, 3600 is one hour after midnight. The
     * ruler is marked as seeking before the call and its pending offset is cleared after.
     */
    private void seekToTime(int time) {
        timeFragment.setSeeking(true);
        int date = FunSDK.ToTimeType(new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0});
        int target = date + time;
        playPresenter.seekToTime(time, target, null);
        timeFragment.setPendingOffset(0);
    }

    private void enterFullScreen() {
        // Registers the full-screen overlay views with their enter and exit animations, then shows
        // them with auto-hide off so they stay visible.
        wndLayoutHelper.animateView(alarmCtrlBar, R.anim.bottom_in, R.anim.bottom_out);
        wndLayoutHelper.animateView(screenControlsLayout, R.anim.right_in, R.anim.right_out);
        wndLayoutHelper.animateView(includedFileLayout, R.anim.show, R.anim.hide);
        wndLayoutHelper.setAutoHide(false);
        wndLayoutHelper.show();
        wndLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wndLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        fullScreen = true;
        FrameLayout.LayoutParams fishParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.BOTTOM);
        fishEyeView.setLayoutParams(fishParams);
        includedFileLayout.setVisibility(View.VISIBLE);
        includedFileFragment.setViewVisible(true);
        // The date picker icon is hidden in full screen and shown again by exitFullScreen.
        titleBar.setRightVisible(View.GONE);
    }

    public void showPlayDateDialog() {
        // Reset before the dialog opens, so a dismiss without a chosen date resumes the old
        // playback.
        keepPlaying = false;
        CalendarDialog calendarDialog = new CalendarDialog(this, calendar, getDevId(),
                "h264", 1, 0, true);
        calendarDialog.setChannel(channelId);
        calendarDialog.setDateSelectListener(this);
        calendarDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 取消查看其他日期，恢复先前的播放
                if (!keepPlaying) {
                    resumePlayback();
                }
            }
        });
        calendarDialog.show();
        // The play state is read after the dialog is shown and before playback is paused.
        wasPlaying = (playPresenter.getPlayState() == 0);
        playPresenter.pausePlay();
    }

    public void toggleBottomMenu() {
        // Flips the edit menu's visibility. Playback is paused on every call, whether the menu
        // opens or closes.
        findViewById(R.id.playback_bottom_menu).setVisibility(findViewById(R.id.playback_bottom_menu).getVisibility() == View.VISIBLE
                ? View.GONE
                : View.VISIBLE);
        playPresenter.pausePlay();
    }

    @Override
    public boolean isPlayBackEnabled() {
        // True after the day's records were reloaded (onDeviceReady or onDateSelected) or when no
        // target time was given. canSwipeSeek clears it.
        return reloadPending;
    }

    public void setBottomMenuVisible(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        setViewVisibility2(R.id.playback_bottom_menu, visibility);
    }


    @Override
    public void onDeviceReady(boolean isReady) {
        // A ready device triggers a fresh search of the calendar's day, with reloadPending set so
        // the result may auto-play.
        if (isReady) {
            reloadPending = true;
            searchTodayRecords(0);
        }
    }

    private void showNotice(boolean withPlayButton, String filePath, String fileType) {
        // With a path, the thumbnail frame, an optional play overlay for videos and the image load
        // are set up. The file is also handed to UploadManager.
        if (filePath != null) {
            setViewVisibility2(R.id.fl_show_notice_img, View.VISIBLE);
            setViewVisibility2(R.id.iv_show_play_btn, withPlayButton ? View.VISIBLE : View.GONE);
            ImageLoader.loadImage(CloudPlayBackPortraitActivity.this, noticeImage, filePath);
            File noticeFile = new File(filePath);
            UploadManager.instance.checkCloudAndUpload(this, withPlayButton, noticeFile);
        } else {
            setViewVisibility2(R.id.fl_show_notice_img, View.VISIBLE);
        }
        // The text is chosen from CloudMemberData.canUploadFile for the same path.
        noticeText.setText(FunSDK.TS(CloudMemberData.canUploadFile(filePath) ? "TR_CLOUD_Is_Synchronized_Cloud" : "TR_CLOUD_Not_Synchronized_Cloud"));
        noticeLayout.setVisibility(View.VISIBLE);
        // Removing first restarts the timer, so a notice shown soon after another still stays 5 s.
        uiHandler.removeCallbacks(hideNoticeTask);
        uiHandler.postDelayed(hideNoticeTask, 5000);

    }

    @Override
    public boolean onButtonClick(ButtonCheck buttonCheck, boolean isChecked) {
        // Returns true only after a successful sound toggle and for select-all; every other case
        // returns false.
        switch (buttonCheck.getId()) {
            case R.id.playback_scr_scr:
                toggleScreenMode();
                break;
            case R.id.playback_stop:
            case R.id.playback_stop_scr:
                // Both stop buttons share the presenter's pause toggle; onDeviceEvent sets their
                // values afterwards.
                playPresenter.togglePause();
                break;
            case R.id.playback_voice:
                // A successful toggle also updates the full-screen voice button, keeping both
                // voice buttons in step.
                if (togglePlayPause()) {
                    voiceScrBtn.setBtnValue(playPresenter.isSoundOpen() ? 1 : 0);
                    return true;
                }
                break;
            case R.id.playback_voice_scr:
                if (togglePlayPause()) {
                    voiceBtn.setBtnValue(playPresenter.isSoundOpen() ? 1 : 0);
                    return true;
                }
                break;
            case R.id.edit_delete:
                // Deletes the selection in both file lists.
                includedFileFragment.deleteSelectedFiles();
                fileFragment.deleteSelectedFiles();
                break;
            case R.id.edit_download:
                // Takes the selection from the list visible in the current mode, then opens the
                // download task screen.
                if (fullScreen) {
                    includedFileFragment.removeSelectedRecords();
                } else {
                    fileFragment.removeSelectedRecords();
                }
                startActivity(new Intent(this, DownloadTaskActivity.class));
                break;
            case R.id.edit_cancle:
                // Leaves edit mode in both lists, clears their selections and resets the
                // select-all button to 0. The menu toggle also pauses playback.
                toggleBottomMenu();
                fileFragment.toggleSelectMode();
                fileFragment.setAllSelected(false);
                includedFileFragment.toggleSelectMode();
                includedFileFragment.setAllSelected(false);
                ((ButtonCheck) findViewById(R.id.edit_select)).setBtnValue(0);
                break;
            case R.id.edit_select:
                // Value 0 selects every file in both lists; any other value clears them.
                fileFragment.setAllSelected(((ButtonCheck) findViewById(R.id.edit_select)).getBtnValue() == 0);
                includedFileFragment.setAllSelected(((ButtonCheck) findViewById(R.id.edit_select)).getBtnValue() == 0);
                return true;

            case R.id.edit_share:
                Toast.makeText(this, FunSDK.TS("NO_Support_Share"), Toast.LENGTH_LONG).show();
                break;

            case R.id.playback_takephoto:
            case R.id.playback_takephoto_scr:
                // The loading dialog opens only when the snapshot call returns a value;
                // onFileResult closes it.
                if (playPresenter.takeSnapshot(MyApplication.getPicturePath(playPresenter.getDeviceId()))
                        != null) {
                    LoadingDialog.getInstance(this).show();
                }

            default:
                break;
        }

        return false;
    }

    private boolean togglePlayPause() {
        // Sound can only change in play state 0; otherwise a message is shown and false tells
        // callers not to sync buttons.
        if (playPresenter.getPlayState() != 0) {
            Toast.makeText(this, FunSDK.TS("TR_Need_Video_Play_Can_Operation"), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (playPresenter.isSoundOpen()) {
            playPresenter.turnSoundOff();
        } else {
            playPresenter.turnSoundOn();
        }
        return true;
    }

    @Override
    public void onSetThumb() {
        try {
            // While the ruler drags, the progress bar gets the seek thumb and side padding.
            // onRestoreThumb puts back the point thumb with no padding; the full-screen bar keeps
            // its padding in both cases.
            Drawable dra = ContextCompat.getDrawable(this, R.drawable.seek_thumb1);
            progressSeekBar.setThumb(dra);
            progressSeekBar.setPadding((int) this.getResources().getDimension(R.dimen.normal_padding), 0, (int) this.getResources().getDimension(R.dimen.normal_padding), 0);
            Drawable dra2 = ContextCompat.getDrawable(this, R.drawable.seek_thumb1);
            alarmSeekBar.setThumb(dra2);
            alarmSeekBar.setPadding((int) this.getResources().getDimension(R.dimen.normal_padding), 0, (int) this.getResources().getDimension(R.dimen.normal_padding), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestoreThumb() {
        try {
            Drawable dra = ContextCompat.getDrawable(this, R.drawable.point);
            progressSeekBar.setThumb(dra);
            progressSeekBar.setPadding(0, 0, 0, 0);
            Drawable dra2 = ContextCompat.getDrawable(this, R.drawable.point);
            alarmSeekBar.setThumb(dra2);
            alarmSeekBar.setPadding((int) this.getResources().getDimension(R.dimen.normal_padding), 0, (int) this.getResources().getDimension(R.dimen.normal_padding), 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onDateSelected(int page, Date date, String devId, int chnId) {
        // The dialog may change the channel as well as the day, so both lists and the presenter
        // window index are updated before the new search.
        channelId = chnId;
        this.fileFragment.setDataType(chnId);
        this.includedFileFragment.setDataType(chnId);
        playPresenter.stopPlay();
        playPresenter.setWindowIndex(chnId);
        // Date.getYear counts from 1900 and getMonth is zero-based like Calendar. Only the day
        // changes; the calendar keeps its hour, minute and second.
        calendar.set(date.getYear() + 1900, date.getMonth(), date.getDate());
        // 录像类型：全部 / 报警 / 常规
        if (alarmRecordCheck.isChecked() && regularRecordCheck.isChecked()) {
            searchRecordsByType(0, 67108863);
        } else if (alarmRecordCheck.isChecked()) {
            searchRecordsByType(0, 0, 12, 8, 18);
        } else if (regularRecordCheck.isChecked()) {
            searchRecordsByType(0, 17, 7);
        }
        // Marks the new day's result as a reload that may auto-play. It drops any target time and
        // sets keepPlaying so the dialog's dismiss does not resume the old stream.
        reloadPending = true;
        hasTargetTime = false;
        keepPlaying = true;
        SDBDeviceInfo info = DataCenter.getInstance().findDeviceInfo(devId);
        if (null != info) {
            // 如果是多通道设备则显示通道号
            if (DeviceTypeUtil.isMultiChannel(info.st_7_nType)) {
                titleBar.setTip(FunSDK.TS("TR_CHANNEL") + (channelId + 1));
            }
        }
        return true;
    }

    @Override
    public boolean isSpeedAdjusted() {
        return playPresenter.getPlaySpeed() != 0;
    }

    @Override
    public boolean onWndTouch(View v, MotionEvent event) {
        // Returning false leaves the touch for other handling after closing the fish-eye install
        // panel.
        fishEyeView.hideFishInstall();
        return false;
    }

    @Override
    public void onPlayTimeChanged(String[] timeStamps, String[] originalTimes) {
        // Updates are ignored until the ruler is ready and the time has at least three fields.
        if (!timeFragment.isReady()) {
            return;
        }
        if(originalTimes.length<3){
            return;
        }
        timeFragment.setFileList(originalTimes);
        fileFragment.seekToFileTime(originalTimes);
        includedFileFragment.seekToFileTime(originalTimes);
        H264_DVR_FILE_DATA file = fileFragment.getCurrentFileData();
        if (file == null) {
            return;
        }
        // Seconds of the day are parsed from the first field, the second field and the first two
        // characters of the third field.
        playTime = (int) TimeUtils.parseSeconds(originalTimes[0], originalTimes[1], originalTimes[2].substring(0, 2));
        long startTime = file.getLongStartTime();
        long endTime = file.getLongEndTime24Hours();
        alarmTotalTime.setText(TimeUtils.formatDuration((int) (endTime - startTime)));
        alarmProgressTime.setText(TimeUtils.formatDuration((int) (playTime - startTime)));
        // Guarding end > start avoids division by zero. For example, start 3600, end 7200 and
        // playTime 5400 give progress (1800 * 100) / 3600 = 50.
        if (endTime > startTime) {
            int progress = (int) ((playTime - startTime) * 100 / (endTime - startTime));
            progressSeekBar.setProgress(progress);
            alarmSeekBar.setProgress(progress);
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isSelected) {
        // A box change stops playback and searches again. Both checked uses the combined code; one
        // unchecked searches only the other box's codes.
        if (compoundButton.getId() == R.id.record_regular) {
            if (isSelected && alarmRecordCheck.isChecked()) {
                playPresenter.stopPlay();
                searchRecordsByType(0, 67108863);
            } else if (!isSelected && alarmRecordCheck.isChecked()) {
                playPresenter.stopPlay();
                searchRecordsByType(0, 0, 12, 8, 18);
            }
        } else if (compoundButton.getId() == R.id.record_alarm) {
            if (isSelected && regularRecordCheck.isChecked()) {
                playPresenter.stopPlay();
                searchRecordsByType(0, 67108863);
            } else if (!isSelected && regularRecordCheck.isChecked()) {
                playPresenter.stopPlay();
                searchRecordsByType(0, 17, 7);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the player and drops every pending handler task, including the notice hide and
        // a delayed restart seek, before the sleep manager is released.
        playTime = 0;
        playPresenter.releasePlayer();
        uiHandler.removeCallbacksAndMessages(null);
        if (sdkHelper != null) {
            sdkHelper.release(this);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pauses so onResume finds state 1 and resumes rather than seeking.
        playPresenter.pausePlay();
        super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        super.onProgressChanged(seekBar, progress, b);
        seekProgress = progress;
        // Only user drags update the bubble. It shows the absolute time, for example start 3600,
        // end 7200 and progress 25 give 3600 + 900 = 4500.
        if (b) {
            H264_DVR_FILE_DATA file = fileFragment.getCurrentFileData();
            if (file == null) {
                return;
            }
            long startTime = file.getLongStartTime();
            long endTime = file.getLongEndTime24Hours();
            int progressTime = (int) (progress * (endTime - startTime)) / 100;
            ((BubbleSeekBar) seekBar).setBubbleText(TimeUtils.formatTime((int) startTime + progressTime));
        }
    }

    @Override
    public void onResume() {
        // Device, channel and fish-eye state are reapplied because the date dialog may have
        // changed the channel.
        playPresenter.setDeviceChannel(deviceId, channelId);
        fishEyeView.setFishShow(deviceId, channelId);
        wndLayoutHelper.refresh();
        // A paused player resumes in place. Otherwise, such as after onStop stopped playback, the
        // last known playTime is sought if one was recorded.
        if (playPresenter.getPlayState() == 1) {
            resumePlayback();
        } else {
            if (playTime > 0) {
                seekToTime(playTime);
            }
        }
        super.onResume();

        boolean isAutoBrightness = SharedPrefsHelper.getInstance(this).getBoolean("is_auto_brightest", false);
        if (isAutoBrightness) {
            int brightness = CommonUtils.getSystemBrightness(this);
            // Auto brightness is the system level scaled to 0..1 plus 0.1, capped at 1. For
            // example, 204 gives 0.9 and 250 gives 1.
            float targetBrightness = brightness / 255.0f + 0.1f;
            windowParams.screenBrightness = targetBrightness > 1 ? 1 : targetBrightness;
            getWindow().setAttributes(windowParams);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.playback_progress_sb) {
            ((BubbleSeekBar) seekBar).setBubbleState(0);
            // Keeps the overlay on screen while the user drags.
            wndLayoutHelper.setAutoHide(false);
            wndLayoutHelper.refresh();
        }
    }

    @Override
    public void onStop() {
        // Gives brightness control back to the system before playback stops.
        windowParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(windowParams);
        playPresenter.stopPlay();
        super.onStop();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.playback_progress_sb) {
            H264_DVR_FILE_DATA file = fileFragment.getCurrentFileData();
            if (file == null) {
                return;
            }
            long startTime = file.getLongStartTime();
            long endTime = file.getLongEndTime24Hours();
            // Maps the percent back to a time. For example, start 3600, end 7200 and seekProgress
            // 50 give 1800 + 3600 = 5400.
            int time = (int) ((endTime - startTime) * seekProgress / 100L + startTime);
            seekToTime(time);
            // Auto-hide is turned back on only after the seek.
            wndLayoutHelper.setAutoHide(true);
            wndLayoutHelper.refresh();
            ((BubbleSeekBar) seekBar).finishBubble();
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // On touch-down, a tap on the only checked filter box is consumed with a message. This
        // keeps at least one record type selected.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (view.getId()) {
                case R.id.record_regular:
                    boolean canCancel = regularRecordCheck.isChecked() & alarmRecordCheck.isChecked();
                    if (!canCancel && regularRecordCheck.isChecked()) {
                        Toast.makeText(this, FunSDK.TS("Cancel_Tip"), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    break;
                case R.id.record_alarm:
                    if (!(regularRecordCheck.isChecked() & alarmRecordCheck.isChecked()) && alarmRecordCheck.isChecked()) {
                        Toast.makeText(this, FunSDK.TS("Cancel_Tip"), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    break;
            }

        }
        return false;
    }

    @Override
    public boolean onWndClick(View view, MotionEvent event) {
        // A window tap toggles the overlay and closes the fish-eye install panel.
        if (wndLayoutHelper.isShowing()) {
            wndLayoutHelper.hide();
        } else {
            wndLayoutHelper.show();
        }
        fishEyeView.hideFishInstall();
        return false;
    }

    @Override
    public void onPlayCompleted() {
        // Restarts are throttled. The first completion records the time and restarts. Any
        // completion within 60 s of it is ignored, and one after that resets the marker and
        // restarts again.
        if (lastRestartTime == -1) {
            lastRestartTime = System.currentTimeMillis();
        } else {
            long duration = System.currentTimeMillis() - lastRestartTime;
            if (duration < 60 * 1000) {
                return;
            } else {
                lastRestartTime = -1;
            }
        }
        Toast.makeText(this, FunSDK.TS("Play_completed_restart"), Toast.LENGTH_SHORT).show();
        fishEyeView.hideFishInstallPanel();
        fishEyeView.hideFish180Menu();
        // Releases the player and resets the sound and play buttons. After 1000 ms it seeks to
        // second 0 of the day.
        playPresenter.releasePlayer();
        voiceBtn.setBtnValue(0);
        voiceScrBtn.setBtnValue(0);
        alarmVoiceBtn.setBtnValue(0);
        alarmPlayBtn.setBtnValue(0);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                seekToTime(0);
            }
        }, 1000);
    }

    @Override
    public void onMediaResult(MsgContent msgContent) {
        // A media result sets all play buttons to the playing value and shows the fish-eye control
        // that matches the stream.
        stopBtn.setBtnValue(1);
        stopScrBtn.setBtnValue(1);
        alarmPlayBtn.setBtnValue(1);
        if (playPresenter.isFish360()) {
            fishEyeView.showFish();
        } else if (playPresenter.isFish180()) {
            fishEyeView.showFish180();
        }
    }

    @Override
    public void onReturnFromActivity(Class<?> fromClass, int newPage) {
        // newPage is first used as a seek time. The file list caller then resets the progress bar
        // and moves the ruler; other callers scroll the file list.
        seekToTime(newPage);
        if (fromClass == fileFragment.getClass()) {
            progressSeekBar.setProgress(0);
            timeFragment.setTimeOffset(newPage);
        } else {
            fileFragment.scrollToPosition(newPage);
        }
    }

    @Override
    public void onPermissionDenied(Permission permissionItem) {
    }

    @Override
    public void onPermissionGranted(Permission permissionItem) {
    }

    @Override
    public void onSettingsResult(boolean isGranted, Permission permissionItem) {
    }

    @Override
    public boolean onLongPress(View view, MotionEvent event) {
        return false;
    }

    @Override
    public void onShowPress(View view, MotionEvent event) {
    }

    @Override
    public boolean onScroll(View view, MotionEvent event, MotionEvent event1, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onDown(View view, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onFling(View view, MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onDoubleTap(View view, MotionEvent event) {
        return false;
    }

    @Override
    public boolean canSeekTime() {
        // Time seeking is always allowed.
        return true;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onDeviceMessage(Message msg, MsgContent msgContent) {
        // A device error closes the search loading dialog and shows the error.
        getSessionHelper().dismiss();
        ErrorMessageHelper.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
    }

    @Override
    public void onSearchResult(Object result, boolean hasCache) {
        // All three record views are cleared before either branch refills them.
        timeFragment.clearRecords();
        fileFragment.clearRecords();
        includedFileFragment.clearRecords();
        // A null result means no recordings. The player is released, the ruler is redrawn from its
        // holder's data, and both lists show the empty state.
        if (result == null) {
            fishEyeView.hideFish180Menu();
            fishEyeView.hideFishInstallPanel();
            playPresenter.releasePlayer();
            timeFragment.setDataReady(true);
            timeFragment.setRecordData(calendar, timeFragment.getRecordHolder().getData());
            timeFragment.refreshView();
            fileFragment.clearRecords();
            fileFragment.setViewVisible(true);
            fileFragment.showNoRecord();
            includedFileFragment.clearRecords();
            includedFileFragment.showNoRecord();
            TipDialogHelper.showTip(CloudPlayBackPortraitActivity.this, FunSDK.TS("Video_Not_Found"), true);
            getSessionHelper().dismiss();
        } else {
            // The result is the ruler's char grid. Both lists get their own conversion of the
            // presenter's media files.
            timeFragment.setRecordData(calendar, (char[][]) result);
            timeFragment.setDataReady(true);
            CloudMediaFilesBean mediaData = playPresenter.mediaFiles;
            fileFragment.setRecordList(mediaData.cloudMediaInfoToH264FileData(), hasCache);
            fileFragment.setViewVisible(true);
            includedFileFragment.setRecordList(mediaData.cloudMediaInfoToH264FileData(), hasCache);
            fishEyeView.setFishShow(deviceId, channelId);
            getSessionHelper().dismiss();
            // The calendar's hour, minute and second become seconds of the day for seekToTime.
            // Only onDateSelected clears hasTargetTime, so a re-search from onDeviceReady seeks to
            // the same time again.
            if(hasTargetTime){
                seekToTime((int) TimeUtils.toSeconds(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)));
            }
        }
    }

}
