/*
 * Runs portrait playback of recorded video for one device channel. It reads the target date, time
 * and channel from the launching Intent and wakes the device through CloudSessionHelper. When the
 * wake callback reports success, it searches that day's records and feeds them to a time-bar
 * fragment and two file-list fragments. A PlayBackController owns the player, and this activity
 * receives its events (search results, play time, buffering, completion, recording, snapshots) and
 * mirrors them onto three sets of buttons and two seek bars that must stay in step. Full-screen
 * mode resizes the video area and hands the side controls and a second file list to a
 * ChannelManager for animated show and hide.
 */
package com.sydevia.activity.playback;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.controls.BubbleSeekBar;
import com.ui.controls.ButtonCheck;
import com.ui.controls.SquareProgressBar;
import com.ui.controls.XTitleBar;
import com.ui.media.VideoWndCtrl;
import com.xm.device.idr.entity.CallBack;
import com.sydevia.MainActivity;
import com.sydevia.activity.DownloadTaskActivity;
import com.sydevia.activity.alarm.AlarmPicViewActivity;
import com.sydevia.activity.cloud_store.CloudMemberData;
import com.sydevia.upload.UploadManager;
import com.sydevia.widget.RingProgressView;
import com.sydevia.widget.SwitchFishEyeView;

import app.misc.ImageLoader;
import app.misc.ShareHelper;
import app.misc.TipDialogHelper;
import app.alarm.push.ChannelManager;
import app.alarm.push.DeviceSleepManager;
import app.base.ErrorMessageHelper;
import app.base.PermissionCheckActivity;
import app.sdk.device.manager.cache.CacheUtils;
import app.sdk.device.helper.session.CloudSessionHelper;
import app.runtime.context.AppContext;
import app.widget.dialog.loading.LoadingDialog;
import app.dialog.CalendarDialog;
import app.dialog.DialogHelper;
import app.core.listener.DataCallback;
import base.app.listener.DateSelectListener;
import base.app.listener.DeviceSwitchListener;
import app.core.listener.FileActionListener;
import app.core.listener.OnDeviceEventListener;
import app.listener.OnFishEyeListener;
import com.tbruyelle.rxpermissions2.Permission;
import ext.app.player.playback.PlayBackController;
import app.core.record.search.PlayBackFragmentBase;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.util.TimeUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * 录像回放activity
 */
public class PlayBackPortraitActivity extends PermissionCheckActivity implements PlayBackFragmentBase.OnSelectionChangedListener,
        DateSelectListener, OnFishEyeListener, ButtonCheck.OnButtonClickListener, CompoundButton.OnCheckedChangeListener,
        OnDeviceEventListener, VideoWndCtrl.OnWndListener, CalendarDialog.DateSelectListener, DataCallback,
        SquareProgressBar.OnProgressListener, DeviceSwitchListener, FileActionListener,
        ChannelManager.ControlEventListener {
    /**
     * Created in initPlayer; almost every handler here calls into it, so it must exist before
     * bindListeners and before any player callback arrives.
     */
    public PlayBackController playController;
    /**
     * Day time bar; its offsets drive seeking and the time shown by both file lists.
     */
    public PlayBackByTimeFragment timeFragment;
    /**
     * Portrait file list; its current file supplies the start and end bounds that both seek bars
     * map their 0..100 progress onto.
     */
    public PlayBackByFileFragment fileFragment;

    public RelativeLayout includeFileLayout;


    /**
     * Second file list, shown in full screen; nearly every call made on fileFragment is repeated
     * on it so both stay consistent.
     */
    public PlayBackByFileFragment includeFileFragment;

    public LinearLayout noticeLayout;
    public ImageView recordTypeIv;
    public CheckBox regularCheck;
    public CheckBox alarmCheck;

    /**
     * True between enterFullScreen and exitFullScreen; the back action and the edit_download click
     * read it to choose their behavior.
     */
    public boolean fullScreen = false;


    /**
     * The wndLayout's own params object, so changing its width or height here resizes the video
     * area directly.
     */
    public ViewGroup.LayoutParams wndLayoutParams;
    public XTitleBar titleBar;
    public FrameLayout wndLayout;
    public LinearLayout scrControlsLayout;
    public ButtonCheck voiceBtn;
    public ButtonCheck takePhotoBtn;
    public ButtonCheck stopBtn;
    public RingProgressView montageRing;
    public ButtonCheck voiceScrBtn;
    public ButtonCheck takePhotoScrBtn;
    public ButtonCheck stopScrBtn;
    public RingProgressView montageScrRing;
    public ButtonCheck scrBtn;
    /**
     * Last progress seen by onProgressChanged, read by onStopTrackingTouch to compute the seek
     * target.
     */
    public int seekProgress;
    public CheckBox smartPlaySwitch;

    /**
     * -1 means no completion is being tracked; otherwise it holds the time of the completion that
     * started the current one-minute window in onPlayCompleted.
     */
    public long lastCompleteTime = -1;
    public ImageView noticeImage;
    public TextView noticeText;
    public String snapshotPath;  //截图或录像文件路径
    public int noticeType = 0;    // 0:其他，1:截图，2:录制
    /**
     * Main-thread handler for the notice auto-hide and the restart after completion; its queue is
     * cleared in onDestroy.
     */
    public Handler handler = new Handler();

    public DeviceSleepManager sleepManager;

    /**
     * Compared with AlarmPicViewActivity's simple name in onReturnFromActivity and set to null
     * there, so that jump runs only once.
     */
    public String fromActivity = "";
    /**
     * When true, onDestroy puts the device to sleep and clears its cache.
     */
    public boolean destroySleepDev = false;

    public SwitchFishEyeView fishEyeView;

    /**
     * Time value saved by onPlayTimeChanged; while it is above zero, startPlay seeks to it instead
     * of searching again, and onDestroy resets it to 0.
     */
    public int pendingSeekTime = 0;
    public RelativeLayout alarmCtrlBar;
    public ButtonCheck alarmPlayBtn;
    public ButtonCheck alarmVoiceBtn;
    public ButtonCheck alarmFullWndBtn;
    public TextView alarmProgressTime;
    public TextView alarmTotalTime;
    public BubbleSeekBar alarmSeekBar;
    /**
     * Built in code rather than inflated; enterFullScreen registers the full-screen views with it
     * and exitFullScreen removes them.
     */
    public ChannelManager controlsPanel;
    public ButtonCheck alarmDownloadBtn;
    public SeekBar progressSeekBar;
    /**
     * False means the interval 60 is in use and true means 10; toggled in onResultCode and
     * reapplied when leaving full screen.
     */
    public boolean intervalMinute;
    public ImageView intervalIv;
    /**
     * Portrait video height is screenWidth divided by this ratio, e.g. 1080 / (4 / 3) = 810
     * pixels.
     */
    public float aspectRatio = 4 / 3f;

    public TextView speedTv;

    public FragmentManager fragmentManager;

    public CloudSessionHelper recordHelper;

    /**
     * Reset when the calendar dialog opens and set by onDateSelected; the dialog's dismiss
     * listener resumes playback only while it is still false.
     */
    public boolean isTimeChanged = false;

    /**
     * These static forwarders let the anonymous listeners below reach activity members through an
     * explicit instance argument.
     */
    public static void navigateTo(PlayBackPortraitActivity activity, Class<?> cls) {
        activity.openPage(cls);
    }

    public static void seekFromTimer(PlayBackPortraitActivity activity, int timePosition) {
        activity.seekToOffset(timePosition);
    }

    public static void startPlayback(PlayBackPortraitActivity activity) {
        activity.startPlay();
    }

    public static boolean isFullScreenOf(PlayBackPortraitActivity activity) {
        return activity.fullScreen;
    }

    public static void toggleScreenMode(PlayBackPortraitActivity activity) {
        activity.switchScreen();
    }

    public static PlayBackByFileFragment getFileFragment(PlayBackPortraitActivity activity) {
        return activity.fileFragment;
    }

    public static PlayBackByFileFragment getSmallFileFragment(PlayBackPortraitActivity activity) {
        return activity.includeFileFragment;
    }

    public static RingProgressView getMontageRing(PlayBackPortraitActivity activity) {
        return activity.montageRing;
    }

    public static LinearLayout getNoticeLayout(PlayBackPortraitActivity activity) {
        return activity.noticeLayout;
    }

    public static boolean isTimeSelected(PlayBackPortraitActivity activity) {
        return activity.isTimeChanged;
    }

    @Override
    public void onDeviceEvent(String devId, int state, int time, int d) {
        // State 0 is treated as playing, matching showPlayMenu, which records wasPlaying as state
        // == 0.
        if (playController.getPlayState() == 0) {
            stopBtn.setBtnValue(1);
            // Shows the fisheye menu that matches the stream's lens type; neither branch runs for
            // a flat stream.
            if (playController.isFish360()) {
                fishEyeView.showFish();
            } else if (playController.isFish180()) {
                fishEyeView.showFish180();
            }
            // For d equal to 9 or 10 the sound buttons keep their values; for any other d all
            // three are set from the controller's sound state.
            if (d != 9 && d != 10) {
                voiceScrBtn.setBtnValue(playController.isSoundOpen() ? 1: 0);
                voiceBtn.setBtnValue(playController.isSoundOpen() ? 1: 0);
                alarmVoiceBtn.setBtnValue(playController.isSoundOpen() ? 1: 0);
            }
        } else {
            // Any non-zero state ends local recording: both rings stop and the recording flag
            // clears, so the next ring tap starts a new recording.
            stopBtn.setBtnValue(0);
            montageRing.stop();
            montageScrRing.stop();
            playController.setRecording(false);
            // The speed step is reset and its label hidden for every non-zero state except 1.
            if (playController.getPlayState() != 1) {
                playController.setPlaySpeed(0);
                speedTv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Returns 0 and handles no message itself.
        return 0;
    }

    @Override
    public void onResultCode(int id) {
        // Handles taps on the notice bar, the two montage rings and the interval icon, all bound
        // to this activity in bindListeners.
        switch (id) {
            case R.id.ll_show_notice_message:
                // noticeType picks how the last captured path is shared: 1 shares it as a file, 2
                // as a video, and 0 shares nothing.
                if (noticeType == 1) {
                    ShareHelper.getInstance(this).shareFile(snapshotPath);
                }
                if (noticeType == 2) {
                    ShareHelper.getInstance(this).shareVideo(snapshotPath);
                }
                break;
            case R.id.playback_montage:
            case R.id.playback_montage_scr:
                onMontageClick();
                break;
            case R.id.remoteplay_interval_iv:
                // Alternates the time bar between 10 and 60 and swaps the icon to match, keeping
                // intervalMinute in step.
                if (!intervalMinute) {
                    intervalMinute = true;
                    intervalIv.setBackgroundResource(R.drawable.remoteplay_min);
                    timeFragment.setIntervalMinute(10);
                } else {
                    intervalIv.setBackgroundResource(R.drawable.remoteplay_hrs);
                    timeFragment.setIntervalMinute(60);
                    intervalMinute = false;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSetThumb() {
        // Gives both seek bars the point thumb; the main bar loses its padding while the alarm bar
        // keeps normal_padding on both sides. Exceptions are only printed, so a failed drawable
        // load leaves the thumbs unchanged.
        try {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.point);
            progressSeekBar.setThumb(drawable);
            progressSeekBar.setPadding(0, 0, 0, 0);

            Drawable drawable1 = ContextCompat.getDrawable(this, R.drawable.point);
            alarmSeekBar.setThumb(drawable1);
            alarmSeekBar.setPadding((int) getResources().getDimension(R.dimen.normal_padding), 0, (int) getResources().getDimension(R.dimen.normal_padding), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSearchResult(Object result, boolean fromServer) {
        // All three views are cleared first, so neither outcome leaves the previous day's records
        // on screen.
        timeFragment.clearRecords();
        fileFragment.clearRecords();
        includeFileFragment.clearRecords();

        // 返回为空，关闭上次打开的设备 并提示无录像
        if (result == null) {
            // On an empty result the fisheye panels close, the player is released, and the time
            // bar is redrawn from its own holder's data before the tip is shown.
            fishEyeView.hideFish180Menu();
            fishEyeView.hideFishInstallPanel();
            playController.releasePlayer();
            timeFragment.setDataReady(true);
            timeFragment.setRecordData(calendar, timeFragment.getRecordHolder().getData());
            timeFragment.refreshView();
            fileFragment.clearRecords();
            includeFileFragment.clearRecords();
            fileFragment.setViewVisible(true);
            TipDialogHelper.showTip(this, FunSDK.TS("Video_Not_Found"), true);
        } else {
            // The result is cast to the char[][] record table the time bar takes, and the fisheye
            // menu is set up for the current device and channel.
            timeFragment.setRecordData(calendar, (char[][]) result);
            timeFragment.setDataReady(true);
            fileFragment.setViewVisible(true);
            fishEyeView.setFishShow(deviceId, channelId);
        }
    }

    @Override
    public void onSpeedChanged(int eventType) {
        // Speed is a signed step: negative for slow, positive for fast and zero for normal. Slow
        // cycles -1, -2, -1 and fast cycles 1, 2, 1, so the first press in a new direction always
        // lands on step 1. Example: speed 1 with eventType 2 becomes -1; pressing slow again gives
        // -2.
        int speed = playController.getPlaySpeed();
        if (eventType == 0) {
            speedTv.setVisibility(View.GONE);
            speed = 0;
        } else if (eventType == 2) {
            // 慢放
            if (speed >= 0 || speed <= -2) {
                speed = -1;
            } else {
                speed--;
            }
            speedTv.setVisibility(View.VISIBLE);
            // The slow label appends speed * 2, which is negative here (-2 or -4), while the fast
            // label appends the absolute value (2 or 4).
            speedTv.setText(FunSDK.TS("speed_slow_play") + (speed * 2) + "x");

        } else if (eventType == 1) {
            // 快放
            if (speed <= 0 || speed >= 2) {
                speed = 1;
            } else {
                speed++;
            }
            speedTv.setVisibility(View.VISIBLE);
            speedTv.setText(FunSDK.TS("speed_fast_play") + Math.abs(speed) * 2 + "x");
        }

        // Applied for every event type; any other eventType value passes the current speed back
        // unchanged.
        playController.setPlaySpeed(speed);
    }

    @Override
    public boolean isSpeedAdjusted() {
        // Any non-zero step counts as adjusted, slow or fast.
        return playController.getPlaySpeed() != 0;
    }

    /**
     * Toggles sound, not pause. It is allowed only in play state 0; otherwise it shows a tip and
     * returns false, which the voice button handlers return in turn.
     */
    public final boolean togglePlayPause() {
        if (playController.getPlayState() != 0) {
            Toast.makeText(this, FunSDK.TS("TR_Need_Video_Play_Can_Operation"), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (playController.isSoundOpen()) {
            playController.turnSoundOff();
        } else {
            playController.turnSoundOn();
        }
        return true;
    }

    public final void switchScreen() {
        // The only caller of both transitions; each one sets fullScreen itself.
        if (fullScreen) {
            exitFullScreen();
        } else {
            enterFullScreen();
        }
    }

    @Override
    public void onDeviceMessage(Message message, MsgContent msgContent) {
        // For this one error code the No_SDcard text is shown and the activity closes; every other
        // code goes to ErrorMessageHelper without finishing.
        if (message.arg1 == -70153) {
            Toast.makeText(MyApplication.getAppContext(), FunSDK.TS("No_SDcard"), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            ErrorMessageHelper.getInstance().handleError(message.what, message.arg1, msgContent.str, false);
        }
    }

    public int[] timeArray;
    /**
     * Must run after findViews, because it writes to both file fragments and the title bar, and
     * after calendar is created, because its fields are the defaults for missing extras.
     */
    public final void parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        // Indexes 0 to 5 hold year, month, day, hour, minute and second; the month stays 0-based
        // like Calendar.MONTH because startPlay passes it straight to calendar.set.
        timeArray = new int[6];
        timeArray[0] = intent.getIntExtra("year", calendar.get(Calendar.YEAR));
        timeArray[1] = intent.getIntExtra("month", calendar.get(Calendar.MONTH));
        timeArray[2] = intent.getIntExtra("day", calendar.get(Calendar.DAY_OF_MONTH));
        timeArray[3] = intent.getIntExtra("hour", calendar.get(Calendar.HOUR_OF_DAY));
        timeArray[4] = intent.getIntExtra("min", calendar.get(Calendar.MINUTE));
        timeArray[5] = intent.getIntExtra("sec", calendar.get(Calendar.SECOND));

        deviceId = intent.getStringExtra("devId");
        // A missing chnId extra selects channel 0.
        channelId = intent.getIntExtra("chnId", 0);

        // Both lists get the same device and type 0.
        fileFragment.setDeviceAndType(deviceId, 0);
        includeFileFragment.setDeviceAndType(deviceId, 0);



        // The title stays unchanged when DataCenter has no entry for this device.
        SDBDeviceInfo info = DataCenter.getInstance().findDeviceInfo(deviceId);
        if (info != null) {
            titleBar.setTitleText(info.getDevName());
        }
        fromActivity = intent.getStringExtra("fromActivity");
        destroySleepDev = intent.getBooleanExtra("is_activity_destroy_sleep_dev", false);
        // Registers this activity in portrait mode with the shared sleep manager; onDestroy
        // releases it.
        sleepManager = DeviceSleepManager.getInstance();
        sleepManager.setPortrait(this, true);
    }

    /**
     * Needs playController and wndLayout to exist; the overlay starts at bottom-start, the same
     * spot exitFullScreen restores.
     */
    public final void initFishEye() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT
                , FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM);
        fishEyeView = new SwitchFishEyeView(getApplication(), playController);
        fishEyeView.setLayoutParams(params);
        wndLayout.addView(fishEyeView);
    }

    /**
     * The title bar's right icon opens the calendar dialog.
     */
    public XTitleBar.RightClickListener rightClickListener = new XTitleBar.RightClickListener() {
        @Override
        public void onRightClick() {
            showPlayMenu();
        }
    };

    /**
     * Must run after initPlayer and initFishEye, since several listeners here call playController
     * and controlsPanel.
     */
    public final void bindListeners() {
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                // Back leaves full screen first; only in portrait does it close the activity.
                if (isFullScreenOf(PlayBackPortraitActivity.this)) {
                    toggleScreenMode(PlayBackPortraitActivity.this);
                } else {
                    finish();
                }
            }
        });
        titleBar.setRightIvClick(rightClickListener);

        timeFragment.setTimeListener(new PlayBackByTimeFragment.OnTimeSelectListener() {
            @Override
            public void onTimeChanged(int offset) {
                // Time-bar moves update both file lists so the full-screen list matches the
                // portrait one.
                getFileFragment(PlayBackPortraitActivity.this).updateTimeDisplay(offset);
                getSmallFileFragment(PlayBackPortraitActivity.this).updateTimeDisplay(offset);
            }

            @Override
            public void onShowThumbnail() {
                getFileFragment(PlayBackPortraitActivity.this).showThumbnail();
                getSmallFileFragment(PlayBackPortraitActivity.this).showThumbnail();
            }

            @Override
            public void onHideThumbnail() {
                //不处理
            }

        });

        // Both bars report to this activity, and the tracking callbacks tell them apart by id.
        progressSeekBar.setOnSeekBarChangeListener(this);
        alarmSeekBar.setOnSeekBarChangeListener(this);

        // The touch listener runs before the checked state changes, which lets onTouch block
        // unchecking the only checked box.
        alarmCheck.setOnTouchListener(this);
        alarmCheck.setOnCheckedChangeListener(this);
        regularCheck.setOnTouchListener(this);

        regularCheck.setOnCheckedChangeListener(this);

        // Both file lists use this activity as their playback controller and progress listener.
        fileFragment.setPlaybackController(this);
        fileFragment.setProgressListener(this);
        includeFileFragment.setPlaybackController(this);
        includeFileFragment.setProgressListener(this);
        timeFragment.setTimeSelectListener(this);

        voiceBtn.setOnButtonClick(this);
        noticeLayout.setOnClickListener(this);
        takePhotoBtn.setOnButtonClick(this);
        stopBtn.setOnButtonClick(this);
        montageRing.setOnClickListener(this);
        voiceScrBtn.setOnButtonClick(this);
        takePhotoScrBtn.setOnButtonClick(this);
        stopScrBtn.setOnButtonClick(this);
        montageScrRing.setOnClickListener(this);
        scrBtn.setOnButtonClick(this);
        smartPlaySwitch.setOnClickListener(this);
        intervalIv.setOnClickListener(this);
        controlsPanel.setControlEventListener(this);
        ((ButtonCheck) findViewById(R.id.edit_download)).setOnButtonClick(this);
        ((ButtonCheck) findViewById(R.id.edit_cancle)).setOnButtonClick(this);
        ((ButtonCheck) findViewById(R.id.edit_share)).setOnButtonClick(this);//# 目前不支持分享
        ((ButtonCheck) findViewById(R.id.edit_select)).setOnButtonClick(this);
        // Pause or resume goes through the controller; this button's value is set by onMediaResult
        // and onPlayCompleted.
        alarmPlayBtn.setOnButtonClick((button, val) -> playController.togglePause());
        // Same sound toggle as the portrait voice button; on success this button is synced to the
        // controller's sound state.
        alarmVoiceBtn.setOnButtonClick((button, val) -> {
            if (togglePlayPause()) {
                alarmVoiceBtn.setBtnValue(playController.isSoundOpen() ? 1: 0);
                return true;
            }
            return false;
        });
        alarmFullWndBtn.setOnButtonClick((button, val) -> {
            switchScreen();
            return true;
        });
        // Flips the bottom edit menu and toggles select mode on the full-screen list only.
        alarmDownloadBtn.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck v, boolean isChecked) {
                toggleBottomMenu();
                getSmallFileFragment(PlayBackPortraitActivity.this).toggleSelectMode();
                return true;
            }
        });
        // On each ring update the ring's cut times are passed to the controller.
        montageRing.setOnUpdateViewListener(new RingProgressView.OnUpdateViewListener() {
            @Override
            public void onUpdateView() {
                playController.setRecordingTime(getMontageRing(PlayBackPortraitActivity.this).getCutTimes());
            }
        });
    }

    @Override
    public void onFileResult(int result, String tempPath, int code) {
        // Closes the loading dialog shown when the snapshot was requested. snapshotPath takes
        // tempPath even on failure, but the notice appears only for a non-empty path with a
        // non-negative result.
        LoadingDialog.getInstance(this).dismiss();
        if (StringUtils.isNotEmpty(snapshotPath = tempPath) && result >= 0) {
            showNotice(false, snapshotPath, "snapshot_notice");
            noticeType = 1;
        }
    }

    /**
     * Filled from calendar by searchByDay and searchByFileTypes; month here is 0-based.
     */
    public int year;
    public int month;
    public int day;
    /**
     * Selected day; created at the start of onActivityCreated and moved by startPlay and
     * onDateSelected.
     */
    public Calendar calendar;
    public String deviceId;
    public int channelId;

    /**
     * Builds the search info for calendar's day, converting the 0-based Calendar month to 1-based
     * (MONTH 0 becomes 1). Needs wndViews from findViews and deviceId from parseIntent.
     */
    public final void initPlayer() {
        H264_DVR_FINDINFO info = new H264_DVR_FINDINFO();
        info.st_2_startTime.st_0_dwYear = calendar.get(Calendar.YEAR);
        info.st_2_startTime.st_1_dwMonth = (calendar.get(Calendar.MONTH) + 1);
        info.st_2_startTime.st_2_dwDay = calendar.get(Calendar.DAY_OF_MONTH);
        // The channel here comes from DataCenter; the Intent's channelId is applied later in
        // startPlay through setDeviceChannel.
        info.st_0_nChannelN0 = DataCenter.getInstance().getChannelIndex();
        info.st_6_StreamType = 0;
        playController = new PlayBackController(this, 1, wndViews,info, deviceId);

        // Every player event listener is this activity.
        playController.setFishEyeListener(this);
        playController.setVideoEventListener(this);
        playController.setStatusListener(this);
        playController.setVideoEventListener(this);
        playController.setPlayStateListener(this);
        playController.setDataCallback(this);
        playController.setRecordListener(this);
    }

    public final void findViews() {
        // Fragments must be found here, because parseIntent and bindListeners use them.
        fragmentManager = getSupportFragmentManager();
        controlsPanel = new ChannelManager();
        fileFragment = (PlayBackByFileFragment) fragmentManager.findFragmentById(R.id.record_by_file_fragment);
        timeFragment = (PlayBackByTimeFragment)fragmentManager.findFragmentById(R.id.record_by_time_fragment);
        LinearLayout controlsLayout = findViewById(R.id.playback_controls_layout);

        voiceBtn = findViewById(R.id.playback_voice);
        noticeText = findViewById(R.id.tv_show_notice_message);
        // Alpha 76 of 255 gives the notice text a translucent black backdrop.
        noticeText.setBackgroundColor(Color.argb(76, 0, 0, 0));
        noticeLayout = findViewById(R.id.ll_show_notice_message);
        noticeImage = findViewById(R.id.iv_show_notice_message);
        regularCheck = findViewById(R.id.record_regular);
        alarmCheck = findViewById(R.id.record_alarm);

        takePhotoBtn = findViewById(R.id.playback_takephoto);
        stopBtn = findViewById(R.id.playback_stop);
        montageRing = findViewById(R.id.playback_montage);
        voiceScrBtn = findViewById(R.id.playback_voice_scr);
        takePhotoScrBtn = findViewById(R.id.playback_takephoto_scr);
        stopScrBtn = findViewById(R.id.playback_stop_scr);
        montageScrRing = findViewById(R.id.playback_montage_scr);
        scrBtn = findViewById(R.id.playback_scr_scr);
        scrControlsLayout = findViewById(R.id.playback_controls_layout_scr);
        titleBar = findViewById(R.id.playback_title);

        montageRing.setShowCountText(false);
        montageScrRing.setShowCountText(false);
        intervalIv = findViewById(R.id.remoteplay_interval_iv);


        wndLayout = findViewById(R.id.layout_wnd);
        wndLayoutParams = wndLayout.getLayoutParams();
        // Portrait height follows aspectRatio against the screen width; exitFullScreen applies the
        // same formula.
        wndLayoutParams.height = (int) (screenWidth / aspectRatio);

        wndViews = findViewById(R.id.mywndviews);
        smartPlaySwitch = findViewById(R.id.smart_play_switch);
        // Share is hidden; its click case only shows a not-supported toast.
        findViewById(R.id.edit_share).setVisibility(View.GONE);
        progressSeekBar = findViewById(R.id.playback_progress_sb);
        speedTv = findViewById(R.id.change_play_speed_tv);

        recordTypeIv = findViewById(R.id.iv_record_type);
        recordTypeIv.setImageResource(R.drawable.sd_card);

        alarmCtrlBar = findViewById(R.id.layout_alarm_pic_video_ctrl_bar);
        alarmPlayBtn = findViewById(R.id.btn_alarm_pic_video_play);
        alarmVoiceBtn = findViewById(R.id.btn_alarm_pic_video_voice);
        alarmDownloadBtn = findViewById(R.id.btn_alarm_pic_video_download);
        alarmProgressTime = findViewById(R.id.tv_alarm_pic_video_progress_time);
        alarmTotalTime = findViewById(R.id.tv_alarm_pic_video_total_time);
        alarmSeekBar = findViewById(R.id.sb_alarm_pic_video);
        alarmFullWndBtn = findViewById(R.id.btn_alarm_pic_video_full_wnd);

        includeFileFragment = (PlayBackByFileFragment) fragmentManager.findFragmentById(R.id.record_by_file_fragment_include);
        includeFileLayout = findViewById(R.id.rl_record_by_file_fragment_include);
    }

    public RelativeLayout wndViews;

    /**
     * Start/stop toggle shared by both rings and driven by playController.isRecording.
     */
    public final void onMontageClick() {
        if (playController.isRecording()) {
            // Stopping is refused with a tip until the controller reports that enough time has
            // been recorded.
            if (playController.isRecordTimeout()) {
                snapshotPath = playController.stopRecord();
                // When stopRecord returns null, recording stays flagged and the rings keep
                // running; a path that does not end in .mp4 stops recording without a notice.
                if (snapshotPath != null){
                    if (snapshotPath.endsWith(".mp4")){
                        showNotice(true, snapshotPath, "montage_notice");
                    }
                    montageRing.stop();
                    montageScrRing.stop();
                    noticeType = 2;
                    playController.setRecording(false);
                }
            } else {
                Toast.makeText(getBaseContext(), FunSDK.TS("Minimum_recording_time"), Toast.LENGTH_SHORT).show();
            }
        } else {
            // 开始录像
            if (playController.startRecord(MyApplication.getRecordPath(playController.getDeviceId()))) {
                // Rings and flag change only when startRecord reports success.
                montageRing.start();
                montageScrRing.start();
                playController.setRecording(true);
            }
        }
    }

    /**
     * errorCode 2 and 1 choose the title, and any other code gives an empty one. The dialog
     * callback retries the wake-up with deviceCallback and shows Searching only when needsWakeUp
     * returns true.
     */
    public final void showWakeDialog(int errorCode, Message message) {
        String title = "";
        if (errorCode == 2) {
            title = FunSDK.TS("input_device_psd");
        } else if (errorCode == 1) {
            title = FunSDK.TS("TR_Dlg_User_Exit_Title");
        }
        SDBDeviceInfo info = DataCenter.getInstance().findDeviceInfo(deviceId);
        DialogHelper.showDeviceSettingsDialog(AppContext.getCurrentActivity(), info, message.what, title, errorCode, true, dialog -> {
            if (recordHelper.needsWakeUp(deviceCallback)) {
                getSessionHelper().showLoading(FunSDK.TS("Searching"));
            }
        }, true);

    }

    /**
     * Receives the wake-up started in onActivityCreated and retried from the dialog; onSuccess
     * with true is the only path here that starts playback.
     */
    public CallBack<Boolean> deviceCallback = new CallBack<Boolean>() {
        @Override
        public void onSuccess(Boolean device) {
            if (device) {
                PlayBackPortraitActivity.startPlayback(PlayBackPortraitActivity.this);
            }
        }

        @Override
        public void onError(Message msg, MsgContent msgc) {
            getSessionHelper().dismiss();
            // These two codes reopen the dialog with errorCode 2 and -11302 with errorCode 1; any
            // other error shows a toast and closes the activity.
            if (msg.arg1 == -11301 || msg.arg1 == -11318) {
                showQueryError(PlayBackPortraitActivity.this, 2, msg);
            } else if (msg.arg1 == -11302) {
                showQueryError(PlayBackPortraitActivity.this, 1, msg);
            } else {
                Toast.makeText(getApplicationContext(), "查询录像失败，请重试...", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        public void onFail(int errorCode) {
            // Only errorCode 3 is handled, by opening MainActivity and finishing; other codes are
            // ignored.
            if (errorCode == 3) {
                Toast.makeText(PlayBackPortraitActivity.this, FunSDK.TS("DEV_SLEEP_AND_CAN_NOT_WAKE_UP"), Toast.LENGTH_LONG).show();
                PlayBackPortraitActivity.navigateTo(PlayBackPortraitActivity.this,MainActivity.class);
                finish();
            }
        }

        @Override
        public void onStartWakeUp() {
        }
    };

    /**
     * Static bridge used from deviceCallback to reach showWakeDialog.
     */
    public static void showQueryError(PlayBackPortraitActivity activity, int errorCode, Message message) {
        activity.showWakeDialog(errorCode, message);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The order below matters: calendar before parseIntent (defaults), findViews before
        // parseIntent (fragments), parseIntent before initPlayer (deviceId), and initPlayer before
        // initFishEye and bindListeners (playController).
        setContentView(R.layout.activity_remote_playback_portrait);

        calendar = Calendar.getInstance();

        findViews();			// 查找视图
        parseIntent();			// 解析意图

        initPlayer();
        initFishEye();
        bindListeners();		// 绑定监听器

        // Playback begins only when this wake check calls onSuccess(true), which runs startPlay.
        recordHelper = new CloudSessionHelper(this, getIntent().getIntExtra("devType", 0), deviceId);
        recordHelper.needsWakeUp(deviceCallback);

        // Kept so onResume and onStop can change screen brightness on this window.
        windowParams = getWindow().getAttributes();
    }

    public void pausePlayback() {
        // Uses togglePause, so calling it on a paused player resumes it.
        playController.togglePause();
    }

    public WindowManager.LayoutParams windowParams;

    /**
     * 退出全屏
     */
    public final void exitFullScreen() {
        // Hides the panel, removes the three full-screen views from it, then shows it again.
        controlsPanel.hide();
        controlsPanel.removeView(alarmCtrlBar);
        controlsPanel.removeView(scrControlsLayout);
        controlsPanel.removeView(includeFileLayout);
        controlsPanel.show();
        wndLayoutParams.height = (int) (screenWidth / aspectRatio);
        wndLayoutParams.width = screenWidth;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Clears both the fullscreen flag and the no-limits layout flag.
        lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(lp);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        fullScreen = false;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT
                , FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM);
        fishEyeView.setLayoutParams(params);
        includeFileLayout.setVisibility(View.GONE);
        titleBar.setRightVisible(View.VISIBLE);
        includeFileFragment.setViewVisible(false);

        // Reapplies the interval chosen by the icon, then sets the time offset back to its current
        // value.
        timeFragment.setIntervalMinute(intervalMinute ? 10 : 60);
        int offset = timeFragment.getTimeOffset();
        timeFragment.setTimeOffset(offset);
    }

    public void resumePlayback() {
        playController.resumePlay();
    }

    public final void searchByDay(int fileType) {
        getSessionHelper().showLoading(FunSDK.TS("Searching"));

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        // Calendar months are 0-based, so month + 1 is sent (MONTH 2 becomes 3). The controller
        // searches the date and both lists are given the same date and file type.
        int[] tm = {year, month +1, day};
        playController.searchByDate(tm);
        fileFragment.addRecordFile(deviceId, channelId ,calendar.getTime() , fileType);
        includeFileFragment.addRecordFile(deviceId, channelId ,calendar.getTime() , fileType);
    }
    /**
     * Like searchByDay, but passes the type codes to the controller and to both lists, with v
     * forwarded only to the lists.
     */
    public final void searchByFileTypes(int v, int... types) {
        getSessionHelper().showLoading(FunSDK.TS("Searching"));

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        int[] tm = {year, month +1, day};
        playController.searchRecords(tm, types);
        fileFragment.addRecordFiles(deviceId, channelId ,calendar.getTime(), v,  types);
        includeFileFragment.addRecordFiles(deviceId, channelId ,calendar.getTime(), v, types);
    }

    /**
     * Marks the time bar as seeking and builds the midnight value of calendar's day with
     * FunSDK.ToTimeType from year, 1-based month, day and zero time. It adds the offset to that
     * value, and the controller receives both the offset and the sum. Example: offset 3600 gives
     * the midnight value plus 3600. Then the time bar's pending offset is cleared.
     */
    public final void seekToOffset(int offset) {
        timeFragment.setSeeking(true);
        int startTime = calendar.get(Calendar.YEAR);
        int startTime2 = calendar.get(Calendar.MONTH) + 1;
        int startTime3 = calendar.get(Calendar.DAY_OF_MONTH);
        int offset2 = 0;
        int offset3 = 0;

        int timeInt = FunSDK.ToTimeType(new int[]{startTime, startTime2, startTime3, offset2, offset3, 0}) + offset;
        playController.seekToTime(offset, timeInt, null);
        timeFragment.setPendingOffset(0);
    }



    @Override
    public boolean onButtonClick(ButtonCheck bt, boolean s) {
        // Returns true only for a voice toggle that succeeded and for edit_select; every other
        // case returns false.
        switch (bt.getId()) {
            case R.id.playback_voice:
                if (togglePlayPause()) {
                    // Mirrors the new sound state onto the other voice button.
                    voiceScrBtn.setBtnValue(playController.isSoundOpen() ? 1: 0);
                    return true;
                }
                return false;
            case R.id.playback_voice_scr:
                if (togglePlayPause()) {
                    voiceBtn.setBtnValue(playController.isSoundOpen() ? 1: 0);
                    return true;
                }
                return false;
            case R.id.edit_share:
                Toast.makeText(this, FunSDK.TS("NO_Support_Share"), Toast.LENGTH_LONG).show();
                break;
            case R.id.playback_takephoto:
            case R.id.playback_takephoto_scr:
                // The loading dialog shows only when takeSnapshot returns a path; onFileResult
                // dismisses it.
                if (playController.takeSnapshot(MyApplication.getSnapshotPath(playController.getDeviceId())) != null)
                    LoadingDialog.getInstance(this).show();
                break;
            case R.id.playback_stop:
            case R.id.playback_stop_scr:
            	playController.togglePause();
                break;
            case R.id.playback_scr_scr:
                switchScreen();
                break;
            case R.id.edit_download:
                // Acts on the list that is currently visible, then opens the download task page.
                if (fullScreen) {
                    includeFileFragment.removeSelectedRecords();
                } else {
                    fileFragment.removeSelectedRecords();
                }
                Intent intent = new Intent(this, DownloadTaskActivity.class);
                startActivity(intent);
                break;
            case R.id.edit_cancle:
                // Leaves select mode on both lists, clears every selection and resets the select
                // button to 0.
                toggleBottomMenu();
                fileFragment.toggleSelectMode();
                fileFragment.setAllSelected(false);
                includeFileFragment.toggleSelectMode();
                includeFileFragment.setAllSelected(false);
                ((ButtonCheck) findViewById(R.id.edit_select)).setBtnValue(0);
                break;
            case R.id.edit_select:
                // A select button value of 0 selects all records on both lists; any other value
                // deselects them.
                fileFragment.setAllSelected(((ButtonCheck) findViewById(R.id.edit_select)).getBtnValue() == 0);
                includeFileFragment.setAllSelected(((ButtonCheck) findViewById(R.id.edit_select)).getBtnValue() == 0);
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Gives the three full-screen views to controlsPanel with their enter and exit animations, and
     * turns auto-hide off.
     */
    public final void enterFullScreen() {
        controlsPanel.animateView(alarmCtrlBar, R.anim.bottom_in, R.anim.bottom_out);
        controlsPanel.animateView(scrControlsLayout,  R.anim.right_in, R.anim.right_out);
        controlsPanel.animateView(includeFileLayout,  R.anim.show, R.anim.hide);
        controlsPanel.setAutoHide(false);
        controlsPanel.show();
        // The video area fills the parent and the fisheye overlay moves to start-center;
        // exitFullScreen reverses both.
        wndLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wndLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        fullScreen = true;
        FrameLayout.LayoutParams params;
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT
                , FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER);
        fishEyeView.setLayoutParams(params);
        includeFileLayout.setVisibility(View.VISIBLE);
        includeFileFragment.setViewVisible(true);
        titleBar.setRightVisible(View.GONE);
    }

    @Override
    public void onRestoreThumb() {
        // Counterpart of onSetThumb: restores seek_thumb1 with normal_padding on both bars,
        // printing any exception.
        try {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.seek_thumb1);
            progressSeekBar.setThumb(drawable);
            progressSeekBar.setPadding((int) getResources().getDimension(R.dimen.normal_padding), 0, (int) getResources().getDimension(R.dimen.normal_padding), 0);

            Drawable drawable1 = ContextCompat.getDrawable(this, R.drawable.seek_thumb1);
            alarmSeekBar.setThumb(drawable1);
            alarmSeekBar.setPadding((int) getResources().getDimension(R.dimen.normal_padding), 0, (int) getResources().getDimension(R.dimen.normal_padding), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses while the dialog is open; wasPlaying records whether play state was 0 just before
     * pausing.
     */
    public void showPlayMenu() {
        isTimeChanged = false;
        CalendarDialog dialog = new CalendarDialog(this,calendar, getDevId(), "h264", 0, 0, false);
        dialog.setDateSelectListener(this);
        // Resumes on dismiss unless onDateSelected set isTimeChanged, since a new date starts its
        // own search.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!isTimeSelected(PlayBackPortraitActivity.this)){
                    resumePlayback();
                }
            }
        });
        dialog.show();
        wasPlaying = playController.getPlayState() == 0;
        playController.pausePlay();
    }

    public void toggleBottomMenu() {
        // Flips the menu between VISIBLE and GONE and pauses in both cases.
        findViewById(R.id.playback_bottom_menu).setVisibility((findViewById(R.id.playback_bottom_menu).getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
        playController.pausePlay();
    }

    public void setBottomMenuVisible(boolean z) {
        // Sets the menu's visibility directly instead of flipping it.
        setViewVisibility2(R.id.playback_bottom_menu, z ? View.VISIBLE : View.GONE);
    }

    public final void showNotice(boolean playBtnShow, String path, String msg){
        // A non-null path shows the preview frame, shows the play overlay only for recordings,
        // loads the image and hands the file to UploadManager. A null path still shows the frame
        // but loads nothing.
        if (path != null) {
            setViewVisibility2(R.id.fl_show_notice_img, View.VISIBLE);
            setViewVisibility2(R.id.iv_show_play_btn, playBtnShow ? View.VISIBLE : View.GONE);
            ImageLoader.load(this, noticeImage, path);
            //上传到云存储
            UploadManager.instance.checkCloudAndUpload(this, playBtnShow, new File(path));
        } else {
            setViewVisibility2(R.id.fl_show_notice_img, View.VISIBLE);
        }

        // The text reports whether cloud sync is ready.
        if (CloudMemberData.isCloudSyncReady()) {
            noticeText.setText(FunSDK.TS("TR_CLOUD_Is_Synchronized_Cloud"));
        } else {
            noticeText.setText(FunSDK.TS("TR_CLOUD_Not_Synchronized_Cloud"));
        }

        LinearLayout tips = noticeLayout;
        tips.setVisibility(View.VISIBLE);

        //5秒后关闭
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 5000 ms after each notice, so several notices queue several hides;
                // onDestroy drops any still pending.
                getNoticeLayout(PlayBackPortraitActivity.this).setVisibility(View.GONE);
            }
        }, 5000);
    }

    @Override
    public boolean onDateSelected(int position, Date date, String name,int isCloud) {
        // Stops the current play, sets the window index from isCloud, and moves calendar to the
        // chosen day while keeping its time of day.
        playController.stopPlay();
        playController.setWindowIndex(isCloud);
        // Date.getYear counts from 1900, hence the + 1900; getMonth is 0-based like Calendar.
        calendar.set(date.getYear() + 1900, date.getMonth(), date.getDate());
        // When both boxes are checked this calls searchByFileTypes with the wide type value, while
        // startPlay uses searchByDay for the same case.
        if (alarmCheck.isChecked() && regularCheck.isChecked()) {
            searchByFileTypes(0, 67108863);
        } else if (alarmCheck.isChecked()) {
            searchByFileTypes(0, 0, 12, 8, 18);
        } else if (regularCheck.isChecked()) {
            searchByFileTypes(0, 17, 7);
        }
        timeFragment.setCalendarDate(calendar);
        // Stops the dialog's dismiss listener from resuming the old playback.
        isTimeChanged = true;
        return true;
    }

    public final void startPlay() {
        // Applies the Intent's channel and shows the controls. In state 1 the player is toggled;
        // otherwise a positive pendingSeekTime seeks there, and zero resets calendar to the Intent
        // time and searches according to the two boxes.
        playController.setDeviceChannel(deviceId, channelId);
        fishEyeView.setFishShow(deviceId, channelId);
        controlsPanel.show();
        if (playController.getPlayState() == 1) {
            pausePlayback();
        } else {
            int seekTime = this.pendingSeekTime;
            if (seekTime > 0) {
                seekToOffset(seekTime);
            } else {
                // timeArray holds a 0-based month, which calendar.set expects.
                calendar.set(timeArray[0], timeArray[1], timeArray[2], timeArray[3], timeArray[4], timeArray[5]);
                if (alarmCheck.isChecked() && regularCheck.isChecked()) {
                    searchByDay(0);
                } else if (alarmCheck.isChecked()) {
                    searchByFileTypes(0, 0, 12, 8, 18);
                } else if (regularCheck.isChecked()) {
                    searchByFileTypes(0, 17, 7);
                }
            }
        }
    }

    public boolean wasPlaying;

   

    @Override
    public void onDestroy() {
        pendingSeekTime = 0;
        // Device sleep and cache clearing happen only when the Intent set
        // is_activity_destroy_sleep_dev.
        recordHelper.release();
        if (destroySleepDev) {
            CloudSessionHelper.sleepDevice(this, deviceId);
            CacheUtils.clearCache(getDevId());
        }

        // Guarded because onDestroy may run even if initPlayer never did.
        if (playController != null) {
            playController.releasePlayer();
            playController.unregisterUser();
        }

        if (sleepManager != null) {
            sleepManager.release(this);
        }

        // Drops pending notice hides and the completion restart, so they cannot run after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pauses, rather than stops, when the activity leaves the foreground.
        playController.pausePlay();
        super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        seekProgress = progress;
        // Only user drags update the bubble; progress set from code just updates seekProgress.
        if (fromUser) {
            H264_DVR_FILE_DATA data = fileFragment.getCurrentFileData();
            if (data == null) {
                return;
            }
            // The product is cast to int before dividing by 100. Example: start 3600, end 7200,
            // progress 50 gives 50 * 3600 / 100 = 1800, so the bubble shows 3600 + 1800 = 5400
            // formatted.
            int msec = (int) (progress * (data.getLongEndTime24Hours() - data.getLongStartTime())) / 100;
            ((BubbleSeekBar) seekBar).setBubbleText(TimeUtils.formatTime((int) data.getLongStartTime() + msec));
        }
    }

    @Override
    public void onRestart() {
        // Re-attaches deviceCallback, so a wake-up after returning to this activity still reaches
        // onSuccess.
        recordHelper.onResume();
        recordHelper.setWakeUpCallback(deviceCallback);
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        recordHelper.onResume();
        // Sets the window 0.1 brighter than the system value on a 0..1 scale. Example: system 204
        // gives 0.8 + 0.1 = 0.9; system 255 gives 1.1, capped to 1.0.
        if (SharedPrefsHelper.getInstance(this).getBoolean("is_auto_brightest", false)) {
            float f = CommonUtils.getBrightness(this) / 255F + 0.1F;
            windowParams.screenBrightness = Math.min(f, 1.0F);
            getWindow().setAttributes(windowParams);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Both bars show the bubble and keep the controls from auto-hiding while dragged.
        if (seekBar.getId() == R.id.playback_progress_sb || seekBar.getId() == R.id.sb_alarm_pic_video) {
            ((BubbleSeekBar) seekBar).showBubble(0);
            controlsPanel.setAutoHide(false);
        }
    }

    @Override
    public void onStop() {
        // Hands brightness back to the system, pauses the wake helper and stops playback fully.
        windowParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(windowParams);
        recordHelper.onPause();

        playController.stopPlay();

        super.onStop();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.playback_progress_sb || seekBar.getId() == R.id.sb_alarm_pic_video) {
            H264_DVR_FILE_DATA data = fileFragment.getCurrentFileData();
            if (data == null) {
                return;
            }
            // Same mapping as onProgressChanged: start 3600, end 7200 and seekProgress 50 give
            // 5400, which becomes the seek offset.
            int seekPosition = (int) (data.getLongStartTime() + (data.getLongEndTime24Hours() - data.getLongStartTime()) * seekProgress / 100);
            seekToOffset(seekPosition);
            controlsPanel.setAutoHide(true);
            controlsPanel.show();
            ((BubbleSeekBar) seekBar).hideBubble();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On press, a box that is the only checked one shows Cancel_Tip and consumes the touch so
        // it stays checked. This guarantees at least one record type is always selected; all other
        // touches return false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.record_regular:
                    if (! ((regularCheck.isChecked() & alarmCheck.isChecked()) )) {
                        if (regularCheck.isChecked()) {
                            Toast.makeText(this, FunSDK.TS("Cancel_Tip"), Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    }
                    break;
                case R.id.record_alarm:
                    if (! ((regularCheck.isChecked() & alarmCheck.isChecked()) )) {
                        if (alarmCheck.isChecked()) {
                            Toast.makeText(this, FunSDK.TS("Cancel_Tip"), Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    }
            }
        }

        return false;
    }

    @Override
    public boolean onWndClick(View v, MotionEvent event) {
        // A tap on the video toggles the control panel and closes the fisheye install panel.
        if (controlsPanel.isShowing()) {
            controlsPanel.hide();
        } else {
            controlsPanel.show();
        }
        fishEyeView.hideFishInstall();
        return false;
    }

    // 距上次播放完成不足一分钟时不再重新播放
    @Override
    public void onPlayCompleted() {
        // Example: the first completion stores the time and restarts. A second one 30 seconds
        // later returns early. One more than a minute after the first resets the mark to -1 and
        // restarts, and the next completion starts a new window.
        if (lastCompleteTime == -1){
            lastCompleteTime = System.currentTimeMillis();
        }else {
            if ((System.currentTimeMillis() - lastCompleteTime) < 1 * 60 * 1000) {
                return;
            } else {
                lastCompleteTime = -1;
            }
        }
        // Releases the player, zeroes all sound and play buttons, then seeks to offset 0 after
        // 1000 ms.
        Toast.makeText(this, FunSDK.TS("Play_completed_restart"), Toast.LENGTH_SHORT).show();
        fishEyeView.hideFishInstallPanel();
        fishEyeView.hideFish180Menu();
        playController.releasePlayer();
        voiceBtn.setBtnValue(0);
        voiceScrBtn.setBtnValue(0);
        alarmVoiceBtn.setBtnValue(0);
        alarmPlayBtn.setBtnValue(0);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                seekFromTimer(PlayBackPortraitActivity.this, 0);
            }
        }, 1000);
    }

    @Override
    public void onMediaResult(MsgContent msg) {
        Log.i("zyy---------" , "videoBufferEnd");
        // After buffering ends, all three play buttons are set to 1 and the fisheye menu matching
        // the lens type appears.
        stopBtn.setBtnValue(1);
        stopScrBtn.setBtnValue(1);
        alarmPlayBtn.setBtnValue(1);
        if (playController.isFish360()) {
            fishEyeView.showFish();
        } else if (playController.isFish180()) {
            fishEyeView.showFish180();
        }
    }

    @Override
    public void onReturnFromActivity(Class<?> cls, int timeOffset) {
        // Ignored while finishing so no seek starts on a closing activity.
        if (isFinishing()){
            return;
        }
        if (AlarmPicViewActivity.class.getSimpleName().equals(fromActivity)) {
            // Converts the Intent's hour, minute and second into a value for findIndex; 10:30:15
            // gives 10 * 3600 + 30 * 60 + 15 = 37815.
            int i = fileFragment.getDataManager().findIndex(timeArray[3] * 3600 + timeArray[4] * 60 + timeArray[5]);
            // The start time of the found record is used only when the index is inside the list;
            // otherwise the passed timeOffset stands.
            if (fileFragment.getDataManager().records.size() > i) {
                timeOffset = (int) fileFragment.getDataManager().records.get(i).getLongStartTime();
            }
            fromActivity = null;
        }
        seekToOffset(timeOffset);
        // Returning from the file list resets both bars and moves the time bar; any other source
        // scrolls the file list instead.
        if (cls == fileFragment.getClass()) {
            progressSeekBar.setProgress(0);
            alarmSeekBar.setProgress(0);
            timeFragment.setTimeOffset(timeOffset);
        } else {
            fileFragment.scrollToPosition(timeOffset);
        }
    }

    /*---------------------------监听器方法实现开始----------------------------*/

    @Override
    public boolean isPlayBackEnabled() {
        // This flag and the next two are constant true.
        return true;
    }

    @Override
    public boolean canSwipeSeek() {
        return true;
    }

    @Override
    public boolean canSeekTime() {
        return true;
    }

    /**
     * Does nothing.
     */
    @Override
    public void setPlayerEnabled(boolean on) {

    }

    @Override
    public boolean onWndTouch(View v, MotionEvent event) {
        // Any touch on the video closes the fisheye install panel without consuming the event.
        fishEyeView.hideFishInstall();
        return false;
    }

    @Override
    public void onShowPress(View v, MotionEvent event) {
    }

    @Override
    public boolean onDoubleTap(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onLongPress(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onFling(View v, MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onDragStateChanged(boolean start) {
    }

    /*---------------------------监听器方法实现结束----------------------------*/

    @Override
    public boolean onScroll(View arg0, MotionEvent arg1, MotionEvent arg2, float arg3, float arg4) {
        // Scroll and down events are not consumed.
        return false;
    }

    @Override
    public boolean onDown(View v, MotionEvent event) {
        return false;
    }

    /**
     * The three permission callbacks are empty.
     */
    @Override
    public void onPermissionGranted(Permission item) {

    }

    @Override
    public void onPermissionDenied(Permission item) {

    }

    @Override
    public void onSettingsResult(boolean granted, Permission item) {

    }

    @Override
    public void onPlayTimeChanged(String[] dates,String[] times) {
        // Needs the time bar ready and at least three time parts; otherwise nothing is updated.
        if (!timeFragment.isReady() || times.length < 3) {
            return;
        }
        timeFragment.setFileList(times);
        fileFragment.seekToFileTime(times);
        includeFileFragment.seekToFileTime(times);
        H264_DVR_FILE_DATA data = fileFragment.getCurrentFileData();
        if (data == null) {
            return;
        }
        // Only the first two characters of times[2] are used for the seconds part.
        pendingSeekTime = (int) TimeUtils.toTimestamp(times[0], times[1], times[2].substring(0, 2));
        long startTime = data.getLongStartTime();
        long endTime = data.getLongEndTime24Hours();
        // The labels show the file's duration and the position inside it.
        alarmTotalTime.setText(TimeUtils.formatDuration((int) (endTime - startTime)));
        alarmProgressTime.setText(TimeUtils.formatDuration((int) (pendingSeekTime - startTime)));
        // Guards against dividing by zero. Example: start 3600, end 7200, pendingSeekTime 5400
        // gives 1800 * 100 / 3600 = 50.
        if (endTime > startTime) {
            int progress = (int) ((pendingSeekTime - startTime) * 100 / (endTime - startTime));
            progressSeekBar.setProgress(progress);
            alarmSeekBar.setProgress(progress);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A change searches only when the other box is checked: both checked uses the wide type
        // value, and this box unchecked uses the other box's own type codes.
        if (buttonView.getId() == R.id.record_regular) {
            if (isChecked && alarmCheck.isChecked()) {
                playController.stopPlay();
                //所有文件
                searchByFileTypes(0, 67108863);
            } else if (!isChecked && alarmCheck.isChecked()) {
                //警报录像
                playController.stopPlay();
                searchByFileTypes(0, 0, 12, 8, 18);
            }
        } else if (buttonView.getId() == R.id.record_alarm) {
            if (isChecked && regularCheck.isChecked()) {
                playController.stopPlay();
                //所有文件
                searchByFileTypes(0, 67108863);
            } else if (!isChecked && regularCheck.isChecked()) {
                //定时录像
                playController.stopPlay();
                searchByFileTypes(0, 17, 7);
            }
        }
    }

    /*------------------------实现结束--------------------------*/

}
