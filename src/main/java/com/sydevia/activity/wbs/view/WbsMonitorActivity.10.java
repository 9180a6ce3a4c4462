package com.sydevia.activity.wbs.view;

import android.content.ContentResolver;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.lib.FunSDK;
import com.lib.sdk.bean.GeneralLocationBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.multi.OPMultiChannelSplit;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.controls.ButtonCheck;
import com.ui.controls.PanoramaView;
import com.ui.controls.XTitleBar;
import com.xm.ui.widget.XMScaleSeekBar;
import com.xm.ui.widget.XMScaleVerticalSeekBar;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.RingProgressView;
import com.sydevia.widget.SplitRelativeLayout;
import com.sydevia.widget.SwitchFishEyeView;

import app.base.PermissionCheckActivity;
import app.base.prefs.SharedPrefsHelper;
import app.core.channel.OnChannelChangeListener;
import app.core.channel.OnChannelSelectListener;
import app.core.device.DeviceListener;
import app.alarm.push.DeviceSleepManager;
import app.alarm.push.DeviceStatus;
import app.devicelist.share.DeviceEventListener;
import app.core.device.info.ShareActionListener;
import app.core.device.info.SystemInfoManager;
import app.core.feature.lens.panorama.OnPanoramaListener;
import app.core.feature.lens.request.LensRequester;
import app.core.feature.monitor.callback.OnSplitCallback;
import app.core.feature.monitor.talk.TalkHandler;
import app.core.fisheye.SplitWndSelector;
import app.core.listener.ChannelCallback;
import app.core.listener.ControlCallback;
import app.core.listener.DataCallback;
import app.core.listener.FileActionListener;
import app.core.listener.FishEyeFrameListener;
import app.core.listener.OnDeviceEventListener;
import app.core.listener.OnViewModeListener;
import app.core.panel.control.PanelListener;
import app.playback.AbstractVideoPlayer;
import app.core.player.window.PlayWindow;
import app.sdk.device.common.util.CacheUtils;
import java.util.ArrayList;
import java.util.List;

public class WbsMonitorActivity extends PermissionCheckActivity implements ButtonCheck.OnCheckListener, MultiWinLayout.WindowSelectListener,
        OnDeviceEventListener, DataCallback, OnViewModeListener, ChannelCallback, CompoundButton.OnCheckedChangeListener,
        OnChannelChangeListener, OnChannelSelectListener, FishEyeFrameListener,
        FileActionListener, ControlCallback, OnSplitCallback, View.OnLongClickListener, PanelListener.OnPanelActionListener, ShareActionListener.Callback, DeviceEventListener.Callback, DeviceListener.Callback, OnPanoramaListener, AbstractVideoPlayer.StatusListener, SplitRelativeLayout.SplitChangeListener {
    public int viewCount = 4;
    public PlayWindow[] windows;
    public MultiWinLayout multiWinLayout;
    public boolean fullScreen;
    public int[] channelIds;
    public SplitRelativeLayout splitLayout;
    public SplitWndSelector fishEyeController;
    public SwitchFishEyeView fishEyeView;
    public String[] deviceIds;
    public int currentChannel = 0;
    public RingProgressView progressRing;
    public RingProgressView bufferRing;
    public boolean isFullScreen = false;
    public GeneralLocationBean locationBean;
    public boolean isSplitMode;
    public int splitWinType;
    public XTitleBar secondaryTitleBar;
    public WbsMonitorBottomFragment bottomFragment;
    public ButtonCheck btnZoomMode;
    public Button btnSnapshot;
    public ExtraSpinner<Integer> channelSpinner;
    public ShareActionListener capabilityChecker;
    //  聚焦变量
    public LensRequester extraFunctionManager;
    public OPMultiChannelSplit splitConfig;
    public FrameLayout videoContainer;
    public XMScaleSeekBar zoomSeekBar;
    public XMScaleVerticalSeekBar verticalSeekBar;
    public String currentDeviceSn;

    public PanoramaView panoramaView;
    public int[] reviewHandles;
    /**
     * A 16:9 ratio: 16 / 9 = 1.7777778.
     */
    public float aspectRatio = 1.7777778F;
    /**
     * Bound to the looper of the thread that constructs the activity.
     */
    public Handler delayHandler = new Handler(Looper.myLooper());
    public ImageView ivPtzIcon;
    public ImageView firstIcon;
    public ImageView ivTopIcon;
    public ImageView fourthIcon;
    public int channelOffset = 0;
    public List<Integer> selectedChannels = new ArrayList<>();
    public int lastSelectedId = -1;
    public int lastWindowMode;
    public LinearLayout controlsScrLayout;
    public LinearLayout bottomLayout2;
    public XTitleBar titleBar;
    public ImageView zoomIcon;
    public TextView titleText;
    public boolean dataHandled;
    public boolean fakeToggle = false;
    public int lastSplitMode = -1;

    /**
     * Watches the system auto-rotate setting and reapplies the orientation when it changes.
     */
    public class MyObserver extends ContentObserver {
        public ContentResolver mResolver;

        public MyObserver(Handler h) {
            super(h);
            mResolver = getContentResolver();
        }

        /**
         * With notifyForDescendants false, only the auto-rotate URI itself triggers onChange.
         */
        public void registerObserver() {
            // 注册一个uri，用来监听系统设置项
            mResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
        }

        public void unregisterObserver() {
            mResolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Work is posted to mainHandler so view changes run on its thread, whatever handler
            // was given to the constructor.
            WbsMonitorActivity.this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Rotation mode 1 forces landscape; any other value returns to portrait,
                    // clears split loading and refreshes the players.
                    if (DeviceSleepManager.getRotationMode() == 1) {
                        WbsMonitorActivity.getRotationHelper(WbsMonitorActivity.this).applyLandscape(WbsMonitorActivity.this);
                    } else {
                        WbsMonitorActivity.getRotationHelper(WbsMonitorActivity.this).applyPortrait(WbsMonitorActivity.this, true);
                        WbsMonitorActivity.setLoadingSplit(WbsMonitorActivity.this, false);
                        WbsMonitorActivity.refreshPlayers(WbsMonitorActivity.this);
                    }
                }
            });
        }
    }

    /**
     * Shows the focus seek bar and lens spinner only when the selected window's cached capability
     * flags allow multi-lens scaling. Each preference key is the flag name followed by the device
     * ID and channel.
     */
    public final void updateFocusControls() {
        // 检查视频窗口是否准备好
        if (!isWindowSplitReady()) {
            zoomSeekBar.setVisibility(View.GONE);
            verticalSeekBar.setVisibility(View.GONE);
            this.setViewVisibility2(R.id.iv_show_pip, View.GONE);
            return;
        }

        String devID = windows[multiWinLayout.getSelectedId()].getDeviceId();
        int chn = windows[multiWinLayout.getSelectedId()].getWindowIndex();
        boolean bVideo2 = SharedPrefsHelper.getPrefs(this).getBoolean("MultiLensTwoSensor" + devID + chn, false);
        SharedPrefsHelper.getPrefs(this).getBoolean("MultiLensThreeSensor" + devID + chn, false);
        boolean bScale2 = SharedPrefsHelper.getPrefs(this).getBoolean("SupportScaleTwoLens" + devID + chn, false);
        boolean bScale3 = SharedPrefsHelper.getPrefs(this).getBoolean("SupportScaleThreeLens" + devID + chn, false);
        // With neither scale flag set, the seek bars and PiP button are hidden and the lens count
        // is left unchanged.
        if (!bScale2 && !bScale3) {
            zoomSeekBar.setVisibility(View.GONE);
            verticalSeekBar.setVisibility(View.GONE);
            this.setViewVisibility2(R.id.iv_show_pip, View.GONE);
            return;
        }

        // Three lenses are used only when neither the two-sensor flag nor the two-lens scale flag
        // is set; given the check above, that means the three-lens scale flag alone.
        if (!bVideo2 && !bScale2) {
            extraFunctionManager.setLensCount(3);
        } else {
            extraFunctionManager.setLensCount(2);
        }


        // lensTexts and focusModes are parallel spinner arrays: each text pairs with the mode at
        // the same position, and -1 is the close-PiP entry, so both must keep the same length and
        // order.
        String[] lensTexts = new String[]{FunSDK.TS("TR_Near_Focus"), FunSDK.TS("TR_Far_Focus"), FunSDK.TS("TR_Close_PIP")};
        Integer[] focusModes = new Integer[]{0, 1, -1};

        // The sub count is reset only while the horizontal bar is hidden, so an open bar keeps its
        // scale; the three-lens case uses 19 steps instead of 7.
        if (zoomSeekBar.getVisibility() != View.VISIBLE && verticalSeekBar.getSubCount() != 0) {
            zoomSeekBar.setSubCount(7);
            verticalSeekBar.setSubCount(7);
        }
        extraFunctionManager.setLensRange(18);
        // Apply UI configuration based on the number of lenses.
        if (extraFunctionManager.getLensCount() == 3) {
            lensTexts = new String[]{FunSDK.TS("TR_Near_Focus"), FunSDK.TS("TR_Middle_Focus"), FunSDK.TS("TR_Far_Focus"), FunSDK.TS("TR_Close_PIP")};
            focusModes = new Integer[]{0, 1, 2, -1};

            if (zoomSeekBar.getVisibility() != View.VISIBLE && verticalSeekBar.getVisibility() != View.VISIBLE) {
                zoomSeekBar.setSubCount(19);
                verticalSeekBar.setSubCount(19);
            }

        }

        // Display UI with the configured settings.
        channelSpinner.setIsDarkMode(true);
        channelSpinner.setItems(lensTexts, focusModes, R.layout.adapter_extra_sensor_item);
        // Full screen uses the vertical bar and otherwise the horizontal one; the other bar keeps
        // its current visibility.
        if (isFullScreen) {
            verticalSeekBar.setVisibility(View.VISIBLE);
        } else {
            zoomSeekBar.setVisibility(View.VISIBLE);
        }
        int curMode = windows[multiWinLayout.getSelectedId()].getLensMode();


        // The PiP button is hidden when the lens mode is not 0 or the extra layout is already
        // shown.
        if (curMode != 0 || findViewById(R.id.fl_extra_layout).getVisibility() == View.VISIBLE) {
            this.setViewVisibility2(R.id.iv_show_pip, View.GONE);
        }
        extraFunctionManager.applyLensConfig(devID, curMode, chn);
    }

    /**
     * Starts or stops recording on the selected window, and refuses while the split layout is
     * still being prepared.
     */
    public final void toggleRecording() {
        // 检查分屏界面是否准备好
        if (isSplitMode && splitLayout != null && !splitLayout.isLayoutReady()) {
            Toast.makeText(this, FunSDK.TS("TR_Combined_Codec_Preview_Disable"), Toast.LENGTH_SHORT).show();
            return;
        }

        if (windows[multiWinLayout.getSelectedId()].isRecordingActive()) {
            // 当前正在录像，尝试停止
            if (windows[multiWinLayout.getSelectedId()].isRecordTimeout()) {
                currentDeviceSn = windows[multiWinLayout.getSelectedId()].stopRecord();
                // A null path from stopRecord leaves the rings and the recording flag unchanged.
                if (currentDeviceSn != null) {
                    // The notice image is shown only for .mp4 output.
                    if (currentDeviceSn.endsWith(".mp4"))
                        showNoticeImage(true, currentDeviceSn, "montage_notice");
                    progressRing.stopProgress();
                    bufferRing.stopProgress();
                    windows[multiWinLayout.getSelectedId()].setRecording2(false);
                    currentChannel = 2;
                }
            } else {
                Toast.makeText(getBaseContext(), FunSDK.TS("Minimum_recording_time"), Toast.LENGTH_SHORT).show();
            }
        } else {
            // 当前未录像，尝试开始
            boolean bRet = windows[multiWinLayout.getSelectedId()].startRecord(MyApplication.getRecordPath(windows[multiWinLayout.getSelectedId()].getDeviceId()));
            // The UI switches to recording only if startRecord reports success.
            if (bRet) {
                progressRing.startProgress();
                bufferRing.startProgress();
                windows[multiWinLayout.getSelectedId()].setRecording2(true);
            }
        }
    }

    @Override
    public void onZoomKey(int direction, boolean pressed) {
        // Only direction 8 (zoom out) and direction 9 (zoom in) are handled; pressed is passed
        // straight to the zoom control on both press and release.
        if (direction == 8) {
            //缩小
            windows[multiWinLayout.getSelectedId()].getZoomControl().setZoomOut(pressed);
        } else if (direction == 9) {
            //放大
            windows[multiWinLayout.getSelectedId()].getZoomControl().setZoomIn(pressed);
        }
    }

    public final void requestSystemInfo(String DevSN) {
        int[] chnlist = channelIds;
        // Iterates positions 0 to channelIds.length - 1, and those positions, not the values
        // stored in channelIds, are sent as the channel number.
        for (int chn = 0; chn < chnlist.length; chn++) {
            capabilityChecker.setSystemFunction(DevSN, chn, "ChannelSystemFunction", true);
            capabilityChecker.setSystemFunction(DevSN, chn, "SystemFunction", true);
            SystemInfoManager.getInstance().requestInfo(
                    DevSN,
                    chn,  // channelNo 通道号
                    new SystemInfoManager.SystemInfoCallback() {
                        @Override
                        public void onSystemInfo(int channelNo, SystemInfoBean systemInfoBean) {
                            // channelNo 通道号
                            if (channelNo == WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()) {
                                if (systemInfoBean != null) {
                                    WbsMonitorActivity.getBottomFragment(WbsMonitorActivity.this).updateFunctionViews();
                                }
                            }
                        }
                    }
            );
        }
    }


    public final void refreshFishEyeView() {
        // The view is detached first so it can be re-added without already having a parent; if the
        // selected window has changed, addFishEyeView builds it for the new player.
        videoContainer.removeView(fishEyeView);
        if (!fishEyeView.getPlayer().equals(windows[multiWinLayout.getSelectedId()])) {
            addFishEyeView();
        } else {
            videoContainer.addView(fishEyeView);
        }
        // The fisheye mode is applied only when the play state is 0, and 180 is checked before
        // 360.
        if (windows[multiWinLayout.getSelectedId()].getPlayState() == 0) {
            if (windows[multiWinLayout.getSelectedId()].isFish180()) {
                fishEyeView.showFish180();
            } else if (windows[multiWinLayout.getSelectedId()].isFish360()) {
                fishEyeView.showFish();
            }
        }

        // In landscape the fisheye switcher is pinned to the bottom-start corner.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);

            fishEyeView.setLayoutParams(layoutParams);
        }
        bottomFragment.updateFunctionViews();
    }

    @Override
    public void onLoadingStateChanged(boolean isLoading) {
        if (isLoading) {
            getSessionHelper().show();
        } else {
            getSessionHelper().dismiss();
        }
    }

    @Override
    public void onIconIndexChanged(int index) {
        // Acts only in single-window mode with ready monitor info; indexes outside 0 to 3 do
        // nothing.
        if (viewCount == 1 && bottomFragment != null && bottomFragment.getMonitorInfoBean().isReady()) {
            switch (index) {
                case 0:
                    firstIcon.setVisibility(View.VISIBLE);
                    firstIcon.startAnimation(createBlinkAnimation(firstIcon));
                    break;
                case 1:
                    ivTopIcon.setVisibility(View.VISIBLE);
                    ivTopIcon.startAnimation(createBlinkAnimation(ivTopIcon));
                    break;
                case 2:
                    ivPtzIcon.setVisibility(View.VISIBLE);
                    ivPtzIcon.startAnimation(createBlinkAnimation(ivPtzIcon));
                    break;
                case 3:
                    fourthIcon.setVisibility(View.VISIBLE);
                    fourthIcon.startAnimation(createBlinkAnimation(fourthIcon));
                    break;
            }
        }
    }


    @Override
    public void onChannelShift(int direction, int offset) {
        resubscribeChannels();
        if (direction == 0) {
            if (splitConfig.getSplitChannel().length == 1) {
                // selectedChannel holds the matching channel value, not its position. The shift
                // stops when there is no match or that value is 0; otherwise the entry at position
                // value - 1 becomes the single split channel.
                int selectedChannel = -1;
                // 检测分窗视频窗口位置对应的通道号
                for (int i = 0; i < channelIds.length; i++) {
                    if (channelIds[i] == splitConfig.getSplitChannel()[0]) {
                        selectedChannel = channelIds[i];
                        break;
                    }
                }
                // 已经是第一个通道号
                if (selectedChannel <= 0) return;
                splitConfig.setSplitChannel(new int[]{channelIds[selectedChannel - 1]});
                splitLayout.setCurrentChn(new int[]{channelIds[selectedChannel - 1]});
                DataCenter.getInstance().setChannelIndex(splitConfig.getSplitChannel()[0]);
            } else {
                if (splitConfig.getSplitChannel()[0] == channelIds[0]) return;
                // There is no backward move when the group already starts at channelIds[0].
                int selectedChannel = -1;
                // 检测分窗视频窗口位置对应的通道号
                for (int i = 0; i < channelIds.length; i++) {
                    if (channelIds[i] == splitConfig.getSplitChannel()[0]) {
                        selectedChannel = channelIds[i];
                        break;
                    }
                }
                // 已经是第一个通道号
                if (selectedChannel <= 0) return;
                selectedChannels.clear();
                // Builds the previous page of channels: when the group's first channel is past the
                // first page, it takes the splitWinType entries just before it. For example,
                // selectedChannel 6 with splitWinType 4 reads channelIds[2] to channelIds[5].
                if (selectedChannel > splitWinType - 1) {
                    for (int i = 0; i < splitWinType; i++) {
                        selectedChannels.add(channelIds[(selectedChannel - splitWinType) + i]);
                    }
                } else {
                    // Otherwise it falls back to the first page, capped by the channel count so
                    // that fewer than splitWinType channels never read past channelIds.
                    int ms = Math.min(channelIds.length, splitWinType);
                    for (int i = 0; i < ms; i++) {
                        selectedChannels.add(channelIds[i]);
                    }
                }
                // The group is copied into an int array for splitConfig and splitLayout, and
                // setChannelNumber records its possibly shortened length.
                int[] chs = new int[selectedChannels.size()];
                for (int i = 0; i < chs.length; i++) {
                    chs[i] = selectedChannels.get(i);
                }
                splitConfig.setSplitChannel(chs);
                splitLayout.setCurrentChn(chs);
                splitConfig.setChannelNumber(chs.length);
                DataCenter.getInstance().setChannelIndex(selectedChannels.get(0));
            }
        } else if (direction == 1) {
            if (splitConfig.getSplitChannel().length == 1) {
                // If the current channel is not in channelIds, selectedChannel stays -1 and the
                // move goes to channelIds[0].
                int selectedChannel = -1;
                // 检测分窗视频窗口位置对应的通道号
                for (int i = 0; i < channelIds.length; i++) {
                    if (channelIds[i] == splitConfig.getSplitChannel()[0]) {
                        selectedChannel = i;
                        break;
                    }
                }
                if (selectedChannel >= channelIds.length - 1) {
                    return;
                } else {
                    splitConfig.setSplitChannel(new int[]{channelIds[selectedChannel + 1]});
                    splitLayout.setCurrentChn(new int[]{channelIds[selectedChannel + 1]});
                    DataCenter.getInstance().setChannelIndex(splitConfig.getSplitChannel()[0]);
                }
            } else {
                // 获取当前通道组中的最后一个通道号
                int lastChannel = splitConfig.getSplitChannel()[splitConfig.getSplitChannel().length - 1];
                // There is no forward move when the group already ends at the last channel in
                // channelIds.
                if (lastChannel == channelIds[channelIds.length - 1]) {
                    return;
                } else {
                    int selectedChannel = -1;
                    // 检测分窗视频窗口位置对应的通道号
                    for (int i = 0; i < channelIds.length; i++) {
                        // Finds the position of the group's last channel using getChannelNumber()
                        // rather than the array length, so the two must agree; every
                        // setChannelNumber call below keeps them in step.
                        if (channelIds[i] == splitConfig.getSplitChannel()[splitConfig.getChannelNumber() - 1]) {
                            selectedChannel = i;
                            break;
                        }
                    }
                    if (selectedChannel >= channelIds.length - 1) return;
                    if (selectedChannels != null) {
                        selectedChannels.clear();
                    }
                    // Worked example with 10 channels and splitWinType 4: if the last channel is
                    // at position 5, four remain and positions 6 to 9 are used. If it is at
                    // position 7, only two remain, so ms is 2 and the group shrinks to positions 8
                    // and 9.
                    if (channelIds.length - selectedChannel - 1 >= splitWinType) {
                        for (int i = 0; i < splitWinType; i++) {
                            selectedChannels.add(channelIds[selectedChannel + 1 + i]);
                        }
                    } else {
                        int ms = Math.min(channelIds.length - selectedChannel - 1, splitWinType);
                        for (int i = 0; i < ms; i++) {
                            selectedChannels.add(channelIds[channelIds.length - ms + i]);
                        }
                    }
                    int[] chs = new int[selectedChannels.size()];
                    for (int i = 0; i < chs.length; i++) {
                        chs[i] = selectedChannels.get(i);
                    }
                    splitConfig.setSplitChannel(chs);
                    splitLayout.setCurrentChn(chs);
                    splitConfig.setChannelNumber(chs.length);
                    DataCenter.getInstance().setChannelIndex(selectedChannels.get(0));
                }
            }
        }
        onLoadingStateChanged(true);
        // 停止正在录像的
        if (windows[multiWinLayout.getSelectedId()].isRecordingActive()) {
            windows[multiWinLayout.getSelectedId()].stopRecord();
            progressRing.stopProgress();
            bufferRing.stopProgress();
            windows[multiWinLayout.getSelectedId()].setRecording2(false);
        }
        SDBDeviceInfo dev = DataCenter.getInstance().findDeviceInfo(DataCenter.getInstance().getCurrentDevId());
        if (dev != null) {
            // The channel index is 0-based, so 1 is added for display; both title bars get the
            // same text so either layout shows it.
            titleBar.setTitleText(dev.getDevName() + "(" + FunSDK.TS("TR_CHANNEL") + " " +
                    (DataCenter.getInstance().getChannelIndex() + 1) + ")");
            secondaryTitleBar.setTitleText(dev.getDevName() + "(" + FunSDK.TS("TR_CHANNEL") + " " +
                    (DataCenter.getInstance().getChannelIndex() + 1) + ")");
        }
        // 根据滚动的通道顺序去设置镜头序号
        windows[multiWinLayout.getSelectedId()].setLensIndexes(splitConfig.getSplitChannel());
        // Sends the new split group to the first device in deviceIds so its stream matches
        // splitConfig; the window's lens indexes were just set from the same array.
        FunSDK.DevCmdGeneral(getUserId(), deviceIds[0], 2142, "OPMultiChannelSplit",
                -1, 5000, HandleConfigData.getSendData("OPMultiChannelSplit", "0x00000002", splitConfig).getBytes(), 0, 0);
        bottomFragment.setDeviceAndChannel(DataCenter.getInstance().getCurrentDevId(), DataCenter.getInstance().getChannelIndex());
        windows[multiWinLayout.getSelectedId()].setChannelValue(DataCenter.getInstance().getChannelIndex());
        loadDeviceInfo(DataCenter.getInstance().getCurrentDevId());
        // Split mode rebuilds the grid with splitWinType windows; otherwise only the page
        // selection is refreshed.
        if (isSplitMode) {
            setupSplitGrid(splitWinType);
        } else {
            updatePageSelection();
        }
    }

    public final void loadDeviceInfo(String deviceId) {
        // A null or empty device ID does nothing.
        if (TextUtils.isEmpty(deviceId)) return;
        // All steps share one try block, so an exception in an early step skips the later ones and
        // is only printed.
        try {
            requestSystemInfo(deviceId);
            registerDeviceListeners();
            updateFocusControls();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void stopOtherPlayers(int selectId) {
        // Window positions are compared with selectId, so selectId must be an index into windows.
        for (int i = 0; i < windows.length; i++) {
            if (selectId != i) {
                windows[i].togglePause();
            }
        }
    }

    @Override
    public boolean isWindowSplitReady() {
        // In split mode, a split layout that exists but is not ready blocks; a null split layout
        // falls through to the window layout check.
        if (isSplitMode)
            if (splitLayout != null && !splitLayout.isLayoutReady()) {
                return false;
            }
        return multiWinLayout != null && multiWinLayout.isLayoutShown();
    }

    @Override
    public void resetPanorama() {
        panoramaView.setViewMode(0);
    }

    public final PlayWindow createPlayer(String devID, int chnID, int index, int lens) {
        // The lens-aware constructor is used only when reviewHandles is set.
        PlayWindow player = reviewHandles != null ? new PlayWindow(this, 1, devID, chnID, index, lens)
                : new PlayWindow(this, 1, devID, chnID, index);
        player.setLensSwitch(isSplitMode, lastSplitMode);
        // 判断是否分屏
        if (isSplitMode && splitConfig != null)
            player.setLensIndexes(splitConfig.getSplitChannel());
        // Every callback routes back to this activity.
        player.setActionListener(this);
        player.setStatusListener(this);
        player.setDataCallback(this);
        player.setMessageListener(this);
        player.setChannelListener(this);
        player.setFrameRenderer(this);
        player.setRecordListener(this);
        player.setPlaybackListener(this);
        player.attachCallback(new TalkHandler(this, player));
        player.setStateCallback(new DeviceStatus.StateCallback() {
            @Override
            public void onTalkStatus(int status) {
                // Status 17 is handled as talk opened and 18 as talk failed; other statuses do
                // nothing.
                if (status == 17) {
                    if (CacheUtils.isCached(WbsMonitorActivity.getChannelIndexes(WbsMonitorActivity.this)[0])) {
                        // removeCallbacksAndMessages(null) clears every pending task on that
                        // handler, not only an earlier reminder, before scheduling the 60 000 ms
                        // check.
                        WbsMonitorActivity.getUiHandler(WbsMonitorActivity.this).removeCallbacksAndMessages(null);
                        // 开启长时间对讲
                        WbsMonitorActivity.getUiHandler(WbsMonitorActivity.this).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The reminder checks whichever window is selected when it fires,
                                // which may differ from the one that started talking.
                                if (WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                                        .getSelectedId()].isTalkingLong()) {
                                    Toast.makeText(WbsMonitorActivity.this.getApplicationContext(), FunSDK.TS("Long_Time_Notice_Power_Consumption"), Toast.LENGTH_LONG).show();
                                }
                            }
                        }, 60 * 1000L);
                    }

                    Log.d(WbsMonitorActivity.getTag(), "对讲创建连接成功");
                    Toast toast = Toast.makeText(WbsMonitorActivity.this.getApplication(), FunSDK.TS("Open_Talk_Success"), Toast.LENGTH_SHORT);
                    toast.setMargin(0, 0.15f);
                    toast.setGravity(Gravity.BOTTOM, 0, 0);
                    toast.show();

                } else if (status == 18) {
                    Log.d(WbsMonitorActivity.getTag(), "对讲创建连接失败");
                    Toast toast = Toast.makeText(WbsMonitorActivity.this.getApplication(), FunSDK.TS("Open_Talk_Failed"), Toast.LENGTH_SHORT);
                    toast.setMargin(0, 0.15f);
                    toast.setGravity(Gravity.BOTTOM, 0, 0);
                    toast.show();
                    // On failure, talk is stopped and the talk and PTZ buttons are reset so the UI
                    // no longer shows an active talk.
                    WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                            .getSelectedId()].stopTalk();
                    WbsMonitorActivity.getBottomFragment(WbsMonitorActivity.this).resetTalkButton();
                    WbsMonitorActivity.getPtzButton(WbsMonitorActivity.this).setBtnValue(0);
                    WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                            .getSelectedId()].setTalkRunning(false);

                    if (CacheUtils.isCached(WbsMonitorActivity.getChannelIndexes(WbsMonitorActivity.this)[0])) {
                        WbsMonitorActivity.getUiHandler(WbsMonitorActivity.this).removeCallbacksAndMessages(null);
                        WbsMonitorActivity.getSplitButton(WbsMonitorActivity.this).setBtnValue(0);
                        WbsMonitorActivity.getRecordButton(WbsMonitorActivity.this).setBtnValue(0);
                        WbsMonitorActivity.getPtzButton(WbsMonitorActivity.this).setBtnValue(0);
                        WbsMonitorActivity.getBottomFragment(WbsMonitorActivity.this).resetTalkButton();
                        WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                                .getSelectedId()].setTalkRunning(false);
                        WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                                .getSelectedId()].setTalkEnabled(false);
                    }
                }
            }

            @Override
            public void onTalkAlert(int status, int type) {
                // Only status 1 together with type 17 re-enables talk.
                if (status == 1 && type == 17) {
                    WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                            .getSelectedId()].setTalkEnabled(true);
                }

            }

            @Override
            public void onTalkIdle(int status) {
            }
        });
        return player;
    }

}
