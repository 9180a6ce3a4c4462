package com.sydevia.activity.wbs.view;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.IntelliAlertAlarmBean;
import com.lib.sdk.bean.multi.OPMultiChannelSplit;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.DataCenter;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.PanoramaView;
import com.ui.controls.XTitleBar;
import com.xm.ui.widget.XMScaleSeekBar;
import com.xm.ui.widget.XMScaleVerticalSeekBar;
import com.sydevia.dialog.NumberPickDialog;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.RingProgressView;
import com.sydevia.widget.SplitRelativeLayout;
import com.sydevia.widget.SwitchFishEyeView;

import app.base.PermissionCheckActivity;
import app.core.util.CommonUtils;
import app.main.alarm.AlarmPlayer;
import app.main.channel.OnChannelChangeListener;
import app.main.channel.OnChannelSelectListener;
import app.main.listener.ChannelCallback;
import app.main.listener.ControlCallback;
import app.main.listener.DataCallback;
import app.main.listener.FileActionListener;
import app.main.listener.FishEyeFrameListener;
import app.main.listener.OnDeviceEventListener;
import app.main.listener.OnViewModeListener;
import app.main.module.panorama.listener.OnPanoramaListener;
import app.main.module.split.adapter.DeviceChannelPresenter;
import app.main.module.split.adapter.SplitWndAdapter;
import app.main.module.split.callback.SplitCallback;
import app.alarm.push.DeviceSleepManager;
import app.main.monitor.OrientationHelper;
import app.main.monitor.helper.CapabilityChecker;
import app.devicelist.share.ChannelWakeController;
import app.devicelist.share.DeviceEventListener;
import app.playback.AbstractVideoPlayer;
import app.main.player.window.PlayWindow;
import app.main.popup.SplitWndSelector;
import app.main.ptz.panel.PanelListener;
import app.misc.DeviceTypeUtil;
import app.page.model.PageItem;
import app.sdk.core.api.cache.CacheUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 监控界面
 */
public class WbsMonitorActivity extends PermissionCheckActivity implements ButtonCheck.OnCheckedListener,
        MultiWinLayout.OnSelectListener, OnDeviceEventListener, DataCallback, OnViewModeListener, ChannelCallback,
        CompoundButton.OnCheckedChangeListener, OnChannelChangeListener, OnChannelSelectListener,
        FishEyeFrameListener, FileActionListener, ControlCallback, SplitCallback, View.OnLongClickListener,
        PanelListener.OnPanelActionListener, CapabilityChecker.Listener, DeviceEventListener.Callback,
        OrientationHelper.Listener, OnPanoramaListener, AbstractVideoPlayer.StatusListener,
        SplitRelativeLayout.OnSplitListener {

    public IntelliAlertAlarmBean alarmConfig;
    public PlayWindow[] windows;
    public FrameLayout videoContainer;
    public DeviceChannelPresenter deviceChannelPresenter;
    public MultiWinLayout multiWinLayout;
    public boolean[] channelAudioOn;
    public LinearLayout scrControlsLayout;
    public ButtonCheck soundButton;
    public View singleSplitView;
    public Map<String, Boolean> channelStates;
    public SplitWndSelector fishEyeController;
    public SplitWndAdapter leftSideBar;
    public SplitWndAdapter rightSideBar;
    public RingProgressView progressRing;
    public ButtonCheck intercomButton;
    public SplitRelativeLayout splitLayout;
    public boolean isSplitMode;
    public ButtonCheck autoButton;
    public NumberPickDialog numberPickDialog;
    public int splitWindowCount;
    public ButtonCheck landSoundButton;
    public int splitPageSize;
    public RingProgressView bufferRing;
    public PanoramaView panoramaView;
    public AlarmPlayer alarmPlayer;
    public OPMultiChannelSplit splitConfig;
    public ButtonCheck alarmButton;
    public BtnColorBK popupCloseButton;
    public XTitleBar titleBar;
    public ImageView settingsIcon;
    public XTitleBar secondaryTitleBar;
    public RelativeLayout operateBar;
    public boolean isPreviewStarted;
    public LinearLayout bottomBar;
    public RecyclerView recyclerView;
    public TextView titleText;
    public XMScaleSeekBar zoomSeekBar;
    public XMScaleVerticalSeekBar verticalSeekBar;
    public WbsMonitorBottomFragment bottomFragment;
    public DeviceSleepManager rotationHelper;
    public ChannelWakeController channelStateManager;
    public String[] deviceIds;
    public CapabilityChecker capabilityChecker;
    public int[] channelIds;
    public OrientationHelper orientationHelper;
    public LinearLayout bottomLayout;
    public SwitchFishEyeView fishEyeView;
    public HandleConfigData<Object> configData;
    public boolean isManualAlarmOn;
    public int viewCount = 4;
    public boolean fullScreen = false;
    public float aspectRatio = 16f / 9f;
    /**
     * Bound to the looper of the thread that constructs the activity.
     */
    public final Handler mainHandler = new Handler();
    public Handler delayHandler = new Handler(Looper.myLooper());
    public int selectedPage = 0;
    public int networkType = -1;
    public List<Integer> splitChannels = new ArrayList<>();

    /**
     * 显示分屏选择弹窗
     */
    public final void showSplitPopup() {
        // The popup is built once and reused; later calls only refresh which split option is
        // highlighted.
        if (fishEyeController == null) {
            SplitWndSelector.Builder builder = new SplitWndSelector.Builder(this);
            builder.setContentView(createSplitPopupView());
            builder.setSize(-1, -2);
            fishEyeController = builder.build();
        }
        if (fishEyeController != null) {
            SplitWndAdapter fourSplitAdapter = leftSideBar;
            if (fourSplitAdapter != null) {
                fourSplitAdapter.setChannel(windows[multiWinLayout.getSelectedId()].getWindowIndex());
                // In split mode the highlight follows splitWindowCount, otherwise viewCount.
                if (isSplitMode) {
                    leftSideBar.setFourSplitSelected(splitWindowCount == 4);
                } else {
                    leftSideBar.setFourSplitSelected(viewCount == 4);
                }
            }
            SplitWndAdapter nineSplitAdapter = rightSideBar;
            if (nineSplitAdapter != null) {
                nineSplitAdapter.setChannel(windows[multiWinLayout.getSelectedId()].getWindowIndex());
                if (isSplitMode) {
                    rightSideBar.setNineSplitSelected(splitWindowCount == 9);
                } else {
                    rightSideBar.setNineSplitSelected(viewCount == 9);
                }
            }
            View view = singleSplitView;
            if (view != null) {
                if (isSplitMode) {
                    view.setSelected(splitWindowCount == 1);
                } else {
                    view.setSelected(viewCount == 1);
                }
            }
            if (fullScreen) {
                scrControlsLayout.getHeight();
                // 按通道数量决定弹窗高度
                int rows = channelIds.length / 16;
                int popupHeight;
                if (rows <= 1) {
                    popupHeight = CommonUtils.dp2px(this, 170.0F);
                } else if (rows <= 2) {
                    popupHeight = CommonUtils.dp2px(this, 220.0F);
                } else if (rows <= 3) {
                    popupHeight = CommonUtils.dp2px(this, 270.0F);
                } else {
                    popupHeight = CommonUtils.dp2px(this, 320.0F);
                }
                fishEyeController.getPopupWindow().setHeight(popupHeight);
                LinearLayout layout = (LinearLayout) findViewById(com.mobile.lite.R.id.monitor_controls_layout_scr);
                // Centres a popup of screenWidth under the anchor: a 1920px-wide layout with
                // screenWidth 1080 gives an x offset of 420.
                int offsetX = (layout.getWidth() - screenWidth) / 2;
                // A negative result moves the popup up from the anchor by half the combined
                // screenWidth and popup height.
                int offsetY = (layout.getPaddingBottom() - screenWidth - popupHeight) / 2;
                fishEyeController.getPopupWindow().setWidth(screenWidth);
                fishEyeController.showAsDropDown(layout, offsetX, offsetY);
                popupCloseButton.setVisibility(View.GONE);
            } else {
                LinearLayout layout = (LinearLayout) findViewById(com.mobile.lite.R.id.monitor_controls_layout);
                // Fallback height, used only while the bottom fragment has no view; the 10px
                // margin matches the y offset at the drop-down call below.
                int restHeight = screenHeight - titleBar.getHeight() - operateBar.getHeight() - videoContainer.getHeight()
                        - bottomBar.getHeight() - layout.getHeight() - 10;
                int popupHeight = bottomFragment.getView() != null ? bottomFragment.getView().getHeight() - 10
                        : restHeight;
                fishEyeController.getPopupWindow().setHeight(popupHeight);
                fishEyeController.getPopupWindow().setWidth(screenWidth);
                fishEyeController.showAsDropDown(layout, 0, 10);
                popupCloseButton.setVisibility(View.VISIBLE);
            }
        }
    }

    // 重置 channel 的相关变量
    public final void resetChannel(int channel) {
        windows[channel].resetZoom();
        // stopRecord is always called here; the progress rings stop when it returns null or
        // recording is no longer active.
        if (windows[channel].stopRecord() == null || !windows[channel].isRecordingActive()) {
            progressRing.stopAnimation();
            bufferRing.stopAnimation();
            windows[channel].setRecording2(false);
        }
    }

    // 设为单分屏状态
    public final void setSingleMode() {
        // With a single device id, single-split mode is refused with a toast and nothing changes.
        if (deviceIds.length == 1) {
            Toast.makeText(getApplication(), FunSDK.TS("Direct_Link_Not_Support"), Toast.LENGTH_SHORT).show();
            return;
        }

        // The fish-eye view is detached even when already in single mode; it is added back only
        // after the windows are rebuilt.
        videoContainer.removeView(fishEyeView);

        if (viewCount == 1) {
            return;
        }

        viewCount = 1;

        if (bottomFragment.isIntercomVisible()) {
            autoButton.setBtnValue(0);
            bottomFragment.showFunctionPanel(false);
        }

        windows[multiWinLayout.getSelectedId()].resetZoom();
        // Read before resetWindows and passed to applyWindowGroup, so the single window shows the
        // channel that was selected.
        int selectedIndex = windows[multiWinLayout.getSelectedId()].getWindowIndex();

        resetWindows();
        multiWinLayout.setViewCount(viewCount);
        applyWindowGroup(selectedIndex);

        for (AbstractVideoPlayer window : windows) {
            if (viewCount == 4) {
                window.setVRDoubleClickEnable2(false);
            } else {
                window.setVRDoubleClickEnable2(true);
            }
        }

        addFishEyeView();

        // -1 excludes no window, so every window's audio state is refreshed, or only the selected
        // one when audio is on with single selection.
        applyPermissionsExcept(-1);

        updateSplitIcons(viewCount);

        if (fullScreen) {
            enterLandscapeLayout();
        }
        bottomFragment.setDeviceAndChannel(
                deviceIds[windows[multiWinLayout.getSelectedId()].getWindowIndex()],
                channelIds[windows[multiWinLayout.getSelectedId()].getWindowIndex()]);

        refreshSplitLayout();
        updateDeviceTitle(multiWinLayout.getSelectedId());
        refreshWindow(multiWinLayout.getSelectedId());

        if (viewCount == 4 && channelAudioOn != null && channelAudioOn.length > 1) {
            recyclerView.setVisibility(View.VISIBLE);

        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    public final void updateExtraLayoutSize() {
        ViewGroup.LayoutParams layoutParams = ((ViewGroup) findViewById(com.mobile.lite.R.id.fl_extra_layout))
                .getLayoutParams();
        RelativeLayout.LayoutParams seekBarParams = (RelativeLayout.LayoutParams) zoomSeekBar.getLayoutParams();
        if (fullScreen) {
            int height = screenHeight;
            // 0.4 and 0.225 keep a 16:9 box: a 1080px side gives 432 by 243. Full screen scales
            // from screenHeight, otherwise from screenWidth.
            layoutParams.width = (int) (height * 0.4);
            layoutParams.height = (int) (height * 0.225);
            seekBarParams.setMargins(0, 0, 0, CommonUtils.dp2px(this, 20.0F));
        } else {
            int width = screenWidth;
            layoutParams.width = (int) (width * 0.4);
            layoutParams.height = (int) (width * 0.225);
            seekBarParams.setMargins(0, 0, 0, 0);
        }
    }

    /**
     * 开启手动报警，到时后自动关闭
     */
    public final void startManualAlarm() {
        sendManualAlarm(true);
        IntelliAlertAlarmBean bean = alarmConfig;
        // Duration is in seconds: a Duration of 30 gives 30000 ms. Without an alarm config the
        // alarm lasts 10000 ms.
        int duration = bean != null ? bean.Duration * 1000 : 10000;
        alarmPlayer.start();
        // After the duration, the alarm flag, sound, check box and button are all reset. The
        // runnable runs on the looper delayHandler was created on.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WbsMonitorActivity.setManualAlarmOn(WbsMonitorActivity.this, false);
                WbsMonitorActivity.getAlarmPlayer(WbsMonitorActivity.this).stop();
                WbsMonitorActivity.getAlarmCheckBox(WbsMonitorActivity.this).setChecked(false);
                WbsMonitorActivity.getAlarmButton(WbsMonitorActivity.this).setBtnValue(0);
            }
        }, duration);
        // The button shows the alarm as on immediately; the delayed runnable sets it back to 0.
        alarmButton.setBtnValue(1);
    }

    @Override
    public void onPtzControl(int command, boolean stop) {
        windows[multiWinLayout.getSelectedId()].ptzControl(command, stop);
    }

    @Override
    public void onNumberPicked(int screenIndex, int channelIndex, boolean flip) {
        windows[multiWinLayout.getSelectedId()].getPanel().updateChannelState(screenIndex, channelIndex, flip);
        numberPickDialog.dismiss();
    }

    /**
     * 按当前分屏数重新计算页数并标记当前页
     */
    public final void updatePageSelection() {
        boolean[] pages = channelAudioOn;
        // With no page array nothing is recomputed and the presenter is not updated.
        if (pages != null) {
            int start = 0;
            Arrays.fill(pages, false);

            int channelCount = viewCount;

            // In split mode a single window means one channel per page, and the current page is
            // found from the first split channel.
            if (isSplitMode) {
                if (splitLayout.isSingleWnd()) {
                    channelCount = 1;
                }
                OPMultiChannelSplit config = this.splitConfig;
                if (config != null && config.getSplitChannel().length > 0) {
                    start = this.splitConfig.getSplitChannel()[0];
                }
            } else {
                start = windows[0].getWindowIndex();
            }

            String[] ids = this.deviceIds;
            // Page count rounds up: 10 devices at 4 per page gives 2 full pages plus 1, so 3
            // entries.
            int pageCount = ids.length / channelCount;

            if (ids.length % channelCount == 0) {
                channelAudioOn = new boolean[pageCount];
            } else {
                channelAudioOn = new boolean[pageCount + 1];
            }

            // The start channel is divided by the page size to find the page: start 5 with 4 per
            // page is page 1. The bounds check skips marking when start is past the last page.
            int currentPage = start / channelCount;
            boolean[] newPages = channelAudioOn;

            if (currentPage < newPages.length) {
                newPages[currentPage] = true;
            }

            DeviceChannelPresenter presenter = deviceChannelPresenter;
            if (presenter != null) {
                presenter.applyChannelAudio(channelAudioOn);
            }
        }
    }

    /**
     * 发送手动报警开关命令
     */
    public final void sendManualAlarm(boolean enable) {
        // The control body holds a session id and an OPRemoteCtrl object whose msg is 0x1 to
        // enable or 0x0 to disable. A JSONException means the command is not sent.
        org.json.JSONObject object = new org.json.JSONObject();
        try {
            object.put("SessionId", "0x000001");
            org.json.JSONObject ctrlObject = new org.json.JSONObject();
            ctrlObject.put("Type", "ManuIntelAlarm");
            if (enable) {
                ctrlObject.put("msg", "0x1");
            } else {
                ctrlObject.put("msg", "0x0");
            }
            ctrlObject.put("P1", "0x0");
            ctrlObject.put("P2", "0x0");
            object.put("OPRemoteCtrl", ctrlObject);
            FunSDK.DevCmdGeneral(getUserId(), getDevId(), 4000, "OPRemoteCtrl", -1, 4096,
                    object.toString().getBytes(), 8000, 0);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPanoramaRefresh() {
        panoramaView.refresh();
    }

    @Override
    public void onSplitWndChanged(boolean single, int index) {
        prepareSplitSwitch();
        if (this.splitConfig == null) {
            return;
        }
        int nextCount = 1;
        // Only indices that are non-negative and either past the page size or inside splitChannels
        // are handled here; any other index falls through to the fallback at the end of the
        // method.
        if (index >= 0 && (index >= splitPageSize || index <= splitChannels.size() - 1)) {
            if (index >= splitPageSize) {
                // Reduces index to its position within one page, in effect index modulo
                // splitPageSize: with pages of 4, index 10 becomes 2.
                while (true) {
                    int pageSize = splitPageSize;
                    if (index < pageSize) {
                        break;
                    }
                    index -= pageSize;
                }
                // After the reduction, the data centre's channel index changes only for positions
                // strictly between 0 and the last entry of splitChannels.
                if (index > 0 && index < splitChannels.size() - 1) {
                    DataCenter.getInstance().setChannelIndex(splitChannels.get(index).intValue());
                }
            } else {
                DataCenter.getInstance().setChannelIndex(splitChannels.get(index).intValue());
            }
            // Single-window switch: the chosen channel becomes the only split channel, and any
            // active recording on the selected window is stopped first.
            if (single) {
                this.splitConfig.setSplitChannel(new int[]{splitChannels.get(index).intValue()});
                splitLayout.setCurrentChn(new int[]{splitChannels.get(index).intValue()});
                splitPageSize = splitWindowCount;
                if (windows[multiWinLayout.getSelectedId()].isRecordingActive()) {
                    windows[multiWinLayout.getSelectedId()].stopRecord();
                    progressRing.stopAnimation();
                    bufferRing.stopAnimation();
                    windows[multiWinLayout.getSelectedId()].setRecording2(false);
                }
                this.splitConfig.setSplitWinType(1);
                OPMultiChannelSplit config = this.splitConfig;
                // The channel number is taken from the split channel array just set, so it is 1
                // here.
                config.setChannelNumber(config.getSplitChannel().length);
                refreshSplitState(true);
                windows[multiWinLayout.getSelectedId()].setSplitChannels(this.splitConfig.getSplitChannel());
                // The split configuration is always sent to deviceIds[0], whichever window is
                // selected.
                FunSDK.DevCmdGeneral(getUserId(), deviceIds[0], 2142, "OPMultiChannelSplit", -1, 5000,
                        HandleConfigData.getSendData("OPMultiChannelSplit", "0x00000002", this.splitConfig).getBytes(),
                        0, 0);
                SDBDeviceInfo info = DataCenter.getInstance().getDeviceInfo(DataCenter.getInstance().getCurrentDevId());
                if (info != null) {
                    titleBar.setTitleText(info.getDevName() + "(" + FunSDK.TS("TR_CHANNEL") + " "
                            + (DataCenter.getInstance().getCurrentChannel() + 1) + ")");
                    secondaryTitleBar.setTitleText(info.getDevName() + "(" + FunSDK.TS("TR_CHANNEL") + " "
                            + (DataCenter.getInstance().getCurrentChannel() + 1) + ")");
                }
                bottomFragment.setDeviceAndChannel(DataCenter.getInstance().getCurrentDevId(),
                        DataCenter.getInstance().getCurrentChannel());
                windows[multiWinLayout.getSelectedId()].setChannel(DataCenter.getInstance().getCurrentChannel());
                onDeviceChanged(DataCenter.getInstance().getCurrentDevId());
                updateSplitWndType(1);
                if (splitLayout.isSingleWnd() != single) {
                    splitLayout.setmIsSingleWnd(single);
                }
                refreshSplitLayout();
                if (bottomFragment.isIntercomVisible()) {
                    autoButton.setBtnValue(0);
                    bottomFragment.showFunctionPanel(false);
                }
                windows[multiWinLayout.getSelectedId()].resetZoom();
            } else {
                // The next split count cycles 1 to 4 to 9; from 9, nextCount stays at its initial
                // 1. splitPageSize keeps the count being left.
                int currentCount = splitWindowCount;
                if (currentCount == 1) {
                    splitPageSize = 1;
                    nextCount = 4;
                } else if (currentCount == 4) {
                    splitPageSize = 4;
                    nextCount = 9;
                } else {
                    splitPageSize = 9;
                }
                // Aligns the start channel down to a page boundary for the new count: window index
                // 6 with nextCount 4 gives 4, so 4..7 play.
                int start = windows[0].getWindowIndex() / nextCount * nextCount;
                playSplitPage(nextCount, channelIds.length - start, start);
            }
            return;
        }
        // Fallback when the index is out of range: the first split channel becomes the current
        // channel.
        splitLayout.setDoubleClickBack(!single);
        DataCenter.getInstance().setChannelIndex(splitChannels.get(0).intValue());
    }

    public final void refreshWindow(int index) {
        // Indices at or past the device count are ignored; exceptions while switching panels are
        // only logged.
        if (index >= deviceIds.length) {
            return;
        }
        try {
            if (windows[index].getPanel() != null) {
                hideControlPanels();
                showControlPanel(index);
            } else if (bottomFragment != null) {
                bottomFragment.setControlPanelEnabled(windows[index].getWindowIndex(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按窗口的声音状态刷新声音按钮
     */
    public final void applyChannelPermission(PlayWindow window) {
        if (window == null) {
            return;
        }
        // Windows that are not playing keep their audio state and buttons untouched.
        if (!window.isPlaying()) {
            return;
        }
        String devId = window.getDeviceId();
        int channel = window.getChannel();
        // Buttons change only for the selected window; every playing window gets its audio state
        // set. Audio state 0 pairs with button value 1.
        boolean isSelected = windows[multiWinLayout.getSelectedId()].getWindowIndex() == window.getWindowIndex();
        Map<String, Boolean> map = channelStates;
        if (map == null) {
            if (getAudioState(devId, channel, window.getWindowIndex()) == 0 && multiWinLayout.isAudioOn()) {
                if (isSelected) {
                    soundButton.setBtnValue(1);
                    landSoundButton.setBtnValue(1);
                }
                window.setAudioState(0);
            } else {
                if (isSelected) {
                    soundButton.setBtnValue(0);
                    landSoundButton.setBtnValue(0);
                }
                window.setAudioState(1);
            }
        } else {
            // Keys join the device id and window index; a missing entry counts as false, so that
            // window is muted.
            Boolean state = map.get(devId + window.getWindowIndex());
            if ((state == null ? Boolean.FALSE : state) && multiWinLayout.isAudioOn()) {
                if (isSelected) {
                    soundButton.setBtnValue(1);
                    landSoundButton.setBtnValue(1);
                }
                window.setAudioState(0);
            } else {
                if (isSelected) {
                    soundButton.setBtnValue(0);
                    landSoundButton.setBtnValue(0);
                }
                window.setAudioState(1);
            }
        }
    }

    public final void updateDeviceTitle(int index) {
        if (index >= deviceIds.length) {
            return;
        }
        try {
            SDBDeviceInfo info = DataCenter.getInstance().getDeviceInfo(deviceIds[windows[index].getWindowIndex()]);
            if (info != null) {
                ImageView rightBtn = titleBar.getRightBtn();
                boolean hasPermissionModifyConfig = info.hasPermissionModifyConfig();
                int visible = 0;
                // visible is 0, the value of View.VISIBLE. The settings icon below uses INVISIBLE,
                // so it keeps its space when hidden.
                rightBtn.setVisibility(!hasPermissionModifyConfig ? View.GONE : View.VISIBLE);
                secondaryTitleBar.getRightBtn().setVisibility(!info.hasPermissionModifyConfig() ? View.GONE : View.VISIBLE);
                settingsIcon.setVisibility(!info.hasPermissionModifyConfig() ? View.INVISIBLE : View.VISIBLE);
                titleBar.setTitleText(info.getDevName() + "(" + FunSDK.TS("TR_CHANNEL") + " "
                        + (windows[index].getWindowIndex() + 1) + ")");
                secondaryTitleBar.setTitleText(info.getDevName() + "(" + FunSDK.TS("TR_CHANNEL") + " "
                        + (windows[index].getWindowIndex() + 1) + ")");
                if (DeviceTypeUtil.checkDeviceType(info.st_7_nType)) {
                    titleBar.setSecondRightIvVisible(!info.hasPermissionModifyConfig() ? View.GONE : visible);
                } else {
                    titleBar.setSecondRightIvVisible(View.GONE);
                }
                // The intercom button is only hidden here, never shown again.
                if (!DataCenter.getInstance().hasIntercomPermission(info.getSN())) {
                    intercomButton.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void applyPermissionsExcept(int excludeIndex) {
        // When audio is on with single selection, only the selected window is refreshed and
        // excludeIndex is not used.
        if (!multiWinLayout.isAudioOn() || !multiWinLayout.isSingleSelection()) {
            for (int i = 0; i < windows.length; i++) {
                if (excludeIndex != i) {
                    applyChannelPermission(windows[i]);
                }
            }
            return;
        }
        applyChannelPermission(windows[multiWinLayout.getSelectedId()]);
    }

    @Override
    public void onModeChanged(boolean enabled) {}

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onWndTouch(View view, MotionEvent event) {}

    @Override
    public void onDataReceived(int msgId, int param, byte[] data) {}

    @Override
    public boolean isAutoPlay() {
        return true;
    }

    @Override
    public void onPageAdded(PageItem item) {}

    @Override
    public void onPageRemoved(PageItem item) {}

    @Override
    public void onPageChanged(boolean selected, PageItem item) {}

    public class RotationObserver extends ContentObserver {

        public ContentResolver contentResolver = WbsMonitorActivity.this.getContentResolver();

        public RotationObserver(Handler handler) {
            super(handler);
        }

        public void registerObserver() {
            // false: only changes to the auto-rotate setting URI itself are reported, not its
            // descendants.
            contentResolver.registerContentObserver(
                    Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                    false,
                    this
            );
        }

        public void unregisterObserver() {
            contentResolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Rotation changes are applied on mainHandler, which a network change can clear before
            // they run.
            WbsMonitorActivity.this.mainHandler.post(() -> {
                if (DeviceSleepManager.getOrientation() == 1) {
                    WbsMonitorActivity.getRotationHelper(WbsMonitorActivity.this).setPortrait(WbsMonitorActivity.this);
                } else {
                    WbsMonitorActivity.getRotationHelper(WbsMonitorActivity.this)
                            .setLandscape(WbsMonitorActivity.this, true);
                    WbsMonitorActivity.setLoadingSplit(WbsMonitorActivity.this, false);
                    WbsMonitorActivity.refreshPlayers(WbsMonitorActivity.this);
                }
            });
        }
    }

    public class NetworkChangeReceiver extends BroadcastReceiver {

        public boolean isFirstRun = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored while this activity is not the top one.
            if (!CommonUtils.isActivityOnTop(context, WbsMonitorActivity.class.getName())) {
                return;
            }

            // Drops every pending runnable on mainHandler, including ones posted by
            // RotationObserver, so only the latest network change is handled.
            WbsMonitorActivity.this.mainHandler.removeCallbacksAndMessages(null);
            WbsMonitorActivity.this.mainHandler.post(() -> {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                if (connectivityManager == null) {
                    return;
                }

                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo == null) {
                    Toast.makeText(getApplicationContext(), FunSDK.TS("network_not_connected"), Toast.LENGTH_SHORT).show();
                    return;
                }

                WbsMonitorActivity.setNetworkType(WbsMonitorActivity.this, networkInfo.getType());
                // The first delivery only records the network type; reloading or stopping playback
                // starts from the second delivery on.
                if (isFirstRun) {
                    isFirstRun = false;
                    return;
                }

                if (networkInfo.isConnected() && networkInfo.isAvailable()) {
                    int channel = WbsMonitorActivity.getChannelIndexes(WbsMonitorActivity.this)[0];

                    // With a valid cache for the first channel, the first window stops and the
                    // selected device is logged out instead of reloading all windows.
                    if (CacheUtils.isCacheValid(channel)) {
                        WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[0].stopPlay();
                        FunSDK.DevLogout(-1, WbsMonitorActivity.getChannelNames(WbsMonitorActivity.this)
                                [WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()], 0);
                        WbsMonitorActivity.getRotationHelper(WbsMonitorActivity.this)
                                .setLandscape(WbsMonitorActivity.this, true);
                        return;
                    }
                    WbsMonitorActivity.reloadWindows(WbsMonitorActivity.this);
                    // The page is reset to -1 after reloading.
                    WbsMonitorActivity.setCurrentPage(WbsMonitorActivity.this, -1);
                } else {
                    Toast.makeText(getApplicationContext(),
                            FunSDK.TS("network_not_connected"), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
