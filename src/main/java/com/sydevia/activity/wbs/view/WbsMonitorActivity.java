/*
 * Runs a live-view screen for the channels passed in the intent as parallel arrays of device ids,
 * channel numbers, device types and channel states. Pages of PlayWindow players are laid out by
 * MultiWinLayout in 1, 4 or 9 windows. In split mode a single window instead plays a combined
 * stream, whose channel set is sent to deviceIds[0] as an OPMultiChannelSplit command.
 * onActivityCreated must run initIntentData, initViews, bindListeners and applyWindowGroup in that
 * order, since each reads fields the one before sets. Device answers arrive through OnFunSDKResult
 * and the listener callbacks, and almost every control acts on the window at
 * multiWinLayout.getSelectedId().
 */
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
import com.lib.EUIMSG;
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
import app.core.channel.OnChannelChangeListener;
import app.core.channel.OnChannelSelectListener;
import app.alarm.push.ChannelManager;
import app.alarm.push.DeviceSleepManager;
import app.devicelist.share.ChannelWakeController;
import app.devicelist.share.DeviceEventListener;
import app.core.device.stream.StreamManager;
import app.devicelist.share.StreamTracker;
import app.dialog.ChannelHelper;
import app.core.feature.split.adapter.SplitWndAdapter;
import app.core.feature.split.listener.SplitChangeListener;
import app.core.panel.control.PanelListener;
import app.playback.AbstractVideoPlayer;
import app.core.player.window.PlayWindow;
import app.core.player.window.WindowSettingPanel;
import app.media.fisheye.view.control.FishEyeController;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import app.core.listener.ChannelCallback;
import app.core.listener.ControlCallback;
import app.core.listener.DataCallback;
import app.core.listener.FileActionListener;
import app.core.listener.FishEyeFrameListener;
import app.core.listener.OnDeviceEventListener;
import app.core.listener.OnViewModeListener;
import app.core.device.ability.DeviceStateListener;
import app.main.monitor.preview.presenter.LensRequester;
import app.main.monitor.preview.contract.OnPanoramaListener;
import app.main.popup.SplitWndSelector;
import app.sdk.device.manager.cache.CacheUtils;
import android.os.Message;
import com.lib.MsgContent;
import com.mobile.lite.R;
import android.content.Intent;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.sydevia.devset.panoramic.view.PanoramicPTZActivity;
import app.misc.DeviceTypeUtil;
import app.misc.FishEyeFrameCache;
import app.misc.ShareHelper;
import app.codec.ByteCodec;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.base.utils.WhiteListManager;
import app.runtime.context.AppContext;
import app.alarm.push.DeviceEventBus;
import app.core.device.ability.CapabilityChecker;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import com.lib.sdk.bean.XMUserInfoBean;
import com.lib.sdk.struct.MultiLensParam;
import com.sydevia.activity.monitor.view.MonitorBottomFragment;
import com.sydevia.activity.monitor.view.NotPreviewActivity;
import app.main.monitor.preview.presenter.MonitorPresenter;
import app.alarm.push.FishEyeHelper;
import app.core.manager.user.UserInfoManager;
import app.misc.FeatureFlags;
import app.misc.FileUtils2;
import app.core.window.WindowListener;
import app.media.PlayerInfo;
import android.view.Gravity;
import android.view.ViewGroup;
import com.lib.sdk.bean.DevAppBindFlagBean;
import com.lib.sdk.bean.WifiRouteInfo;
import app.base.ErrorMessageHelper;
import app.alarm.push.DeviceConfigDispatcher;
import app.core.preview.frame.callback.MonitorCallback;
import app.misc.AppUpdater;
import app.misc.UpdateCallbackHelper;
import app.core.device.DeviceManager;
import app.main.listener.OnNumberPickListener;
import app.media.fisheye.frame.callback.OnFrameDataListener;
import app.media.fisheye.play.info.FishEyeFrameInfo;
import app.gesture.listener.PlayViewTouchListener;
import app.widget.dialog.loading.LoadingDialog;
import android.view.ViewTreeObserver;
import app.core.monitor.channel.adapter.ChannelAudioAdapter;
import app.widget.select.item.extra.spinner.listener.ExtraSpinnerListeners.OnExtraSpinnerItemListener;
import com.sydevia.MainActivity;
import com.sydevia.activity.adddevice.SearchDevApActivity;
import com.sydevia.devset.iot.view.IOTSceneSetActivity;
import com.sydevia.devset.wbs.view.WbsDevSettingActivity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.GridView;
import com.ui.controls.WndGridView;
import java.io.File;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.lib.sdk.bean.ChannelSystemFunction;
import com.lib.sdk.bean.SystemFunctionBean;
import app.core.extra.DoubleLightExtraFunction;
import app.core.extra.WhiteLightExtraFunction;
import app.core.monitor.PushEventManager;
import org.greenrobot.eventbus.EventBus;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lib.DevSDK;
import com.lib.sdk.bean.SensorInfoBean;
import com.lib.sdk.bean.iot.IOTEvents;
import com.lib.sdk.entity.ResolutionInfo;
import app.dialog.DialogHelper;
import com.lib.sdk.bean.SystemInfoBean;
import app.alarm.push.DeviceStatus;
import app.core.device.info.SystemInfoManager;
import app.core.feature.monitor.talk.TalkHandler;
import android.app.KeyguardManager;
import com.lib.sdk.bean.WiFiInfoBean;
import com.xm.device.idr.entity.ElectCapacityBean;
import com.sydevia.data.MessageEvent;
import com.sydevia.devset.wirelesspairing.view.WirelessPairingGuideActivity;
import com.sydevia.service.push.AlarmPushService;
import app.main.light.DoubleLightController;
import app.main.light.WhiteLightController;
import app.base.monitor.PanelManager;
import app.base.monitor.ViewAnimHelper;
import app.base.monitor.state.DeviceStatusManager;
import app.main.window.view.PlayWindowInfo;
import app.base.record.VideoRecorder;
import app.base.tool.event.DeviceEventManager;
import app.base.util.ScreenUtils;
import java.util.Iterator;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.content.DialogInterface;
import com.sydevia.activity.cloud_store.CloudMemberData;
import com.sydevia.upload.UploadManager;
import app.core.device.PreviewTipManager;
import app.core.light.SingleLightController;
import app.main.listener.DevicePasswordCallback;
import app.core.play.RetryPasswordEvent;
import app.misc.ImageLoader;
import app.misc.PasswordUtils;
import android.content.BroadcastReceiver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import app.main.alarm.AlarmPlayer;
import com.tbruyelle.rxpermissions2.Permission;
import java.util.Arrays;

public class WbsMonitorActivity extends PermissionCheckActivity implements ButtonCheck.OnButtonClickListener,
        MultiWinLayout.OnWindowChangeListener, OnDeviceEventListener, DataCallback, OnViewModeListener, ChannelCallback,
        CompoundButton.OnCheckedChangeListener, OnChannelChangeListener, OnChannelSelectListener,
        FishEyeFrameListener, FileActionListener, ControlCallback, SplitChangeListener, View.OnLongClickListener,
        PanelListener.OnPanelActionListener, StreamManager.Callback, DeviceEventListener.Callback,
        CapabilityChecker.Callback, OnPanoramaListener, AbstractVideoPlayer.StatusListener,
        SplitRelativeLayout.SplitListener, OnNumberPickListener, WindowSettingPanel.ControlListener,
        WindowSettingPanel.StateListener, LensRequester.OnLensListener {

    /**
     * Log tag used for the talk messages through getTag and in toggleTwoWayTalk. TAG3 further down
     * holds the same simple class name and serves the extra-function and fisheye logs.
     */
    public static final String TAG = WbsMonitorActivity.class.getSimpleName();
    /**
     * Bound to the low_lux view by initViews. onResultCode toggles the camera's LowLuxMode through
     * a click on it, and its background follows each Camera.ParamEx answer: starlight_sel for mode
     * 1, starlight_nor otherwise.
     */
    public Button btnSnapshot;
    public IntelliAlertAlarmBean intelliAlertAlarmBean;
    /**
     * Players of the page now shown, in layout order. applyWindowGroup, resetChannelViews, the
     * paging listener and both split popup grids replace the whole array. resetWindows releases
     * the players but keeps the array, so a rebuild has to follow it. The selected player is
     * always windows[multiWinLayout.getSelectedId()], and most methods read it that way.
     */
    public PlayWindow[] windows;
    public ImageView ivZoomIcon;
    /**
     * Started by onMediaResult with the channel count when the current device type is
     * multi-channel, and stopped in onStop, so tracking only runs while the screen is visible.
     */
    public StreamTracker previewController;
    /**
     * Holds the window area and the fisheye switch view. initViews sizes it from the screen width
     * and aspectRatio, gotoPortrait resizes it with closeImageRatio, and gotoLandscape makes it
     * fill its parent.
     */
    public FrameLayout videoContainer;
    public ImageView ivPtzIcon;
    /**
     * Lays out the players and tracks the selected position. getSelectedId() is a position in
     * windows, not a channel number, so lookups in deviceIds, channelIds and channelIds2 go
     * through the window's getWindowIndex or getChannel rather than through the position.
     */
    public MultiWinLayout multiWinLayout;
    public ImageView ivTopIcon;
    /**
     * One flag per page of channels, true only for the page now shown. Its length is the page
     * count for the current window count, e.g. 10 channels in pages of 4 give 3 flags.
     * updatePageSelection and updateSplitWndType rebuild it and pass it to the page strip adapter,
     * and getAudioState reads it as a per-page sound flag.
     */
    public boolean[] channelAudioOn;
    public RelativeLayout.LayoutParams containerParams;
    public ImageView fullScreenIcon;
    /**
     * Channel position from the intent's chnId extra, 0 when absent. onActivityCreated opens the
     * page holding it, or page 0 when it lies past the end of channelIds, and
     * checkMultiChannelSplit builds the split from the group of four that holds it.
     */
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
    public ButtonCheck btnPtzPreset;
    /**
     * Connectivity receiver registered in onActivityCreated and unregistered in onDestroy; its
     * work is posted to mainHandler.
     */
    public NetworkChangeReceiver networkReceiver;
    public boolean isAutoCheck;
    public ButtonCheck btnPtzMode;
    /**
     * Watches the system auto-rotate setting. onActivityCreated creates it on mainHandler,
     * restartMonitor registers it and onDestroy unregisters it.
     */
    public RotationObserver rotationObserver;
    public ButtonCheck btnPtzPatrol;
    /**
     * Window attributes captured once in onActivityCreated. onResume raises screenBrightness on
     * them when auto brightness is on, and onStop sets it back to BRIGHTNESS_OVERRIDE_NONE so the
     * system level applies again.
     */
    public WindowManager.LayoutParams windowParams;
    public ButtonCheck protectBtn;
    /**
     * Split-stream layout (relative_split). It reports channel shifts and split window changes
     * back through this screen, which initViews sets as its gesture listener. showSplitLayout
     * shows it, and it hides when a split fails, when resetLightAndSplit runs or when a single
     * split window shows.
     */
    public SplitRelativeLayout splitLayout;
    public ButtonCheck btnMute;
    /**
     * Optional per-channel lens values from the intent's reviewHandles extra. While present,
     * createPlayer uses the six-argument PlayWindow constructor and applyWindowGroup hands each
     * window its own value. onNewIntent clears it after its rebuild.
     */
    public int[] reviewHandles;
    /**
     * Set by the first CHECK_UPGRADE answer, so that later answers are not dispatched to
     * DeviceConfigDispatcher again during this screen's life.
     */
    public boolean dataHandled;
    public ButtonCheck btnAudio;
    public ButtonCheck btnTalk;
    /**
     * Number picker created in initViews and shown by showNumberPickDialog. onNumberPicked hands
     * its result to the selected window's panel and dismisses it.
     */
    public NumberPickDialog numberPickDialog;
    public int fixedHeight;
    /**
     * The landscape talk control. Its layout receives talkTouchListener, its value 1 counts as
     * talk pressed in isIntercomInProgress, refreshSplitLayout shows it only with intercom
     * permission, and onStop resets it to 0.
     */
    public ButtonCheck layoutCtrlHost;
    public DoorLockFragment doorLockFragment;
    /**
     * Windows in the combined stream. checkMultiChannelSplit sets it to 4, onChannelShift pages
     * through channelIds by it, and updatePreviewVisibility shows the page strip in split mode
     * only when it is 4.
     */
    public int splitWinType;
    public RingProgressView progressRing;
    public ArrowView arrowView;
    /**
     * True while the device plays one combined stream instead of one window per channel.
     * checkMultiChannelSplit decides it from the device's abilities and stored preference, and
     * windows built while it is on get the split channel list as their lens indexes.
     */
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
    /**
     * General.Location answer of the current device. togglePlayback reads its VideoFormat for the
     * bit rate norm, treating a missing bean the same as PAL.
     */
    public GeneralLocationBean locationBean;
    public ButtonCheck btnFullScreen;
    public AlertDialog alertDialog;
    public ButtonCheck btnSound;
    /**
     * ChannelHelper dialog created once by onSystemFunctionResult when the device supports manual
     * alerts. Its close button turns the alarm off on the device, unchecks the switch and drops
     * the alarm timeout.
     */
    public ChannelHelper cameraController;
    public ButtonCheck btnPlayback;
    public BtnColorBK cancelBtn;
    public XTitleBar titleBar;
    public ImageView backIcon;
    public boolean fullScreenMode;
    public XTitleBar secondaryTitleBar;
    public TextView scaleTitleText2;
    public RelativeLayout fragmentContainer;
    /**
     * Set when checkMultiChannelSplit enters split mode; while true, applySplitWindowCount
     * remembers the applied split mode in lastWindowMode.
     */
    public boolean combinedPreview;
    public LinearLayout controlsScrLayout;
    public ImageView zoomIcon;
    public RecyclerView channelRecyclerView;
    public LinearLayout bottomLayout;
    public TextView scaleTitleText;
    public XMScaleSeekBar scaleSeekBar;
    public LinearLayout controlsScrLayout2;
    public XMScaleVerticalSeekBar verticalSeekBar;
    /**
     * Lens picker of multi-lens devices. updateFocusControls fills it with near, far (and middle)
     * focus values 0, 1 (and 2) plus -1 for closing picture-in-picture, and the extra lens panel
     * moves it as frames arrive.
     */
    public ExtraSpinner<Integer> channelSpinner;
    /**
     * Bottom panel created by initBottomFragment during initViews and used by most controls
     * afterwards. It carries the current device and channel through setDeviceAndChannel and hosts
     * the talk, PTZ, intercom and light-alarm panels.
     */
    public WbsMonitorBottomFragment bottomFragment;
    /**
     * DeviceSleepManager singleton that turns the screen to portrait, landscape or auto rotation.
     * getRotationHelper and getOrientationHelper both return it, and onDestroy releases it.
     */
    public DeviceSleepManager orientationHelper;
    /**
     * Holds the path returned when a record stops, or the value onFileResult receives; the notice
     * bar shares it and showNoticeImage loads it.
     */
    public String currentDeviceSn;
    /**
     * PanelListener singleton that this screen registers with in initIntentData; updateSignalLevel
     * reads 4G signal levels from it.
     */
    public PanelListener channelManager;
    public DeviceStateListener stateListener;
    public ChannelWakeController channelWakeController;
    public int[] channelIndexes;
    public DeviceEventListener deviceEventListener;
    public int[] streamTypes;
    public LensRequester lensRequester;
    public LinearLayout bottomBar;
    public LinearLayout bottomBar2;
    /**
     * Overlay control helper created in initViews. A long press or a repeated channel pick shows
     * or hides it, and mode changes reset it.
     */
    public ChannelManager channelDataHelper;
    public FishEyePlatformBean fishEyePlatformBean;
    public SwitchFishEyeView switchFishEyeView;
    /**
     * One flag per channel, sized lazily by getEnabledFlags; channelStateListener sets a channel's
     * flag once it reports that channel as reachable.
     */
    public boolean[] enabledFlags;
    /**
     * Shared parser for DEV_GET_CONFIG answers; getObj returns whatever it parsed last, so each
     * answer is read right after parsing.
     */
    public HandleConfigData<Object> configData;
    public boolean mark;
    public CameraParamExBean cameraParamExBean;
    /**
     * Windows per page: 1, 4 or 9. It starts at 4; checkMultiChannelSplit sets 1 for split mode
     * and the layout and popup handlers change it. Many checks branch on it, e.g. only a value of
     * 1 enables the fisheye menus, the arrow view and the 4G quality tip.
     */
    public int viewCount = 4;
    /** The disks of the device shown, from its last StorageInfo answer (null: not answered yet). */
    public Boolean sdCardPresent;
    /**
     * Picks full-screen sizes in refreshSplitLayout, updateExtraLayoutSize, showSplitPopup,
     * setSingleMode and onMediaResult. It is a different field from isFullScreen, which
     * gotoLandscape and gotoPortrait set.
     */
    public boolean fullScreen = false;
    /**
     * Set to 2 by toggleRecording once a recording is saved; onResultCode reads it to choose what
     * the notice bar shares.
     */
    public int currentChannel = 0;
    /**
     * Width over height for the first sizing of the video container in initViews: height =
     * screenWidth / 1.7777778, so a screen 1080 px wide gives a 607 px tall container.
     */
    public float aspectRatio = 1.7777778F;
    /**
     * Main-thread handler for the notice hide task, MyObserver's work and network change work.
     * NetworkChangeReceiver clears every message on it before posting, which also drops a pending
     * notice hide.
     */
    public final Handler mainHandler = new Handler();
    /**
     * Carries the manual-alarm timeout that startManualAlarm posts; onDestroy and the alarm
     * dialog's close button clear it.
     */
    public Handler delayHandler = new Handler(Looper.myLooper());
    /**
     * Read from FeatureFlags.isShowNetworkSpeed in initViews. It shows the speed text and turns on
     * the sync-time parsing in onMessageReceived.
     */
    public boolean hasNetworkSpeed = false;
    /**
     * Portrait height of the window area, paired with fixedWidth. initVideoRatio sets both from
     * the screen width, gotoLandscape stores the layout's real size before going full screen, and
     * refreshSplitLayout divides them among the windows outside full screen.
     */
    public int channelOffset = 0;
    public int fixedWidth = 0;
    /**
     * Intent extra naming the screen that opened this one. Back from a SearchDevApActivity opener
     * returns to MainActivity, and an AlarmPushService opener makes onDestroy re-enable the
     * keyguard.
     */
    public String fromActivity = null;
    /**
     * Door lock answers per device serial; showDoorLockPanel takes the first DoorLockID of the
     * entry for the serial it shows.
     */
    public Map<String, DoorLockAdded> doorLockMap = new HashMap<>();
    /**
     * Its pending messages are dropped in onStop.
     */
    public Handler cleanupHandler = new Handler();
    public int lastSelectedId = -1;
    /**
     * 4G signal icons ordered from level 0 to level 4. update4gSignal indexes it by level, and
     * updateSignalLevel counts a level from 1 to 4 as a signal.
     */
    public int[] signal4gIcons = {com.mobile.lite.R.drawable.ic_monitor_4g_signal_0,
            com.mobile.lite.R.drawable.ic_monitor_4g_signal_1, com.mobile.lite.R.drawable.ic_monitor_4g_signal_2,
            com.mobile.lite.R.drawable.ic_monitor_4g_signal_3, com.mobile.lite.R.drawable.ic_monitor_4g_signal_4};
    public int[] wifiSignalIcons = {com.mobile.lite.R.drawable.device_wifi_none, com.mobile.lite.R.drawable.device_wifi_weak_more,
            com.mobile.lite.R.drawable.device_wifi_weak, com.mobile.lite.R.drawable.device_wifi_general,
            com.mobile.lite.R.drawable.device_wifi_strong};
    /**
     * Keyed by device id followed by channel number. initIntentData stores false for channels
     * whose state is 8 and true for the rest, and channelStateListener flips an entry to true when
     * it asks for that channel's abilities.
     */
    public HashMap<String, Boolean> channelEnabledMap = new HashMap<>();
    public HashMap<String, String> channelNameMap = new HashMap<>();
    public boolean changeSplitButtonState = true;
    public int currentChangeChannel = -1;
    /**
     * True while a lens or stream switch is awaited. onStreamStateChanged or onSwitchFinished then
     * closes the waiting dialog, calls togglePlayback and clears it. It starts true, so the first
     * running stream report after opening also triggers that.
     */
    public boolean pendingRefresh = true;
    /**
     * Channel numbers of the current split layout, in order. checkMultiChannelSplit,
     * switchSplitMode and onChannelShift rebuild it, and onChannelSelected picks the current
     * channel from it by position.
     */
    public List<Integer> selectedChannels = new ArrayList<>();

    /**
     * Receives display flip and signal reports from the DeviceStateListener that initStreamHolder
     * creates for the first device.
     */
    public DeviceStateListener.Callback channelEventListener = new DeviceStateListener.Callback() {
        @Override
        public void onDisplayFlip(int channel, int mode, int value, int extra) {
            // Modes of 3 and above are ignored; mode 1 reaches the window as true, modes 0 and 2
            // as false.
            if (mode >= 3) {
                return;
            }
            // Takes the last window whose window index equals channel and whose device is the
            // first channel's device; the loop does not stop at the first match.
            AbstractVideoPlayer videoView = null;
            PlayWindow[] players = WbsMonitorActivity.getWindows(WbsMonitorActivity.this);
            int length = players.length;
            for (int i = 0; i < length; i++) {
                AbstractVideoPlayer player = players[i];
                if (player.getWindowIndex() == channel
                        && player.getDeviceId().equals(WbsMonitorActivity.getChannelNames(WbsMonitorActivity.this)[0])) {
                    videoView = player;
                }
            }
            if (videoView != null) {
                // The extra value only reaches the window when the channel state is 8 or 4; for
                // any other state -1 is passed in its place.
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
            // Same lookup as for flips: the last window with that window index on the first
            // channel's device.
            PlayWindow[] players = WbsMonitorActivity.getWindows(WbsMonitorActivity.this);
            PlayWindow videoView = null;
            for (PlayWindow player : players) {
                if (player.getWindowIndex() == channel
                        && player.getDeviceId().equals(WbsMonitorActivity.getChannelNames(WbsMonitorActivity.this)[0])) {
                    videoView = player;
                }
            }
            if (videoView != null) {
                // Outside states 8 and 4 the Wi-Fi icon is cleared with 0. In those states the
                // level picks an icon from wifiIconRes through updateWifiSignal, where a level
                // outside 0 to 4 changes nothing.
                if (WbsMonitorActivity.getChannelStates(WbsMonitorActivity.this)[channel] != 8
                        && WbsMonitorActivity.getChannelStates(WbsMonitorActivity.this)[channel] != 4) {
                    videoView.setWiFiSignalIcon(0);
                } else {
                    WbsMonitorActivity.showChannelWindow(WbsMonitorActivity.this, signal, videoView);
                }
            }
        }
    };

    /**
     * Registered on the ChannelWakeController by initMonitorPlayer and removed in onDestroy. It
     * keeps streamTypes, enabledFlags, channelEnabledMap and the channel buttons in step with the
     * state reports for the first device.
     */
    public ChannelWakeController.ChannelWakeListener channelStateListener = new ChannelWakeController.ChannelWakeListener() {
        @Override
        public void onChannelStateChanged(String devId, int channel, int state, boolean isSleep) {
            // Every report but an offline one counts as the channel being reachable.
            boolean online = state != ChannelWakeController.STATE_OFFLINE;
            // Logs the report together with the channel's enabled flag when the channel lies
            // inside the flags array, or a fixed text when it does not.
            System.out.println(new StringBuilder().append("onChannelState:").append(devId).append(":").append(channel)
                    .append(" ").append(state).append(" ")
                    .append(channel < WbsMonitorActivity.getEnabledFlags(WbsMonitorActivity.this).length
                    ? (Object) Boolean.valueOf(WbsMonitorActivity.getEnabledFlags(WbsMonitorActivity.this)[channel])
                    : "\u8d85\u51fa\u6570\u7ec4\u957f\u5ea6").toString());
            if (online) {
                String[] names = WbsMonitorActivity.getChannelNames(WbsMonitorActivity.this);
                int i = 0;
                // Only reports whose device id is contained in the first channel's device id are
                // handled. StringUtils.contains returns false for a null text, so such a report
                // does nothing.
                if (StringUtils.contains(names[0], devId)) {
                    // Asks for the channel's abilities once. The channelEnabledMap entry must
                    // exist and be false and the state must not be 8, and the entry becomes true
                    // before the request goes out.
                    if (channel < WbsMonitorActivity.getWindowStates(WbsMonitorActivity.this).size()
                            && !(Boolean) WbsMonitorActivity.getWindowStates(WbsMonitorActivity.this).get(devId + channel)
                            && state != 8) {
                        WbsMonitorActivity.getWindowStates(WbsMonitorActivity.this).put(devId + channel, Boolean.TRUE);
                        WbsMonitorActivity.this.capabilityChecker
                                .setSystemFunction(devId, channel, "ChannelSystemFunction", true);
                    }
                    // A channel that was not enabled yet is reported as state 4 instead of 8
                    if (state == 8 && !WbsMonitorActivity.getEnabledFlags(WbsMonitorActivity.this)[channel]) {
                        state = 4;
                    }
                    // Marks the channel enabled, so from now on a later state 8 stays 8 instead of
                    // being turned into 4.
                    WbsMonitorActivity.getEnabledFlags(WbsMonitorActivity.this)[channel] = true;
                    // The possibly rewritten state is stored in streamTypes, the array
                    // getChannelStates returns, when channel fits inside it.
                    if (WbsMonitorActivity.getChannelStates(WbsMonitorActivity.this) != null
                            && channel < WbsMonitorActivity.getChannelStates(WbsMonitorActivity.this).length) {
                        WbsMonitorActivity.getChannelStates(WbsMonitorActivity.this)[channel] = state;
                    }
                    PlayWindow videoView = null;
                    PlayWindow[] players = WbsMonitorActivity.getWindows(WbsMonitorActivity.this);
                    int length = players.length;
                    // Here the first window with that window index is taken, whatever its device.
                    for (; i < length; i++) {
                        PlayWindow player = players[i];
                        if (player != null && channel == player.getWindowIndex()) {
                            videoView = player;
                            break;
                        }
                    }
                    if (videoView != null) {
                        videoView.setStreamType(state);
                        // State 8 rebinds the window's listener and resets the speed text to zero.
                        if (state == 8) {
                            WbsMonitorActivity.refreshWindow(WbsMonitorActivity.this, videoView);
                            WbsMonitorActivity.getBandwidthText(WbsMonitorActivity.this).setText("0.0KB/S");
                        }
                        // The channel button always shows the new state, e.g. 4 gives the online
                        // icon and text.
                        WbsMonitorActivity.setChannelState(WbsMonitorActivity.this, channel, state);
                    }
                    return;
                }
            }
        }
    };

    /**
     * Set on the bottom fragment's talk button by initBottomFragment and on layoutCtrlHost's
     * layout by bindListeners.
     */
    public View.OnTouchListener talkTouchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            // Play state 0 means playing throughout this screen. With talk in progress on a window
            // that does not play, a toast shows, the talk button is released, the talk state
            // button is cleared and the gesture is refused by returning false.
            if (WbsMonitorActivity.this.isIntercomInProgress()
                    && WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                    .getSelectedId()].getPlayState() != 0) {
                Toast.makeText(WbsMonitorActivity.this, FunSDK.TS("TR_Need_Video_Play_Can_Operation"), Toast.LENGTH_SHORT).show();
                WbsMonitorActivity.getBottomFragment(WbsMonitorActivity.this).releaseTalkButton();
                WbsMonitorActivity.getPtzButton(WbsMonitorActivity.this).setBtnValue(0);
                return false;
            }
            // checkPermissions asks for RECORD_AUDIO when it is missing; until it is granted each
            // press is dropped and the buttons are reset.
            if (!WbsMonitorActivity.containsName(WbsMonitorActivity.this, FunSDK.TS("No_Permission_RECORD_AUDIO"),
                    new String[]{"android.permission.RECORD_AUDIO"})) {
                WbsMonitorActivity.getBottomFragment(WbsMonitorActivity.this).releaseTalkButton();
                WbsMonitorActivity.getPtzButton(WbsMonitorActivity.this).setBtnValue(0);
                return false;
            }
            try {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A press first turns the selected player's audio off so talk does not mix
                    // with its sound; releasing one-way talk turns it back on.
                    WbsMonitorActivity.getDeviceInfoHolder(WbsMonitorActivity.this).setAudioEnabled(false);
                    // Two-way talk needs both the selected channel's device type and the device
                    // itself to support duplex talk; otherwise the press starts one-way talk.
                    if (CacheUtils.supportsDuplexTalk(WbsMonitorActivity.getChannelIndexes(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                            .getSelectedId()]) && CacheUtils.isDuplexTalkDevice(WbsMonitorActivity.this, WbsMonitorActivity.this.getDevId())) {
                        // Two-way talk toggles on each press
                        if (!WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                                .getSelectedId()].isTalking()) {
                            Log.d(WbsMonitorActivity.getTag(), "\u53cc\u5411\u5bf9\u8bb2\u5f00\u542f");
                            // Starting two-way talk sets both sound buttons and the talk state
                            // button to 1, turns the fragment's talk gesture off and flags the
                            // window as talking.
                            WbsMonitorActivity.getSplitButton(WbsMonitorActivity.this).setBtnValue(1);
                            WbsMonitorActivity.getRecordButton(WbsMonitorActivity.this).setBtnValue(1);
                            WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                                    .getSelectedId()].startDoubleTalk(true);
                            WbsMonitorActivity.getBottomFragment(WbsMonitorActivity.this).setTalkGestureEnabled(false);
                            WbsMonitorActivity.getPtzButton(WbsMonitorActivity.this).setBtnValue(1);
                            WbsMonitorActivity.getBottomFragment(WbsMonitorActivity.this).updateTalkButton();
                            WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                                    .getSelectedId()].setTalking(true);
                        } else {
                            // Stopping two-way talk calls stopTalk when the window's sound is on
                            // and closeTalk otherwise. Dropping the uiHandler messages also
                            // cancels the one-minute long-talk notice that createPlayer posts.
                            if (WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                                    .getSelectedId()].isSoundOn()) {
                                WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                                        .getSelectedId()].stopTalk();
                            } else {
                                WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                                        .getSelectedId()].closeTalk();
                            }
                            WbsMonitorActivity.getUiHandler(WbsMonitorActivity.this).removeCallbacksAndMessages(null);
                            Log.d(WbsMonitorActivity.getTag(), "\u53cc\u5411\u5bf9\u8bb2\u5173\u95ed");
                            WbsMonitorActivity.getBottomFragment(WbsMonitorActivity.this).releaseTalkButton();
                            WbsMonitorActivity.getPtzButton(WbsMonitorActivity.this).setBtnValue(0);
                            WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                                    .getSelectedId()].setTalking(false);
                        }
                    } else {
                        // One-way talk lasts while the button is held
                        if (WbsMonitorActivity.this.isIntercomInProgress()) {
                            // With duplex talk in progress the window talks on its own window
                            // index; otherwise plain startTalk is used.
                            WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                                    .getSelectedId()]
                                    .startChannelTalk(WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                                    .getSelectedId()].getWindowIndex());
                        } else {
                            WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                                    .getSelectedId()].startTalk();
                        }
                        Log.d(WbsMonitorActivity.getTag(), "\u5355\u5411\u5bf9\u8bb2\u5f00\u542f");
                        // During one-way talk both sound buttons show 0 and the talk state button
                        // shows 1 until the release restores them.
                        WbsMonitorActivity.getSplitButton(WbsMonitorActivity.this).setBtnValue(0);
                        WbsMonitorActivity.getRecordButton(WbsMonitorActivity.this).setBtnValue(0);
                        WbsMonitorActivity.getPtzButton(WbsMonitorActivity.this).setBtnValue(1);
                    }
                    // With no split pending the screen goes to portrait. With a split pending it
                    // goes to landscape, unless it is already landscape.
                    if (!WbsMonitorActivity.isLoadingSplit(WbsMonitorActivity.this)) {
                        WbsMonitorActivity.getRotationHelper(WbsMonitorActivity.this).setPortrait(WbsMonitorActivity.this, true);
                    } else if (WbsMonitorActivity.this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                        WbsMonitorActivity.getRotationHelper(WbsMonitorActivity.this).setLandscape(WbsMonitorActivity.this, true);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // The release ends only one-way talk; two-way talk keeps running until the
                    // next press toggles it off.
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
                    // Every release or cancel turns auto rotation back on, for both kinds of talk.
                    WbsMonitorActivity.getRotationHelper(WbsMonitorActivity.this).enableAutoRotate(WbsMonitorActivity.this);
                }
            } catch (Exception e) {
                // Any failure is printed and the event still counts as handled.
                e.printStackTrace();
            }
            // Returning true claims the gesture, so the later ACTION_UP or ACTION_CANCEL reaches
            // this listener.
            return true;
        }
    };
    public String currentDeviceId = "";
    /**
     * Hides noticeLayout, the layout getBottomBar returns. hideNoticeTask does the same thing and
     * is the one showNoticeImage schedules.
     */
    public Runnable hideBottomBarTask = new Runnable() {
        @Override
        public void run() {
            WbsMonitorActivity.getBottomBar(WbsMonitorActivity.this).setVisibility(View.GONE);
        }
    };

    public TextView titleText;
    public boolean[] channelChecked;
    public boolean[] channelFlags;
    public ButtonCheck recordButton;
    public ButtonCheck snapshotButton;
    public CheckBox playAllCheck;
    public CheckBox muteCheck;
    public SplitWndAdapter splitWndAdapter;
    public ImageView menuImage;
    public SplitWndAdapter previewWndAdapter;
    public RingProgressView ringProgress;
    public ButtonCheck talkButton;
    public ButtonCheck ptzButton;
    public ButtonCheck fullScreenButton;
    public OPMultiChannelSplit splitConfig;
    public ButtonCheck streamButton;
    public TextView tipText;
    public RecyclerView channelList;
    public XMScaleVerticalSeekBar verticalScaleSeekBar;
    public ExtraSpinner<Integer> splitSpinner;
    /**
     * Device id of each channel from the intent's devIds extra. Together with channelIds (channel
     * numbers) and channelIds2 (device types) it forms parallel arrays of equal length, indexed by
     * a window's index; an empty entry marks a channel without a device.
     */
    public String[] deviceIds;
    /**
     * Channel number of each channel from devChnIds. releaseAllChannels sizes channelChecked by it
     * and the split code pages through it.
     */
    public int[] channelIds;
    /**
     * Device type of each channel from devTypes. It is passed to createPlayer and checked for
     * duplex talk and for caching.
     */
    public int[] channelIds2;
    public String selectedDevId = null;
    /**
     * Carries the long-talk notice and the release of a zoomIn step; RotationObserver posts its
     * work here too.
     */
    public Handler uiHandler = new Handler();
    public int splitChannel = -1;

    /**
     * Set by applyWindowGroup as the layout's load-next-group listener. It rebuilds the page when
     * the user pages past the first or last window.
     */
    public MultiWinLayout.WindowListener windowListener = new MultiWinLayout.WindowListener() {
        @Override
        public void onWindowAction(AbstractVideoPlayer window, int action, int windowCount) {
            int id = window.getWindowIndex();  //当前播放窗口的id
            int deviceCount = deviceIds.length;//播放的设备数量
            // Action 0 pages back and action 1 pages forward. id is the window index of the window
            // the layout passes, and each rebuild stops the old players first.
            if (action == 0) {
                // In split mode the page change becomes a channel shift of the combined stream
                // instead.
                if (isSplitMode && splitConfig != null) {
                    onChannelShift(0, splitConfig.getSplitChannel()[0]);
                } else {
                    // Paging back needs id > 0. When start = id + 1 does not exceed windowCount,
                    // the first page is rebuilt from index 0; otherwise the page ends just before
                    // id. E.g. id 4 with four windows gives start 5 > 4, so indexes 0 to 3 show.
                    if (id > 0) {
                        resetWindows();
                        speedText.setText("0.0KB/S");
                        int start = id + 1;
                        int winCount = Math.min(deviceCount, windowCount);
                        multiWinLayout.setViewCount(viewCount);
                        windows = new PlayWindow[winCount];
                        if (start <= windowCount) {
                            for (int i = 0; i < winCount; i++) {
                                windows[i] = createPlayer(deviceIds[i], channelIds2[i], i, -1);
                                if (channelIds != null && channelIds.length == deviceIds.length) {
                                    windows[i].setWindowIndex(channelIds[i]);
                                    windows[i].getChannelButton().setNormalBg(R.drawable.ic_chn_state_sleep);
                                    windows[i].getChannelButton().setBottomText(FunSDK.TS("TR_Sleep"));
                                }
                                if (streamTypes != null && i < streamTypes.length) {
                                    windows[i].setStreamType(streamTypes[i]);
                                    updateChannelState(i, streamTypes[i]);
                                }
                            }
                        } else {
                            for (int i = 0; i < winCount; i++) {
                                int index = id - winCount + i;
                                windows[i] = createPlayer(deviceIds[index], channelIds2[index], index, -1);
                                if (channelIds != null && channelIds.length == deviceIds.length) {
                                    windows[i].setWindowIndex(channelIds[index]);
                                    windows[i].getChannelButton().setNormalBg(R.drawable.ic_chn_state_sleep);
                                    windows[i].getChannelButton().setBottomText(FunSDK.TS("TR_Sleep"));
                                }
                                if (streamTypes != null && i < streamTypes.length) {
                                    windows[i].setStreamType(streamTypes[index]);
                                    updateChannelState(index, streamTypes[index]);
                                }
                            }
                        }
                        // addWindows lays the new page out and starts each player; the first
                        // window is then selected and the sound buttons follow each window.
                        addWindows(windows);
                        multiWinLayout.setSelected(0);                           //切换页面,选中第一个窗口
                        applyPermissionsExcept(-1);
                        updatePageSelection();
                    }
                }
            } else if (action == 1) {
                if (isSplitMode && splitConfig != null) {
                    onChannelShift(1, splitConfig.getSplitChannel()[0]);
                } else {
                    // Paging forward needs a window after id. E.g. id 3 with 10 channels and four
                    // windows gives min(6, 4) = 4 windows for indexes 4 to 7.
                    if (id < deviceCount - 1) {
                        resetWindows();
                        speedText.setText("0.0KB/S");
                        int winCount = Math.min(deviceCount - (id + 1), windowCount);
                        multiWinLayout.setViewCount(viewCount);
                        windows = new PlayWindow[winCount];
                        for (int i = 0; i < winCount; i++) {
                            windows[i] = createPlayer(deviceIds[id + i + 1], channelIds2[id + i + 1], id + i + 1, -1);
                            if (channelIds != null && channelIds.length == deviceIds.length) {
                                windows[i].setWindowIndex(channelIds[id + i + 1]);
                                windows[i].getChannelButton().setNormalBg(R.drawable.ic_chn_state_sleep);
                                windows[i].getChannelButton().setBottomText(FunSDK.TS("TR_Sleep"));
                            }
                            if (streamTypes != null && i < streamTypes.length) {
                                windows[i].setStreamType(streamTypes[id + i + 1]);
                                updateChannelState(id + i + 1, streamTypes[id + i + 1]);
                            }
                        }
                        addWindows(windows);
                        multiWinLayout.setSelected(0);               //切换页面,选中第一个窗口
                        applyPermissionsExcept(-1);
                        updatePageSelection();
                    }
                }
            }
        }
    };
    /**
     * Camera.ParamEx config from the last answer. onResultCode flips its LowLuxMode and sends it
     * back, and does nothing while it is null.
     */
    public CameraParamExBean cameraParam;
    public ButtonCheck btnMute2;

    public RecyclerView recyclerView;

    /**
     * Fisheye switch overlay for the selected window, recreated by addFishEyeView whenever the
     * selected player changes.
     */
    public SwitchFishEyeView fishEyeView;

    public HashMap<String,String> channelNames = new HashMap<>();
    public int lastWindowMode;
    /**
     * Passed to every new player, together with isSplitMode, through setLensSwitch;
     * checkMultiChannelSplit resets it to -1.
     */
    public int lastSplitMode = -1;

    /**
     * Singleton that reports channel and system abilities through onSystemFunctionResult; its
     * listener is added in initIntentData and removed in onDestroy.
     */
    public CapabilityChecker capabilityChecker;
    /**
     * Created in initIntentData and opened for the first device in onActivityCreated.
     */
    public DeviceEventListener callbackHelper;
    public ImageView fourthIcon;
    public ButtonCheck audioBtn;
    public Map<String, Boolean> deviceStateMap;
    /**
     * Controller of the extra lens panel, built by initExtraSurface on fl_extra_surface for the
     * selected device.
     */
    public FishEyeController deviceManager;
    public ButtonCheck alarmButton;
    /**
     * Created in initIntentData; it pauses, resumes and is destroyed along with the screen, and it
     * listens to the panorama view.
     */
    public MonitorPresenter presenter;
    public XMScaleSeekBar zoomSeekBar;
    public DeviceStateListener shareHelper;
    /**
     * Multi-lens helper holding the lens count, sensor count, zoom value and step. It sends the
     * lens and zoom requests, and the zoom bars and lens spinner act through it.
     */
    public LensRequester extraFunctionManager;
    public FishEyePlatformBean fishEyeBean;
    /**
     * Read by onFishEyeFrame: while true, the first multi-lens frame syncs the zoom bars and
     * re-requests zoom when the streams differ, and that frame then clears it. RotationObserver
     * also clears it when auto rotation is off.
     */
    public boolean autoRotate = true;
    /**
     * True until the first split answer or a play failure. While it is true an OPMultiChannelSplit
     * answer keeps the waiting dialog open and applySplitWindowCount hides the split layout.
     */
    public boolean autoRotate2 = true;
    /**
     * Alarm.IntellAlertAlarm answer; startManualAlarm takes its Duration in seconds as the alarm
     * length.
     */
    public IntelliAlertAlarmBean intelliAlertAlarm;
    public int selectedIndex;
    public ButtonCheck captureButton;
    public int[] windowStates;
    public ButtonCheck rotateButton;
    /**
     * Returned by isLoadingSplit. OPMultiChannelSplit answers clear it, MyObserver clears it, and
     * the talk listener and split grids read it.
     */
    public boolean splitPending;
    /**
     * When true, the next AVEnc.MultiChannelEncode answer calls togglePlayback once and clears it.
     */
    public boolean fishEyeTipShown;
    /**
     * AVEnc.MultiChannelEncode answer. togglePlayback changes its resolution and bit rate locally
     * and writes it back, and the quality buttons follow its resolution.
     */
    public AVEncMultiChannelEncode encodeConfig;
    /**
     * MultiChannel answer; togglePlayback requires it in split mode and asks for it while it is
     * null.
     */
    public MultiChannel multiChannelInfo;
    public TextView statusText;
    public ChannelWakeController channelStateManager;
    /**
     * Only the error path of OnFunSDKResult reads it, passing whether it equals 1 to the error
     * helper.
     */
    public int windowCount = 4;
    public int snapshotState = 0;
    /**
     * Door lock answers per device, stored by the Consumer.IsDoorLockAdded case of OnFunSDKResult.
     */
    public Map<String, DoorLockAdded> doorLockStates = new HashMap<>();
    // Wifi icons ordered from no signal to strong signal
    public int[] wifiIconRes = new int[]{com.mobile.lite.R.drawable.device_wifi_none, com.mobile.lite.R.drawable.device_wifi_weak_more,
            com.mobile.lite.R.drawable.device_wifi_weak, com.mobile.lite.R.drawable.device_wifi_general,
            com.mobile.lite.R.drawable.device_wifi_strong};

    public Button retryButton;
    /**
     * Adapter of the page strip; it receives channelAudioOn again whenever the pages are
     * recounted.
     */
    public ChannelAudioAdapter deviceChannelPresenter;
    public ButtonCheck modeButton;
    public ButtonCheck zoomButton;
    public ImageView lightIcon;
    public ButtonCheck splitButton;
    public ButtonCheck playbackButton;
    public ButtonCheck liveButton;
    public ButtonCheck volumeButton;
    public RingProgressView fullProgressRing;
    public ButtonCheck callButton;
    public TipView tipView;
    public ButtonCheck presetButton;
    public TipView bottomTip;
    public ButtonCheck intercomButton;
    public ImageView snapIcon;
    public ButtonCheck patrolButton;
    public ButtonCheck lightButton;
    public ButtonCheck moreButton;
    public LinearLayout fullScreenLayout;
    public float videoRatio = 1.7777778F;
    public int selectedChannel = -1;
	public View overlayView;
	/**
	 * Split window popup, built once on first use by showSplitPopup around createSplitSelectView;
	 * hideMenuPopup closes it.
	 */
	public SplitWndSelector fishEyeController;
	public ButtonCheck playButton;
    public static final String TAG3 = WbsMonitorActivity.class.getSimpleName();
    public ButtonCheck voiceScrButton;
    /**
     * Windows in the split layout the user last picked (1, 4 or 9). switchSplitMode sets it, and
     * the popup's selection marks and onSplitWndChanged read it.
     */
    public int currentSplitType;
    public boolean splitModeChanged;
    public ButtonCheck btnVideoQuality;
    public ButtonCheck btnZoomMode;
    public ButtonCheck alarmBtn;
    public boolean splitFlag;
    public LinearLayout leftPanel;
    /**
     * Created in onActivityCreated; onMessageReceived passes it the sync time parsed from player
     * messages.
     */
    public PushEventManager orientationHelper2;
    public LinearLayout bottomLayout2;
    public boolean isSingleWindow = false;

    public int selectedChannelIndex;
    /**
     * Per device id followed by window index, whether the window plays lens mode 0. togglePlayback
     * fills it and applyChannelPermission reads it; it stays null until the first stream switch.
     */
    public Map<String, Boolean> channelStates;
    /**
     * Set when the quality button asks for a stream switch while split mode is on.
     */
    public boolean splitStreamSwitchRequested;
    public boolean alarmListenersAdded;
    public ImageView offVr;
    public TextView tvTitle;
    public PanelListener channelController;
    public DeviceEventListener deviceWrapper;
    public boolean alarmListenersDisabled;
    public boolean monitorFlag;
    /**
     * Layout last applied by the grid tap handlers: 1, 4 or 9.
     */
    public int showPage = 4;
    public boolean fullType = false; // 是否全屏播放
    public float showRatio = 16.0f / 9.0f;
    public int currentPage = 0;
    public int selectedKey = -1;
    /**
     * New passwords per device, stored by modifyDevicePassword before the request goes out.
     */
    public HashMap<String, String> passwordMap = new HashMap<>();
    /**
     * Lets onSensorInfo re-request zoom once when the window's stream differs from the device's
     * scale stream, after which it is false.
     */
    public boolean isAutoConfigRotate = true;
    /**
     * Set by gotoLandscape and cleared by gotoPortrait. It picks the vertical zoom bar and blocks
     * wireless pairing while true.
     */
    public boolean isFullScreen = false;
    public boolean fakeToggle = false;

    /**
     * Start position that hideSecondAndBottomBars rebuilds from, 0 when it lies past the end.
     */
    public int currentPageIndex;
    // 当前普通分屏模式
    public int currentSplitMode;
    // 重力感应开关按钮
    public AlertDialog dialog2;
    /**
     * onDestroy stops it when it is still recording.
     */
    public VideoRecorder videoRecorder;
    public boolean needRefresh;
    public DeviceEventManager deviceEventManager;
    /**
     * Per-channel Wi-Fi and battery state of the first device. updateDeviceStatus reads it, and
     * onDestroy releases and clears it.
     */
    public DeviceStatusManager statusParser;
    public PanelManager panelManager;
    /**
     * Animates, hides and restores the control bars on orientation changes.
     */
    public ViewAnimHelper channelHelper;
    // 视频宽高比
    public float closeImageRatio = 1.7777778F;
    public Map<String, DoorLockAdded> lensMap = new HashMap<>();
    /**
     * Its messages are cleared by toggleTwoWayTalk, onDestroy and onNewIntent.
     */
    public Handler viewRemover = new Handler();
    /**
     * -1 when no panoramic split mode is stored. showSplitLayout waits 2 s before resizing when it
     * is 0 or more, and setWndCount receives whether it is.
     */
    public int lastPanoramicSplitMode = -1;
    public ButtonCheck qualityButton;
    public Map<String, Integer> channelIndexMap;
    public ButtonCheck extraButton;
    public ButtonCheck fullQualityButton;
    public DeviceStateListener deviceStateListener;
    public boolean windowSelected;
    /**
     * onMediaResult shows the 4G tip only when this is 0; it starts at -1.
     */
    public int qualityTipMode = -1;
    /**
     * Hides the notice bar; showNoticeImage reposts it so the bar disappears 5 s after the last
     * notice.
     */
    public Runnable hideNoticeTask = new Runnable() {
        @Override
        public void run() {
            getBottomBar(WbsMonitorActivity.this).setVisibility(View.GONE);
        }
    };

    /**
     * Page size onSplitWndChanged reduces a tapped index by; it follows the split type the user
     * changed from.
     */
    public int splitPageSize;
    public AlarmPlayer alarmPlayer;
    public RelativeLayout operateBar;
    public boolean isPreviewStarted;
    public DeviceSleepManager rotationHelper;
    public boolean isManualAlarmOn;
    public int selectedPage = 0;
    public int networkType = -1;
    /**
     * Channel numbers of the split layout's windows that onSplitWndChanged picks from by index.
     */
    public List<Integer> splitChannels = new ArrayList<>();

    @Override
    public void onMessageReceived(Message msg, MsgContent msg_content) {
        // Only parsed while the speed text shows. A message from a window's player is split on ';'
        // and, with exactly two parts, the text after '=' in the second part is read as a long and
        // passed to syncTime for that window, e.g. "x;t=42" gives 42. A non-numeric value throws
        // NumberFormatException.
        if (hasNetworkSpeed) {
            for (PlayWindow window : windows) {
                if (msg_content.sender == window.getSenderId()) {
                    String str = msg_content.str;
                    String[] str2 = str.split(";");
                    if (str2.length == 2) {
                        long stime = Long.parseLong(str2[1].substring(str2[1].indexOf("=") + 1, str2[1].length()));
                        if (orientationHelper2 != null) {
                            orientationHelper2.syncTime(window.getDeviceId(), window.getWindowIndex(), stime);
                        }
                    }
                }
            }
        }
    }

    /**
     * 重置分屏参数
     */
    public final void refreshSplitLayout(){
        // A single window in full screen makes the split layout as large as the screen and centres
        // it horizontally.
        if (viewCount == 1 && fullScreen){
            int height = CommonUtils.getScreenHeight(this);
            int width = CommonUtils.getScreenWidth(this);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)splitLayout.getLayoutParams();
            params.height = height;
            params.width = width;
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            splitLayout.setLayoutParams(params);
        }
        // Outside full screen the stored portrait size is shared out; in full screen the whole
        // screen is.
        int width = fullScreen? CommonUtils.getScreenWidth(this):fixedWidth;
        int height = fullScreen? CommonUtils.getScreenHeight(this):channelOffset;
        // 每行/每列的窗口数
        int vc = (int) Math.sqrt(viewCount);
        for (int i = 0;i < windows.length; i++){
            float scale = windows[i].getScale();
            int curLensModes = windows[i].getShowMode(); // 展示的模式
            // The cached fisheye frame is keyed by device id followed by channel.
            SDK_FishEyeFrame frame = FishEyeFrameCache.getInstance().getFrame(windows[i].getDevId() + windows[i].getChannel());
            boolean isSixEyes = false;
            if (frame instanceof SDK_FishEyeFrameSW) {
                if (((SDK_FishEyeFrameSW) frame).st_1_lensType == 9) {
                    isSixEyes = true;
                }
            }
            // For a frame of lens type 9 zoomed out below 1 in show mode 24, the window keeps mode
            // 24 and its original mode becomes 1 unless it is already 1 or 2.
            if (isSixEyes && (scale < 1f && curLensModes == 24)) {
                windows[i].setShowMode(24);
                int orgLensModes = windows[i].getOrgMode();
                if (!(orgLensModes == 1 || orgLensModes == 2)) {
                    windows[i].setOrgMode(1);
                }
            }
            windows[i].setWindowSize(width / vc, height / vc);
        }
        // The talk controls show only when the selected device grants intercom permission and the
        // screen is either full screen or shows an expanded bottom panel.
        boolean isViewOneShow = DataCenter.getInstance().hasIntercomPermission(windows[multiWinLayout.getSelectedId()].getDevId());
        if (!isViewOneShow || isMonitorMode() && !bottomFragment.isExpanded()) {
            isViewOneShow = false;
        }else{
            isViewOneShow = true;
        }
        layoutCtrlHost.setVisibility(isViewOneShow ? View.VISIBLE : View.GONE);
        btnMute.setVisibility(isViewOneShow ? View.VISIBLE : View.GONE);
        // The bottom panel then lays out its views again for the new sizes.
        if (bottomFragment != null) {
            bottomFragment.refreshViewsAfterChange();
        }
    }
    public final void releaseChannel(PlayWindow window){
        // Stops and destroys the player and drops this screen's bus registration for its device; a
        // null window is ignored.
        if (window != null){
            window.stopPlay();
            window.destroyPlay();
            DeviceEventBus.getInstance().unregister(window.getDevId(),this);
        }
    }
    @Override
    public void showNumberPickDialog(int unit,int pos,boolean isSpeed) {
        // isAdded keeps a second call from adding the dialog twice while it is up; the range is
        // set right after show.
        if (!numberPickDialog.isAdded()){
            numberPickDialog.show(getSupportFragmentManager(),"mNumberPickDialog");
            numberPickDialog.setRange(unit,pos,isSpeed);
        }
    }

    /**
     * 订阅频道事件
     */
    public final void subscribeChannel(final String deviceId,final int channel){
        // Registers this screen on the DeviceEventBus for deviceId; a null id registers nothing.
        // The callbacks read the windows afresh each time, so they follow later page changes.
        if (deviceId == null){
            return;
        }
        DeviceEventBus.getInstance().register(deviceId, this, new DeviceEventBus.ChannelEvents() {
            @Override
            public boolean isChannelActive(String deviceId1) {
                // True when the first window of that device on this channel plays (state 0); false
                // when no window shows it.
                for (PlayWindow mWindow : getWindows(WbsMonitorActivity.this)) {
                    if (mWindow.getDevId().equals(deviceId1) && mWindow.getChannel() == channel) {
                        return mWindow.getPlayState() == 0;
                    }
                }
                return false;
            }

            @Override
            public void onDeviceClosed(String deviceId1) {
                // A closed device ends the whole screen.
                finish();
            }

            @Override
            public void onChannelRefresh(String deviceId1) {
                // Replays every window of the device.
                for (PlayWindow window1 : getWindows(WbsMonitorActivity.this)) {
                    if (window1.getDevId().equals(deviceId1)) {
                        window1.refreshPlay();
                    }
                }
            }

            @Override
            public void onChannelReady(String deviceId1) {
                // Rebinds the listener of each window of the device whose play state is 1.
                for (PlayWindow window1 : getWindows(WbsMonitorActivity.this)) {
                    if (window1.getDevId().equals(deviceId1) && window1.getPlayState() == 1) {
                        applyWindow(WbsMonitorActivity.this, window1);
                    }
                }
            }
        });
    }
    /**
     * 释放所有频道
     */
    public final void releaseAllChannels(){
        // Handles at most the first four windows: each is stopped, destroyed and unregistered from
        // the bus. channelChecked is then reset to one false per channel.
        for (int i = 0; i < 4; i++){
            if (i < windows.length){
                windows[i].stopPlay();
                windows[i].destroyPlay();
                DeviceEventBus.getInstance().unregister(windows[i].getDevId(),this);
            }
        }
        channelChecked = new boolean[channelIds.length];
    }
    @Override
    public void onDeviceEvent(String deviceId, int code, final int channel, final int state) {
        // When the selected window does not play and has no active record, both record rings stop
        // and its recording flag is cleared.
        if (windows[multiWinLayout.getSelectedId()].getPlayState() != 0
                && (windows[multiWinLayout.getSelectedId()].getRecordFile() == null
                || !windows[multiWinLayout.getSelectedId()].isRecording())) {
            progressRing.stop();
            bufferRing.stop();
            windows[multiWinLayout.getSelectedId()].setRecording(false);
        }
        // Playing in a single window: the fisheye menu for a fisheye device or fisheye stream
        // shows unless it is already up, and the layout is resized.
        if (windows[multiWinLayout.getSelectedId()].getPlayState() == 0){
            if (viewCount == 1){
                if (windows[multiWinLayout.getSelectedId()].isFishEyeDevice()) {
                    if (!fishEyeView.isMenuShown()) {
                        fishEyeView.showFish();
                    }
                } else if (windows[multiWinLayout.getSelectedId()].isFishEyeStream()) {
                    if (!fishEyeView.isMenuShown()) {
                        fishEyeView.showFish180();
                    }
                }
                refreshSplitLayout();
            }
        }else if (state == 14){
            showNotPreviewTips(deviceId);
        }
        // State 0 subscribes to the device's events and shows the Wi-Fi and battery state for that
        // channel.
        if (state == 0){
            subscribeChannel(deviceId,channel);
            updateDeviceStatus(channel);
        }
        // State 20 shows the play error of the first window showing that channel, and nothing else
        // follows.
        if(state == 20){
            PlayWindow tmpChn = null;
            for(PlayWindow w : windows){
                if(w != null && channel == w.getChannel()){
                    tmpChn = w;
                    break;
                }
            }
            if(tmpChn != null){
                showPlayErrorToast(tmpChn.getErrorCode());
            }
            return;
        }
    }

    /**
     * 重新订阅已存在的预览频道
     */
    public final void resubscribeChannels(){
        // For every playing window the bus registration is dropped and made again through
        // subscribeChannel; windows that do not play are left alone. Most user actions call this
        // first.
        if (windows != null){
            for (PlayWindow window : windows) {
                if (window.getPlayState() == 0) {
                    DeviceEventBus.getInstance().unregister(window.getDevId(), this);
                    subscribeChannel(window.getDevId(), window.getChannel());
                }
            }
        }
    }
    /**
     * 显示/隐藏门禁面板
     */
    public final void showDoorLockPanel(String devSn,int chn, boolean show) {
        // One DoorLockFragment is reused. Showing replaces the fragment container with it through
        // commitAllowingStateLoss and then passes the first door lock id stored for devSn in
        // doorLockMap; hiding removes it only when a fragment with its tag is attached.
        FragmentManager fm = getSupportFragmentManager();
        if (doorLockFragment == null){
            doorLockFragment = DoorLockFragment.newInstance(false);
        }
        if (show){
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(com.mobile.lite.R.anim.quick_left_in, com.mobile.lite.R.anim.quick_left_out);
            ft.replace(com.mobile.lite.R.id.fragment_container, doorLockFragment,DoorLockFragment.class.getName());
            ft.commitAllowingStateLoss();
            doorLockFragment.setDoorlockInfo(devSn,doorLockMap.get(devSn).DoorLockID.get(0),chn);
        }else if (!show && fm.findFragmentByTag(DoorLockFragment.class.getName()) != null){
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(com.mobile.lite.R.anim.quick_left_in, com.mobile.lite.R.anim.quick_left_out);
            ft.remove(doorLockFragment);
            ft.commit();
        }
    }
    public void onPreviewRequested() {
        // Takes a snapshot of the selected window into its device's snapshot folder. Empty device
        // ids are skipped, and in split mode a toast shows instead when the split layout disables
        // preview. A non-null result updates the control visibility.
        if (com.lib.sdk.bean.StringUtils.isStringNULL(deviceIds[multiWinLayout.getSelectedId()])) {
            return;
        }
        if (isSplitMode && splitLayout != null) {
            if (!splitLayout.isPreviewEnabled()) {
                AppContext.showToast(FunSDK.TS("TR_Combined_Codec_Preview_Disable"));
                return;
            }
        }
        if (windows[multiWinLayout.getSelectedId()].takeSnapshot(MyApplication.getSnapshotDir(deviceIds[multiWinLayout.getSelectedId()])) != null) {
            updatePreviewVisibility();
        }
    }
    /**
     * 根据分屏模式更新控件显隐
     */
    public final void updatePreviewVisibility(){
        // In split mode the page strip shows only for the four-window combined stream with more
        // than one page, and hides for other types.
        if (isSplitMode){
            if (splitWinType == 4){
                if (channelAudioOn!=null && channelAudioOn.length > 1){
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }else{
                recyclerView.setVisibility(View.GONE);
            }
        }else{
            if (viewCount == 4){
                // The trans_tip toast shows only while its preference is true, and then sets it to
                // false, so it appears at most once for each time the preference is set.
                if (SharedPrefsHelper.getInstance(this).getBoolean("trans_tip",false)) {
                    Toast trans_tip = Toast.makeText(this, FunSDK.TS("trans_tip"), Toast.LENGTH_LONG);
                    trans_tip.setMargin(0, 0.15f);
                    trans_tip.show();
                    SharedPrefsHelper.getInstance(this).putBoolean("trans_tip", false);
                }
                // Four windows: the overlay refreshes, the bottom panel closes and the panorama
                // icon and view hide.
                channelDataHelper.refresh();
                bottomFragment.dismissBottomPanel();
                if (panoramicIcon.getVisibility() == View.VISIBLE){
                    panoramicIcon.setVisibility(View.GONE);
                }
                if (panoramaView.getVisibility() == View.VISIBLE){
                    panoramaView.setVisibility(View.GONE);
                }
                if (channelAudioOn!=null && channelAudioOn.length > 1){
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }else {
                // One or nine windows: the notice title shows when network speed does, and the
                // panorama icon and view follow the stored panoramic PTZ flag of the current
                // device.
                if (hasNetworkSpeed){
                    titleText.setVisibility(View.VISIBLE);
                }
                channelDataHelper.refresh();
                if (SharedPrefsHelper.getInstance(this).getBoolean("is_support_panoramicPTZ" + getDevId(), false)) {
                    panoramicIcon.setVisibility(View.VISIBLE);
                }else{
                    panoramicIcon.setVisibility(View.GONE);
                }
                if (SharedPrefsHelper.getInstance(this).getBoolean("is_support_panoramicPTZ" + getDevId(), false)) {
                    panoramaView.setVisibility(View.VISIBLE);
                }else{
                    panoramaView.setVisibility(View.GONE);
                }
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    public final void checkMultiChannelSplit(boolean isSplit){
        // Works on the current serial from DataCenter. When GetDSSMixedChannel returns 0 or more
        // and DevIsSearched does not return 1, split is off.
        String sn = DataCenter.getInstance().getCurrentSn();
        int devChnNum = FunSDK.GetDSSMixedChannel(sn, 0);
        if (devChnNum >= 0 && FunSDK.DevIsSearched(sn, ByteCodec.pack(new SDK_CONFIG_NET_COMMON_V2())) != 1) {
            isSplitMode = false;
        } else {
            // Otherwise split follows the stored MultiChannel preference (value 1) or the
            // EncodeFunction/MultiChannel ability, but turns off again when DevIsSearched returns
            // 1 or the device is not a supported type.
            isSplitMode = SharedPrefsHelper.getInstance(this).getInt("MultiChannel" + sn, -1) == 1
                    || FunSDK.GetDevAbility(sn, "EncodeFunction/MultiChannel") > 0;
            lastSplitMode = -1;
            if (FunSDK.DevIsSearched(sn, ByteCodec.pack(new SDK_CONFIG_NET_COMMON_V2())) == 1
                    || !CommonUtils.isSupportedDevice(sn)) {
                isSplitMode = false;
            }
        }
        SDBDeviceInfo dev = DataCenter.getInstance().getDevInfo(sn);
        // Fisheye device types never split, with the single exception of the type listed here.
        if (dev != null && DeviceTypeUtil.isFishEyeType(dev.st_7_nType) && dev.st_7_nType != 305201668) {
            isSplitMode = false;
        }
        List<Integer> multiWinChannels = new ArrayList<>();

        // Finds the group of four holding groupStart: group = groupStart / 4, and the loop keeps
        // the block whose start is at most group * 4 and within four of groupStart. E.g.
        // groupStart 6 of 10 channels keeps indexes 4 to 7, and groupStart 9 keeps 8 and 9.
        if (isSplit && isSplitMode){
            // 查询当前选中通道位于哪个分组中
            int start = 0;
            int group = groupStart / 4;
            while (start < channelIds.length){
                if ((start <= group * 4 && groupStart < start + 4)){
                    if (start + 4 >= channelIds.length){
                        multiWinChannels.clear();
                        for (int i =  start;i < channelIds.length;i++){
                            multiWinChannels.add(channelIds[i]);
                        }break;
                    } else {
                        multiWinChannels.clear();
                        multiWinChannels.add(channelIds[start]);
                        multiWinChannels.add(channelIds[start + 1]);
                        multiWinChannels.add(channelIds[start + 2]);
                        multiWinChannels.add(channelIds[start + 3]);
                    }
                }
                start += 4;
            }
            // selectedChannels becomes a copy of that group.
            if (selectedChannels != null){
                selectedChannels.clear();
            }
            for (int i = 0;i < multiWinChannels.size();i++){
                selectedChannels.add(multiWinChannels.get(i));
            }
            // Entering split: one window, a fresh four-window OPMultiChannelSplit with up to four
            // channels, the split layout told the channels, and the first channel made current.
            viewCount = 1;
            splitConfig = new OPMultiChannelSplit();
            combinedPreview = true;
            lastWindowMode = 4;
            splitWinType = 4;
            splitConfig.setSplitWinType(4);
            int len = Math.min(multiWinChannels.size(), splitWinType);
            int[] channels = new int[len];
            for (int i = 0;i < len; i++){
                channels[i] = multiWinChannels.get(i);
            }
            splitConfig.setChannelNumber(len); // 通道数
            splitConfig.setSplitChannel(channels);
            splitLayout.setCurrentChn(channels);
            DataCenter.getInstance().setCurrentChannel(channels[0]);
        } else {
            // Asked not to split, or the device cannot: split is off and four windows show.
            isSplitMode = false;
            viewCount = 4;
        }
    }
    /**
     * 更新分屏图标
     */
    public final void updateSplitIcons(int splitWinType){
        // Type 1 shows the single-window icon and any other type the four-window icon; the two
        // split buttons get backgrounds for 1, 4 or 9 and keep their current one for any other
        // value.
        boolean fullScreen = splitWinType == 1;

        fullScreenIcon.setImageResource(fullScreen ? com.mobile.lite.R.drawable.video_win1_split_sel
                : com.mobile.lite.R.drawable.video_win4_sel);

        switch (splitWinType) {
            case 1:
                btnMute2.setNormalBg(com.mobile.lite.R.drawable.monitor_one_split_sel);
                btnZoomMode.setNormalBg(com.mobile.lite.R.drawable.monitor_one_split_sel);
                break;
            case 4:
                btnMute2.setNormalBg(com.mobile.lite.R.drawable.monitor_split_sel);
                btnZoomMode.setNormalBg(com.mobile.lite.R.drawable.monitor_split_sel);
                break;
            case 9:
                btnMute2.setNormalBg(com.mobile.lite.R.drawable.monitor_nine_split_sel);
                btnZoomMode.setNormalBg(com.mobile.lite.R.drawable.monitor_nine_split_sel);
                break;
        }
    }
    /**
     * 多通道 连接状态图标更新
     */
    public final void updateChannelState(int chnId, int chnState){
        // Looks up the window showing chnId by its channel; when none matches nothing changes.
        boolean isExist = false;
        PlayWindow tmpChn = null;
        for(PlayWindow w : windows){
            if(w != null && chnId == w.getChannel()){
                tmpChn = w;
                isExist = true;
                break;
            }
        }
        if(!isExist){
            return;
        }
        ButtonCheck channel = tmpChn.getChannelButton();
        if (channel != null) {
            // States map to icon and text: 1 no config, 2, 3, 5 and 7 their own login failure
            // texts, 4 online, 6 offline, 8 asleep, and any other value offline.
            switch (chnState) {
                case 1:
                    channel.setNormalBg(com.mobile.lite.R.drawable.ic_chn_state_no_config);
                    channel.setBottomText(FunSDK.TS("TR_No_Config"));
                    break;
                case 2:
                    channel.setNormalBg(com.mobile.lite.R.drawable.ic_chn_state_no_login);
                    channel.setBottomText(FunSDK.TS("TR_Channel_Failed_2"));
                    break;
                case 3:
                    channel.setNormalBg(com.mobile.lite.R.drawable.ic_chn_state_no_login);
                    channel.setBottomText(FunSDK.TS("TR_Channel_Failed_3"));
                    break;
                case 4:
                    channel.setNormalBg(com.mobile.lite.R.drawable.icon_play);
                    channel.setBottomText(FunSDK.TS("TR_Online"));
                    break;
                case 5:
                    channel.setNormalBg(com.mobile.lite.R.drawable.ic_chn_state_no_login);
                    channel.setBottomText(FunSDK.TS("TR_Channel_Failed_5"));
                    break;
                case 6:
                    channel.setNormalBg(com.mobile.lite.R.drawable.ic_chn_state_offline);
                    channel.setBottomText(FunSDK.TS("TR_Offline"));
                    break;
                case 7:
                    channel.setNormalBg(com.mobile.lite.R.drawable.ic_chn_state_no_login);
                    channel.setBottomText(FunSDK.TS("TR_Channel_Failed_7"));
                    break;
                case 8:
                    channel.setNormalBg(com.mobile.lite.R.drawable.ic_chn_state_sleep);
                    channel.setBottomText(FunSDK.TS("TR_Sleep"));
                    break;
                default:
                    channel.setNormalBg(com.mobile.lite.R.drawable.ic_chn_state_offline);
                    channel.setBottomText(FunSDK.TS("TR_Offline"));
                    break;
            }
        }
    }

    /** The login dialog of a window may be dismissed only while a single window shows. */
    @Override
    public boolean getDialogParam() {
        return viewCount == 1;
    }

    @Override
    public void onLensScaleUpdated(String deviceId,ArrayList<Float> scale) {
        // Always targets the selected window; applyScaleToWindow skips the scale part when
        // deviceId is not that window's device.
        applyScaleToWindow(deviceId, windows[multiWinLayout.getSelectedId()]);
    }

    @Override
    public void onResultCode(int resId) {
        // Click results are routed by view id, after the bus registrations are renewed.
        resubscribeChannels();
        switch (resId) {
            case com.mobile.lite.R.id.tip_view:
            case com.mobile.lite.R.id.tip_view_src:
                // Either tip view hands the tip of the selected window's device to the bus.
                DeviceEventBus.getInstance().handleTip(windows[multiWinLayout.getSelectedId()].getDevId());
                break;
            case com.mobile.lite.R.id.show_panorama:
                // With a panorama image loaded the view toggles; otherwise the panoramic PTZ
                // screen opens, but only while the icon's click count from WhiteListManager is at
                // most 1.
                if (panoramaView.hasImage()) {
                    panoramaView.setVisibility(panoramaView.getVisibility() == View.VISIBLE ? View.GONE:View.VISIBLE);
                } else {
                    if (WhiteListManager.getInstance().getClickCount(this, panoramicIcon.hashCode()) <= 1) {
                        startActivity(new Intent(this, PanoramicPTZActivity.class));
                    }
                }
                break;
            case com.mobile.lite.R.id.ll_show_notice_message:
                // currentChannel 1 shares the last snapshot and 2 the last recording; other values
                // do nothing.
                if (currentChannel == 1) {
                    ShareHelper.getInstance(this).shareFile(currentDeviceSn);
                }
                if (currentChannel == 2) {
                    ShareHelper.getInstance(this).shareVideo(currentDeviceSn);
                }
                break;
            case com.mobile.lite.R.id.low_lux:
                if (cameraParam == null) {
                    break;
                }
                // Flips LowLuxMode between 1 and 0, shows the matching background and sends the
                // whole Camera.ParamEx back for the current channel.
                if (cameraParam.LowLuxMode == 1) {
                    cameraParam.LowLuxMode = 0;
                    btnSnapshot.setBackgroundResource(com.mobile.lite.R.drawable.starlight_nor);
                } else {
                    cameraParam.LowLuxMode = 1;
                    btnSnapshot.setBackgroundResource(com.mobile.lite.R.drawable.starlight_sel);
                }
                FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), "Camera.ParamEx",
                        HandleConfigData.getSendData(HandleConfigData.getFullName("Camera.ParamEx", 0), "0x01",
                                cameraParam), DataCenter.getInstance().getCurrentChannel(), 8000, 1010);
                break;
            case com.mobile.lite.R.id.monitor_split:
                showSplitPopup();
                break;
            case com.mobile.lite.R.id.monitor_montage:
            case com.mobile.lite.R.id.monitor_montage_scr:
                toggleRecording();
                break;
        }
    }

    /**
     * 停止所有通道
     */
    public final void resetWindows() {
        // Nothing happens before windows exist. Otherwise both record rings stop, both sound
        // buttons go to 0 and every player is released, leaving the array in place for the caller
        // to rebuild.
        if (windows == null) {
            return;
        }
        this.progressRing.stop();
        this.bufferRing.stop();
        this.audioCheck.setBtnValue(0);
        this.voiceScrButton.setBtnValue(0);
        for (PlayWindow playWindow : windows) {
            playWindow.releasePlayer();
        }
    }

    /**
     * 设置鱼眼参数
     */
    public final void applyScaleToWindow(String sn, PlayWindow win) {
        // Both zoom bars take the current zoom value first, even when win is null or shows another
        // device.
        this.zoomSeekBar.setProgress((int) extraFunctionManager.getZoomValue());
        this.verticalSeekBar.setProgress((int) extraFunctionManager.getZoomValue());
        if (win != null && sn.equals(win.getDeviceId())) {
            // Windows flagged for two- or three-lens scaling by device and window index are not
            // rescaled here.
            boolean mustScale = SharedPrefsHelper.getInstance(this).getBoolean("SupportScaleTwoLens" + sn + win.getWindowIndex(), false);
            mustScale = mustScale || SharedPrefsHelper.getInstance(this).getBoolean("SupportScaleThreeLens" + sn + win.getWindowIndex(), false);
            if (mustScale) {
                return;
            }
            if (extraFunctionManager.getSensorInfo() != null) {
                int sensor = extraFunctionManager.getSensorCount();
                if (sensor > 0) {
                    // Example: with 2 sensors and getMaxZoom returning 3, the max scale is
                    // (3 + 1) / 2 = 2.0. A sensor count of 0 or less takes the fallback branch, so
                    // there is never a division by zero.
                    win.setMaxScale((extraFunctionManager.getMaxZoom() + 1.0f) / sensor);
                } else {
                    win.setMaxScale(extraFunctionManager.getMaxZoom() + 1.0f);
                }
            }

            // The zoom scale applies whether or not sensor info is known.
            win.setScale2(extraFunctionManager.getZoomScale());
        }
    }

    @Override
    public void refreshBottomButtons() {
        // Sets the talk state button from the intercom panel and the PTZ button from the PTZ
        // panel, 1 when shown; the light switch is unchecked while the light-alarm panel shows.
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
        // Fades from full to half opacity over 1000 ms. No repeat count is set, so it runs once;
        // the view shows at its start and hides at its end.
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
        // Passes the id and type arrays and the chosen serial on, makes that serial current
        // together with the channel number of the selected window's index, then finishes this
        // screen.
        Intent intent = new Intent(this, NotPreviewActivity.class);
        intent.putExtra("devIds", deviceIds);
        intent.putExtra("devTypes", channelIds2);
        intent.putExtra("devId", dev_sn);
        DataCenter.getInstance().setCurrentDevId(dev_sn);
        DataCenter.getInstance().setChannelIndex(channelIds[windows[multiWinLayout.getSelectedId()].getWindowIndex()]);
        startActivity(intent);
        finish();
    }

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
        // DevIsSearched returning 1 gives 0 at once.
        SDK_CONFIG_NET_COMMON_V2 net = new SDK_CONFIG_NET_COMMON_V2();
        int lanSearch = FunSDK.DevIsSearched(sn, ByteCodec.pack(net));
        if (lanSearch == 1) {
            return 0;
        }
        // Otherwise the result is 1 unless the channel is stored as fisheye or the device type is
        // 10, 9 or 17; for those the STREAM_TYPE_IN_LAN flag gives 0 when it equals "Main" and 1
        // otherwise.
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
        // The callback stores the user id in currentDeviceId, which the update check after a
        // password change passes on; a null answer leaves it unchanged.
        UserInfoManager userInfoTool = UserInfoManager.getInstance(this);
        userInfoTool.setCallback(new UserInfoManager.Callback() {
            @Override
            public void onUserInfo(XMUserInfoBean userInfo) {
                if (userInfo != null) {
                    setCurrentSn(WbsMonitorActivity.this, userInfo.getUserId());
                }
            }
        });
        userInfoTool.requestUserInfo();
    }

    @Override
    public void onStreamStateChanged(String deviceId, boolean isRunning) {
        // Only the first running report after a stream switch acts: the waiting dialog closes,
        // togglePlayback runs and pendingRefresh is cleared.
        try {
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
        // With lenses known, the extra lens panel closes, the spinner hides and both quality
        // buttons show again.
        if (extraFunctionManager.getLensCount() > 0) {
            deviceManager.setPanelVisible(false);
            setViewVisibility2(com.mobile.lite.R.id.fl_extra_layout, View.GONE);
            channelSpinner.setVisibility(View.GONE);
            audioBtn.setVisibility(View.VISIBLE);
            alarmButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFishEyeFrame(final PlayerInfo playerInfo, SDK_FishEyeFrame frame) {
        // Only MultiLensParam frames drive zoom. Any other frame, including the null one
        // onLensParamCleared passes, just refreshes the bottom state on the main thread.
        if (frame instanceof MultiLensParam) {
            MultiLensParam pvlMultiLensFishEyeParam = (MultiLensParam) frame;
            byte curSensor;
            // Lens type 0 takes the main sensor count, 1 the extra one, and anything else 0.
            if (playerInfo.lensType == 0) {
                curSensor = pvlMultiLensFishEyeParam.st_1_sensorMain;
            } else if (playerInfo.lensType == 1) {
                curSensor = pvlMultiLensFishEyeParam.st_2_sensorExtra;
            } else {
                curSensor = 0;
            }
            float curTimes = pvlMultiLensFishEyeParam.st_4_times;
            PlayWindow targetPlayWindow = null;
            // The frame belongs to the window whose window id equals the player's index; with
            // none, the frame is dropped.
            for (PlayWindow playWindow : windows) {
                if (playWindow.getWindowId() == playerInfo.index) {
                    targetPlayWindow = playWindow;
                    break;
                }
            }
            if (targetPlayWindow == null) {
                return;
            }
            extraFunctionManager.setSensorValue(curSensor);
            if (extraFunctionManager.getSensorInfo() != null) {
                // The max scale is (max zoom + 1) / sensor, e.g. max zoom 5 and sensor 3 give 2.0;
                // a sensor of 0 keeps max zoom + 1.
                if (curSensor > 0) {
                    targetPlayWindow.setMaxScale((extraFunctionManager.getMaxZoom() + 1.0f) / curSensor);
                } else {
                    targetPlayWindow.setMaxScale(extraFunctionManager.getMaxZoom() + 1.0f);
                }
            }

            boolean supportTwoLens = SharedPrefsHelper.getInstance(this).getBoolean("SupportScaleTwoLens" + playerInfo.deviceId + playerInfo.channel, false);
            boolean supportThreeLens = SharedPrefsHelper.getInstance(this).getBoolean("SupportScaleThreeLens" + playerInfo.deviceId + playerInfo.channel, false);
            SharedPrefsHelper.getInstance(this).getBoolean("MultiLensTwoSensor" + playerInfo.deviceId + playerInfo.channel, false);
            SharedPrefsHelper.getInstance(this).getBoolean("MultiLensThreeSensor" + playerInfo.deviceId + playerInfo.channel, false);
            // Without a two- or three-lens scale flag for the device and channel, nothing more is
            // done with the frame.
            if (!supportTwoLens && !supportThreeLens) {
                return;
            }

            if (!supportTwoLens && !supportThreeLens) {
                targetPlayWindow.setRelativeX(extraFunctionManager.getLensOffsetX(playerInfo.deviceId, curSensor));
                targetPlayWindow.setRelativeY(extraFunctionManager.getLensOffsetY(playerInfo.deviceId, curSensor));
                targetPlayWindow.setScaleLevel2(curSensor);
                if (!extraFunctionManager.isScaleLocked()) {
                    targetPlayWindow.setScale2(extraFunctionManager.getZoomScale());
                }
            } else {
                // The zoom bars follow the frame's times while autoRotate is still set or the
                // frame's scale stream matches the window's stream type. Progress = small sub
                // count × times, e.g. 5 × 1.5 gives 7 after truncation.
                if (autoRotate || pvlMultiLensFishEyeParam.st_3_scaleStream == targetPlayWindow.getStreamType()) {
                    extraFunctionManager.setScaleTimes(curTimes);
                    zoomSeekBar.setProgress((int) (zoomSeekBar.getSmallSubCount() * curTimes));
                    verticalSeekBar.setProgress((int) (curTimes * zoomSeekBar.getSmallSubCount()));
                }
                // While autoRotate is set and the streams differ, zoom is asked for again on the
                // main thread with the horizontal bar's progress.
                if (autoRotate && pvlMultiLensFishEyeParam.st_3_scaleStream != targetPlayWindow.getStreamType()) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            LensRequester lensRequester = getPlaybackController(WbsMonitorActivity.this);
                            lensRequester.requestZoom(playerInfo.deviceId, playerInfo.lensType, getZoomSeekBar(WbsMonitorActivity.this).getProgress(), -1, 1);
                        }
                    });
                }
            }
            // A step length of -1 is handled as none stored yet. The sensor is stored and the
            // window scale is applied once.
            if (extraFunctionManager.getStepLength() == -1) {
                extraFunctionManager.setStepLength(curSensor);
                applyScaleToWindow(playerInfo.deviceId, targetPlayWindow);
            }
            // autoRotate clears after the first multi-lens frame that gets this far, so later
            // frames only sync the bars for a matching stream.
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

    /**
     * An index past the windows returns false.
     */
    public boolean onZoomChanged(int index, float currentScale) {
        if (index >= windows.length) {
            return false;
        }
        float needZoom = currentScale - 1.0f;
        // While a zoom bar shows, multi-lens windows return true at once. Other windows set both
        // bars to computeScaleLevel's progress for currentScale − 1 and return false when that
        // value is 0 or more. With no visible bar the result is true.
        if (zoomSeekBar.getVisibility() == View.VISIBLE || verticalSeekBar.getVisibility() == View.VISIBLE) {
            boolean existence = SharedPrefsHelper.getInstance(this).getBoolean("SupportScaleTwoLens" + windows[index].getDeviceId() + windows[index].getWindowIndex(), false);
            existence = existence || SharedPrefsHelper.getInstance(this).getBoolean("SupportScaleThreeLens" + windows[index].getDeviceId() + windows[index].getWindowIndex(), false);
            if (existence) {
                return true;
            }
            int viewProgress = extraFunctionManager.computeScaleLevel(windows[index], needZoom, windows[index].getWindowIndex(), 1);
            zoomSeekBar.setProgress(viewProgress);
            verticalSeekBar.setProgress(viewProgress);
            if (needZoom >= 0.0f) {
                return false;
            }
        }
        return true;
    }

    public final void updateLightHint(int index) {
        // deviceIds is indexed by the window's index, and that same index is passed on as the
        // channel.
        String devId = deviceIds[windows[index].getWindowIndex()];
        int channel = windows[index].getWindowIndex();
        // A white light, a double light box or an LP4G double-light switch gives the light tag,
        // with the alert tag added when IntellAlertAlarm is also supported; otherwise only the
        // alert tag, or no tag at all.
        boolean hasLight = capabilityChecker.hasAbility(devId, channel, "SupportCameraWhiteLight", true)
                || capabilityChecker.hasAbility(devId, channel, "SupportDoubleLightBoxCamera", true)
                || capabilityChecker.checkFunctionNoDefault(devId, channel, "OtherFunction/LP4GSupportDoubleLightSwitch");
        if (hasLight) {
            if (capabilityChecker.hasAbility(devId, channel, "IntellAlertAlarm", true)) {
                bottomFragment.setDeviceTag(FunSDK.TS("TR_Monitor_Fun_Light") + "/" + FunSDK.TS("TR_Alert"));
            } else {
                bottomFragment.setDeviceTag(FunSDK.TS("TR_Monitor_Fun_Light"));
            }
            return;
        }
        if (capabilityChecker.hasAbility(devId, channel, "IntellAlertAlarm", true)) {
            bottomFragment.setDeviceTag(FunSDK.TS("TR_Alert"));
        }
    }

    public final void initBottomFragment() {
        // Creates a new bottom panel bound to the first channel and asks that device for its
        // disks.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(com.mobile.lite.R.anim.quick_left_in, com.mobile.lite.R.anim.quick_left_out);
        bottomFragment = new WbsMonitorBottomFragment(this, this);
        bottomFragment.setAutoShow(false);
        bottomFragment.setTalkTouchListener(talkTouchListener);
        bottomFragment.setDeviceAndChannel(deviceIds[0], channelIds[0]);
        requestStorageState(deviceIds[0]);
        // The panel is added under the MonitorBottomFragment tag only when no fragment holds that
        // tag; otherwise it is shown when hidden.
        if (fm.findFragmentByTag(MonitorBottomFragment.class.getName()) == null) {
            ft.add(com.mobile.lite.R.id.fragment_container, bottomFragment, MonitorBottomFragment.class.getName());
            ft.commit();
        } else if (bottomFragment.isHidden()) {
            ft.show(bottomFragment);
            ft.commit();
        }
    }

    public void updatePanoramaDevice(String sn) {
        if (FileUtils2.isValidDevice(sn)) {
            panoramaView.setDeviceId(sn);
        }
    }

    public final void bindWindowListener(PlayWindow playWindow){
        // A window keeps the first WindowListener it gets; later calls only refresh the selected
        // window's panel.
        if (playWindow.getEventListener() == null) {
            playWindow.setEventListener(new WindowListener(this, playWindow.getDeviceId()));
        }
        refreshWindow(multiWinLayout.getSelectedId());
    }

    @Override
    public void onWindowModeChanged(int splitMode, boolean fullScreen) {
        // Renews the bus registrations and resets the overlay; in full screen togglePause is also
        // called on every window except position splitMode.
        resubscribeChannels();
        if (!fullScreen) {
            channelDataHelper.reset();
        } else {
            channelDataHelper.reset();
            stopOtherPlayers(splitMode);
        }
    }

    @Override
    public boolean onWindowTouch(View view, MotionEvent motionEvent, boolean isCompassReused) {
        // A tap on the grid cycles the layout: 4 goes to 9, 9 goes to 1 (only while the selected
        // window plays), anything else goes to 4. In split mode the window of the first split
        // channel is selected instead. The result is always false.
        resubscribeChannels();
        if (isSplitMode && splitConfig != null) {
            selectChannel(false, splitConfig.getSplitChannel()[0]);
            return false;
        }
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
        // Changing the layout closes the intercom panel and resets the selected window's zoom.
        if (bottomFragment.isIntercomVisible()) {
            autoButton.setBtnValue(0);
            bottomFragment.showFunctionPanel(false);
        }
        windows[multiWinLayout.getSelectedId()].resetZoom();
        updateFocusControls();
        return false;
    }

    public final void initIntentData() {
        // Must run before initViews. Reads the parallel arrays from the intent; devIds, devChnIds,
        // devTypes and devChnStates must all be present and of equal length for the loops below.
        screenHeight = CommonUtils.getScreenHeight(this);
        screenWidth = CommonUtils.getScreenWidth(this);
        deviceIds = getIntent().getStringArrayExtra("devIds");
        channelIds = getIntent().getIntArrayExtra("devChnIds");
        channelIds2 = getIntent().getIntArrayExtra("devTypes");
        streamTypes = getIntent().getIntArrayExtra("devChnStates");
        groupStart = getIntent().getIntExtra("chnId", 0);
        channelChecked = new boolean[deviceIds.length];

        // channelEnabledMap starts false for asleep channels (state 8) and true for the rest,
        // keyed by device id followed by channel number.
        for (int i = 0; i < streamTypes.length; i++) {
            if (streamTypes[i] != 8) {
                channelEnabledMap.put(deviceIds[i] + channelIds[i], Boolean.TRUE);
            } else {
                channelEnabledMap.put(deviceIds[i] + channelIds[i], Boolean.FALSE);
            }
        }

        // One page flag per four channels, rounding up: 10 channels give 2 + 1 = 3.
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
        // The helpers below register this screen as a listener; onDestroy removes the wake,
        // capability and status registrations again.
        presenter = new MonitorPresenter(this, this);
        orientationHelper = DeviceSleepManager.getInstance();
        channelManager = PanelListener.getInstance();
        channelManager.register(this);
        new FishEyeHelper(this);
        extraFunctionManager = new LensRequester(this);
        channelHelper = new ViewAnimHelper(this);
        alarmPlayer = new AlarmPlayer();
        statusParser = new DeviceStatusManager(deviceIds[0], channelIds.length);
        capabilityChecker = CapabilityChecker.getInstance();
        capabilityChecker.addListener(this);
        callbackHelper = new DeviceEventListener(this);
        // initVideoRatio needs screenWidth, which is read at the top.
        initVideoRatio();
        initChannelIndexMap();
        loadUserInfo();
    }

    @Override
    public void onPlayFailed() {
        resetWindows();
        if (splitLayout != null) {
            splitLayout.setVisibility(View.GONE);
        }
        checkMultiChannelSplit(false);
        applyWindowGroup(groupStart >= channelIds.length ? 0 : groupStart);
        applyPermissionsExcept(-1);
        autoRotate2 = false;
    }

    public final void initStreamHolder() {
        // The display flip and signal listener above watches the first device.
        shareHelper = new DeviceStateListener();
        shareHelper.setListener(channelEventListener);
        shareHelper.setDeviceId(deviceIds[0]);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // A negative arg1 is a failure; the waiting dialog closes in every failure case.
        if (msg.arg1 < 0) {
            getSessionHelper().dismiss();
            if (msg.what == EUIMSG.DEV_GET_CONFIG) {
                // Config read failures go to the error helper, except codes -11301 and -11318,
                // which stay silent.
                if (msg.arg1 != -11301 && msg.arg1 != -11318) {
                    ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, windowCount == 1);
                }
            } else if (msg.what == EUIMSG.DEV_SET_CONFIG) {
                // A failed password change finds the device by the seq modifyDevicePassword sent
                // (the id's hash) and marks its windows lost; any other failed write shows
                // Save_Failed.
                if ("ModifyPassword".equals(msgContent.str)) {
                    SDBDeviceInfo curDevInfo = DataCenter.getInstance().findDeviceInfoByHash(msgContent.seq);
                    for (PlayWindow window : windows) {
                        if (window.getDeviceId() != null) {
                            if (window.getDeviceId().equals(curDevInfo.getSN())) {
                                window.setStateLost();
                            }
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), FunSDK.TS("Save_Failed"), Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == EUIMSG.DEV_CMD) {
                // A failed split command still applies the window count and ends the split wait. A
                // failed MultiChannel query is sent again as long as no answer is stored.
                if (msgContent.str.equals("OPMultiChannelSplit")) {
                    applySplitWindowCount();
                    if (autoRotate2) {
                        autoRotate2 = false;
                    }
                    splitPending = false;
                } else if (msgContent.str.equals("MultiChannel") && multiChannelInfo == null) {
                    FunSDK.DevCmdGeneral(getFunSdkUserId(),
                            DataCenter.getInstance().getCurrentDevId(), 1360,
                            "MultiChannel", 4096, 5000, null, 0, 0);
                }
            }
            return 0;
        }
        // Successful answers use the selected window's device and its channelIds2 entry, which
        // goes to showDoorLockPanel as the channel.
        String devId = deviceIds[multiWinLayout.getSelectedId()];
        int channel = channelIds2[multiWinLayout.getSelectedId()];
        switch (msg.what) {
            case EUIMSG.CHECK_UPGRADE: {
                // Only the first CHECK_UPGRADE answer is dispatched.
                if (!dataHandled) {
                    dataHandled = true;
                    DeviceConfigDispatcher.getInstance().dispatchMessage(this, msg, msgContent);
                }
                break;
            }
            case EUIMSG.DEV_GET_CONFIG: {
                // Every config answer is also parsed into the shared configData.
                DeviceConfigDispatcher.getInstance().parseConfig(configData, msgContent);
                if ("Camera.ParamEx".equals(msgContent.str)) {
                    if (msgContent.pData != null) {
                        if (configData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), CameraParamExBean.class)) {
                            cameraParam = (CameraParamExBean) configData.getObj();
                            if (cameraParam != null) {
                                if (cameraParam.LowLuxMode == 1) {
                                    btnSnapshot.setBackgroundResource(com.mobile.lite.R.drawable.starlight_sel);
                                } else {
                                    btnSnapshot.setBackgroundResource(com.mobile.lite.R.drawable.starlight_nor);
                                }
                            }
                        }
                    }
                } else if ("Consumer.IsDoorLockAdded".equals(msgContent.str)) {
                    // Door lock answers are stored per device, and the panel shows or hides
                    // following the answer's ADD flag.
                    getSessionHelper().dismiss();
                    if (msgContent.pData != null) {
                        if (configData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), DoorLockAdded.class)) {
                            DoorLockAdded added = (DoorLockAdded) configData.getObj();
                            doorLockStates.put(devId, added);
                            showDoorLockPanel(devId, channel, added.ADD);
                        }
                    }
                } else if ("General.AppBindFlag".equals(msgContent.str)) {
                    if (msgContent.pData != null) {
                        HandleConfigData buDeData = new HandleConfigData();
                        if (buDeData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), DevAppBindFlagBean.class)) {
                            DevAppBindFlagBean bindFlag = (DevAppBindFlagBean) buDeData.getObj();
                            if (bindFlag != null) {
                                // A device not yet bound gets the flag set and written back; a
                                // bound one is left alone.
                                if (!bindFlag.isBeBinded()) {
                                    // Mark the device as bound to this app
                                    bindFlag.setBeBinded(true);
                                    FunSDK.DevSetConfigByJson(getFunSdkUserId(),
                                            devId, "General.AppBindFlag", HandleConfigData
                                                    .getSendData("General.AppBindFlag",
                                                            "0x08", bindFlag), -1, 8000, 0);
                                }
                            }
                        }
                    }
                } else if ("Alarm.IntellAlertAlarm".equals(msgContent.str)) {
                    HandleConfigData buDeData = new HandleConfigData<>();
                    if (buDeData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), IntelliAlertAlarmBean.class)) {
                        intelliAlertAlarm = (IntelliAlertAlarmBean) buDeData.getObj();
                    }
                } else if (msgContent.str.equals("AVEnc.MultiChannelEncode")) {
                    HandleConfigData buDeData = new HandleConfigData();
                    if (buDeData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), AVEncMultiChannelEncode.class)) {
                        encodeConfig = (AVEncMultiChannelEncode) buDeData.getObj();
                        // Resolution "720P" lights both quality buttons; any other resolution
                        // clears them.
                        if ("720P".equals(encodeConfig.getVideo().getResolution())) {
                            audioBtn.setBtnValue(1);
                            alarmButton.setBtnValue(1);
                        } else {
                            audioBtn.setBtnValue(0);
                            alarmButton.setBtnValue(0);
                        }
                        // The first encode answer also asks for MultiChannel and General.Location,
                        // which togglePlayback needs.
                        if (multiChannelInfo == null) {
                            FunSDK.DevCmdGeneral(getFunSdkUserId(),
                                    DataCenter.getInstance().getCurrentDevId(), 1360,
                                    "MultiChannel", 4096, 5000, null, 0, 0);
                            FunSDK.DevGetConfigByJson(getFunSdkUserId(), DataCenter.getInstance().getCurrentDevId(), "General.Location", 4096, -1, 20000, 0);
                        }
                        if (fishEyeTipShown) {
                            togglePlayback();
                            fishEyeTipShown = false;
                        }
                    }
                } else if (msgContent.str.equals("General.Location")) {
                    HandleConfigData buDeData = new HandleConfigData();
                    if (buDeData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), GeneralLocationBean.class)) {
                        locationBean = (GeneralLocationBean) buDeData.getObj();
                    }
                }
                break;
            }
            case EUIMSG.DEV_CMD: {
                // Matched to windows by request seq. LedAbility is stored per device as 1 or -1,
                // and onMediaResult asks again only while nothing is stored.
                if ("FishEyePlatform".equals(msgContent.str)) {
                    if (msgContent.pData != null) {
                        HandleConfigData buDeData = new HandleConfigData();
                        if (buDeData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), FishEyePlatformBean.class)) {
                            fishEyeBean = (FishEyePlatformBean) buDeData.getObj();
                            if (fishEyeBean != null) {
                                for (PlayWindow window : windows) {
                                    if (msgContent.seq == window.getRequestSeq()) {
                                        if (fishEyeBean.LedAbility == 1) {
                                            SharedPrefsHelper.getInstance(getApplication()).putInt(window.getDeviceId() + "_" + "LedAbility", 1);
                                            bindWindowListener(window);
                                        } else {
                                            SharedPrefsHelper.getInstance(getApplication()).putInt(window.getDeviceId() + "_" + "LedAbility", -1);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if ("WifiRouteInfo".equals(msgContent.str)) {
                    if (msgContent.pData != null) {
                        HandleConfigData buDeData = new HandleConfigData();
                        if (buDeData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), WifiRouteInfo.class)) {
                            WifiRouteInfo wifiRouteInfo = (WifiRouteInfo) buDeData.getObj();
                            // Only wireless links without wired Ethernet get an icon. Levels map
                            // to wifiIconRes: 80 and up index 4, 60 and up 3, 40 and up 2, 5 and
                            // up 1, else 0; e.g. 65 gives index 3.
                            if (wifiRouteInfo.isWlanStatus() && !wifiRouteInfo.isEth0Status()) {
                                int iconRes = wifiRouteInfo.getSignalLevel() >= 80 ? wifiIconRes[4]
                                        : wifiRouteInfo.getSignalLevel() >= 60 ? wifiIconRes[3]
                                        : wifiRouteInfo.getSignalLevel() >= 40 ? wifiIconRes[2]
                                        : wifiRouteInfo.getSignalLevel() >= 5 ? wifiIconRes[1]
                                        : wifiIconRes[0];
                                for (PlayWindow window : windows) {
                                    if (msgContent.seq == window.getRequestSeq()) {
                                        window.setWiFiSignalIcon(iconRes);
                                    }
                                }
                            }
                        }
                    }
                } else if (msgContent.str.equals("OPMultiChannelSplit")) {
                    // A successful split shows the split layout and asks for the encode config if
                    // it is not known yet.
                    showSplitLayout();
                    if (encodeConfig == null) {
                        FunSDK.DevGetConfigByJson(getFunSdkUserId(),
                                devId, "AVEnc.MultiChannelEncode",
                                4096, -1, 5000, 100);
                    }
                    // The first split answer after entry keeps the waiting dialog open; later ones
                    // close it.
                    if (autoRotate2) {
                        autoRotate2 = false;
                    } else {
                        showLoadingView(false);
                    }
                    splitPending = false;
                } else if (msgContent.str.equals("MultiChannel")) {
                    // The MultiChannel answer closes the waiting dialog and is stored.
                    showLoadingView(false);
                    HandleConfigData buDeData = new HandleConfigData();
                    if (buDeData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), MultiChannel.class)) {
                        multiChannelInfo = (MultiChannel) buDeData.getObj();
                    }
                }
                break;
            }
            case EUIMSG.DEV_SET_CONFIG: {
                // A confirmed password change stores the credentials for the device, marks its
                // windows lost and starts an update check with the user id from loadUserInfo.
                getSessionHelper().dismiss();
                if ("ModifyPassword".equals(msgContent.str)) {
                    SDBDeviceInfo curDevInfo = DataCenter.getInstance()
                            .findDeviceInfoByHash(msgContent.seq);
                    CommonUtils.putString(curDevInfo.getSN(), "admin", this.channelNames.get(curDevInfo.getSN()));
                    for (PlayWindow window : windows) {
                        if (window.getDeviceId() != null) {
                            if (window.getDeviceId().equals(curDevInfo.getSN())) {
                                window.setStateLost();
                            }
                        }
                    }
                    AppUpdater.checkUpdate(getDevId(), "update", this, currentDeviceId,
                            new AppUpdater.UpdateCallback() {
                                @Override
                                public void onStart() {
                                    UpdateCallbackHelper.start(this);
                                }

                                @Override
                                public void onNoUpdate() {

                                }

                                @Override
                                public void onNeedUpdate() {
                                    UpdateCallbackHelper.needUpdate(this);
                                }

                                @Override
                                public void onDownloaded() {
                                    UpdateCallbackHelper.downloaded(this);
                                }

                                @Override
                                public void onRetry() {

                                }

                                @Override
                                public void onFailed() {
                                    UpdateCallbackHelper.failed(this);
                                }
                            });
                    Toast.makeText(this, FunSDK.TS("Modify_pwd_success"), Toast.LENGTH_SHORT).show();
                } else {
                    // After the encode config is written, the quality buttons follow the
                    // resolution togglePlayback set on it.
                    if (msgContent.str.equals("AVEnc.MultiChannelEncode")) {
                        if ("720P".equals(encodeConfig.getVideo().getResolution())) {
                            audioBtn.setBtnValue(1);
                            alarmButton.setBtnValue(1);
                        } else {
                            audioBtn.setBtnValue(0);
                            alarmButton.setBtnValue(0);
                        }
                    }
                }
                break;
            }
        }
        return 0;
    }

    @Override
    public void onFileResult(int position, String sn, int status) {
        dismissLoading();
        currentDeviceSn = sn;
        if (StringUtils.isNotEmpty(currentDeviceSn)) {
            if (position >= 0) {
                showNoticeImage(false, currentDeviceSn, "snapshot_notice");
                snapshotState = 1;
            }
        }
    }

    public final void initMonitorPlayer() {
        // Registers the channel state listener and the first device with the wake controller.
        channelStateManager = ChannelWakeController.getInstance();
        channelStateManager.addWakeListener(channelStateListener);
        channelStateManager.registerDevice(deviceIds[0]);
    }

    public final void initExtraSurface() {
        // Builds the extra lens panel controller on fl_extra_surface for the selected device, in
        // mode 1.
        ViewGroup extraSurface = findViewById(com.mobile.lite.R.id.fl_extra_surface);
        deviceManager = DeviceManager.getInstance().createController(extraSurface);
        deviceManager.setDevice(deviceIds[multiWinLayout.getSelectedId()]);
        deviceManager.setMode(1);
        deviceManager.setFrameListener(new OnFrameDataListener() {
            @Override
            public void onFrame(FishEyeFrameInfo info, SDK_FishEyeFrame frameData) {
                // Frames of type 1 move the lens spinner to the frame's extra sensor; the change
                // is posted to the main thread.
                if (info.getType() == 1) {
                    MultiLensParam lensParam = (MultiLensParam) frameData;
                    byte position = lensParam.st_2_sensorExtra;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            getChannelSpinner(WbsMonitorActivity.this).setValue((int) position);
                        }
                    });
                }
            }
        });
        deviceManager.setTouchListener(new PlayViewTouchListener() {
            @Override
            public void onTouchDown(float x, float y, View v, MotionEvent e) {
                // A touch down on the panel shows the lens spinner.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    getChannelSpinner(WbsMonitorActivity.this).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStateChanged(boolean first, boolean second) {
            }

            @Override
            public void onScrollMove(float x, float y) {
            }
        });
    }

    @Override
    public void onSpeedUpdate(long s) {
        // A zero report keeps the last text; others show the formatted size followed by /S.
        if (s != 0) {
            speedText.setText(FileUtils2.formatSize(s) + "/S");
        }
    }

    @Override
    public boolean onWindowLongPress(int id, View v) {
        // A window long press shows the overlay controls when hidden and hides them when shown,
        // then resets the fisheye switch view.
        if (channelDataHelper.isShowing()) {
            channelDataHelper.hide();
        } else {
            channelDataHelper.show();
        }
        fishEyeView.hideFishInstall();
        return false;
    }

    public final void addFishEyeView() {
        // A new view bound to the selected player, placed at the bottom start corner.
        // refreshFishEyeView, setSingleMode and hideSecondAndBottomBars remove the old one before
        // calling this.
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.BOTTOM);
        fishEyeView = new SwitchFishEyeView(getApplication(), windows[multiWinLayout.getSelectedId()]);
        fishEyeView.setLayoutParams(p);
        videoContainer.addView(fishEyeView);
    }

    @Override
    public void onViewChanged() {
        // The frame callback of the selected window is replaced, and its overlay attaches to the
        // new video view when there is one.
        PlayWindow window = windows[multiWinLayout.getSelectedId()];
        // The view the player now draws into.
        ViewGroup v = window.getVideoWnd();
        windows[multiWinLayout.getSelectedId()].setFrameCallback(new MonitorCallback(
                this, window.getDeviceId(), window.getWindowIndex(), capabilityChecker));
        if (v != null) {
            windows[multiWinLayout.getSelectedId()].getOverlay().attach(v, null);
        }
    }

    public void dismissLoading() {
        LoadingDialog.getInstance(this).dismiss();
    }

    @Override
    public void onChannelSelected(int position) {
        int lastChannel = windows[0].getWindowIndex();
        releaseAllChannels();
        if (windows[0].getPlayState() == 13) {
            windows[0].setStateLost();
        } else {
            // Fall back to the first channel when the position is out of range
            if (position <= selectedChannels.size() - 1 && position >= 0) {
                DataCenter.getInstance().setChannelIndex(selectedChannels.get(position).intValue());
            } else {
                DataCenter.getInstance().setChannelIndex(selectedChannels.get(0).intValue());
            }
            SDBDeviceInfo info = DataCenter.getInstance().getDeviceInfo(DataCenter.getInstance().getCurrentDevId());
            if (info != null) {
                titleBar.setTitleText(info.getDevName() + "(" + FunSDK.TS("TR_CHANNEL") + " "
                        + (DataCenter.getInstance().getChannelIndex() + 1) + ")");
                secondaryTitleBar.setTitleText(info.getDevName() + "(" + FunSDK.TS("TR_CHANNEL") + " "
                        + (DataCenter.getInstance().getChannelIndex() + 1) + ")");
            }
        }
        bottomFragment.setDeviceAndChannel(DataCenter.getInstance().getCurrentDevId(), DataCenter.getInstance().getChannelIndex());
        windows[multiWinLayout.getSelectedId()].setChannel(DataCenter.getInstance().getChannelIndex());
        requestSystemInfo(DataCenter.getInstance().getCurrentDevId());
        // Picking the channel already shown toggles the overlay instead.
        if (lastChannel == DataCenter.getInstance().getChannelIndex()) {
            if (channelDataHelper.isShowing()) {
                channelDataHelper.hide();
            } else {
                channelDataHelper.show();
            }
            fishEyeView.hideFishInstall();
        }
    }

    public final void bindListeners() {
        // Must run after initViews, which creates every view used here. The zoom and focus buttons
        // use this screen's onTouch.
        findViewById(R.id.fl_show_notice_img).setOnClickListener(this);
        btnAudio.setOnButtonClick(this);
        if (layoutCtrlHost.getLayout() != null) {
            layoutCtrlHost.getLayout().setOnTouchListener(talkTouchListener);
        }
        btnPtzPreset.setOnButtonClick(this);
        btnVideoQuality.setOnButtonClick(this);
        audioBtn.setOnButtonClick(this);
        fullScreenIcon.setOnClickListener(this);
        progressRing.setOnClickListener(this);
        btnPtzMode.setOnButtonClick(this);
        voiceScrButton.setOnButtonClick(this);
        alarmButton.setOnButtonClick(this);
        bufferRing.setOnClickListener(this);
        btnMute.setOnButtonClick(this);
        btnPtzPatrol.setOnButtonClick(this);
        autoButton.setOnButtonClick(this);
        btnStream.setOnButtonClick(this);
        btnLight.setOnButtonClick(this);
        btnMute2.setOnButtonClick(this);
        btnTalk.setOnButtonClick(this);
        btnZoomMode.setOnButtonClick(this);
        alarmBtn.setOnButtonClick(this);
        audioCheck.setOnButtonClick(this);
        panoramicIcon.setOnClickListener(this);
        panoramicIcon.setOnLongClickListener(this);
        numberPickDialog.setOnNumberPickListener(this);

        btnSnapshot.setOnClickListener(this);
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
        audioBtn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // On each layout the tip's triangle is placed at the button's horizontal centre: x
                // + width / 2, e.g. x 300 and width 80 give 340.
                int[] xy = new int[2];
                getZoomButton(WbsMonitorActivity.this).getLocationInWindow(xy);
                int width = getZoomButton(WbsMonitorActivity.this).getWidth();
                getMainTip(WbsMonitorActivity.this).setTriangleTopPositionInWindow(xy[0] + width / 2, xy[1]);
            }
        });
        alarmButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The second tip's triangle follows alarmButton only while that button is visible.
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
                // When opened from the device AP search screen, back also opens MainActivity with
                // login type 1.
                if (StringUtils.contains(SearchDevApActivity.class.getSimpleName(), getCurrentDevice(WbsMonitorActivity.this))) {
                    DataCenter.getInstance().setLastLoginType(1);
                    startActivity(new Intent(WbsMonitorActivity.this, MainActivity.class));
                }
                finish();
            }
        });
        // 右侧事件
        titleBar.setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onRightClick() {
                // Settings open for the device and channel number at the selected window's index,
                // and only for a non-empty device id.
                DataCenter.getInstance().setCurrentDevId(getChannelNames(WbsMonitorActivity.this)[getWindows(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()].getWindowIndex()]);
                DataCenter.getInstance().setChannelIndex(getSplitFlags(WbsMonitorActivity.this)[getWindows(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()].getWindowIndex()]);
                if (!com.lib.sdk.bean.StringUtils.isStringNULL(DataCenter.getInstance().getCurrentDevId())) {
                    WbsMonitorActivity.this.openPage(WbsDevSettingActivity.class);
                }
            }
        });
        titleBar.setSecondRightTvClick(new XTitleBar.SecondRightClickListener() {
            @Override
            public void onSecondRightClick() {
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
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    getRotationHelper(WbsMonitorActivity.this).setPortrait(WbsMonitorActivity.this, true);
                }
            }
        });
        backIcon = findViewById(R.id.iv_monitor_title_bar_set);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings icon refreshes the panel and opens the settings screen only when
                // the window is configurable.
                refreshWindows(WbsMonitorActivity.this);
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
                // Toggles full_screen_display_mode between 0 (adaptive) and 1 (full screen),
                // updates the label and stores the value.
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
        // The page strip starts with the flags from initIntentData.
        deviceChannelPresenter = new ChannelAudioAdapter(channelAudioOn);
        recyclerView.setAdapter(deviceChannelPresenter);
        progressRing.setOnUpdateViewListener(new RingProgressView.OnUpdateViewListener() {
            @Override
            public void onUpdateView() {
                // Record ring updates pass its cut times on to the selected window.
                getWindows(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()].setCutTimes(getProgressRing(WbsMonitorActivity.this).getCutTimes());
            }
        });
    }

    /** Lays out a page of windows; they play as soon as they are laid out. */
    public final void addWindows(PlayWindow[] page) {
        multiWinLayout.addWindows(page);
        for (PlayWindow w : page) {
            // isAutoPlay is always true here, so each new window starts playing.
            if (w != null && isAutoPlay()) {
                w.startPlay();
            }
        }
    }

    public final void applyWindowGroup(final int groupIndex) {
        // A negative group becomes 0. The first window index is the group rounded down to a page,
        // e.g. group 6 with four windows gives 4, and the page holds min(channels left, viewCount)
        // windows, e.g. 10 channels give min(6, 4) = 4.
        final int selectIndex = groupIndex >= 0 ? groupIndex : 0;
        final int fristWindowIndex = selectIndex / viewCount * viewCount;
        final int GroupViewNum = Math.min(deviceIds.length - fristWindowIndex, viewCount);

        int mWindowCount = GroupViewNum;
        int startIndex = fristWindowIndex;
        // 修改为单窗口模式
        if (isSplitMode) {
            // Split mode shows one window at selectIndex with fling between single windows;
            // otherwise a page of viewCount windows.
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
            // With reviewHandles each window gets its own lens value.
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

        addWindows(windows);
        multiWinLayout.setOnMultiWndListener(this);
        multiWinLayout.setOnLoadNextGroupListener(windowListener);
        // 设置选中项
        int id = SharedPrefsHelper.getInstance(this).getInt("CUR_SELECTED_WND_ID" + deviceIds[0], 0);
        // The stored selection for the first device is used when it falls between startIndex and
        // startIndex + length; otherwise the position of selectIndex within its page, e.g. 6 % 4 =
        // 2.
        if (id >= startIndex && id <= startIndex + windows.length) {
            multiWinLayout.setSelected(id);
        } else {
            multiWinLayout.setSelected(selectIndex % viewCount);
        }
        // The current device and channel number follow the selected window's index.
        DataCenter.getInstance().setCurrentDevId(deviceIds[windows[multiWinLayout.getSelectedId()].getWindowIndex()]);
        DataCenter.getInstance().setChannelIndex(channelIds[windows[multiWinLayout.getSelectedId()].getWindowIndex()]);
        updatePreviewVisibility();
        // Split mode marks the four-window grid; otherwise the page strip is recounted. The extra
        // lens panel is rebuilt for the new selection.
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
                // Both bars apply zoom to the selected window only for callbacks flagged
                // horizontal.
                if (isHortizontal) {
                    getPlaybackController(WbsMonitorActivity.this).applyZoomLevel(getWindows(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()], progress, -1, 1);
                }
            }
        });
        verticalSeekBar.setOnScaleSeekBarListener(new XMScaleSeekBar.OnScaleSeekBarListener() {
            @Override
            public void onScaleChanged(int progress, boolean isHortizontal) {
                if (isHortizontal) {
                    getPlaybackController(WbsMonitorActivity.this).applyZoomLevel(getWindows(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()], progress, -1, 1);
                }
            }
        });
        findViewById(R.id.iv_show_pip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PiP icon resets the players and asks for the current lens in mode 1.
                refreshWindows(WbsMonitorActivity.this);
                resetPlayers(WbsMonitorActivity.this);
                getPlaybackController(WbsMonitorActivity.this).requestLens(getChannelNames(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()], getPlaybackController(WbsMonitorActivity.this).getLensIndex(), 1, getWindows(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()].getWindowIndex());
            }
        });

        channelSpinner = findViewById(R.id.sp_select_extra_sensor);
        channelSpinner.setOnExtraSpinnerItemListener(new OnExtraSpinnerItemListener<Integer>() {
            @Override
            public void onItemSelected(int position, String title, Integer value) {
                // Value -1, the close-PiP item, resizes the split layout; any other value asks for
                // that lens and hides the spinner.
                if (value == -1) {
                    refreshSplit(WbsMonitorActivity.this);
                } else {
                    getPlaybackController(WbsMonitorActivity.this).requestLens(getChannelNames(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()], value, 1, getWindows(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()].getWindowIndex());
                    getChannelSpinner(WbsMonitorActivity.this).setVisibility(View.GONE);
                }
            }
        });
    }

	public final View createSplitSelectView() {
		// Builds the split popup. Tapping outside the content or on cancel closes it; the
		// one-window cell picks a single split in split mode and a single window otherwise.
		View rootView = LayoutInflater.from(this).inflate(R.layout.split_wnd_select_layout, null);
		RelativeLayout container = rootView.findViewById(R.id.layoutRoot);
		container.setOnClickListener(v -> fishEyeController.dismiss());
		bottomBar = rootView.findViewById(R.id.ll_split_wnd);
		overlayView = rootView.findViewById(R.id.one_wnd);
		cancelBtn = rootView.findViewById(R.id.split_wnd_cancel);
		cancelBtn.setText(FunSDK.TS("wnd_cancel"));
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPreviewHelper(WbsMonitorActivity.this).dismiss();
			}
		});
		overlayView.setOnClickListener(v -> {
			if (isSplitMode) {
				switchSplitMode(1, 1, 0);
			} else {
				setSingleMode();
			}
			fishEyeController.dismiss();
		});
		GridView leftGrid = (WndGridView) rootView.findViewById(R.id.gv_split_wnd);
		// With up to four channels each grid shows one centred column.
		if (channelIds.length <= 4) {
			leftGrid.setNumColumns(1);
			leftGrid.setGravity(Gravity.CENTER);
			bottomBar.setGravity(Gravity.CENTER);
		}
		// The left grid offers pages of four: item p starts at 4p, and target counts the channels
		// from there, e.g. 10 channels and item 2 give start 8 and target 2.
		leftSideBar = new SplitWndAdapter(this, channelIds, 4);
		leftGrid.setAdapter(leftSideBar);
		leftGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < 0 || position >= getMainPlayer(WbsMonitorActivity.this).getCount())
					return;
				int start = position * 4;
				int target = getSplitFlags(WbsMonitorActivity.this).length - start;
				if (target > 0) {
					// Split mode sends a four-window split from start; otherwise the players are
					// rebuilt for four windows from start.
					if (isSplitEnabled(WbsMonitorActivity.this)) {
						updateWindowState(WbsMonitorActivity.this, 4, target, start);
					} else {
						if (getBottomFragment(WbsMonitorActivity.this).isIntercomVisible()) {
							getPlayButton(WbsMonitorActivity.this).setBtnValue(0);
							getBottomFragment(WbsMonitorActivity.this).showFunctionPanel(false);
						}
						getWindows(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()].stopPlay();
						stopAll(WbsMonitorActivity.this);
						setViewCount(WbsMonitorActivity.this, 4);
						getBandwidthText(WbsMonitorActivity.this).setText("0.0KB/S");
						getMultiWinLayout(WbsMonitorActivity.this).setViewCount(getViewCount(WbsMonitorActivity.this));
						// The page holds min(target, 4) windows, each given its sleep state and
						// channel state.
						int playCount = Math.min(target, 4);
						setWindows(WbsMonitorActivity.this, new PlayWindow[playCount]);
						for (int i = 0; i < playCount; i++) {
							getWindows(WbsMonitorActivity.this)[i] = createWindow(WbsMonitorActivity.this, getChannelNames(WbsMonitorActivity.this)[start + i], getChannelIndexes(WbsMonitorActivity.this)[start + i], start + i, -1);
							if (getSplitFlags(WbsMonitorActivity.this) != null && getSplitFlags(WbsMonitorActivity.this).length == getChannelNames(WbsMonitorActivity.this).length) {
								getWindows(WbsMonitorActivity.this)[i].setSleepState(getSplitFlags(WbsMonitorActivity.this)[start + i]);
								getWindows(WbsMonitorActivity.this)[i].getStateView().setNormalBg(R.drawable.ic_chn_state_sleep);
								getWindows(WbsMonitorActivity.this)[i].getStateView().setBottomText(FunSDK.TS("TR_Sleep"));
							}
							if (getChannelStates(WbsMonitorActivity.this) != null && i < getChannelStates(WbsMonitorActivity.this).length) {
								getWindows(WbsMonitorActivity.this)[i].setChannelStatus(getChannelStates(WbsMonitorActivity.this)[start + i]);
								setChannelState(WbsMonitorActivity.this, start + i, getChannelStates(WbsMonitorActivity.this)[start + i]);
							}
						}
						addWindows(getWindows(WbsMonitorActivity.this));
						getMultiWinLayout(WbsMonitorActivity.this).setSelected(0);
						setCurrentPage(WbsMonitorActivity.this, -1);
						refreshViews(WbsMonitorActivity.this);
						if (!isLoadingSplit(WbsMonitorActivity.this))updateWindowCount(WbsMonitorActivity.this, getViewCount(WbsMonitorActivity.this));
						if (isLoadingSplit(WbsMonitorActivity.this))initSplit(WbsMonitorActivity.this);
						getBottomFragment(WbsMonitorActivity.this).setDeviceAndChannel(getChannelNames(WbsMonitorActivity.this)[getWindows(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()].getChannelIndex()], getSplitFlags(WbsMonitorActivity.this)[getWindows(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()].getChannelIndex()]);
						refreshChannelInfo(WbsMonitorActivity.this);
						rebuildSplit(WbsMonitorActivity.this);
						selectChannel(WbsMonitorActivity.this, getMultiWinLayout(WbsMonitorActivity.this).getSelectedId());
						highlightWindow(WbsMonitorActivity.this, getMultiWinLayout(WbsMonitorActivity.this).getSelectedId());
						// The page strip shows only for four windows and more than one page.
						if (getViewCount(WbsMonitorActivity.this) == 4 && getSelectedFlags(WbsMonitorActivity.this) != null && getSelectedFlags(WbsMonitorActivity.this).length > 1) {
							getRecyclerView(WbsMonitorActivity.this).setVisibility(View.VISIBLE);
						} else {
							getRecyclerView(WbsMonitorActivity.this).setVisibility(View.GONE);
						}
					}
				}
				// Any valid item closes the popup.
				getPreviewHelper(WbsMonitorActivity.this).dismiss();
			}
		});
		GridView rightGrid = (WndGridView) rootView.findViewById(R.id.gv_split_nine_wnd);
		if (channelIds.length <= 4) {
			rightGrid.setNumColumns(1);
			rightGrid.setGravity(Gravity.CENTER);
			bottomBar.setGravity(Gravity.CENTER);
		}
		// The right grid works the same way with pages of nine: item p starts at 9p.
		rightSideBar = new SplitWndAdapter(this, channelIds, 9);
		rightGrid.setAdapter(rightSideBar);
		rightGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < 0 || position >= getSubPlayer(WbsMonitorActivity.this).getCount())
					return;
				int start = position * 9;
				int target = getSplitFlags(WbsMonitorActivity.this).length - start;
				if (target > 0) {
					if (isSplitEnabled(WbsMonitorActivity.this)) {
						updateWindowState(WbsMonitorActivity.this, 9, target, start);
					} else {
						if (getBottomFragment(WbsMonitorActivity.this).isIntercomVisible()) {
							getPlayButton(WbsMonitorActivity.this).setBtnValue(0);
							getBottomFragment(WbsMonitorActivity.this).showFunctionPanel(false);
						}
						getWindows(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()].stopPlay();
						stopAll(WbsMonitorActivity.this);
						setViewCount(WbsMonitorActivity.this, 9);
						getBandwidthText(WbsMonitorActivity.this).setText("0.0KB/S");
						getMultiWinLayout(WbsMonitorActivity.this).setViewCount(getViewCount(WbsMonitorActivity.this));
						int playCount = Math.min(target, 9);
						setWindows(WbsMonitorActivity.this, new PlayWindow[playCount]);
						for (int i = 0; i < playCount; i++) {
							getWindows(WbsMonitorActivity.this)[i] = createWindow(WbsMonitorActivity.this, getChannelNames(WbsMonitorActivity.this)[start + i], getChannelIndexes(WbsMonitorActivity.this)[start + i], start + i, -1);
							if (getSplitFlags(WbsMonitorActivity.this) != null && getSplitFlags(WbsMonitorActivity.this).length == getChannelNames(WbsMonitorActivity.this).length) {
								getWindows(WbsMonitorActivity.this)[i].setSleepState(getSplitFlags(WbsMonitorActivity.this)[start + i]);
								getWindows(WbsMonitorActivity.this)[i].getStateView().setNormalBg(R.drawable.ic_chn_state_sleep);
								getWindows(WbsMonitorActivity.this)[i].getStateView().setBottomText(FunSDK.TS("TR_Sleep"));
							}
							if (getChannelStates(WbsMonitorActivity.this) != null && i < getChannelStates(WbsMonitorActivity.this).length) {
								getWindows(WbsMonitorActivity.this)[i].setChannelStatus(getChannelStates(WbsMonitorActivity.this)[start + i]);
								setChannelState(WbsMonitorActivity.this, start + i, getChannelStates(WbsMonitorActivity.this)[start + i]);
							}
						}
						addWindows(getWindows(WbsMonitorActivity.this));
						getMultiWinLayout(WbsMonitorActivity.this).setSelected(0);
						setCurrentPage(WbsMonitorActivity.this, -1);
						refreshViews(WbsMonitorActivity.this);
						if (!isLoadingSplit(WbsMonitorActivity.this))updateWindowCount(WbsMonitorActivity.this, getViewCount(WbsMonitorActivity.this));
						if (isLoadingSplit(WbsMonitorActivity.this))initSplit(WbsMonitorActivity.this);
						getBottomFragment(WbsMonitorActivity.this).setDeviceAndChannel(getChannelNames(WbsMonitorActivity.this)[getWindows(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()].getChannelIndex()], getSplitFlags(WbsMonitorActivity.this)[getWindows(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()].getChannelIndex()]);
						refreshChannelInfo(WbsMonitorActivity.this);
						rebuildSplit(WbsMonitorActivity.this);
						selectChannel(WbsMonitorActivity.this, getMultiWinLayout(WbsMonitorActivity.this).getSelectedId());
						highlightWindow(WbsMonitorActivity.this, getMultiWinLayout(WbsMonitorActivity.this).getSelectedId());
						if (getViewCount(WbsMonitorActivity.this) == 9 && getSelectedFlags(WbsMonitorActivity.this) != null && getSelectedFlags(WbsMonitorActivity.this).length > 1) {
							getRecyclerView(WbsMonitorActivity.this).setVisibility(View.VISIBLE);
						} else {
							getRecyclerView(WbsMonitorActivity.this).setVisibility(View.GONE);
						}
					}
				}
				getPreviewHelper(WbsMonitorActivity.this).dismiss();
			}
		});
		return rootView;
	}

	@Override
	public void onPanoramaSupport(boolean isOpen, Bitmap bitmap, int vrType, int gourpId) {
		// Stores whether panoramic PTZ is supported for the current device and shows the icon to
		// match.
		panoramicIcon.setVisibility(isOpen ? View.VISIBLE : View.GONE);
		SharedPrefsHelper.getInstance(this).putBoolean(
				"is_support_panoramicPTZ" + getDevId(), isOpen);
		if (isOpen) {
			// With a bitmap the view loads it with the image path
			// imageDir/<device>_Panoramic_0.jpg and the show-panorama flag is stored true; without
			// one the flag is stored false.
			if (null != bitmap) {
				String filePath = MyApplication.imageDir
						+ File.separator + deviceIds[multiWinLayout.getSelectedId()] + "_"
						+ "Panoramic" + "_" + 0 + ".jpg";
				SharedPrefsHelper.getInstance(this).putBoolean(
						"is_monitor_page_show_panorama"+getDevId(), true);
				panoramaView.setVisibility(View.VISIBLE);
				panoramaView.setup(9, vrType, gourpId);
				panoramaView.setBitmap(bitmap);
				panoramaView.setMode(0);
				panoramaView
						.setImagePath(filePath);
				panoramaView.load();
				panoramaView.setShowTouchFlag(true);
			}else {
				SharedPrefsHelper.getInstance(this).putBoolean(
						"is_monitor_page_show_panorama"+getDevId(), false);
			}
		}
	}

	@Override
	public void onArrowDirection(ArrowView.Direction dirce) {
		// Only a single window with an arrow view shows the direction.
		if (viewCount == 1 && arrowView != null) {
			arrowView.setDirection(dirce);
		}
	}

    @Override
    public boolean onSystemFunctionResult(String devId, int channel, Object result, boolean isCached) {
        // The result is always false. A fresh, non-cached answer makes the bottom panel lay out
        // again.
        WbsMonitorBottomFragment fragment = this.bottomFragment;
        if (fragment != null && !isCached) {
            fragment.refreshViewsAfterChange();
        }
        if (result instanceof ChannelSystemFunction) {
            ChannelSystemFunction function = (ChannelSystemFunction) result;
            // White light support on an online device gives the matching window a double light
            // function when the double light box ability is present, else a white light one.
            if (function.isSupport("SupportCameraWhiteLight", channel) && DataCenter.getInstance().isDeviceOnline(devId)) {
                boolean doubleLight = capabilityChecker.hasAbility(devId, channel, "SupportDoubleLightBoxCamera", true);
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
                refreshWindow(multiWinLayout.getSelectedId());
                return false;
            }
            // IntellAlertAlarm support gives the first matching window without a function a white
            // light function built with false.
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
            // System functions for an offline selected device hide the alarm controls and show the
            // channel popup as offline.
            if (!DataCenter.getInstance().isDeviceOnline(deviceIds[multiWinLayout.getSelectedId()])) {
                cbSoundEnable.setVisibility(View.GONE);
                alarmBtn.setVisibility(View.GONE);
                WbsMonitorBottomFragment currentFragment = this.bottomFragment;
                if (currentFragment != null) {
                    currentFragment.refreshChannelPopup(windows[multiWinLayout.getSelectedId()].getChannel(), false);
                }
            } else {
                SystemFunctionBean bean = (SystemFunctionBean) result;
                // For the whole device (channel -1) with no alarm config yet, manual alert support
                // asks for Alarm.IntellAlertAlarm, shows the alarm controls switched off and
                // creates the alarm dialog once.
                if (channel == -1 && intelliAlertAlarm == null && bean.AlarmFunction.ManuIntellAlertAlarm) {
                    FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "Alarm.IntellAlertAlarm", 1024, -1, 8000, 0);
                    cbSoundEnable.setVisibility(View.VISIBLE);
                    cbSoundEnable.setChecked(false);
                    alarmBtn.setVisibility(View.VISIBLE);
                    if (this.cameraController == null) {
                        ChannelHelper dialog = new ChannelHelper(this);
                        this.cameraController = dialog;
                        dialog.setCancelable(false);
                        // Closing the dialog turns the alarm off on the device and drops the
                        // pending alarm timeout.
                        dialog.setOnCloseListener(view -> {
                            cbSoundEnable.setChecked(false);
                            alarmBtn.setBtnValue(0);
                            sendManualAlarm(false);
                            this.cameraController.dismiss();
                            delayHandler.removeCallbacksAndMessages(null);
                        });
                        this.cameraController.dismiss();
                    }
                }
                // For one channel the four lens flags are stored per device and channel, and the
                // first matching window without a function gets one: double light first, then
                // white light, then the LP4G switch.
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
        // Must run after initIntentData, whose arrays initBottomFragment reads, and before
        // bindListeners. Binds the view fields by id; several field names differ from their views,
        // e.g. progressRing is the monitor_montage record button.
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

        // The display mode label follows the stored full_screen_display_mode, 0 being adaptive.
        if (SharedPrefsHelper.getInstance(this).getInt("full_screen_display_mode", 0) == 0) {
            scaleTitleText.setText(FunSDK.TS("TR_Adaptation_Display"));
        } else {
            scaleTitleText.setText(FunSDK.TS("TR_Full_Screen_Display"));
        }
        // Multi-window
        multiWinLayout = findViewById(R.id.mywndviews);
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
        // A feature flag swaps both record buttons to the word icon.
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
        titleText.setBackgroundColor(Color.argb(76, 0, 0, 0));
        zoomIcon = findViewById(R.id.iv_show_notice_message);
        videoContainer = findViewById(R.id.layout_wnd);
        operateBar = findViewById(R.id.rl_function_parent);

        controlsScrLayout = findViewById(R.id.monitor_controls_layout_scr);
        bottomLayout2 = findViewById(R.id.monitor_controls_left_scr);

        btnSnapshot = findViewById(R.id.low_lux);

        ivPtzIcon = findViewById(R.id.ptz_up_arrow);
        firstIcon = findViewById(R.id.ptz_down_arrow);
        ivTopIcon = findViewById(R.id.ptz_right_arrow);
        fourthIcon = findViewById(R.id.ptz_left_arrow);

        // The speed text shows only when the feature flag is set.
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
        // The container starts screenWidth wide and screenWidth / aspectRatio high.
        containerParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();

        containerParams.height = (int) (screenWidth / aspectRatio);
        containerParams.width = screenWidth;

        initBottomFragment();
        setViewVisibility2(R.id.bc_monitor_view_auto, View.GONE);
        setViewVisibility2(R.id.bc_monitor_view_auto_src, View.GONE);
        initScaleAndSensorViews();
    }

    @Override
    public void onPanelStateChanged(ViewGroup panelContainer, boolean isShow) {
        // The light switch follows the panel. When shown, the selected window's extra function is
        // bound to this screen and drawn into the container; a window without one is only logged.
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

        // The window feature and theme must be set before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setTheme(R.style.SampleTheme);

        setContentView(R.layout.activity_monitor_wbs);

        // These flags let the screen show over the lock screen, turn the display on and keep it on
        // while the screen is open.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Order matters: intent data first, then views, then listeners, then the first page of
        // windows and the fisheye view.
        initIntentData();

        initViews();
        bindListeners();

        applyWindowGroup(groupStart >= channelIds.length ? 0 : groupStart);

        addFishEyeView();

        // Registers for MessageEvent and RetryPasswordEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        networkReceiver = new NetworkChangeReceiver();
        // From API 33 on, registerReceiver takes an explicit export flag.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(networkReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(networkReceiver, filter);
        }

        rotationObserver = new RotationObserver(mainHandler);

        windowParams = getWindow().getAttributes();

        orientationHelper2 = new PushEventManager(this);
        // Opens the device event helper for the first device.
        callbackHelper.open(deviceIds[0], true);
        previewController = new StreamTracker();

    }

    // Shows a toast when the channel at the index has no device, and returns whether it is empty
    public final boolean isChannelUnavailable(int index) {
        boolean empty = TextUtils.isEmpty(deviceIds[index]);
        if (empty) {
            AppContext.showToast(FunSDK.TS("Current_channel_not_available"));
            if (!isSingleWindow) {
                setupSplitGrid(viewCount);
            }
        }
        return empty;
    }

    public final void switchSplitMode(int splitType, int channelCount, int startIndex) {
        // A running record on the selected window stops first, since the stream changes.
        if (windows[multiWinLayout.getSelectedId()].isRecording()) {
            windows[multiWinLayout.getSelectedId()].stopRecord();
            progressRing.stopProgress();
            bufferRing.stopProgress();
            windows[multiWinLayout.getSelectedId()].setRecording(false);
        }
        currentSplitType = splitType;
        splitModeChanged = true;
        splitConfig.setSplitWinType(splitType);
        // count = min(channelCount, splitType), e.g. type 4 with 6 channels left gives 4. Type 1
        // repeats the selected window's channel; other types take channelIds from startIndex.
        int count = Math.min(channelCount, splitType);
        splitConfig.setChannelNumber(count);
        int[] channels = new int[count];
        List<Integer> list = selectedChannels;
        if (list != null) {
            list.clear();
        }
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
        splitConfig.setSplitChannel(channels);
        splitLayout.setCurrentChn(channels);
        DataCenter.getInstance().setCurChannel(channels[0]);
        // checkMultiChannelSplit(true) runs after the config is filled and, when the device
        // qualifies for split, builds a new four-window splitConfig from groupStart's group; the
        // command sends whatever splitConfig holds at that point.
        checkMultiChannelSplit(true);
        windows[multiWinLayout.getSelectedId()].setLensIndexes(channels);
        // The split goes to the first device, with the split channels as the selected window's
        // lens indexes.
        FunSDK.DevCmdGeneral(getFunSdkUserId(), deviceIds[0], 2142, "OPMultiChannelSplit", -1, 5000,
                HandleConfigData.getSendData("OPMultiChannelSplit", "0x00000002", splitConfig).getBytes(), 0, 0);
        SDBDeviceInfo info = DataCenter.getInstance().getDevInfo(DataCenter.getInstance().getCurDevId());
        if (info != null) {
            titleBar.setTitleText(info.getDevName() + "(" + FunSDK.TS("TR_CHANNEL") + " "
                    + (DataCenter.getInstance().getCurChannel() + 1) + ")");
            secondaryTitleBar.setTitleText(info.getDevName() + "(" + FunSDK.TS("TR_CHANNEL") + " "
                    + (DataCenter.getInstance().getCurChannel() + 1) + ")");
        }
        bottomFragment.setDeviceAndChannel(DataCenter.getInstance().getCurDevId(), DataCenter.getInstance().getCurChannel());
        windows[multiWinLayout.getSelectedId()].setCurChannel(DataCenter.getInstance().getCurChannel());
        updateSplitIcons(splitType);
        // The split layout learns whether one window shows, it resizes, and the PTZ panel closes
        // before the window replays.
        splitLayout.setmIsSingleWnd(splitType == 1);
        refreshSplitLayout();
        if (bottomFragment.isPtzVisible()) {
            autoButton.setBtnValue(0);
            bottomFragment.showPtzPanel(false);
        }
        windows[multiWinLayout.getSelectedId()].refreshPlay();
    }

    public final boolean isIntercomInProgress() {
        // True only for a duplex-capable device type on a duplex device while the talk button is
        // pressed or the landscape talk control has value 1.
        return CacheUtils.supportsDuplexTalk(channelIds2[multiWinLayout.getSelectedId()])
                && CacheUtils.isDuplexTalkDevice(this, getDevId())
                && (bottomFragment.isTalkPressed() || layoutCtrlHost.getBtnValue() == 1);
    }

    public boolean isMainStream() {
        // True when the selected window exists and its stream type is 0.
        if (windows != null) {
            int selectedId = multiWinLayout.getSelectedId();
            PlayWindow[] playWindows = windows;
            if (selectedId < playWindows.length && playWindows[multiWinLayout.getSelectedId()].getStreamType() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 4分屏点击事件
     */
    public final void applyFourWindowLayout() {
        // Rebuilds the page of four that holds the selected window's index, e.g. index 6 gives
        // start 4.
        showPage = 4;

        int selectedWindowId = windows[multiWinLayout.getSelectedId()].getWindowIndex();
        int pageStart = selectedWindowId / showPage * showPage;

        resetChannelViews(showPage, pageStart);
        updatePageSelection();
        bottomFragment.dismissBottomPanel();
        // 隐藏鱼眼和虚拟现场
        fishEyeView.hideFishInstallPanel();
        fishEyeView.hideFish180Menu();
        // 关闭多屏广角矫正
        windows[multiWinLayout.getSelectedId()].setVRDoubleClickEnable2(false);
        if (panoramicIcon.getVisibility() == View.VISIBLE) {
            panoramicIcon.setVisibility(View.GONE);
        }
        if (panoramaView.getVisibility() == View.VISIBLE) {
            panoramaView.setVisibility(View.GONE);
        }

        updateSplitIcons(showPage);
        // 是否需要弹出通道选择列表，1个通道不需要选择列表
        if (channelChecked == null || channelChecked.length <= 1) {
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }

        // Other windows whose channel is asleep or online (8 or 4), or whose index lies beyond
        // streamTypes, are marked lost.
        for (int i = 0; i < windows.length; i++) {
            int windowIndex = windows[i].getWindowIndex();
            int playState = windowIndex < streamTypes.length
                    ? streamTypes[windows[i].getWindowIndex()] : 4;
            if (i != multiWinLayout.getSelectedId()) {
                if (playState == 8
                        || playState == 4) {
                    windows[i].setStateLost();
                }
            }
        }
        // 为0时停止当前窗口并重新播放
        if (windows[multiWinLayout.getSelectedId()].getLensMode() == 0) {
            // A selected window in lens mode 0 restarts with stream type 1 and the quality buttons
            // are cleared.
            windows[multiWinLayout.getSelectedId()].stopPlay();
            windows[multiWinLayout
                                       .getSelectedId()].playWithStreamType(1);
            btnMute.setBtnValue(0);
            alarmButton.setBtnValue(0);
        }
        // The sound buttons then follow each window.
        applyPermissionsExcept(-1);
    }

    @Override
    public void onPlayReady() {
        // Lens indexes are set on the selected window before the split config is sent to
        // deviceIds[0].
        windows[multiWinLayout.getSelectedId()].setLensIndexes(
                splitConfig.getSplitChannel());

        FunSDK.DevCmdGeneral(getFunSdkUserId(), deviceIds[0], 2142, "OPMultiChannelSplit", -1, 5000,
                HandleConfigData.getSendData("OPMultiChannelSplit", "0x00000002", splitConfig)
                        .getBytes(), 0, 0);
    }

    /**
     * 9分屏点击事件
     */
    public final void applyNineWindowLayout() {
        // Same as the four-window case with pages of nine, e.g. index 11 gives start 9.
        int currentWindowId = windows[multiWinLayout.getSelectedId()].getWindowIndex();
        showPage = 9;
        int pageStart = currentWindowId / showPage * showPage;

        resetChannelViews(showPage, pageStart);
        updatePageSelection();
        bottomFragment.dismissBottomPanel();
        // 隐藏鱼眼和虚拟现场
        fishEyeView.hideFishInstallPanel();
        fishEyeView.hideFish180Menu();
        // 关闭多屏广角矫正
        windows[multiWinLayout.getSelectedId()].setVRDoubleClickEnable2(false);
        if (panoramicIcon.getVisibility() == View.VISIBLE) {
            panoramicIcon.setVisibility(View.GONE);
        }
        if (panoramaView.getVisibility() == View.VISIBLE) {
            panoramaView.setVisibility(View.GONE);
        }
        updateSplitIcons(showPage);
        // 是否需要弹出通道选择列表，1个通道不需要选择列表
        if (channelChecked == null || channelChecked.length <= 1) {
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < windows.length; i++) {
            int windowIndex = windows[i].getWindowIndex();
            int playState = windowIndex < streamTypes.length
                    ? streamTypes[windows[i].getWindowIndex()] : 4;
            if (i != multiWinLayout.getSelectedId()) {
                if (playState == 8
                        || playState == 4) {
                    windows[i].setStateLost();
                }
            }
        }
        // 为0时停止当前窗口并重新播放
        if (windows[multiWinLayout.getSelectedId()].getLensMode() == 0) {
            windows[multiWinLayout.getSelectedId()].stopPlay();
            windows[multiWinLayout
                                       .getSelectedId()].playWithStreamType(1);
            btnMute.setBtnValue(0);
            alarmButton.setBtnValue(0);
        }
        applyPermissionsExcept(-1);
    }

    /**
     * 单屏点击事件
     */
    public final void applyOneWindowLayout() {
        showPage = 1;

        // Keeps the players; the fisheye view is rebuilt for the selected window, and the current
        // device and channel follow its index.
        refreshFishEyeView();

        // deviceIds and channelIds are indexed by the selected window's index, not by its position in
        // the layout.
        DataCenter.getInstance().setCurrentDevId(deviceIds[windows[multiWinLayout.getSelectedId()].getWindowIndex()]);
        DataCenter.getInstance().setChannelIndex(channelIds[windows[multiWinLayout.getSelectedId()].getWindowIndex()]);
        // 判断是否支持全景云台
        if (SharedPrefsHelper.getInstance(this).getBoolean("is_support_panoramicPTZ" + getDevId(), false)) {
            panoramicIcon.setVisibility(View.VISIBLE);
        } else {
            panoramicIcon.setVisibility(View.GONE);
        }
        updateSplitIcons(showPage);
        recyclerView.setVisibility(View.GONE);

        // 单屏时只保留选中窗口的播放
        for (int i = 0; i < windows.length; i++) {
            // Only the selected window keeps playing.
            if (i != multiWinLayout.getSelectedId()) {
                windows[i].stopPlay();
            }
        }
    }

    /**
     * 切换码流
     */
    public final boolean togglePlayback() {
        // Split mode needs both the encode config and MultiChannel; a missing one is asked for
        // (the encode config first) and true is returned without switching.
        if (isSplitMode == true) {
            if (encodeConfig == null || multiChannelInfo == null) {
                if (encodeConfig == null) {
                    FunSDK.DevGetConfigByJson(getFunSdkUserId(), DataCenter.getInstance().getCurrentDevId(),
                            "AVEnc.MultiChannelEncode", 4096, -1, 5000,
                            100);

                } else if (multiChannelInfo == null) {
                    FunSDK.DevCmdGeneral(getFunSdkUserId(), DataCenter.getInstance().getCurrentDevId(),
                            1360, "MultiChannel", 4096, 5000, null, 0, 0);
                }
                return true;
            } else {
                // D1 goes to 720P and anything else to D1. The bit rate comes from DevSDK
                // defaults: standard 7 for H.265 and 8 otherwise, the resolution index, quality,
                // GOP, FPS, norm 0 for PAL or an unknown location and 1 otherwise, and the device
                // type.
                if ("D1".equals(encodeConfig.getVideo().getResolution())) {
                    // 切换为720P
                    int encStandard = "H.265".equals(encodeConfig.getVideo().getCompression()) ? 7 : 8;
                    int encTempIndex = ResolutionInfo.GetIndex("720P");
                    int quality = encodeConfig.getVideo().getQuality();
                    int frame = encodeConfig.getVideo().getGOP();
                    int videoFreq = encodeConfig.getVideo().getFPS();
                    int videoNorm = locationBean == null || "PAL".equals(locationBean.VideoFormat) ? 0 : 1;
                    int bitRate = DevSDK.GetDefaultBitRate(encStandard,
                            encTempIndex,
                            quality,
                            frame,
                            videoFreq,
                            videoNorm,
                            DataCenter.getInstance()
                                    .findDeviceInfo(DataCenter.getInstance().getCurrentDevId())
                                    .st_7_nType);
                    encodeConfig.getVideo().setBitRate(bitRate);
                    encodeConfig.getVideo().setResolution("720P");

                } else {
                    // 切换为D1
                    int encStandard = "H.265".equals(encodeConfig.getVideo().getCompression()) ? 7 : 8;
                    int encTempIndex = ResolutionInfo.GetIndex("D1");
                    int quality = encodeConfig.getVideo().getQuality();
                    int frame = encodeConfig.getVideo().getGOP();
                    int videoFreq = encodeConfig.getVideo().getFPS();
                    int videoNorm = locationBean == null || "PAL".equals(locationBean.VideoFormat) ? 0 : 1;
                    int bitRate = DevSDK.GetDefaultBitRate(encStandard,
                            encTempIndex,
                            quality,
                            frame,
                            videoFreq,
                            videoNorm,
                            DataCenter.getInstance()
                                    .findDeviceInfo(DataCenter.getInstance().getCurrentDevId())
                                    .st_7_nType);
                    encodeConfig.getVideo().setBitRate(bitRate);
                    encodeConfig.getVideo().setResolution("D1");
                }
                // The changed config is written back; the quality buttons update when the write
                // succeeds.
                FunSDK.DevSetConfigByJson(getFunSdkUserId(), DataCenter.getInstance().getCurrentDevId(),
                        "AVEnc.MultiChannelEncode",
                        HandleConfigData.getSendData("AVEnc.MultiChannelEncode",
                                "0x00000002",
                                encodeConfig),
                        -1,
                        5000,
                        0);
            }
        } else {
            // Outside split mode an empty device id returns false.
            if (com.lib.sdk.bean.StringUtils.isStringNULL(deviceIds[multiWinLayout.getSelectedId()])) {
                return false;
            }
            // Switching needs an idle window, and in several windows lens mode 1 is refused with a
            // toast. Mode 1 restarts with stream type 0 and mode 0 with 1.
            if (windows[multiWinLayout.getSelectedId()].isIdle()) {
                if (multiWinLayout.isSingleWindow() == true) {
                } else {
                    if (windows[multiWinLayout.getSelectedId()].getLensMode() == 1) {
                        Toast.makeText(this,
                                FunSDK.TS("TR_Can_Not_Use_HD"),
                                Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                if (windows[multiWinLayout.getSelectedId()].getLensMode() == 1) {
                    windows[multiWinLayout.getSelectedId()].stopStream(false);
                    windows[multiWinLayout.getSelectedId()].playWithStreamType(0);
                } else {
                    windows[multiWinLayout.getSelectedId()].stopStream(false);
                    windows[multiWinLayout.getSelectedId()].playWithStreamType(1);
                }
                // 正在对讲时关闭对讲
                if (windows[multiWinLayout.getSelectedId()].isTalking()) {
                    // Two-way talk on the window is toggled off by the switch.
                    toggleTwoWayTalk();
                }
                // Records per device id and window index whether each window now plays lens mode
                // 0; applyChannelPermission reads it.
                if (channelStates == null) {
                    channelStates = new HashMap<>();
                }
                for (PlayWindow window : windows) {
                    channelStates.put(
                            window.getDeviceId() + window.getWindowIndex(),
                            window.getLensMode() == 0); // 是否为主码流
                }
                updateFocusControls();
            } else {
                Toast.makeText(this, FunSDK.TS("cannot_play"), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onButtonClick(ButtonCheck buttonCheck, boolean state) {
        // Every button first renews the bus registrations.
        resubscribeChannels();
        switch (buttonCheck.getId()) {
            //横竖屏切换（全屏）
            case R.id.monitor_scr:
            case R.id.bc_monitor_full_src:
            case R.id.bc_monitor_full:
                // The full-screen buttons go to portrait while fullType is set and to landscape
                // otherwise.
                if (fullType) {
                    orientationHelper.setPortrait(this, true);
                } else {
                    orientationHelper.setLandscape(this, true);
                }
                return false;
            // 云台控制
            case R.id.monitor_ptz:
                // 关闭对讲按钮
                btnMute.setBtnValue(0);
                // 开启云台
                bottomFragment.showPtzPanel(!state);
                return true;
            case R.id.bc_monitor_split_src:
            case R.id.bc_monitor_split:
                // 分屏点击事件，显示分屏选择
                showSplitPopup();
                // 隐藏缩放调节控件
                if (!isZoomBarEnabled()) {
                    // Without multi-lens support the zoom bars hide while the popup shows.
                    zoomSeekBar.setVisibility(View.GONE);
                    verticalSeekBar.setVisibility(View.GONE);
                }
                return false;

            // 声音开关
            case R.id.monitor_voice:
            case R.id.monitor_voice_scr:
                return toggleTalk();
            // 码流切换
            case R.id.monitor_type:
            case R.id.monitor_type_scr:
                // Multi-lens devices switch lens: windows with a two- or three-lens flag ask for
                // zoom on the other stream with the bar's progress, others ask for lens -1 on the
                // other stream. pendingRefresh and the waiting dialog then wait for
                // onStreamStateChanged or onSwitchFinished.
                if (extraFunctionManager.getLensCount() > 0) {
                    if (multiWinLayout.isSingleWindow() == true) {
                    } else {
                        if (windows[multiWinLayout.getSelectedId()].getLensMode() == 1) {
                            Toast.makeText(this, FunSDK.TS("TR_Can_Not_Use_HD"), Toast.LENGTH_SHORT)
                                    .show();
                            return false;
                        }
                    }
                    AbstractVideoPlayer window = windows[multiWinLayout.getSelectedId()];
                    // 是否支持双镜
                    boolean isTwoLens = SharedPrefsHelper.getInstance(this)
                            .getBoolean("SupportScaleTwoLens"
                                            + window.getDeviceId()
                                            + window.getWindowIndex(),
                                    false);
                    // 是否支持三镜
                    boolean isThreeLens = SharedPrefsHelper.getInstance(this)
                            .getBoolean("SupportScaleThreeLens"
                                            + window.getDeviceId()
                                            + window.getWindowIndex(),
                                    false);
                    if (window.getLensMode() == 0) {
                        if (isTwoLens || isThreeLens) {
                            // 多镜头切换码流
                            extraFunctionManager.requestZoom(window.getDeviceId(),
                                    1,
                                    zoomSeekBar.getProgress(),
                                    -1,
                                    1);
                        } else {
                            extraFunctionManager.requestLens(deviceIds[multiWinLayout.getSelectedId()], -1, 1, window.getWindowIndex());
                        }
                    } else {
                        if (isTwoLens || isThreeLens) {
                            // 多镜头切换码流
                            extraFunctionManager.requestZoom(window.getDeviceId(),
                                    0,
                                    zoomSeekBar.getProgress(),
                                    -1,
                                    1);
                        } else {
                            extraFunctionManager.requestLens(deviceIds[multiWinLayout.getSelectedId()], -1, 0, window.getWindowIndex());
                        }
                    }
                    pendingRefresh = true;
                    getSessionHelper().show();
                } else {
                    // Other devices switch stream through togglePlayback; in split mode the
                    // request is flagged first.
                    if (isSplitMode) {
                        splitStreamSwitchRequested = true;
                    }
                    return togglePlayback();
                }
                return true;
            case R.id.monitor_manual_scr:
                startManualAlarm();
                return false;

            // 传感器
            case R.id.monitor_gsensor_scr:
                // The G-sensor button toggles sensor registration on the selected window.
                if (com.lib.sdk.bean.StringUtils.isStringNULL(deviceIds[multiWinLayout.getSelectedId()]))
                    return false;
                if (windows[multiWinLayout.getSelectedId()].isSensorActive()) {
                    windows[multiWinLayout.getSelectedId()].unregisterSensors();
                } else {
                    windows[multiWinLayout.getSelectedId()].registerSensors();
                }
                return true;
            // 抓图操作
            case R.id.monitor_capture:
            case R.id.monitor_capture_scr:
                capturePicture();
                return false;
            case R.id.monitor_intercom:
                autoButton.setBtnValue(0);
                bottomFragment.showFunctionPanel(!state);
                return true;

        }
        return false;
    }

    public void onLoadingRequested() {
        LoadingDialog.getInstance(this).show();
    }

    @Override
    public void onSensorInfo(String devId, int channel, SensorInfoBean bean) {
        // Only info for the selected window's device and window index counts, and a null bean is
        // ignored.
        PlayWindow window = windows[multiWinLayout.getSelectedId()];
        // 当前窗口ID、通道ID均有效
        if (window != null && devId.equals(window.getDeviceId())
                && channel == window.getWindowIndex()) {
            if (bean == null) {
                return;
            }
            // 获取最大放大倍数
            if (bean.getMaxTimes() > 0) {
                // Sub counts are max times − 1, e.g. 8 gives 7; with no max, two lenses use 7 and
                // three use 19.
                if (zoomSeekBar.getSubCount() != bean.getMaxTimes() - 1) {
                    zoomSeekBar.setSubCount(bean.getMaxTimes() - 1);
                }
                if (verticalSeekBar.getSubCount() != bean.getMaxTimes() - 1) {
                    verticalSeekBar.setSubCount(bean.getMaxTimes() - 1);
                }
            } else if (extraFunctionManager.getLensCount() == 2) {
                if (zoomSeekBar.getSubCount() != 7) {
                    zoomSeekBar.setSubCount(7);
                }
                if (verticalSeekBar.getSubCount() != 7) {
                    verticalSeekBar.setSubCount(7);
                }
            } else if (extraFunctionManager.getLensCount() == 3) {
                if (zoomSeekBar.getSubCount() != 19) {
                    zoomSeekBar.setSubCount(19);
                }
                if (verticalSeekBar.getSubCount() != 19) {
                    verticalSeekBar.setSubCount(19);
                }
            }
            // Fewer than 7 sub steps use 10 small steps each, more use 5; the helper gets the
            // horizontal bar's choice.
            if (zoomSeekBar.getSubCount() < 7) {
                zoomSeekBar.setSmallSubCount(10);
                extraFunctionManager.setSmallStep(10);
            } else {
                zoomSeekBar.setSmallSubCount(5);
                extraFunctionManager.setSmallStep(5);
            }
            if (verticalSeekBar.getSubCount() < 7) {
                verticalSeekBar.setSmallSubCount(10);
            } else {
                verticalSeekBar.setSmallSubCount(5);
            }
            boolean isTwoLens = SharedPrefsHelper.getInstance(this)
                    .getBoolean("SupportScaleTwoLens"
                                    + devId
                                    + window.getWindowIndex(),
                            false);
            boolean isThreeLens = SharedPrefsHelper.getInstance(this)
                    .getBoolean("SupportScaleThreeLens"
                                    + devId
                                    + window.getWindowIndex(),
                            false);
            // Multi-lens windows take the sensor count of their stream. A stream that differs from
            // the device's scale stream is asked for zoom once, since isAutoConfigRotate is then
            // cleared.
            if (isTwoLens || isThreeLens) {
                int mCount = 0;
                if (window.getLensMode() == 0) {
                    // 主码流
                    mCount = bean.getSensorMain();
                } else if (window.getLensMode() == 1) {
                    // 子码流
                    mCount = bean.getSensorExtra();
                }
                extraFunctionManager.setSensorCount(mCount);
                // 码流与设备当前缩放码流不一致时，只重新切换一次
                if (isAutoConfigRotate == true
                        && window.getLensMode() != bean.getScaleStream()) {
                    extraFunctionManager.requestZoom(devId,
                            window.getLensMode(),
                            extraFunctionManager.getZoomValue(),
                            -1,
                            1);
                    isAutoConfigRotate = false;
                }
                applyScaleToWindow(devId, window);
            }
        }
    }

    public final boolean toggleTalk() {
        // Toggles sound on the selected window, which must be playing; an empty device id returns
        // false.
        if (com.lib.sdk.bean.StringUtils.isStringNULL(deviceIds[multiWinLayout.getSelectedId()])) {
            return false;
        }
        if (windows[multiWinLayout.getSelectedId()].getPlayState()
                != 0) {
            Toast.makeText(this,
                    FunSDK.TS("TR_Need_Video_Play_Can_Operation"),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        // Panorama devices keep a sound flag and only start or stop sound while not talking. Other
        // devices refuse while talking, and release the sound when closing it.
        if (isPanoramaSupported()) {
            if (windows[multiWinLayout.getSelectedId()].isSoundOn()) {
                windows[multiWinLayout.getSelectedId()].setSoundState(false);
                if (windows[multiWinLayout.getSelectedId()].isTalking() == false) {
                    windows[multiWinLayout.getSelectedId()].stopSound();
                }
            } else {
                if (windows[multiWinLayout.getSelectedId()].isTalking() == false) {
                    windows[multiWinLayout.getSelectedId()].startSound(false);
                }
                windows[multiWinLayout.getSelectedId()].setSoundState(true);
            }
        } else {
            // 正在对讲中
            if (windows[multiWinLayout.getSelectedId()].isTalking() == true) {
                Toast toast = Toast.makeText(getApplication(),
                        FunSDK.TS("Not_Support_Operate"),
                        Toast.LENGTH_SHORT);
                toast.setMargin(0f, 0.15f);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return false;
            }
            if (windows[multiWinLayout.getSelectedId()].isSoundOn()) {
                windows[multiWinLayout.getSelectedId()].closeSound();
                windows[multiWinLayout.getSelectedId()].releaseSound();
            } else {
                // 开启音频接收功能
                windows[multiWinLayout.getSelectedId()].openSound();
            }
        }
        return true;
    }

    public final void registerAlarmListeners() {
        if (alarmListenersDisabled) {
            return;
        }
        // Removing before adding keeps this activity registered once for deviceIds[0].
        // alarmListenersAdded stops repeat registration, and alarmListenersDisabled overrides
        // both.
        if (!alarmListenersAdded) {
            DeviceEventBus.getInstance().removeListener(deviceIds[0], this);
            DeviceEventBus.getInstance().addListener(deviceIds[0], this);
            alarmListenersAdded = true;
        }
    }

    public void onLensParamCleared() {
        // Passes nulls, which take the non-MultiLensParam path and refresh the bottom state.
        onFishEyeFrame(null, null);
    }

    public final boolean updateSignalLevel(String devId, PlayWindow window) {
        // Marks devId's signal active, shows the level's 4G icon and returns true for levels 1 to
        // 4; 0, negative levels and 5 or more give false.
        PanelListener controller = this.channelManager;
        boolean hasSignal = false;
        if (controller != null) {
            controller.setSignalActive(devId, true);
            int level = this.channelManager.getSignalLevel(devId);
            update4gSignal(level, window);
            if (level > 0 && level < signal4gIcons.length) {
                hasSignal = true;
            }
        }
        return hasSignal;
    }

    public final void modifyDevicePassword(String devId, String newPassword) {
        // The new password is kept in passwordMap. New and old local passwords go as MD5 with user
        // admin, and devId.hashCode() is the seq that OnFunSDKResult resolves through
        // findDeviceInfoByHash.
        passwordMap.put(devId, newPassword);
        String newPasswordMd5 = FunSDK.DevMD5Encrypt(newPassword);
        String oldPasswordMd5 = FunSDK.DevMD5Encrypt(FunSDK.DevGetLocalPwd(devId));
        JSONObject object = new JSONObject();
        try {
            object.put("EncryptType", "MD5");
            object.put("NewPassWord", newPasswordMd5);
            object.put("PassWord", oldPasswordMd5);
            object.put("SessionID", "0x1");
            object.put("UserName", "admin");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getSessionHelper().show();
        FunSDK.DevSetConfigByJson(getFunSdkUserId(), devId, "ModifyPassword", object.toString(), -1, 5000, devId.hashCode());
    }

    @Override
    public void onDeviceReady(String devId, boolean success, int result) {
        // A ready device enters split if it can, builds the page at selectedChannelIndex (0 when
        // past the end), starts state tracking and asks for its system functions.
        if (success) {
            checkMultiChannelSplit(true);
            int index = selectedChannelIndex;
            applyWindowGroup(index >= channelIds.length ? 0 : index);
            initMonitorPlayer();
            initStreamHolder();
            resetLightAndSplit();
            capabilityChecker.setSystemFunction(devId, -1, "SystemFunction", false);
            List list = channelStateManager.getIotEvents(devId);
            // Stored IOT alarms prompt with the first event's device name. Confirming sends an
            // OPRemoteCtrl OnceClear and clears the stored events; cancelling does nothing.
            if (list != null && list.size() > 0) {
                // 存在IOT报警时提示是否清除
                DialogHelper.showConfirmDialog(this,
                        String.format(FunSDK.TS("TR_Close_IOT_Alarm_Tips"), ((IOTEvents) list.get(0)).getDevName()),
                        view -> {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("SessionId", "0x000001");
                        JSONObject ctrlObject = new JSONObject();
                        ctrlObject.put("Type", "IOTCtrl.IOTAlarm");
                        ctrlObject.put("Action", "OnceClear");
                        object.put("OPRemoteCtrl", ctrlObject);
                        object.put("Name", "OPRemoteCtrl");
                        FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 4000, "OPRemoteCtrl", -1, 4096, object.toString().getBytes(),
                                8000, 100);
                        this.channelStateManager.clearIotEvents(devId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, view -> {});
            }
            DeviceConfigDispatcher.getInstance().requestConfig(this);
        }
    }

    @Override
    public void onSignalChanged(String devId, boolean success, int level) {
        // Every window whose device id contains devId is updated: a good report shows its 4G
        // level, and a failed one asks for WifiRouteInfo when the device reports that ability,
        // tagged with the window's seq.
        for (PlayWindow window : windows) {
            if (window != null && StringUtils.contains(window.getDeviceId(), devId)) {
                if (success) {
                    update4gSignal(level, window);
                } else if (FunSDK.GetDevAbility(devId, "NetServerFunction/WifiRouteSignalLevel") > 0) {
                    FunSDK.DevCmdGeneral(getFunSdkUserId(), devId, 1020, "WifiRouteInfo", -1, 8000, null, 0, window.getSeq());
                }
            }
        }
    }

    /**
     * Once registered, posts to mainHandler whenever the accelerometer rotation setting changes:
     * mode 1 goes to landscape, any other mode to portrait with the split wait cleared and the
     * panel refreshed.
     */
    public class MyObserver extends ContentObserver {
        public ContentResolver mResolver;

        public MyObserver(Handler h) {
            super(h);
            mResolver = getContentResolver();
        }

        public void registerObserver() {
            // 注册一个uri，用来监听系统设置项
            mResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
        }

        public void unregisterObserver() {
            mResolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            WbsMonitorActivity.this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (DeviceSleepManager.getRotationMode() == 1) {
                        WbsMonitorActivity.getRotationHelper(WbsMonitorActivity.this).setLandscape(WbsMonitorActivity.this, true);
                    } else {
                        WbsMonitorActivity.getRotationHelper(WbsMonitorActivity.this).setPortrait(WbsMonitorActivity.this, true);
                        WbsMonitorActivity.setLoadingSplit(WbsMonitorActivity.this, false);
                        WbsMonitorActivity.refreshPlayers(WbsMonitorActivity.this);
                    }
                }
            });
        }
    }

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
        if (!bScale2 && !bScale3) {
            zoomSeekBar.setVisibility(View.GONE);
            verticalSeekBar.setVisibility(View.GONE);
            this.setViewVisibility2(R.id.iv_show_pip, View.GONE);
            return;
        }

        // Three lenses when neither the two-sensor nor the two-lens flag is set, that is only the
        // three-lens flag; two otherwise.
        if (!bVideo2 && !bScale2) {
            extraFunctionManager.setLensCount(3);
        } else {
            extraFunctionManager.setLensCount(2);
        }


        // The spinner offers near and far focus, plus middle focus for three lenses, and -1 to
        // close PiP.
        String[] lensTexts = new String[]{FunSDK.TS("TR_Near_Focus"), FunSDK.TS("TR_Far_Focus"), FunSDK.TS("TR_Close_PIP")};
        Integer[] focusModes = new Integer[]{0, 1, -1};

        if (zoomSeekBar.getVisibility() != View.VISIBLE && verticalSeekBar.getSubCount() != 0) {
            zoomSeekBar.setSubCount(7);
            verticalSeekBar.setSubCount(7);
        }
        extraFunctionManager.setSensorCount(18);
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
        // The vertical bar shows in full screen, the horizontal one otherwise.
        if (isFullScreen) {
            verticalSeekBar.setVisibility(View.VISIBLE);
        } else {
            zoomSeekBar.setVisibility(View.VISIBLE);
        }
        int curMode = windows[multiWinLayout.getSelectedId()].getLensMode();


        // The PiP icon is hidden when the window is not in lens mode 0 or the extra panel shows.
        if (curMode != 0 || findViewById(R.id.fl_extra_layout).getVisibility() == View.VISIBLE) {
            this.setViewVisibility2(R.id.iv_show_pip, View.GONE);
        }
        // The helper then gets the device, lens mode and channel.
        extraFunctionManager.setLensConfig(devID, curMode, chn);
    }

    public final void toggleRecording() {
        // 检查分屏界面是否准备好
        if (isSplitMode && splitLayout != null && !splitLayout.isLayoutReady()) {
            Toast.makeText(this, FunSDK.TS("TR_Combined_Codec_Preview_Disable"), Toast.LENGTH_SHORT).show();
            return;
        }

        // A running record stops only after the minimum time; a saved .mp4 shows the montage
        // notice and sets currentChannel to 2 for sharing. Otherwise a new record starts in the
        // device's record path and both rings run.
        if (windows[multiWinLayout.getSelectedId()].isRecordingActive()) {
            // 当前正在录像，尝试停止
            if (windows[multiWinLayout.getSelectedId()].isRecordTimeout()) {
                currentDeviceSn = windows[multiWinLayout.getSelectedId()].stopRecord();
                if (currentDeviceSn != null) {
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
            if (bRet) {
                progressRing.start();
                bufferRing.start();
                windows[multiWinLayout.getSelectedId()].setRecording2(true);
            }
        }
    }

    @Override
    public void onZoomKey(int direction, boolean pressed) {
        // Direction 8 zooms out and 9 in; pressed passes through, false starting and true stopping
        // the move, as zoomIn uses it.
        if (direction == 8) {
            //缩小
            windows[multiWinLayout.getSelectedId()].getZoomControl().setZoomOut(pressed);
        } else if (direction == 9) {
            //放大
            windows[multiWinLayout.getSelectedId()].getZoomControl().setZoomIn(pressed);
        }
    }

    public final void requestSystemInfo(String DevSN) {
        // For each channel position from 0 to n − 1, marks both ability names and asks for system
        // info; an answer for the selected position makes the bottom panel lay out again.
        int[] chnlist = channelIds;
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
                                    WbsMonitorActivity.getBottomFragment(WbsMonitorActivity.this).refreshViewsAfterChange();
                                }
                            }
                        }
                    }
            );
        }
    }


    public final void refreshFishEyeView() {
        // Rebuilds the view when the selected player changed and re-adds it otherwise; a playing
        // 180 or 360 degree fisheye shows its menu.
        videoContainer.removeView(fishEyeView);
        if (!fishEyeView.getPlayer().equals(windows[multiWinLayout.getSelectedId()])) {
            addFishEyeView();
        } else {
            videoContainer.addView(fishEyeView);
        }
        if (windows[multiWinLayout.getSelectedId()].getPlayState() == 0) {
            if (windows[multiWinLayout.getSelectedId()].isFish180()) {
                fishEyeView.showFish180();
            } else if (windows[multiWinLayout.getSelectedId()].isFish360()) {
                fishEyeView.showFish();
            }
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);

            fishEyeView.setLayoutParams(layoutParams);
        }
        bottomFragment.refreshViewsAfterChange();
    }

    @Override
    public void showWaiting(boolean isLoading) {
        if (isLoading) {
            getSessionHelper().show();
        } else {
            getSessionHelper().dismiss();
        }
    }

    public void onIconIndexChanged(int index) {
        // Single window with a ready panel: index 0 blinks the down arrow, 1 the right, 2 the up
        // and 3 the left arrow.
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
        // Direction 0 moves the combined stream back and 1 forward; a shift past either end
        // returns before anything is sent.
        resubscribeChannels();
        if (direction == 0) {
            // Single split: channelIds is searched for the split channel and the channel number
            // found then serves as the index, so with channelIds 0 to 9 channel 5 moves to 4.
            if (splitConfig.getSplitChannel().length == 1) {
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
                // Several windows: being at the first channel already stops. With channel numbers
                // equal to positions, a split of 4 to 7 of type 4 moves to 0 to 3; a channel below
                // the type count moves to the first type-count channels.
                if (splitConfig.getSplitChannel()[0] == channelIds[0]) return;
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
                if (selectedChannel > splitWinType - 1) {
                    for (int i = 0; i < splitWinType; i++) {
                        selectedChannels.add(channelIds[(selectedChannel - splitWinType) + i]);
                    }
                } else {
                    int ms = Math.min(channelIds.length, splitWinType);
                    for (int i = 0; i < ms; i++) {
                        selectedChannels.add(channelIds[i]);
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
        } else if (direction == 1) {
            // Forward single: the position of the split channel is found and the next channel
            // shows, unless it is the last.
            if (splitConfig.getSplitChannel().length == 1) {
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
                // Forward several: after the last split channel's position the next type-count
                // channels show, or the last ones when fewer remain, e.g. a split of 4 to 7 among
                // 10 gives 8 and 9.
                if (lastChannel == channelIds[channelIds.length - 1]) {
                    return;
                } else {
                    int selectedChannel = -1;
                    // 检测分窗视频窗口位置对应的通道号
                    for (int i = 0; i < channelIds.length; i++) {
                        if (channelIds[i] == splitConfig.getSplitChannel()[splitConfig.getChannelNumber() - 1]) {
                            selectedChannel = i;
                            break;
                        }
                    }
                    if (selectedChannel >= channelIds.length - 1) return;
                    if (selectedChannels != null) {
                        selectedChannels.clear();
                    }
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
        // The waiting dialog opens; the split answer closes it unless the first-split flag is set.
        showWaiting(true);
        // 停止正在录像的
        if (windows[multiWinLayout.getSelectedId()].isRecordingActive()) {
            windows[multiWinLayout.getSelectedId()].stopRecord();
            progressRing.stopProgress();
            bufferRing.stopProgress();
            windows[multiWinLayout.getSelectedId()].setRecording2(false);
        }
        SDBDeviceInfo dev = DataCenter.getInstance().findDeviceInfo(DataCenter.getInstance().getCurrentDevId());
        if (dev != null) {
            titleBar.setTitleText(dev.getDevName() + "(" + FunSDK.TS("TR_CHANNEL") + " " +
                    (DataCenter.getInstance().getChannelIndex() + 1) + ")");
            secondaryTitleBar.setTitleText(dev.getDevName() + "(" + FunSDK.TS("TR_CHANNEL") + " " +
                    (DataCenter.getInstance().getChannelIndex() + 1) + ")");
        }
        // 根据滚动的通道顺序去设置镜头序号
        windows[multiWinLayout.getSelectedId()].setLensIndexes(splitConfig.getSplitChannel());
        // The new split goes to the first device, then the panel, title and abilities follow the
        // new current channel.
        FunSDK.DevCmdGeneral(getFunSdkUserId(), deviceIds[0], 2142, "OPMultiChannelSplit",
                -1, 5000, HandleConfigData.getSendData("OPMultiChannelSplit", "0x00000002", splitConfig).getBytes(), 0, 0);
        bottomFragment.setDeviceAndChannel(DataCenter.getInstance().getCurrentDevId(), DataCenter.getInstance().getChannelIndex());
        windows[multiWinLayout.getSelectedId()].setChannelValue(DataCenter.getInstance().getChannelIndex());
        loadDeviceInfo(DataCenter.getInstance().getCurrentDevId());
        if (isSplitMode) {
            setupSplitGrid(splitWinType);
        } else {
            updatePageSelection();
        }
    }

    public final void loadDeviceInfo(String deviceId) {
        // An empty id does nothing; failures are printed.
        if (TextUtils.isEmpty(deviceId)) return;
        try {
            requestSystemInfo(deviceId);
            registerAlarmListeners();
            updateFocusControls();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void stopOtherPlayers(int selectId) {
        // Calls togglePause on every window except the one at position selectId.
        for (int i = 0; i < windows.length; i++) {
            if (selectId != i) {
                windows[i].togglePause();
            }
        }
    }

    @Override
    public boolean isWindowSplitReady() {
        // False while a split layout is not ready; otherwise whether the window layout is shown.
        if (isSplitMode)
            if (splitLayout != null && !splitLayout.isLayoutReady()) {
                return false;
            }
        return multiWinLayout != null && multiWinLayout.isShown();
    }

    @Override
    public void resetPanorama() {
        panoramaView.setViewType(0);
    }

    public final PlayWindow createPlayer(String devID, int chnID, int index, int lens) {
        // With reviewHandles the lens value goes to the six-argument constructor.
        PlayWindow player = reviewHandles != null ? new PlayWindow(this, 1, devID, chnID, index, lens)
                : new PlayWindow(this, 1, devID, chnID, index);
        player.setLensSwitch(isSplitMode, lastSplitMode);
        // 判断是否分屏
        if (isSplitMode && splitConfig != null)
            player.setLensIndexes(splitConfig.getSplitChannel());
        // Every player gets this screen as its status, data, message, channel, frame, record and
        // playback listener, plus a TalkHandler.
        player.setPlayStatusListener(this);
        player.setStatusListener(this);
        player.setDataCallback(this);
        player.setMessageListener(this);
        player.setChannelListener(this);
        player.setFrameRenderer(this);
        player.setRecordListener(this);
        player.setPlaybackListener(this);
        player.attachCallback(new TalkHandler(this, player));
        player.setDeviceStatusListener(new DeviceStatus.StatusListener() {
            @Override
            public void onDeviceStatus(int status) {
                // Status 17 is a talk connection opened and 18 a failed one. On 17, when the first
                // channel's type is cached, a long-talk notice is posted for one minute later.
                if (status == 17) {
                    if (CacheUtils.isCached(WbsMonitorActivity.getChannelIndexes(WbsMonitorActivity.this)[0])) {
                        WbsMonitorActivity.getUiHandler(WbsMonitorActivity.this).removeCallbacksAndMessages(null);
                        // 开启长时间对讲
                        WbsMonitorActivity.getUiHandler(WbsMonitorActivity.this).postDelayed(new Runnable() {
                            @Override
                            public void run() {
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
                    // A failed talk stops talking and resets the talk buttons.
                    WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                            .getSelectedId()].stopTalk();
                    WbsMonitorActivity.getBottomFragment(WbsMonitorActivity.this).releaseTalkButton();
                    WbsMonitorActivity.getPtzButton(WbsMonitorActivity.this).setBtnValue(0);
                    WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                            .getSelectedId()].setTalkRunning(false);

                    if (CacheUtils.isCached(WbsMonitorActivity.getChannelIndexes(WbsMonitorActivity.this)[0])) {
                        WbsMonitorActivity.getUiHandler(WbsMonitorActivity.this).removeCallbacksAndMessages(null);
                        WbsMonitorActivity.getSplitButton(WbsMonitorActivity.this).setBtnValue(0);
                        WbsMonitorActivity.getRecordButton(WbsMonitorActivity.this).setBtnValue(0);
                        WbsMonitorActivity.getPtzButton(WbsMonitorActivity.this).setBtnValue(0);
                        WbsMonitorActivity.getBottomFragment(WbsMonitorActivity.this).releaseTalkButton();
                        WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                                .getSelectedId()].setTalkRunning(false);
                        WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                                .getSelectedId()].setTalkEnabled(false);
                    }
                }
            }

            @Override
            public void onFileStateChanged(int status, int type) {
                // File state 1 with type 17 enables talk on the selected window.
                if (status == 1 && type == 17) {
                    WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this)
                            .getSelectedId()].setTalkEnabled(true);
                }

            }

            @Override
            public void onTalkPatternChanged(int status) {
            }
        });
        return player;
    }

    /**
     * 监听系统自动旋转开关
     */
    public class RotationObserver extends ContentObserver {
        public ContentResolver contentResolver = WbsMonitorActivity.this.getContentResolver();

        public RotationObserver(Handler handler) {
            super(handler);
        }

        public void register() {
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
                    // Auto rotation on (mode 1) lets the screen rotate; off forces portrait,
                    // clears autoRotate and resizes the extra panel.
                    if (DeviceSleepManager.getRotationMode() == 1) {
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
        for (PlayWindow playWindow : windows) {
            // Online windows with white light support and no controller get a double light
            // controller when the double light box ability is present, else a white one, and the
            // selected window's light state is asked for.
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
        voiceScrButton.setBtnValue(0);
        orientationHelper.setPortrait(this, true);
        windows[multiWinLayout.getSelectedId()].setActive(false);
        refreshPlayState();
    }

    /**
     * 应用分屏窗口个数
     */
    public void applySplitWindowCount() {
        // Applies currentSplitMode to the config and the layout; with combined preview the mode is
        // remembered, and while the first split is awaited the layout hides.
        if(splitConfig!=null) {
            splitConfig.setSplitWinType(currentSplitMode);
        }
        if (combinedPreview) {
            lastWindowMode = currentSplitMode;
        }
        if(splitLayout!=null) {
            splitLayout.setWndCount(currentSplitMode, lastPanoramicSplitMode >= 0);
        }

        if (autoRotate2) {
            if(splitLayout!=null){
                splitLayout.setVisibility(View.GONE);}
        }
    }

    /**
     * 切换到竖屏模式
     */
    public final void gotoPortrait() {
        // Portrait: bars restored, full-screen flags cleared and the container sized to
        // screenWidth / closeImageRatio, e.g. 1080 / 1.7777778 = 607.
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
        // The portrait buttons take the values their landscape twins had.
        this.alarmButton.setBtnValue(this.btnVideoQuality.getBtnValue());
        this.audioCheck.setBtnValue(this.voiceScrButton.getBtnValue());

        this.containerParams.height = (int) (screenWidth / this.closeImageRatio);
        this.containerParams.width = screenWidth;
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attributes);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        refreshSplitLayout();

        // With the G-sensor preference on, sensors stop in portrait.
        if (SharedPrefsHelper.getInstance(getApplicationContext()).getInt("gsensor_switch", 0) == 1) {
            for (PlayWindow playWindow : this.windows) {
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

        setViewVisibility2(R.id.ll_split_fun, View.VISIBLE);

        if (fishEyeController != null) {
            fishEyeController.refresh();

        }

        // The vertical zoom bar swaps back to the horizontal one.
        if (verticalSeekBar.getVisibility() == View.VISIBLE) {
            zoomSeekBar.setVisibility(View.VISIBLE);
            verticalSeekBar.setVisibility(View.GONE);
        }
    }

    public void onWifiPairingClick(int index) {
        // Pairing opens only for a channel type 1 window in portrait on a device with the pairing
        // ability, and only with config permission.
        SDBDeviceInfo info = DataCenter.getInstance().getDevInfo(windows[index].getDevId());
        if (info != null) {
            PlayWindow[] windows = this.windows;
            if (windows != null && index < windows.length && windows[index].getChannelType() == 1 && !isFullScreen
                    && FunSDK.GetDevAbility(windows[index].getDevId(), "OtherFunction/SupportAPPCtrlWifiNVRPairIPC") == 1) {
                if (info.hasPermissionModifyConfig()) {
                    startActivity(new Intent(this, WirelessPairingGuideActivity.class)
                            .putExtra("devId", windows[index].getDevId()));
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
        // With a panoramic split mode stored, the resize waits 2 s and then closes the waiting
        // dialog; otherwise the dialog opens and the layout resizes now. Type 1 hides the layout.
        if (splitConfig != null) {
            currentSplitMode = splitConfig.getSplitWinType();
        }

        if (splitLayout != null) {
            splitLayout.setVisibility(View.VISIBLE);
        }

        if (splitLayout != null) {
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

        if (currentSplitMode == 1) {
            splitLayout.setVisibility(View.GONE);
        } else {
            splitLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void hideSecondAndBottomBars() {
        // Rebuilds four windows from currentPageIndex, with the fisheye view and quality buttons
        // reset and the bottom panel back on the first channel.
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
        if (i >= channelIds.length) {
            i = 0;
        }
        applyWindowGroup(i);

        for (PlayWindow playWindow : windows) {
            if (viewCount == 4) {
                playWindow.setSingleWindow(false);
            } else {
                playWindow.setSingleWindow(true);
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
            bottomFragment.setDeviceAndChannel(deviceIds[0], channelIds[0]);
            requestStorageState(deviceIds[0]);
        }
    }

    public final void reloadMonitor() {
        // A single window first returns to portrait; failures are printed.
        try {
            if (viewCount == 1) {
                orientationHelper.setPortrait(this, true);
            }
            restartMonitor();
            lensMap.clear();
            if (panoramicIcon.getVisibility() == View.VISIBLE) {
                presenter.refresh(deviceIds[multiWinLayout.getSelectedId()]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void toggleTwoWayTalk() {
        // Needs a duplex device type and the audio permission. When off, talk turns on with the
        // sound buttons, the talk state button and the window's talk flags set; when on, sound is
        // turned off or on again, pending messages are dropped and the talk flags cleared.
        try {
            if (CacheUtils.supportsDuplexTalk(channelIds2[multiWinLayout.getSelectedId()])
                    && checkPermissions(FunSDK.TS("TR_Permission_Audio"), android.Manifest.permission.RECORD_AUDIO)) {
                if (!windows[multiWinLayout.getSelectedId()].isTalkEnabled()) {
                    Log.d(TAG, "双向对讲开启");
                    audioCheck.setBtnValue(1);
                    voiceScrButton.setBtnValue(1);
                    windows[multiWinLayout.getSelectedId()].setTalkEnabled(true);
                    bottomFragment.setTalkGestureEnabled(false);
                    audioBtn.setBtnValue(1);
                    bottomFragment.releaseTalkButton();
                    windows[multiWinLayout.getSelectedId()].setTalkState(true);
                } else {
                    if (windows[multiWinLayout.getSelectedId()].isSoundOn()) {
                        windows[multiWinLayout.getSelectedId()].setSoundEnabled(false);
                    } else {
                        windows[multiWinLayout.getSelectedId()].enableSound();
                    }
                    viewRemover.removeCallbacksAndMessages(null);
                    Log.d(TAG, "双向对讲关闭");
                    bottomFragment.stopTalkButton();
                    audioBtn.setBtnValue(0);
                    windows[multiWinLayout.getSelectedId()].setTalkState(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void updateDeviceStatus(int index) {
        // An index beyond deviceIds is ignored.
        if (index < deviceIds.length) {
            DeviceStatusManager statusManager = this.statusParser;
            // index is a channel; the windows hold the shown page, so the window is the one showing it.
            PlayWindow window = null;
            for (PlayWindow w : windows) {
                window = w != null && w.getChannel() == index ? w : window;
            }
            if (statusManager != null && window != null) {
                try {
                    WiFiInfoBean wifiInfo = statusManager.getWifiInfo(index);
                    if (wifiInfo != null) {
                        updateWifiSignal(wifiInfo.getLevel(), window);
                    }
                    ElectCapacityBean capacity = this.statusParser.getElectCapacity(index);
                    if (capacity != null) {
                        // An electable value of 3 or more shows no battery; otherwise the level
                        // and percent show, with electable 1 passed as the flag.
                        if (capacity.getElectable() >= 3) {
                            return;
                        }
                        window.getVideoWnd().getPlayVideoWnd(0).updateBattery(capacity.getElectable() == 1, capacity.getLevel(), capacity.getPercent());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void gotoLandscape() {
        // The portrait size is saved only when entering full screen, for refreshSplitLayout to
        // use.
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
        this.voiceScrButton.setBtnValue(this.audioCheck.getBtnValue());
        this.btnVideoQuality.setBtnValue(this.alarmButton.getBtnValue());

        this.containerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        this.containerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // 1024 is FLAG_FULLSCREEN.
        getWindow().setFlags(1024, 1024);
        // The G-sensor button ends up showing the stored preference.
        this.btnVideoQuality.setBtnValue(SharedPrefsHelper.getInstance(this).getInt("gsensor_switch", 0));

        refreshSplitLayout();
        // With the G-sensor preference on, every window's sensors start.
        if (SharedPrefsHelper.getInstance(getApplicationContext()).getInt("gsensor_switch", 0) == 1) {
            for (PlayWindow playWindow : this.windows) {
                playWindow.registerSensors();
            }
        }

        updateExtraLayoutSize();
        this.bottomFragment.scrollToCurrentPage();
        setViewVisibility2(R.id.ll_split_fun, View.GONE);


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
        // Returns false when deselecting or when the position has no device, leaving the old
        // selection in place.
        hideMenuPopup();
        if (selected && !isChannelUnavailable(index)) {
            // A window's channel is used as an index into deviceIds, channelIds and channelIds2. Those
            // three arrays must stay the same length and order.
            DataCenter.getInstance().setCurDevId(deviceIds[windows[index].getChannel()]);
            DataCenter.getInstance().setCurChnId(channelIds[windows[index].getChannel()]);
            DataCenter.getInstance().setCurDevType(channelIds2[windows[index].getChannel()]);
            if (bottomFragment.isIntercomVisible()) {
                bottomFragment.showFunctionPanel(false);
            }
            if (bottomFragment.isPtzVisible()) {
                bottomFragment.showPtzPanel(false);
            }
            refreshBottomButtons();
            // The leaving window stops recording and talking before the new one is selected; every
            // window's state is then reset and the sound buttons cleared.
            stopWindowFunctions(multiWinLayout.getSelectedId());
            updateSelectedWindow(index);
            for (PlayWindow playWindow : windows) {
                playWindow.resetState();
            }
            audioCheck.setBtnValue(0);
            voiceScrButton.setBtnValue(0);
            return true;
        }
        return false;
    }

    /**
     * 按屏幕高度调整视频宽高比，保证标题栏以外的区域不小于屏高的四成
     */
    public final void initVideoRatio() {
        // If the area left under the title would be below 40% of the screen height, the ratio is
        // raised so the video takes 60% minus the title: e.g. height 1200, title 144 and width
        // 1080 give 1200 − 144 − 607 = 449 < 480, so ratio = 1080 / 576 = 1.875.
        int screenHeight = ScreenUtils.getScreenHeight(this);
        if (screenHeight > 0) {
            float dimension = getResources().getDimension(R.dimen.title_height);
            float height = screenHeight;
            int width = screenWidth;
            if ((int) (height - dimension - width / closeImageRatio) < 0.4F * height) {
                closeImageRatio = width * 1.0F / (height * 0.6F - dimension);
            }
        }
        // fixedWidth becomes the screen width and channelOffset the matching video height.
        channelOffset = (int) ((fixedWidth = screenWidth) / closeImageRatio);
    }

    @Override
    public void onBackPressed() {
        // Back in landscape goes to portrait instead of leaving.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationHelper.setPortrait(this, true);
        } else {
            if (StringUtils.contains(SearchDevApActivity.class.getSimpleName(), fromActivity)) {
                DataCenter.getInstance().setTabIndex(1);
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Only user presses count, so setChecked from code never opens panels. The light switch
        // shows the settings dialog in full screen (only on checking) and toggles the panel
        // otherwise; checking the manual switch starts the alarm.
        if (button.isPressed()) {
            if (button.getId() == R.id.light_switch) {
                if (isFullScreen) {
                    if (isChecked) {
                        showPanelDialog();
                    }
                } else if (isChecked) {
                    bottomFragment.toggleLightAlarmPanel(true);
                } else {
                    bottomFragment.toggleLightAlarmPanel(false);
                }
            } else if (button.getId() == R.id.manual_switch && isChecked) {
                startManualAlarm();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Layout changes apply before the superclass sees the new configuration.
        int orientation = configuration.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gotoLandscape();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            gotoPortrait();
        }
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onDestroy() {
        // A running recorder stops and the alarm timeout is dropped.
        if (delayHandler != null) {
            VideoRecorder recorder = this.videoRecorder;
            if (recorder != null && recorder.isRecording()) {
                updateRecordState(false);
                this.videoRecorder.stop();
            }
            delayHandler.removeCallbacksAndMessages(null);
        }
        viewRemover.removeCallbacksAndMessages(null);
        // The selected window's channel is stored per first device for applyWindowGroup to reopen.
        SharedPrefsHelper.getInstance(this).putInt("CUR_SELECTED_WND_ID" + deviceIds[0],
                windows[multiWinLayout.getSelectedId()].getChannel());
        resetWindows();
        EventBus.getDefault().unregister(this);
        NetworkChangeReceiver receiver = networkReceiver;
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        rotationObserver.unregister();
        // Opened from the alarm push service, the screen re-enables the keyguard when it closes.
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
            presenter.destroy();
        }
        DeviceSleepManager orientationHelper = this.orientationHelper;
        if (orientationHelper != null) {
            orientationHelper.release(this);
        }
        DeviceEventManager deviceEventManager = this.deviceEventManager;
        if (deviceEventManager != null) {
            deviceEventManager.removeListener(this);
        }
        DeviceStatusManager statusManager = this.statusParser;
        if (statusManager != null) {
            statusManager.release(deviceIds[0]);
            this.statusParser = null;
        }
        ChannelWakeController wakeController = this.channelStateManager;
        if (wakeController != null) {
            wakeController.removeWakeListener(channelStateListener);
            this.channelStateManager.unregisterDevice(deviceIds[0]);
        }
        CapabilityChecker checker = this.capabilityChecker;
        if (checker != null) {
            checker.removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onLongClick(View view) {
        // A long press on the panorama icon opens the panoramic PTZ screen; every long press is
        // consumed.
        if (view == panoramicIcon) {
            startActivity(new Intent(this, PanoramicPTZActivity.class));
        }
        return true;
    }

    /**
     * 设备改名后同步窗口上的通道名称
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only event 2 for a known device counts. The device list is scanned for a MAC equal to
        // the event's id, its name goes to every window of that device, and an empty name changes
        // nothing.
        if (event == null) {
            return;
        }
        if (event.getMessageId() != 2) {
            return;
        }
        if (DataCenter.getInstance().getDevInfo(event.getDevId()) == null) {
            return;
        }
        Iterator<SDBDeviceInfo> iterator = DataCenter.getInstance().getDevList().iterator();
        String devName;
        while (true) {
            if (!iterator.hasNext()) {
                devName = "";
                break;
            }
            SDBDeviceInfo info = iterator.next();
            if (ByteCodec.decodeUtf8Text(info.st_0_Devmac).equals(event.getDevId())) {
                devName = ByteCodec.decodeUtf8Text(info.st_1_Devname);
                break;
            }
        }
        for (PlayWindow playWindow : windows) {
            if (((PlayWindowInfo) playWindow.getVideoWnd().getChannelInfo(0)).deviceId.equals(event.getDevId())
                    && devName != null && !devName.isEmpty()) {
                ((PlayWindowInfo) playWindow.getVideoWnd().getChannelInfo(0)).deviceName = devName;
                playWindow.getVideoWnd().setChnName(0, devName);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replaces the intent, reloads its data and rebuilds four windows; reviewHandles is
        // cleared afterwards, so later pages use the plain constructor.
        super.onNewIntent(intent);
        viewRemover.removeCallbacksAndMessages(null);
        setIntent(intent);
        deviceIds = getIntent().getStringArrayExtra("devIds");
        channelIds2 = getIntent().getIntArrayExtra("devTypes");
        fromActivity = getIntent().getStringExtra("fromActivity");
        reviewHandles = getIntent().getIntArrayExtra("reviewHandles");
        initIntentData();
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

    @Override
    public void onRestart() {
        // Coming back from stopped marks a reload for onResume and restarts state tracking of the
        // first device.
        super.onRestart();
        fullScreenMode = true;
        if (shareHelper != null) {
            shareHelper.startMonitoring(deviceIds[0]);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a restart the monitor reloads once.
        if (fullScreenMode) {
            reloadMonitor();
            fullScreenMode = false;
        }
        // When the first channel's device type is cached, the first device is saved to the cache;
        // onStop clears it.
        if (CacheUtils.isCached(channelIds[0])) {
            CacheUtils.saveCache(deviceIds[0]);
        }
        if (presenter != null) {
            presenter.resume();
        }
        panoramaView.setPositiveSitching(SharedPrefsHelper.getPrefs(this).getBoolean("isPositiveSitching", true));
        updateDeviceTitle(multiWinLayout.getSelectedId());

        //设置自动变亮
        if (SharedPrefsHelper.getPrefs(this).getBoolean("is_auto_brightest", false)) {
            // Auto brightness sets the window to getBrightness / 255 + 0.1, capped at 1, e.g. 128
            // gives about 0.60.
            float brightness = CommonUtils.getBrightness(this);
            float alpha = brightness / 255f + 0.1f;
            windowParams.screenBrightness = Math.min(alpha, 1.0f);
            getWindow().setAttributes(windowParams);
        }
        // The PTZ panel closes on resume.
        if (bottomFragment != null) {
            autoButton.setBtnValue(0);
            bottomFragment.showPtzPanel(autoButton.isChecked());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        //恢复系统亮度
        windowParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        // Restores the system brightness, stops every channel and all talk, and stops state
        // tracking of the first device.
        getWindow().setAttributes(windowParams);
        cleanupHandler.removeCallbacksAndMessages(null);
        releaseAllChannels();

        bottomFragment.stopTalkButton();
        layoutCtrlHost.setBtnValue(0);
        windows[multiWinLayout.getSelectedId()].setActive(false);
        if (CacheUtils.isCached(channelIds[0])) {
            CacheUtils.clearCache();
        }
        if (shareHelper != null) {
            shareHelper.stopMonitoring(deviceIds[0]);
        }
        super.onStop();
        DialogHelper.dismissAllDialogs();
        if (previewController != null) {
            previewController.stopTracking();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Zoom and focus buttons send false on press and true on release or cancel, the same
        // start-then-stop order zoomIn uses; other views are not handled.
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            switch (view.getId()) {
                case R.id.ptz_zoom_in_full:
                case R.id.ptz_zoom_in: {
                    windows[multiWinLayout.getSelectedId()].getPtzController().setZoomIn(false);
                }
                return true;
                case R.id.ptz_zoom_out_full:
                case R.id.ptz_zoom_out: {
                    windows[multiWinLayout.getSelectedId()].getPtzController().setZoomOut(false);
                }
                return true;
                case R.id.ptz_focus_near_full:
                case R.id.ptz_focus_near: {
                    windows[multiWinLayout.getSelectedId()].getPtzController().setFocusNear(false);
                }
                return true;
                case R.id.ptz_focus_far_full:
                case R.id.ptz_focus_far: {
                    windows[multiWinLayout.getSelectedId()].getPtzController().setFocusFar(false);
                }
                return true;
                default:
                    return false;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            switch (view.getId()) {
                case R.id.ptz_zoom_in_full:
                case R.id.ptz_zoom_in: {
                    windows[multiWinLayout.getSelectedId()].getPtzController().setZoomIn(true);
                }
                return true;
                case R.id.ptz_zoom_out_full:
                case R.id.ptz_zoom_out: {
                    windows[multiWinLayout.getSelectedId()].getPtzController().setZoomOut(true);
                }
                return true;
                case R.id.ptz_focus_near_full:
                case R.id.ptz_focus_near: {
                    windows[multiWinLayout.getSelectedId()].getPtzController().setFocusNear(true);
                }
                return true;
                case R.id.ptz_focus_far_full:
                case R.id.ptz_focus_far: {
                    windows[multiWinLayout.getSelectedId()].getPtzController().setFocusFar(true);
                }
                return true;
                default:
                    return false;
            }
        }
        return false;
    }

    @Override
    public void onSwitchFinished(String id, float value, boolean isFinished) {
        // A finished switch toggles the stream; the pending switch is cleared and the dialog
        // closed either way.
        if (pendingRefresh) {
            getLoadingDialog().dismiss();
            if (isFinished) {
                togglePlayback();
            }
            pendingRefresh = false;
        }
    }

    // 根据播放失败类型提示
    public final void showPlayErrorToast(int errorType) {
        // Error 1 shows nothing, 2, 3, 5, 6 and 7 have their own texts, and any other value shows
        // cannot_play.
        switch (errorType) {
            case 1:
                break;
            case 2:
                Toast.makeText(this, FunSDK.TS("TR_Channel_Not_Login"), Toast.LENGTH_LONG).show();
                break;
            case 3:
                Toast.makeText(this, FunSDK.TS("TR_Channel_Not_Connect"), Toast.LENGTH_LONG).show();
                break;
            case 5:
                Toast.makeText(this, FunSDK.TS("TR_Channel_Login_Failed"), Toast.LENGTH_LONG).show();
                break;
            case 6:
                Toast.makeText(this, FunSDK.TS("TR_Channel_Offline"), Toast.LENGTH_LONG).show();
                break;
            case 7:
                Toast.makeText(this, FunSDK.TS("TR_Channel_IP_Limit"), Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(this, FunSDK.TS("cannot_play"), Toast.LENGTH_LONG).show();
                break;
        }
    }

    public final void resetChannelViews(int count, int start) {
        // Rebuilds a page of count windows from start, e.g. count 4 and start 8 of 10 channels
        // give 2 windows; here each window gets its position i as index.
        windows[multiWinLayout.getSelectedId()].releasePlay();
        resetWindows();
        viewCount = count;
        speedText.setText("0.0KB/S");
        multiWinLayout.setViewCount(viewCount);
        int min = Math.min(this.channelIds.length - start, count);
        windows = new PlayWindow[min];
        for (int i = 0; i < min; i++) {
            int pos = start + i;
            windows[i] = createPlayer(deviceIds[pos], channelIds[pos], i, -1);
            if (channelIds != null && channelIds.length == deviceIds.length) {
                windows[i].setSleepState(channelIds[pos]);
                windows[i].getStateView().setNormalBg(R.drawable.ic_chn_state_sleep);
                windows[i].getStateView().setBottomText(FunSDK.TS("TR_Sleep"));
            }
            if (streamTypes != null && i < streamTypes.length) {
                windows[i].setStreamType(streamTypes[pos]);
                updateChannelState(pos, streamTypes[pos]);
            }
        }
        addWindows(windows);
    }

    public final void updateSelectedWindow(int index) {
        // Moves the bottom panel to the window's device and channel. The quality buttons show 1
        // when the window plays stream type 0 and its state entry is 4.
        String devId = windows[index].getDevId();
        bottomFragment.setDeviceAndChannel(devId, windows[index].getChannel());
        if (windows[index].getStreamType() == 0 && streamTypes[index] == 4) {
            audioBtn.setBtnValue(1);
            alarmButton.setBtnValue(1);
        } else {
            audioBtn.setBtnValue(0);
            alarmButton.setBtnValue(0);
        }
        // A playing window loads its abilities; the icons, title and panel follow.
        if (windows[index].getPlayState() == 0) {
            loadDeviceInfo(devId);
        }
        updateSplitIcons(viewCount);
        updateDeviceTitle(index);
        refreshWindow(index);
    }

    public final void showPanelDialog() {
        // Draws the selected window's setting panel into a transparent layout inside a dialog;
        // dismissing it empties the layout and unchecks the light switch.
        LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundResource(R.color.transparent);
        if (windows[multiWinLayout.getSelectedId()].getSettingPanel() != null) {
            windows[multiWinLayout.getSelectedId()].getSettingPanel().setControlListener(this);
            windows[multiWinLayout.getSelectedId()].getSettingPanel().setStateListener(this);
            windows[multiWinLayout.getSelectedId()].getSettingPanel().show(layout, null,
                    windows[multiWinLayout.getSelectedId()].getChannel());
        }
        (dialog2 = new AlertDialog.Builder(this).setView(layout).create())
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (layout.getChildCount() > 0) {
                    layout.removeAllViews();
                }
                getAudioCheckBox(WbsMonitorActivity.this).setChecked(false);
            }
        });
        dialog2.setCancelable(true);
        dialog2.setCanceledOnTouchOutside(true);
        dialog2.show();
    }

    public final void update4gSignal(int level, PlayWindow window) {
        // Levels 0 to 4 pick an icon; other levels and a null window change nothing.
        if (level >= 0) {
            int[] icons = this.signal4gIcons;
            if (level < icons.length && window != null) {
                window.setSignalIcon(icons[level]);
            }
        }
    }

    public final void updateBottomDeviceState() {
        // The channel popup shows online or offline for the selected device.
        if (!DataCenter.getInstance().isDeviceOnline(deviceIds[multiWinLayout.getSelectedId()])) {
            if (bottomFragment != null) {
                bottomFragment.refreshChannelPopup(windows[multiWinLayout.getSelectedId()].getChannel(), false);
            }
        } else {
            if (bottomFragment != null) {
                bottomFragment.refreshChannelPopup(windows[multiWinLayout.getSelectedId()].getChannel(), true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverRetryPass(RetryPasswordEvent event) {
        // The cache is refreshed before the empty check, so even an empty ID reaches CacheUtils.
        // Events for any device other than the first are ignored.
        CacheUtils.refreshDeviceCache(event.getDevId());
        if (TextUtils.isEmpty(event.getDevId())) {
            return;
        }
        if (deviceIds != null && deviceIds.length > 0) {
            if (!event.getDevId().equals(deviceIds[0])) {
                return;
            }
            if (!CacheUtils.isCached(channelIds[0])) {}
        }
    }

    @Override
    public void setAutoButtonVisible(boolean isVisible) {
        autoButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    // 设备序列号 -> 窗口序号
    public final void initChannelIndexMap() {
        // Maps each device id to its position; repeated ids keep the last position.
        channelIndexMap = new HashMap<>();
        if (deviceIds != null) {
            for (int i = 0; i < deviceIds.length; i++) {
                channelIndexMap.put(deviceIds[i], i);
            }
        }
    }

    public final void showNoticeImage(boolean showNotice, String path, String content) {
        // Shows the notice frame, the play badge for videos and the thumbnail, and hands the file
        // to cloud upload; the text says whether the file can sync. The notice hides 5 s after the
        // last call.
        if (path != null) {
            setViewVisibility2(R.id.fl_show_notice_img, View.VISIBLE);
            setViewVisibility2(R.id.iv_show_play_btn, showNotice ? View.VISIBLE : View.GONE);
            ImageLoader.load(this, zoomIcon, path);
            UploadManager.instance.checkCloudAndUpload(this, showNotice, new File(path));
        } else {
            setViewVisibility2(R.id.fl_show_notice_img, View.VISIBLE);
        }
        titleText.setText(FunSDK.TS(CloudMemberData.canUploadFile(path) ? "TR_CLOUD_Is_Synchronized_Cloud"
                : "TR_CLOUD_Not_Synchronized_Cloud"));
        if (noticeLayout.getVisibility() != View.VISIBLE) {
            noticeLayout.setVisibility(View.VISIBLE);
        }

        mainHandler.removeCallbacks(hideNoticeTask);
        mainHandler.postDelayed(hideNoticeTask, 5000);
    }

    public final void updateWifiSignal(int level, PlayWindow window) {
        if (level >= 0) {
            int[] icons = this.wifiIconRes;
            if (level < icons.length && window != null) {
                window.setSignalIcon(icons[level]);
            }
        }
    }

    public final void showExtraLayout() {
        // With lenses known, the extra panel shows, sized for the mode, the quality buttons hide
        // and the spinner shows the current lens, or 0 when none.
        if (extraFunctionManager.getLensCount() > 0) {
            setViewVisibility2(R.id.fl_extra_layout, View.VISIBLE);
            setViewVisibility2(R.id.iv_show_pip, View.GONE);
            updateExtraLayoutSize();
            audioBtn.setVisibility(View.GONE);
            alarmButton.setVisibility(View.GONE);
            if (extraFunctionManager.getLensIndex() != -1) {
                channelSpinner.setValue(extraFunctionManager.getLensIndex());
            } else {
                channelSpinner.setValue(0);
            }
            deviceManager.reset();
            deviceManager.setPanelVisible(true);
            deviceManager.setTouchEnabled(true);
        }
    }

    @Override
    public void onMediaResult(MsgContent content) {
        // Runs for each window on every media result; most steps apply only to the window whose
        // player sent it.
        for (PlayWindow window : windows) {
            SDBDeviceInfo info = DataCenter.getInstance().findDeviceInfo(window.getDevId());
            // 弱密码且未设置令牌时提示修改密码
            if (content.sender == window.getPlayerId()
                    && !PasswordUtils.isStrongPassword(this, FunSDK.DevGetLocalPwd(window.getDevId()), false)
                    && PasswordUtils.isPasswordCheckEnabled(this, window.getDevId())
                    && info != null && !info.isSharedDev() && window.isConnected()
                    && TextUtils.isEmpty(FunSDK.DevGetLocalEncToken(window.getDevId()))) {
                // The window stops and a dialog explains why; its button restarts play.
                window.stopPlay();
                DialogHelper.showPasswordErrorDialog(this, info, new DevicePasswordCallback() {
                    @Override
                    public void onPasswordSet(String title, String message) {
                        showStatus(WbsMonitorActivity.this, title, message);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        window.startPlay();
                    }
                });
            }
            // Single-window mode is off only in the 4-view layout and on for every other count.
            if (viewCount == 4) {
                window.setSingleWindow(false);
            } else {
                window.setSingleWindow(true);
            }
            if (content.sender == window.getPlayerId()) {
                // Online white light devices get a double or single light controller.
                if (capabilityChecker.hasAbility(window.getDevId(), window.getChannel(), "SupportCameraWhiteLight", true)
                        && DataCenter.getInstance().isDeviceOnline(window.getDevId())) {
                    if (capabilityChecker.hasAbility(window.getDevId(), window.getChannel(), "SupportDoubleLightBoxCamera", true)) {
                        window.setLightController(new DoubleLightController(this, window.getDevId()));
                    } else {
                        window.setLightController(new SingleLightController(this, window.getDevId()));
                    }
                }
                // Single window: the fisheye state is set and, when qualityTipMode is 0 and the
                // tip was not shown for the device, the 4G tip shows for 10 s on the bar whose
                // quality button is 1.
                if (viewCount == 1) {
                    fishEyeView.setFishShow(window.getDevId(), window.getChannel());
                    if (qualityTipMode == 0) {
                        if (!PreviewTipManager.getInstance().isTipShown(window.getDevId())) {
                            if (fullScreen) {
                                if (alarmButton.getBtnValue() == 1) {
                                    bottomTip.showForDuration(10000L);
                                    tipView.setVisibility(View.GONE);
                                } else {
                                    tipView.setVisibility(View.GONE);
                                    bottomTip.setVisibility(View.GONE);
                                }
                            } else if (audioBtn.getBtnValue() == 1) {
                                tipView.showForDuration(10000L);
                                bottomTip.setVisibility(View.GONE);
                            } else {
                                tipView.setVisibility(View.GONE);
                                bottomTip.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        tipView.setVisibility(View.GONE);
                        bottomTip.setVisibility(View.GONE);
                    }
                }
                // A stored LedAbility of 0 (nothing stored yet) asks for FishEyePlatform tagged
                // with the player id; 1 binds the listener at once.
                if (SharedPrefsHelper.getPrefs(getApplication()).getInt(window.getDevId() + "_LedAbility", 0) == 0) {
                    FunSDK.DevCmdGeneral(getFunSdkUserId(), window.getDevId(), 1360, "FishEyePlatform", 1024, 8000,
                            HandleConfigData.getSendData("FishEyePlatform", "0x01", null).getBytes(), 0, window.getPlayerId());
                } else if (SharedPrefsHelper.getPrefs(getApplication()).getInt(window.getDevId() + "_LedAbility", 0) == 1) {
                    Log.d(TAG3, "\u652f\u6301\u9c7c\u773c\u706f\u6ce1");
                    bindWindowListener(window);
                }
                refreshSplitLayout();
                // For the selected window, stream type 0 shows the UHD or HD badge, and its voice
                // follows the sound button.
                if (windows[multiWinLayout.getSelectedId()].equals(window)) {
                    if (window.getStreamType() == 0) {
                        if (window.isUltraHd()) {
                            audioBtn.setSelectedBg(R.drawable.uhd);
                            alarmButton.setSelectedBg(R.drawable.uhd);
                        } else {
                            audioBtn.setSelectedBg(R.drawable.hd);
                            alarmButton.setSelectedBg(R.drawable.hd);
                        }
                    }
                    if (audioCheck.getBtnValue() == 0) {
                        window.closeVoice();
                    } else {
                        window.openVoice();
                    }
                }
                // Cached device types play in fisheye mode with view mode 1.
                if (CacheUtils.isCached(DataCenter.getInstance().getDevType(window.getDevId()))) {
                    window.setFishEyeMode(true);
                    window.setViewMode(1);
                }
                windowSelected = selectChannelWindow(window.getDevId(), window);
            }
        }
        // Abilities load for the selected device, and multi-channel devices start stream tracking
        // with the device's channel count, or this screen's count when the device is unknown.
        loadDeviceInfo(deviceIds[multiWinLayout.getSelectedId()]);
        if (previewController != null && DeviceTypeUtil.isMultiChannelDevice(DataCenter.getInstance().getDevType(getDevId()))) {
            SDBDeviceInfo info = DataCenter.getInstance().findDeviceInfo(getDevId());
            previewController.startTracking(getDevId(), info != null ? info.getChnCount() : getChnCount());
        }
    }

    public final void showNotPreviewTips(String devId) {
        // A null id shows nothing. Confirming does nothing with several windows; in one window it
        // opens the not-preview screen for an online device and finishes otherwise.
        if (devId == null) {
            return;
        }
        DialogHelper.showTipDialog(this, String.format(FunSDK.TS("TR_Android_Not_Preview_Tips"),
                CommonUtils.getDeviceName(devId)), view -> {
            if (viewCount > 1) {
                return;
            }
            if (DataCenter.getInstance().isDeviceOnline(devId)) {
                openNotPreviewActivity(devId);
            } else {
                finish();
            }
        }, false);
    }

    /**
     * 显示分屏选择弹窗
     */
    public final void showSplitPopup() {
        // Built once and reused; each show marks the current layout and channel.
        if (fishEyeController == null) {
            SplitWndSelector.Builder builder = new SplitWndSelector.Builder(this);
            builder.setContentView(createSplitSelectView());
            builder.setSize(-1, -2);
            fishEyeController = builder.build();
        }
        if (fishEyeController != null) {
            SplitWndAdapter fourSplitAdapter = leftSideBar;
            if (fourSplitAdapter != null) {
                fourSplitAdapter.setChannel(windows[multiWinLayout.getSelectedId()].getWindowIndex());
                // In split mode the highlight follows currentSplitType, otherwise viewCount.
                if (isSplitMode) {
                    leftSideBar.setFourSplitSelected(currentSplitType == 4);
                } else {
                    leftSideBar.setFourSplitSelected(viewCount == 4);
                }
            }
            SplitWndAdapter nineSplitAdapter = rightSideBar;
            if (nineSplitAdapter != null) {
                nineSplitAdapter.setChannel(windows[multiWinLayout.getSelectedId()].getWindowIndex());
                if (isSplitMode) {
                    rightSideBar.setNineSplitSelected(currentSplitType == 9);
                } else {
                    rightSideBar.setNineSplitSelected(viewCount == 9);
                }
            }
            View view = overlayView;
            if (view != null) {
                if (isSplitMode) {
                    view.setSelected(currentSplitType == 1);
                } else {
                    view.setSelected(viewCount == 1);
                }
            }
            // Full screen: the height grows with channels / 16: up to 1 gives 170 dp, 2 gives 220,
            // 3 gives 270 and more gives 320; e.g. 40 channels give 2 and 220 dp. Cancel hides.
            if (fullScreen) {
                controlsScrLayout.getHeight();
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
                LinearLayout layout = findViewById(com.mobile.lite.R.id.monitor_controls_layout_scr);
                int offsetX = (layout.getWidth() - screenWidth) / 2;
                int offsetY = (layout.getPaddingBottom() - screenWidth - popupHeight) / 2;
                fishEyeController.getPopupWindow().setWidth(screenWidth);
                fishEyeController.showAsDropDown(layout, offsetX, offsetY);
                cancelBtn.setVisibility(View.GONE);
            } else {
                // Portrait: the height is the bottom panel's minus 10, or the space left under the
                // bars when the panel has no view.
                LinearLayout layout = findViewById(com.mobile.lite.R.id.monitor_controls_layout);
                int restHeight = screenHeight - titleBar.getHeight() - operateBar.getHeight() - videoContainer.getHeight()
                        - bottomBar.getHeight() - layout.getHeight() - 10;
                int popupHeight = bottomFragment.getView() != null ? bottomFragment.getView().getHeight() - 10
                        : restHeight;
                fishEyeController.getPopupWindow().setHeight(popupHeight);
                fishEyeController.getPopupWindow().setWidth(screenWidth);
                fishEyeController.showAsDropDown(layout, 0, 10);
                cancelBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    // 重置 channel 的相关变量
    public final void resetChannel(int channel) {
        // stopRecord is called first; when it returns null or recording is no longer active, the
        // rings stop and the flag clears.
        windows[channel].resetZoom();
        if (windows[channel].stopRecord() == null || !windows[channel].isRecordingActive()) {
            progressRing.stop();
            bufferRing.stop();
            windows[channel].setRecording2(false);
        }
    }

    // 设为单分屏状态
    public final void setSingleMode() {
        // A single channel cannot switch to a single window; an already single layout returns
        // after removing the fisheye view.
        if (deviceIds.length == 1) {
            Toast.makeText(getApplication(), FunSDK.TS("Direct_Link_Not_Support"), Toast.LENGTH_SHORT).show();
            return;
        }

        videoContainer.removeView(fishEyeView);

        if (viewCount == 1) {
            return;
        }

        viewCount = 1;

        if (bottomFragment.isIntercomVisible()) {
            autoButton.setBtnValue(0);
            bottomFragment.showFunctionPanel(false);
        }

        // The selected window's index becomes the group for the rebuilt single window.
        windows[multiWinLayout.getSelectedId()].resetZoom();
        int selectedIndex = windows[multiWinLayout.getSelectedId()].getWindowIndex();

        resetWindows();
        multiWinLayout.setViewCount(viewCount);
        applyWindowGroup(selectedIndex);

        // VR double click is on in a single window and off in four windows.
        for (PlayWindow window : windows) {
            if (viewCount == 4) {
                window.setVRDoubleClickEnable2(false);
            } else {
                window.setVRDoubleClickEnable2(true);
            }
        }

        addFishEyeView();

        applyPermissionsExcept(-1);

        updateSplitIcons(viewCount);

        if (fullScreen) {
            gotoLandscape();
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
        // The extra panel is 40% by 22.5% of the screen height in full screen, else of the width,
        // e.g. 1080 gives 432 by 243.
        ViewGroup.LayoutParams layoutParams = ((ViewGroup) findViewById(com.mobile.lite.R.id.fl_extra_layout))
                .getLayoutParams();
        RelativeLayout.LayoutParams seekBarParams = (RelativeLayout.LayoutParams) zoomSeekBar.getLayoutParams();
        if (fullScreen) {
            int height = screenHeight;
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
        // The duration is the alert's Duration in seconds × 1000, or 10000 ms without a bean, e.g.
        // 30 gives 30000; when it ends, the alarm flag, sound, switch and button reset.
        sendManualAlarm(true);
        IntelliAlertAlarmBean bean = intelliAlertAlarm;
        int duration = bean != null ? bean.Duration * 1000 : 10000;
        alarmPlayer.start();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WbsMonitorActivity.setManualAlarmOn(WbsMonitorActivity.this, false);
                WbsMonitorActivity.getAlarmPlayer(WbsMonitorActivity.this).stop();
                WbsMonitorActivity.getAlarmCheckBox(WbsMonitorActivity.this).setChecked(false);
                WbsMonitorActivity.getAlarmButton(WbsMonitorActivity.this).setBtnValue(0);
            }
        }, duration);
        alarmButton.setBtnValue(1);
    }

    @Override
    public void onPtzControl(int command, boolean stop) {
        windows[multiWinLayout.getSelectedId()].ptzControl(command, stop);
    }

    @Override
    public void onNumberPicked(int screenIndex, int channelIndex, boolean flip) {
        // Passes the pick on to the selected window's panel and closes the dialog.
        windows[multiWinLayout.getSelectedId()].getPanel().updateChannelState(screenIndex, channelIndex, flip);
        numberPickDialog.dismiss();
    }

    /**
     * 按当前分屏数重新计算页数并标记当前页
     */
    public final void updatePageSelection() {
        // Nothing happens before the flags exist. The page size is viewCount, or 1 for a single
        // split window, and start is the first split channel or the first window's index. E.g. 10
        // channels by 4 from index 4 give 3 pages with page 1 marked.
        boolean[] pages = channelAudioOn;
        if (pages != null) {
            int start = 0;
            Arrays.fill(pages, false);

            int channelCount = viewCount;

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
            int pageCount = ids.length / channelCount;

            if (ids.length % channelCount == 0) {
                channelAudioOn = new boolean[pageCount];
            } else {
                channelAudioOn = new boolean[pageCount + 1];
            }

            int currentPage = start / channelCount;
            boolean[] newPages = channelAudioOn;

            if (currentPage < newPages.length) {
                newPages[currentPage] = true;
            }

            ChannelAudioAdapter presenter = deviceChannelPresenter;
            if (presenter != null) {
                presenter.applyChannelAudio(channelAudioOn);
            }
        }
    }

    /**
     * 发送手动报警开关命令
     */
    public final void sendManualAlarm(boolean enable) {
        // Sends ManuIntelAlarm with msg 0x1 to start and 0x0 to stop.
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
            FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 4000, "OPRemoteCtrl", -1, 4096,
                    object.toString().getBytes(), 8000, 0);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshPanoramaView(String deviceId) {
        panoramaView.loadPanorama(deviceId);
    }

    @Override
    public void onSplitWndChanged(boolean single, int index) {
        // Closes the popup and the intercom panel first; without a split config nothing more
        // happens.
        prepareSplitSwitch();
        if (this.splitConfig == null) {
            return;
        }
        int nextCount = 1;
        // A non-negative index past the page size is reduced by it, e.g. 9 with size 4 gives 1;
        // the channel index then changes only for a reduced index above 0 and below the last
        // channel.
        if (index >= 0 && (index >= splitPageSize || index <= splitChannels.size() - 1)) {
            if (index >= splitPageSize) {
                while (true) {
                    int pageSize = splitPageSize;
                    if (index < pageSize) {
                        break;
                    }
                    index -= pageSize;
                }
                if (index > 0 && index < splitChannels.size() - 1) {
                    DataCenter.getInstance().setChannelIndex(splitChannels.get(index).intValue());
                }
            } else {
                DataCenter.getInstance().setChannelIndex(splitChannels.get(index).intValue());
            }
            // Single: the tapped channel plays alone as type 1, recording stops, and the layout,
            // title and panel follow it.
            if (single) {
                this.splitConfig.setSplitChannel(new int[]{splitChannels.get(index).intValue()});
                splitLayout.setCurrentChn(new int[]{splitChannels.get(index).intValue()});
                splitPageSize = currentSplitType;
                if (windows[multiWinLayout.getSelectedId()].isRecordingActive()) {
                    windows[multiWinLayout.getSelectedId()].stopRecord();
                    progressRing.stop();
                    bufferRing.stop();
                    windows[multiWinLayout.getSelectedId()].setRecording2(false);
                }
                this.splitConfig.setSplitWinType(1);
                OPMultiChannelSplit config = this.splitConfig;
                config.setChannelNumber(config.getSplitChannel().length);
                checkMultiChannelSplit(true);
                windows[multiWinLayout.getSelectedId()].setLensIndexes(this.splitConfig.getSplitChannel());
                FunSDK.DevCmdGeneral(getFunSdkUserId(), deviceIds[0], 2142, "OPMultiChannelSplit", -1, 5000,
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
                loadDeviceInfo(DataCenter.getInstance().getCurrentDevId());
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
                // Several: the layout grows from 1 to 4 to 9, and from 9 nextCount stays 1. Start
                // is the first window's index rounded down to nextCount.
                int currentCount = currentSplitType;
                if (currentCount == 1) {
                    splitPageSize = 1;
                    nextCount = 4;
                } else if (currentCount == 4) {
                    splitPageSize = 4;
                    nextCount = 9;
                } else {
                    splitPageSize = 9;
                }
                int start = windows[0].getWindowIndex() / nextCount * nextCount;
                switchSplitMode(nextCount, channelIds.length - start, start);
            }
            return;
        }
        // A negative or out-of-range index: double-click back follows !single and the first split
        // channel becomes current.
        splitLayout.setDoubleClickBack(!single);
        DataCenter.getInstance().setChannelIndex(splitChannels.get(0).intValue());
    }

    public final void refreshWindow(int index) {
        // Positions past the channels are ignored. A window with a panel opens it in a dialog
        // after closing the old one; otherwise the channel popup shows offline.
        if (index >= deviceIds.length) {
            return;
        }
        try {
            if (windows[index].getPanel() != null) {
                hideControlPanels();
                showControlPanel(index);
            } else if (bottomFragment != null) {
                bottomFragment.refreshChannelPopup(windows[index].getWindowIndex(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按窗口的声音状态刷新声音按钮
     */
    public final void applyChannelPermission(PlayWindow window) {
        // Only playing windows count, and the buttons update only for the selected window.
        if (window == null) {
            return;
        }
        if (!window.isPlaying()) {
            return;
        }
        String devId = window.getDeviceId();
        int channel = window.getChannel();
        boolean isSelected = windows[multiWinLayout.getSelectedId()].getWindowIndex() == window.getWindowIndex();
        Map<String, Boolean> map = channelStates;
        // Without stored stream flags, the page sound value from getAudioState decides: 0 with the
        // selected window's sound on gives buttons 1 and audio state 0, else buttons 0 and state
        // 1.
        if (map == null) {
            if (getAudioState(devId, channel, window.getWindowIndex()) == 0 && windows[multiWinLayout.getSelectedId()].isSoundOn()) {
                if (isSelected) {
                    audioCheck.setBtnValue(1);
                    voiceScrButton.setBtnValue(1);
                }
                window.setAudioState(0);
            } else {
                if (isSelected) {
                    audioCheck.setBtnValue(0);
                    voiceScrButton.setBtnValue(0);
                }
                window.setAudioState(1);
            }
        } else {
            // With stored flags, the window's lens-mode-0 flag (missing counts as false) together
            // with the selected window's sound gives 1 and 0, else 0 and 1.
            Boolean state = map.get(devId + window.getWindowIndex());
            if ((state == null ? Boolean.FALSE : state) && windows[multiWinLayout.getSelectedId()].isSoundOn()) {
                if (isSelected) {
                    audioCheck.setBtnValue(1);
                    voiceScrButton.setBtnValue(1);
                }
                window.setAudioState(0);
            } else {
                if (isSelected) {
                    audioCheck.setBtnValue(0);
                    voiceScrButton.setBtnValue(0);
                }
                window.setAudioState(1);
            }
        }
    }

    public final void updateDeviceTitle(int index) {
        // Config permission shows the settings buttons, the title shows the device name and window
        // index + 1, and the intercom control hides without intercom permission.
        if (index >= deviceIds.length) {
            return;
        }
        try {
            SDBDeviceInfo info = DataCenter.getInstance().getDeviceInfo(deviceIds[windows[index].getWindowIndex()]);
            if (info != null) {
                ImageView rightBtn = titleBar.getRightBtn();
                boolean hasPermissionModifyConfig = info.hasPermissionModifyConfig();
                int visible = 0;
                rightBtn.setVisibility(!hasPermissionModifyConfig ? View.GONE : View.VISIBLE);
                secondaryTitleBar.getRightBtn().setVisibility(!info.hasPermissionModifyConfig() ? View.GONE : View.VISIBLE);
                backIcon.setVisibility(!info.hasPermissionModifyConfig() ? View.INVISIBLE : View.VISIBLE);
                titleBar.setTitleText(info.getDevName() + "(" + FunSDK.TS("TR_CHANNEL") + " "
                        + (windows[index].getWindowIndex() + 1) + ")");
                secondaryTitleBar.setTitleText(info.getDevName() + "(" + FunSDK.TS("TR_CHANNEL") + " "
                        + (windows[index].getWindowIndex() + 1) + ")");
                if (DeviceTypeUtil.checkDeviceType(info.st_7_nType)) {
                    titleBar.setSecondRightIvVisible(!info.hasPermissionModifyConfig() ? View.GONE : visible);
                } else {
                    titleBar.setSecondRightIvVisible(View.GONE);
                }
                if (!DataCenter.getInstance().hasIntercomPermission(info.getSN())) {
                    layoutCtrlHost.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void applyPermissionsExcept(int excludeIndex) {
        // Sound off or several windows: every window except excludeIndex (-1 excludes none);
        // otherwise only the selected one.
        if (!windows[multiWinLayout.getSelectedId()].isSoundOn() || !multiWinLayout.isSingleWindow()) {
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

    public boolean isAutoPlay() {
        return true;
    }

    @Override
    public void onPermissionGranted(Permission item) {}

    @Override
    public void onPermissionDenied(Permission item) {}

    @Override
    public void onSettingsResult(boolean selected, Permission item) {}

    /** Takes a picture of the selected window into today's snapshot folder of its device. */
    public final void capturePicture() {
        PlayWindow window = windows[multiWinLayout.getSelectedId()];
        window.takeSnapshot(MyApplication.getSnapshotPath(window.getDevId()));
    }

    /** Whether the selected window is playing (play state 0). */
    public boolean isPlaying() {
        return windows != null && multiWinLayout.getSelectedId() < windows.length
                && windows[multiWinLayout.getSelectedId()].getPlayState() == 0;
    }

    /** One zoom-in step of the selected camera: the lens moves for 300 ms. */
    public void zoomIn() {
        onZoomKey(9, false);
        // The stop is posted to uiHandler, so clearing its messages also cancels it.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onZoomKey(9, true);
            }
        }, 300);
    }

    /** Puts the selected window's detect-and-track control into container (show) or takes it away. */
    public void showDetectTrackControl(ViewGroup container, boolean show) {
        PlayWindow window = windows[multiWinLayout.getSelectedId()];
        if (!show) {
            window.getVideoHelper().detach();
        } else if (container != null) {
            window.getVideoHelper().attach(container, null);
        }
    }

    /** Asks devId for its disks; hasSdCard follows the answer. */
    public final void requestStorageState(String devId) {
        sdCardPresent = null;
        // The first channel's device type is used, 0 when unknown; sdCardPresent stays null until
        // the answer arrives.
        int devType = channelIds2 != null && channelIds2.length > 0 ? channelIds2[0] : 0;
        new app.sdk.device.helper.session.CloudSessionHelper(this, devType, devId).requestStorageInfo(
                new com.xm.device.idr.entity.CallBack<List<com.xm.device.idr.entity.StorageInfo>>() {
                    @Override
                    public void onSuccess(List<com.xm.device.idr.entity.StorageInfo> disks) {
                        super.onSuccess(disks);
                        // A non-empty list means a disk; failures and errors mean none.
                        sdCardPresent = disks != null && !disks.isEmpty();
                    }

                    @Override
                    public void onFail(int errCode) {
                        super.onFail(errCode);
                        sdCardPresent = false;
                    }

                    @Override
                    public void onError(Message msg, MsgContent content) {
                        super.onError(msg, content);
                        sdCardPresent = false;
                    }
                });
    }

    /** Whether the device reported a disk for its records (false until it answered). */
    public boolean hasSdCard() {
        return sdCardPresent != null && sdCardPresent;
    }

    /** Whether the zoom bar stays while the split popup shows (multi-lens devices). */
    public final boolean isZoomBarEnabled() {
        return extraFunctionManager.getLensCount() > 0;
    }

    /** Reads the light state of the window's camera, whose light switch then follows it. */
    public final void refreshLightState(int index) {
        PlayWindow window = windows[index];
        if (window.getLightController() != null) {
            window.getLightController().requestState(window.getChannel());
        }
    }

    /** Brings the buttons in line with the selected window after a restart. */
    public final void refreshPlayState() {
        refreshBottomButtons();
        updateBottomDeviceState();
    }

    /** A new device: the light and alarm switches start off and no split stream shows. */
    public final void resetLightAndSplit() {
        audioCheckBox.setChecked(false);
        cbSoundEnable.setChecked(false);
        lastPanoramicSplitMode = -1;
        if (splitLayout != null) {
            splitLayout.setVisibility(View.GONE);
        }
    }

    /** Shows or hides the waiting sign while a split stream is being set up. */
    public final void showLoadingView(boolean show) {
        if (show) {
            getSessionHelper().show();
        } else {
            getSessionHelper().dismiss();
        }
    }

    /** Applies a window count to the layout and its split icons. */
    public final void setViewCount(int count) {
        viewCount = count;
        multiWinLayout.setViewCount(count);
        updateSplitIcons(count);
    }

    /**
     * Sets the window count for a split mode and flags the page that holds the first split
     * channel, so the page strip marks it.
     */
    public final void updateSplitWndType(int splitMode) {
        if (splitMode == 4 || splitMode == 9) {
            setViewCount(splitMode);
        } else {
            setViewCount(1);
        }

        int splitGroups = deviceIds.length / splitMode;
        if (deviceIds.length % splitMode == 0) {
            channelAudioOn = new boolean[splitGroups];
        } else {
            channelAudioOn = new boolean[splitGroups + 1];
        }

        recyclerView.setVisibility(View.VISIBLE);

        if (splitConfig != null) {
            int targetPosition = splitConfig.getSplitChannel()[0] / splitMode;
            if (targetPosition < channelAudioOn.length) {
                channelAudioOn[targetPosition] = true;
            }
        }

        if (deviceChannelPresenter != null) {
            deviceChannelPresenter.applyChannelAudio(channelAudioOn);
        }
    }

    /** Lays the window grid out for count windows and marks that count in the split popup. */
    public final void setupSplitGrid(int count) {
        multiWinLayout.setViewCount(count);
        if (leftSideBar != null) {
            leftSideBar.setFourSplitSelected(count == 4);
        }
        if (rightSideBar != null) {
            rightSideBar.setNineSplitSelected(count == 9);
        }
    }

    /** Selects the window that shows channel; with resetZoom its zoom is reset first. */
    public final void selectChannel(boolean resetZoom, int channel) {
        for (int i = 0; i < windows.length; i++) {
            if (windows[i] != null && windows[i].getChannel() == channel) {
                if (resetZoom) {
                    windows[i].resetZoom();
                }
                updateSelectedWindow(i);
                return;
            }
        }
    }

    /** Selects window when it shows the current device; true when it was selected. */
    public final boolean selectChannelWindow(String devId, PlayWindow window) {
        if (devId == null || !devId.equals(DataCenter.getInstance().getCurDevId())) {
            return false;
        }
        for (int i = 0; i < windows.length; i++) {
            if (windows[i] == window) {
                updateSelectedWindow(i);
                return true;
            }
        }
        return false;
    }

    /** The leaving window stops recording and talking before another one is selected. */
    public final void stopWindowFunctions(int index) {
        if (index < 0 || index >= windows.length || windows[index] == null) {
            return;
        }
        if (windows[index].isRecordingActive()) {
            windows[index].stopRecord();
            updateRecordState(false);
        }
        windows[index].setTalkState(false);
    }

    /** Shows whether the selected window records. */
    public final void updateRecordState(boolean recording) {
        windows[multiWinLayout.getSelectedId()].setRecording2(recording);
        if (!recording) {
            progressRing.stopProgress();
            bufferRing.stopProgress();
        }
    }

    /** Before switching split windows, closes the popup and the intercom panel. */
    public final void prepareSplitSwitch() {
        hideMenuPopup();
        if (bottomFragment != null && bottomFragment.isIntercomVisible()) {
            autoButton.setBtnValue(0);
            bottomFragment.showFunctionPanel(false);
        }
    }

    public final boolean isPanoramaSupported() {
        return DeviceTypeUtil.isPanoramaType(DataCenter.getInstance().getDevType(getDevId()));
    }

    /** The screen shows the live view with its bottom panel (portrait), not full screen. */
    public final boolean isMonitorMode() {
        return !isFullScreen;
    }

    public final void hideMenuPopup() {
        if (fishEyeController != null && fishEyeController.isShowing()) {
            fishEyeController.dismiss();
        }
    }

    public final void hideControlPanels() {
        if (dialog2 != null && dialog2.isShowing()) {
            dialog2.dismiss();
        }
    }

    public final void showControlPanel(int index) {
        if (index != multiWinLayout.getSelectedId()) {
            updateSelectedWindow(index);
        }
        showPanelDialog();
    }

    public final int getChnCount() {
        return channelIds != null ? channelIds.length : 0;
    }

    /** 1 when the sound of the page holding the window is on, else 0. */
    public final int getAudioState(String devId, int channel, int windowIndex) {
        // Pages of four: window index 6 falls on page 1.
        int page = windowIndex / 4;
        return channelAudioOn != null && page < channelAudioOn.length && channelAudioOn[page] ? 1 : 0;
    }

    // Accessors for the listeners and tasks above, which reach the screen's state through them.

    public static void selectChannel(WbsMonitorActivity a, int index) {
        a.updateSelectedWindow(index);
    }

    public static void highlightWindow(WbsMonitorActivity a, int index) {
        a.refreshWindow(index);
    }

    public static PlayWindow createWindow(WbsMonitorActivity a, String devId, int devType, int index, int lens) {
        return a.createPlayer(devId, devType, index, lens);
    }

    public static void updateWindowCount(WbsMonitorActivity a, int count) {
        a.setViewCount(count);
    }


    public static String getTag() {
        return TAG;
    }

    public static PlayWindow[] getWindows(WbsMonitorActivity a) {
        return a.windows;
    }

    public static void setWindows(WbsMonitorActivity a, PlayWindow[] windows) {
        a.windows = windows;
    }

    public static MultiWinLayout getMultiWinLayout(WbsMonitorActivity a) {
        return a.multiWinLayout;
    }

    public static WbsMonitorBottomFragment getBottomFragment(WbsMonitorActivity a) {
        return a.bottomFragment;
    }

    /** The device id of each channel (all channels of a base station share it). */
    public static String[] getChannelNames(WbsMonitorActivity a) {
        return a.deviceIds;
    }

    /** The channel number of each channel. */
    public static int[] getSplitFlags(WbsMonitorActivity a) {
        return a.channelIds;
    }

    /** The device type of each channel. */
    public static int[] getChannelIndexes(WbsMonitorActivity a) {
        return a.channelIds2;
    }

    /** The state of each channel as the device reports it (8: asleep). */
    public static int[] getChannelStates(WbsMonitorActivity a) {
        return a.streamTypes;
    }

    /** Per "devId + channel": whether the channel's abilities were asked for already. */
    public static Map<String, Boolean> getWindowStates(WbsMonitorActivity a) {
        return a.channelEnabledMap;
    }

    public static boolean[] getEnabledFlags(WbsMonitorActivity a) {
        // Grows lazily to one flag per channel; a reallocation drops the earlier flags, e.g. 4
        // flags and 8 channels give 8 false ones.
        if (a.enabledFlags == null || a.enabledFlags.length < a.channelIds.length) {
            a.enabledFlags = new boolean[a.channelIds.length];
        }
        return a.enabledFlags;
    }

    /** The sound flag of each page of four channels. */
    public static boolean[] getSelectedFlags(WbsMonitorActivity a) {
        return a.channelAudioOn;
    }

    public static Handler getUiHandler(WbsMonitorActivity a) {
        return a.uiHandler;
    }

    /**
     * Both rotation accessors return the same DeviceSleepManager.
     */
    public static DeviceSleepManager getRotationHelper(WbsMonitorActivity a) {
        return a.orientationHelper;
    }

    public static DeviceSleepManager getOrientationHelper(WbsMonitorActivity a) {
        return a.orientationHelper;
    }

    public static TextView getBandwidthText(WbsMonitorActivity a) {
        return a.speedText;
    }

    public static LinearLayout getBottomBar(WbsMonitorActivity a) {
        return a.noticeLayout;
    }

    public static ButtonCheck getAlarmButton(WbsMonitorActivity a) {
        return a.alarmButton;
    }

    public static CheckBox getAlarmCheckBox(WbsMonitorActivity a) {
        return a.cbSoundEnable;
    }

    public static CheckBox getAudioCheckBox(WbsMonitorActivity a) {
        return a.audioCheckBox;
    }

    public static AlarmPlayer getAlarmPlayer(WbsMonitorActivity a) {
        return a.alarmPlayer;
    }

    public static void setManualAlarmOn(WbsMonitorActivity a, boolean on) {
        a.isManualAlarmOn = on;
    }

    /** Sound button of the portrait bar. */
    public static ButtonCheck getSplitButton(WbsMonitorActivity a) {
        return a.audioCheck;
    }

    /** Sound button of the landscape bar. */
    public static ButtonCheck getRecordButton(WbsMonitorActivity a) {
        return a.voiceScrButton;
    }

    /** Talk state button. */
    public static ButtonCheck getPtzButton(WbsMonitorActivity a) {
        // getZoomButton returns this same button.
        return a.audioBtn;
    }

    public static ButtonCheck getPlayButton(WbsMonitorActivity a) {
        return a.autoButton;
    }

    public static ButtonCheck getZoomButton(WbsMonitorActivity a) {
        return a.audioBtn;
    }

    public static ButtonCheck getTalkButton(WbsMonitorActivity a) {
        return a.alarmButton;
    }

    public static TipView getMainTip(WbsMonitorActivity a) {
        return a.tipView;
    }

    public static TipView getSubTip(WbsMonitorActivity a) {
        return a.bottomTip;
    }

    public static TextView getStatusText(WbsMonitorActivity a) {
        return a.scaleTitleText;
    }

    public static RecyclerView getRecyclerView(WbsMonitorActivity a) {
        return a.recyclerView;
    }

    public static RingProgressView getProgressRing(WbsMonitorActivity a) {
        return a.progressRing;
    }

    public static SplitWndAdapter getMainPlayer(WbsMonitorActivity a) {
        return a.leftSideBar;
    }

    public static SplitWndAdapter getSubPlayer(WbsMonitorActivity a) {
        return a.rightSideBar;
    }

    public static SplitWndSelector getPreviewHelper(WbsMonitorActivity a) {
        return a.fishEyeController;
    }

    public static LensRequester getPlaybackController(WbsMonitorActivity a) {
        return a.extraFunctionManager;
    }

    public static XMScaleSeekBar getZoomSeekBar(WbsMonitorActivity a) {
        return a.zoomSeekBar;
    }

    public static ExtraSpinner<Integer> getChannelSpinner(WbsMonitorActivity a) {
        return a.channelSpinner;
    }

    /** The player of the selected window, whose sound follows the talk. */
    public static PlayWindow getDeviceInfoHolder(WbsMonitorActivity a) {
        return a.windows[a.multiWinLayout.getSelectedId()];
    }

    /** The screen the live view was opened from. */
    public static String getCurrentDevice(WbsMonitorActivity a) {
        return a.fromActivity;
    }

    public static void setCurrentSn(WbsMonitorActivity a, String userId) {
        a.currentDeviceId = userId;
    }

    public static int getViewCount(WbsMonitorActivity a) {
        return a.viewCount;
    }

    public static void setViewCount(WbsMonitorActivity a, int count) {
        a.viewCount = count;
    }

    public static void setCurrentPage(WbsMonitorActivity a, int page) {
        a.currentPage = page;
    }

    public static void setNetworkType(WbsMonitorActivity a, int type) {
        a.networkType = type;
    }

    public static boolean isSplitEnabled(WbsMonitorActivity a) {
        return a.isSplitMode;
    }

    public static boolean isLoadingSplit(WbsMonitorActivity a) {
        return a.splitPending;
    }

    public static void setLoadingSplit(WbsMonitorActivity a, boolean pending) {
        a.splitPending = pending;
    }

    public static void updateRotateFlag(WbsMonitorActivity a, boolean autoRotate) {
        a.autoRotate = autoRotate;
    }

    public static SplitRelativeLayout getSplitLayoutOf(WbsMonitorActivity a) {
        return a.splitLayout;
    }

    public static int getSplitWinTypeOf(WbsMonitorActivity a) {
        return a.currentSplitMode;
    }

    public static int getLastSplitModeOf(WbsMonitorActivity a) {
        return a.lastPanoramicSplitMode;
    }

    /** True when the permissions are granted; else they are asked for with the message. */
    public static boolean containsName(WbsMonitorActivity a, String message, String[] permissions) {
        return a.checkPermissions(message, permissions);
    }

    public static void showStatus(WbsMonitorActivity a, String title, String message) {
        new AlertDialog.Builder(a).setTitle(title).setMessage(message)
                .setPositiveButton(FunSDK.TS("OK"), null).show();
    }

    public static void openScreen(WbsMonitorActivity a, Class<?> screen) {
        a.startActivity(new Intent(a, screen));
    }

    public static void openLauncher(WbsMonitorActivity a, Class<?> screen) {
        a.startActivity(new Intent(a, screen));
    }

    public static void showChannelWindow(WbsMonitorActivity a, int signal, PlayWindow window) {
        a.updateWifiSignal(signal, window);
    }

    public static void setChannelState(WbsMonitorActivity a, int channel, int state) {
        a.updateChannelState(channel, state);
    }

    public static void refreshWindow(WbsMonitorActivity a, PlayWindow window) {
        a.bindWindowListener(window);
    }

    public static void applyWindow(WbsMonitorActivity a, PlayWindow window) {
        a.bindWindowListener(window);
    }

    public static void updateWindowState(WbsMonitorActivity a, int splitType, int channelCount, int startIndex) {
        a.switchSplitMode(splitType, channelCount, startIndex);
    }

    public static void stopAll(WbsMonitorActivity a) {
        a.releaseAllChannels();
    }

    public static void resetPlayers(WbsMonitorActivity a) {
        a.resetWindows();
    }

    public static void reloadWindows(WbsMonitorActivity a) {
        a.reloadMonitor();
    }

    public static void refreshPlayers(WbsMonitorActivity a) {
        a.refreshWindow(a.multiWinLayout.getSelectedId());
    }

    public static void refreshWindows(WbsMonitorActivity a) {
        a.refreshWindow(a.multiWinLayout.getSelectedId());
    }

    public static void refreshViews(WbsMonitorActivity a) {
        a.updatePageSelection();
    }

    public static void refreshChannelInfo(WbsMonitorActivity a) {
        a.updateBottomDeviceState();
    }

    public static void refreshOrientation(WbsMonitorActivity a) {
        a.updateExtraLayoutSize();
    }

    public static void initSplit(WbsMonitorActivity a) {
        a.applySplitWindowCount();
    }

    public static void rebuildSplit(WbsMonitorActivity a) {
        a.refreshSplitLayout();
    }

    public static void refreshSplit(WbsMonitorActivity a) {
        a.refreshSplitLayout();
    }

    public class NetworkChangeReceiver extends BroadcastReceiver {

        /**
         * The first report after registration only stores the network type.
         */
        public boolean isFirstRun = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored while another screen is on top. All queued work on mainHandler, including a
            // pending notice hide, is dropped, so only the latest change runs.
            if (!CommonUtils.isActivityOnTop(context, WbsMonitorActivity.class.getName())) {
                return;
            }

            WbsMonitorActivity.this.mainHandler.removeCallbacksAndMessages(null);
            WbsMonitorActivity.this.mainHandler.post(() -> {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                if (connectivityManager == null) {
                    return;
                }

                // No active network shows a toast and stops.
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo == null) {
                    Toast.makeText(getApplicationContext(), FunSDK.TS("network_not_connected"), Toast.LENGTH_SHORT).show();
                    return;
                }

                WbsMonitorActivity.setNetworkType(WbsMonitorActivity.this, networkInfo.getType());
                if (isFirstRun) {
                    isFirstRun = false;
                    return;
                }

                // On reconnection, a valid cache for the first device type stops the first window,
                // logs the selected device out and goes to landscape; otherwise the monitor
                // reloads and the page is reset.
                if (networkInfo.isConnected() && networkInfo.isAvailable()) {
                    int channel = WbsMonitorActivity.getChannelIndexes(WbsMonitorActivity.this)[0];

                    if (CacheUtils.isCacheValid(channel)) {
                        WbsMonitorActivity.getWindows(WbsMonitorActivity.this)[0].stopPlay();
                        FunSDK.DevLogout(-1, WbsMonitorActivity.getChannelNames(WbsMonitorActivity.this)
                                [WbsMonitorActivity.getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()], 0);
                        WbsMonitorActivity.getRotationHelper(WbsMonitorActivity.this)
                                .setLandscape(WbsMonitorActivity.this, true);
                        return;
                    }
                    WbsMonitorActivity.reloadWindows(WbsMonitorActivity.this);
                    WbsMonitorActivity.setCurrentPage(WbsMonitorActivity.this, -1);
                } else {
                    Toast.makeText(getApplicationContext(),
                            FunSDK.TS("network_not_connected"), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }}
