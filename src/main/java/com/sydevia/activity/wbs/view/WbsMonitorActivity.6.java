package com.sydevia.activity.wbs.view;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.base.PermissionCheckActivity;
import app.common.prefs.SharedPrefsHelper;
import app.core.channel.OnChannelChangeListener;
import app.core.channel.OnChannelSelectListener;
import app.core.control.panel.PanelListener;
import app.core.device.DeviceLinkManager;
import app.alarm.push.DeviceSleepManager;
import app.devicelist.share.DeviceEventListener;
import app.core.device.event.DeviceStatusWatcher;
import app.core.listener.ChannelCallback;
import app.core.listener.ControlCallback;
import app.core.listener.DataCallback;
import app.core.listener.FileActionListener;
import app.core.listener.FishEyeFrameListener;
import app.core.listener.OnDeviceEventListener;
import app.core.listener.OnViewModeListener;
import app.core.monitor.channel.adapter.ChannelAudioAdapter;
import app.core.monitor.panorama.listener.OnPanoramaListener;
import app.playback.AbstractVideoPlayer;
import app.core.player.window.PlayWindow;
import app.ui.widget.select.extra.view.listener.item.OnExtraSpinnerItemListener;
import com.lib.FunSDK;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.xm.ui.widget.XMScaleSeekBar;
import com.xm.ui.widget.XMScaleVerticalSeekBar;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;
import com.sydevia.MainActivity;
import com.sydevia.activity.adddevice.SearchDevApActivity;
import com.sydevia.devset.iot.view.IOTSceneSetActivity;
import com.sydevia.devset.wbs.view.WbsDevSettingActivity;
import com.sydevia.dialog.NumberPickDialog;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.RingProgressView;
import com.sydevia.widget.SplitRelativeLayout;
import com.sydevia.widget.TipView;
import java.util.HashMap;
import org.apache.commons.lang3.StringUtils;

public class WbsMonitorActivity extends PermissionCheckActivity implements ButtonCheck.OnButtonClickListener,
        MultiWinLayout.OnMultiWndListener,
        OnDeviceEventListener,
        DataCallback,
        OnViewModeListener,
        ChannelCallback,
        CompoundButton.OnCheckedChangeListener,
        OnChannelChangeListener,
        OnChannelSelectListener, FishEyeFrameListener, FileActionListener, ControlCallback,
        app.core.monitor.channel.callback.Callback,
        View.OnLongClickListener, PanelListener.OnPanelActionListener, DeviceStatusWatcher.Listener,
        DeviceEventListener.Listener, DeviceLinkManager.Callback, OnPanoramaListener,
        AbstractVideoPlayer.StatusListener, SplitRelativeLayout.OnSplitChangedListener {

    public Button retryButton;
    // 多窗口
    public PlayWindow[] windows;
    public ImageView fullScreenIcon;
    // 视频的播放窗口
    public FrameLayout videoContainer;
    public ImageView panoramicIcon;
    public ChannelAudioAdapter deviceChannelPresenter;
    public MultiWinLayout multiWinLayout;
    // 音频选择
    public boolean[] channelAudioOn;
    public ButtonCheck modeButton;
    public ButtonCheck zoomButton;
    public CheckBox cbSoundEnable;
    public CheckBox audioCheckBox;
    public ImageView lightIcon;
    public RingProgressView progressRing;
    public ButtonCheck recordButton;
    public ButtonCheck streamButton;
    public ButtonCheck ptzButton;
    public ButtonCheck splitButton;
    public ButtonCheck playbackButton;
    public int[] reviewHandles;
    public boolean isSplitMode;
    public ButtonCheck liveButton;
    public ButtonCheck volumeButton;
    public NumberPickDialog numberPickDialog;
    public ButtonCheck talkButton;
    public RingProgressView fullProgressRing;
    public ButtonCheck callButton;
    public TipView tipView;
    public ButtonCheck presetButton;
    public TipView bottomTip;
    public ButtonCheck intercomButton;
    public ImageView snapIcon;
    public ButtonCheck patrolButton;
    public ButtonCheck captureButton;
    public ButtonCheck alarmButton;
    public ButtonCheck lightButton;
    public ButtonCheck moreButton;
    public XTitleBar titleBar;
    public ImageView backIcon;
    public XTitleBar secondaryTitleBar;
    public TextView scaleTitleText;
    public RecyclerView recyclerView;
    public LinearLayout fullScreenLayout;
    public TextView titleText;
    public XMScaleSeekBar zoomSeekBar;
    public XMScaleVerticalSeekBar verticalSeekBar;
    public ExtraSpinner<Integer> channelSpinner;
    public String[] deviceIds;
    public int[] channelIds;
    public int[] channelIds2;
    //录像码率
    public int[] streamTypes;
    /**
     * This is the number of windows per group in multi-window mode.
     */
    public int viewCount = 4;
    /**
     * The default aspect ratio is 16:9.
     */
    public float videoRatio = 1.7777778F;
    public String fromActivity = null;
    public int selectedChannel = -1;
    public HashMap<String, String> channelNames = new HashMap<>();

    // 监听系统自动旋转设置的变化
    public class RotationObserver extends ContentObserver {

        public ContentResolver resolver = WbsMonitorActivity.this.getContentResolver();

        public RotationObserver(Handler handler) {
            super(handler);
        }

        public void registerObserver() {
            // With notifyForDescendants false, only the accelerometer rotation setting itself
            // triggers onChange.
            resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
        }

        /**
         * This must pair with registerObserver so that the resolver stops calling back into this
         * activity.
         */
        public void unregisterObserver() {
            resolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            // onChange may arrive off the main thread, so the rotation change is posted to
            // mainHandler before it touches views.
            WbsMonitorActivity.this.mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    // Mode 1 re-enables sensor rotation. Any other mode stops rotation, clears the
                    // split loading state and refreshes the players.
                    if (DeviceSleepManager.getRotationMode() == 1) {
                        getRotationHelper(WbsMonitorActivity.this).startRotation(WbsMonitorActivity.this);
                    } else {
                        getRotationHelper(WbsMonitorActivity.this).stopRotation(WbsMonitorActivity.this, true);
                        setLoadingSplit(WbsMonitorActivity.this, false);
                        refreshPlayers(WbsMonitorActivity.this);
                    }
                }
            });
        }
    }

    public final void bindListeners() {
        fullScreenLayout.setOnClickListener(this);
        callButton.setOnButtonClick(this);
        // The intercom button may have no layout, so its touch listener is attached only when one
        // exists.
        if (intercomButton.getLayout() != null) {
            intercomButton.getLayout().setOnTouchListener(talkTouchListener);
        }
        ptzButton.setOnButtonClick(this);
        modeButton.setOnButtonClick(this);
        zoomButton.setOnButtonClick(this);
        lightIcon.setOnClickListener(this);
        progressRing.setOnClickListener(this);
        recordButton.setOnButtonClick(this);
        volumeButton.setOnButtonClick(this);
        talkButton.setOnButtonClick(this);
        fullProgressRing.setOnClickListener(this);
        streamButton.setOnButtonClick(this);
        splitButton.setOnButtonClick(this);
        playbackButton.setOnButtonClick(this);
        liveButton.setOnButtonClick(this);
        presetButton.setOnButtonClick(this);
        patrolButton.setOnButtonClick(this);
        captureButton.setOnButtonClick(this);
        alarmButton.setOnButtonClick(this);
        lightButton.setOnButtonClick(this);
        moreButton.setOnButtonClick(this);
        snapIcon.setOnClickListener(this);
        snapIcon.setOnLongClickListener(this);
        numberPickDialog.setNumberPickListener(this);

        retryButton.setOnClickListener(this);
        videoContainer.setOnClickListener(this);
        tipView.setOnClickListener(this);
        bottomTip.setOnClickListener(this);

        cbSoundEnable.setOnCheckedChangeListener(this);
        audioCheckBox.setOnCheckedChangeListener(this);
        // Touch监听器
        findViewById(R.id.ptz_zoom_in).setOnTouchListener(this);
        findViewById(R.id.ptz_zoom_in_full).setOnTouchListener(this);
        findViewById(R.id.ptz_zoom_out).setOnTouchListener(this);
        findViewById(R.id.ptz_zoom_out_full).setOnTouchListener(this);
        findViewById(R.id.ptz_focus_far).setOnTouchListener(this);
        findViewById(R.id.ptz_focus_far_full).setOnTouchListener(this);
        findViewById(R.id.ptz_focus_near).setOnTouchListener(this);
        findViewById(R.id.ptz_focus_near_full).setOnTouchListener(this);

        // 设置提示的小于三角位置
        zoomButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] xy = new int[2];
                getZoomButton(WbsMonitorActivity.this).getLocationInWindow(xy);
                int width = getZoomButton(WbsMonitorActivity.this).getWidth();
                // The tip arrow points at the horizontal centre of the button. For example, left
                // 100 and width 60 give x = 130. It is recomputed on every layout pass because the
                // button may move.
                getMainTip(WbsMonitorActivity.this).setTriangleTopPositionInWindow(xy[0] + width / 2, xy[1]);
            }
        });
        talkButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The sub tip arrow is positioned only while the talk button is visible, so a
                // hidden button never moves the arrow.
                if (getTalkButton(WbsMonitorActivity.this).getVisibility() == View.VISIBLE) {
                    int[] xy = new int[2];
                    getTalkButton(WbsMonitorActivity.this).getLocationInWindow(xy);
                    int width = getTalkButton(WbsMonitorActivity.this).getWidth();
                    getSubTip(WbsMonitorActivity.this).setTriangleTopPositionInWindow(xy[0] + width / 2, xy[1]);
                }
            }
        });
        // 左侧事件
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                if (StringUtils.contains(SearchDevApActivity.class.getSimpleName(), getCurrentDevice(WbsMonitorActivity.this))) {
                    DataCenter.getInstance().setLastLoginType(1);
                    startActivity(new Intent(WbsMonitorActivity.this, MainActivity.class));
                }
                // finish runs on both paths. MainActivity is started first only when the check
                // above passes.
                finish();
            }
        });
        // 右侧事件
        titleBar.setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onRightClick() {
                // The device id and channel index are stored before the page opens. The settings
                // page opens only when the resulting device id is not empty.
                DataCenter.getInstance().setCurrentDevId(getChannelNames(WbsMonitorActivity.this)[getWindows(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()].getWindowIndex()]);
                DataCenter.getInstance().setChannelIndex(getSplitFlags(WbsMonitorActivity.this)[getWindows(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()].getWindowIndex()]);
                if (!com.lib.sdk.bean.StringUtils.isStringNULL(DataCenter.getInstance().getCurrentDevId())) {
                    openPage(WbsMonitorActivity.this, WbsDevSettingActivity.class);
                }
            }
        });
        titleBar.setSecondRightTvClick(new XTitleBar.SecondRightClickListener() {
            @Override
            public void onSecondRightClick() {
                // This follows the same rule as the right button, but leads to the scene page.
                DataCenter.getInstance().setCurrentDevId(getChannelNames(WbsMonitorActivity.this)[getWindows(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()].getWindowIndex()]);
                DataCenter.getInstance().setChannelIndex(getSplitFlags(WbsMonitorActivity.this)[getWindows(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()].getWindowIndex()]);
                if (!com.lib.sdk.bean.StringUtils.isStringNULL(DataCenter.getInstance().getCurrentDevId())) {
                    openScreen(WbsMonitorActivity.this, IOTSceneSetActivity.class);
                }
            }
        });
        secondaryTitleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                // Back on the secondary bar stops rotation only in landscape. In portrait it does
                // nothing.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    getRotationHelper(WbsMonitorActivity.this).stopRotation(WbsMonitorActivity.this, true);
                }
            }
        });
        backIcon = findViewById(R.id.iv_monitor_title_bar_set);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshWindows(WbsMonitorActivity.this);
                // DataCenter is updated even when the window is not configurable. Only the page
                // opening depends on isConfigurable.
                DataCenter.getInstance().setCurrentDevId(getChannelNames(WbsMonitorActivity.this)[getWindows(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()].getWindowIndex()]);
                DataCenter.getInstance().setChannelIndex(getSplitFlags(WbsMonitorActivity.this)[getWindows(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()].getWindowIndex()]);
                if (getWindows(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()].isConfigurable()) {
                    openLauncher(WbsMonitorActivity.this, WbsDevSettingActivity.class);
                }
            }
        });
        scaleTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //全屏显示与自适应显示切换
                refreshWindows(WbsMonitorActivity.this);
                // Mode 0 switches to 1 (full screen). Any other stored value switches back to 0
                // (adaptation).
                int fullScreenDisplay = SharedPrefsHelper.getInstance(WbsMonitorActivity.this).getInt("full_screen_display_mode", 0);
                if (fullScreenDisplay == 0) {
                    fullScreenDisplay = 1;
                    getStatusText(WbsMonitorActivity.this).setText(FunSDK.TS("TR_Full_Screen_Display"));
                } else {
                    fullScreenDisplay = 0;
                    getStatusText(WbsMonitorActivity.this).setText(FunSDK.TS("TR_Adaptation_Display"));
                }
                //保存状态
                SharedPrefsHelper.getInstance(WbsMonitorActivity.this)
                        .putInt("full_screen_display_mode", fullScreenDisplay);
                refreshChannelInfo(WbsMonitorActivity.this);
            }
        });
        // The adapter is built from channelAudioOn as it is at bind time.
        deviceChannelPresenter = new ChannelAudioAdapter(channelAudioOn);
        recyclerView.setAdapter(deviceChannelPresenter);
        progressRing.setOnUpdateViewListener(new RingProgressView.OnUpdateViewListener() {
            @Override
            public void onUpdateView() {
                // Each progress update copies the ring's cut times onto whichever window is
                // selected at that moment.
                getWindows(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()].setCutTimes(getProgressRing(WbsMonitorActivity.this).getCutTimes());
            }
        });
    }

    public final void applyWindowGroup(final int groupIndex) {
        // A negative groupIndex is treated as 0, so callers may pass -1 to mean the first group.
        final int selectIndex = groupIndex >= 0 ? groupIndex : 0;
        // The first index of the group is rounded down to a multiple of viewCount. For example,
        // with viewCount 4 and groupIndex 6 the group starts at 4, and with six devices
        // GroupViewNum is min(6 - 4, 4) = 2.
        final int fristWindowIndex = selectIndex / viewCount * viewCount;
        final int GroupViewNum = Math.min(deviceIds.length - fristWindowIndex, viewCount);

        int mWindowCount = GroupViewNum;
        int startIndex = fristWindowIndex;
        // 修改为单窗口模式
        if (isSplitMode) {
            multiWinLayout.setViewCount(1);
            multiWinLayout.setIsSupportSingleWndFling(true);
            mWindowCount = 1;
            startIndex = selectIndex;
        } else {
            multiWinLayout.setViewCount(viewCount);
            multiWinLayout.setIsSupportSingleWndFling(false);
        }
        // 生成窗口信息，并设置到 MultiWinLayout 中
        windows = new PlayWindow[mWindowCount];
        for (int i = 0; i < mWindowCount; i++) {
            if (i >= deviceIds.length) {
                break;
            }
            // Without reviewHandles, each player is created with handle -1.
            if (reviewHandles != null) {
                windows[i] = createPlayer(deviceIds[startIndex + i],
                        channelIds2[startIndex + i],
                        startIndex + i, reviewHandles[startIndex + i]);
            } else {
                windows[i] = createPlayer(deviceIds[startIndex + i],
                        channelIds2[startIndex + i],
                        startIndex + i, -1);
            }
            // 设置通道号及休眠状态显示
            if (channelIds != null && channelIds.length == deviceIds.length) {
                windows[i].setChannelId(channelIds[startIndex + i]);
                windows[i].getStateView().setNormalBg(R.drawable.ic_chn_state_sleep);
                windows[i].getStateView().setBottomText(FunSDK.TS("TR_Sleep"));
            }
            //设置码流
            if (streamTypes != null && (startIndex + i) < streamTypes.length) {
                windows[i].setStreamType(streamTypes[startIndex + i]);
                updateChannelState(startIndex + i, streamTypes[startIndex + i]);
            }
        }

        multiWinLayout.setWindows(windows);
        multiWinLayout.setOnMultiWndListener(this);
        multiWinLayout.setOnLoadNextGroupListener(windowListener);
        // 设置选中项
        int id = SharedPrefsHelper.getInstance(this).getInt("CUR_SELECTED_WND_ID" + deviceIds[0], 0);
        // The saved id is reused only inside the range tested here. Otherwise the position within
        // the group is selected; for example, selectIndex 6 with viewCount 4 selects 2.
        if (id >= startIndex && id <= startIndex + windows.length) {
            multiWinLayout.setSelected(id);
        } else {
            multiWinLayout.setSelected(selectIndex % viewCount);
        }
        // The globally current device and channel always follow the selected window, using its
        // window index into the full arrays rather than its position in the layout.
        DataCenter.getInstance().setCurrentDevId(deviceIds[windows[multiWinLayout.getSelectedId()].getWindowIndex()]);
        DataCenter.getInstance().setChannelIndex(channelIds[windows[multiWinLayout.getSelectedId()].getWindowIndex()]);
        updatePreviewVisibility();
        // Split mode sets up the grid and icons for 4 regardless of viewCount. Normal mode uses
        // viewCount.
        if (isSplitMode) {
            setupSplitGrid(4);
            updateSplitIcons(4);
        } else {
            updatePageSelection();
            updateSplitIcons(viewCount);
        }
        initExtraSurface();
    }

    public final void initScaleAndSensorViews() {
        zoomSeekBar = findViewById(R.id.sb_video_scale);
        verticalSeekBar = findViewById(R.id.sb_video_scale_vertical);
        zoomSeekBar.setOnScaleSeekBarListener(new XMScaleSeekBar.OnScaleSeekBarListener() {
            @Override
            public void onScaleChanged(int progress, boolean isHortizontal) {
                // Only horizontal scale changes zoom the selected window. Other changes from this
                // bar are ignored.
                if (isHortizontal) {
                    getPlaybackController(WbsMonitorActivity.this).setZoom(getWindows(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()], progress, getWindows(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()].getWindowIndex(), 1);
                }
            }
        });
        verticalSeekBar.setOnScaleSeekBarListener(new XMScaleSeekBar.OnScaleSeekBarListener() {
            @Override
            public void onScaleChanged(int progress, boolean isHortizontal) {
                // The vertical bar follows the same rule, so it zooms only when it reports a
                // horizontal change.
                if (isHortizontal) {
                    getPlaybackController(WbsMonitorActivity.this).setZoom(getWindows(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()], progress, getWindows(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()].getWindowIndex(), 1);
                }
            }
        });
        findViewById(R.id.iv_show_pip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshWindows(WbsMonitorActivity.this);
                resetPlayers(WbsMonitorActivity.this);
                // The current lens index is requested again after the windows and players are
                // reset.
                getPlaybackController(WbsMonitorActivity.this).requestLens(getChannelNames(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()], getPlaybackController(WbsMonitorActivity.this).getLensIndex(), 1, getWindows(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()].getWindowIndex());
            }
        });

        channelSpinner = findViewById(R.id.sp_select_extra_sensor);
        channelSpinner.setOnExtraSpinnerItemListener(new OnExtraSpinnerItemListener<Integer>() {
            @Override
            public void onExtraSpinnerItemSelected(int position, String title, Integer value) {
                // A value of -1 returns to the split view and leaves the spinner shown. Any other
                // value requests that lens and hides the spinner.
                if (value == -1) {
                    refreshSplit(WbsMonitorActivity.this);
                } else {
                    getPlaybackController(WbsMonitorActivity.this).requestLens(getChannelNames(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()], value, 1, getWindows(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()].getWindowIndex());
                    getChannelSpinner(WbsMonitorActivity.this).setVisibility(View.GONE);
                }
            }
        });
    }
}
