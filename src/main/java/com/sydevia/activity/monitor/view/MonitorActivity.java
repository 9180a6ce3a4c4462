package com.sydevia.activity.monitor.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.CameraParamExBean;
import com.lib.sdk.bean.FishEyePlatformBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.IntelliAlertAlarmBean;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.doorlock.DoorLockAdded;
import com.ui.controls.BatteryView;
import com.ui.controls.ButtonCheck;
import com.ui.controls.PanoramaView;
import com.ui.controls.XTitleBar;
import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.entity.SDStorage;
import com.xm.device.idr.entity.StorageInfo;
import com.xm.ui.widget.XMScaleSeekBar;
import com.xm.ui.widget.XMScaleVerticalSeekBar;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;
import com.sydevia.MainActivity;
import com.sydevia.devset.doorlock.menu.DoorLockFragment;
import com.sydevia.dialog.NumberPickDialog;
import com.sydevia.widget.ArcProgressBar;
import com.sydevia.widget.ArrowView;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.RingProgressView;
import com.sydevia.widget.SwitchFishEyeView;
import com.sydevia.widget.TipView;

import app.base.BaseActivity;
import app.base.PermissionCheckActivity;
import app.base.util.ScreenUtils;
import app.core.channel.OnChannelChangeListener;
import app.core.channel.OnChannelSelectListener;
import app.dialog.ChannelHelper;
import app.core.helper.DeviceHelper;
import app.core.listener.ChannelCallback;
import app.core.listener.ControlCallback;
import app.core.listener.DataCallback;
import app.core.listener.FileActionListener;
import app.core.listener.FishEyeFrameListener;
import app.core.listener.OnDeviceEventListener;
import app.core.listener.OnViewModeListener;
import app.alarm.push.ChannelManager;
import app.alarm.push.DeviceSleepManager;
import app.core.monitor.MonitorHelper;
import app.core.panel.control.PanelListener;
import app.core.preview.callback.OnPanoramaListener;
import app.core.preview.callback.OnPreviewListener;
import app.core.preview.view.PreviewModeHelper;
import app.core.preview.view.PreviewViewHelper;
import app.core.window.play.PlayWindow;
import app.media.view.render.control.RenderController;
import app.sdk.device.api.handler.DevWakeUpManager;
import app.sdk.device.api.handler.PlatformSettings;
import app.sdk.device.api.util.CacheUtils;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Monitor screen: view fields, the wake-up and device status callbacks,
 * the talk touch handling and static accessors used by the nested listeners.
 */
public class MonitorActivity extends PermissionCheckActivity implements ButtonCheck.OnButtonClickListener,
        MultiWinLayout.OnWindowChangeListener, OnDeviceEventListener, AdapterView.OnItemSelectedListener, DataCallback,
        OnViewModeListener, ChannelCallback, CompoundButton.OnCheckedChangeListener, OnChannelChangeListener,
        OnChannelSelectListener, FishEyeFrameListener, FileActionListener, ControlCallback, OnPreviewListener,
        View.OnLongClickListener, PanelListener.OnPanelActionListener, OnPanoramaListener {

    /**
     * Watches the system auto-rotate setting and adjusts the screen orientation when it changes.
     */
    public class OrientationWatcher extends ContentObserver {
        public ContentResolver resolver = MonitorActivity.this.getContentResolver();

        public OrientationWatcher(Handler handler) {
            super(handler);
        }

        public void register() {
            // Only the auto-rotate setting itself is watched, because descendant URIs are
            // excluded.
            resolver.registerContentObserver(Settings.System.getUriFor("accelerometer_rotation"), false, this);
        }

        /**
         * Must be paired with register(). The resolver keeps a reference to this observer until
         * then.
         */
        public void unregister() {
            resolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            // onChange may arrive on whatever thread the observer's handler belongs to, so the
            // layout work is posted to mainHandler to run on the UI thread.
            MonitorActivity.this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A value of 1 means auto-rotate is on, so the sensor-driven layout is
                    // restored. Any other value forces portrait, leaves full screen and refreshes
                    // the orientation.
                    if (DeviceSleepManager.getAccelerometerRotation() == 1) {
                        MonitorActivity.getOrientationHelper(MonitorActivity.this)
                                .restoreOrientationLayout(MonitorActivity.this);
                    } else {
                        MonitorActivity.getOrientationHelper(MonitorActivity.this)
                                .applyPortraitLayout(MonitorActivity.this, true);
                        MonitorActivity.setFullScreen(MonitorActivity.this, false);
                        MonitorActivity.refreshOrientation(MonitorActivity.this);
                    }
                }
            });
        }
    }

    public static final String TAG = MonitorActivity.class.getSimpleName();
    public Button lowLuxButton;
    public PlayWindow[] playerArray;
    public RelativeLayout bottomLayout;
    public RenderController renderController;
    public FrameLayout windowContainer;
    public ImageView lockIcon;
    public View pipView;
    public MultiWinLayout multiWinLayout;
    public ImageView chargingIcon;
    public ImageView closeExtraView;
    public RelativeLayout.LayoutParams previewLayoutParams;
    public ImageView fishEyeIcon;
    public ArcProgressBar arcProgressBar;
    public ButtonCheck audioButton;
    public ImageView bottomImage;
    public PlayWindow currentWindow;
    public ButtonCheck recordButton;
    public TextView displayModeText;
    public RelativeLayout bottomBar;
    public CheckBox autoCheck;
    public TextView networkSpeedText;
    public MultiWinLayout mainWndLayout;
    public CheckBox audioCheckBox;
    public LinearLayout ballTelescopicLayout;
    public Spinner splitSpinner;
    public Map<String, Boolean> deviceEnabledMap;
    public ImageView panoramaIcon;
    public RingProgressView batteryRing;
    public Map<String, Integer> channelIndexMap;
    public ButtonCheck btnAudio;
    public boolean extraViewClosed;
    public ButtonCheck btnRecord;
    public ButtonCheck btnPtzUp;
    public NetworkChangeReceiver networkChangeReceiver;
    public boolean extraViewVisible;
    public ButtonCheck btnPtzDown;
    public OrientationWatcher orientationWatcher;
    public boolean isAlarmShown;
    public ButtonCheck btnPtzLeft;
    public IntelliAlertAlarmBean alertBean;
    public ButtonCheck btnPtzRight;
    public ChannelHelper channelHelper;
    public ButtonCheck albumButton;
    public ButtonCheck closePipButton;
    public DevWakeUpManager[] videoWindows;
    public boolean portraitLocked;
    public RingProgressView talkProgress;
    public int[] reviewHandles;
    public WindowManager.LayoutParams windowParams;
    public ButtonCheck alarmButton;
    public BatteryView batteryView;
    public boolean fullScreen;
    public ButtonCheck albumVideoButton;
    public ImageView snapshotPreview;
    public ButtonCheck btnSnapshot;
    public boolean talkStarted;
    public ButtonCheck btnLayoutWrap;
    public NumberPickDialog numberPickDialog;
    public ButtonCheck ptzButton;
    public ButtonCheck btnFishEye;
    public DoorLockFragment doorLockFragment;
    public ButtonCheck btnPlayBack;
    public ArrowView arrowView;
    public ButtonCheck landButton;
    public TipView tipView;
    public ButtonCheck btnSplitTwo;
    public TipView fullTipView;
    public ButtonCheck fullTalkButton;
    public ImageView modeIcon;
    public ButtonCheck btnFullRecord;
    public PanoramaView panoramaView;
    public ButtonCheck btnFullSnapshot;
    public PreviewViewHelper previewViewHelper;
    public XTitleBar titleBar;
    public AlertDialog alertDialog;
    public XTitleBar fullTitleBar;
    public TextView nameText;
    public ImageView backIcon;
    public LinearLayout controlLayout;
    public TextView tipText;
    public boolean tipShown;
    public ImageView recordIcon;
    public LinearLayout noticeLayout;
    public String currentDevId;
    public FrameLayout animationLayout;
    public XMScaleSeekBar scaleSeekBar;
    public String[] deviceIds;
    public XMScaleVerticalSeekBar verticalSeekBar;
    public int[] devTypes;
    public ExtraSpinner<Integer> channelSpinner;
    public LinearLayout bottomControlLayout;
    public MonitorBottomFragment bottomFragment;
    public LinearLayout toolLayout;
    public DeviceSleepManager orientationHelper;
    public ChannelManager channelManager;
    public MonitorHelper monitorHelper;
    public FishEyePlatformBean fishEyePlatform;
    public PanelListener panelListener;
    public boolean fishEyeSupported;
    public PreviewModeHelper previewModeHelper;
    public DeviceHelper deviceHelper;
    public SwitchFishEyeView fishEyeView;
    public HandleConfigData<Object> configData;
    public boolean isTalking;
    public CameraParamExBean cameraParamEx;
    public boolean isRecording;
    public int windowCount = 1;
    public boolean isPaused = false;
    public int currentLayoutMode = 0;
    /**
     * 4:3 as a float, since 4 / 3 = 1.3333334F.
     */
    public float aspectRatio = 1.3333334F;
    public final Handler mainHandler = new Handler();
    public boolean isLocked = false;
    public int lensWidth = 0;
    public int lensHeight = 0;
    public String fromActivity = null;
    public Map<String, SystemFunctionBean> systemFunctionMap = new HashMap<>();
    public Map<String, DoorLockAdded> doorLockMap = new HashMap<>();
    public Handler handler = new Handler();
    public boolean firstFrame = true;
    public int selectedIndex = -1;
    // 4G signal icons, indexed by signal level
    public int[] signalIcons = {com.mobile.lite.R.drawable.ic_monitor_4g_signal_0,
            com.mobile.lite.R.drawable.ic_monitor_4g_signal_1, com.mobile.lite.R.drawable.ic_monitor_4g_signal_2,
            com.mobile.lite.R.drawable.ic_monitor_4g_signal_3, com.mobile.lite.R.drawable.ic_monitor_4g_signal_4};
    // Definition icons, indexed by stream definition
    public int[] definitionIcons = {com.mobile.lite.R.drawable.sd, com.mobile.lite.R.drawable.sd,
            com.mobile.lite.R.drawable.hd, com.mobile.lite.R.drawable.hd, com.mobile.lite.R.drawable.hd,
            com.mobile.lite.R.drawable.hd, com.mobile.lite.R.drawable.hd, com.mobile.lite.R.drawable.hd};
    public HashMap<String, String> extraParams = new HashMap<>();
    public int talkMode = 0;
    public boolean showTip = true;
    public Handler looperHandler = new Handler(Looper.myLooper());
    public boolean isStopped = false;
    public int retryCount = 0;
    public CallBack wakeUpCallback = new CallBack() {
        @Override
        public void onError(Message message, MsgContent content) {
            // Error handling runs only when a first wake-up manager exists. It cancels that
            // manager's callback before acting on the code.
            if (MonitorActivity.getVideoWindows(MonitorActivity.this) != null
                    && MonitorActivity.getVideoWindows(MonitorActivity.this).length > 0
                    && MonitorActivity.getVideoWindows(MonitorActivity.this)[0] != null) {
                MonitorActivity.getVideoWindows(MonitorActivity.this)[0].cancelCallback();
                int arg1 = message.arg1;
                // Codes -11301 and -11318 go to dispatch 2 and -11302 goes to dispatch 1. Any
                // other code closes the screen for a doorbell and is otherwise ignored.
                if (arg1 != -11301 && arg1 != -11318) {
                    if (arg1 == -11302) {
                        MonitorActivity.dispatchMessage(MonitorActivity.this, 1, message);
                        return;
                    }
                    // The doorbell check uses the first entry of getWindowSizes.
                    if (CacheUtils.isDoorBell(MonitorActivity.getWindowSizes(MonitorActivity.this)[0])) {
                        Toast.makeText(MonitorActivity.this.getApplicationContext(), FunSDK.TS("Wake_DoorBell_Failed"),
                                Toast.LENGTH_SHORT).show();
                        MonitorActivity.this.finish();
                    }
                    return;
                }
                MonitorActivity.dispatchMessage(MonitorActivity.this, 2, message);
            }
        }

        @Override
        public void onStartWakeUp() {
            MonitorActivity.getWindows(MonitorActivity.this)[0].setPlayState(18);
        }

        @Override
        public void onSuccess(Object result) {
            // For a doorbell the title text and battery view are made visible before the awake
            // handling runs.
            if (CacheUtils.isDoorBell(MonitorActivity.getWindowSizes(MonitorActivity.this)[0])) {
                MonitorActivity.getTitleText(MonitorActivity.this).setVisibility(View.VISIBLE);
                MonitorActivity.getBatteryView(MonitorActivity.this).setVisibility(View.VISIBLE);
            }
            MonitorActivity.onDeviceAwake(MonitorActivity.this);
        }

        @Override
        public void onFail(int code) {}
    };
    public CallBack<List<StorageInfo>> storageCallback = new CallBack<List<StorageInfo>>() {
        @Override
        public void onSuccess(List<StorageInfo> list) {
            // The storage size is shown as a percentage only when the device ability value is
            // exactly 1.
            boolean usePercent =
                    FunSDK.GetDevAbility(MonitorActivity.this.getDevId(), "PreviewFunction/StorageSpaceUsePercent") == 1;
            MonitorActivity.getTitleText(MonitorActivity.this).setText(SDStorage.getSize(list, usePercent));
            MonitorActivity.getTitleText(MonitorActivity.this).setVisibility(View.VISIBLE);
        }

        @Override
        public void onError(Message message, MsgContent content) {}

        @Override
        public void onFail(int code) {}

        @Override
        public void onStartWakeUp() {}
    };
    // Device status: SD card state, charging state and battery level
    public PlatformSettings.OnDevStatusListener statusListener = new PlatformSettings.OnDevStatusListener() {
        @Override
        public void onDeviceStatus(int sdStatus, int chargeStatus, int extra, int batteryPercent) {
            // SD status -2, -1 and 0 all show the no-SD text. Status 1 re-attaches the main
            // wake-up callback to the first manager, status 2 shows the loading text, and any
            // other value changes nothing.
            if (sdStatus != -2 && sdStatus != -1 && sdStatus != 0) {
                if (sdStatus != 1) {
                    if (sdStatus == 2) {
                        MonitorActivity.getTitleText(MonitorActivity.this).setText(FunSDK.TS("Loading"));
                    }
                } else if (MonitorActivity.getVideoWindows(MonitorActivity.this) != null
                        && MonitorActivity.getVideoWindows(MonitorActivity.this).length > 0
                        && MonitorActivity.getVideoWindows(MonitorActivity.this)[0] != null) {
                    MonitorActivity.getVideoWindows(MonitorActivity.this)[0]
                            .setWakeUpCallback(MonitorActivity.getMainCallback(MonitorActivity.this));
                }
            } else {
                MonitorActivity.getTitleText(MonitorActivity.this).setVisibility(View.VISIBLE);
                MonitorActivity.getTitleText(MonitorActivity.this).setText(FunSDK.TS("no_sd"));
            }
            // A charge status of 3 or more returns before the battery view, the low-battery tip
            // and the snapshot preview are touched.
            if (chargeStatus >= 3) {
                return;
            }
            if (MonitorActivity.getBatteryView(MonitorActivity.this).getVisibility() != View.VISIBLE) {
                MonitorActivity.getBatteryView(MonitorActivity.this).setVisibility(View.VISIBLE);
            }
            boolean charging;
            // Only charge status 1 counts as charging, and 0 and 2 are treated as not charging.
            if (chargeStatus == 1) {
                charging = true;
            } else {
                charging = false;
            }
            MonitorActivity.getBatteryView(MonitorActivity.this).setCharging(charging);
            MonitorActivity.getBatteryView(MonitorActivity.this).setPercent(batteryPercent);
            // Low battery tip is shown once
            if (!charging && batteryPercent >= 0 && batteryPercent <= 20 && !MonitorActivity.isSoundOn(MonitorActivity.this)) {
                BaseActivity baseActivity = MonitorActivity.this;
                // The flag is set only when the low-power tip is enabled for this device, so with
                // the tip disabled this check runs again on each status update.
                if (CacheUtils.isLowPowerTipEnabled(baseActivity, baseActivity.getDevId())) {
                    MonitorActivity.setSoundOn(MonitorActivity.this, true);
                    Toast.makeText(MonitorActivity.this, FunSDK.TS("Door_Bell_Low_Electric"), Toast.LENGTH_LONG).show();
                }
            }
            // The snapshot preview is visible only while charging and is hidden otherwise.
            MonitorActivity.getSnapshotPreview(MonitorActivity.this).setVisibility(charging ? View.VISIBLE : View.GONE);
        }
    };
    public CallBack wakeUpResultCallback = new CallBack<Boolean>() {
        @Override
        public void onSuccess(Boolean awake) {
            // Only a true result counts as awake, and false leaves the screen as it is.
            if (awake) {
                MonitorActivity.onDeviceAwake(MonitorActivity.this);
            }
        }

        @Override
        public void onError(Message message, MsgContent content) {
            // Unlike wakeUpCallback, this handler cancels the first manager's callback only when
            // it exists, and still dispatches on the code when it does not.
            if (MonitorActivity.getVideoWindows(MonitorActivity.this) != null
                    && MonitorActivity.getVideoWindows(MonitorActivity.this).length > 0
                    && MonitorActivity.getVideoWindows(MonitorActivity.this)[0] != null) {
                MonitorActivity.getVideoWindows(MonitorActivity.this)[0].cancelCallback();
            }
            int arg1 = message.arg1;
            if (arg1 != -11301 && arg1 != -11318) {
                if (arg1 == -11302) {
                    MonitorActivity.dispatchMessage(MonitorActivity.this, 1, message);
                    return;
                }
                if (CacheUtils.isDoorBell(MonitorActivity.getWindowSizes(MonitorActivity.this)[0])) {
                    Toast.makeText(MonitorActivity.this.getApplicationContext(), FunSDK.TS("Wake_Up_DoorBell"),
                            Toast.LENGTH_SHORT).show();
                    MonitorActivity.this.finish();
                }
                return;
            }
            MonitorActivity.dispatchMessage(MonitorActivity.this, 2, message);
        }

        @Override
        public void onFail(int code) {
            // Only code 3 is handled. The user is sent to MainActivity and this screen finishes,
            // and other codes are ignored.
            if (code == 3) {
                Toast.makeText(MonitorActivity.this, FunSDK.TS("DEV_SLEEP_AND_CAN_NOT_WAKE_UP"), Toast.LENGTH_LONG)
                        .show();
                MonitorActivity.startActivityClass(MonitorActivity.this, MainActivity.class);
                MonitorActivity.this.finish();
            }
        }

        @Override
        public void onStartWakeUp() {
            MonitorActivity.getWindows(MonitorActivity.this)[0].setPlayState(18);
        }
    };
    // Press-to-talk handling for the talk button
    public View.OnTouchListener talkTouchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            // Talking is allowed only while the selected window reports play status 0. Otherwise
            // the talk button is reset and false is returned, so the rest of this gesture is not
            // delivered here.
            if (MonitorActivity.getWindows(MonitorActivity.this)[MonitorActivity.getMultiWinLayout(MonitorActivity.this)
                    .getSelectedId()].getPlayStatus() != 0) {
                Toast.makeText(MonitorActivity.this, FunSDK.TS("TR_Need_Video_Play_Can_Operation"),
                        Toast.LENGTH_SHORT).show();
                MonitorActivity.getBottomFragment(MonitorActivity.this).stopTalkButton();
                return false;
            }
            // The record-audio permission is checked on every touch event, not only on the press.
            // A refusal resets the talk button the same way a window that is not playing does.
            if (!MonitorActivity.matchesAny(MonitorActivity.this, FunSDK.TS("No_Permission_RECORD_AUDIO"),
                    new String[]{"android.permission.RECORD_AUDIO"})) {
                MonitorActivity.getBottomFragment(MonitorActivity.this).stopTalkButton();
                return false;
            }
            try {
                // In duplex mode a press toggles talking on or off and the release changes no talk
                // state. In one-way mode talking lasts only while the finger is down and stops on
                // ACTION_UP or ACTION_CANCEL.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    MonitorActivity.getAnimHelper(MonitorActivity.this).setInputEnabled(false);
                    if (CacheUtils.isDuplexMode(MonitorActivity.this, MonitorActivity.this.getDevId())) {
                        // Duplex press with no talk running: both first-mode buttons are set to 1,
                        // talk and audio are enabled on the selected window, and the talk gesture
                        // is switched off in the bottom fragment.
                        if (!MonitorActivity.getWindows(MonitorActivity.this)[MonitorActivity
                                .getMultiWinLayout(MonitorActivity.this).getSelectedId()].isDuplexTalking()) {
                            Log.d(MonitorActivity.getLogTag(), "\u53cc\u5411\u5bf9\u8bb2\u5f00\u542f");
                            MonitorActivity.getFirstModeButton(MonitorActivity.this).setBtnValue(1);
                            MonitorActivity.getFullFirstButton(MonitorActivity.this).setBtnValue(1);
                            MonitorActivity.getWindows(MonitorActivity.this)[MonitorActivity
                                    .getMultiWinLayout(MonitorActivity.this).getSelectedId()].setTalkEnabled(true);
                            MonitorActivity.getBottomFragment(MonitorActivity.this).setTalkGestureEnabled(false);
                            MonitorActivity.getBottomFragment(MonitorActivity.this).resetTalkButton();
                            MonitorActivity.getWindows(MonitorActivity.this)[MonitorActivity
                                    .getMultiWinLayout(MonitorActivity.this).getSelectedId()].setAudioEnabled(true);
                            MonitorActivity.getZoomButton(MonitorActivity.this).setBtnValue(1);
                        } else {
                            // Duplex press while talking: the speaker state is flipped, every
                            // pending callback and message on the UI handler is dropped, and audio
                            // is disabled to end the session.
                            if (MonitorActivity.getWindows(MonitorActivity.this)[MonitorActivity
                                    .getMultiWinLayout(MonitorActivity.this).getSelectedId()].isSpeakerOn()) {
                                MonitorActivity.getWindows(MonitorActivity.this)[MonitorActivity
                                        .getMultiWinLayout(MonitorActivity.this).getSelectedId()].setSpeakerOn(false);
                            } else {
                                MonitorActivity.getWindows(MonitorActivity.this)[MonitorActivity
                                        .getMultiWinLayout(MonitorActivity.this).getSelectedId()].enableSpeaker();
                            }
                            MonitorActivity.getUiHandler(MonitorActivity.this).removeCallbacksAndMessages(null);
                            Log.d(MonitorActivity.getLogTag(), "\u53cc\u5411\u5bf9\u8bb2\u5173\u95ed");
                            MonitorActivity.getBottomFragment(MonitorActivity.this).stopTalkButton();
                            MonitorActivity.getWindows(MonitorActivity.this)[MonitorActivity
                                    .getMultiWinLayout(MonitorActivity.this).getSelectedId()].setAudioEnabled(false);
                            MonitorActivity.getZoomButton(MonitorActivity.this).setBtnValue(0);
                        }
                    } else {
                        // One-way press: the talk button playback is stopped before the buttons
                        // change, and the first-mode buttons go to 0 while the finger is held.
                        MonitorActivity.getWindows(MonitorActivity.this)[MonitorActivity
                                .getMultiWinLayout(MonitorActivity.this).getSelectedId()].stopTalkButtonPlay();
                        Log.d(MonitorActivity.getLogTag(), "\u5355\u5411\u5bf9\u8bb2\u5f00\u542f");
                        MonitorActivity.getFirstModeButton(MonitorActivity.this).setBtnValue(0);
                        MonitorActivity.getFullFirstButton(MonitorActivity.this).setBtnValue(0);
                        MonitorActivity.getZoomButton(MonitorActivity.this).setBtnValue(1);
                    }
                    // Outside full screen the portrait layout is applied. In full screen the
                    // landscape layout is applied only when the current configuration is not
                    // already landscape.
                    if (!MonitorActivity.isFullScreen(MonitorActivity.this)) {
                        MonitorActivity.getOrientationHelper(MonitorActivity.this)
                                .applyPortraitLayout(MonitorActivity.this, true);
                    } else if (MonitorActivity.this.getResources().getConfiguration().orientation
                            != Configuration.ORIENTATION_LANDSCAPE) {
                        MonitorActivity.getOrientationHelper(MonitorActivity.this)
                                .applyLandscapeLayout(MonitorActivity.this, true);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // The one-way release undoes the press in reverse. It stops talk, then
                    // disables audio, then releases audio, and puts the first-mode buttons back to
                    // 1.
                    if (!CacheUtils.isDuplexMode(MonitorActivity.this, MonitorActivity.this.getDevId())) {
                        Log.d(MonitorActivity.getLogTag(), "\u5355\u5411\u5bf9\u8bb2\u5173\u95ed");
                        MonitorActivity.getAnimHelper(MonitorActivity.this).setInputEnabled(true);
                        MonitorActivity.getWindows(MonitorActivity.this)[MonitorActivity
                                .getMultiWinLayout(MonitorActivity.this).getSelectedId()].stopTalk();
                        MonitorActivity.getWindows(MonitorActivity.this)[MonitorActivity
                                .getMultiWinLayout(MonitorActivity.this).getSelectedId()].setAudioEnabled(false);
                        MonitorActivity.getWindows(MonitorActivity.this)[MonitorActivity
                                .getMultiWinLayout(MonitorActivity.this).getSelectedId()].releaseAudio();
                        MonitorActivity.getFirstModeButton(MonitorActivity.this).setBtnValue(1);
                        MonitorActivity.getFullFirstButton(MonitorActivity.this).setBtnValue(1);
                        MonitorActivity.getZoomButton(MonitorActivity.this).setBtnValue(0);
                    }
                    // The orientation layout is restored on every release, in both talk modes.
                    MonitorActivity.getOrientationHelper(MonitorActivity.this)
                            .restoreOrientationLayout(MonitorActivity.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The gesture is consumed even when a step threw, so ACTION_UP and ACTION_CANCEL keep
            // arriving for the press that started it.
            return true;
        }
    };
    public String lastDevId = "";
    public Runnable hideNoticeRunnable = new Runnable() {
        @Override
        public void run() {
            MonitorActivity.getNoticeLayout(MonitorActivity.this).setVisibility(View.GONE);
        }
    };
    // Forwards touches on the active part of the screen to the window layout
    public View.OnTouchListener windowTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (MonitorActivity.isFullScreen(MonitorActivity.this)) {
                // In full screen, display mode 2 forwards every touch to the window layout. Mode 0
                // forwards only the right half, so on a 1080-pixel-wide screen x must be at least
                // 540. Other modes forward nothing.
                int displayMode = MonitorActivity.getWindows(MonitorActivity.this)[MonitorActivity
                        .getMultiWinLayout(MonitorActivity.this).getSelectedId()].getDisplayMode();
                if (displayMode == 2) {
                    MonitorActivity.getMultiWinLayout(MonitorActivity.this).onWindowTouch(1.0F, 1.0F, view, event);
                } else if (displayMode == 0
                        && event.getX() >= ScreenUtils.getScreenWidth(MonitorActivity.this) / 2) {
                    MonitorActivity.getMultiWinLayout(MonitorActivity.this).onWindowTouch(1.0F, 1.0F, view, event);
                }
            } else {
                float touchY = event.getY();
                MonitorActivity activity = MonitorActivity.this;
                // Outside full screen only touches in the lower half, measured with screenHeight,
                // are forwarded. ACTION_UP is forwarded as well, wherever it lands.
                if (touchY >= activity.screenHeight / 2) {
                    MonitorActivity.getMultiWinLayout(activity).onWindowTouch(1.0F, 1.0F, view, event);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    MonitorActivity.getMultiWinLayout(MonitorActivity.this).onWindowTouch(1.0F, 1.0F, view, event);
                }
            }
            // Returning false leaves the view's own touch handling in place.
            return false;
        }
    };

    /**
     * The static accessors below let the anonymous listeners reach fields and methods through an
     * explicit activity instance.
     */
    public static DevWakeUpManager[] getVideoWindows(MonitorActivity activity) {
        return activity.videoWindows;
    }

    public static CheckBox getAutoCheck(MonitorActivity activity) {
        return activity.autoCheck;
    }

    public static MultiWinLayout getMultiWinLayout(MonitorActivity activity) {
        return activity.multiWinLayout;
    }

    public static ButtonCheck getFullTalkButton(MonitorActivity activity) {
        return activity.fullTalkButton;
    }

    public static XMScaleSeekBar getScaleSeekBar(MonitorActivity activity) {
        return activity.scaleSeekBar;
    }

    public static boolean isLensType9(MonitorActivity activity) {
        return activity.isLensType9();
    }

    public static boolean isExtraLayoutVisible(MonitorActivity activity) {
        return activity.isExtraLayoutVisible();
    }

    public static void enterExtraMode(MonitorActivity activity) {
        activity.enterExtraMode();
    }

    public static PreviewModeHelper getPreviewModeHelper(MonitorActivity activity) {
        return activity.previewModeHelper;
    }

    public static void adjustPipSize(MonitorActivity activity, float scale) {
        activity.adjustPipSize(scale);
    }

    public static XMScaleVerticalSeekBar getVerticalSeekBar(MonitorActivity activity) {
        return activity.verticalSeekBar;
    }

    public static View getPipView(MonitorActivity activity) {
        return activity.pipView;
    }

    public static void exitExtraLayout(MonitorActivity activity) {
        activity.exitExtraLayout();
    }

    public static void onDeviceAwake(MonitorActivity activity) {
        activity.onDeviceAwake();
    }

    /**
     * Returns the value just stored so the call can be used inside an expression.
     */
    public static int setRetryCount(MonitorActivity activity, int count) {
        activity.retryCount = count;
        return count;
    }

    public static ImageView getCloseExtraView(MonitorActivity activity) {
        return activity.closeExtraView;
    }

    public static String[] getDeviceIds(MonitorActivity activity) {
        return activity.deviceIds;
    }
}
