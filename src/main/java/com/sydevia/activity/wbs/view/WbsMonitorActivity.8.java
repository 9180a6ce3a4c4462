package com.sydevia.activity.wbs.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.lib.FunSDK;
import com.lib.sdk.bean.ChannelSystemFunction;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.IntelliAlertAlarmBean;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.multi.OPMultiChannelSplit;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ButtonCheck;
import com.ui.controls.PanoramaView;
import com.ui.controls.XTitleBar;
import com.sydevia.dialog.NumberPickDialog;
import com.sydevia.widget.ArrowView;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.RingProgressView;
import com.sydevia.widget.SplitRelativeLayout;
import com.sydevia.widget.TipView;

import app.base.PermissionCheckActivity;
import app.base.storage.SharedPrefsHelper;
import app.core.callback.ChannelCallback;
import app.core.callback.ControlCallback;
import app.core.callback.DataCallback;
import app.core.callback.FileActionListener;
import app.core.callback.FishEyeFrameListener;
import app.core.callback.OnDeviceEventListener;
import app.core.callback.OnViewModeListener;
import app.dialog.ChannelHelper;
import app.core.extra.DoubleLightExtraFunction;
import app.core.extra.OnChannelChangeListener;
import app.core.extra.OnChannelSelectListener;
import app.core.extra.WhiteLightExtraFunction;
import app.core.media.fisheye.listener.OnPanoramaListener;
import app.core.media.panorama.listener.PanoramaViewListener;
import app.core.media.panorama.presenter.PanoramaPresenter;
import app.alarm.push.ChannelManager;
import app.alarm.push.DeviceSleepManager;
import app.core.monitor.PushEventManager;
import app.devicelist.share.DeviceEventListener;
import app.core.monitor.helper.ShareManager;
import app.devicelist.share.StreamTracker;
import app.core.panel.control.PanelListener;
import app.playback.AbstractVideoPlayer;
import app.core.player.window.PlayWindow;
import app.misc.FeatureFlags;
import app.device.sdk.common.util.DeviceTypeUtils;
import app.ui.toast.Toaster;
import org.greenrobot.eventbus.EventBus;
import java.util.ArrayList;
import java.util.List;

public class WbsMonitorActivity
        extends PermissionCheckActivity
        implements
        ButtonCheck.OnCheckListener,
        MultiWinLayout.OnLayoutListener,
        DataCallback,
        OnDeviceEventListener,
        OnViewModeListener,
        ChannelCallback,
        CompoundButton.OnCheckedChangeListener,
        OnChannelChangeListener,
        OnChannelSelectListener,
        FishEyeFrameListener,
        FileActionListener,
        ControlCallback,
        PanoramaViewListener,
        View.OnLongClickListener,
        PanelListener.OnPanelActionListener,
        ShareManager.Listener,
        DeviceEventListener.Listener,
        PushEventManager.Listener,
        OnPanoramaListener,
        AbstractVideoPlayer.StatusListener,
        SplitRelativeLayout.OnSimpleGestureListener
{
    public static final String TAG3 = WbsMonitorActivity.class.getSimpleName();
    public Button btnSnapshot;
    public IntelliAlertAlarmBean intelliAlertAlarm;
    public PlayWindow[] windows;
    public ImageView ivPtzIcon;
    public StreamTracker previewController;
    public FrameLayout videoContainer;
    public ImageView firstIcon;
    public MultiWinLayout multiWinLayout;
    public ImageView ivTopIcon;
    public RelativeLayout.LayoutParams containerParams;
    public ImageView fourthIcon;
    public int groupStart;
    public ButtonCheck audioCheck;
    public TextView speedText;
    public ButtonCheck audioBtn;
    public CheckBox audioCheckBox;
    public CheckBox cbSoundEnable;
    public ImageView fullScreenIcon;
    public RingProgressView progressRing;
    public ButtonCheck btnPtzMode;
    public NetworkChangeReceiver networkReceiver;
    public ButtonCheck btnAudio;
    public RotationObserver rotationObserver;
    public ButtonCheck btnPtzPreset;
    public WindowManager.LayoutParams windowParams;
    public ButtonCheck btnMute;
    public SplitRelativeLayout splitLayout;
    public ButtonCheck btnPtzPatrol;
    public ButtonCheck autoButton;
    public ButtonCheck voiceScrButton;
    public NumberPickDialog numberPickDialog;
    public ButtonCheck alarmButton;
    public int currentSplitType;
    public RingProgressView bufferRing;
    public ArrowView arrowView;
    public boolean splitModeChanged;
    public ButtonCheck btnVideoQuality;
    public TipView tipView;
    public ButtonCheck btnStream;
    public TipView bottomTip;
    public ButtonCheck layoutCtrlHost;
    public ImageView panoramicIcon;
    public ButtonCheck btnLight;
    public PanoramaView panoramaView;
    public ButtonCheck btnMute2;
    public PanoramaPresenter presenter;
    public ButtonCheck btnTalk;
    public ButtonCheck btnZoomMode;
    public ChannelHelper cameraController;
    public OPMultiChannelSplit multiChannelSplit;
    public ButtonCheck alarmBtn;
    public XTitleBar titleBar;
    public boolean splitFlag;
    public XTitleBar secondaryTitleBar;
    public TextView scaleTitleText;
    public RelativeLayout bottomBar2;
    public LinearLayout bottomLayout;
    public ImageView zoomIcon;
    public RecyclerView recyclerView;
    public LinearLayout noticeLayout;
    public TextView titleText;
    public LinearLayout leftPanel;
    public WbsMonitorBottomFragment bottomFragment;
    public String[] deviceIds;
    public ShareManager capabilityChecker;
    public int[] channelIds;
    public DeviceEventListener callbackHelper;
    public int[] deviceTypes;
    public PushEventManager orientationHelper2;
    public LinearLayout controlsScrLayout;
    public LinearLayout bottomLayout2;
    public ChannelManager channelDataHelper;
    public int viewCount = 4;
    public boolean isSingleWindow = false;
    public float aspectRatio = 1.7777778F;
    public final Handler mainHandler = new Handler();
    public Handler delayHandler = new Handler(Looper.myLooper());
    public boolean hasNetworkSpeed = false;
    public List<Integer> selectedChannels = new ArrayList<>();

    /**
     * Watches the system auto-rotate setting and reapplies the screen orientation when the user
     * toggles it.
     */
    public class RotationObserver extends ContentObserver {
        public ContentResolver mResolver = WbsMonitorActivity.this.getContentResolver();

        public RotationObserver(Handler handler) {
            super(handler);
        }

        // Register content observer to monitor changes
        public void registerObserver() {
            // notifyForDescendants is false, so only this exact setting URI triggers onChange.
            mResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false,
                    this);
        }

        // Unregister content observer
        public void unregisterObserver() {
            mResolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The work is posted to the main handler so the view changes run on the UI thread
            // after the current message.
            WbsMonitorActivity.this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A rotation mode of 1 follows the sensor. Any other value leaves sensor mode,
                    // clears the split loading state and refreshes the players.
                    if (DeviceSleepManager.getRotationMode() == 1) {
                        getRotationHelper(WbsMonitorActivity.this).enterSensorMode(WbsMonitorActivity.this);
                    } else {
                        getRotationHelper(WbsMonitorActivity.this).exitSensorMode(WbsMonitorActivity.this, true);
                        WbsMonitorActivity.setLoadingSplit(WbsMonitorActivity.this, false);
                        refreshPlayers(WbsMonitorActivity.this);
                    }
                }
            });
        }
    }

    /**
     * Always returns false. A ChannelSystemFunction result only attaches a light extra function to
     * the first window showing that device and channel. A SystemFunctionBean result also drives
     * the manual alarm controls and stores per-lens flags.
     */
    @Override
    public boolean onSystemFunctionResult(String devId, int channel, Object result, boolean isCached) {
        WbsMonitorBottomFragment fragment = this.bottomFragment;
        // Cached results do not signal readiness; only a fresh result does.
        if (fragment != null && !isCached) {
            fragment.onFunctionsReady();
        }
        if (result instanceof ChannelSystemFunction) {
            ChannelSystemFunction function = (ChannelSystemFunction) result;
            // White light is checked before IntellAlertAlarm. This branch replaces any extra
            // function the window already has, while the IntellAlertAlarm branch only fills
            // windows that have none.
            if (function.isSupport("SupportCameraWhiteLight", channel) && DataCenter.getInstance().isDeviceOnline(devId)) {
                boolean doubleLight = capabilityChecker.isSupported(devId, channel, "SupportDoubleLightBoxCamera", true);
                for (PlayWindow window : windows) {
                    if (devId.equals(window.getDevId()) && channel == window.getChannel()) {
                        if (doubleLight) {
                            window.setExtraFunction(new DoubleLightExtraFunction(this, window.getDevId()));
                        } else {
                            window.setExtraFunction(new WhiteLightExtraFunction(this, window.getDevId()));
                        }
                        break;
                    }
                }
                // The selected window is refreshed even when no window matched the device and
                // channel.
                refreshWindow(multiWinLayout.getSelectedId());
                return false;
            }
            if (function.isSupport("IntellAlertAlarm", channel) && DataCenter.getInstance().isDeviceOnline(devId)) {
                for (PlayWindow window : windows) {
                    if (devId.equals(window.getDevId()) && channel == window.getChannel()
                            && window.getExtraFunction() == null) {
                        window.setExtraFunction(new WhiteLightExtraFunction(this, window.getDevId(), false));
                        break;
                    }
                }
                refreshWindow(multiWinLayout.getSelectedId());
                return false;
            }
        } else if (result instanceof SystemFunctionBean) {
            // This branch checks the selected window's device, not the devId passed in.
            if (!DataCenter.getInstance().isDeviceOnline(deviceIds[multiWinLayout.getSelectedId()])) {
                cbSoundEnable.setVisibility(View.GONE);
                alarmBtn.setVisibility(View.GONE);
                WbsMonitorBottomFragment currentFragment = this.bottomFragment;
                if (currentFragment != null) {
                    currentFragment.setManualAlarmVisible(windows[multiWinLayout.getSelectedId()].getChannel(), false);
                }
            } else {
                SystemFunctionBean bean = (SystemFunctionBean) result;
                // A channel of -1 is the device-level result. The IntellAlertAlarm config is
                // requested only while intelliAlertAlarm is still null, and the sound switch
                // starts unchecked.
                if (channel == -1 && intelliAlertAlarm == null && bean.AlarmFunction.ManuIntellAlertAlarm) {
                    FunSDK.DevGetConfigByJson(getUserId(), getDevId(), "Alarm.IntellAlertAlarm", 1024, -1, 8000, 0);
                    cbSoundEnable.setVisibility(View.VISIBLE);
                    cbSoundEnable.setChecked(false);
                    alarmBtn.setVisibility(View.VISIBLE);
                    // The dialog is built once and dismissed straight away, so later calls reuse
                    // it. Being non-cancelable, it can only be closed through its close button.
                    if (this.cameraController == null) {
                        ChannelHelper dialog = new ChannelHelper(this);
                        this.cameraController = dialog;
                        dialog.setCancelable(false);
                        dialog.setOnCloseClickListener(view -> {
                            cbSoundEnable.setChecked(false);
                            alarmBtn.setBtnValue(0);
                            sendRemoteAlarmCommand(false);
                            this.cameraController.dismiss();
                            // Clears every pending task on delayHandler, not only alarm-related
                            // ones.
                            delayHandler.removeCallbacksAndMessages(null);
                        });
                        this.cameraController.dismiss();
                    }
                }
                // Per-channel flags are stored under the name, device id and channel joined
                // without a separator. For example, device "abc" on channel 2 gives the key
                // "MultiLensTwoSensorabc2".
                if (channel >= 0) {
                    SharedPrefsHelper.getInstance(this).putBoolean("MultiLensTwoSensor" + devId + channel,
                            bean.OtherFunction.MultiLensTwoSensor);
                    SharedPrefsHelper.getInstance(this).putBoolean("MultiLensThreeSensor" + devId + channel,
                            bean.OtherFunction.MultiLensThreeSensor);
                    SharedPrefsHelper.getInstance(this).putBoolean("SupportScaleTwoLens" + devId + channel,
                            bean.OtherFunction.SupportScaleTwoLens);
                    SharedPrefsHelper.getInstance(this).putBoolean("SupportScaleThreeLens" + devId + channel,
                            bean.OtherFunction.SupportScaleThreeLens);
                    PlayWindow target = null;
                    // Only a window without an extra function gets one. Double light takes
                    // priority over white light, which takes priority over the LP4G double light
                    // switch.
                    for (PlayWindow window : windows) {
                        if (devId.equals(window.getDevId()) && channel == window.getChannel()
                                && window.getExtraFunction() == null) {
                            target = window;
                            break;
                        }
                    }
                    if (target != null) {
                        SystemFunctionBean.OtherFunction function = bean.OtherFunction;
                        if (function.SupportDoubleLightBoxCamera) {
                            target.setExtraFunction(new DoubleLightExtraFunction(this, target.getDevId()));
                            refreshWindow(multiWinLayout.getSelectedId());
                            return false;
                        }
                        if (function.SupportCameraWhiteLight) {
                            target.setExtraFunction(new WhiteLightExtraFunction(this, target.getDevId()));
                            refreshWindow(multiWinLayout.getSelectedId());
                            return false;
                        }
                        if (function.LP4GSupportDoubleLightSwitch) {
                            target.setExtraFunction(new WhiteLightExtraFunction(this, target.getDevId(), false));
                            refreshWindow(multiWinLayout.getSelectedId());
                            return false;
                        }
                    }
                    return false;
                }
            }
        }
        return false;
    }

    public final void initViews() {
        titleBar = findViewById(R.id.monitor_title);
        secondaryTitleBar = findViewById(R.id.monitor_title_scr);
        bottomBar2 = findViewById(R.id.top_view);
        bottomLayout = findViewById(R.id.bottom_view);
        recyclerView = findViewById(R.id.wnd_page);
        // Horizontal layout for the window pages
        recyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));
        channelDataHelper = new ChannelManager();

        scaleTitleText = findViewById(R.id.tv_monitor_title_bar_scale);

        // A stored mode of 0 shows the adaptation label, and any other value shows the full screen
        // label.
        if (SharedPrefsHelper.getInstance(this).getInt("full_screen_display_mode", 0) == 0) {
            scaleTitleText.setText(FunSDK.TS("TR_Adaptation_Display"));
        } else {
            scaleTitleText.setText(FunSDK.TS("TR_Full_Screen_Display"));
        }
        // Multi-window
        multiWinLayout = findViewById(R.id.mywndviews);
        // Starts with four windows, matching the viewCount default.
        this.multiWinLayout.setViewCount(4);
        audioCheck = findViewById(R.id.monitor_voice);
        audioBtn = findViewById(R.id.monitor_type);
        fullScreenIcon = findViewById(R.id.monitor_split);
        progressRing = findViewById(R.id.monitor_montage);
        btnPtzMode = findViewById(R.id.monitor_scr);
        voiceScrButton = findViewById(R.id.monitor_voice_scr);
        alarmButton = findViewById(R.id.monitor_type_scr);
        alarmButton.setIsChangeImgWhite(true);
        bufferRing = findViewById(R.id.monitor_montage_scr);
        if (FeatureFlags.useWordRecordIcon(this)) {
            progressRing.setImageResource(R.drawable.record_selector_word);
            bufferRing.setImageResource(R.drawable.record_selector_word);
        }
        progressRing.setShowCountText(false);
        bufferRing.setShowCountText(false);
        bufferRing.setImgResource(new int[]{R.drawable.montage_nor_full, R.drawable.montage_sel});
        btnMute = findViewById(R.id.monitor_intercom);
        btnPtzPatrol = findViewById(R.id.monitor_capture);
        autoButton = findViewById(R.id.monitor_ptz);
        btnAudio = findViewById(R.id.monitor_view);
        btnPtzPreset = findViewById(R.id.monitor_snapshot);
        layoutCtrlHost = findViewById(R.id.monitor_talk_scr);
        btnVideoQuality = findViewById(R.id.monitor_gsensor_scr);
        noticeLayout = findViewById(R.id.ll_show_notice_message);
        btnStream = findViewById(R.id.monitor_capture_scr);
        btnLight = findViewById(R.id.bc_monitor_full);
        btnMute2 = findViewById(R.id.bc_monitor_split);
        btnTalk = findViewById(R.id.bc_monitor_full_src);
        btnZoomMode = findViewById(R.id.bc_monitor_split_src);
        alarmBtn = findViewById(R.id.monitor_manual_scr);
        titleText = findViewById(R.id.tv_show_notice_message);
        // An alpha of 76 out of 255 gives roughly 30% black behind the notice text.
        titleText.setBackgroundColor(Color.argb(76, 0, 0, 0));
        zoomIcon = findViewById(R.id.iv_show_notice_message);
        videoContainer = findViewById(R.id.layout_wnd);

        controlsScrLayout = findViewById(R.id.monitor_controls_layout_scr);
        bottomLayout2 = findViewById(R.id.monitor_controls_left_scr);

        btnSnapshot = findViewById(R.id.low_lux);

        ivPtzIcon = findViewById(R.id.ptz_up_arrow);
        firstIcon = findViewById(R.id.ptz_down_arrow);
        ivTopIcon = findViewById(R.id.ptz_right_arrow);
        fourthIcon = findViewById(R.id.ptz_left_arrow);

        hasNetworkSpeed = FeatureFlags.isShowNetworkSpeed(this);
        speedText = findViewById(R.id.show_network_speed);
        speedText.setVisibility(hasNetworkSpeed ? View.VISIBLE : View.GONE);
        numberPickDialog = new NumberPickDialog();

        arrowView = findViewById(R.id.arrow_view);

        tipView = findViewById(R.id.tip_view);
        bottomTip = findViewById(R.id.tip_view_src);
        tipView.setText(FunSDK.TS("4G_Network_Tips"));
        bottomTip.setText(FunSDK.TS("4G_Network_Tips"));

        panoramicIcon = findViewById(R.id.show_panorama);
        LinearLayout panoramaWrapper = findViewById(R.id.ll_panorama);

        panoramaView = findViewById(R.id.panoramaView);
        panoramaView.setOnPanormaViewListener(presenter);

        // zoom
        leftPanel = findViewById(R.id.ptz_zoom_ll);
        // focus
        LinearLayout ptz_focus_ll = findViewById(R.id.ptz_focus_ll);

        audioCheckBox = findViewById(R.id.light_switch);
        cbSoundEnable = findViewById(R.id.manual_switch);

        ViewGroup extraFunctionPanelContainer = findViewById(R.id.fragment_container);
        splitLayout = findViewById(R.id.relative_split);
        splitLayout.setSimpleGestureLs(this);
        containerParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();

        // The video area is sized to 16:9 of the screen width. For example, a width of 1080 gives
        // a height of 1080 / 1.7777778 = 607.5, truncated to 607.
        containerParams.height = (int) (screenWidth / aspectRatio);
        containerParams.width = screenWidth;

        initBottomFragment();
        setViewVisibility2(R.id.bc_monitor_view_auto, View.GONE);
        setViewVisibility2(R.id.bc_monitor_view_auto_src, View.GONE);
        initScaleAndSensorViews();
    }

    /**
     * The light switch mirrors the panel state. The selected window's extra function is bound and
     * attached only when the panel is shown and a container is given.
     */
    @Override
    public void onPanelStateChanged(ViewGroup panelContainer, boolean isShow) {
        audioCheckBox.setChecked(isShow);
        if (panelContainer != null && isShow) {
            if (windows[multiWinLayout.getSelectedId()].getExtraFunction() != null) {
                windows[multiWinLayout.getSelectedId()].getExtraFunction().bindActivity(this);
                windows[multiWinLayout.getSelectedId()].getExtraFunction().bindListener(this);
                windows[multiWinLayout.getSelectedId()].getExtraFunction().attachTo(panelContainer, null,
                        windows[multiWinLayout.getSelectedId()].getChannel());
            } else {
                Log.d(TAG3, "\u5f53\u524d\u8bbe\u5907\u6ca1\u6709\u62d3\u5c55\u529f\u80fd");
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setTheme(R.style.SampleTheme);

        setContentView(R.layout.activity_monitor_wbs);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // channelIds and deviceIds are read by the calls below, so they must be filled by this
        // point.
        initIntentData();

        initViews();
        bindListeners();

        // A stored group start past the last channel falls back to group 0. For example, with 8
        // channels a groupStart of 8 starts at 0.
        applyWindowGroup(groupStart >= channelIds.length ? 0 : groupStart);

        addFishEyeView();

        EventBus.getDefault().register(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        networkReceiver = new NetworkChangeReceiver();
        // From API 33 a runtime receiver can be registered with an export flag, and apps targeting
        // API 34 or later must pass one.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(networkReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(networkReceiver, filter);
        }

        // The observer is only created here; it receives nothing until registerObserver is called.
        rotationObserver = new RotationObserver(mainHandler);

        windowParams = getWindow().getAttributes();

        orientationHelper2 = new PushEventManager(this);
        // The event listener is bound to the first device only.
        callbackHelper.bindDevice(deviceIds[0], true);
        previewController = new StreamTracker();

    }

    // Shows a toast when the channel at the index has no device, and returns whether it is empty
    public final boolean isChannelUnavailable(int index) {
        boolean empty = TextUtils.isEmpty(deviceIds[index]);
        // In multi-window mode the grid is laid out again with the current viewCount after the
        // toast.
        if (empty) {
            Toaster.show(FunSDK.TS("Current_channel_not_available"));
            if (!isSingleWindow) {
                setupSplitGrid(viewCount);
            }
        }
        return empty;
    }

    /**
     * Switches the device's split layout. Any recording on the selected window is stopped first so
     * it does not carry over into the new layout. The command always goes to deviceIds[0],
     * whichever window is selected.
     */
    public final void switchSplitMode(int splitType, int channelCount, int startIndex) {
        if (windows[multiWinLayout.getSelectedId()].isRecording()) {
            windows[multiWinLayout.getSelectedId()].stopRecord();
            progressRing.stopProgress();
            bufferRing.stopProgress();
            windows[multiWinLayout.getSelectedId()].setRecording(false);
        }
        currentSplitType = splitType;
        splitModeChanged = true;
        multiChannelSplit.setSplitWinType(splitType);
        // Only as many channels as the split can hold are used. For example, split type 4 with 2
        // channels gives 2, and split type 4 with 9 channels gives 4. The count must be at least
        // 1, because channels[0] is read below.
        int count = Math.min(channelCount, splitType);
        multiChannelSplit.setChannelNumber(count);
        int[] channels = new int[count];
        List<Integer> list = selectedChannels;
        if (list != null) {
            list.clear();
        }
        // For a single split the selected window's channel fills every slot. Otherwise
        // channelIds[startIndex] up to channelIds[startIndex + count - 1] are copied, so
        // startIndex + count must not exceed channelIds.length.
        for (int i = startIndex; i < startIndex + count; i++) {
            if (splitType == 1) {
                channels[i - startIndex] = windows[multiWinLayout.getSelectedId()].getChannel();
                selectedChannels.add(Integer.valueOf(windows[multiWinLayout.getSelectedId()].getChannel()));
            } else {
                int[] ids = this.channelIds;
                channels[i - startIndex] = ids[i];
                selectedChannels.add(Integer.valueOf(ids[i]));
            }
        }
        multiChannelSplit.setSplitChannel(channels);
        splitLayout.setCurrentChn(channels);
        // The first channel of the split becomes the current channel, which the title and bottom
        // panel read below.
        DataCenter.getInstance().setCurChannel(channels[0]);
        refreshSplitState(true);
        windows[multiWinLayout.getSelectedId()].setSplitChannels(channels);
        FunSDK.DevCmdGeneral(getUserId(), deviceIds[0], 2142, "OPMultiChannelSplit", -1, 5000,
                HandleConfigData.getSendData("OPMultiChannelSplit", "0x00000002", multiChannelSplit).getBytes(), 0, 0);
        SDBDeviceInfo info = DataCenter.getInstance().getDevInfo(DataCenter.getInstance().getCurDevId());
        if (info != null) {
            // Channels are 0-based internally and shown 1-based, so channel 0 is titled as channel
            // 1.
            titleBar.setTitleText(info.getDevName() + "(" + FunSDK.TS("TR_CHANNEL") + " "
                    + (DataCenter.getInstance().getCurChannel() + 1) + ")");
            secondaryTitleBar.setTitleText(info.getDevName() + "(" + FunSDK.TS("TR_CHANNEL") + " "
                    + (DataCenter.getInstance().getCurChannel() + 1) + ")");
        }
        bottomFragment.updateDevice(DataCenter.getInstance().getCurDevId(), DataCenter.getInstance().getCurChannel());
        windows[multiWinLayout.getSelectedId()].setCurChannel(DataCenter.getInstance().getCurChannel());
        updateSplitIcons(splitType);
        splitLayout.setmIsSingleWnd(splitType == 1);
        refreshSplitLayout();
        // The PTZ panel is closed after a split change, and its button is reset to match.
        if (bottomFragment.isPtzShowing()) {
            autoButton.setBtnValue(0);
            bottomFragment.showPtz(false);
        }
        windows[multiWinLayout.getSelectedId()].refreshPlay();
    }

    /**
     * All three must hold: an intercom device type, intercom support for the current device, and
     * talking either in the bottom panel or on the full-screen talk button.
     */
    public final boolean isIntercomInProgress() {
        return DeviceTypeUtils.isIntercomDeviceType(deviceTypes[multiWinLayout.getSelectedId()])
                && DeviceTypeUtils.isIntercomSupported(this, getDevId())
                && (bottomFragment.isTalking() || layoutCtrlHost.getBtnValue() == 1);
    }

    /**
     * Stream type 0 is treated as the main stream. The result is false when there are no windows
     * or the selected index is out of range.
     */
    @Override
    public boolean isMainStream() {
        if (windows != null) {
            int selectedId = multiWinLayout.getSelectedId();
            PlayWindow[] playWindows = windows;
            // The bounds check guards against a selected id left over from a larger layout.
            if (selectedId < playWindows.length && playWindows[multiWinLayout.getSelectedId()].getStreamType() == 0) {
                return true;
            }
        }
        return false;
    }
}
