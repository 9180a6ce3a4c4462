package com.sydevia.activity.wbs.view;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.lib.sdk.bean.WiFiInfoBean;
import com.lib.sdk.bean.doorlock.DoorLockAdded;
import com.lib.sdk.bean.multi.OPMultiChannelSplit;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.xm.device.idr.entity.ElectCapacityBean;
import com.xm.ui.widget.XMScaleSeekBar;
import com.xm.ui.widget.XMScaleVerticalSeekBar;
import com.sydevia.MainActivity;
import com.sydevia.activity.adddevice.SearchDevApActivity;
import com.sydevia.data.MessageEvent;
import com.sydevia.devset.panoramic.view.PanoramicPTZActivity;
import com.sydevia.devset.wirelesspairing.view.WirelessPairingGuideActivity;
import com.sydevia.service.push.AlarmPushService;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.SplitRelativeLayout;
import com.sydevia.widget.SwitchFishEyeView;
import com.sydevia.widget.TipView;

import app.base.feature.lock.listener.DoorLockListener;
import app.base.feature.monitor.adapter.ChannelPageAdapter;
import app.base.feature.monitor.presenter.MonitorPresenter;
import app.base.feature.monitor.view.MonitorView;
import app.base.light.DoubleLightController;
import app.base.light.LightStateListener;
import app.base.light.WhiteLightController;
import app.base.light.WhiteLightListener;
import app.base.listener.OnDeviceSwitchListener;
import app.base.listener.OnLightControlListener;
import app.base.listener.OnPlayStateListener;
import app.base.listener.OnPtzListener;
import app.base.listener.OnRecordListener;
import app.base.listener.OnTalkListener;
import app.base.listener.OnWifiPairingListener;
import app.base.manager.DeviceManager;
import app.base.monitor.OrientationHelper;
import app.base.monitor.PanelManager;
import app.base.monitor.ViewAnimHelper;
import app.devicelist.share.ChannelWakeController;
import app.base.monitor.state.DeviceCapabilityChecker;
import app.base.monitor.state.DeviceStateChecker;
import app.base.monitor.state.DeviceStatusManager;
import app.base.play.BasePlayWindow;
import app.base.play.window.PlayChannel;
import app.base.play.window.PlayWindow;
import app.base.record.VideoRecorder;
import app.base.tool.event.DeviceEventManager;
import app.base.widget.SplitWndSelector;
import app.codec.ByteCodec;
import app.common.activity.CommonActivity;
import app.common.util.ScreenUtils;
import app.common.util.SettingsStore;
import app.sdk.core.audio.talk.TalkUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WbsMonitorActivity extends CommonActivity implements ButtonCheck.OnButtonClickListener,
        MultiWinLayout.OnWindowSelectListener,
        OnWifiPairingListener, OnPlayStateListener, OnTalkListener, OnLightControlListener,
        CompoundButton.OnCheckedChangeListener, WhiteLightListener, LightStateListener,
        OnDeviceSwitchListener, OnPtzListener, OnRecordListener,
        MonitorView, View.OnLongClickListener, DeviceEventManager.Listener,
        DeviceCapabilityChecker.Listener, DeviceStateChecker.Listener, PanelManager.Callback,
        DoorLockListener, BasePlayWindow.OnPlayListener,
        SplitRelativeLayout.OnSplitChangeListener {
    public static final String TAG = WbsMonitorActivity.class.getSimpleName();

    public PlayWindow[] playWindows;
    public FrameLayout videoContainer;
    public ChannelPageAdapter deviceChannelPresenter;
    public MultiWinLayout multiWinLayout;
    public boolean[] channelAudioOn;
    public RelativeLayout.LayoutParams verticalParams;
    public int currentPageIndex;
    public ButtonCheck audioCheck;
    public TextView speedText;
    public ButtonCheck alarmButton;
    public SplitWndSelector fishEyeController;
    public NetworkChangeReceiver networkReceiver;
    public RotationObserver rotationObserver;
    public SplitRelativeLayout splitLayout;
    public int[] reviewHandles;
    public ButtonCheck talkCheck;
    // 当前普通分屏模式
    public int currentSplitMode;
    public ButtonCheck btnVideoQuality;
    public int lastWindowMode;
    public boolean combinedPreview;
    // 重力感应开关按钮
    public ButtonCheck gsensorButton;
    public TipView tipView;
    public TipView bottomTip;
    // 双向对讲按钮
    public ButtonCheck audioBtn;
    public ImageView panoramicIcon;
    public MonitorPresenter presenter;
    public AlertDialog dialog2;
    public VideoRecorder videoRecorder;
    public OPMultiChannelSplit configSupportSplitMode;
    // 竖屏标题栏
    public XTitleBar titleBar;
    // 横屏标题栏
    public XTitleBar secondaryTitleBar;
    public RelativeLayout bottomBar2;
    public boolean needRefresh;
    public LinearLayout bottomLayout;
    public ImageView zoomIcon;
    public RecyclerView recyclerView;
    public TextView titleText;
    public XMScaleSeekBar zoomSeekBar;
    public LinearLayout leftPanel;
    public XMScaleVerticalSeekBar verticalSeekBar;
    public WbsMonitorBottomFragment bottomFragment;
    public OrientationHelper orientationHelper;
    public DeviceEventManager deviceEventManager;
    public DeviceStatusManager statusParser;
    public ChannelWakeController channelStateManager;
    // 设备码数组
    public String[] devIds;
    public DeviceCapabilityChecker capabilityChecker;
    public int[] channels;
    public int[] channelTypes;
    public PanelManager panelManager;
    public LinearLayout controlsScrLayout;
    public LinearLayout bottomLayout2;
    public ViewAnimHelper channelHelper;
    // 鱼眼分屏
    public SwitchFishEyeView fishEyeView;
    // 视图数量
    public int viewCount = 4;
    // 是否全屏
    public boolean isFullScreen = false;
    // 视频宽高比
    public float closeImageRatio = 1.7777778F;
    public Handler delayHandler = new Handler(Looper.myLooper());
    public boolean hasNetworkSpeed = false;
    public int fixedWidth = 0;
    public int channelOffset = 0;
    public String fromActivity = null;
    public Map<String, DoorLockAdded> lensMap = new HashMap<>();
    public Handler viewRemover = new Handler();
    public int lastSelectedId = -1;
    public int lastPanoramicSplitMode = -1;
    public boolean autoRotate2 = true;

    /**
     * 监听系统自动旋转开关
     */
    public class RotationObserver extends ContentObserver {
        public ContentResolver contentResolver = WbsMonitorActivity.this.getContentResolver();

        public RotationObserver(Handler handler) {
            super(handler);
        }

        public void register() {
            // This watches the system auto-rotate setting without notifying for descendant URIs.
            contentResolver.registerContentObserver(Settings.System.getUriFor("accelerometer_rotation"), false, this);
        }

        public void unregister() {
            contentResolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            WbsMonitorActivity.this.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A state of 1 lets the screen follow the sensor. Any other value locks
                    // portrait and refreshes the orientation. The work is posted to uiHandler.
                    if (OrientationHelper.getAutoRotateState() == 1) {
                        WbsMonitorActivity.getOrientationHelper(WbsMonitorActivity.this).enableAutoRotate(WbsMonitorActivity.this);
                    } else {
                        WbsMonitorActivity.getOrientationHelper(WbsMonitorActivity.this).setPortrait(WbsMonitorActivity.this, true);
                        WbsMonitorActivity.updateRotateFlag(WbsMonitorActivity.this, false);
                        WbsMonitorActivity.refreshOrientation(WbsMonitorActivity.this);
                    }
                }
            });
        }
    }

    public final void restartMonitor() {
        updateSelectedWindow(-1);
        rotationObserver.register();
        for (PlayWindow playWindow : playWindows) {
            // A light controller is made only once per window, and only for an online device with
            // white-light ability. The double-light ability decides the controller type.
            if (playWindow.getLightController() == null && DataCenter.getInstance().isDevOnline(playWindow.getDevId())
                    && capabilityChecker.hasAbility(playWindow.getDevId(), playWindow.getChannel(), "SupportCameraWhiteLight", true)) {
                if (capabilityChecker.hasAbility(playWindow.getDevId(), playWindow.getChannel(), "SupportDoubleLightBoxCamera", true)) {
                    playWindow.setLightController(new DoubleLightController(this, playWindow.getDevId()));
                } else {
                    playWindow.setLightController(new WhiteLightController(this, playWindow.getDevId()));
                }
                refreshLightState(multiWinLayout.getSelectedId());
            }
        }
        channelHelper.reset();
        audioCheck.setBtnValue(0);
        talkCheck.setBtnValue(0);
        orientationHelper.setPortrait(this, true);
        // The selected window is left inactive after a restart.
        playWindows[multiWinLayout.getSelectedId()].setActive(false);
        refreshPlayState();
    }

    /**
     * 应用分屏窗口个数
     */
    public void applySplitWindowCount() {
        if(configSupportSplitMode!=null) {
            configSupportSplitMode.setSplitWinType(currentSplitMode);
        }
        // In combined preview, the applied mode is kept in lastWindowMode.
        if (combinedPreview) {
            lastWindowMode = currentSplitMode;
        }
        if(splitLayout!=null) {
            splitLayout.setWndCount(currentSplitMode, lastPanoramicSplitMode >= 0);
        }

        // With autoRotate2 set, the split layout is hidden again after the count is applied.
        if (autoRotate2) {
            if(splitLayout!=null){
                splitLayout.setVisibility(View.GONE);}
        }
    }

    /**
     * 切换到竖屏模式
     */
    public final void gotoPortrait() {
        isFullScreen = false;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START);
        fishEyeView.setLayoutParams(layoutParams);
        channelHelper.restoreAll();
        channelHelper.hideView(controlsScrLayout);
        channelHelper.hideView(bottomLayout2);
        channelHelper.hideView(secondaryTitleBar);

        findViewById(R.id.rl_function_parent).setVisibility(View.VISIBLE);

        titleBar.setVisibility(View.VISIBLE);
        bottomTip.setVisibility(View.GONE);
        this.tipView.setVisibility(View.GONE);

        this.bottomBar2.setVisibility(View.VISIBLE);
        this.bottomLayout.setVisibility(View.VISIBLE);
        this.alarmButton.setBtnValue(this.btnVideoQuality.getBtnValue());
        this.audioCheck.setBtnValue(this.talkCheck.getBtnValue());

        // The height follows the video ratio. Example: 1080 / 1.7777778 gives 607 px.
        this.verticalParams.height = (int) (screenWidth / this.closeImageRatio);
        this.verticalParams.width = screenWidth;
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attributes);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        refreshSplitLayout();

        if (SettingsStore.getInstance(getApplicationContext()).getInt("gsensor_switch", 0) == 1) {
            for (PlayWindow playWindow : this.playWindows) {
                playWindow.unregisterSensors();
            }
        }

        if (this.dialog2 != null) {
            this.dialog2.dismiss();
        }
        updateExtraLayoutSize();

        if (this.bottomFragment != null) {
            this.bottomFragment.listenForLayoutChange();
        }

        setViewVisibility(R.id.ll_split_fun, View.VISIBLE);

        if (fishEyeController != null) {
            fishEyeController.refresh();

        }

        if (verticalSeekBar.getVisibility() == View.VISIBLE) {
            zoomSeekBar.setVisibility(View.VISIBLE);
            verticalSeekBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWifiPairingClick(int index) {
        SDBDeviceInfo info = DataCenter.getInstance().getDevInfo(playWindows[index].getDevId());
        if (info != null) {
            PlayWindow[] windows = playWindows;
            // Pairing opens only for channel type 1, in portrait, when the device reports the
            // NVR-IPC pairing ability.
            if (windows != null && index < windows.length && windows[index].getChannelType() == 1 && !isFullScreen
                    && FunSDK.GetDevAbility(playWindows[index].getDevId(), "OtherFunction/SupportAPPCtrlWifiNVRPairIPC") == 1) {
                if (info.hasPermissionModifyConfig()) {
                    turnToActivity(WirelessPairingGuideActivity.class);
                } else {
                    Toast.makeText(this, FunSDK.TS("TR_No_Permission_Hint"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 显示分屏布局
     */
    public void showSplitLayout() {
        if (configSupportSplitMode != null) {
            currentSplitMode = configSupportSplitMode.getSplitWinType();
        }

        if (splitLayout != null) {
            splitLayout.setVisibility(View.VISIBLE);
        }

        if (splitLayout != null) {
            // With a recorded panoramic mode, the count is applied after 2000 ms and the loading
            // view is then hidden. Otherwise loading is shown and the count is applied at once.
            if (lastPanoramicSplitMode >= 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WbsMonitorActivity.this.showLoadingView(false);
                        WbsMonitorActivity.getSplitLayoutOf(WbsMonitorActivity.this)
                                .setWndCount(WbsMonitorActivity.getSplitWinTypeOf(WbsMonitorActivity.this),
                                WbsMonitorActivity.getLastSplitModeOf(WbsMonitorActivity.this) >= 0);
                    }
                }, 2000L);
            } else {
                showLoadingView(true);
                splitLayout.setWndCount(currentSplitMode, lastPanoramicSplitMode >= 0);
            }
        }

        // Mode 1 always hides the layout, whatever was set above.
        if (currentSplitMode == 1) {
            splitLayout.setVisibility(View.GONE);
        } else {
            splitLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void hideSecondAndBottomBars() {
        videoContainer.removeView(fishEyeView);
        resetWindows();

        if (hasNetworkSpeed) {
            speedText.setVisibility(View.VISIBLE);
        }
        viewCount = 4;
        channelHelper.setVisible(true);
        channelHelper.reset();

        multiWinLayout.setViewCount(viewCount);
        int i = currentPageIndex;
        // A saved page beyond the current channel count falls back to page 0.
        if (i >= channels.length) {
            i = 0;
        }
        applyWindowGroup(i);

        for (BasePlayWindow playWindow : playWindows) {
            // viewCount was set to 4 just above, so every window leaves single view here.
            if (viewCount == 4) {
                playWindow.setSingleView(false);
            } else {
                playWindow.setSingleView(true);
            }
        }
        addFishEyeView();
        alarmButton.setBtnValue(1);
        btnVideoQuality.setBtnValue(1);
        if (isFullScreen) {
            gotoLandscape();
        } else {
            setViewCount(viewCount);
        }
        if (bottomFragment != null) {
            bottomFragment.setDeviceAndChannel(devIds[0], channels[0]);
        }
    }

    public final void reloadMonitor() {
        try {
            // A single-view monitor returns to portrait before the restart.
            if (viewCount == 1) {
                orientationHelper.setPortrait(this, true);
            }
            restartMonitor();
            lensMap.clear();
            if (panoramicIcon.getVisibility() == View.VISIBLE) {
                presenter.refreshDevice(devIds[multiWinLayout.getSelectedId()]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void toggleTwoWayTalk() {
        try {
            if (TalkUtils.isTalkSupported(channelTypes[multiWinLayout.getSelectedId()])
                    && TalkUtils.checkPermission(this, getPermissionCallback())) {
                // When talk is off it is switched on. The buttons are set to 1, and the talk
                // gesture is disabled.
                if (!playWindows[multiWinLayout.getSelectedId()].isTalkEnabled()) {
                    Log.d(TAG, "双向对讲开启");
                    audioCheck.setBtnValue(1);
                    talkCheck.setBtnValue(1);
                    playWindows[multiWinLayout.getSelectedId()].setTalkEnabled(true);
                    bottomFragment.setTalkGestureEnabled(false);
                    audioBtn.setBtnValue(1);
                    bottomFragment.releaseTalkButton();
                    playWindows[multiWinLayout.getSelectedId()].setTalkState(true);
                } else {
                    // Turning talk off flips the window sound: sound that was on goes off, sound
                    // that was off is enabled.
                    if (playWindows[multiWinLayout.getSelectedId()].isSoundOn()) {
                        playWindows[multiWinLayout.getSelectedId()].setSoundEnabled(false);
                    } else {
                        playWindows[multiWinLayout.getSelectedId()].enableSound();
                    }
                    // Pending viewRemover work is dropped when talk stops.
                    viewRemover.removeCallbacksAndMessages(null);
                    Log.d(TAG, "双向对讲关闭");
                    bottomFragment.stopTalkButton();
                    audioBtn.setBtnValue(0);
                    playWindows[multiWinLayout.getSelectedId()].setTalkState(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void updateDeviceStatus(int index) {
        // An index beyond devIds is ignored.
        if (index < devIds.length) {
            DeviceStatusManager statusManager = this.statusParser;
            if (statusManager != null) {
                try {
                    WiFiInfoBean wifiInfo = statusManager.getWifiInfo(index);
                    if (wifiInfo != null) {
                        updateWifiSignal(wifiInfo.getLevel(), playWindows[index]);
                    }
                    ElectCapacityBean capacity = this.statusParser.getElectCapacity(index);
                    if (capacity != null) {
                        // Values of 3 or more skip the battery update. Only a value of 1 passes
                        // true.
                        if (capacity.getElectable() >= 3) {
                            return;
                        }
                        playWindows[index].updateBattery(capacity.getElectable() == 1, capacity.getLevel(), capacity.getPercent());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void gotoLandscape() {
        // Take the portrait size only on the first switch. A repeated landscape call would
        // otherwise overwrite it with full-screen values.
        if (!isFullScreen) {
            channelOffset = multiWinLayout.getHeight();
            fixedWidth = multiWinLayout.getWidth();
        }
        isFullScreen = true;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
        fishEyeView.setLayoutParams(layoutParams);

        channelHelper.playAnim(controlsScrLayout, R.anim.bottom_in, R.anim.bottom_out);
        channelHelper.playAnim(secondaryTitleBar, R.anim.top_in, R.anim.top_out);

        findViewById(R.id.rl_function_parent).setVisibility(View.GONE);
        titleBar.setVisibility(View.GONE);
        this.bottomTip.setVisibility(View.GONE);
        this.tipView.setVisibility(View.GONE);
        bottomBar2.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);

        if (leftPanel.getVisibility() == View.VISIBLE) {
            channelHelper.playAnim(bottomLayout2, R.anim.push_left_in, R.anim.push_left_out);
            leftPanel.setVisibility(View.INVISIBLE);
        }
        this.channelHelper.reset();
        // The landscape buttons copy their state from the portrait ones. gotoPortrait copies it
        // back, so each pair must stay in step.
        this.talkCheck.setBtnValue(this.audioCheck.getBtnValue());
        this.btnVideoQuality.setBtnValue(this.alarmButton.getBtnValue());

        this.verticalParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        this.verticalParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // 1024 is FLAG_FULLSCREEN. gotoPortrait clears the same bit.
        getWindow().setFlags(1024, 1024);
        this.gsensorButton.setBtnValue(SettingsStore.getInstance(this).getInt("gsensor_switch", 0));

        refreshSplitLayout();
        // Sensors are registered only in landscape with the switch set to 1. gotoPortrait
        // unregisters them under the same check.
        if (SettingsStore.getInstance(getApplicationContext()).getInt("gsensor_switch", 0) == 1) {
            for (PlayWindow playWindow : this.playWindows) {
                playWindow.registerSensors();
            }
        }

        updateExtraLayoutSize();
        this.bottomFragment.scrollToCurrentPage();
        setViewVisibility(R.id.ll_split_fun, View.GONE);


        if (fishEyeController != null) {
            fishEyeController.refresh();
        }
        if (zoomSeekBar.getVisibility() == View.VISIBLE) {
            zoomSeekBar.setVisibility(View.GONE);
            verticalSeekBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onWindowSelected(int index, boolean selected) {
        hideMenuPopup();
        // Deselection and empty windows are refused. True is returned only when the selection was
        // taken.
        if (selected && !isWindowEmpty(index)) {
            // A window's channel is used as an index into devIds, channels and channelTypes. Those
            // three arrays must stay the same length and order.
            DataCenter.getInstance().setCurDevId(devIds[playWindows[index].getChannel()]);
            DataCenter.getInstance().setCurChnId(channels[playWindows[index].getChannel()]);
            DataCenter.getInstance().setCurDevType(channelTypes[playWindows[index].getChannel()]);
            if (bottomFragment.isIntercomPanelShown()) {
                bottomFragment.showIntercomPanel(false);
            }
            if (bottomFragment.isPtzPanelShown()) {
                bottomFragment.showPtzPanel(false);
            }
            updateBottomButtons();
            // This runs while getSelectedId still returns the old window, so the old window is
            // stopped before selectWindow moves the selection.
            stopWindowFunctions(multiWinLayout.getSelectedId());
            selectWindow(index);
            for (PlayWindow playWindow : playWindows) {
                playWindow.resetState();
            }
            audioCheck.setBtnValue(0);
            talkCheck.setBtnValue(0);
            return true;
        }
        return false;
    }

    /**
     * 按屏幕高度调整视频宽高比，保证标题栏以外的区域不小于屏高的四成
     */
    public final void initVideoRatio() {
        int screenHeight = ScreenUtils.getScreenHeight(this);
        if (screenHeight > 0) {
            float dimension = getResources().getDimension(R.dimen.title_height);
            float height = screenHeight;
            int width = screenWidth;
            // Widen the ratio when the area left under the title bar would be under 40% of the
            // screen height. Example: height 1200, width 1080, title 144 gives 1200 - 144 - 607 =
            // 448, below 480, so the ratio becomes 1080 / (720 - 144) = 1.875 and exactly 480 px
            // is left.
            if ((int) (height - dimension - width / closeImageRatio) < 0.4F * height) {
                closeImageRatio = width * 1.0F / (height * 0.6F - dimension);
            }
        }
        // Both fields are set from the portrait width. With 1080 px and ratio 1.875, fixedWidth is
        // 1080 and channelOffset is 576.
        channelOffset = (int) ((fixedWidth = screenWidth) / closeImageRatio);
    }

    public final void updateSplitIcons(int splitMode) {
        // Only 4 and 9 show that many windows. Every other mode falls back to one view.
        if (splitMode == 4 || splitMode == 9) {
            setViewCount(splitMode);
        } else {
            setViewCount(1);
        }

        // This rounds the page count up, so a partial last page still gets a flag. With 10 devices
        // and mode 4 there are 3 pages. A splitMode of 0 would throw here.
        int splitGroups = devIds.length / splitMode;
        if (devIds.length % splitMode == 0) {
            channelAudioOn = new boolean[splitGroups];
        } else {
            channelAudioOn = new boolean[splitGroups + 1];
        }

        recyclerView.setVisibility(View.VISIBLE);

        // The page holding the first split channel is flagged. With channel 5 and mode 4 that is
        // page 1. The bounds check keeps an out-of-range channel from throwing.
        int targetPosition = configSupportSplitMode.getSplitChannel()[0] / splitMode;
        if (targetPosition < channelAudioOn.length) {
            channelAudioOn[targetPosition] = true;
        }

        if (deviceChannelPresenter != null) {
            deviceChannelPresenter.updateChannelAudio(channelAudioOn);
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, Back only rotates to portrait. It does not close the screen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationHelper.setPortrait(this, true);
        } else {
            // contains returns false when fromActivity is null. Only a launch from AP search opens
            // MainActivity on tab 1 before finishing.
            if (StringUtils.contains(SearchDevApActivity.class.getSimpleName(), fromActivity)) {
                DataCenter.getInstance().setTabIndex(1);
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // isPressed passes only changes made by touch. Calls to setChecked from code are ignored.
        if (button.isPressed()) {
            if (button.getId() == R.id.light_switch) {
                if (isFullScreen) {
                    if (isChecked) {
                        showLightSettings();
                    }
                } else if (isChecked) {
                    bottomFragment.setLightSwitch(true);
                } else {
                    bottomFragment.setLightSwitch(false);
                }
            } else if (button.getId() == R.id.manual_switch && isChecked) {
                startManualMode();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        int orientation = configuration.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gotoLandscape();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            gotoPortrait();
        }
        // The layout is switched first, and the base class is told afterwards.
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onDestroy() {
        if (delayHandler != null) {
            VideoRecorder recorder = this.videoRecorder;
            if (recorder != null && recorder.isRecording()) {
                updateRecordState(false);
                this.videoRecorder.stop();
            }
            delayHandler.removeCallbacksAndMessages(null);
        }
        viewRemover.removeCallbacksAndMessages(null);
        // The selected window's channel is stored under a key built from the first device id. It
        // is read before resetWindows runs.
        SettingsStore.getInstance(this).putInt("CUR_SELECTED_WND_ID" + devIds[0],
                playWindows[multiWinLayout.getSelectedId()].getChannel());
        resetWindows();
        EventBus.getDefault().unregister(this);
        NetworkChangeReceiver receiver = networkReceiver;
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        rotationObserver.unregister();
        // The keyguard is re-enabled only when this screen was started from AlarmPushService.
        if (StringUtils.contains(fromActivity, AlarmPushService.class.getSimpleName())) {
            KeyguardManager.KeyguardLock lock = ((KeyguardManager) getSystemService("keyguard"))
                    .newKeyguardLock(getLocalClassName());
            if (lock != null) {
                lock.reenableKeyguard();
            }
        }
        PanelManager panelManager = this.panelManager;
        if (panelManager != null) {
            panelManager.release();
        }
        MonitorPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.release();
        }
        OrientationHelper orientationHelper = this.orientationHelper;
        if (orientationHelper != null) {
            orientationHelper.release(this);
        }
        DeviceEventManager deviceEventManager = this.deviceEventManager;
        if (deviceEventManager != null) {
            deviceEventManager.removeListener(this);
        }
        DeviceStatusManager statusManager = this.statusParser;
        if (statusManager != null) {
            statusManager.release(devIds[0]);
            this.statusParser = null;
        }
        ChannelWakeController wakeController = this.channelStateManager;
        if (wakeController != null) {
            wakeController.removeListener(channelStateCallback);
            this.channelStateManager.unsubscribe(this, devIds[0]);
        }
        DeviceCapabilityChecker checker = this.capabilityChecker;
        if (checker != null) {
            checker.removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onLongClick(View view) {
        if (view == panoramicIcon) {
            startActivity(new Intent(this, PanoramicPTZActivity.class));
        }
        // Every long click is consumed, including those not on the panoramic icon.
        return true;
    }

    /**
     * 设备改名后同步窗口上的通道名称
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event == null) {
            return;
        }
        // Only message id 2 is handled. All other ids are ignored.
        if (event.getMessageId() != 2) {
            return;
        }
        if (DeviceManager.getInstance().getDevice(event.getDevId()) == null) {
            return;
        }
        Iterator<SDBDeviceInfo> iterator = DataCenter.getInstance().getDevList().iterator();
        String devName;
        while (true) {
            if (!iterator.hasNext()) {
                // No matching device leaves an empty name. The check below then keeps window names
                // unchanged.
                devName = "";
                break;
            }
            SDBDeviceInfo info = iterator.next();
            if (ByteCodec.decodeUtf8Text(info.st_0_Devmac).equals(event.getDevId())) {
                devName = ByteCodec.decodeUtf8Text(info.st_1_Devname);
                break;
            }
        }
        for (BasePlayWindow playWindow : playWindows) {
            // Only the first item of each window's play info is renamed.
            if (((PlayChannel) playWindow.getPlayInfo().getItem(0)).devId.equals(event.getDevId())
                    && devName != null && !devName.isEmpty()) {
                ((PlayChannel) playWindow.getPlayInfo().getItem(0)).channelName = devName;
                playWindow.getPlayInfo().setChnName(0, devName);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Delayed view removals queued for the previous intent are dropped.
        viewRemover.removeCallbacksAndMessages(null);
        setIntent(intent);
        // reviewHandles must be set before initData and hideSecondAndBottomBars. It is cleared
        // afterwards so it affects only this intent.
        devIds = getIntent().getStringArrayExtra("devIds");
        channelTypes = getIntent().getIntArrayExtra("devTypes");
        fromActivity = getIntent().getStringExtra("fromActivity");
        reviewHandles = getIntent().getIntArrayExtra("reviewHandles");
        initData();
        hideSecondAndBottomBars();
        reviewHandles = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        MonitorPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.pause();
        }
    }
}
