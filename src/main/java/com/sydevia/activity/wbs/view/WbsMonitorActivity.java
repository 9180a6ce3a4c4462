package com.sydevia.activity.wbs.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import com.lib.FunSDK;
import com.lib.sdk.bean.CameraParamExBean;
import com.lib.sdk.bean.FishEyePlatformBean;
import com.lib.sdk.bean.GeneralLocationBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.IntelliAlertAlarmBean;
import com.lib.sdk.bean.doorlock.DoorLockAdded;
import com.lib.sdk.bean.multi.AVEncMultiChannelEncode;
import com.lib.sdk.bean.multi.MultiChannel;
import com.lib.sdk.bean.multi.OPMultiChannelSplit;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.PanoramaView;
import com.ui.controls.XTitleBar;
import com.xm.ui.widget.XMScaleSeekBar;
import com.xm.ui.widget.XMScaleVerticalSeekBar;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;
import com.sydevia.devset.doorlock.menu.DoorLockFragment;
import com.sydevia.dialog.NumberPickDialog;
import com.sydevia.widget.ArrowView;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.RingProgressView;
import com.sydevia.widget.SplitRelativeLayout;
import com.sydevia.widget.SwitchFishEyeView;
import com.sydevia.widget.TipView;

import app.base.PermissionCheckActivity;
import app.core.callback.ChannelCallback;
import app.core.callback.ControlCallback;
import app.core.callback.DataCallback;
import app.core.callback.FileActionListener;
import app.core.callback.FishEyeFrameListener;
import app.core.callback.OnDeviceEventListener;
import app.core.callback.OnViewModeListener;
import app.core.channel.OnChannelChangeListener;
import app.core.channel.OnChannelSelectListener;
import app.alarm.push.ChannelManager;
import app.core.device.DeviceEventHelper;
import app.alarm.push.DeviceSleepManager;
import app.devicelist.share.ChannelWakeController;
import app.devicelist.share.DeviceEventListener;
import app.core.device.stream.DeviceStateListener;
import app.core.device.stream.StreamManager;
import app.devicelist.share.StreamTracker;
import app.dialog.ChannelHelper;
import app.core.feature.panorama.lens.LensRequester;
import app.core.feature.panorama.listener.OnPanoramaListener;
import app.core.feature.split.adapter.DeviceChannelPresenter;
import app.core.feature.split.adapter.SplitWndAdapter;
import app.core.feature.split.listener.SplitChangeListener;
import app.core.feature.split.presenter.PanoramaPresenter;
import app.core.panel.control.PanelListener;
import app.playback.AbstractVideoPlayer;
import app.core.player.window.PlayWindow;
import app.core.selector.SplitWndSelector;
import app.media.fisheye.view.control.FishEyeController;
import app.sdk.ext.audio.util.CacheUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Live-view screen that receives device, stream, split, panorama and panel callbacks itself. Most
 * callbacks look up state through the static accessors. They index the arrays by channel or by the
 * selected window id, so those ids must stay inside the array lengths.
 */
public class WbsMonitorActivity extends PermissionCheckActivity implements ButtonCheck.OnValueChangeListener,
        MultiWinLayout.SelectListener, OnDeviceEventListener, DataCallback, OnViewModeListener, ChannelCallback,
        CompoundButton.OnCheckedChangeListener, OnChannelChangeListener, OnChannelSelectListener,
        FishEyeFrameListener, FileActionListener, ControlCallback, SplitChangeListener, View.OnLongClickListener,
        PanelListener.OnPanelActionListener, StreamManager.Callback, DeviceEventListener.Callback,
        DeviceEventHelper.Callback, OnPanoramaListener, AbstractVideoPlayer.StatusListener,
        SplitRelativeLayout.SplitListener {

    /**
     * Follows the system auto-rotate setting.
     */
    public class RotationObserver extends ContentObserver {
        /**
         * Taken from the activity when the observer is created, so the activity must already have
         * its context by then.
         */
        public ContentResolver resolver = WbsMonitorActivity.this.getContentResolver();

        public RotationObserver(Handler handler) {
            super(handler);
        }

        public void registerObserver() {
            // false means only changes to this exact setting URI are delivered, not its
            // descendants.
            resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                    false, this);
        }

        /**
         * Must be called before the activity goes away, or the resolver keeps a reference to this
         * observer and its activity.
         */
        public void unregisterObserver() {
            resolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Posts to mainHandler so the rotation and player calls run on the looper of the
            // thread that built the activity, whatever thread delivers the change.
            WbsMonitorActivity.this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // State 1 follows the sensor. Any other value locks portrait, clears the
                    // loading-split flag and refreshes the players.
                    if (DeviceSleepManager.getAutoRotateState() == 1) {
                        WbsMonitorActivity.getRotationHelper(WbsMonitorActivity.this).followSensor(WbsMonitorActivity.this);
                    } else {
                        WbsMonitorActivity.getRotationHelper(WbsMonitorActivity.this).lockPortrait(WbsMonitorActivity.this, true);
                        WbsMonitorActivity.setLoadingSplit(WbsMonitorActivity.this, false);
                        WbsMonitorActivity.refreshPlayers(WbsMonitorActivity.this);
                    }
                }
            });
        }
    }

    public static final String TAG = WbsMonitorActivity.class.getSimpleName();
    public Button btnSnapshot;
    public IntelliAlertAlarmBean intelliAlertAlarmBean;
    public PlayWindow[] windows;
    public ImageView ivZoomIcon;
    public StreamTracker previewController;
    public FrameLayout videoContainer;
    public ImageView ivPtzIcon;
    public DeviceChannelPresenter channelPresenter;
    public MultiWinLayout multiWinLayout;
    public ImageView ivTopIcon;
    public boolean[] channelAudioOn;
    public RelativeLayout.LayoutParams containerParams;
    public ImageView fullScreenIcon;
    public int groupStart;
    public ButtonCheck btnStream;
    public TextView speedText;
    public LinearLayout noticeLayout;
    public ButtonCheck btnLight;
    public View shadeView;
    public CheckBox audioCheckBox;
    public Map<String, Boolean> channelSwitchMap;
    public SplitWndSelector splitWndSelector;
    public CheckBox cbSoundEnable;
    public Map<String, Integer> channelValueMap;
    public SplitWndAdapter leftSideBar;
    public ImageView firstIcon;
    public SplitWndAdapter rightSideBar;
    public RingProgressView bufferRing;
    public FishEyeController fishEyeController;
    public ButtonCheck btnPtzPreset;
    public NetworkChangeReceiver networkReceiver;
    public boolean isAutoCheck;
    public ButtonCheck btnPtzMode;
    public RotationObserver rotationObserver;
    public ButtonCheck btnPtzPatrol;
    public WindowManager.LayoutParams windowParams;
    public ButtonCheck protectBtn;
    public SplitRelativeLayout splitLayout;
    public ButtonCheck btnMute;
    public int[] reviewHandles;
    public boolean dataHandled;
    public ButtonCheck btnAudio;
    public ButtonCheck btnTalk;
    public NumberPickDialog numberPickDialog;
    public int fixedHeight;
    public ButtonCheck layoutCtrlHost;
    public DoorLockFragment doorLockFragment;
    public int splitWinType;
    public RingProgressView progressRing;
    public ArrowView arrowView;
    public boolean isSplitMode;
    public ButtonCheck audioCheck;
    public TipView topTipView;
    public boolean fishEyeActive;
    public ButtonCheck autoButton;
    public TipView bottomTipView;
    public ButtonCheck btnRecord;
    public ImageView panoramicIcon;
    public ButtonCheck btnSnap;
    public PanoramaView panoramaView;
    public AVEncMultiChannelEncode multiChannelEncode;
    public ButtonCheck btnSplit;
    public PanoramaPresenter presenter;
    public GeneralLocationBean locationBean;
    public ButtonCheck btnFullScreen;
    public AlertDialog alertDialog;
    public MultiChannel multiChannel;
    public ButtonCheck btnSound;
    public ChannelHelper cameraController;
    public OPMultiChannelSplit multiChannelSplit;
    public ButtonCheck btnPlayback;
    public BtnColorBK cancelBtn;
    public XTitleBar titleBar;
    public ImageView backIcon;
    public boolean fullScreenMode;
    public XTitleBar secondaryTitleBar;
    public TextView scaleTitleText2;
    public RelativeLayout fragmentContainer;
    public boolean combinedPreview;
    public LinearLayout controlsScrLayout;
    public ImageView zoomIcon;
    public RecyclerView channelRecyclerView;
    public LinearLayout bottomLayout;
    public TextView scaleTitleText;
    public XMScaleSeekBar scaleSeekBar;
    public LinearLayout controlsScrLayout2;
    public XMScaleVerticalSeekBar verticalSeekBar;
    public ExtraSpinner<Integer> channelSpinner;
    public WbsMonitorBottomFragment bottomFragment;
    public DeviceSleepManager orientationHelper;
    public String currentDeviceSn;
    public PanelListener channelManager;
    public DeviceStateListener stateListener;
    public ChannelWakeController channelWakeController;
    public String[] channelNames;
    public StreamManager streamManager;
    public int[] channelIndexes;
    public DeviceEventListener deviceEventListener;
    public int[] channelStates;
    public DeviceEventHelper deviceEventHelper;
    public int[] streamTypes;
    public LensRequester lensRequester;
    public LinearLayout bottomBar;
    public LinearLayout bottomBar2;
    public ChannelManager channelDataHelper;
    public boolean isFullScreen;
    public FishEyePlatformBean fishEyePlatformBean;
    public SwitchFishEyeView switchFishEyeView;
    public boolean[] enabledFlags;
    public HandleConfigData<Object> configData;
    public boolean mark;
    public CameraParamExBean cameraParamExBean;
    public int viewCount = 4;
    public boolean fullScreen = false;
    public int currentChannel = 0;
    /**
     * 16:9, since 16 / 9 = 1.7777778.
     */
    public float aspectRatio = 1.7777778F;
    /**
     * Bound to the looper of the constructing thread, like the two handlers below.
     */
    public final Handler mainHandler = new Handler();
    public Handler delayHandler = new Handler(Looper.myLooper());
    public boolean hasNetworkSpeed = false;
    public int channelOffset = 0;
    public int fixedWidth = 0;
    public String fromActivity = null;
    public Map<String, DoorLockAdded> doorLockMap = new HashMap<>();
    public Handler cleanupHandler = new Handler();
    /**
     * -1 means no window has been selected yet.
     */
    public int lastSelectedId = -1;
    /**
     * Five entries, so a level index must be 0 to 4, ordered as the resource names run from 0 to
     * 4.
     */
    public int[] signal4gIcons = {com.mobile.lite.R.drawable.ic_monitor_4g_signal_0,
            com.mobile.lite.R.drawable.ic_monitor_4g_signal_1, com.mobile.lite.R.drawable.ic_monitor_4g_signal_2,
            com.mobile.lite.R.drawable.ic_monitor_4g_signal_3, com.mobile.lite.R.drawable.ic_monitor_4g_signal_4};
    /**
     * Five entries, so a level index must be 0 to 4, ordered from none to strong.
     */
    public int[] wifiSignalIcons = {com.mobile.lite.R.drawable.device_wifi_none, com.mobile.lite.R.drawable.device_wifi_weak_more,
            com.mobile.lite.R.drawable.device_wifi_weak, com.mobile.lite.R.drawable.device_wifi_general,
            com.mobile.lite.R.drawable.device_wifi_strong};
    public HashMap<String, Boolean> channelEnabledMap = new HashMap<>();
    public HashMap<String, String> channelNameMap = new HashMap<>();
    public boolean changeSplitButtonState = true;
    /**
     * -1 means no channel change is pending.
     */
    public int currentChangeChannel = -1;
    public boolean pendingRefresh = true;
    public List<Integer> selectedChannels = new ArrayList<>();

    public DeviceStateListener.Callback channelEventListener = new DeviceStateListener.Callback() {
        @Override
        public void onDisplayFlip(int channel, int mode, int value, int extra) {
            // Modes of 3 and above are ignored. Mode 1 is passed as true and the others as false.
            if (mode >= 3) {
                return;
            }
            AbstractVideoPlayer videoView = null;
            PlayWindow[] players = WbsMonitorActivity.getWindows(WbsMonitorActivity.this);
            int length = players.length;
            // No break, so the last window matching both index and device id wins. Every slot must
            // be non-null here, because there is no null check.
            for (int i = 0; i < length; i++) {
                AbstractVideoPlayer player = players[i];
                if (player.getWindowIndex() == channel
                        && player.getDeviceId().equals(WbsMonitorActivity.getChannelNames(WbsMonitorActivity.this)[0])) {
                    videoView = player;
                }
            }
            if (videoView != null) {
                // Only states 8 and 4 pass the device-supplied extra value. Any other state passes
                // -1 instead.
                if (WbsMonitorActivity.getChannelStates(WbsMonitorActivity.this)[channel] != 8
                        && WbsMonitorActivity.getChannelStates(WbsMonitorActivity.this)[channel] != 4) {
                    videoView.setDisplayFlip(mode == 1, value, -1);
                } else {
                    videoView.setDisplayFlip(mode == 1, value, extra);
                }
            }
        }

        @Override
        public void onSignalChanged(int channel, int signal, int level) {
            PlayWindow[] players = WbsMonitorActivity.getWindows(WbsMonitorActivity.this);
            PlayWindow videoView = null;
            for (PlayWindow player : players) {
                if (player.getWindowIndex() == channel
                        && player.getDeviceId().equals(WbsMonitorActivity.getChannelNames(WbsMonitorActivity.this)[0])) {
                    videoView = player;
                }
            }
            if (videoView != null) {
                // Outside states 8 and 4 the signal icon is reset to 0. The signal value is shown
                // only in those two states.
                if (WbsMonitorActivity.getChannelStates(WbsMonitorActivity.this)[channel] != 8
                        && WbsMonitorActivity.getChannelStates(WbsMonitorActivity.this)[channel] != 4) {
                    videoView.setWiFiSignalIcon(0);
                } else {
                    WbsMonitorActivity.showChannelWindow(WbsMonitorActivity.this, signal, videoView);
                }
            }
        }
    };

    public ChannelWakeController.ChannelWakeListener channelStateListener = new ChannelWakeController.ChannelWakeListener() {
        @Override
        public void onChannelState(String devId, int channel, int state, boolean online) {
            // The enabled flag is read only when channel is in range, so logging cannot throw.
            // Otherwise the fixed text is appended.
            System.out.println(new StringBuilder().append("onChannelState:").append(devId).append(":").append(channel)
                    .append(" ").append(state).append(" ")
                    .append(channel < WbsMonitorActivity.getEnabledFlags(WbsMonitorActivity.this).length
                    ? (Object) Boolean.valueOf(WbsMonitorActivity.getEnabledFlags(WbsMonitorActivity.this)[channel])
                    : "\u8d85\u51fa\u6570\u7ec4\u957f\u5ea6").toString());
            if (online) {
                String[] names = WbsMonitorActivity.getChannelNames(WbsMonitorActivity.this);
                int i = 0;
                // StringUtils.contains returns false when either side is null. This is a substring
                // match on the first name, while the flip and signal callbacks require an exact
                // match.
                if (StringUtils.contains(names[0], devId)) {
                    // Expects the map to already hold the key devId plus channel, such as "cam1"
                    // with 2 giving "cam12". A missing key cannot be unboxed to the boolean. Once
                    // the key is true, the config request is not repeated for that channel.
                    if (channel < WbsMonitorActivity.getWindowStates(WbsMonitorActivity.this).size()
                            && !(Boolean) WbsMonitorActivity.getWindowStates(WbsMonitorActivity.this).get(devId + channel)
                            && state != 8) {
                        WbsMonitorActivity.getWindowStates(WbsMonitorActivity.this).put(devId + channel, Boolean.TRUE);
                        WbsMonitorActivity.getStreamManager(WbsMonitorActivity.this)
                                .requestConfig(devId, channel, "ChannelSystemFunction", true, true);
                    }
                    // A channel that was not enabled yet is reported as state 4 instead of 8
                    if (state == 8 && !WbsMonitorActivity.getEnabledFlags(WbsMonitorActivity.this)[channel]) {
                        state = 4;
                    }
                    // The flag is set only after the check above. So the first online report of 8
                    // is stored as 4, and later reports of 8 stay 8. For example, 8 then 8 is
                    // stored as 4 then 8.
                    WbsMonitorActivity.getEnabledFlags(WbsMonitorActivity.this)[channel] = true;
                    if (WbsMonitorActivity.getChannelStates(WbsMonitorActivity.this) != null
                            && channel < WbsMonitorActivity.getChannelStates(WbsMonitorActivity.this).length) {
                        WbsMonitorActivity.getChannelStates(WbsMonitorActivity.this)[channel] = state;
                    }
                    PlayWindow videoView = null;
                    PlayWindow[] players = WbsMonitorActivity.getWindows(WbsMonitorActivity.this);
                    int length = players.length;
                    // Reuses i from its initial 0. Unlike the other lookups, this matches on
                    // window index only, skips null slots and stops at the first match.
                    for (; i < length; i++) {
                        PlayWindow player = players[i];
                        if (player != null && channel == player.getWindowIndex()) {
                            videoView = player;
                            break;
                        }
                    }
                    if (videoView != null) {
                        videoView.setStreamType(state);
                        // A state of 8 also refreshes the window and resets the bandwidth text to
                        // zero.
                        if (state == 8) {
                            WbsMonitorActivity.refreshWindow(WbsMonitorActivity.this, videoView);
                            WbsMonitorActivity.getBandwidthText(WbsMonitorActivity.this).setText("0.0KB/S");
                        }
                        WbsMonitorActivity.setChannelState(WbsMonitorActivity.this, channel, state);
                    }
                    // Only a report for the current device is handled. Offline reports and reports
                    // for other devices change nothing.
                    return;
                }
            }
        }
    };

    public View.OnTouchListener talkTouchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            // Returning false leaves the touch unconsumed. The talk buttons are reset, so the UI
            // does not show a talk that never started.
            if (WbsMonitorActivity.this.isChannelTalk()
                    && WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                    .getSelectedId()].getPlayState() != 0) {
                Toast.makeText(WbsMonitorActivity.this, FunSDK.TS("TR_Need_Video_Play_Can_Operation"), Toast.LENGTH_SHORT).show();
                WbsMonitorActivity.getBottomFragment(WbsMonitorActivity.this).resetTalkState();
                WbsMonitorActivity.getPtzButton(WbsMonitorActivity.this).setBtnValue(0);
                return false;
            }
            if (!WbsMonitorActivity.containsName(WbsMonitorActivity.this, FunSDK.TS("No_Permission_RECORD_AUDIO"),
                    new String[]{"android.permission.RECORD_AUDIO"})) {
                WbsMonitorActivity.getBottomFragment(WbsMonitorActivity.this).resetTalkState();
                WbsMonitorActivity.getPtzButton(WbsMonitorActivity.this).setBtnValue(0);
                return false;
            }
            try {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Device audio is muted on every press. Only the one-way release below turns
                    // it back on.
                    WbsMonitorActivity.getDeviceInfoHolder(WbsMonitorActivity.this).setAudioEnabled(false);
                    // The release branch below repeats this same test. Press and release must
                    // agree on duplex versus one-way, or a one-way talk would never be stopped.
                    if (CacheUtils.supportsDuplexTalk(WbsMonitorActivity.getChannelIndexes(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                            .getSelectedId()]) && CacheUtils.isDuplexTalkDevice(WbsMonitorActivity.this, WbsMonitorActivity.this.getDevId())) {
                        // Two-way talk toggles on each press
                        if (!WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                                .getSelectedId()].isTalking()) {
                            Log.d(WbsMonitorActivity.getTag(), "\u53cc\u5411\u5bf9\u8bb2\u5f00\u542f");
                            WbsMonitorActivity.getSplitButton(WbsMonitorActivity.this).setBtnValue(1);
                            WbsMonitorActivity.getRecordButton(WbsMonitorActivity.this).setBtnValue(1);
                            WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                                    .getSelectedId()].startDoubleTalk(true);
                            WbsMonitorActivity.getBottomFragment(WbsMonitorActivity.this).setTalkEnabled(false);
                            WbsMonitorActivity.getPtzButton(WbsMonitorActivity.this).setBtnValue(1);
                            WbsMonitorActivity.getBottomFragment(WbsMonitorActivity.this).showTalkingState();
                            WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                                    .getSelectedId()].setTalking(true);
                        } else {
                            if (WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                                    .getSelectedId()].isSoundOn()) {
                                WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                                        .getSelectedId()].stopTalk(false);
                            } else {
                                WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                                        .getSelectedId()].closeTalk();
                            }
                            // Drops every pending callback and message on this handler, not only
                            // talk-related ones.
                            WbsMonitorActivity.getUiHandler(WbsMonitorActivity.this).removeCallbacksAndMessages(null);
                            Log.d(WbsMonitorActivity.getTag(), "\u53cc\u5411\u5bf9\u8bb2\u5173\u95ed");
                            WbsMonitorActivity.getBottomFragment(WbsMonitorActivity.this).resetTalkState();
                            WbsMonitorActivity.getPtzButton(WbsMonitorActivity.this).setBtnValue(0);
                            WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                                    .getSelectedId()].setTalking(false);
                        }
                    } else {
                        // One-way talk lasts while the button is held
                        if (WbsMonitorActivity.this.isChannelTalk()) {
                            WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                                    .getSelectedId()]
                                    .startChannelTalk(WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                                    .getSelectedId()].getWindowIndex());
                        } else {
                            WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                                    .getSelectedId()].startTalk();
                        }
                        Log.d(WbsMonitorActivity.getTag(), "\u5355\u5411\u5bf9\u8bb2\u5f00\u542f");
                        WbsMonitorActivity.getSplitButton(WbsMonitorActivity.this).setBtnValue(0);
                        WbsMonitorActivity.getRecordButton(WbsMonitorActivity.this).setBtnValue(0);
                        WbsMonitorActivity.getPtzButton(WbsMonitorActivity.this).setBtnValue(1);
                    }
                    // While talking, rotation is locked: portrait normally, landscape when loading
                    // split is set. It is turned back to the sensor on release, so the lock lasts
                    // only while the finger is down.
                    if (!WbsMonitorActivity.isLoadingSplit(WbsMonitorActivity.this)) {
                        WbsMonitorActivity.getRotationHelper(WbsMonitorActivity.this).lockPortrait(WbsMonitorActivity.this, true);
                    } else if (WbsMonitorActivity.this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                        WbsMonitorActivity.getRotationHelper(WbsMonitorActivity.this).lockLandscape(WbsMonitorActivity.this, true);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (!CacheUtils.supportsDuplexTalk(WbsMonitorActivity.getChannelIndexes(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                            .getSelectedId()]) || !CacheUtils.isDuplexTalkDevice(WbsMonitorActivity.this, WbsMonitorActivity.this.getDevId())) {
                        Log.d(WbsMonitorActivity.getTag(), "\u5355\u5411\u5bf9\u8bb2\u5173\u95ed");
                        WbsMonitorActivity.getDeviceInfoHolder(WbsMonitorActivity.this).setAudioEnabled(true);
                        WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                                .getSelectedId()].stopTalkSending();
                        WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                                .getSelectedId()].setTalking(false);
                        WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                                .getSelectedId()].resumeAudio();
                        WbsMonitorActivity.getSplitButton(WbsMonitorActivity.this).setBtnValue(1);
                        WbsMonitorActivity.getRecordButton(WbsMonitorActivity.this).setBtnValue(1);
                        WbsMonitorActivity.getPtzButton(WbsMonitorActivity.this).setBtnValue(0);
                    }
                    // Runs for both talk modes, including after a duplex toggle.
                    WbsMonitorActivity.getRotationHelper(WbsMonitorActivity.this).followSensor(WbsMonitorActivity.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Consuming the event keeps ACTION_UP and ACTION_CANCEL coming to this listener.
            // Exceptions above are swallowed, so the gesture is still treated as consumed.
            return true;
        }
    };
    public String currentDeviceId = "";
    public Runnable hideBottomBarTask = new Runnable() {
        @Override
        public void run() {
            // GONE also removes the bar's space from the layout, unlike INVISIBLE.
            WbsMonitorActivity.getBottomBar(WbsMonitorActivity.this).setVisibility(View.GONE);
        }
    };
}
