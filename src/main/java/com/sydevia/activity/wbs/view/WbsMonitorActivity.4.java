package com.sydevia.activity.wbs.view;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import com.lib.FunSDK;
import com.lib.sdk.bean.FishEyePlatformBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.XMUserInfoBean;
import com.lib.sdk.bean.multi.OPMultiChannelSplit;
import com.lib.sdk.struct.MultiLensParam;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.mobile.main.DataCenter;
import com.ui.controls.ButtonCheck;
import com.ui.controls.PanoramaView;
import com.xm.ui.widget.XMScaleSeekBar;
import com.xm.ui.widget.XMScaleVerticalSeekBar;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;
import com.sydevia.activity.monitor.view.MonitorBottomFragment;
import com.sydevia.activity.monitor.view.NotPreviewActivity;
import com.sydevia.dialog.NumberPickDialog;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.RingProgressView;
import com.sydevia.widget.SplitRelativeLayout;

import d.p.d.q;
import app.base.PermissionCheckActivity;
import app.common.util.CommonUtils;
import app.common.util.SharedPrefsHelper;
import app.dialog.ChannelHelper;
import app.core.feature.lens.helper.LensRequester;
import app.core.feature.lens.listener.OnPanoramaListener;
import app.core.feature.monitor.contract.PresenterCallback;
import app.core.feature.monitor.presenter.MonitorPresenter;
import app.core.listener.ChannelCallback;
import app.core.listener.ControlCallback;
import app.core.listener.DataCallback;
import app.core.listener.FileActionListener;
import app.core.listener.FishEyeFrameListener;
import app.core.listener.OnDeviceEventListener;
import app.core.listener.OnViewModeListener;
import app.alarm.push.ChannelManager;
import app.core.manager.DeviceChangeCallback;
import app.alarm.push.DeviceSleepManager;
import app.alarm.push.FishEyeHelper;
import app.devicelist.share.DeviceEventListener;
import app.core.manager.ability.ShareDeviceHelper;
import app.core.manager.ability.ShareDeviceManager;
import app.core.manager.user.UserInfoManager;
import app.core.panel.control.PanelListener;
import app.playback.AbstractVideoPlayer;
import app.core.play.window.PlayWindow;
import app.misc.FeatureFlags;
import app.misc.FileUtils2;
import app.core.window.OnChannelChangeListener;
import app.core.window.OnChannelSelectListener;
import app.core.window.WindowListener;
import app.media.fisheye.view.control.FishEyeController;
import app.player.data.PlayerInfo;
import app.codec.ByteCodec;
import java.util.HashMap;
import java.util.Map;

/**
 * Monitor screen that plays the devices passed in the intent across a grid of play windows of 1, 4
 * or 9 cells. It also relays the lens, zoom, split and panel callbacks to those windows.
 */
public class WbsMonitorActivity extends PermissionCheckActivity implements ButtonCheck.OnButtonClickListener, MultiWinLayout.WindowSelectListener, OnDeviceEventListener, DataCallback, OnViewModeListener, ChannelCallback, CompoundButton.OnCheckedChangeListener, OnChannelChangeListener, OnChannelSelectListener, FishEyeFrameListener, FileActionListener, ControlCallback, PresenterCallback, View.OnLongClickListener, PanelListener.OnPanelActionListener, ShareDeviceManager.Listener, DeviceEventListener.Listener, DeviceChangeCallback.Listener, OnPanoramaListener, AbstractVideoPlayer.StatusListener, SplitRelativeLayout.SplitListener {

    public PlayWindow[] windows;
    public MultiWinLayout multiWinLayout;
    public ImageView ivTopIcon;
    public boolean[] channelAudioOn;
    public ImageView fourthIcon;
    public int groupStart;
    public ButtonCheck audioCheck;
    public ButtonCheck audioBtn;
    public CheckBox audioCheckBox;
    public Map<String, Boolean> deviceStateMap;
    public RingProgressView progressRing;
    public FishEyeController deviceManager;
    public boolean pendingRefresh;
    public ButtonCheck btnAudio;
    public ButtonCheck btnTalk;
    public ButtonCheck btnMute;
    public SplitRelativeLayout splitLayout;
    public int[] reviewHandles;
    public boolean isSplitMode;
    public ButtonCheck autoButton;
    public ButtonCheck talkCheck;
    public NumberPickDialog numberPickDialog;
    public ButtonCheck alarmButton;
    public RingProgressView bufferRing;
    public ImageView panoramicIcon;
    public PanoramaView panoramaView;
    public MonitorPresenter presenter;
    public ChannelHelper cameraController;
    public OPMultiChannelSplit splitConfig;
    public TextView scaleTitleText;
    public boolean isFullScreen;
    public TextView titleText;
    public XMScaleSeekBar zoomSeekBar;
    public XMScaleVerticalSeekBar verticalSeekBar;
    public ExtraSpinner<Integer> channelSpinner;
    public WbsMonitorBottomFragment bottomFragment;
    public DeviceSleepManager orientationHelper;
    public PanelListener channelManager;
    public ShareDeviceHelper shareHelper;
    public String[] deviceIds;
    public ShareDeviceManager capabilityChecker;
    public int[] channelIds;
    public DeviceEventListener callbackHelper;
    public int[] channelIds2;
    public int[] streamTypes;
    public LensRequester extraFunctionManager;
    public ChannelManager channelDataHelper;
    public FishEyePlatformBean fishEyeBean;
    public boolean[] channelChecked;
    public HandleConfigData<Object> configData;
    public boolean fullScreenMode;
    /**
     * Starting layout; handleTouchEvent cycles 4 to 9 to 1 and back to 4.
     */
    public int viewCount = 4;
    /**
     * 16:9 as a float, since 16 / 9 = 1.7777778.
     */
    public float aspectRatio = 1.7777778F;
    public int channelOffset = 0;
    public String fromActivity = null;
    public Handler cleanupHandler = new Handler();
    public HashMap<String, Boolean> channelEnabledMap = new HashMap<>();
    public boolean autoRotate = true;
    /**
     * -1 until a split mode has been recorded.
     */
    public int lastSplitMode = -1;
    public boolean autoRotate2 = true;

    /**
     * Watches the system auto-rotate setting; descendant URIs are not observed.
     */
    public class RotationObserver extends ContentObserver {
        public ContentResolver resolver = WbsMonitorActivity.this.getContentResolver();

        public RotationObserver(Handler handler) {
            super(handler);
        }

        public void registerObserver() {
            resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
        }

        public void unregisterObserver() {
            resolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Posted to the main handler because the orientation change touches views and players.
            // Orientation 1 applies landscape; any other value applies portrait, clears split
            // loading and refreshes the players.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (DeviceSleepManager.getOrientation() == 1) {
                        getRotationHelper(WbsMonitorActivity.this).applyLandscape(WbsMonitorActivity.this);
                    } else {
                        getRotationHelper(WbsMonitorActivity.this).applyPortrait(WbsMonitorActivity.this, true);
                        setLoadingSplit(WbsMonitorActivity.this, false);
                        refreshPlayers(WbsMonitorActivity.this);
                    }
                }
            });
        }
    }

    /**
     * 停止所有通道
     */
    public final void resetWindows() {
        // Called before the windows exist, this returns without touching the rings or buttons.
        if (windows == null) {
            return;
        }
        this.progressRing.reset();
        this.bufferRing.reset();
        this.audioCheck.setBtnValue(0);
        this.talkCheck.setBtnValue(0);
        // The audio and talk buttons are reset to 0 before every player is released.
        for (PlayWindow playWindow : windows) {
            playWindow.releasePlayer();
        }
    }

    /**
     * 设置鱼眼参数
     */
    public final void applyScaleToWindow(String sn, PlayWindow win) {
        // Both seek bars are updated even when the window does not belong to sn.
        this.zoomSeekBar.setProgress(extraFunctionManager.getScaleProgress());
        this.verticalSeekBar.setProgress(extraFunctionManager.getScaleProgress());
        if (win != null && sn.equals(win.getDeviceId())) {
            // Windows flagged for two- or three-lens scaling keep their own scale. The key is
            // built from sn and the window index, e.g. "SupportScaleTwoLens" + "abc" + 2.
            boolean mustScale = SharedPrefsHelper.getInstance(this).getBoolean("SupportScaleTwoLens" + sn + win.getWindowIndex(), false);
            mustScale = mustScale || SharedPrefsHelper.getInstance(this).getBoolean("SupportScaleThreeLens" + sn + win.getWindowIndex(), false);
            if (mustScale) {
                return;
            }
            if (extraFunctionManager.getScaleInfo() != null) {
                int sensor = extraFunctionManager.getSensorCount();
                if (sensor > 0) {
                    // Example: with 2 sensors and getScaleForSensor returning 3, the max scale is
                    // (3 + 1) / 2 = 2.0. A sensor count of 0 or less takes the fallback branch, so
                    // there is never a division by zero.
                    win.setMaxScale2((extraFunctionManager.getScaleForSensor(sensor) + 1.0f) / sensor);
                } else {
                    win.setMaxScale2(extraFunctionManager.getFallbackScale(sensor) + 1.0f);
                }
            }

            win.setScale2(extraFunctionManager.getDefaultScale());
        }
    }

    @Override
    public void refreshBottomButtons() {
        if (bottomFragment.isIntercomVisible()) {
            btnMute.setBtnValue(1);
        } else {
            btnMute.setBtnValue(0);
        }
        if (bottomFragment.isPtzVisible()) {
            autoButton.setBtnValue(1);
        } else {
            autoButton.setBtnValue(0);
        }
        if (bottomFragment.isLightAlarmVisible()) {
            audioCheckBox.setChecked(false);
        }
    }

    /**
     * 动画效果
     * @param view 控件
     * @return  动画
     */
    public Animation createBlinkAnimation(final View view) {
        // Fades from full to half opacity over 1000 ms. The view is shown when the animation
        // starts and set GONE when it ends.
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.5f);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setDuration(1000);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        return animation;
    }

    public void openNotPreviewActivity(String dev_sn) {
        // Hands the full device list to the next screen and finishes this one, so it leaves the
        // back stack.
        Intent intent = new Intent(this, NotPreviewActivity.class);
        intent.putExtra("devIds", deviceIds);
        intent.putExtra("devTypes", channelIds2);
        intent.putExtra("devId", dev_sn);
        DataCenter.getInstance().setCurrentDevId(dev_sn);
        // The selected window's window index picks the entry from channelIds.
        DataCenter.getInstance().setChannelIndex(channelIds[windows[multiWinLayout.getSelectedId()].getWindowIndex()]);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean isSingleWindowMode() {
        return viewCount == 1;
    }

    /**
     * 获取音视频码流类型
     * @param sn ID
     * @param deviceType 设备类型
     * @param channel 通道号
     * @return 码流类型
     */
    public final int resolveStreamType(String sn, int deviceType, int channel) {
        SDK_CONFIG_NET_COMMON_V2 net = new SDK_CONFIG_NET_COMMON_V2();
        int lanSearch = FunSDK.DevIsSearched(sn, ByteCodec.pack(net));
        // When DevIsSearched returns 1, stream 0 is used whatever the device type is.
        if (lanSearch == 1) {
            return 0;
        }
        // Sub stream unless the window is marked fisheye in prefs or the type is 9, 10 or 17. In
        // that case the "STREAM_TYPE_IN_LAN" flag decides, and only "Main" gives 0.
        boolean shouldUseMain = SharedPrefsHelper.getInstance(this).getBoolean("is_fish" + sn + channel, false) || deviceType == 10 || deviceType == 9 || deviceType == 17;
        if (!shouldUseMain) {
            return 1;
        }
        String streamSetting = FeatureFlags.getString(this, "STREAM_TYPE_IN_LAN");
        return com.lib.sdk.bean.StringUtils.contrast(streamSetting, "Main") ? 0 : 1;
    }

    /**
     * 获取用户信息
     */
    public final void loadUserInfo() {
        UserInfoManager userInfoTool = UserInfoManager.getInstance(this);
        // The listener is added before the request so no result is missed. A null user info is
        // ignored.
        userInfoTool.addListener(new UserInfoManager.Callback() {
            @Override
            public void onUserInfoLoaded(XMUserInfoBean userInfo) {
                if (userInfo != null) {
                    setCurrentSn(WbsMonitorActivity.this, userInfo.getUserId());
                }
            }
        });
        userInfoTool.requestUserInfo();
    }

    @Override
    public void onStreamStateChanged(String deviceId, boolean isRunning) {
        try {
            // Runs once per pending refresh: the flag is cleared after playback is toggled.
            // Exceptions are only logged, so this callback never throws.
            if (isRunning && pendingRefresh) {
                getSessionHelper().dismiss();
                togglePlayback();
                pendingRefresh = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 展示缩放按钮栏
     */
    public final void showMultiLensControls() {
        if (extraFunctionManager.getLensCount() > 0) {
            deviceManager.showControls();
            setViewVisibility2(com.mobile.lite.R.id.fl_extra_layout, View.GONE);
            channelSpinner.setVisibility(View.GONE);
            audioBtn.setVisibility(View.VISIBLE);
            alarmButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLensParamUpdate(final PlayerInfo playerInfo, SDK_FishEyeFrame frame) {
        // Only multi-lens frames adjust zoom. Any other frame just refreshes channel info and the
        // PTZ panel on the main thread.
        if (frame instanceof MultiLensParam) {
            MultiLensParam pvlMultiLensFishEyeParam = (MultiLensParam) frame;
            byte curSensor;
            // Lens 0 reads the main sensor, lens 1 the extra sensor, and any other index gets
            // sensor 0.
            if (playerInfo.lensIndex == 0) {
                curSensor = pvlMultiLensFishEyeParam.st_1_sensorMain;
            } else if (playerInfo.lensIndex == 1) {
                curSensor = pvlMultiLensFishEyeParam.st_2_sensorExtra;
            } else {
                curSensor = 0;
            }
            float curTimes = pvlMultiLensFishEyeParam.st_4_times;
            PlayWindow targetPlayWindow = null;
            // Windows are matched by window id. If no window matches, the update is dropped.
            for (PlayWindow playWindow : windows) {
                if (playWindow.getWindowId() == playerInfo.windowIndex) {
                    targetPlayWindow = playWindow;
                    break;
                }
            }
            if (targetPlayWindow == null) {
                return;
            }
            extraFunctionManager.setSensor(curSensor);
            if (extraFunctionManager.getScaleInfo() != null) {
                // Same max-scale rule as applyScaleToWindow: (scale + 1) / sensor, or fallback + 1
                // when sensor is 0 or less.
                if (curSensor > 0) {
                    targetPlayWindow.setMaxScale2((extraFunctionManager.getScaleForSensor(curSensor) + 1.0f) / curSensor);
                } else {
                    targetPlayWindow.setMaxScale2(extraFunctionManager.getFallbackScale(curSensor) + 1.0f);
                }
            }

            boolean supportTwoLens = SharedPrefsHelper.getInstance(this).getBoolean("SupportScaleTwoLens" + playerInfo.deviceId + playerInfo.channel, false);
            boolean supportThreeLens = SharedPrefsHelper.getInstance(this).getBoolean("SupportScaleThreeLens" + playerInfo.deviceId + playerInfo.channel, false);
            SharedPrefsHelper.getInstance(this).getBoolean("MultiLensTwoSensor" + playerInfo.deviceId + playerInfo.channel, false);
            SharedPrefsHelper.getInstance(this).getBoolean("MultiLensThreeSensor" + playerInfo.deviceId + playerInfo.channel, false);
            // Only windows flagged in prefs for two- or three-lens scaling go on past this point.
            if (!supportTwoLens && !supportThreeLens) {
                return;
            }

            if (!supportTwoLens && !supportThreeLens) {
                targetPlayWindow.setOffsetX2(extraFunctionManager.getOffsetX(playerInfo.deviceId, curSensor));
                targetPlayWindow.setOffsetY2(extraFunctionManager.getOffsetY(playerInfo.deviceId, curSensor));
                targetPlayWindow.setScaleLevel2(curSensor);
                if (!extraFunctionManager.isScaleLocked()) {
                    targetPlayWindow.setScale2(extraFunctionManager.getDefaultScale());
                }
            } else {
                // The seek bars follow the device zoom on the first update, or when the reported
                // scale stream matches the window's stream. Example: with 10 sub steps and times
                // 2.5, the progress is 25.
                if (autoRotate || pvlMultiLensFishEyeParam.st_3_scaleStream == targetPlayWindow.getStreamType()) {
                    extraFunctionManager.setScaleProgress(curTimes);
                    zoomSeekBar.setProgress((int) (zoomSeekBar.getSmallSubCount() * curTimes));
                    verticalSeekBar.setProgress((int) (curTimes * zoomSeekBar.getSmallSubCount()));
                }
                // On the first update with a mismatched stream, the current seek bar progress is
                // sent back to the device. It is posted to the main looper because it reads the
                // seek bar.
                if (autoRotate && pvlMultiLensFishEyeParam.st_3_scaleStream != targetPlayWindow.getStreamType()) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            LensRequester lensRequester = getPlaybackController(WbsMonitorActivity.this);
                            lensRequester.requestLens(playerInfo.deviceId, playerInfo.lensIndex, getZoomSeekBar(WbsMonitorActivity.this).getProgress(), playerInfo.channel, 1);
                        }
                    });
                }
            }
            // A cached scale of -1.0f is handled as none cached yet. The sensor is stored and the
            // window scale is applied once.
            if (extraFunctionManager.getCachedScale() == -1.0f) {
                extraFunctionManager.setCachedSensor(curSensor);
                applyScaleToWindow(playerInfo.deviceId, targetPlayWindow);
            }
            // After the first multi-lens update, the seek bars only follow updates whose stream
            // matches.
            autoRotate = false;
            targetPlayWindow.setStopZoom2(false);
            return;
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshChannelInfo(WbsMonitorActivity.this);
                    getBottomFragment(WbsMonitorActivity.this).refreshIfPtzVisible();
                }
            });
        }
    }

    @Override
    public boolean onZoomChanged(int index, float currentScale) {
        // An index past the window array returns false without touching the seek bars.
        if (index >= windows.length) {
            return false;
        }
        // A scale of 1.0 means no zoom; for example 1.5 gives needZoom 0.5.
        float needZoom = currentScale - 1.0f;
        // The seek bars are synced only while one of them is visible. Multi-lens windows return
        // true without syncing. A needZoom of 0 or more returns false; every other path returns
        // true.
        if (zoomSeekBar.getVisibility() == View.VISIBLE || verticalSeekBar.getVisibility() == View.VISIBLE) {
            boolean existence = SharedPrefsHelper.getInstance(this).getBoolean("SupportScaleTwoLens" + windows[index].getDeviceId() + windows[index].getWindowIndex(), false);
            existence = existence || SharedPrefsHelper.getInstance(this).getBoolean("SupportScaleThreeLens" + windows[index].getDeviceId() + windows[index].getWindowIndex(), false);
            if (existence) {
                return true;
            }
            int viewProgress = extraFunctionManager.calcScaleProgress(windows[index], needZoom, windows[index].getWindowIndex(), 1);
            zoomSeekBar.setProgress(viewProgress);
            verticalSeekBar.setProgress(viewProgress);
            if (needZoom >= 0.0f) {
                return false;
            }
        }
        return true;
    }

    public final void updateLightHint(int index) {
        // The window index selects the device id and is also used as the channel.
        String devId = deviceIds[windows[index].getWindowIndex()];
        int channel = windows[index].getWindowIndex();
        // The tag becomes light plus alert, light only, or alert only. With neither capability the
        // tag is left as it was.
        boolean hasLight = capabilityChecker.checkFunction(devId, channel, "SupportCameraWhiteLight", true)
                || capabilityChecker.checkFunction(devId, channel, "SupportDoubleLightBoxCamera", true)
                || capabilityChecker.checkFunctionNoDefault(devId, channel, "OtherFunction/LP4GSupportDoubleLightSwitch");
        if (hasLight) {
            if (capabilityChecker.checkFunction(devId, channel, "IntellAlertAlarm", true)) {
                bottomFragment.setDeviceTag(FunSDK.TS("TR_Monitor_Fun_Light") + "/" + FunSDK.TS("TR_Alert"));
            } else {
                bottomFragment.setDeviceTag(FunSDK.TS("TR_Monitor_Fun_Light"));
            }
            return;
        }
        if (capabilityChecker.checkFunction(devId, channel, "IntellAlertAlarm", true)) {
            bottomFragment.setDeviceTag(FunSDK.TS("TR_Alert"));
        }
    }

    public final void initBottomFragment() {
        FragmentManager fm = getSupportFragmentManager();
        q ft = fm.m();
        ft.u(com.mobile.lite.R.anim.quick_left_in, com.mobile.lite.R.anim.quick_left_out);
        bottomFragment = new WbsMonitorBottomFragment(this, capabilityChecker);
        bottomFragment.setAutoShow(false);
        bottomFragment.setTalkTouchListener(talkTouchListener);
        // The panel starts on the first device and first channel.
        bottomFragment.setDeviceAndChannel(deviceIds[0], channelIds[0]);
        // The MonitorBottomFragment class name is the tag for both the lookup and the add, so the
        // panel is added at most once under that tag.
        if (fm.j0(MonitorBottomFragment.class.getName()) == null) {
            ft.c(com.mobile.lite.R.id.fragment_container, bottomFragment, MonitorBottomFragment.class.getName());
            ft.i();
        } else if (bottomFragment.isHidden()) {
            ft.y(bottomFragment);
            ft.i();
        }
    }

    @Override
    public void updatePanoramaDevice(String sn) {
        if (FileUtils2.isValidDevice(sn)) {
            panoramaView.setDeviceId(sn);
        }
    }

    public final void bindWindowListener(PlayWindow playWindow){
        // A window keeps the listener it already has; one is only created when none is set.
        if (playWindow.getWindowListener() == null) {
            playWindow.setWindowListener(new WindowListener(this, playWindow.getDeviceId()));
        }
        refreshWindow(multiWinLayout.getSelectedId());
    }

    @Override
    public void onSplitChanged(int splitMode, boolean fullScreen) {
        // Both paths reset the channel data. Full screen also stops the players outside splitMode.
        resubscribeChannels();
        if (!fullScreen) {
            channelDataHelper.reset();
        } else {
            channelDataHelper.reset();
            stopOtherPlayers(splitMode);
        }
    }

    @Override
    public boolean handleTouchEvent(View view, MotionEvent motionEvent, boolean isCompassReused) {
        resubscribeChannels();
        // In split mode with a config, a touch only selects the first split channel.
        if (isSplitMode && splitConfig != null) {
            selectChannel(false, splitConfig.getSplitChannel()[0]);
            return false;
        }
        // Cycles 4 to 9 to 1 to 4. Leaving 9 for 1 happens only when the selected window's play
        // state is 0.
        if (viewCount == 4) {
            applyNineWindowLayout();
        } else if (viewCount == 9) {
            if (windows[multiWinLayout.getSelectedId()].getPlayState() != 0) {
                return false;
            }
            applyOneWindowLayout();
        } else {
            applyFourWindowLayout();
        }
        refreshSplitLayout();
        if (bottomFragment.isIntercomVisible()) {
            autoButton.setBtnValue(0);
            bottomFragment.showFunctionPanel(false);
        }
        windows[multiWinLayout.getSelectedId()].resetZoom();
        updateFocusControls();
        return false;
    }

    public final void initIntentData() {
        screenHeight = CommonUtils.getScreenHeight(this);
        screenWidth = CommonUtils.getScreenWidth(this);
        deviceIds = getIntent().getStringArrayExtra("devIds");
        channelIds = getIntent().getIntArrayExtra("devChnIds");
        channelIds2 = getIntent().getIntArrayExtra("devTypes");
        streamTypes = getIntent().getIntArrayExtra("devChnStates");
        groupStart = getIntent().getIntExtra("chnId", 0);
        // deviceIds, channelIds, channelIds2 and streamTypes are read as parallel arrays indexed
        // by the same position.
        channelChecked = new boolean[deviceIds.length];

        for (int i = 0; i < streamTypes.length; i++) {
            // State 8 is stored as false and every other state as true. The key is the device id
            // followed by the channel, e.g. "abc" + 3 gives "abc3".
            if (streamTypes[i] != 8) {
                channelEnabledMap.put(deviceIds[i] + channelIds[i], Boolean.TRUE);
            } else {
                channelEnabledMap.put(deviceIds[i] + channelIds[i], Boolean.FALSE);
            }
        }

        // One entry per group of four devices, rounded up: 10 devices give 3 entries.
        int groups = deviceIds.length / 4;
        if (deviceIds.length % 4 == 0) {
            channelAudioOn = new boolean[groups];
        } else {
            channelAudioOn = new boolean[groups + 1];
        }
        DataCenter.getInstance().setChannelData(deviceIds, channelIds2);
        fromActivity = getIntent().getStringExtra("fromActivity");
        reviewHandles = getIntent().getIntArrayExtra("reviewHandles");
        configData = new HandleConfigData<>();
        presenter = new MonitorPresenter(this, this);
        orientationHelper = DeviceSleepManager.getInstance();
        channelManager = PanelListener.getInstance();
        // This activity registers itself with the shared panel and capability managers here.
        channelManager.register(this);
        new FishEyeHelper(this);
        extraFunctionManager = new LensRequester(this);
        capabilityChecker = ShareDeviceManager.getInstance();
        capabilityChecker.addListener(this);
        callbackHelper = new DeviceEventListener(this);
        computeLayoutRatio();
        buildChannelIndexMap();
        loadUserInfo();
    }

    @Override
    public void onPlayFailed() {
        resetWindows();
        if (splitLayout != null) {
            splitLayout.setVisibility(View.GONE);
        }
        checkMultiChannelSplit(false);
        // A start group past the channel count falls back to group 0.
        applyWindowGroup(groupStart >= channelIds.length ? 0 : groupStart);
        applyPermissionsExcept(-1);
        autoRotate2 = false;
    }

    public final void initStreamHolder() {
        shareHelper = new ShareDeviceHelper();
        shareHelper.setListener(channelEventListener);
        // The helper starts on the first device.
        shareHelper.setDeviceId(deviceIds[0]);
    }

}
