package com.sydevia.activity.monitor.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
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
import com.lib.EUIMSG;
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
import app.main.listener.OnNumberPickListener;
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
import app.core.listener.ChannelCallback;
import app.core.listener.ControlCallback;
import app.core.listener.DataCallback;
import app.core.listener.FileActionListener;
import app.core.listener.FishEyeFrameListener;
import app.core.listener.OnDeviceEventListener;
import app.core.listener.OnViewModeListener;
import app.alarm.push.ChannelManager;
import app.alarm.push.DeviceSleepManager;
import app.core.panel.control.PanelListener;
import app.sdk.device.api.handler.PlatformSettings;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.main.monitor.preview.contract.OnPanoramaListener;
import app.main.monitor.preview.contract.OnPreviewListener;
import app.core.player.window.PlayWindow;
import app.sdk.device.manager.cache.CacheUtils;
import android.content.DialogInterface;
import android.view.GestureDetector;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.sydevia.activity.cloud_store.CloudMemberData;
import com.sydevia.upload.UploadManager;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.codec.ByteCodec;
import app.core.device.DeviceManager;
import app.main.monitor.preview.presenter.MonitorPresenter;
import app.misc.FeatureFlags;
import app.misc.FileUtils2;
import app.misc.ImageLoader;
import app.main.light.WindowSelectListener;
import app.media.fisheye.view.control.FishEyeController;
import app.sdk.device.helper.session.CloudSessionHelper;
import java.io.File;
import java.util.ArrayList;
import android.content.Intent;
import com.lib.sdk.bean.XMUserInfoBean;
import com.sydevia.devset.panoramic.view.PanoramicPTZActivity;
import app.base.utils.WhiteListManager;
import app.adapter.ImageSpinnerAdapter;
import app.alarm.push.DeviceEventBus;
import app.core.manager.user.UserInfoManager;
import app.playback.AbstractVideoPlayer;
import app.misc.ShareHelper;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.lib.sdk.struct.MultiLensParam;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import app.main.monitor.preview.presenter.LensRequester;
import app.media.PlayerInfo;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import com.lib.sdk.bean.DevAppBindFlagBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.WifiRouteInfo;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.sydevia.data.MessageEvent;
import org.greenrobot.eventbus.EventBus;
import app.base.ErrorMessageHelper;
import app.alarm.push.AlarmPushManager;
import app.alarm.push.DeviceConfigDispatcher;
import app.alarm.push.FishEyeHelper;
import app.misc.AppUpdater;
import app.misc.DewarpWhitelist;
import app.misc.UpdateCallbackHelper;
import app.core.window.WindowListener;
import app.gesture.listener.PlayViewTouchListener;
import app.media.fisheye.play.info.FishEyeFrameInfo;
import app.media.fisheye.frame.callback.OnFrameDataListener;
import app.media.frame.FrameWrapper;
import app.media.frame.StreamType;
import android.view.ViewTreeObserver;
import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.sydevia.activity.adddevice.SearchDevApActivity;
import com.sydevia.devset.DevSettingActivity;
import com.sydevia.devset.doorlock.DoorLockMainSetActivity;
import com.sydevia.devset.idr.IDRMainSetActivity;
import com.sydevia.devset.wbs.view.WbsDevSettingActivity;
import app.core.feature.monitor.talk.TalkHandler;
import app.core.manager.channel.ChannelInfoManager;
import app.widget.dialog.loading.LoadingDialog;
import app.alarm.push.DeviceStatus;
import android.graphics.Color;
import app.widget.select.item.extra.spinner.listener.ExtraSpinnerListeners.OnExtraSpinnerItemListener;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import com.alibaba.fastjson.JSON;
import app.core.device.setting.account.AccountPermission;
import app.misc.FishEyeFrameCache;
import app.runtime.context.AppContext;
import java.io.IOException;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import com.lib.sdk.bean.SensorInfoBean;
import android.app.KeyguardManager;
import com.xm.device.idr.entity.IDRStateResult;
import com.sydevia.service.push.AlarmPushService;
import app.dialog.DialogHelper;
import app.main.player.RetryPassEvent;
import app.main.window.view.PlayWindowInfo;
import app.device.idr.cloud.util.CloudLogUtils;
import java.util.Iterator;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.lib.sdk.bean.SysDevAbilityInfoBean;
import com.sydevia.activity.cloud.view.CloudWebActivity;
import com.sydevia.activity.cloud.view.OldCloudWebActivity;
import com.sydevia.devset.cameralink.CameraLinkInitActivity;
import app.main.light.DoubleLightBoxListener;
import app.main.light.DoubleLightListener;
import app.main.light.WhiteLightListener;
import app.core.extra.DoubleLightExtraFunction;
import app.core.extra.WhiteLightExtraFunction;
import app.main.light.WindowBinding;
import app.main.light.WindowClickListener;
import app.main.listener.DevicePasswordCallback;
import app.core.manager.channel.OnDetectionResultCallback;
import app.misc.PasswordUtils;
import android.content.BroadcastReceiver;
import android.net.NetworkInfo;
import com.tbruyelle.rxpermissions2.Permission;

/*
 * Monitor screen: view fields, the wake-up and device status callbacks,
 * the talk touch handling and static accessors used by the nested listeners.
 */
public class MonitorActivity extends PermissionCheckActivity implements ButtonCheck.OnButtonClickListener,
        MultiWinLayout.OnWindowChangeListener, OnDeviceEventListener, AdapterView.OnItemSelectedListener, DataCallback,
        OnViewModeListener, ChannelCallback, CompoundButton.OnCheckedChangeListener, OnChannelChangeListener,
        OnChannelSelectListener, FishEyeFrameListener, FileActionListener, ControlCallback, OnPreviewListener,
        View.OnLongClickListener, PanelListener.OnPanelActionListener, OnPanoramaListener, OnNumberPickListener,
        LensRequester.OnLensListener {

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
                    if (DeviceSleepManager.getRotationMode() == 1) {
                        MonitorActivity.getOrientationHelper(MonitorActivity.this)
                                .enableAutoRotate(MonitorActivity.this);
                    } else {
                        MonitorActivity.getOrientationHelper(MonitorActivity.this)
                                .setPortrait(MonitorActivity.this, true);
                        MonitorActivity.setFullScreen(MonitorActivity.this, false);
                        MonitorActivity.callRefreshViewLayout(MonitorActivity.this);
                    }
                }
            });
        }
    }

    public static final String TAG = MonitorActivity.class.getSimpleName();
    public Button lowLuxButton;
    public RelativeLayout bottomLayout;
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
    /** Zoom-level overlay: the zoom reached (e.g. "5.0X") and its icon, shown while zoomed far in. */
    public TextView scaleView;
    public ImageView scaleIcon;
    public boolean scaleShown;
    /** The manual alarm started from this screen is still sounding. */
    public boolean alarmRunning;
    /** Tags the one-minute talk reminder on mainHandler so it can be removed on its own. */
    private static final Object TALK_NOTICE_TOKEN = new Object();
    public RelativeLayout bottomBar;
    public CheckBox autoCheck;
    public TextView networkSpeedText;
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
    public boolean portraitLocked;
    public RingProgressView talkProgress;
    public int[] reviewHandles;
    public WindowManager.LayoutParams windowParams;
    public ButtonCheck alarmButton;
    public BatteryView batteryView;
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
    public ChannelManager channelManager;
    public FishEyePlatformBean fishEyePlatform;
    public PanelListener panelListener;
    public boolean fishEyeSupported;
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
                        MonitorActivity.callShowDeviceDialog(MonitorActivity.this, 1, message);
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
                MonitorActivity.callShowDeviceDialog(MonitorActivity.this, 2, message);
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
                MonitorActivity.getVideoWindows(MonitorActivity.this)[0].setStatusListener(MonitorActivity.this.statusListener);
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
                    MonitorActivity.callShowDeviceDialog(MonitorActivity.this, 1, message);
                    return;
                }
                if (CacheUtils.isDoorBell(MonitorActivity.getWindowSizes(MonitorActivity.this)[0])) {
                    Toast.makeText(MonitorActivity.this.getApplicationContext(), FunSDK.TS("Wake_Up_DoorBell"),
                            Toast.LENGTH_SHORT).show();
                    MonitorActivity.this.finish();
                }
                return;
            }
            MonitorActivity.callShowDeviceDialog(MonitorActivity.this, 2, message);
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
            if (!MonitorActivity.callCheckPermissions(MonitorActivity.this, FunSDK.TS("No_Permission_RECORD_AUDIO"),
                    new String[]{"android.permission.RECORD_AUDIO"})) {
                MonitorActivity.getBottomFragment(MonitorActivity.this).stopTalkButton();
                return false;
            }
            try {
                // In duplex mode a press toggles talking on or off and the release changes no talk
                // state. In one-way mode talking lasts only while the finger is down and stops on
                // ACTION_UP or ACTION_CANCEL.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    MonitorActivity.getWindows(MonitorActivity.this)[MonitorActivity.getMultiWinLayout(MonitorActivity.this).getSelectedId()].setTouchEnabled(false);
                    if (CacheUtils.isDuplexMode(MonitorActivity.this, MonitorActivity.this.getDevId())) {
                        // Duplex press with no talk running: both first-mode buttons are set to 1,
                        // talk and audio are enabled on the selected window, and the talk gesture
                        // is switched off in the bottom fragment.
                        if (!MonitorActivity.getWindows(MonitorActivity.this)[MonitorActivity
                                .getMultiWinLayout(MonitorActivity.this).getSelectedId()].isDuplexTalking()) {
                            Log.d(MonitorActivity.getTag(), "\u53cc\u5411\u5bf9\u8bb2\u5f00\u542f");
                            MonitorActivity.getFirstModeButton(MonitorActivity.this).setBtnValue(1);
                            MonitorActivity.getFullFirstButton(MonitorActivity.this).setBtnValue(1);
                            MonitorActivity.getWindows(MonitorActivity.this)[MonitorActivity
                                    .getMultiWinLayout(MonitorActivity.this).getSelectedId()].setTalkEnabled(true);
                            MonitorActivity.getBottomFragment(MonitorActivity.this).setTalkGestureEnabled(false);
                            MonitorActivity.getBottomFragment(MonitorActivity.this).resetTalkButton();
                            MonitorActivity.getWindows(MonitorActivity.this)[MonitorActivity
                                    .getMultiWinLayout(MonitorActivity.this).getSelectedId()].setAudioEnabled(true);
                            MonitorActivity.getFullTalkButton(MonitorActivity.this).setBtnValue(1);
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
                            Log.d(MonitorActivity.getTag(), "\u53cc\u5411\u5bf9\u8bb2\u5173\u95ed");
                            MonitorActivity.getBottomFragment(MonitorActivity.this).stopTalkButton();
                            MonitorActivity.getWindows(MonitorActivity.this)[MonitorActivity
                                    .getMultiWinLayout(MonitorActivity.this).getSelectedId()].setAudioEnabled(false);
                            MonitorActivity.getFullTalkButton(MonitorActivity.this).setBtnValue(0);
                        }
                    } else {
                        // One-way press: the talk button playback is stopped before the buttons
                        // change, and the first-mode buttons go to 0 while the finger is held.
                        MonitorActivity.getWindows(MonitorActivity.this)[MonitorActivity
                                .getMultiWinLayout(MonitorActivity.this).getSelectedId()].stopTalkButtonPlay();
                        Log.d(MonitorActivity.getTag(), "\u5355\u5411\u5bf9\u8bb2\u5f00\u542f");
                        MonitorActivity.getFirstModeButton(MonitorActivity.this).setBtnValue(0);
                        MonitorActivity.getFullFirstButton(MonitorActivity.this).setBtnValue(0);
                        MonitorActivity.getFullTalkButton(MonitorActivity.this).setBtnValue(1);
                    }
                    // Outside full screen the portrait layout is applied. In full screen the
                    // landscape layout is applied only when the current configuration is not
                    // already landscape.
                    if (!MonitorActivity.isFullScreen(MonitorActivity.this)) {
                        MonitorActivity.getOrientationHelper(MonitorActivity.this)
                                .setPortrait(MonitorActivity.this, true);
                    } else if (MonitorActivity.this.getResources().getConfiguration().orientation
                            != Configuration.ORIENTATION_LANDSCAPE) {
                        MonitorActivity.getOrientationHelper(MonitorActivity.this)
                                .setLandscape(MonitorActivity.this, true);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // The one-way release undoes the press in reverse. It stops talk, then
                    // disables audio, then releases audio, and puts the first-mode buttons back to
                    // 1.
                    if (!CacheUtils.isDuplexMode(MonitorActivity.this, MonitorActivity.this.getDevId())) {
                        Log.d(MonitorActivity.getTag(), "\u5355\u5411\u5bf9\u8bb2\u5173\u95ed");
                        MonitorActivity.getWindows(MonitorActivity.this)[MonitorActivity.getMultiWinLayout(MonitorActivity.this).getSelectedId()].setTouchEnabled(true);
                        MonitorActivity.getWindows(MonitorActivity.this)[MonitorActivity
                                .getMultiWinLayout(MonitorActivity.this).getSelectedId()].stopTalk();
                        MonitorActivity.getWindows(MonitorActivity.this)[MonitorActivity
                                .getMultiWinLayout(MonitorActivity.this).getSelectedId()].setAudioEnabled(false);
                        MonitorActivity.getWindows(MonitorActivity.this)[MonitorActivity
                                .getMultiWinLayout(MonitorActivity.this).getSelectedId()].releaseAudio();
                        MonitorActivity.getFirstModeButton(MonitorActivity.this).setBtnValue(1);
                        MonitorActivity.getFullFirstButton(MonitorActivity.this).setBtnValue(1);
                        MonitorActivity.getFullTalkButton(MonitorActivity.this).setBtnValue(0);
                    }
                    // The orientation layout is restored on every release, in both talk modes.
                    MonitorActivity.getOrientationHelper(MonitorActivity.this)
                            .enableAutoRotate(MonitorActivity.this);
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

    public static final String TAG2 = MonitorActivity.class.getSimpleName();
    // 多窗口
    public PlayWindow[] windows;
    public RelativeLayout previewLayout;
    // 鱼眼
    public FishEyeController cloudStorageInfo;
    public ButtonCheck btnFirstMode;
    public ImageView fishEyeIcon2;
    public PlayWindow focusedWindow;
    public ButtonCheck btnSecondMode;
    public RelativeLayout deviceLayout;
    public RingProgressView montageProgress;
    public ButtonCheck btnFullFirst;
    public ButtonCheck btnFullSecond;
    // 播放器
    public CloudSessionHelper[] playerArray;
    public boolean isRemote;
    public ButtonCheck btnTalk;
    public ButtonCheck btnPlay;
    public ButtonCheck btnFullScreen;
    public ButtonCheck btnFullSwitch;
    public ButtonCheck btnLight;
    public ButtonCheck btnSound;
    public TipView secondTipView;
    public ButtonCheck btnMirror;
    public MonitorPresenter presenter;
    public XTitleBar titleBar2;
    public TextView cloudStatusText;
    public ImageView snapshotIcon;
    public ImageView expandIcon;
    public ChannelManager ptzController;
    public int displayMode = 1;
    // 是否全屏
    public boolean isFullScreen = false;
    public final Handler mainHandler2 = new Handler();
    public boolean hasNotice = false;
    public int lastHeight = 0;
    public int layoutHeight = 0;
    public int channelIndex = -1;
    public boolean isCheck = false;
    public String selectedDeviceId = "";
    /**
     * Hides the notice bar. It is scheduled by showNoticeImage.
     */
    public Runnable hideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            MonitorActivity.getNoticeLayout(MonitorActivity.this).setVisibility(View.GONE);
        }
    };
	public LinearLayout controlPanel;
	public FishEyeController fishEyePanel; // 鱼眼控制面板
	public ImageSpinnerAdapter imageSpinnerAdapter;
	public DeviceSleepManager deviceManager;
	public boolean hasPendingSwitch;
	public CameraParamExBean cameraParam;
	public ButtonCheck btnAnchorLeft;
	public ButtonCheck btnAnchorRight;
	public int currentWindowIndex = 0;
    public FishEyeController playerHelper;
    public ChannelHelper alarmTimer;
    public ButtonCheck btnDirection;
    public ImageView ivSwitchIcon;

    public LensRequester fishEyeController;
    public ImageView fishEyeButton;
    public FishEyeController mLensPlayWindow;
    public PlayWindow curPlayWnd;
    public ButtonCheck btnFluency;
    public ButtonCheck btnPtz;
    public DoorLockFragment frag;
    public ButtonCheck btnFullScreenBar;
    public XTitleBar functionBar;
    public ImageView extraImageView;
    public FrameLayout extraLayout;
    /*Manage play, stop, savePicture, ChannelList*/
    public ExtraSpinner<Integer> mSpinner;
    public FishEyeHelper mediaController;
    public PanelListener eventListener;
    /** 4G signal icons, from no signal (level 0) to full (level 4). */
    public int[] signalLevelIcons = {R.drawable.ic_monitor_4g_signal_0, R.drawable.ic_monitor_4g_signal_1,
            R.drawable.ic_monitor_4g_signal_2, R.drawable.ic_monitor_4g_signal_3, R.drawable.ic_monitor_4g_signal_4};
    /** Wi-Fi signal icons, from no signal (level 0) to strong (level 4). */
    public int[] lensSettings = {R.drawable.device_wifi_none, R.drawable.device_wifi_weak_more,
            R.drawable.device_wifi_weak, R.drawable.device_wifi_general, R.drawable.device_wifi_strong};
    public boolean initialized;
    /**
     * Keyed by serial number. Read when a password change succeeds, to save the new local
     * credentials.
     */
    public HashMap<String, String> devicePasswords = new HashMap<>();
    public int wifiSignalIcon = 0;
    public boolean needReplay = true;
    /**
     * Stored per device on release while lenses exist, and reset to 0 when the extra layout is
     * closed by a press.
     */
    public int mLayoutType = 0;
    public ImageView panoramaModeIcon;
    public ButtonCheck btn_truncate_video;
    public ButtonCheck fluencyButton;
    public CheckBox btnAudioCheckBox;
    public MultiWinLayout mainWndLayout2;
    public Spinner windowModeSpinner;
    public ButtonCheck locRecordButton;
    public ButtonCheck clockButton_bottomright;
    public RingProgressView groupRing;
    public ButtonCheck secondModeButton;
    public ButtonCheck btnMute;
    public ButtonCheck buttonGallery;
    public ButtonCheck buttonPtzControl;
    public ButtonCheck buttonSdcard;
    public ButtonCheck btnPip;
    public ButtonCheck btnExtraTool;
    public ButtonCheck btnExtraOption;
    public ButtonCheck btnExtraAction;
    public FrameLayout controlFrame;
    public XMScaleSeekBar mainFishEyeSeekBar;
    public XMScaleVerticalSeekBar mainFishEyeVSeekbar;
    public FishEyePlatformBean fishEyePlatformBean;
    public ButtonCheck snapButton;
    public boolean controlLayoutHide;
    public ButtonCheck fullScreenExitButton;
    public String serialNumber = "";

	public ButtonCheck btnVoiceScr;

	public ButtonCheck btnDisplayMode;

	public ImageView ivIcon;

	public ImageView secondaryImageView;

	public ButtonCheck closeExtraButton;

	public boolean isLandscape;
    public ImageSpinnerAdapter deviceManager2;
    public NetworkChangeReceiver orientationObserver;
    public RotationObserver settingsObserver;
    public boolean isPortrait;
    public boolean hasLinkageTip;
    public FishEyeController fishEyeControl;
    public CameraParamExBean cameraParamExBean;
    public Handler talkHandler = new Handler();
    public ButtonCheck btnPlayState;
    public int recordState = 0;

    public String recordPath;
    public int currentLensSetting = 0;
    public ChannelHelper alertHelper;
    public boolean isPaused2 = false;
    public boolean splitSelectionPending = true;
    public ButtonCheck btnFluencyFull;
    public boolean callbackHandled = false;
    public boolean featuresChecked;
    public boolean fullScreen = false;
    public ButtonCheck btnFluencyAlt;

    /**
     * The static accessors below let the anonymous listeners reach fields and methods through an
     * explicit activity instance.
     */
    public static CloudSessionHelper[] getVideoWindows(MonitorActivity activity) {
        return activity.playerArray;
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

    /** The (sleeping) device of the first window woke up: that window plays it now. */
    public final void onDeviceAwake() {
        windows[0].startPlay();
    }

    /** The selected window took the updated entry of its device: its abilities are read again. */
    public final void onDeviceReady() {
        loadSystemFunction(deviceIds[multiWinLayout.getSelectedId()]);
    }

    /** A split slot without a device cannot be selected. */
    public final boolean isSplitWindowLocked(int index) {
        return index >= deviceIds.length || StringUtils.isStringNULL(deviceIds[index]);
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

    /**
     * These static accessors expose fields and methods to nested and anonymous classes and other
     * callers by passing the activity explicitly.
     */
    public static ArcProgressBar getArcProgressBar(MonitorActivity activity) {
        return activity.arcProgressBar;
    }

    public static ExtraSpinner getChannelSpinner(MonitorActivity activity) {
        return activity.channelSpinner;
    }

    public static boolean callIsFishEyeLens(MonitorActivity activity, String devId, int index) {
        return activity.isFishEyeLens(devId, index);
    }

    public static ButtonCheck getBtnSecondMode(MonitorActivity activity) {
        return activity.btnSecondMode;
    }

    public static boolean callHasSecondChannel(MonitorActivity activity) {
        return activity.hasSecondChannel();
    }

    public static void callShowDeviceDialog(MonitorActivity activity, int type, Message message) {
        activity.showDeviceLoginDialog(type, message);
    }

    public static ButtonCheck getBtnLight(MonitorActivity activity) {
        return activity.btnLight;
    }

    public static TipView getTipView(MonitorActivity activity) {
        return activity.tipView;
    }

    public static ButtonCheck getBtnSound(MonitorActivity activity) {
        return activity.btnSound;
    }

    public static ButtonCheck getBtnFullSecond(MonitorActivity activity) {
        return activity.btnFullSecond;
    }

    /**
     * Setters of this form return the value just assigned.
     */
    public static int setChannelIndex(MonitorActivity activity, int channelIndex) {
        activity.channelIndex = channelIndex;
        return channelIndex;
    }

    public static TipView getSecondTipView(MonitorActivity activity) {
        return activity.secondTipView;
    }

    public static CallBack getCallback(MonitorActivity activity) {
        return activity.wakeUpCallback;
    }

    public static String getFromActivity(MonitorActivity activity) {
        return activity.fromActivity;
    }

    public static void callRestoreNormalLayout(MonitorActivity activity) {
        activity.restoreNormalLayout();
    }

    /** The screen orientation manager (the same one as deviceManager). */
    public static DeviceSleepManager getOrientationHelper(MonitorActivity activity) {
        return activity.deviceManager;
    }

    public static CallBack getStorageInfoCallback(MonitorActivity activity) {
        return activity.storageCallback;
    }

    public static void callRegisterAllChannelCallbacks(MonitorActivity activity) {
        activity.registerAllChannelCallbacks();
    }

    public static boolean getIsCheck(MonitorActivity activity) {
        return activity.isCheck;
    }

    public static TextView getDisplayModeText(MonitorActivity activity) {
        return activity.displayModeText;
    }

    public static boolean setIsCheck(MonitorActivity activity, boolean value) {
        activity.isCheck = value;
        return value;
    }

    public static ButtonCheck getBtnFullScreen(MonitorActivity activity) {
        return activity.btnFullScreen;
    }

    public static ImageView getChargingIcon(MonitorActivity activity) {
        return activity.chargingIcon;
    }

    public static ButtonCheck getBtnFullSwitch(MonitorActivity activity) {
        return activity.btnFullSwitch;
    }

    public static void callRefreshViewLayout(MonitorActivity activity) {
        activity.refreshViewLayout();
    }

    public static int[] getDevTypes(MonitorActivity activity) {
        return activity.devTypes;
    }

    public static RingProgressView getMontageProgress(MonitorActivity activity) {
        return activity.montageProgress;
    }

    public static void callOpenActivity(MonitorActivity activity, Class cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static Handler getHandler(MonitorActivity activity) {
        return activity.handler;
    }

    public static String getTag() {
        return TAG2;
    }

    public static MonitorBottomFragment getBottomFragment(MonitorActivity activity) {
        return activity.bottomFragment;
    }

    public static ButtonCheck getBtnFirstMode(MonitorActivity activity) {
        return activity.btnFirstMode;
    }

    public static ButtonCheck getBtnFullFirst(MonitorActivity activity) {
        return activity.btnFullFirst;
    }

    public static RelativeLayout getDeviceLayout(MonitorActivity activity) {
        return activity.deviceLayout;
    }

    public static boolean getIsFullScreen(MonitorActivity activity) {
        return activity.isFullScreen;
    }

    public static boolean setFullScreen(MonitorActivity activity, boolean isFullScreen) {
        activity.isFullScreen = isFullScreen;
        return isFullScreen;
    }

    public static boolean getExtraViewClosed(MonitorActivity activity) {
        return activity.extraViewClosed;
    }

    public static boolean setExtraViewClosed(MonitorActivity activity, boolean value) {
        activity.extraViewClosed = value;
        return value;
    }

    public static TextView getNameText(MonitorActivity activity) {
        return activity.nameText;
    }

    public static PlayWindow getFocusedWindow(MonitorActivity activity) {
        return activity.focusedWindow;
    }

    public static boolean callCheckPermissions(MonitorActivity activity, String tip, String[] permissions) {
        return activity.checkPermissions(tip, permissions);
    }

    public static ChannelManager getPtzController(MonitorActivity activity) {
        return activity.ptzController;
    }

    public static ButtonCheck getBtnTalk(MonitorActivity activity) {
        return activity.btnTalk;
    }

    public static String setSelectedDeviceId(MonitorActivity activity, String selectedDeviceId) {
        activity.selectedDeviceId = selectedDeviceId;
        return selectedDeviceId;
    }

    public static LinearLayout getNoticeLayout(MonitorActivity activity) {
        return activity.noticeLayout;
    }

    public static boolean getIsRemote(MonitorActivity activity) {
        return activity.isRemote;
    }

    public static boolean setIsRemote(MonitorActivity activity, boolean value) {
        activity.isRemote = value;
        return value;
    }

    public static Map getChannelIndexMap(MonitorActivity activity) {
        return activity.channelIndexMap;
    }

    public static void callUpdateChannelButtons(MonitorActivity activity, PlayWindow window) {
        activity.updateChannelButtons(window);
    }

    public static void callModifyDevicePassword(MonitorActivity activity, String devId, String password) {
        activity.modifyDevicePassword(devId, password);
    }

    public static BatteryView getBatteryView(MonitorActivity activity) {
        return activity.batteryView;
    }

    public static void callSendIntelliAlarmCmd(MonitorActivity activity, boolean enabled) {
        activity.sendIntelliAlarmCmd(enabled);
    }

    public static DeviceSleepManager getDeviceManager(MonitorActivity activity) {
        return activity.deviceManager;
    }

    public static MultiWinLayout accessMultiWinLayout(MonitorActivity activity) {
        return activity.multiWinLayout;
    }

    public static PlayWindow[] accessWindows(MonitorActivity activity) {
        return activity.windows;
    }

    public static PlayWindow[] getPlayWindows(MonitorActivity activity) {
        return activity.windows;
    }

    public static String[] accessDeviceIds(MonitorActivity activity) {
        return activity.deviceIds;
    }

    public static LensRequester accessFishEyeController(MonitorActivity activity) {
        return activity.fishEyeController;
    }

    /** The user is dragging a zoom bar: the overlay does not pop up under the finger. */
    public static boolean accessIsZoomLocked(MonitorActivity activity) {
        return activity.scaleSeekBar.isDragging() || activity.verticalSeekBar.isDragging();
    }

    public static boolean accessIsScaleShown(MonitorActivity activity) {
        return activity.scaleShown;
    }

    public static void accessSetScaleShown(MonitorActivity activity, boolean shown) {
        activity.scaleShown = shown;
    }

    public static TextView accessScaleView(MonitorActivity activity) {
        return activity.scaleView;
    }

    public static ImageView accessScaleIcon(MonitorActivity activity) {
        return activity.scaleIcon;
    }

    /** times is the zoom above 1x as the lens frame reports it: 4 shows "5.0X". */
    public static void accessShowScaleTimes(MonitorActivity activity, float times) {
        activity.scaleView.setText(String.format(java.util.Locale.US, "%.1fX", times + 1));
    }

    /** The zoom bars of the orientation shown come up with the overlay. */
    public static void accessShowScaleControls(MonitorActivity activity) {
        if (activity.isFullScreen) {
            activity.verticalSeekBar.setVisibility(View.VISIBLE);
        } else {
            activity.scaleSeekBar.setVisibility(View.VISIBLE);
        }
    }

    public static void accessHideScaleControls(MonitorActivity activity) {
        activity.scaleSeekBar.setVisibility(View.GONE);
        activity.verticalSeekBar.setVisibility(View.GONE);
        activity.setViewVisibility2(R.id.view_cover, View.GONE);
    }

    /** 0: not zoomed in (plain icon), other values: zoomed in (selected icon). */
    public static void accessSetScaleState(MonitorActivity activity, int state) {
        activity.scaleIcon.setImageResource(state == 0 ? R.drawable.ic_zoom_in_nor : R.drawable.ic_zoom_in_sel);
    }

    public static void accessSetAlarmRunning(MonitorActivity activity, boolean running) {
        activity.alarmRunning = running;
    }

    public static CheckBox accessAlarmSwitch(MonitorActivity activity) {
        return activity.autoCheck;
    }

    public static XMScaleSeekBar accessScaleSeekBar(MonitorActivity activity) {
        return activity.scaleSeekBar;
    }

    public static ButtonCheck accessPtzButton(MonitorActivity activity) {
        return activity.ptzButton;
    }

    public static ButtonCheck accessAudioButton(MonitorActivity activity) {
        return activity.audioButton;
    }

    public static ButtonCheck accessBtnAudio(MonitorActivity activity) {
        return activity.btnAudio;
    }

    public static ButtonCheck accessBtnDirection(MonitorActivity activity) {
        return activity.btnDirection;
    }

    public static ArcProgressBar accessArcProgressBar(MonitorActivity activity) {
        return activity.arcProgressBar;
    }

    public static ButtonCheck accessAlarmStateButton(MonitorActivity activity) {
        return activity.alarmButton;
    }

    public static ChannelHelper accessAlarmTimer(MonitorActivity activity) {
        return activity.alarmTimer;
    }

    public static int[] getWindowSizes(MonitorActivity activity) {
        return activity.devTypes;
    }

    public static int[] getWndSizes(MonitorActivity activity) {
        return activity.devTypes;
    }

    public static ButtonCheck getFirstModeButton(MonitorActivity activity) {
        return activity.btnFirstMode;
    }

    public static ButtonCheck getFullFirstButton(MonitorActivity activity) {
        return activity.btnFullFirst;
    }

    public static ButtonCheck getFullSecondButton(MonitorActivity activity) {
        return activity.btnFullSecond;
    }

    public static ButtonCheck getSecondModeButton(MonitorActivity activity) {
        return activity.btnSecondMode;
    }

    public static CheckBox getAudioCheckBox(MonitorActivity activity) {
        return activity.audioCheckBox;
    }

    public static ButtonCheck getRecordToggle(MonitorActivity activity) {
        return activity.btnRecord;
    }

    public static RingProgressView getPrimaryRing(MonitorActivity activity) {
        return activity.montageProgress;
    }

    public static TextView getSpeedLabel(MonitorActivity activity) {
        return activity.networkSpeedText;
    }

    public static View getPipContainer(MonitorActivity activity) {
        return activity.pipView;
    }

    public static Handler getMainHandler(MonitorActivity activity) {
        return activity.mainHandler;
    }

    public static Handler getUiHandler(MonitorActivity activity) {
        return activity.handler;
    }

    public static CallBack getMainCallback(MonitorActivity activity) {
        return activity.wakeUpCallback;
    }

    public static boolean isFullScreen(MonitorActivity activity) {
        return activity.isFullScreen;
    }

    public static boolean isTalking(MonitorActivity activity) {
        return activity.isTalking;
    }

    public static TextView getTitleText(MonitorActivity activity) {
        return activity.nameText;
    }

    public static boolean isFullScreenMode(MonitorActivity activity) {
        return activity.fullScreen;
    }

    public static String[] getSpinnerItems(MonitorActivity activity) {
        return activity.deviceIds;
    }

    public static ExtraSpinner<Integer> getPickerSpinner(MonitorActivity activity) {
        return activity.mSpinner;
    }

    /** Window index of each device id (the tag DeviceEventBus reports). */
    public static Map<String, Integer> getConfigMap(MonitorActivity activity) {
        return activity.channelIndexMap;
    }

    /** The password dialog of a player is shown for the split (four window) view. */
    @Override
    public boolean getDialogParam() {
        return displayMode == 4;
    }

    public static boolean accessHasSecondChannel(MonitorActivity activity) {
        return activity.hasSecondChannel();
    }

    public static boolean setTalking(MonitorActivity activity, boolean talking) {
        activity.isTalking = talking;
        return talking;
    }

    public static String setLastDeviceId(MonitorActivity activity, String devId) {
        activity.lastDevId = devId;
        return devId;
    }

    public static PlayWindow[] getWindows(MonitorActivity activity) {
        return activity.windows;
    }

    public static ButtonCheck getBtnMirror(MonitorActivity activity) {
        return activity.btnMirror;
    }

    @Override
    public void onNetSpeedResult(Message msg, MsgContent msgContent) {
        // Speed is shown only while a notice is active.
        if (!hasNotice) {
            return;
        }
        for (PlayWindow window : windows) {
            // Only the window whose player handle sent the message updates the text.
            if (msgContent.sender == window.getPlayerHandle()) {
                String[] s = msgContent.str.split(";");
                if (s.length == 2) {
                    // Keeps only the text after the first "=" in the second ";" field, e.g.
                    // "a=1;b=2048" gives "2048", shown as the formatted size plus "/S". Without
                    // "=" the whole field is used. Long.parseLong throws if that text is not a
                    // plain integer.
                    String value = s[1].substring(s[1].indexOf("=") + 1, s[1].length());
                    networkSpeedText.setText(FileUtils2.formatSize(Long.parseLong(value)) + "/S");
                }
            }
        }
    }

    public final void refreshDisplayMode(int index) {
        // Defaults to 1. Any stored value other than 0 is treated as 1 for the spinner and both
        // full-screen buttons.
        int mode = SharedPrefsHelper.getInstance(this).getInt("full_screen_display_mode", 1);

        splitSpinner.setSelection(mode == 0 ? 0 : 1, true);
        int buttonState = (mode == 0 ? 0 : 1);
        btnFullScreen.setBtnValue(buttonState);
        btnFullSwitch.setBtnValue(buttonState);
    }

    public final void enterFullScreen() {
        // Sizes are captured only on the first entry, so a repeated call cannot overwrite the
        // pre-full-screen values with full-screen ones. Note that lastHeight receives the width.
        if (!isFullScreen) {
            layoutHeight = multiWinLayout.getHeight();
            lastHeight = multiWinLayout.getWidth();
        }
        isFullScreen = true;
        // -2 is WRAP_CONTENT and 8388691 is Gravity.START | Gravity.BOTTOM, which pins the
        // fish-eye switcher to the bottom-start corner.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, 8388691);
        fishEyeView.setLayoutParams(params);
        ptzController.animateView(controlLayout,
                R.anim.bottom_in,
                R.anim.bottom_out);
        ptzController.animateView(titleBar2,
                R.anim.top_in,
                R.anim.top_out);
        ptzController.animateView(findViewById(R.id.rl_wnd_bottom_layout),
                R.anim.bottom_in,
                R.anim.bottom_out);
        findViewById(R.id.ll_function).setVisibility(View.GONE);
        titleBar.setVisibility(View.GONE);
        secondTipView.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        if (ballTelescopicLayout.getVisibility() == View.VISIBLE) {
            ptzController.animateView(bottomControlLayout,
                    R.anim.push_left_in,
                    R.anim.push_left_out);
            ballTelescopicLayout.setVisibility(View.INVISIBLE);
        }
        ptzController.dismiss();
        btnFullFirst.setBtnValue(btnFirstMode.getBtnValue());
        btnFullSecond.setBtnValue(btnSecondMode.getBtnValue());
        // -1 is MATCH_PARENT, so the preview fills the screen in both directions.
        previewLayoutParams.height = -1;
        previewLayoutParams.width = -1;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        btnRecord.setBtnValue(SharedPrefsHelper.getInstance(this).getInt("gsensor_switch", 0));
        refreshViewLayout();
        // G-sensor is enabled on every window only when the stored switch is exactly 1.
        if (SharedPrefsHelper.getInstance(getApplicationContext()).getInt("gsensor_switch", 0) == 1) {
            for (PlayWindow window : windows) {
                window.enableGSensor();
            }
        }

        // 获取画中画模式
        boolean isPipMode = SharedPrefsHelper.getInstance(this).getBoolean(
                "is_single_pip" +
                windows[multiWinLayout.getSelectedId()].getDevId() +
                windows[multiWinLayout.getSelectedId()].getChannelId(),
                false);
        // In full screen the PIP mode is set to 0 and every PIP control is hidden.
        if (isPipMode) {
            windows[multiWinLayout.getSelectedId()].setZoomMode(0);
            fishEyeIcon.setVisibility(View.GONE);
            closePipButton.setVisibility(View.GONE);
            setViewVisibility2(R.id.iv_close_pip, View.GONE);

            arcProgressBar.setVisibility(View.GONE);
        }
        // 更新视频布局大小
        updateVideoLayoutSize();
        bottomFragment.showNextPage();
        setViewVisibility2(R.id.ll_split_fun, View.INVISIBLE);

        // The vertical bar replaces the horizontal one only if the horizontal one was showing.
        if (scaleSeekBar.getVisibility() == View.VISIBLE) {
            scaleSeekBar.setVisibility(View.GONE);
            verticalSeekBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showNumberPicker(int minValue, int maxValue, boolean z) {
        // The isAdded guard stops the same DialogFragment from being shown twice. The range is
        // applied only on a fresh show.
        if (!numberPickDialog.isAdded()) {
            numberPickDialog.show(this.getSupportFragmentManager(), "mNumberPickDialog");
            numberPickDialog.setRange(minValue, maxValue, z);
        }
    }

    public final void closeFocusedWindow() {
        if (focusedWindow != null) {
            // Stop, release, then reset view. Skipped when no window has focus.
            focusedWindow.stop();
            focusedWindow.release();
            focusedWindow.resetView();
        }
    }

    public final void setGestureListener(final PlayWindow window) {
        window.setOnGestureListener(new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                // Runs only for windows flagged single-PIP, using the same "is_single_pip" + devId
                // + channelId key as enterFullScreen. Returning false leaves the scroll
                // unconsumed.
                if (SharedPrefsHelper.getInstance(MonitorActivity.this).getBoolean(
                        "is_single_pip" + window.getDevId() + window.getChannelId(),
                        false)) {
                    float scale = window.getScale();
                    if (!Float.isNaN(scale)) {
                        // Maps the PIP zoom scale to arc progress: scale 0 gives 100 and scale 0.5
                        // gives 150. The bar is only touched when the value changes.
                        int pro = (int) (scale * 100 + 100);
                        if (pro != getArcProgressBar(MonitorActivity.this).getProgress()) {
                            getArcProgressBar(MonitorActivity.this).setProgress(pro);
                        }
                        // The arc bar appears only outside full screen and while the close-PIP
                        // icon is hidden.
                        if (!isFullScreen &&
                                getViewVisibility(R.id.iv_close_pip) != View.VISIBLE) {
                            getArcProgressBar(MonitorActivity.this).setVisibility(View.VISIBLE);
                        }
                    } else {
                        getArcProgressBar(MonitorActivity.this).setProgress(100);
                        getArcProgressBar(MonitorActivity.this).setVisibility(View.GONE);
                    }
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return false;
            }
        });
    }

    @Override
    public void onDeviceEvent(String sourceId, int arg1, int arg2, int msg) {
        // When a record state is set but there is no file or recording has stopped, both progress
        // rings stop and the window's recording flag is cleared.
        if (windows[multiWinLayout.getSelectedId()].getRecordState() != 0) {
            if (windows[multiWinLayout.getSelectedId()].getRecordFile() == null
                    || !windows[multiWinLayout.getSelectedId()].isRecording()) {
                montageProgress.stopProgress();
                batteryRing.stopProgress();
                windows[multiWinLayout.getSelectedId()].setRecording(false);
            }
        }
        // Dispatches on the message code. Only 14, 0, 4 and 21 are acted on, and any other code
        // does nothing past the record check.
        if (msg == 14) {
            showNotPreviewTips(sourceId);
        } else if (msg == 0) {
            // Fish-eye and layout refresh happen only in display mode 1. The device callback is
            // registered for every code-0 message.
            if (displayMode == 1) {
                if (windows[multiWinLayout.getSelectedId()].isFishEye()) {
                    // 不是展开鱼眼菜单时，才更新模式
                    if (!fishEyeView.isMenuShown()) {
                        fishEyeView.refreshSelection();
                    }
                    splitSpinner.setSelection(0, true);
                } else if (windows[multiWinLayout.getSelectedId()].isFish180()) {
                    if (!fishEyeView.isMenuShown()) {
                        fishEyeView.setFish180Expanded(windows[multiWinLayout.getSelectedId()].getDisplayMode() == 5);
                    }
                }
                refreshViewLayout();
            }
            registerDeviceCallback(sourceId);
        } else if (msg == 4) {
            // Only the first player is refreshed, and only when the array exists, is non-empty and
            // that slot is non-null. An awake device is not woken again: each start passes through
            // state 4, and the wake-up answer starts the window again.
            if (playerArray != null && playerArray.length > 0 && playerArray[0] != null && !playerArray[0].isAwake()) {
                playerArray[0].refresh();
            }
        } else if (msg == 21) {
            checkCellularTraffic(sourceId, this);
        }
    }

    public final void resetWindows() {
        montageProgress.stopProgress();
        batteryRing.stopProgress();

        btnFirstMode.setBtnValue(0);
        btnFullFirst.setBtnValue(0);
        for (PlayWindow window : windows) {
            // Every window drops its recording flag and view state. The focused window is reset
            // separately because it may not be in the array.
            window.setRecording(false);
            window.resetView();
        }
        cloudStorageInfo.reset();
        if (focusedWindow != null) {
            focusedWindow.resetView();
        }
    }

    public final void showOptionDialog() {
        final LinearLayout container = new LinearLayout(this);
        // The panel is attached only when the selected window has one. The dialog is still shown,
        // possibly empty.
        if (windows[multiWinLayout.getSelectedId()].getExtraFunction() != null) {
            windows[multiWinLayout.getSelectedId()].getExtraFunction().bindActivity(this);
            windows[multiWinLayout.getSelectedId()].getExtraFunction().bindListener(this);
            windows[multiWinLayout.getSelectedId()].getExtraFunction().attachTo(container, null, windows[multiWinLayout.getSelectedId()].getChannel());
        }
        // 对话框高度不超过屏幕高度的70%
        container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int h = container.getHeight();
                float f = CommonUtils.getScreenHeight(MonitorActivity.this) * 0.7f;
                if (h >= f) {
                    container.getLayoutParams().height = (int) f;
                }
            }
        });

        alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Child views are removed on dismiss so the panel can be attached to a new
                // container next time.
                if (container.getChildCount() > 0) container.removeAllViews();
                getAudioCheckBox(MonitorActivity.this).setChecked(false);
                getRecordToggle(MonitorActivity.this).setBtnValue(0);
            }
        });
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

        Window window = alertDialog.getWindow();

        // The content is set after show(), because show() builds the AlertDialog's own layout and
        // would replace a view set earlier.
        window.setContentView(container);
        window.setBackgroundDrawableResource(R.color.transparent);
        // Marks the fish-eye button as active while the option dialog is open.
        btnFishEye.setBtnValue(1);
    }

    @Override
    public void onDeviceUpdated() {
        // Nothing is bound when the selected slot has no device id.
        if (StringUtils.isStringNULL(deviceIds[multiWinLayout.getSelectedId()])) {
            return;
        }

        // onDeviceReady runs only when binding returns a non-null result.
        if (windows[multiWinLayout.getSelectedId()].bindDevice(MyApplication.getDevice(deviceIds[multiWinLayout.getSelectedId()])) != null) {
            onDeviceReady();
        }
    }

    @Override
    public PlayWindow getSelectedWindow() {
        return windows[multiWinLayout.getSelectedId()];
    }

    public Animation createBlinkAnimation(final View view) {
        // Fades from full to half opacity over 300 ms. The view is made visible at the start and
        // GONE at the end.
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.5f);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setDuration(300);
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

    public final void refreshCloudState() {
        // Without modify-config permission only the shelter option is disabled. Visibility of the
        // other views is left as it is.
        if (!DataCenter.getInstance().hasModifyConfigPermission(deviceIds[multiWinLayout.getSelectedId()])) {
            bottomFragment.setShelterEnabled(false);
        } else {
            if (audioCheckBox.getVisibility() != View.VISIBLE) {
                audioCheckBox.setVisibility(View.VISIBLE);
            }
            audioCheckBox.setChecked(false);
            bottomFragment.setShelterEnabled(true);
            if (btnFishEye.getVisibility() != View.VISIBLE) {
                btnFishEye.setVisibility(View.VISIBLE);
            }
        }
    }

    // 决定主辅码流
    public final int resolveStreamType(final String devId, int devType, int channel) {
        if (FunSDK.DevIsSearched(devId, ByteCodec.pack(new SDK_CONFIG_NET_COMMON_V2())) == 1) {
            return 0;
        }
        if (SharedPrefsHelper.getInstance(this).getBoolean("is_fish" + devId + channel, false) ||
                SharedPrefsHelper.getInstance(this).getBoolean("is_single_pip" + devId + channel, false) ||
                SharedPrefsHelper.getInstance(this).getBoolean("SupportScaleTwoLens" + devId, false) ||
                devType == 10 || devType == 9 || devType == 17) {
            if (StringUtils.contrast(FeatureFlags.getString(this, "STREAM_TYPE_IN_LAN"), "Main")) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }

    public final void showNoticeImage(boolean isUpload, String token, String devId) {
        if (token != null) {
            setViewVisibility2(R.id.fl_show_notice_img, View.VISIBLE);
            setViewVisibility2(R.id.iv_show_play_btn, isUpload ? View.VISIBLE : View.GONE);
            ImageLoader.load(this, expandIcon, token);
            UploadManager.instance.checkCloudAndUpload(this, isUpload, new File(token));
        } else {
            // Without a token the notice frame is still shown, but no image is loaded and nothing
            // is uploaded.
            setViewVisibility2(R.id.fl_show_notice_img, View.VISIBLE);
        }
        cloudStatusText.setText(FunSDK.TS(CloudMemberData.canUploadFile(token) ? "TR_CLOUD_Is_Synchronized_Cloud" : "TR_CLOUD_Not_Synchronized_Cloud"));
        noticeLayout.setVisibility(View.VISIBLE);
        // Removing the pending hide first makes each call restart the 5-second timer, so an
        // earlier call cannot hide a newer notice early.
        mainHandler2.removeCallbacks(hideLoadingRunnable);
        mainHandler2.postDelayed(hideLoadingRunnable, 5 * 1000);
    }

    @Override
    public void onLensScaleUpdated(String devSN, ArrayList<Float> lensList) {
        refreshLensScale(devSN);
    }

	@Override
	public void onResultCode(int resultCode) {
		registerAllChannelCallbacks();

		switch (resultCode) {
			case R.id.fl_show_notice_img:
				// lensWidth 1 shares a file, 2 shares a video, and any other value does nothing.
				if (lensWidth == 1) {
					ShareHelper.getInstance(MonitorActivity.this).shareFile(this.currentDevId);
				}

				if (lensWidth == 2) {
					ShareHelper.getInstance(MonitorActivity.this).shareVideo(this.currentDevId);
				}
				break;
			case R.id.low_lux:
				if (this.cameraParam == null) {
					break;
				}
				// Toggles LowLuxMode between 0 and 1 and updates the icon before the whole bean is
				// sent as "Camera.ParamEx" for the current channel.
				if (this.cameraParam.LowLuxMode == 1) {
					this.cameraParam.LowLuxMode = 0;
					this.lowLuxButton.setBackgroundResource(R.drawable.starlight_nor);
				} else {
					this.cameraParam.LowLuxMode = 1;
					this.lowLuxButton.setBackgroundResource(R.drawable.starlight_sel);
				}

				FunSDK.DevSetConfigByJson(getFunSdkUserId(), this.getDevId(), "Camera.ParamEx", HandleConfigData.getSendData(HandleConfigData.getFullName("Camera.ParamEx", 0), "0x01", this.cameraParam), DataCenter.getInstance().getChannelIndex(), 8000, 1010);
				break;
			case R.id.monitor_montage:
			case R.id.monitor_montage_scr:
				this.toggleRecording();
				break;
			case R.id.show_panorama:
				// Once the panorama has been shown, the button only toggles its visibility.
				if (this.panoramaView.isPanoramaShown()) {
					this.panoramaView.setVisibility(this.panoramaView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				} else {
					// Does not open the panoramic PTZ screen again while more than one run is
					// counted for this icon.
					if (WhiteListManager.getInstance().getRunningCount(this, this.panoramaIcon.hashCode()) > 1) {
						return;
					}

					startActivity(new Intent(this, PanoramicPTZActivity.class));
				}
				break;
			case R.id.tip_view:
			case R.id.tip_view_src:
				DeviceEventBus.getInstance().handleTip(windows[multiWinLayout.getSelectedId()].getDeviceId());
				break;
			default:
				break;
		}
	}
	
	public final PlayWindow getChannelWindow(int index) {
		// Returns null when windows is unset or index is at or past its length.
		return windows != null && windows.length > index ? windows[index] : null;
	}
	
	public final void enterExtraMode() {
		// Does nothing for devices without lenses or with lens type 9.
		if (this.fishEyeController.getLensCount() <= 0 || isLensType9()) {
			return;
		}
		
		this.fishEyeController.requestZoom(this.deviceIds[this.multiWinLayout.getSelectedId()], 0, this.scaleSeekBar.getProgress(), -1, 2);
		this.fishEyeIcon.setVisibility(View.VISIBLE);
		this.fishEyeIcon.setImageResource(R.drawable.icon_normal_mode);
		this.controlPanel.setVisibility(View.GONE);
		this.setViewVisibility2(R.id.fl_extra_layout, View.VISIBLE);
		this.updateVideoLayoutSize();
		this.btnAnchorLeft.setVisibility(View.GONE);
		this.btnAnchorRight.setVisibility(View.GONE);
		// A lens index of -1 means none is selected, so the spinner falls back to 0.
		if (this.fishEyeController.getLensIndex() != -1) {
			this.channelSpinner.setValue(this.fishEyeController.getLensIndex());
		} else {
			this.channelSpinner.setValue(0);
		}
		
		this.fishEyePanel.reset();
		this.fishEyePanel.setPanelVisible(true);
		this.fishEyePanel.setTouchEnabled(true);
		this.closePipButton.setBtnValue(1);
		// Layout modes: 0 normal, 1 extra fish-eye layout, 2 two windows.
		currentLayoutMode = 1;
	}
	
	@Override
	public void updateButtonStates() {
		// Hiding the intercom also ends any dual talk.
		if (this.bottomFragment.isIntercomVisible()) {
			this.btnPtzRight.setBtnValue(1);
		} else {
			this.btnPtzRight.setBtnValue(0);
			this.closeDoubleTalk();
		}

		if (this.bottomFragment.isPtzVisible()) {
			this.btnPtzDown.setBtnValue(1);
		} else {
			this.btnPtzDown.setBtnValue(0);
		}
		// This only ever checks the box and never clears it.
		if (this.bottomFragment.isLightAlarmPopupShowing()) {
			this.audioCheckBox.setChecked(true);
		}
	}
	
	public final void loadUserInfo() {
		UserInfoManager loader = UserInfoManager.getInstance(MonitorActivity.this);
		loader.setCallback(new UserInfoManager.Callback() {

			@Override
			public void onUserInfo(XMUserInfoBean userInfo) {
				// A null result is ignored.
				if (userInfo != null) {
					MonitorActivity.setLastDeviceId(MonitorActivity.this, userInfo.getUserId());
				}
			}
		});
		loader.requestUserInfo();
	}
	
	public final void showSecondaryButton() {
		this.btnPtzDown.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void reloadDevice(String devId) {
		// The full device lists travel with the chosen id, and this screen finishes so it does not
		// stay on the back stack.
		Intent intent = new Intent(this, NotPreviewActivity.class);
		intent.putExtra("devIds", this.deviceIds);
		intent.putExtra("devTypes", this.devTypes);
		intent.putExtra("devId", devId);
		DataCenter.getInstance().setCurrentDevId(devId);
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean isSingleWindow() {
		return this.displayMode == 1;
	}
	
	public final int getVideoScaleMode(String deviceId) {
		// Returns 0 when "video_scale" plus the device id is true. It defaults to 1 when the
		// preference is unset.
		return SharedPrefsHelper.getPrefs(MonitorActivity.this).getBoolean("video_scale" + deviceId, false) ? 0 : 1;
	}
	
	public final void enterTwoWindowMode() {
		if (this.fishEyeController.getLensCount() > 0) {
			this.fishEyeController.requestZoom(this.deviceIds[multiWinLayout.getSelectedId()], 0, this.scaleSeekBar.getProgress(), -1, 2);
			this.fishEyeController.requestLens(this.deviceIds[multiWinLayout.getSelectedId()], 0, 1, -1);
			this.deviceManager.setPortrait(this, true);
			this.fishEyeIcon.setVisibility(View.VISIBLE);
			this.fishEyeIcon.setImageResource(R.drawable.icon_normal_mode);
			this.controlPanel.setVisibility(View.GONE);
			this.multiWinLayout.setSupportPTZ(false);
			this.multiWinLayout.setSupportDoubleClick(false);
			this.bottomBar.setVisibility(View.VISIBLE);
			this.initPipWindow();
			AbstractVideoPlayer selectedPlayer = this.windows[this.multiWinLayout.getSelectedId()];
			// The selected player is muted and the Wi-Fi icon set only when currentWindowIndex is
			// not 0.
			if (selectedPlayer != null && this.currentWindowIndex != 0) {
				this.focusedWindow.setWiFiSignalIcon(this.currentWindowIndex);
				selectedPlayer.turnSoundOff();
			}
			
			this.focusedWindow.refreshView();
			this.windows[multiWinLayout.getSelectedId()].setViewTransform(1.7777778F, 1, CommonUtils.getDisplayWidth(this), CommonUtils.getDisplayHeight(this));
			// Height for two 16:9 panes. The cast truncates before doubling, so a lastHeight of
			// 1080 gives 1080 / 1.7777778 = 607.5, then 607, then 1214.
			this.previewLayoutParams.height = (int) ((float) this.lastHeight / 1.7777778F) * 2;
			this.setViewVisibility2(R.id.ll_split_fun, View.GONE);
			this.networkSpeedText.setVisibility(View.GONE);
			this.btnAnchorLeft.setVisibility(View.GONE);
			this.btnAnchorRight.setVisibility(View.GONE);
		}
		
		// This part runs even when the device has no fish-eye lenses, and the layout mode is set
		// to 2 either way.
		if (this.bottomFragment != null) {
			this.bottomFragment.refreshFunctionList();
			// Space left under the title bar after two panes of screenWidth / aspectRatio each.
			// With the default 4:3 ratio and a 1080 px width, each pane is 810 px and both take
			// 1620 px. Below 140 dp the secondary PTZ button is hidden.
			int bottomHeightDp = CommonUtils.px2dp(this, (int) (CommonUtils.getScreenHeight(this) - this.getResources().getDimension(R.dimen.title_height) - this.screenWidth / this.aspectRatio * 2));
			Log.d(TAG2, "showTwoWnd: bottomheight" + bottomHeightDp + "dp");
			if (bottomHeightDp < 140) {
				this.hideSecondaryButton();
			}
		}

		currentLayoutMode = 2;
	}
	
	public final void exitExtraLayout() {
		if (this.fishEyeController.getLensCount() > 0 && !this.isLensType9()) {
			this.fishEyeController.requestZoom(this.deviceIds[this.multiWinLayout.getSelectedId()], 0, this.scaleSeekBar.getProgress(), -1, 1);
			this.fishEyePanel.release();
			this.setViewVisibility2(R.id.fl_extra_layout, View.GONE);
			this.setViewVisibility2(R.id.view_cover, View.GONE);
			this.channelSpinner.setVisibility(View.GONE);
			this.btnAnchorLeft.setVisibility(View.VISIBLE);
			this.btnAnchorRight.setVisibility(View.VISIBLE);
			this.fishEyeIcon.setVisibility(View.VISIBLE);
			this.fishEyeIcon.setImageResource(R.drawable.ic_show_pip);
			this.controlPanel.setVisibility(View.GONE);
			this.closePipButton.setBtnValue(0);
		}
	}
	
	public final void switchWindowMode() {
		// A single device cannot be shown in the grid, so only a toast is shown.
		if (this.deviceIds.length == 1) {
			Toast toast = Toast.makeText(this.getApplication(), FunSDK.TS("Direct_Link_Not_Support"), Toast.LENGTH_SHORT);
			toast.show();
		} else {
			// The fish-eye view and all players are torn down before the mode changes, and
			// addSwitchFishEyeView below adds the view back.
			this.windowContainer.removeView(this.fishEyeView);
			this.stopChannelPlayers();
			this.resetWindows();
			if (this.displayMode == 1) {
				// The tip is shown once, on the first switch to the grid, and the flag is then
				// cleared.
				if (SharedPrefsHelper.getPrefs(MonitorActivity.this).getBoolean("trans_tip", true)) {
					Toast tipToast = Toast.makeText(MonitorActivity.this, FunSDK.TS("trans_tip"), Toast.LENGTH_LONG);
					tipToast.setMargin(0.0F, 0.15F);
					tipToast.show();
					SharedPrefsHelper.getPrefs(MonitorActivity.this).putBoolean("trans_tip", false);
				}

				this.displayMode = 4;
				this.ptzController.refresh();
				this.bottomFragment.showNextPage();
				if (this.hasNotice) {
					this.networkSpeedText.setVisibility(View.GONE);
				}

				if (this.panoramaIcon.getVisibility() == View.VISIBLE) {
					this.panoramaIcon.setVisibility(View.GONE);
				}

				if (this.panoramaView.getVisibility() == View.VISIBLE) {
					this.panoramaView.setVisibility(View.GONE);
				}

				// Leaving the extra fish-eye layout is required in grid mode, and layout mode 0
				// records that.
				if (this.findViewById(R.id.fl_extra_layout).getVisibility() == View.VISIBLE) {
					this.exitExtraLayout();
					currentLayoutMode = 0;
				}
			} else {
				if (this.hasNotice) {
					this.networkSpeedText.setVisibility(View.VISIBLE);
				}

				this.displayMode = 1;
				this.ptzController.refresh();
				// The panorama icon and view appear only when the device is stored as supporting
				// panoramic PTZ and the user may modify its config.
				if (SharedPrefsHelper.getPrefs(MonitorActivity.this).getBoolean("is_support_panoramicPTZ" + this.getDevId(), false) && DataCenter.getInstance().hasModifyConfigPermission(getDevId())) {
					this.panoramaIcon.setVisibility(View.VISIBLE);
				} else {
					this.panoramaIcon.setVisibility(View.GONE);
				}

				if (SharedPrefsHelper.getPrefs(MonitorActivity.this).getBoolean("is_support_panoramicPTZ" + this.getDevId(), false) && DataCenter.getInstance().hasModifyConfigPermission(getDevId())) {
					this.panoramaView.setVisibility(View.VISIBLE);
				} else {
					this.panoramaView.setVisibility(View.GONE);
				}
			}

			// The view count is set from the new displayMode before the windows are rebuilt and
			// flagged below.
			this.multiWinLayout.setViewCount(this.displayMode);
			this.setupWindows();
			PlayWindow[] allWindows = this.windows;
			int count = allWindows.length;

			for (int i = 0; i < count; ++i) {
				AbstractVideoPlayer player = allWindows[i];
				if (this.displayMode == 4) {
					player.setSingleWindow(false);
				} else {
					player.setSingleWindow(true);
				}
			}

			this.initSwitchFishEyeView();
			this.refreshWindowsExcept(-1);
			// In full screen the full-screen layout is applied again instead of the normal display
			// mode.
			if (!this.isFullScreen) {
				this.refreshDisplayMode(this.multiWinLayout.getSelectedId());
			}

			if (this.isFullScreen) {
				this.enterFullScreen();
			}

			this.bottomFragment.changeDevice(this.deviceIds[this.multiWinLayout.getSelectedId()]);
			this.refreshViewLayout();
			this.updateTitleBar(this.multiWinLayout.getSelectedId());
			this.selectDevice(this.multiWinLayout.getSelectedId());
		}
	}
	
	@Override
	public void onPlayResult(String devId, boolean success) {
		if (success) {
			try {
				// A devId missing from the map throws on unboxing, and the catch below absorbs it.
				int channelIdx = this.channelIndexMap.get(devId);
				if (channelIdx < windows.length) {
					System.out.println("playHandle:" + windows[channelIdx].getPlayHandleId());
				}

				// A switch queued before playback started runs once, on the first successful play
				// result, and is then cleared.
				if (this.hasPendingSwitch) {
					this.getSessionHelper().reset();
					this.toggleHdMode();
					this.hasPendingSwitch = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public final void hideSecondaryButton() {
		this.btnPtzDown.setVisibility(View.GONE);
		this.bottomFragment.showPtzPanel(false);
	}
	
	public final void stopChannelPlayers() {
		if (this.playerArray == null) {
			return;
		}
		
		// Every other player is stopped, but the selected one is kept alive. All slots are nulled
		// either way, so a second call does nothing.
		for(int i = 0; i < this.playerArray.length; ++i) {
			CloudSessionHelper helper = this.playerArray[i];
			if (helper != null) {
				if (i != multiWinLayout.getSelectedId()) {
					helper.stop();
				} else {
					helper.keepAlive();
				}
				this.playerArray[i] = null;
			}
		}
	}

    @Override
    public void onFishEyeFrame(final PlayerInfo info, SDK_FishEyeFrame fishEyeFrame) {
        if (fishEyeFrame instanceof MultiLensParam) {
            final MultiLensParam multiLensParam = (MultiLensParam) fishEyeFrame;

            // Stream type 0 reads the main-sensor count and 1 reads the extra count. Any other
            // type yields 0, which also becomes the step length below.
            int sensorExtra;
            // 获取当前通道码流是主码流还是子码流
            if (info.streamType == 0) {
                sensorExtra = multiLensParam.st_1_sensorMain;
            } else if (info.streamType == 1) {
                // 辅摄像头数量
                sensorExtra = multiLensParam.st_2_sensorExtra;
            } else {
                sensorExtra = 0;
            }

            float scale = multiLensParam.st_4_times;

            AbstractVideoPlayer mAbstractVideoPlayer = null;

            //获取到当前鱼眼的上下文，不一定是当前窗口
            for (PlayWindow mPlayWindow : windows) {
                // The frame may belong to any window, so it is matched by player id. With no match
                // the frame is dropped before any preference or controller change.
                if (mPlayWindow.getPlayerId() == info.playerId) {
                    mAbstractVideoPlayer = mPlayWindow;
                    break;
                }
            }

            if (mAbstractVideoPlayer == null) return;

            // The scale is stored only for frames matching the window's lens mode, so reports for
            // the other lens do not overwrite it.
            if (multiLensParam.st_3_scaleStream == mAbstractVideoPlayer.getLensMode()) {
                SharedPrefsHelper.getInstance(this).setFloat("last_change_scale_times" + mAbstractVideoPlayer.getDeviceId(), multiLensParam.st_4_times);
            }

            fishEyeController.setSensorValue(sensorExtra);
            if (fishEyeController.getSensorInfo() != null) {
                if (sensorExtra > 0) {
                    // When sensorExtra is positive, the X limit is shared across sensors. For
                    // example, limit 3 with 2 sensors gives (3 + 1) / 2 = 2. Zero or negative
                    // counts take the Y limit plus one and never divide.
                    mAbstractVideoPlayer.setMaxScale((fishEyeController.getMaxZoom() + 1) / sensorExtra);
                } else {
                    mAbstractVideoPlayer.setMaxScale(fishEyeController.getMaxZoom() + 1);
                }
            }

            boolean isSupportTwoLens = SharedPrefsHelper.getInstance(this).getBoolean("SupportScaleTwoLens" + info.deviceId, false);
            boolean isSupportThreeLens = SharedPrefsHelper.getInstance(this).getBoolean("SupportScaleThreeLens" + info.deviceId, false);
            boolean isSupportSensorLen = SharedPrefsHelper.getInstance(this).getBoolean("MultiLensTwoSensor" + info.deviceId, false);
            boolean isThreeSensorLen = SharedPrefsHelper.getInstance(this).getBoolean("MultiLensThreeSensor" + info.deviceId, false);

            if (!isSupportTwoLens && !isSupportThreeLens) {
                mAbstractVideoPlayer.setRelativeX(fishEyeController.getLensOffsetX(info.deviceId, sensorExtra));
                mAbstractVideoPlayer.setRelativeY(fishEyeController.getLensOffsetY(info.deviceId, sensorExtra));
                mAbstractVideoPlayer.setSensorCount(sensorExtra);
                if (!fishEyeController.isScaleLocked()) {
                    mAbstractVideoPlayer.setScale(fishEyeController.getZoomScale());
                }
            } else {
                // The overlay is considered only for a frame of the window's current lens in lens
                // mode 0, in a single window, with the bottom bar hidden and at least 7 sub-steps
                // on the bar. The view work is posted; multiLensParam is final so the runnable
                // reads this frame's values.
                if (multiLensParam.st_3_scaleStream == mAbstractVideoPlayer.getLensMode()
                        && multiLensParam.st_3_scaleStream == 0
                        && !extraViewClosed && multiWinLayout.isSingleWnd()
                        && bottomBar.getVisibility() != View.VISIBLE
                        && scaleSeekBar.getSubCount() >= 7) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // 放大倍数达到阈值时显示分级控制，否则收起
                            if (multiLensParam.st_4_times + 1 >= 5 && !MonitorActivity.accessIsZoomLocked(MonitorActivity.this)) {
                                if (MonitorActivity.this.getViewVisibility(R.id.fl_extra_layout) != View.VISIBLE) {
                                    MonitorActivity.accessSetScaleShown(MonitorActivity.this, true);
                                    MonitorActivity.this.setViewVisibility2(R.id.view_cover, View.VISIBLE);
                                    MonitorActivity.accessShowScaleControls(MonitorActivity.this);
                                    // deviceIds is indexed by the selected window id, so it must
                                    // hold an entry for every window index.
                                    MonitorActivity.accessFishEyeController(MonitorActivity.this)
                                            .requestLens(MonitorActivity.accessDeviceIds(MonitorActivity.this)[MonitorActivity.accessMultiWinLayout(MonitorActivity.this)
                                                    .getSelectedId()], 0, 1, -1);
                                    MonitorActivity.accessShowScaleTimes(MonitorActivity.this, multiLensParam.st_4_times);
                                    MonitorActivity.accessScaleView(MonitorActivity.this).setVisibility(View.VISIBLE);
                                    MonitorActivity.accessScaleIcon(MonitorActivity.this).setVisibility(View.VISIBLE);
                                } else if (MonitorActivity.accessIsScaleShown(MonitorActivity.this)) {
                                    MonitorActivity.accessShowScaleTimes(MonitorActivity.this, multiLensParam.st_4_times);
                                }
                            } else if (MonitorActivity.accessIsScaleShown(MonitorActivity.this)) {
                                MonitorActivity.accessSetScaleShown(MonitorActivity.this, false);
                                MonitorActivity.accessHideScaleControls(MonitorActivity.this);
                                MonitorActivity.accessSetScaleState(MonitorActivity.this, 0);
                                MonitorActivity.accessScaleView(MonitorActivity.this).setVisibility(View.GONE);
                                MonitorActivity.accessScaleIcon(MonitorActivity.this).setVisibility(View.GONE);
                            }
                        }
                    });
                }

                // The bars follow the reported scale on the first frame even when the lens
                // differs. For example, 10 small sub-steps and scale 2.5 give progress 25. A bar
                // being dragged is left alone so the user's drag is not overwritten.
                if (firstFrame || multiLensParam.st_3_scaleStream == mAbstractVideoPlayer.getLensMode()) {
                    fishEyeController.setScaleTimes(scale);
                    if (!scaleSeekBar.isDragging()) {
                        scaleSeekBar.setProgress((int) (scaleSeekBar.getSmallSubCount() * scale));
                    }
                    if (!verticalSeekBar.isDragging()) {
                        verticalSeekBar.setProgress((int) (verticalSeekBar.getSmallSubCount() * scale));
                    }
                    SharedPrefsHelper.getInstance(this).setFloat("turn_around_step_length_multi" + info.deviceId, scale);
                }
                // On a first frame from another lens, the progress just set from the reported
                // scale is sent back as a scale request. It passes 2 for multi-sensor windows and
                // 1 otherwise.
                if (firstFrame && multiLensParam.st_3_scaleStream != mAbstractVideoPlayer.getLensMode()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            LensRequester requester = MonitorActivity.accessFishEyeController(MonitorActivity.this);
                            PlayerInfo playerInfo = info;
                            requester.requestZoom(playerInfo.deviceId, playerInfo.streamType, MonitorActivity.accessScaleSeekBar(MonitorActivity.this).getProgress(), -1,
                                    MonitorActivity.accessIsMultiSensor(MonitorActivity.this) ? 2 : 1);
                        }
                    });
                }
            }

            // 记录鱼眼参数刷新步长
            if (fishEyeController.getStepLength() == -1) {
                fishEyeController.setStepLength(sensorExtra);
                refreshLensScale(info.deviceId);
            }

            // Reached by every multi-lens frame of a known window. It clears firstFrame for every
            // window and lets the matched player zoom again.
            firstFrame = false;
            mAbstractVideoPlayer.setStopZoom2(false);
            return;
        }

        // The software-frame branch changes views directly, without posting.
        boolean isSoftFrame = fishEyeFrame instanceof SDK_FishEyeFrameSW;
        if (isSoftFrame) {
            if (multiWinLayout.isSingleWnd() && isFishEyeLens(info.deviceId, info.channel)) {
                btnDirection.setVisibility(View.GONE);
                btnAudio.setVisibility(View.GONE);
            }

            if (!hasSecondChannel()) {
                ptzButton.setVisibility(View.GONE);
                audioButton.setVisibility(View.GONE);
            }

            if (SharedPrefsHelper.getInstance(this).getBoolean("is_single_pip" + info.deviceId + info.channel, false) && multiWinLayout.isSingleWnd()) {
                // Resizing happens only outside full screen and while the two heights differ.
                // lastHeight is clamped down to layoutHeight. With aspect 4/3 and width 1080, the
                // preview becomes 810 high.
                if (!isFullScreen && lastHeight != layoutHeight) {
                    computeScale();
                    previewLayoutParams.height = (int) (screenWidth / aspectRatio);
                    previewLayoutParams.width = screenWidth;
                    if (lastHeight > layoutHeight)
                        lastHeight = layoutHeight;
                    refreshViewLayout();
                }

                // firstFrame is one flag shared by every player and both frame kinds, so the first
                // frame from any player uses it up. This block always acts on the selected window,
                // not the window whose player sent the frame. Once shape 22 is set, later frames
                // skip the block until something changes the shape.
                if (firstFrame || windows[multiWinLayout.getSelectedId()].getVRSoftShapeType2() != 22) {
                    firstFrame = false;
                    windows[multiWinLayout.getSelectedId()].setVRSoftShapeType2(22);
                    fishEyeIcon.setVisibility(View.GONE);
                    closePipButton.setVisibility(View.GONE);
                    if (multiWinLayout.isSingleWnd()) {
                        setViewVisibility2(R.id.iv_close_pip, View.VISIBLE);
                    }
                    arcProgressBar.setVisibility(View.GONE);
                    windows[multiWinLayout.getSelectedId()].setDrawMode2(3);
                    setGestureListener(windows[multiWinLayout.getSelectedId()]);

                    // The stored zoom is restored only when all four keys hold text. Each value
                    // must parse as a number, or parseDouble throws inside the runnable. The 200
                    // ms delay runs the restore after the shape and draw mode changes above.
                    final String zoomRx = SharedPrefsHelper.getInstance(this).getString("pip_zoom_rx" + info.deviceId, "");
                    final String zoomRy = SharedPrefsHelper.getInstance(this).getString("pip_zoom_ry" + info.deviceId, "");
                    final String zoomRz = SharedPrefsHelper.getInstance(this).getString("pip_zoom_rz" + info.deviceId, "");
                    final String zoomVal = SharedPrefsHelper.getInstance(this).getString("pip_zoom" + info.deviceId, "");
                    if (!org.apache.commons.lang3.StringUtils.isEmpty(zoomRx)
                            && !org.apache.commons.lang3.StringUtils.isEmpty(zoomRy)
                            && !org.apache.commons.lang3.StringUtils.isEmpty(zoomRz)
                            && !org.apache.commons.lang3.StringUtils.isEmpty(zoomVal)) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 恢复之前存储的参数
                                double rx = Double.parseDouble(zoomRx);
                                double ry = Double.parseDouble(zoomRy);
                                double rz = Double.parseDouble(zoomRz);
                                double zoom = Double.parseDouble(zoomVal);
                                // All four values at zero are treated as nothing saved, and the
                                // window keeps its current rect.
                                if (!(rx == 0 && ry == 0 && rz == 0 && zoom == 0)) {
                                    MonitorActivity.accessWindows(MonitorActivity.this)[MonitorActivity.accessMultiWinLayout(MonitorActivity.this).getSelectedId()]
                                            .setLogicRect(Double.parseDouble(zoomRx), Double.parseDouble(zoomRy),
                                                    Double.parseDouble(zoomRz), Double.parseDouble(zoomVal));
                                }

                                float r = MonitorActivity.accessWindows(MonitorActivity.this)[MonitorActivity.accessMultiWinLayout(MonitorActivity.this)
                                        .getSelectedId()].getRelativeXOffset2();
                                if (Float.isNaN(r)) {
                                    MonitorActivity.accessArcProgressBar(MonitorActivity.this).setProgress(100);
                                } else {
                                    // An offset maps to arc progress around 100. For example, r =
                                    // -0.25 gives 75 and r = 0.5 gives 150. NaN falls back to 100,
                                    // and an unchanged value is not set again.
                                    int progress = (int) (100 + r * 100);
                                    if (progress != MonitorActivity.accessArcProgressBar(MonitorActivity.this).getProgress()) {
                                        MonitorActivity.accessArcProgressBar(MonitorActivity.this).setProgress(progress);
                                    }
                                }
                            }
                        }, 200);
                    } else {
                        float r = windows[multiWinLayout.getSelectedId()].getRelativeXOffset2();
                        if (Float.isNaN(r)) {
                            arcProgressBar.setProgress(100);
                        } else {
                            int progress = (int) (100 + r * 100);
                            if (progress != arcProgressBar.getProgress()) {
                                arcProgressBar.setProgress(progress);
                            }
                        }
                    }
                }
            } else if (SharedPrefsHelper.getInstance(this).getBoolean("is_two_lens_view" + info.deviceId + info.channel, false)
                    && multiWinLayout.isSingleWnd() && !isFullScreen && lastHeight != layoutHeight) {
                // Multiply before dividing so the integer result keeps its precision. For example,
                // 1080 * 2160 / 1920 = 1215, while 2160 / 1920 first would give 1 and a height of
                // 1080.
                previewLayoutParams.height = screenWidth * 2160 / 1920;
                previewLayoutParams.width = screenWidth;
                refreshViewLayout();
            }
        } else if (!isSoftFrame) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (MonitorActivity.accessMultiWinLayout(MonitorActivity.this).isSingleWnd()) {
                        MonitorActivity activity = MonitorActivity.this;
                        if (MonitorActivity.callIsFishEyeLens(activity,
                                MonitorActivity.accessWindows(activity)[MonitorActivity.accessMultiWinLayout(MonitorActivity.this).getSelectedId()]
                                        .getDeviceId(),
                                MonitorActivity.accessWindows(MonitorActivity.this)[MonitorActivity.accessMultiWinLayout(MonitorActivity.this)
                                        .getSelectedId()].getWindowIndex())) {
                            MonitorActivity.accessBtnDirection(MonitorActivity.this).setVisibility(View.GONE);
                            MonitorActivity.accessBtnAudio(MonitorActivity.this).setVisibility(View.GONE);
                        }
                    }
                    if (!MonitorActivity.accessHasSecondChannel(MonitorActivity.this)) {
                        MonitorActivity.accessPtzButton(MonitorActivity.this).setVisibility(View.GONE);
                        MonitorActivity.accessAudioButton(MonitorActivity.this).setVisibility(View.GONE);
                    }
                    MonitorActivity.accessWindows(MonitorActivity.this)[MonitorActivity.accessMultiWinLayout(MonitorActivity.this).getSelectedId()]
                            .setStopZoom2(false);
                    MonitorActivity.this.updateButtonStates();
                }
            });
        }
    }

    /**
     * Layout work runs only while the controller reports a split. focusedWindow must be non-null
     * whenever currentWindowIndex is not 0. currentLayoutMode is reset to 0 in every case.
     */
    public final void restoreTwoWindow() {

        if (fishEyeController.getLensCount() > 0) {
            fishEyeController.requestZoom(deviceIds[multiWinLayout.getSelectedId()], 0, scaleSeekBar.getProgress(), -1, 1);

            fishEyeIcon.setImageResource(R.drawable.ic_show_pip);

            AbstractVideoPlayer floatWindow = windows[multiWinLayout.getSelectedId()];

            if (floatWindow != null && currentWindowIndex != 0) {
                //焦点通讯
                AbstractVideoPlayer originWindow = focusedWindow;
                originWindow.setFocus(false);
                floatWindow.setFocus(true);
            }
            closeFocusedWindow();

            multiWinLayout.setSupportPTZ(true);
            multiWinLayout.setSupportDoubleClick(true);
            bottomBar.setVisibility(View.GONE);
            // This undoes a 4:3 stretch. For example, lastHeight 1440 gives a height of 1080.
            previewLayoutParams.height = (int) (lastHeight / 1.3333334f);

            refreshViewLayout();
            setViewVisibility2(R.id.ll_split_fun, View.VISIBLE);
            networkSpeedText.setVisibility(View.VISIBLE);
            btnAnchorLeft.setVisibility(View.VISIBLE);
            btnAnchorRight.setVisibility(View.VISIBLE);
            deviceManager.enableAutoRotate(this);
        }

        if (bottomFragment != null) {
            bottomFragment.refreshControls();

            // Used only for the log line. For example, a 2340 px screen minus a 144 px title minus
            // 2 × 810 leaves 576 px.
            float f = screenWidth / aspectRatio;
            int height = (int) (CommonUtils.getScreenHeight(this) - getResources().getDimension(R.dimen.title_height) - f * 2.0F);
            int heightDp = CommonUtils.px2dp(this, height);
            Log.d(TAG2, "showTwoWnd: bottomheight" + heightDp + "dp");
            showSecondaryButton();
        }
        currentLayoutMode = 0;
    }

    public final void startIntelliAlert() {
        // One manual alarm at a time: a second start while it sounds would stack its timers.
        if (alarmRunning) {
            return;
        }
        alarmRunning = true;
        sendIntelliAlarmCmd(true);
        int runtime = 0;
        if (alertBean != null) {
            // Duration is in seconds. For example, 30 becomes 30000 ms, and with no bean the
            // default is 10 s.
            runtime = alertBean.Duration * 1000;
        } else {
            runtime = 10 * 1000;
        }

        alarmTimer.start();
        // After the run time, the alarm state, timer, switch and state button are reset. No close
        // command is sent from here.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MonitorActivity.accessSetAlarmRunning(MonitorActivity.this, false);
                MonitorActivity.accessAlarmTimer(MonitorActivity.this).stop();
                MonitorActivity.accessAlarmSwitch(MonitorActivity.this).setChecked(false);
                MonitorActivity.accessAlarmStateButton(MonitorActivity.this).setBtnValue(0);
            }
        }, runtime);
        alarmButton.setBtnValue(1);
    }

    /**
     * bottomFragment must exist. A light ability gives the light tag, with the alert tag appended
     * when the device also has IntellAlertAlarm. Alert alone gives the alert tag. With neither
     * ability, the tag is left as it was.
     */
    public final void updateLightButtonText(int index) {
        String deviceId = windows[index].getDeviceId();
        if (FunSDK.GetDevAbility(deviceId, "OtherFunction/SupportCameraWhiteLight") > 0 ||
                FunSDK.GetDevAbility(deviceId, "OtherFunction/SupportDoubleLightBoxCamera") > 0 ||
                FunSDK.GetDevAbility(deviceId, "OtherFunction/LP4GSupportDoubleLightSwitch") > 0) {
            if (FunSDK.GetDevAbility(deviceId, "AlarmFunction/IntellAlertAlarm") > 0) {
                bottomFragment.setDeviceTag(FunSDK.TS("TR_Monitor_Fun_Light") + "/" + FunSDK.TS("TR_Alert"));
            } else {
                bottomFragment.setDeviceTag(FunSDK.TS("TR_Monitor_Fun_Light"));
            }
        } else if (FunSDK.GetDevAbility(deviceId, "AlarmFunction/IntellAlertAlarm") > 0) {
            bottomFragment.setDeviceTag(FunSDK.TS("TR_Alert"));
        }
    }

    /**
     * The msg field carries the open or close state as it stands. The JSON text's bytes are the
     * payload. A JSONException is only printed, and then no command is sent.
     */
    public final void sendIntelliAlarmCmd(boolean open) {
        JSONObject josnObj = new JSONObject();
        try {
            josnObj.put("SessionId", "0x000001");

            JSONObject opRemoteCtrl = new JSONObject();
            opRemoteCtrl.put("Type", "ManuIntelAlarm");
            if (open)
                opRemoteCtrl.put("msg", "0x00000001");
            else
                opRemoteCtrl.put("msg", "0x00000000");
            opRemoteCtrl.put("P1", "0x0");
            opRemoteCtrl.put("P2", "0x0");

            josnObj.put("OPRemoteCtrl", opRemoteCtrl);
            josnObj.put("Name", "OPRemoteCtrl");

            FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 4000,
                    "OPRemoteCtrl", -1, 1024 * 4, josnObj.toString().getBytes(),
                    8000, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshPanoramaView(String deviceId) {
        // Loads only when a panorama is available for the device, so a missing one leaves the view
        // unchanged.
        if (FileUtils2.isPanoramaAvailable(deviceId)) {
            panoramaView.loadPanorama(deviceId);
        }
    }

    public final void showBottomFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.quick_left_in, R.anim.quick_left_out);
        bottomFragment = new MonitorBottomFragment();
        Bundle bundle = new Bundle();
        // The fragment is always opened for the first device id.
        bundle.putString("deviceId", deviceIds[0]);
        bottomFragment.setArguments(bundle);
        bottomFragment.setUserVisibleHint(false);
        bottomFragment.setTalkTouchListener(talkTouchListener);
        // The fragment is added under its class-name tag only when none with that tag exists, so
        // repeated calls do not stack copies.
        if (fragmentManager.findFragmentByTag(MonitorBottomFragment.class.getName()) == null) {
            transaction.add(R.id.fragment_container, bottomFragment, MonitorBottomFragment.class.getName());
            transaction.commitAllowingStateLoss();
        } else if (bottomFragment.isHidden()) {
            transaction.show(bottomFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * A null window is ignored. Stream flag 0 needs a single window plus either main stream (no
     * enable map) or an enabled device. Anything else, including an id missing from the map, gives
     * 1.
     */
    public final void updateChannelButtons(PlayWindow playWindow) {
        if (playWindow == null) return;
        String id = playWindow.getDeviceId();
        int channel = playWindow.getChannel();

        boolean isSelected = StringUtils.contrast(deviceIds[multiWinLayout.getSelectedId()], id);
        int flags;
        if (deviceEnabledMap == null) {
            if (resolveStreamType(id, devTypes[playWindow.getWindowIndex()], channel) == 0 && multiWinLayout.isSingleWnd()) {
                // The anchor buttons follow only the selected window's device. Other devices just
                // get their stream flag.
                if (isSelected) {
                    btnAnchorLeft.setBtnValue(1);
                    btnAnchorRight.setBtnValue(1);
                }
                flags = 0;
            } else {
                if (isSelected) {
                    btnAnchorLeft.setBtnValue(0);
                    btnAnchorRight.setBtnValue(0);
                }
                flags = 1;
            }
        } else {
            Boolean enableBoolean = deviceEnabledMap.get(id);
            if (enableBoolean == null) enableBoolean = false;
            if (enableBoolean && multiWinLayout.isSingleWnd()) {
                if (isSelected) {
                    btnAnchorLeft.setBtnValue(1);
                    btnAnchorRight.setBtnValue(1);
                }
                flags = 0;
            } else {
                if (isSelected) {
                    btnAnchorLeft.setBtnValue(0);
                    btnAnchorRight.setBtnValue(0);
                }
                flags = 1;
            }
        }
        playWindow.playWithStreamType(flags);
    }

    @Override
    public void onWindowModeChanged(int index, boolean state) {
        registerAllChannelCallbacks();
        if (!state) {
            displayMode = 4;
            playerHelper.reset();
            refreshWindowsExcept(index);
        } else {
            playerHelper.reset();
            stopOtherDevices(index);
        }
    }

    @Override
    public boolean onZoomChanged(
            final int index, float xOffset) {
        // An index past the window array returns false before any work.
        if (index >= windows.length) return false;

        // The offset is measured from zoom 1. For example, 1.5 gives 0.5 and 0.8 gives -0.2.
        float offset = xOffset - 1;
        if (scaleSeekBar.getVisibility() == View.VISIBLE || verticalSeekBar.getVisibility() == View.VISIBLE) {
            boolean isSupportTwoLens = SharedPrefsHelper.getInstance(this).getBoolean("SupportScaleTwoLens" + windows[index].getDeviceId(), false);
            boolean isSupportThreeLens = SharedPrefsHelper.getInstance(this).getBoolean("SupportScaleThreeLens" + windows[index].getDeviceId(), false);
            // Only devices without two- or three-lens scale support drive the bars from the zoom.
            // Their zoom at or above 1 returns false; every other case returns true.
            if (!isSupportTwoLens && !isSupportThreeLens) {
                int status = fishEyeController.computeScaleLevel(windows[index], offset, -1, isMultiSensor() ? 2 : 1);
                scaleSeekBar.setProgress(status);
                verticalSeekBar.setProgress(status);
                if (offset >= 0) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public boolean onWindowTouch(View v, MotionEvent event, boolean pressed) {
        registerAllChannelCallbacks();
        String devId = deviceIds[multiWinLayout.getSelectedId()];
        if (pressed) {
            displayMode = 4;
            bottomFragment.hideFunctionPanel();
            functionBar.setSecondRightIvVisible(View.GONE);
            fishEyeView.hideFish180Menu();
            fishEyeView.hideFishInstallPanel();
            windows[multiWinLayout.getSelectedId()].setTouchEnabled(false);
            if (panoramaIcon.getVisibility() == View.VISIBLE) {
                panoramaIcon.setVisibility(View.GONE);
            }
            if (panoramaView.getVisibility() == View.VISIBLE) {
                panoramaView.setVisibility(View.GONE);
            }
            if(findViewById(R.id.fl_extra_layout).getVisibility() == View.VISIBLE){
                exitExtraLayout();
                mLayoutType = 0;
            }
            btnFullScreen.setBtnValue(1);
            btnFullScreenBar.setBtnValue(1);

            // A selected window in display mode 0 is stopped and put in preset mode 1 before the
            // layout is refreshed.
            if (windows[multiWinLayout.getSelectedId()].getDisplayMode() == 0) {
                windows[multiWinLayout.getSelectedId()].stopPlay();
                windows[multiWinLayout.getSelectedId()].setPresetMode(1);
                btnFluency.setBtnValue(1);
                btnAnchorRight.setBtnValue(1);
            }
        } else {
            displayMode = 1;
            refreshFishEyeView();
            DataCenter.getInstance().setCurrentDevId(devId);
            // The panorama icon needs both the stored panoramic-PTZ flag for the device and
            // config-modify permission.
            if (SharedPrefsHelper.of(this).getBoolean("is_support_panoramicPTZ" + getDevId(), false)
                    && DataCenter.getInstance().hasModifyConfigPermission(getDevId())) {
                panoramaIcon.setVisibility(View.VISIBLE);
            } else {
                panoramaIcon.setVisibility(View.GONE);
            }
            btnFullScreen.setBtnValue(0);
            btnFullScreenBar.setBtnValue(0);
            for (PlayWindow window : windows) {
                // Windows are compared by reference, so only the selected instance keeps playing.
                if (window == windows[multiWinLayout.getSelectedId()])
                    continue;
                window.stopPlay();
            }
        }
        refreshViewLayout();
        if (bottomFragment.isIntercomVisible()) {
            btnPtzDown.setBtnValue(0);
            bottomFragment.toggleFunctionPanel(false);
        }
        updateSensorControls();
        // In alarm full screen, a touch resets any zoom to 0. Otherwise it zooms the touched half:
        // x up to width/2 gives 1, beyond gives 2. With width 1080, x=540 gives 1.
        if (isAlarmShown && isFullScreen) {
            if (windows[multiWinLayout.getSelectedId()].getZoomMode() != 0) {
                windows[multiWinLayout.getSelectedId()].setZoomMode(0);
            } else {
                // Zoom into the half of the view that was touched
                if (event.getX() <= v.getWidth() / 2) {
                    windows[multiWinLayout.getSelectedId()].setZoomMode(1);
                } else {
                    windows[multiWinLayout.getSelectedId()].setZoomMode(2);
                }
            }
            updateVideoLayout();
        }
        return false;
    }

    /**
     * An existing event listener is kept, so repeated calls never replace it. The selected window
     * is re-selected on every call.
     */
    public final void bindWindowListener(PlayWindow window) {
        if (window.getEventListener() == null) {
            window.setEventListener(new WindowListener(this, window.getDeviceId()));
        }
        selectDevice(multiWinLayout.getSelectedId());
    }

    /**
     * Updates the channel buttons of every window except the given one,
     * or only of the selected window when the layout reports both states set
     *
     * @param currentId
     */
    public final void refreshWindowsExcept(int currentId) {
        if (!multiWinLayout.isSingleWindow()
                || !multiWinLayout.isSinglePlaying()) {
            for (int i = 0; i < windows.length; i++) {
                if (currentId != i) {
                    updateChannelButtons(windows[i]);
                }
            }
            return;
        }
        // When the layout reports both single window and single playing, currentId is ignored and
        // only the selected window is updated.
        updateChannelButtons(windows[multiWinLayout.getSelectedId()]);
    }

    /**
     * The device ids and types must be read from the intent before the channel data is set. This
     * activity is also registered with the shared PanelListener here.
     */
    public final void initData() {
        screenHeight = CommonUtils.getScreenHeight(this);
        screenWidth = CommonUtils.getScreenWidth(this);
        initialized = true;
        deviceIds = getIntent().getStringArrayExtra("devIds");
        devTypes = getIntent().getIntArrayExtra("devTypes");
        DataCenter.getInstance().setChannelData(deviceIds, devTypes);
        fromActivity = getIntent().getStringExtra("fromActivity");
        reviewHandles = getIntent().getIntArrayExtra("reviewHandles");
        configData = new HandleConfigData<>();
        presenter = new MonitorPresenter(this, this);
        deviceManager = DeviceSleepManager.getInstance();
        eventListener = PanelListener.getInstance();
        eventListener.register(this);
        mediaController = new FishEyeHelper(this);
        fishEyeController = new LensRequester(this);
        computeScale();
        buildDeviceIndexMap();
        loadUserInfo();
    }

    public final void releaseAllWindows() {
        // At most 4 windows are released, fewer if windows is shorter. With 9 windows, only the
        // first 4 are handled.
        for (int i = 0; i < 4; i++) {
            if (i >= windows.length) {
                break;
            }
            bindWindowListener(windows[i]);
            // The layout type is stored per device only while the lens requester reports a count
            // above 0.
            if (fishEyeController.getLensCount() > 0) {
                SharedPrefsHelper.of(this).putInt("last_multi_lens_view_type" + windows[i].getDeviceId(),
                        mLayoutType);
            }
            windows[i].releaseResources();
            windows[i].stopPlay();
            windows[i].resetViewport();
            needReplay = true;
            registerDeviceCallback(windows[i].getDeviceId());
        }
        mLensPlayWindow.release();
        // curPlayWnd may be null when no single window has been chosen.
        if (curPlayWnd != null)
            curPlayWnd.releasePlayer();

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // A negative arg1 marks a failed request. The session dialog is dismissed and the method
        // returns 0 without reaching the switch below.
        if (msg.arg1 < 0) {// Device failed
            getSessionHelper().dismiss();
            if (msg.what == EUIMSG.DEV_GET_CONFIG) {
                // A failed SystemInfo request is reported unless its code is -11301 or -11318. The
                // error is shown according to whether a single window is displayed (displayMode
                // 1).
                if (msg.arg1 != -11301 && msg.arg1 != -11318 && msgContent.str.equals("SystemInfo")) {
                    ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, displayMode == 1);
                    return 0;
                }
            }
            if (msg.what == EUIMSG.DEV_SET_CONFIG) {
                if ("ModifyPassword".equals(msgContent.str)) {
                    SDBDeviceInfo info = DataCenter.getInstance().findDeviceInfoByHash(msgContent.seq);
                    if (info != null) {
                        for (PlayWindow window : windows) {
                            if (window.getDeviceId() != null && window.getDeviceId().equals(info.getSN())) {
                                window.setStateLost();
                            }
                        }
                    }
                } else {
                    // Save failed
                    Toast.makeText(getApplicationContext(), FunSDK.TS("Save_Failed"), Toast.LENGTH_SHORT).show();
                }
            }
            return 0;
        }
        // devId and type start from the selected window. Branches below may replace them with the
        // device matched by seq, or with an icon id.
        String devId = deviceIds[multiWinLayout.getSelectedId()];
        int type = devTypes[multiWinLayout.getSelectedId()];
        switch (msg.what) {
            case EUIMSG.DEV_SET_CONFIG: {
                getSessionHelper().dismiss();
                if ("ModifyPassword".equals(msgContent.str)) {
                    SDBDeviceInfo info = DataCenter.getInstance().findDeviceInfoByHash(msgContent.seq);
                    if (info != null) {
                        // Modify the key to update the local password
                        String localUserName = FunSDK.DevGetLocalUserName(info.getSN());
                        if (TextUtils.isEmpty(localUserName)) {
                            localUserName = "admin";
                        }
                        CommonUtils.saveDeviceCredentials(info.getSN(), localUserName,
                                devicePasswords.get(info.getSN()));
                        EventBus.getDefault().post(new MessageEvent(2, info.getSN()));
                        // Every window showing the device whose password changed is put into the
                        // lost state. The failure path above does the same.
                        for (PlayWindow window : windows) {
                            if (window.getDeviceId() != null && window.getDeviceId().equals(info.getSN())) {
                                window.setStateLost();
                            }
                        }
                        AppUpdater.checkUpdate(getDevId(),
                                "update", this,
                                selectedDeviceId,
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
                    }
                }
                break;
            }
            case EUIMSG.DEV_GET_CONFIG: {
                DeviceConfigDispatcher.getInstance().parseConfig(configData, msgContent);
                if ("Camera.ParamEx".equals(msgContent.str)) {
                    // The shared configData parses the payload. getDataObj reports success, and
                    // the parsed object is then read back through getObj.
                    if (msgContent.pData != null && configData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), CameraParamExBean.class)) {
                        cameraParam = (CameraParamExBean) configData.getObj();
                        if (cameraParam != null) {
                            // A LowLuxMode of 1 shows the selected starlight drawable. Any other
                            // value shows the normal one.
                            if (cameraParam.LowLuxMode == 1) {
                                lowLuxButton.setBackgroundResource(R.drawable.starlight_sel);
                            } else {
                                lowLuxButton.setBackgroundResource(R.drawable.starlight_nor);
                            }
                        }
                    }
                } else if ("SystemInfo".equals(msgContent.str)) {
                    if (msgContent.pData != null && configData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), SystemInfoBean.class)) {
                        SystemInfoBean systemInfoBean = (SystemInfoBean) configData.getObj();
                        for (PlayWindow window : windows) {
                            // Only windows whose request seq equals this reply's seq store the
                            // system info and software or hardware strings.
                            if (msgContent.seq == window.getRequestSeq()) {
                                // Save equipment related information
                                DataCenter.getInstance().putSystemInfo(window.getDeviceId(), systemInfoBean);
                                bottomFragment.refreshIfReady();
                                SharedPrefsHelper.of(this).putString("device_software" + window.getDeviceId(),
                                        systemInfoBean.getSoftWareVersion());
                                SharedPrefsHelper.of(this).putString("device_hardware" + window.getDeviceId(),
                                        systemInfoBean.getHardWare());
                                int linkStatus = SharedPrefsHelper.of(this).getInt("device_subscribe_status_" + systemInfoBean.getSerialNo(), 0);
                                boolean isHasLink = SharedPrefsHelper.of(this).getBoolean("device_push_" + systemInfoBean.getSerialNo(), false);
                                // Push linking happens at most once per serial. It needs a
                                // logged-in user, a stored status of 0, no push flag and push
                                // permission. Status 2 and the flag are written here so later
                                // SystemInfo results skip the block.
                                if (DataCenter.getInstance().isLoggedIn(this)
                                        && linkStatus == 0
                                        && !isHasLink
                                        && DataCenter.getInstance().hasAlarmPushPermission(systemInfoBean.getSerialNo())) {
                                    SharedPrefsHelper.of(this).putInt("device_subscribe_status_" + systemInfoBean.getSerialNo(), 2);
                                    AlarmPushManager manager = new AlarmPushManager(this);
                                    SDBDeviceInfo info = DataCenter.getInstance().findDeviceInfo(systemInfoBean.getSerialNo());
                                    // The device name is used as the link name when the device is
                                    // known locally, otherwise the serial number.
                                    manager.doLinkDevice(systemInfoBean.getSerialNo(), info != null ? info.getDevName() : systemInfoBean.getSerialNo(), 0);
                                    SharedPrefsHelper.of(this).putBoolean("device_push_" + systemInfoBean.getSerialNo(), true);
                                }
                            }
                        }
                        DewarpWhitelist.getInstance().addIfKnownModel(systemInfoBean.getHardWare(), systemInfoBean.getBuildTime(), systemInfoBean.getSerialNo());
                        // For a whitelisted serial this branch always returns 0, whether or not a
                        // window matched, so nothing after the if-chain runs for it.
                        if (DewarpWhitelist.getInstance().isWhitelisted(systemInfoBean.getSerialNo())) {
                            // The loop runs to displayMode, not windows.length, so displayMode 1
                            // checks only window 0 and displayMode 4 checks windows 0 to 3. The
                            // first window showing this serial gets a general-video frame wrapper,
                            // and the method returns at once.
                            for (int index = 0; index < displayMode; index++) {
                                if (systemInfoBean.getSerialNo().equals(windows[index].getDeviceId())) {
                                    FrameWrapper frameWrapper = new FrameWrapper(StreamType.GENERAL_VIDEO);
                                    windows[index].setFrameWrapper(frameWrapper);
                                    return 0;
                                }
                            }
                            return 0;
                        }
                    }
                } else if ("SystemFunction".equals(msgContent.str)) {
                    if (deviceIds != null) {
                        for (String devId1 : deviceIds) {
                            if (devId1 != null) {
                                // The reply is matched to a device by comparing the id's hashCode
                                // with the request seq. If several ids match, the last one wins.
                                // If none match, devId stays the selected window's device.
                                if (devId1.hashCode() == msgContent.seq) {
                                    devId = devId1;
                                }
                            }
                        }
                    }
                    if (msgContent.pData != null && configData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), SystemFunctionBean.class)) {
                        SystemFunctionBean systemFunctionBean = (SystemFunctionBean) configData.getObj();
                        SharedPrefsHelper.of(this).putBoolean("MultiLensTwoSensor" + devId, systemFunctionBean.OtherFunction.MultiLensTwoSensor);
                        SharedPrefsHelper.of(this).putBoolean("MultiLensThreeSensor" + devId, systemFunctionBean.OtherFunction.MultiLensThreeSensor);
                        SharedPrefsHelper.of(this).putBoolean("SupportScaleTwoLens" + devId, systemFunctionBean.OtherFunction.SupportScaleTwoLens);
                        SharedPrefsHelper.of(this).putBoolean("SupportScaleThreeLens" + devId, systemFunctionBean.OtherFunction.SupportScaleThreeLens);
                        systemFunctionMap.put(devId, systemFunctionBean);

                        loadSystemFunction(devId);
                    }
                    // The time sync runs even when the SystemFunction payload is missing or fails
                    // to parse.
                    if (mediaController.isApMode()) {
                        syncDeviceTime(getFunSdkUserId(), devId);
                    }
                } else if ("Consumer.IsDoorLockAdded".equals(msgContent.str)) {
                    getSessionHelper().dismiss();
                    if (msgContent.pData != null && configData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), DoorLockAdded.class)) {
                        DoorLockAdded lockAdded = (DoorLockAdded) configData.getObj();
                        doorLockMap.put(devId, lockAdded);
                        // lockAdded.ADD decides whether the door-lock fragment is shown or
                        // removed.
                        showDoorLockFragment(devId, type, lockAdded.ADD);

                    }
                } else if ("General.AppBindFlag".equals(msgContent.str)) {
                    if (msgContent.pData != null) {
                        try {
                            // This local configData shadows the field, so the shared parser's
                            // object is left untouched.
                            HandleConfigData<DevAppBindFlagBean> configData = new HandleConfigData<>();
                            if (configData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), DevAppBindFlagBean.class)) {
                                DevAppBindFlagBean appBindFlagBean = configData.getObj();
                                // The bind flag is written only when the device reports itself
                                // unbound. On a parse or send exception the config is requested
                                // again.
                                if (appBindFlagBean != null && !appBindFlagBean.isBeBinded()) {
                                    appBindFlagBean.setBeBinded(true);
                                    FunSDK.DevSetConfigByJson(getFunSdkUserId(), devId, "General.AppBindFlag",
                                            HandleConfigData.getSendData("General.AppBindFlag", "0x08", appBindFlagBean), -1,
                                            8000, 0);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            FunSDK.DevGetConfigByJson(getFunSdkUserId(), devId, "General.AppBindFlag",
                                    1024, -1, 8000, 0);
                        }
                    }
                } else if ("Alarm.IntellAlertAlarm".equals(msgContent.str)) {
                    HandleConfigData<IntelliAlertAlarmBean> configData = new HandleConfigData<>();
                    if (configData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), IntelliAlertAlarmBean.class)) {
                        alertBean = configData.getObj();
                    }
                }
                break;
            }
            case EUIMSG.CHECK_UPGRADE: {
                // Only the first 5125 result is handed to the dispatcher. Later ones are skipped
                // for as long as callbackHandled stays true.
                if (!callbackHandled) {// Interfaces only need to be processed once, to prevent re-entry
                    callbackHandled = true;
                    DeviceConfigDispatcher.getInstance().dispatchMessage(this, msg, msgContent);
                }
                break;
            }
            case EUIMSG.DEV_CMD: {
                if ("FishEyePlatform".equals(msgContent.str)) {
                    if (msgContent.pData != null) {
                        HandleConfigData<FishEyePlatformBean> configData = new HandleConfigData<>();
                        if (configData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), FishEyePlatformBean.class)) {
                            fishEyePlatform = configData.getObj();
                            // A payload that parses to null ends handling of this reply.
                            if (fishEyePlatform == null) {
                                return 0;
                            }
                            for (PlayWindow window : windows) {
                                if (msgContent.seq == window.getRequestSeq()) {
                                    // A LedAbility of 1 stores 1 and binds a window listener. Any
                                    // other value stores -1, and no listener is bound.
                                    if (fishEyePlatform.LedAbility == 1) {
                                        SharedPrefsHelper.of(getApplication()).putInt(window.getDeviceId() + "_LedAbility", 1);
                                        bindWindowListener(window);
                                    } else {
                                        SharedPrefsHelper.of(getApplication()).putInt(window.getDeviceId() + "_LedAbility", -1);
                                    }
                                }
                            }
                        }
                    }
                } else if ("WifiRouteInfo".equals(msgContent.str)) {
                    if (msgContent.pData != null) {
                        HandleConfigData<WifiRouteInfo> configData = new HandleConfigData<>();
                        try {
                            if (configData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), WifiRouteInfo.class)) {
                                WifiRouteInfo wifiRouteInfo = configData.getObj();
                                // The icon is set only when WLAN is up and Ethernet is down.
                                // Levels of 80 and up give strong, 60–79 general, 40–59 weak, 5–39
                                // weak_more, and anything lower none. A level of 65, for example,
                                // shows the general icon.
                                if (wifiRouteInfo.isWlanStatus() && !wifiRouteInfo.isEth0Status()) {
                                    if (wifiRouteInfo.getSignalLevel() >= 80) {
                                        // type is reused here to hold a drawable resource id, not
                                        // a device type.
                                        type = R.drawable.device_wifi_strong;
                                    } else if (wifiRouteInfo.getSignalLevel() >= 60 && wifiRouteInfo.getSignalLevel() < 80) {
                                        type = R.drawable.device_wifi_general;
                                    } else if (wifiRouteInfo.getSignalLevel() >= 40 && wifiRouteInfo.getSignalLevel() < 60) {
                                        type = R.drawable.device_wifi_weak;
                                    } else if (wifiRouteInfo.getSignalLevel() >= 5 && wifiRouteInfo.getSignalLevel() < 40) {
                                        type = R.drawable.device_wifi_weak_more;
                                    } else {
                                        type = R.drawable.device_wifi_none;
                                    }
                                    // Only windows whose request seq matches the reply get the
                                    // icon. wifiSignalIcon keeps the value last applied.
                                    for (PlayWindow window : windows) {
                                        if (msgContent.seq == window.getRequestSeq()) {
                                            wifiSignalIcon = type;
                                            window.setWiFiSignalIcon(type);
                                        }
                                    }

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        return 0;
    }

    @Override
    public void onFileResult(int result, String path, int userData) {
        AbstractVideoPlayer tmpWindow = null;
        // The snapshot is matched to a window by request seq. If several match, the last one wins.
        for (PlayWindow window : windows) {
            if (window.getRequestSeq() == userData) {
                tmpWindow = window;
            }
        }
        if (tmpWindow != null) {
            if (tmpWindow.getDisplayMode() == 0 && DataCenter.getInstance().isSpecificHardware(this, tmpWindow.getDeviceId())) {
                // For display mode 0 on the specific hardware, the snapshot is reloaded scaled to
                // 2880x1616 and written back to the same path.
                Bitmap bitmap = CommonUtils.loadScaledBitmap(path, 2880, 1616);
                if (bitmap != null) {
                    ImageLoader.saveBitmap(bitmap, path);
                }
            }
            dismissLoading();
            currentDevId = path;
            // The notice appears, and lensWidth is set to 1, only for a non-negative result with a
            // non-empty path.
            if (StringUtils.isNotEmpty(path) && result >= 0) {
                showNoticeImage(false, currentDevId, "snapshot_notice");
                lensWidth = 1;
            }
        } else {
            dismissLoading();
        }

    }

    public final void initFishEyePreview() {
        mLensPlayWindow = DeviceManager.getInstance().createController((ViewGroup) findViewById(R.id.fl_extra_surface));
        // the fisheye control, its panel and the view reset with the windows are this one lens view
        fishEyePanel = mLensPlayWindow;
        fishEyeControl = mLensPlayWindow;
        cloudStorageInfo = mLensPlayWindow;
        playerHelper = mLensPlayWindow;
        mLensPlayWindow.setDevice(deviceIds[multiWinLayout.getSelectedId()]);
        mLensPlayWindow.setMode(1);
        mLensPlayWindow.setFrameListener(new OnFrameDataListener() {
            @Override
            public void onFrame(FishEyeFrameInfo fishEyeFrameInfo, SDK_FishEyeFrame sdk_fishEyeFrame) {
                if (fishEyeFrameInfo.getType() == 1) {
                    // The sensor byte is widened with sign extension, so a raw byte of 0xFF
                    // reaches the spinner as -1.
                    final byte sensorExtra = ((MultiLensParam) sdk_fishEyeFrame).st_2_sensorExtra;
                    // Frames may arrive on a non-UI thread, so the spinner update is posted to the
                    // main looper.
                    new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    getPickerSpinner(MonitorActivity.this).setValue((int) sensorExtra);
                                }
                            });
                }
            }
        });
        mLensPlayWindow.setTouchListener(new PlayViewTouchListener() {
            @Override
            public void onTouchDown(float x, float y, View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The picker spinner is shown on touch down only when the activity is not in
                    // picture-in-picture mode.
                    if (!MonitorActivity.this.isInPictureInPictureMode()) {
                        getPickerSpinner(MonitorActivity.this).setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onStateChanged(boolean isDragging, boolean isScaling) {

            }

            @Override
            public void onScrollMove(float x, float y) {

            }

        });
        // The PiP window is set up only after the lens player exists.
        initPipWindow();
    }

    public final void showDoorLockFragment(String devId, int type, boolean isAdded) {
        FragmentManager fm = getSupportFragmentManager();
        // One fragment instance is created lazily and reused for both showing and removing.
        if (frag == null) {
            frag = DoorLockFragment.newInstance(false);
        }
        if (isAdded) {
            FragmentTransaction tran = fm.beginTransaction();
            tran.setCustomAnimations(R.anim.quick_left_in, R.anim.quick_left_out);
            tran.replace(R.id.fragment_container, frag, DoorLockFragment.class.getName());
            tran.commit();
            // This requires an entry in doorLockMap for devId with at least one DoorLockID. Only
            // the first id is passed.
            frag.setDoorlockInfo(devId, doorLockMap.get(devId).DoorLockID.get(0), type);
        } else {
            if (!isAdded) {
                if (fm.findFragmentByTag(DoorLockFragment.class.getName()) != null) {
                    FragmentTransaction tran = fm.beginTransaction();
                    tran.setCustomAnimations(R.anim.quick_left_in, R.anim.quick_left_out);
                    tran.remove(frag);
                    // commitAllowingStateLoss lets the removal go through even after the activity
                    // state has been saved, where commit() would throw.
                    tran.commitAllowingStateLoss();
                }
            }
        }
    }

    public final void initSwitchFishEyeView() {
        // -2 is WRAP_CONTENT. The view is anchored at bottom-start and bound to the window
        // selected at creation time.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, Gravity.START | Gravity.BOTTOM);
        fishEyeView = new SwitchFishEyeView(getApplication(), windows[multiWinLayout.getSelectedId()]);
        fishEyeView.setLayoutParams(params);
        windowContainer.addView(fishEyeView);
    }

    /**
     * Syncs both lens zoom seek bars with the controller's progress, then rescales the window
     * mapped to deviceId. The seek bars are updated even when the device has no window.
     */
    public final void refreshLensScale(String deviceId) {
        mainFishEyeSeekBar.setProgress((int) fishEyeController.getZoomValue());

        mainFishEyeVSeekbar.setProgress((int) fishEyeController.getZoomValue());

        Integer windowIndex = channelIndexMap.get(deviceId);
        // Stops here when the device has no window index in channelIndexMap.
        if (windowIndex == null) return;

        // Only indices from 1 to windows.length - 1 are rescaled here.
        if (windowIndex > 0 && windowIndex < windows.length) {

            boolean supportScaleTwoLens = SharedPrefsHelper.getInstance(MonitorActivity.this)
                    .getBoolean("SupportScaleTwoLens" + deviceId, false);
            boolean isSupportScaleThreeLens = SharedPrefsHelper.getInstance(MonitorActivity.this)
                    .getBoolean("SupportScaleThreeLens" + deviceId, false);

            // 多镜头变倍设备不在这里设置窗口缩放
            if (!supportScaleTwoLens && !isSupportScaleThreeLens) {

                // With no lens info the previous max scale is kept, but the current scale below is
                // still applied.
                if (fishEyeController.getSensorInfo() != null) {

                    int num = fishEyeController.getLensCount();

                    if (num > 0) {

                        // With several lenses the zoom is shared across them. For example, 2
                        // lenses with a multi-lens zoom of 3 give a max scale of (1 + 3) / 2 =
                        // 2.0.
                        windows[windowIndex].setMaxScale(
                                (1.0f + fishEyeController.getMaxZoom()) / num);

                    } else {

                        // This branch runs when the lens count is 0 or negative. For example, a
                        // single-lens zoom of 2 gives a max scale of 3.
                        windows[windowIndex].setMaxScale(
                                (1 + fishEyeController.getMaxZoom()));

                    }

                }

                // 更新当前预览窗口缩放
                windows[windowIndex].setScale2(
                        fishEyeController.getZoomScale());

            }

        }
    }

    /**
     * A long press toggles the PTZ panel and always hides the fisheye install view.
     */
    @Override
    public boolean onWindowLongPress(int index, View v) {
        if (ptzController.isShowing()) {
            ptzController.hide();
        } else {
            ptzController.show();
        }
        fishEyeView.hideFishInstall();

        return false;
    }

    /**
     * Every view field used here must already be assigned, since a null one throws. Most views
     * route their events back to this activity.
     */
    public final void bindListeners() {
        controlFrame.setOnClickListener(this);
        secondModeButton.setOnButtonClick(this);
        // The touch listener is attached only when the wrap button actually has a layout.
        if (btnLayoutWrap.getLayout() != null) {
            btnLayoutWrap.getLayout().setOnTouchListener(windowTouchListener);
        }

        btnPtzLeft.setOnButtonClick(this);
        btn_truncate_video.setOnButtonClick(this);
        fluencyButton.setOnButtonClick(this);

        windowModeSpinner.setOnItemSelectedListener(this);
        windowModeSpinner.setOnTouchListener(this);
        montageProgress.setOnClickListener(this);

        locRecordButton.setOnButtonClick(this);
        clockButton_bottomright.setOnButtonClick(this);
        btnAnchorRight.setOnButtonClick(this);
        groupRing.setOnClickListener(this);

        btnPtzRight.setOnButtonClick(this);
        btnPtzUp.setOnButtonClick(this);
        btnPtzDown.setOnButtonClick(this);
        btnSnapshot.setOnButtonClick(this);
        btnMute.setOnButtonClick(this);
        buttonGallery.setOnButtonClick(this);
        btnAudio.setOnButtonClick(this);
        buttonPtzControl.setOnButtonClick(this);
        btnFishEye.setOnButtonClick(this);
        buttonSdcard.setOnButtonClick(this);
        btnPip.setOnButtonClick(this);
        btnExtraTool.setOnButtonClick(this);
        btnExtraOption.setOnButtonClick(this);
        btnExtraAction.setOnButtonClick(this);
        panoramaIcon.setOnClickListener(this);
        panoramaIcon.setOnLongClickListener(this);
        numberPickDialog.setOnNumberPickListener(this);

        lowLuxButton.setOnClickListener(this);
        windowContainer.setOnClickListener(this);
        tipView.setOnClickListener(this);
        secondTipView.setOnClickListener(this);
        btnAudioCheckBox.setOnCheckedChangeListener(this);
        autoCheck.setOnCheckedChangeListener(this);
        findViewById(R.id.ptz_zoom_in).setOnTouchListener(this);
        findViewById(R.id.ptz_zoom_in_full).setOnTouchListener(this);
        findViewById(R.id.ptz_zoom_out).setOnTouchListener(this);
        findViewById(R.id.ptz_zoom_out_full).setOnTouchListener(this);
        findViewById(R.id.ptz_focus_far).setOnTouchListener(this);
        findViewById(R.id.ptz_focus_far_full).setOnTouchListener(this);
        findViewById(R.id.ptz_focus_near).setOnTouchListener(this);
        findViewById(R.id.ptz_focus_near_full).setOnTouchListener(this);
        // The listener is never removed, so the triangle is re-aimed on every layout pass. For
        // example, a button at x = 100 with width 60 puts the triangle at 130.
        fluencyButton.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // 提示框的三角指向按钮中间
                        int[] location = new int[2];
                        getSecondModeButton(MonitorActivity.this).getLocationInWindow(location);

                        int width = getSecondModeButton(MonitorActivity.this).getWidth();
                        getTipView(MonitorActivity.this).setTriangleTopPositionInWindow(
                                location[0] + width / 2, location[1]);
                    }
                });

        // The tip is positioned only while the full-screen button is visible.
        btnAnchorRight.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (getFullSecondButton(MonitorActivity.this).getVisibility() == View.VISIBLE) {
                            int[] location = new int[2];
                            getFullSecondButton(MonitorActivity.this).getLocationInWindow(location);

                            int width = getFullSecondButton(MonitorActivity.this).getWidth();
                            getSecondTipView(MonitorActivity.this).setTriangleTopPositionInWindow(
                                    location[0] + width / 2, location[1]);
                        }
                    }
                });

        // 返回键
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                // The argument order matters. This checks whether each class name contains
                // fromActivity, so a null fromActivity matches neither. Coming from those screens
                // relaunches MainActivity with login type 1. The screen finishes in every case.
                if (org.apache.commons.lang3.StringUtils.contains(SearchDevApActivity.class.getSimpleName(),
                        getFromActivity(MonitorActivity.this))
                        || org.apache.commons.lang3.StringUtils.contains(
                        NotPreviewActivity.class.getSimpleName(),
                        getFromActivity(MonitorActivity.this))) {
                    DataCenter.getInstance().setLastLoginType(1);
                    Intent intent = new Intent(MonitorActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });

        // 设置
        titleBar.setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onRightClick() {
                // The selected window id indexes both deviceIds and devTypes, so it must be in
                // range for each.
                String devId = getDeviceIds(MonitorActivity.this)[getMultiWinLayout(MonitorActivity.this).getSelectedId()];
                DataCenter.getInstance().setCurrentDevId(devId);
                // Nothing opens when the stored current device id counts as empty to isStringNULL.
                if (StringUtils.isStringNULL(DataCenter.getInstance()
                        .getCurrentDevId()))
                    return;
                // IDR devices open door-lock or IDR settings with window 0's device info. The
                // early return keeps the generic settings from opening as well. When there is no
                // window 0, nothing opens.
                if (CacheUtils.isIdrType(getDevTypes(MonitorActivity.this)[getMultiWinLayout(MonitorActivity.this).getSelectedId()])) {
                    if (CacheUtils.isDoorLockType(getDevTypes(MonitorActivity.this)[getMultiWinLayout(MonitorActivity.this)
                            .getSelectedId()])) {
                        if (getVideoWindows(MonitorActivity.this) != null && getVideoWindows(MonitorActivity.this).length > 0
                                && getVideoWindows(MonitorActivity.this)[0] != null) {
                            DoorLockMainSetActivity.start(MonitorActivity.this,
                                    getVideoWindows(MonitorActivity.this)[0].getDeviceInfo(), false);
                        }
                    } else {
                        if (getVideoWindows(MonitorActivity.this) != null && getVideoWindows(MonitorActivity.this).length > 0
                                && getVideoWindows(MonitorActivity.this)[0] != null) {
                            IDRMainSetActivity.start(MonitorActivity.this,
                                    getVideoWindows(MonitorActivity.this)[0].getDeviceInfo(), false);
                        }
                    }
                    return;
                }
                // These intents carry no extras. The current device id was stored in DataCenter
                // above.
                if (ChannelInfoManager.getInstance().isMultiChannelDevice(MonitorActivity.this,
                        getDeviceIds(MonitorActivity.this)[getMultiWinLayout(MonitorActivity.this).getSelectedId()])) {
                    Intent intent = new Intent(MonitorActivity.this, WbsDevSettingActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MonitorActivity.this, DevSettingActivity.class);
                    startActivity(intent);
                }
            }
        });

        // 横屏时返回竖屏
        titleBar2.setLeftClick(new XTitleBar.LeftClickListener() {

            @Override
            public void onLeftClick() {
                // This acts only in landscape; in portrait the tap does nothing.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    getOrientationHelper(MonitorActivity.this).setPortrait(MonitorActivity.this, true);
                }
            }
        });

        // 标题栏设置按钮
        fishEyeIcon2 = findViewById(R.id.iv_monitor_title_bar_set);
        fishEyeIcon2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Unlike the right title button, this path has no empty-id check and no door-lock
                // branch. Every IDR type goes to IDR settings.
                registerAllChannelCallbacks();

                String devId = getDeviceIds(MonitorActivity.this)[getMultiWinLayout(MonitorActivity.this).getSelectedId()];
                DataCenter.getInstance().setCurrentDevId(devId);
                if (CacheUtils.isIdrType(getDevTypes(MonitorActivity.this)[getMultiWinLayout(MonitorActivity.this).getSelectedId()])) {
                    if (getVideoWindows(MonitorActivity.this) != null && getVideoWindows(MonitorActivity.this).length > 0
                            && getVideoWindows(MonitorActivity.this)[0] != null) {
                        IDRMainSetActivity.start(MonitorActivity.this,
                                getVideoWindows(MonitorActivity.this)[0].getDeviceInfo(), false);
                    }
                    return;
                }
                if (ChannelInfoManager.getInstance().isMultiChannelDevice(MonitorActivity.this,
                        getDeviceIds(MonitorActivity.this)[getMultiWinLayout(MonitorActivity.this).getSelectedId()])) {
                    Intent intent = new Intent(MonitorActivity.this, WbsDevSettingActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MonitorActivity.this, DevSettingActivity.class);
                    startActivity(intent);
                }
            }
        });

        displayModeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                registerAllChannelCallbacks();
                SharedPrefsHelper prefsHelper = SharedPrefsHelper.getInstance(MonitorActivity.this);
                // The stored mode defaults to 1 when absent. A value of 0 becomes 1 and shows the
                // adaptation label. Any other value becomes 0 and shows the full-screen label.
                int displayMode = prefsHelper.getInt("full_screen_display_mode", 1);
                String str;
                if (displayMode == 0) {

                    str = FunSDK.TS("TR_Adaptation_Display");
                    getSpeedLabel(MonitorActivity.this).setText(str);
                    getBtnFullScreen(MonitorActivity.this).setBtnValue(1);
                    getFullScreenButtonB(MonitorActivity.this).setBtnValue(1);
                    displayMode = 1;

                } else {

                    str = FunSDK.TS("TR_Full_Screen_Display");
                    getSpeedLabel(MonitorActivity.this).setText(str);
                    getBtnFullScreen(MonitorActivity.this).setBtnValue(0);
                    getFullScreenButtonB(MonitorActivity.this).setBtnValue(0);
                    displayMode = 0;

                }

                // The new mode is saved so the next tap toggles back.
                SharedPrefsHelper.getInstance(MonitorActivity.this).putInt("full_screen_display_mode", displayMode);

                boolean supportScaleTwoLens = SharedPrefsHelper.getInstance(MonitorActivity.this)
                        .getBoolean("MultiLensTwoSensor"
                                + getWindows(MonitorActivity.this)[getMultiWinLayout(MonitorActivity.this).getSelectedId()].getDeviceId()
                                , false) || SharedPrefsHelper.getInstance(MonitorActivity.this)
                        .getBoolean("MultiLensTwoSensor"
                                + getWindows(MonitorActivity.this)[getMultiWinLayout(MonitorActivity.this).getSelectedId()].getDeviceId()
                                , false);
                // 不显示变倍进度条或不支持多镜头时，重置窗口缩放
                if ((getScaleSeekBar(MonitorActivity.this).getVisibility() != View.VISIBLE
                        && getVerticalSeekBar(MonitorActivity.this).getVisibility() != View.VISIBLE) || !supportScaleTwoLens) {

                    getWindows(MonitorActivity.this)[getMultiWinLayout(MonitorActivity.this).getSelectedId()].setScale2(0.0F);

                }

                // The bottom bar is refreshed after the new mode and any scale reset are in place.
                callRefreshViewLayout(MonitorActivity.this);
            }
        });

        // On each ring update, its cut times are copied onto the window selected at that moment.
        montageProgress.setOnUpdateViewListener(new RingProgressView.OnUpdateViewListener() {
            @Override
            public void onUpdateView() {
                getWindows(MonitorActivity.this)[getMultiWinLayout(MonitorActivity.this).getSelectedId()]
                        .setRecordingTime2(getPrimaryRing(MonitorActivity.this).getCutTimes());
            }
        });

    }

    /**
     * Each call gives the selected window a new talk handler for the current window's device and
     * channel. The video is attached only when a container is supplied.
     */
    @Override
    public void showDetectTrackControl(ViewGroup viewGroup, boolean fish) {
        windows[multiWinLayout.getSelectedId()].attachCallback(
                new TalkHandler(this, getSelectedWindow()));

        if (viewGroup != null) {
            windows[multiWinLayout.getSelectedId()].getVideoHelper().attach(viewGroup, null);
        }
    }

    @Override
    public void dismissLoading() {
        LoadingDialog.getInstance(this).dismiss();
    }

    /**
     * The PiP window is bound to the device and type selected when this runs. The selected index
     * must be valid for both deviceIds and devTypes.
     */
    public final void initPipWindow() {
        focusedWindow = new PlayWindow(this, 1, deviceIds[multiWinLayout.getSelectedId()], devTypes[multiWinLayout.getSelectedId()], 0);
        focusedWindow.setLensModeValue(0, 1);
        focusedWindow.setPlayListener(this);

        // 首次使用小窗口时显示引导图
        focusedWindow.setDataCallback(content -> {
            // The guide is shown only once. The flag is cleared straight away, so later data
            // callbacks skip this block.
            if (SharedPrefsHelper.getInstance(this).getBoolean("show_pip_guide_view", true)) {
                findViewById(R.id.rl_pip_guide).setVisibility(View.VISIBLE);
                ImageView ivPipGuide = findViewById(R.id.iv_pip_guide);
                getContext();
                Glide.with(this)
                        .load(R.drawable.ic_pip_guide)
                        .into(ivPipGuide);

                SharedPrefsHelper.getInstance(this).putBoolean("show_pip_guide_view", false);
                // The guide hides itself 4000 ms later. The delay is posted on the main looper
                // because views may only be changed on that thread.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    findViewById(R.id.rl_pip_guide).setVisibility(View.GONE);
                }, 4000L);

            }
        });
        mainWndLayout2.setViewCount(1);
        mainWndLayout2.addPlayWindow(focusedWindow);
        mainWndLayout2.setOnMultiWndListener(new MultiWinLayout.OnMultiWndListener() {
            @Override
            public void onWindowModeChanged(int nCount, boolean is_full) {
                // Any window mode change in the PiP layout stops the PiP player. The other
                // callbacks below take no action.
                getFocusedWindow(MonitorActivity.this).setStateStopped();
            }

            @Override
            public boolean onWindowScale(int index, float scale) {
                return false;
            }

            @Override
            public boolean onWindowTouch(View view, MotionEvent event, boolean isFullWindow) {
                return false;
            }

            @Override
            public boolean onWindowLongPress(int index, View v) {
                return false;
            }

            @Override
            public void onWindowTouchEvent(View v, MotionEvent motion) {

            }

            @Override
            public void onWindowSelected(int index) {

            }

            @Override
            public boolean onWindowSlide(int i, boolean clockwise) {
                return false;
            }
        });
        // The handler reads the main window selection each time a tap arrives, so it follows later
        // selection changes.
        mainWndLayout2.setOnClickPosListener((x, y) -> {
            AbstractVideoPlayer pipPlayer = focusedWindow;
            // Taps are acted on only while the PiP player exists and reports play state 0. In any
            // other state the click is ignored.
            if (pipPlayer != null && pipPlayer.getPlayState() == 0) {
                AbstractVideoPlayer videoView = windows[multiWinLayout.getSelectedId()];
                boolean supportScaleTwoLens = SharedPrefsHelper.getInstance(this).getBoolean("SupportScaleTwoLens" + videoView.getDeviceId(), false);
                boolean isSupportScaleThreeLens = SharedPrefsHelper.getInstance(this).getBoolean("SupportScaleThreeLens" + videoView.getDeviceId(), false);

                // Only devices flagged in shared prefs as two-lens or three-lens zoom, keyed by
                // device id, take part. The lens controller must also be set.
                if ((supportScaleTwoLens || isSupportScaleThreeLens) && fishEyeController != null) {

                    // 点击位置映射到[-4096,4096]坐标系，y轴向上为正
                    int xoffset = (int) (x * 8192.0F / mainWndLayout2.getWidth() - 4096.0F);
                    // y is negated so the top edge maps to +4096 and the bottom edge to -4096. A
                    // tap at the top-left corner (0, 0) gives xoffset -4096 and yoffset 4096. A
                    // tap at the centre gives 0, 0. A tap a quarter of the width from the left at
                    // mid height gives -2048, 0.
                    int yoffset = -(int) (y * 8192.0F / mainWndLayout2.getHeight() - 4096.0F);
                    Log.e("xyz", "width:" + multiWinLayout.getWidth() + " height:" + multiWinLayout.getHeight() + " xOffset:" + xoffset + " yOffset:" + yoffset + " zoomScale:" + (fishEyeController.getZoomScale() + 1.0F));
                    // A tap reported outside the layout bounds gives an offset beyond ±4096. It is
                    // dropped without sending any command.
                    if (xoffset >= -4096 && xoffset <= 4096 && yoffset >= -4096 && yoffset <= 4096) {
                        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
                        params.put("Name", "OPPtzLocate");
                        com.alibaba.fastjson.JSONObject item = new com.alibaba.fastjson.JSONObject();
                        item.put("xoffset", xoffset);
                        item.put("yoffset", yoffset);
                        item.put("zoomScale", 0);
                        JSONArray array = new JSONArray();
                        array.add(item);
                        params.put("OPPtzLocate", array);
                        Log.e("xyz", "json:" + params.toString());
                        // The locate request goes to the device of the main window selected at tap
                        // time, not to a device captured earlier. zoomScale is always sent as 0,
                        // whatever the zoom scale logged above.
                        FunSDK.DevCmdGeneral(getFunSdkUserId(),
                                videoView.getDeviceId(), 3032, "OPPtzLocate",
                                0, 8000, params.toString().getBytes(), -1, 0);
                    }
                }
            }
        });
    }

    public final void setupWindows() {
        windows = new PlayWindow[displayMode];
        playerArray = new CloudSessionHelper[displayMode];

        String[] keyArray = new String[displayMode];

        for (int i = 0; i < displayMode; i++) {
            // The arrays keep displayMode slots. If there are fewer devices, the trailing windows,
            // players and keys stay null. devTypes and reviewHandles must be at least as long as
            // the devices used.
            if (i >= deviceIds.length) {
                break;
            }

            if (reviewHandles != null) {
                windows[i] = new PlayWindow(this, 1, deviceIds[i], devTypes[i], i, reviewHandles[i]);
            } else {
                windows[i] = new PlayWindow(this, 1, deviceIds[i], devTypes[i], i);
            }

            windows[i].setStatusListener(this);
            windows[i].setDataCallback(this);
            windows[i].setOnWindowListener(this);
            windows[i].setChannelListener(this);
            windows[i].setFrameRenderer(this);
            windows[i].setRecordListener(this);
            windows[i].setPlaybackListener(this);
            windows[i].attachCallback(new TalkHandler(this, windows[i]));
            windows[i].setDeviceStatusListener(new DeviceStatus.StatusListener() {
                @Override
                public void onDeviceStatus(int errorId) {
                    // 17: 对讲连接成功，18: 对讲连接失败
                    if (errorId == 17) {
                        //全景、双目鱼眼
                        if (CacheUtils.isMultiLensType(getWndSizes(MonitorActivity.this)[0])) {
                            // This clears the pending reminder on that handler, so repeated talk
                            // successes never stack the one-minute reminder.
                            getMainHandler(MonitorActivity.this).removeCallbacksAndMessages(TALK_NOTICE_TOKEN);
                            // 一分钟后仍在对讲则提示耗电
                            getMainHandler(MonitorActivity.this).postAtTime(new Runnable() {
                                @Override
                                public void run() {
                                    // This is evaluated when it fires, against whichever window is
                                    // selected then, not window i.
                                    if (getPlayWindows(MonitorActivity.this)[getMultiWinLayout(MonitorActivity.this).getSelectedId()].isTalking()) {
                                        Toast.makeText(getApplicationContext(), FunSDK.TS("Long_Time_Notice_Power_Consumption"), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, TALK_NOTICE_TOKEN, SystemClock.uptimeMillis() + 60000L);
                        }
                        Log.d(MonitorActivity.getTag(), "\u5bf9\u8bb2\u521b\u5efa\u8fde\u63a5\u6210\u529f");
                        Toast toast;
                        toast = Toast.makeText(getApplication(), FunSDK.TS("Open_Talk_Success"), Toast.LENGTH_SHORT);
                        toast.setMargin(0f, 0.15f);
                        toast.setGravity(Gravity.BOTTOM, 0, 0);

                        toast.show();

                    } else if (errorId == 18) {
                        Log.d(MonitorActivity.getTag(), "\u5bf9\u8bb2\u521b\u5efa\u8fde\u63a5\u5931\u8d25");
                        Toast toast;
                        toast = Toast.makeText(getApplication(), FunSDK.TS("Open_Talk_Failed"), Toast.LENGTH_SHORT);
                        toast.setMargin(0f, 0.15f);
                        toast.setGravity(Gravity.BOTTOM, 0, 0);
                        toast.show();
                        // A failed talk rolls back the selected window and the talk button
                        // whatever the lens type. Multi-lens devices also reset the mode buttons
                        // and the record state.
                        getPlayWindows(MonitorActivity.this)[getMultiWinLayout(MonitorActivity.this).getSelectedId()].stopTalk();
                        getBottomFragment(MonitorActivity.this).stopTalkButton();
                        getPlayWindows(MonitorActivity.this)[getMultiWinLayout(MonitorActivity.this).getSelectedId()].setTalkState(false);
                        //全景、双目鱼眼
                        if (CacheUtils.isMultiLensType(getWndSizes(MonitorActivity.this)[0])) {
                            getMainHandler(MonitorActivity.this).removeCallbacksAndMessages(TALK_NOTICE_TOKEN);

                            //对讲初始化失败，状态恢复
                            getFirstModeButton(MonitorActivity.this).setBtnValue(0);
                            getFullFirstButton(MonitorActivity.this).setBtnValue(0);
                            getBottomFragment(MonitorActivity.this).stopTalkButton();
                            getPlayWindows(MonitorActivity.this)[getMultiWinLayout(MonitorActivity.this).getSelectedId()].setTalkState(false);
                            getPlayWindows(MonitorActivity.this)[getMultiWinLayout(MonitorActivity.this).getSelectedId()].setRecordState(false);
                        }
                    }
                }

                @Override
                public void onFileStateChanged(int fileType, int state) {
                    // This marks the selected window as recording, not necessarily the window that
                    // raised the event.
                    if (fileType == 1 && state == 17) {
                        //开始录像
                        getPlayWindows(MonitorActivity.this)[getMultiWinLayout(MonitorActivity.this).getSelectedId()].setRecordState(true);
                    }
                }

                @Override
                public void onTalkPatternChanged(int talkPattern) {
                }
            });

            playerArray[i] = new CloudSessionHelper(this, devTypes[i], deviceIds[i]);
            playerArray[i].init();
            keyArray[i] = deviceIds[i];
        }

        // keyArray can hold null tail entries when deviceIds is shorter than displayMode.
        CacheUtils.cacheDevIds(keyArray);

        multiWinLayout.addWindows(windows);

        multiWinLayout.setOnMultiWndListener(this);
        // A fling on the single window turns to the device before (action 0) or after (action 1)
        // it: the devices are rotated so that one comes first and opened as a new intent is.
        multiWinLayout.setIsSupportSingleWndFling(true);
        multiWinLayout.setOnLoadNextGroupListener((window, action, count) -> {
            if (displayMode != 1) {
                return;
            }
            int n = deviceIds.length;
            int step = action == 0 ? n - 1 : 1;
            int next = step;
            while (next % n != 0 && deviceIds[next % n] == null) {
                next += step;
            }
            if (next % n == 0) {
                return;
            }
            String[] ids = new String[n];
            int[] types = new int[n];
            for (int i = 0; i < n; i++) {
                ids[i] = deviceIds[(i + next) % n];
                types[i] = devTypes[(i + next) % n];
            }
            Intent turned = new Intent(getIntent()).putExtra("devIds", ids).putExtra("devTypes", types);
            turned.removeExtra("reviewHandles");
            onNewIntent(turned);
            updateTitleBar(multiWinLayout.getSelectedId());
            // The turned-to device plays once awake, as the first one does at creation.
            playerArray[0].setCallback(wakeUpCallback);
        });
        multiWinLayout.setOnClickPosListener(new MultiWinLayout.OnClickPosListener() {

            @Override
            public void onClickPos(float x, float y) {
                // Tap-to-locate works only in single-window view, with PTZ permission, with the
                // picture-in-picture container hidden and while play state is 0.
                if (!getMultiWinLayout(MonitorActivity.this).isSingleWnd() || getPlayWindows(MonitorActivity.this) == null) {
                    return;
                }
                AbstractVideoPlayer player = getPlayWindows(MonitorActivity.this)[getMultiWinLayout(MonitorActivity.this).getSelectedId()];
                if (player == null || !DataCenter.getInstance().hasPtzPermission(player.getDeviceId())) {
                    return;
                }
                if (getPipContainer(MonitorActivity.this).getVisibility() == View.VISIBLE || player.getPlayState() != 0) {
                    return;
                }
                boolean twoLenses = SharedPrefsHelper.getInstance(MonitorActivity.this).getBoolean("SupportScaleTwoLens" + player.getDeviceId(), false);
                boolean threeLenses = SharedPrefsHelper.getInstance(MonitorActivity.this).getBoolean("SupportScaleThreeLens" + player.getDeviceId(), false);

                MultiWinLayout layout = getMultiWinLayout(MonitorActivity.this);
                // 点击位置换算为 -4096~4096 的云台定位坐标
                if (!twoLenses && !threeLenses || accessFishEyeController(MonitorActivity.this) == null
                        || FunSDK.GetDevAbility(player.getDeviceId(), "OtherFunction/SupportGunBallTwoSensorPtzLocate") > 0) {
                    // Repeats the ability lookup to split the gun-ball case from the other ways
                    // into this branch.
                    if (FunSDK.GetDevAbility(player.getDeviceId(), "OtherFunction/SupportGunBallTwoSensorPtzLocate") <= 0) {
                        return;
                    }
                    int xOffset;
                    int yOffset;
                    if (isFullScreenMode(MonitorActivity.this)) {
                        // When the second lens is the one shown, taps are ignored.
                        if (player.getTwoLensesScreen() != 0) {//只处理第一镜头
                            return;
                        }
                        // In full screen the first lens is drawn 16:9 across half the width and
                        // centred vertically. Example: width 1920, height 1080 gives nowHeight 540
                        // and padding 270, so a tap at (480, 540) maps to offsets (0, 0).
                        int nowHeight = layout.getWidth() * 9 / 16 / 2;
                        int heightPadding = (layout.getHeight() - nowHeight) / 2;
                        y -= heightPadding;
                        if (y >= 0) {
                            // x is doubled so the left half spans -4096..4096. Taps on the right
                            // half come out above 4096 and are dropped by the range check.
                            xOffset = (int) ((8192f * x * 2) / layout.getWidth() - 4096);
                            yOffset = (int) ((8192f * y) / nowHeight - 4096);

                        } else {
                            return;
                        }
                    } else {
                        xOffset = (int) ((8192f * x) / layout.getWidth() - 4096);
                        // Outside full screen only the top half of the layout is mapped. Taps in
                        // the lower half give yOffset above 4096 and are rejected.
                        yOffset = (int) ((8192f * y) / (layout.getHeight() / 2) - 4096);
                    }


                    // The range is symmetric, so checking -yOffset keeps the same bounds. The sign
                    // flip is sent below so that up on screen is a positive yoffset.
                    if (xOffset < -4096 || xOffset > 4096 || -yOffset < -4096 || -yOffset > 4096) {
                        return;
                    }
                    com.alibaba.fastjson.JSONObject ptzLocateJson = new com.alibaba.fastjson.JSONObject();
                    ptzLocateJson.put("Name", "OPPtzLocate");
                    com.alibaba.fastjson.JSONObject ptzLocate = new com.alibaba.fastjson.JSONObject();
                    ptzLocate.put("xoffset", xOffset);
                    ptzLocate.put("yoffset", -yOffset);
                    JSONArray ja = new JSONArray();
                    ja.add(ptzLocate);
                    ptzLocateJson.put("OPPtzLocate", ja);
                    Log.e("dbg", "json:" + ptzLocateJson.toString());
                    FunSDK.DevCmdGeneral(getFunSdkUserId(), player.getDeviceId(), 3032, "OPPtzLocate", 0, 8000, ptzLocateJson.toString().getBytes(), -1, 0);

                } else {

                    int xOffset;
                    int yOffset;
                    // Mode 0 stretches the picture over the whole layout, so the full width and
                    // height map straight to -4096..4096.
                    if (SharedPrefsHelper.getInstance(MonitorActivity.this).getInt("full_screen_display_mode", 1) == 0) {
                        xOffset = (int) ((8192f * x) / layout.getWidth() - 4096);
                        yOffset = (int) ((8192f * y) / layout.getHeight() - 4096);
                        yOffset = -yOffset;

                    } else {
                        // The video is narrower than the layout, so bars sit left and right.
                        // Example: 1920x1080 with scale 1.5: 1080 < 1280, video width 1620, x
                        // shifted by 150.
                        if (isFullScreenMode(MonitorActivity.this) && layout.getHeight() < layout.getWidth() / player.getScaleValue()) {//鱼眼展开模式，横屏的时候可能有宽度没铺满
                            int widthPadding = (int) (layout.getHeight() * player.getScaleValue());
                            x -= (layout.getWidth() - widthPadding) / 2;

                            if (x >= 0) {
                                xOffset = (int) ((8192f * x) / widthPadding - 4096);
                                yOffset = (int) ((8192f * y) / layout.getHeight() - 4096);
                                yOffset = -yOffset;
                            } else {
                                return;
                            }
                        } else {
                            // Otherwise the video fills the width and has bars above and below.
                            // nowHeight is the drawn video height, and taps in the top bar make y
                            // negative and are ignored.
                            int nowHeight = (int) (layout.getWidth() / player.getScaleValue());
                            int heightPadding = (layout.getHeight() - nowHeight) / 2;
                            y -= heightPadding;
                            if (y >= 0) {
                                xOffset = (int) ((8192f * x) / layout.getWidth() - 4096);
                                yOffset = (int) ((8192f * y) / nowHeight - 4096);
                                yOffset = -yOffset;

                            } else {
                                return;
                            }
                        }
                    }

                    Log.e("dbg", "width:" + layout.getWidth() + " height:" + layout.getHeight() + " xOffset:" + xOffset + " yOffset:" + yOffset + " zoomScale:" + (accessFishEyeController(MonitorActivity.this).getZoomScale() + 1.0F));
                    // Taps past the right or bottom edge of the drawn video give offsets above
                    // 4096 and land here.
                    if (xOffset < -4096 || xOffset > 4096 || yOffset < -4096 || yOffset > 4096) {
                        return;
                    }

                    com.alibaba.fastjson.JSONObject ptzLocateJson = new com.alibaba.fastjson.JSONObject();
                    ptzLocateJson.put("Name", "OPPtzLocate");
                    com.alibaba.fastjson.JSONObject ptzLocate = new com.alibaba.fastjson.JSONObject();
                    ptzLocate.put("xoffset", xOffset);
                    ptzLocate.put("yoffset", yOffset);
                    // zoomScale is sent as returned. Only the log line adds 1.
                    ptzLocate.put("zoomScale", accessFishEyeController(MonitorActivity.this).getZoomScale());
                    JSONArray ja = new JSONArray();
                    ja.add(ptzLocate);
                    ptzLocateJson.put("OPPtzLocate", ja);
                    Log.e("dbg", "json:" + ptzLocateJson.toString());
                    FunSDK.DevCmdGeneral(getFunSdkUserId(), player.getDeviceId(), 3032, "OPPtzLocate", 0, 8000, ptzLocateJson.toString().getBytes(), -1, 0);

                }
            }
        });

        initFishEyePreview();
    }

    @Override
    public void onResetShape() {
        // Resets only the selected window's shape. The others keep their current shape.
        windows[multiWinLayout.getSelectedId()].setShape2(0);
    }

    public final void updateVideoLayout() {
        // initViews lays the views out before setupWindows makes the windows: no window yet, no two-lens screen.
        int twoLenses = windows == null ? 0 : windows[multiWinLayout.getSelectedId()].getTwoLensesScreen2();

        RelativeLayout.LayoutParams fullParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();

        if (isFullScreen) {
            // The same LayoutParams object is reused, so rules from the other mode stay until
            // removed. Bottom alignment is dropped so the size set here positions freely.
            fullParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (twoLenses == 0) {
                // Example: screen width 2400 gives a 1200x675 panel pinned to the right.
                fullParams.width = CommonUtils.getScreenWidth(this) / 2;// 宽度必须放在高度之前，高度按宽度计算
                fullParams.height = fullParams.width * 9 / 16;//固定比例
                fullParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                fullParams.width = CommonUtils.getScreenWidth(this);
                fullParams.height = CommonUtils.getScreenHeight(this);

                fullParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }


        } else {
            // In portrait the panel takes the full width and half the height, and is anchored to
            // the bottom.
            fullParams.width = screenWidth;
            fullParams.height = screenHeight / 2;
            fullParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            fullParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        // Changes to the params take effect only once they are set back on the view.
        bottomLayout.setLayoutParams(fullParams);
    }

	public final void initPipAndExtraListeners() {
		scaleSeekBar = findViewById(R.id.sb_video_scale);
		verticalSeekBar = findViewById(R.id.sb_video_scale_vertical);
		scaleSeekBar
				.setOnScaleSeekBarListener(new XMScaleSeekBar.OnScaleSeekBarListener() {

					@Override
					public void onScaleChanged(int count, boolean fromUser) {
						if (fromUser) {
							// Only user drags are saved, so programmatic progress changes do not
							// overwrite the stored value. The value is saved per device as count /
							// smallSubCount. Example: count 25 with 10 sub-steps stores 2.5.
							SharedPrefsHelper.of(MonitorActivity.this)
									.putFloat(
											"last_change_scale_times"
													+ getWindows(MonitorActivity.this)[getMultiWinLayout(MonitorActivity.this)
															.getSelectedId()]
															.getDeviceId(),
															count * (1 / (float) getScaleSeekBar(MonitorActivity.this)
																	.getSmallSubCount()));
							accessFishEyeController(MonitorActivity.this).applyZoomLevel(
									getWindows(MonitorActivity.this)[getMultiWinLayout(
											MonitorActivity.this).getSelectedId()],
											count, -1, accessIsMultiSensor(MonitorActivity.this) ? 2 : 1);
						}
					}
				});
		verticalSeekBar
				.setOnScaleSeekBarListener(new XMScaleSeekBar.OnScaleSeekBarListener() {

					@Override
					public void onScaleChanged(int count, boolean fromUser) {
						if (fromUser) {
							// Same rule as the horizontal bar, so either bar leaves the same saved
							// value and zoom request for the same count.
							SharedPrefsHelper.of(MonitorActivity.this)
									.putFloat(
											"last_change_scale_times"
													+ getWindows(MonitorActivity.this)[getMultiWinLayout(MonitorActivity.this)
															.getSelectedId()]
															.getDeviceId(),
															count
															* (1 / (float) getVerticalSeekBar(
																	MonitorActivity.this)
																	.getSmallSubCount()));
							accessFishEyeController(MonitorActivity.this).applyZoomLevel(
									getWindows(MonitorActivity.this)[getMultiWinLayout(
											MonitorActivity.this).getSelectedId()],
											count, -1, accessIsMultiSensor(MonitorActivity.this) ? 2 : 1);
						}
					}
				});
		fishEyeIcon = findViewById(R.id.iv_show_pip);
		fishEyeIcon.setOnClickListener(view -> {
			resetWindows();
			// The flag key is the device id followed by the window index, so each window of a
			// device keeps its own single-PIP state. The branch order matters: an active single
			// PIP wins first, a visible guide swallows the click, then an open bottom window or
			// extra layout is closed, and only otherwise is a new mode entered.
			if (SharedPrefsHelper.of(this).getBoolean(
					"is_single_pip"
							+ windows[multiWinLayout.getSelectedId()]
									.getDeviceId()
							+ windows[multiWinLayout.getSelectedId()]
									.getWindowIndex(), false)) {
				setViewVisibility2(R.id.iv_close_pip, View.VISIBLE);
				fishEyeIcon.setVisibility(View.GONE);
				windows[multiWinLayout.getSelectedId()].setDrawMode2(3);
				arcProgressBar.setVisibility(View.GONE);
			} else if (findViewById(R.id.rl_pip_guide).getVisibility() == View.VISIBLE) {
				// the PIP guide is showing, nothing to do
			} else if (bottomBar.getVisibility() == View.VISIBLE) {
				restoreTwoWindow();
			} else if (getViewVisibility(R.id.fl_extra_layout) == View.VISIBLE) {
				exitExtraLayout();
				currentLayoutMode = 0;
				// The PIP selection area is hidden and the closed flag set only when the extra
				// view was showing.
				if (extraViewVisible) {
					pipView.setVisibility(View.GONE);
					closeExtraView.setVisibility(View.GONE);
					extraViewClosed = true;
					extraViewVisible = false;
				}
			} else {
				// Devices reporting this ability get the mode selection panel instead of going
				// straight into the extra layout.
				if (FunSDK.GetDevAbility(windows[multiWinLayout
						.getSelectedId()].getDeviceId(),
						"OtherFunction/SupportMultiLensLinkageSplitScreen") > 0) {
					fishEyeIcon.setVisibility(View.GONE);
					controlPanel.setVisibility(View.VISIBLE);
				} else {
					pipView.setVisibility(View.GONE);
					closeExtraView.setVisibility(View.GONE);
					setViewVisibility2(R.id.view_cover, View.GONE);
					// The current lens is re-requested for the selected device before the layout
					// switches to the extra mode.
					fishEyeController.requestLens(
							deviceIds[multiWinLayout.getSelectedId()],
							fishEyeController.getLensIndex(), 1, -1);

					enterExtraMode();
				}
			}
		});
		findViewById(R.id.iv_close_pip).setOnClickListener(v -> {
			resetWindows();
			fishEyeIcon.setVisibility(View.VISIBLE);
			setViewVisibility2(R.id.iv_close_pip, View.GONE);
			float xoffset = windows[multiWinLayout.getSelectedId()]
					.getRelativeXOffset2();
			if (!Float.isNaN(xoffset)) {
				// The offset is scaled by 100 and shifted by 100. Example: 0.25 gives 125, and 0
				// gives 100.
				int progress = (int) (xoffset * 100 + 100);
				// The progress is set only when it differs from the current value, which avoids
				// redundant updates.
				if (progress != arcProgressBar.getProgress()) {
					arcProgressBar.setProgress(progress);
				}
				arcProgressBar.setVisibility(View.VISIBLE);
			} else {
				// With no usable offset, the bar falls back to 100, the value an offset of 0 maps
				// to, and its visibility is left unchanged.
				arcProgressBar.setProgress(100);
			}
			windows[multiWinLayout.getSelectedId()].setDrawMode2(0);

		});
		channelSpinner = findViewById(R.id.sp_select_extra_sensor);
		channelSpinner.setOnExtraSpinnerItemListener(
				new OnExtraSpinnerItemListener<Integer>() {

					@Override
					public void onItemSelected(int position,
								  String name, Integer integer) {
						// The -1 entry ("close PIP") does not name a lens. It leaves the extra layout
						// (layout mode 0) instead of requesting one.
						if (integer == -1) {
							exitExtraLayout(MonitorActivity.this);
							MonitorActivity.this.currentLayoutMode = 0;
						} else {
							accessFishEyeController(MonitorActivity.this)
									.requestLens(
											getSpinnerItems(MonitorActivity.this)[getMultiWinLayout(
													MonitorActivity.this)
													.getSelectedId()],
													integer, 1, -1);
							getPickerSpinner(MonitorActivity.this).setVisibility(
									View.GONE);
						}
					}
				});
		pipView = findViewById(R.id.view_select_area);
		closeExtraView = findViewById(R.id.iv_close_extra_view);
		// Same reset as closing the extra layout from the PIP icon.
		closeExtraView.setOnClickListener(v -> {
			exitExtraLayout();
			currentLayoutMode = 0;
			pipView.setVisibility(View.GONE);
			closeExtraView.setVisibility(View.GONE);
			extraViewClosed = true;
			extraViewVisible = false;
		});
		arcProgressBar = findViewById(R.id.arc_progress_bar);
		scaleView = findViewById(R.id.tv_zoom_scale);
		scaleIcon = findViewById(R.id.iv_zoom_scale);
		// the zoom-level overlay shows only while zoomed far in (see onFishEyeFrame)
		scaleView.setVisibility(View.GONE);
		scaleIcon.setVisibility(View.GONE);
		View coverView = findViewById(R.id.view_cover);
		coverView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A locate request is sent only on release, and only when the selected window's
				// device grants PTZ permission.
				if (event.getAction() == MotionEvent.ACTION_UP && DataCenter
						.getInstance().hasPtzPermission(
								getWindows(MonitorActivity.this)[getMultiWinLayout(
										MonitorActivity.this).getSelectedId()]
										.getDeviceId())) {
					// map the touch point to the device's -4096..4096 coordinate range
					int xOffset = (int) ((event.getX() * 8192) / coverView.getWidth() - 4096);
					// The sign is flipped so the top edge maps to +4096 and the bottom edge to
					// -4096, the opposite of screen Y. Example: y = 0 gives +4096.
					int yOffset = -(int) ((event.getY() * 8192) / coverView.getHeight() - 4096);
					Log.e("kjt",
							("View width:" + coverView.getWidth() + " height:"
									+ coverView.getHeight() + " x:"
									+ event.getX() + " y:" + event.getY()
									+ " xOffset:" + xOffset + " yOffset:"
									+ yOffset));
					// An ACTION_UP can report a point outside the view after a drag, which maps
					// outside the range. Such releases are dropped instead of being sent.
					if (xOffset >= -4096 && xOffset <= 4096 && yOffset >= -4096
							&& yOffset <= 4096) {
						JSONObject request = new JSONObject();
						request.put("Name", "OPPtzLocate");
						JSONObject locate = new JSONObject();
						locate.put("xoffset", xOffset);
						locate.put("yoffset", yOffset);
						locate.put("zoomScale", 0);
						JSONArray locateArray = new JSONArray();
						locateArray.add(locate);
						request.put("OPPtzLocate", locateArray);
						Log.e("kjt", "json:" + request.toString());
						FunSDK.DevCmdGeneral(
								MonitorActivity.this.getFunSdkUserId(),
								getWindows(MonitorActivity.this)[getMultiWinLayout(
										MonitorActivity.this)
										.getSelectedId()].getDeviceId(),
										3032,
										"OPPtzLocate", 0, 8000, request
												.toString().getBytes(), -1, 0);
					}
				}
				// Returning false leaves the event for the view's own handling. The locate request
				// is a side effect only.
				return false;
			}
		});

		controlPanel = findViewById(R.id.ll_select_pip_mode);
		findViewById(R.id.iv_two_wnd).setOnClickListener(v -> {
			enterTwoWindowMode();
		});
		findViewById(R.id.iv_pip).setOnClickListener(v -> {
			resetWindows();
			// This acts as a toggle: it leaves the extra layout when shown, otherwise it enters it
			// the same way as the PIP icon does.
			if (getViewVisibility(R.id.fl_extra_layout) == View.VISIBLE) {
				exitExtraLayout();
				currentLayoutMode = 0;
			} else {
				pipView.setVisibility(View.GONE);
				closeExtraView.setVisibility(View.GONE);
				setViewVisibility2(R.id.view_cover, View.GONE);
				fishEyeController.requestLens(
						deviceIds[multiWinLayout.getSelectedId()],
						fishEyeController.getLensIndex(), 1, -1);
				enterExtraMode();
			}
		});
		findViewById(R.id.iv_close).setOnClickListener(v -> {
			controlPanel.setVisibility(View.GONE);
			fishEyeIcon.setVisibility(View.VISIBLE);
			// The icon resource is restored because the panel path may have left it changed.
			fishEyeIcon.setImageResource(R.drawable.ic_show_pip);
		});
	}

	/**
	 * Returns false without changes when the selected window has no device id, or when its lens
	 * mode is 1 while s() is false. Otherwise it switches the stream type and returns true on
	 * every remaining path.
	 */
	public final boolean toggleHdMode() {
		if (StringUtils
				.isStringNULL(deviceIds[multiWinLayout.getSelectedId()])) {
			return false;
		} else {
			if (!multiWinLayout.isSingleWnd()
					&& windows[multiWinLayout.getSelectedId()].getLensMode() == 1) {
				Toast.makeText(this, FunSDK.TS("TR_Can_Not_Use_HD"),
						Toast.LENGTH_SHORT).show();
				return false;
			}
			// The lens mode read here is the value before the switch. Mode 1 selects stream type
			// 0, and any other mode selects 1.
			if (windows[multiWinLayout.getSelectedId()].getLensMode() == 1) {
				windows[multiWinLayout.getSelectedId()].setSubStream(false);
				windows[multiWinLayout.getSelectedId()].setStreamType(0);
			} else {
				windows[multiWinLayout.getSelectedId()].setSubStream(false);
				windows[multiWinLayout.getSelectedId()].setStreamType(1);
			}
			// An active two-way talk is toggled off when the stream changes.
			if (windows[multiWinLayout.getSelectedId()].isTalking())
				toggleTwoWayTalk();
			// The map is created lazily and then overwritten for every window, not just the
			// selected one. Windows sharing a device id keep the last window's value.
			if (deviceEnabledMap == null) {
				deviceEnabledMap = new HashMap<>();
			}
			for (AbstractVideoPlayer player : windows) {
				deviceEnabledMap.put(player.getDeviceId(),
						player.getLensMode() == 0);
			}
			// The PIP icon and close button are hidden only if one of them is showing, no single
			// PIP is active for this window, and s() is true.
			if ((fishEyeIcon.getVisibility() != View.VISIBLE &&
					closePipButton.getVisibility() != View.VISIBLE) ||
					SharedPrefsHelper.of(this).getBoolean(
							"is_single_pip"
									+ windows[multiWinLayout
									.getSelectedId()].getDeviceId()
									+ windows[multiWinLayout
									.getSelectedId()]
									.getWindowIndex(), false)
					|| !multiWinLayout.isSingleWnd())
				return true;
			fishEyeIcon.setVisibility(View.GONE);
			closePipButton.setVisibility(View.GONE);
			return true;
		}
	}

	/**
	 * deviceIds must already hold at least one entry, because entry 0 is read below.
	 */
	public final void initViews() {
		titleBar = findViewById(R.id.monitor_title);
		titleBar2 = findViewById(R.id.monitor_title_scr);
		batteryView = findViewById(R.id.batteryView);
		batteryView.setShowPercent(true);
		chargingIcon = snapshotPreview = findViewById(R.id.iv_charging);
		ptzController = new ChannelManager();
		displayModeText = findViewById(R.id.tv_monitor_title_bar_scale);
		multiWinLayout = findViewById(R.id.mywndviews);
		// The preview starts with a single window.
		multiWinLayout.setViewCount(1);
		mainWndLayout2 = findViewById(R.id.mywndviews2);
		bottomBar = findViewById(R.id.rl_mywndviews2);
		btnFluency = findViewById(R.id.monitor_voice);
		btnAnchorLeft = findViewById(R.id.monitor_type);
		splitSpinner = findViewById(R.id.monitor_split);
		montageProgress = findViewById(R.id.monitor_montage);
		recordButton = findViewById(R.id.monitor_scr);
		btnVoiceScr = findViewById(R.id.monitor_voice_scr);
		btnAnchorRight = findViewById(R.id.monitor_type_scr);
		btnAnchorRight.setIsChangeImgWhite(true);
		batteryRing = findViewById(R.id.monitor_montage_scr);
		if (FeatureFlags.useWordRecordIcon(this)) {
			montageProgress.setImageResource(R.drawable.record_selector_word);
			batteryRing.setImageResource(R.drawable.record_selector_word);
		}
		montageProgress.setShowCountText(false);
		batteryRing.setShowCountText(false);
		batteryRing.setImgResource(new int[] { R.drawable.montage_nor_full,
				R.drawable.montage_sel });
		btnSplitTwo = findViewById(R.id.monitor_view);
		btnPtzLeft = findViewById(R.id.monitor_snapshot);
		btnLayoutWrap = findViewById(R.id.monitor_talk_scr);
		btnRecord = findViewById(R.id.monitor_gsensor_scr);
		noticeLayout = findViewById(R.id.ll_show_notice_message);
		controlFrame = findViewById(R.id.fl_show_notice_img);
		cloudStatusText = findViewById(R.id.tv_show_notice_message);
		// Alpha 76 of 255 is about 30% black behind the text.
		cloudStatusText.setBackgroundColor(Color.argb(76, 0, 0, 0));
		expandIcon = findViewById(R.id.iv_show_notice_message);
		windowContainer = findViewById(R.id.layout_wnd);
		controlLayout = findViewById(R.id.monitor_controls_layout_scr);
		bottomControlLayout = findViewById(R.id.monitor_controls_left_scr);
		lowLuxButton = findViewById(R.id.low_lux);
		bottomLayout = findViewById(R.id.ptz_layout_view);
		ivIcon = findViewById(R.id.ptz_up_arrow);
		ivSwitchIcon = findViewById(R.id.ptz_down_arrow);
		bottomImage = findViewById(R.id.ptz_right_arrow);
		lockIcon = findViewById(R.id.ptz_left_arrow);
		// This flag only controls whether the network speed text is shown.
		hasNotice = FeatureFlags.showNetworkSpeed(this);
		networkSpeedText = findViewById(R.id.show_network_speed);
		networkSpeedText.setVisibility(hasNotice ? View.VISIBLE
				: View.GONE);
		nameText = findViewById(R.id.txtSD);
		numberPickDialog = new NumberPickDialog();
		arrowView = findViewById(R.id.arrow_view);
		tipView = findViewById(R.id.tip_view);
		secondTipView = findViewById(R.id.tip_view_src);
		tipView.setText(FunSDK.TS("4G_Network_Tips"));
		secondTipView.setText(FunSDK.TS("4G_Network_Tips"));
		tipView.setIsTriangleUp(true);
		panoramaIcon = findViewById(R.id.show_panorama);
		LinearLayout panoramaLayout = findViewById(R.id.ll_panorama);
		panoramaView = findViewById(R.id.panoramaView);
		// The presenter's current value is passed here, so it must already be assigned before
		// initViews runs.
		panoramaView.setOnPanormaViewListener(presenter);
		ballTelescopicLayout = findViewById(R.id.ptz_zoom_ll);
		LinearLayout focusLayout = findViewById(R.id.ptz_focus_ll);
		audioCheckBox = findViewById(R.id.light_switch);
		autoCheck = findViewById(R.id.manual_switch);
		ViewGroup fragmentContainer = findViewById(R.id.fragment_container);
		btnPtzRight = findViewById(R.id.monitor_intercom);
		btnPtzUp = findViewById(R.id.monitor_capture);
		btnPtzDown = findViewById(R.id.monitor_ptz);
		btnSnapshot = findViewById(R.id.monitor_capture_scr);
		btnMute = findViewById(R.id.bc_monitor_full);
		albumButton = findViewById(R.id.bc_monitor_view_auto);
		btnAudio = findViewById(R.id.bc_monitor_view_auto_src);
		ptzButton = findViewById(R.id.bc_monitor_split);
		btnDisplayMode = findViewById(R.id.bc_monitor_full_src);
		audioButton = findViewById(R.id.bc_monitor_split_src);
		btnFishEye = findViewById(R.id.monitor_light_scr);
		alarmButton = findViewById(R.id.monitor_manual_scr);
		closePipButton = findViewById(R.id.monitor_pip_scr);


		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) windowContainer.getLayoutParams();
		previewLayoutParams = layoutParams;
		int width = screenWidth;
		// The preview is sized to the screen width at aspectRatio, 4:3 by default. Example: 1080
		// wide gives 810 high.
		layoutParams.height = (int) (width / aspectRatio);
		layoutParams.width = width;
		RelativeLayout.LayoutParams bottomBarLayoutParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
		width = screenWidth;
		// The second window area is fixed at 16:9. Example: 1080 / 1.7777778 = 607.5, truncated to
		// 607.
		bottomBarLayoutParams.height = (int) (width / (16f / 9));
		bottomBarLayoutParams.width = width;

		// 显示模式
		if (SharedPrefsHelper.of(this).getInt("full_screen_display_mode", 1) == 0) {
			displayModeText.setText(FunSDK.TS("TR_Full_Screen_Display"));
			albumButton.setBtnValue(0);
			btnAudio.setBtnValue(0);
		} else {
			displayModeText.setText(FunSDK.TS("TR_Adaptation_Display"));
			albumButton.setBtnValue(1);
			btnAudio.setBtnValue(1);
		}

		// Fish-eye lenses do not offer the display mode toggle, so both buttons are hidden.
		if (isFishEyeLens(deviceIds[0], 0)) {
			albumButton.setVisibility(View.GONE);
			btnAudio.setVisibility(View.GONE);
		}
		updateVideoLayout();
		updateAbilityButtons(deviceIds[0], 0);
		showBottomFragment();
		// This runs last because the listeners use views found above, such as bottomBar, and the
		// arc progress bar it assigns itself.
		initPipAndExtraListeners();
		bindViewAliases();
	}

	/**
	 * Other parts of this screen name the views found in initViews under other fields; those
	 * fields are the same views. The portrait / landscape pairs: sound (monitor_voice /
	 * monitor_voice_scr) is the first mode, stream type (monitor_type / monitor_type_scr) the
	 * second mode, monitor_talk_scr the full-screen talk button.
	 */
	public final void bindViewAliases() {
		btnFirstMode = btnFluency;
		btnFullFirst = btnVoiceScr;
		btnSecondMode = btnAnchorLeft;
		btnFullSecond = btnAnchorRight;
		fullTalkButton = btnLayoutWrap;
		btnFluencyFull = btnVoiceScr;
		btnFluencyAlt = btnVoiceScr;
		secondModeButton = btnAnchorLeft;
		fluencyButton = btnFluency;
		clockButton_bottomright = btnVoiceScr;
		windowModeSpinner = splitSpinner;
		groupRing = batteryRing;
		btnAudioCheckBox = audioCheckBox;
		buttonGallery = albumButton;
		btnDirection = albumButton;
		buttonPtzControl = ptzButton;
		btnPip = closePipButton;
		btnPlayState = btnSnapshot;
		// the orientation / display-mode buttons
		btn_truncate_video = recordButton;
		btnFullScreenBar = recordButton;
		btnFullScreen = btnDisplayMode;
		buttonSdcard = btnDisplayMode;
		btnFullSwitch = btnMute;
		btnExtraTool = audioButton;
		btnExtraOption = alarmButton;
		locRecordButton = btnRecord;
		btnExtraAction = btnSplitTwo;
		functionBar = titleBar;
		mSpinner = channelSpinner;
		mainFishEyeSeekBar = scaleSeekBar;
		mainFishEyeVSeekbar = verticalSeekBar;
	}


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Feature id 1 is Window.FEATURE_NO_TITLE. It has to be requested before setContentView,
        // because the framework rejects feature requests once content has been added.
        requestWindowFeature(1);
        setTheme(R.style.SampleTheme);
        setContentView(R.layout.activity_monitor);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD // 解锁
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED  // 在锁屏之上显示
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON // 点亮屏幕
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //保持屏幕常亮
        initData();
        initViews();
        bindListeners();
        setupWindows();
        initSwitchFishEyeView();

        //事件监听
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        orientationObserver = new NetworkChangeReceiver();
        // Context.RECEIVER_EXPORTED and this three-argument overload exist only from API 33, so
        // older releases use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33){
            registerReceiver(orientationObserver,filter,Context.RECEIVER_EXPORTED);
        }else {
            registerReceiver(orientationObserver, filter);
        }

        // The observer is handed mainHandler2, so its onChange callbacks are delivered on the
        // thread that built this activity.
        settingsObserver = new RotationObserver(mainHandler2);

        this.windowParams = this.getWindow().getAttributes();
        // A non-zero first handle selects applyLightStates. Otherwise the first player gets the
        // callback. The field is nulled right after, so this choice is made once per creation.
        if (reviewHandles != null && reviewHandles[0] != 0) {
            applyLightStates();
        } else if (playerArray != null && playerArray.length > 0 && playerArray[0] != null) {
            playerArray[0].setCallback(this.wakeUpCallback);
        }
        reviewHandles = null;
    }

    /**
     * isPortrait acts as the "already registered" flag here. Removing before adding keeps the
     * activity registered at most once for deviceIds[0]. While hasLinkageTip is set, nothing is
     * registered.
     */
    public final void registerDeviceListeners() {
        if (hasLinkageTip) return;
        if (!isPortrait){
            DeviceEventBus.getInstance().removeListener(deviceIds[0], this);
            DeviceEventBus.getInstance().addListener(deviceIds[0],this);
            isPortrait = true;
        }
    }


    /**
     * Returns true when the channel has no device id, meaning it is NOT available. Callers must
     * treat true as "stop". The channel must be a valid index into deviceIds. Outside full screen,
     * the layout is also refreshed for the selected window.
     */
    public final boolean checkChannelAvailable(int channel){
        boolean isEmpty = TextUtils.isEmpty(deviceIds[channel]);
        if (isEmpty){
            AppContext.showToast(FunSDK.TS("Current_channel_not_available"));
            if (!isFullScreen) {
                refreshDisplayMode(multiWinLayout.getSelectedId());
            }
        }
        return isEmpty;
    }

    public final boolean assignWindow(String channel, PlayWindow playWindow) {
        if (eventListener != null)
        {
            eventListener.setSignalActive(channel, true);
            int index = eventListener.getSignalLevel(channel);
            // The window is bound with whatever index indexOf returns, before any range check. The
            // result is true only for indexes 1 to signalLevelIcons.length - 1, so index 0 returns
            // false.
            bindPlayWindow(index, playWindow);
            return index > 0 && index < signalLevelIcons.length;
        }
        return false;
    }



    public final boolean isDualTalkAvailable() {
        // Needs device support plus either an active talk in the bottom panel or btnLayoutWrap at
        // value 1.
        return CacheUtils.isDualTalkSupported(this, getDevId()) && (bottomFragment.isTalkActive() || btnLayoutWrap.getBtnValue() == 1);
    }


    @Override
    public boolean isPlaying()
    {
        // The selected id is checked against windows.length before indexing. Play state 0 is the
        // only state treated as ready.
        return this.windows != null
                && multiWinLayout.getSelectedId() < windows.length
                && windows[multiWinLayout.getSelectedId()].getPlayState() == 0;
    }

    /**
     * 关闭双向对讲
     */
    public final void closeDoubleTalk() {
        // Acts only when the device supports dual talk and the selected window is recording. A
        // playing window keeps its audio path and only turns talk off. Otherwise audio is stopped
        // outright.
        if (CacheUtils.isDualTalkSupported(this, getDevId()) && windows[multiWinLayout.getSelectedId()].isRecordActive()) {
            if (windows[multiWinLayout.getSelectedId()].isPlaying()) {
                windows[multiWinLayout.getSelectedId()].setTalkEnabled(false);
            } else {
                windows[multiWinLayout.getSelectedId()].stopAudio();
            }
            // Drops any delayed talk steps so none of them fire after the talk is closed.
            talkHandler.removeCallbacksAndMessages(null);
            Log.d(TAG2, "双向对讲关闭");
            bottomFragment.resetTalkButton();
            btnLayoutWrap.setBtnValue(0);
            windows[multiWinLayout.getSelectedId()].setDoubleTalk(false);
        }
    }


    @Override
    public void onArrowDirection(ArrowView.Direction arrowType) {
        if (this.displayMode == 1) {
            if (arrowView != null) arrowView.setDirection(arrowType);
        }
    }

    /**
     * talk对讲
     */
    public final boolean toggleVideoOperation()
    {
        // Returns false without touching the window when the selected channel has no device, or
        // when its play state is not 0. In that second case a toast asks for playback first.
        if (StringUtils.isStringNULL(deviceIds[multiWinLayout.getSelectedId()]))
        {
            return false;
        }
        int playState = windows[multiWinLayout.getSelectedId()].getPlayState();
        if (playState != 0)
        {
            Toast.makeText(this, FunSDK.TS("TR_Need_Video_Play_Can_Operation"), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (this.isDualTalkAvailable())
        {
            if (windows[multiWinLayout.getSelectedId()].isPlaying())
            {
                // Sound is turned off before the video stops. A recording session keeps the audio
                // channel open, and only a non-recording one also stops audio.
                windows[multiWinLayout.getSelectedId()].setAudioEnabled(false);
                windows[multiWinLayout.getSelectedId()].stopVideo();
                if (!windows[multiWinLayout.getSelectedId()].isRecordActive()) {
                    windows[multiWinLayout.getSelectedId()].stopAudio();
                }
            } else if (windows[multiWinLayout.getSelectedId()].isRecordActive())
            {
                windows[multiWinLayout.getSelectedId()].setAudioEnabled(true);
            } else
            {
                // Talk is prepared before audio is enabled, since this branch has no recording
                // session yet.
                windows[multiWinLayout.getSelectedId()].prepareTalk(false);
                windows[multiWinLayout.getSelectedId()].setAudioEnabled(true);
            }
        } else
        {
            // Without dual talk, an active recording blocks the operation.
            if(windows[multiWinLayout.getSelectedId()].isRecordActive())
            {
                Toast toast = Toast.makeText(this.getApplication(), FunSDK.TS("Not_Support_Operate"), Toast.LENGTH_SHORT);
                toast.setMargin(0.0F, 0.15F);
                // Gravity 17 is Gravity.CENTER. The 0.15 vertical margin moves the toast off the
                // exact centre.
                toast.setGravity(17, 0, 0);
                toast.show();
                return false;
            }
            if (windows[multiWinLayout.getSelectedId()].isSoundOn())
            {
                windows[multiWinLayout.getSelectedId()].stopAudio();
            } else
            {
                //双向对讲
                windows[multiWinLayout.getSelectedId()].openSound();
            }
        }
        return true;
    }

    public final void setupSplitSpinner(){
        int[] MONITOR_DISPLAY_SRC;
        // Three layout images appear only when a usable second channel exists. Otherwise there are
        // two, and the PTZ and audio buttons are hidden with them.
        if (this.hasSecondChannel()) {
            MONITOR_DISPLAY_SRC = new int[]{R.drawable.video_win1_sel,R.drawable.video_win3_sel,R.drawable.video_win4_sel};
            this.ptzButton.setVisibility(View.VISIBLE);
            this.audioButton.setVisibility(View.VISIBLE);
        } else {
            MONITOR_DISPLAY_SRC = new int[]{R.drawable.video_win1_sel,R.drawable.video_win3_sel};
            this.ptzButton.setVisibility(View.GONE);
            this.audioButton.setVisibility(View.GONE);
        }
        // The adapter is created once and then reused through setImages, so the spinner keeps its
        // adapter instance.
        if (this.deviceManager2 == null) {
            deviceManager2 = new ImageSpinnerAdapter(this, MONITOR_DISPLAY_SRC);
            this.splitSpinner.setAdapter(deviceManager2);
        } else {
            this.deviceManager2.setImages(MONITOR_DISPLAY_SRC);
        }
    }
    //伸缩回调
    @Override
    public void showLightControl(ViewGroup bar, boolean isShow) {
        // The checkbox mirrors whether the extra bar is shown, even when the selected window has
        // no extra function.
        audioCheckBox.setChecked(isShow);
        if (bar != null && isShow) {
            if (windows[multiWinLayout.getSelectedId()].getExtraFunction() != null) {
                windows[multiWinLayout.getSelectedId()].getExtraFunction().bindActivity(this);
                windows[multiWinLayout.getSelectedId()].getExtraFunction().bindListener(this);
                windows[multiWinLayout.getSelectedId()].getExtraFunction().attachTo(bar, null, windows[multiWinLayout.getSelectedId()].getChannel());
            }else {
                Log.d(TAG2,"当前设备没有拓展功能");
            }
        } else {
            if (windows[multiWinLayout.getSelectedId()].getExtraFunction() != null) {
                // Reached when the bar is hidden or null. The extra function releases whatever it
                // attached in the branch above.
                windows[multiWinLayout.getSelectedId()].getExtraFunction().release();
            }
        }
    }

    @Override
    public void onPanoramaSupport(boolean b,Bitmap bitmap, int imgWidth, int imgHeight) {
        // The icon needs both panorama support and modify-config permission. The support flag is
        // stored for the device either way.
        panoramaIcon.setVisibility(b&&DataCenter.getInstance().hasModifyConfigPermission(getDevId()) ? View.VISIBLE : View.GONE);
        SharedPrefsHelper.getInstance(this).putBoolean("is_support_panoramicPTZ" + getDevId(), b);
        if (b && DataCenter.getInstance().hasModifyConfigPermission(getDevId())) { // 支持全景功能
            setupSplitSpinner();
            if (bitmap != null) {
                // For example, device id "abc" gives IMAGE_PATH/abc_Panoramic_0.jpg.
                String imagePath = MyApplication.IMAGE_PATH
                        + File.separator + deviceIds[multiWinLayout.getSelectedId()]
                        + "_Panoramic_0" + ".jpg";
                // The show-panorama flag is true only when a bitmap arrived. Without one it is
                // stored as false.
                SharedPrefsHelper.getInstance(this).putBoolean("is_monitor_page_show_panorama" + getDevId(), true);
                panoramaView.setVisibility(View.VISIBLE);
                int model;
                model = 9;

                panoramaView.init(model, imgWidth, imgHeight);
                panoramaView.setBitmap(bitmap);
                panoramaView.setMode(0);
                panoramaView.setImagePath(imagePath);
                panoramaView.load();
                panoramaView.setShowTouchFlag(true);
            }else {
                SharedPrefsHelper.getInstance(this).putBoolean("is_monitor_page_show_panorama" + getDevId(), false);
            }
        }
    }

    public final boolean isExtraLayoutVisible(){
        // True if either the extra frame or the bottom bar is visible.
        return getViewVisibility(R.id.fl_extra_layout)==View.VISIBLE || bottomBar.getVisibility() == View.VISIBLE;
    }

    public final void checkAppBindFlag(String devId, SystemFunctionBean functionBean){
        // Once functionBean is non-null, OtherFunction is read without a further null check.
        if (functionBean != null && functionBean.OtherFunction.SupportAppBindFlag
                && AccountPermission.isMasterAccount(this, devId)) {
            FunSDK.DevGetConfigByJson(getFunSdkUserId(), devId, "General.AppBindFlag", 1024, -1, 8000, 0);
        }
    }

    public final boolean hasSecondChannel()
    {
        // 返回第二路为多路并且非魔球、单目、单画面
        if (deviceIds.length <= 1 || StringUtils.isStringNULL(deviceIds[1]))
            return false;
        if (presenter.isChannelBlocked(deviceIds[multiWinLayout.getSelectedId()]))
            return false;
        // 当前设备为多焦设备
        if (CacheUtils.isLensDevType(devTypes[0]))
            return false;
        return !isFishEyeLens(deviceIds[0], 0);
    }



    public final boolean isFishEyeLens(String devId, int chn)
    {
        // Keys join the prefix, the device id and the channel with no separator. For example,
        // "is_fish_sw_360" + "abc" + 0 gives "is_fish_sw_360abc0". Any one of the four flags
        // counts.
        boolean isSingleMultiDiffWithPip = SharedPrefsHelper.getInstance(this).getBoolean("is_fish_sw_360" + devId + chn, false)
                || SharedPrefsHelper.getInstance(this).getBoolean("is_fish_sw_180" + devId + chn, false)
                || SharedPrefsHelper.getInstance(this).getBoolean("is_single_pip" + devId + chn, false)
                || SharedPrefsHelper.getInstance(this).getBoolean("is_two_lens_view" + devId + chn, false);
        return isSingleMultiDiffWithPip;
    }

    public final void queryDeviceOemIds(String sn){
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(app.core.net.api.ServerConfig.resolve("https://device.example/api/queryDevice?sn=" + sn)).build();
        Call call = okHttpClient.newCall(request);
        // The callback runs on an OkHttp worker thread. A failed request leaves all stored values
        // unchanged.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null) {
                    // The body can be read only once, so it is kept as a string before parsing.
                    // JSON errors are caught and only printed.
                    String responseStr = response.body().string();
                    try {
                        JSONObject jsonObject = JSON.parseObject(responseStr);
                        if (jsonObject != null && jsonObject.containsKey("device")) {
                            JSONObject deviceObject = jsonObject.getJSONObject("device");
                            if (deviceObject != null && deviceObject.containsKey("chipOemId")) {
                                String chipOemId = deviceObject.getString("chipOemId");
                                if (!StringUtils.isStringNULL(chipOemId)) {
                                    // DataCenter writes are posted to the main looper rather than
                                    // made from the network thread.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            int oemId = Integer.parseInt(chipOemId);
                                            DataCenter.getInstance().putIntParam(sn, oemId);
                                        }
                                    });

                                }
                            }
                            if (deviceObject != null && deviceObject.containsKey("mfrsOemId")) {
                                String mfrsOemId  = deviceObject.getString("mfrsOemId");
                                if (!StringUtils.isStringNULL(mfrsOemId)) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The manufacturer id is also persisted under
                                            // "DEV_MFRS_OEM_ID" + sn. The chip id is kept only in
                                            // DataCenter.
                                            DataCenter.getInstance().putStringParam(sn, mfrsOemId);
                                            SharedPrefsHelper.getInstance(MonitorActivity.this).putString("DEV_MFRS_OEM_ID" + sn, mfrsOemId);
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public final void updateSensorControls() {
        // When no player is ready, every sensor control is hidden.
        if (!isPlaying())
        {
            this.scaleSeekBar.setVisibility(View.GONE);
            this.verticalSeekBar.setVisibility(View.GONE);
            this.fishEyeIcon.setVisibility(View.GONE);
            this.closePipButton.setVisibility(View.GONE);
            this.controlPanel.setVisibility(View.GONE);
        } else
        {
            String sn = windows[multiWinLayout.getSelectedId()].getDeviceId();
            boolean isTwoSensor = SharedPrefsHelper.getInstance(this).getBoolean("MultiLensTwoSensor" + sn, false);
            boolean isThreeSensor = SharedPrefsHelper.getInstance(this).getBoolean("MultiLensThreeSensor" + sn, false);
            boolean isTwoLensScale = SharedPrefsHelper.getInstance(this).getBoolean("SupportScaleTwoLens" + sn, false);
            boolean isThreeLensScale = SharedPrefsHelper.getInstance(this).getBoolean("SupportScaleThreeLens" + sn, false);
            // With neither scale supported, both seek bars are hidden. The fisheye icon and the
            // close-PIP button stay visible only for a single-PIP device.
            if (!isTwoLensScale && !isThreeLensScale) // 两种缩放都不支持
            {
                this.scaleSeekBar.setVisibility(View.GONE);
                this.verticalSeekBar.setVisibility(View.GONE);
                boolean isFishEye = SharedPrefsHelper.getInstance(this).getBoolean("is_single_pip" + windows[multiWinLayout.getSelectedId()].getDeviceId()
                        + windows[multiWinLayout.getSelectedId()].getChannel(), false);
                if(!isFishEye){
                    this.fishEyeIcon.setVisibility(View.GONE);
                    this.closePipButton.setVisibility(View.GONE);
                }
            } else
            {
                // Mode 2 covers two-sensor or two-lens-scale devices. Every other case falls to
                // mode 3, which adds a middle focus entry below.
                if(isTwoSensor || isTwoLensScale){
                    fishEyeController.setLensCount(2);
                }else{
                    fishEyeController.setLensCount(3);
                }
                if (fishEyeControl != null){
                    fishEyeControl.setDevice(sn);
                }
                String[] itemNames = {FunSDK.TS("TR_Near_Focus"), FunSDK.TS("TR_Far_Focus"), FunSDK.TS("TR_Close_PIP")};
                // -1 marks the close-PIP entry, and the other values are focus positions.
                Integer[] itemValues = {0, 1, -1};
                int max_sensor_count = SharedPrefsHelper.getInstance(MonitorActivity.this).getInt("sensor_max_time" + sn,0);
                // The sub count is set only while neither bar is shown, so a bar already on screen
                // keeps its count. A stored count of 8 gives 7. With nothing stored, it falls back
                // to 7 in mode 2 and 19 in mode 3.
                if (!(this.scaleSeekBar.getVisibility()==View.VISIBLE || this.verticalSeekBar.getVisibility()==View.VISIBLE)){
                    if (max_sensor_count>0){
                        this.scaleSeekBar.setSubCount(max_sensor_count-1);
                        this.verticalSeekBar.setSubCount(max_sensor_count-1);
                    }else {
                        this.scaleSeekBar.setSubCount(7);
                        this.verticalSeekBar.setSubCount(7);
                    }
                }
                fishEyeController.setSensorCount(18);
                if(fishEyeController.getLensCount() == 3) {
                    itemNames = new String[]{FunSDK.TS("TR_Near_Focus"), FunSDK.TS("TR_Middle_Focus"), FunSDK.TS("TR_Far_Focus"), FunSDK.TS("TR_Close_PIP")};
                    itemValues = new Integer[]{0, 1, 2, -1};
                    if (!(this.scaleSeekBar.getVisibility()==View.VISIBLE || this.verticalSeekBar.getVisibility()==View.VISIBLE)){
                        if (max_sensor_count>0){
                            this.scaleSeekBar.setSubCount(max_sensor_count-1);
                            this.verticalSeekBar.setSubCount(max_sensor_count-1);
                        }else {
                            this.scaleSeekBar.setSubCount(19);
                            this.verticalSeekBar.setSubCount(19);
                        }
                    }
                }
                channelSpinner.setIsDarkMode(true);
                channelSpinner.setData(itemNames, itemValues, R.layout.adapter_extra_sensor_item);
                // Full screen uses the vertical bar, while the normal layout uses the horizontal
                // one.
                if (this.isFullScreen)
                {
                    this.verticalSeekBar.setVisibility(View.VISIBLE);
                } else
                {
                    this.scaleSeekBar.setVisibility(View.VISIBLE);
                }
                int lensIndex = windows[multiWinLayout.getSelectedId()].getLensIndex();
                // The fisheye icon and close-PIP button appear only on lens 0, and only when the
                // frame's lens type is not 9.
                if (lensIndex == 0 && !isLensType9()){
                    this.fishEyeIcon.setVisibility(View.VISIBLE);
                    closePipButton.setVisibility(View.VISIBLE);
                }else {
                    this.fishEyeIcon.setVisibility(View.GONE);
                    closePipButton.setVisibility(View.GONE);
                }
                controlPanel.setVisibility(View.GONE);
                fishEyeController.setLensConfig(sn,lensIndex,-1);
            }
        }
    }

    public final boolean isLensType9(){
        // The cache key is the device id joined directly with the channel, e.g. "abc" + 1 gives
        // "abc1". Only SW frames carry a lens type, so any other frame gives false.
        SDK_FishEyeFrame fishEyeFrame = FishEyeFrameCache.getInstance().getFrame(getDevId() + windows[multiWinLayout.getSelectedId()].getChannel());
        if(fishEyeFrame instanceof SDK_FishEyeFrameSW){
            SDK_FishEyeFrameSW fishEyeFrameSW = ((SDK_FishEyeFrameSW)fishEyeFrame);
            int lensType = fishEyeFrameSW.st_1_lensType;
            return lensType == 9;
        }
        return false;
    }

    @Override
    public boolean onButtonClick(ButtonCheck v, boolean state) {
        // Runs for every button id, including those that reach the default branch.
        registerAllChannelCallbacks();
        int id = v.getId();
        switch (id) {
            case R.id.bc_monitor_full: // 竖屏 横屏
            case R.id.bc_monitor_full_src:
            case R.id.monitor_scr:
                // Toggles orientation. The full-screen flag picks the direction, so it has to
                // match the current orientation.
                if (isFullScreen) {
                    deviceManager.setPortrait(this, true);
                } else {
                    deviceManager.setLandscape(this, true);
                }
                break;
            case R.id.bc_monitor_split:
            case R.id.bc_monitor_split_src:// 拆分 、合并
                switchWindowMode();
                ptzController.reset();
                // The audio buttons take the opposite of the split button state: unchecked gives
                // 1, checked gives 0.
                if (!state) {
                    btnAudio.setBtnValue(1);
                    audioButton.setBtnValue(1);
                } else {
                    btnAudio.setBtnValue(0);
                    audioButton.setBtnValue(0);
                }

                // When isMultiWindowActive() returns false, the zoom bars, fish-eye icon, control
                // panel and fluency button are hidden.
                if (!isMultiWindowActive()) {
                    scaleSeekBar.setVisibility(View.GONE);
                    verticalSeekBar.setVisibility(View.GONE);
                    fishEyeIcon.setVisibility(View.GONE);
                    controlPanel.setVisibility(View.GONE);
                    btnFluency.setVisibility(View.GONE);
                }
                break;
            case R.id.bc_monitor_view_auto:
            case R.id.bc_monitor_view_auto_src: { // 竖屏幕切换 自适应 全屏
                // Stores 0 when checked (full screen) and 1 when unchecked (adaptation), so the
                // mode survives a restart.
                SharedPrefsHelper.getInstance(this).putInt(
                        "full_screen_display_mode", state ? 0 : 1);
                if (!state) {// 自适应
                    displayModeText.setText(FunSDK.TS("TR_Adaptation_Display"));
                    albumButton.setBtnValue(1);
                    btnDisplayMode.setBtnValue(1);
                } else {
                    displayModeText.setText(FunSDK.TS("TR_Full_Screen_Display"));
                    albumButton.setBtnValue(0);
                    btnDisplayMode.setBtnValue(0);
                }
                boolean showScaleLayout = SharedPrefsHelper.getInstance(this).getBoolean(
                        "MultiLensTwoSensor" + windows[multiWinLayout.getSelectedId()].getDevId(), false)
                        || SharedPrefsHelper.getInstance(this).getBoolean(
                        "MultiLensTwoSensor" + windows[multiWinLayout.getSelectedId()].getDevId(), false);
                // && binds tighter than ||. Zoom goes back to 0 when neither zoom bar is shown, or
                // when the selected device has no stored MultiLensTwoSensor flag.
                if (scaleSeekBar.getVisibility() != View.VISIBLE
                        && verticalSeekBar.getVisibility() != View.VISIBLE
                        || !showScaleLayout) {
                    windows[multiWinLayout.getSelectedId()].setZoomScale(0);
                }
                refreshViewLayout();
                break;
            }
            case R.id.monitor_voice: // Camera语音对讲
            case R.id.monitor_voice_scr: {
                // Returns its own result instead of the shared false at the end.
                return toggleVideoOperation();
            }
            case R.id.monitor_capture: // 拍照
            case R.id.monitor_capture_scr: // 竖屏 拍照
            case R.id.monitor_snapshot: { // the lock panel's snapshot
                takePicture();
                break;
            }
            case R.id.monitor_type: // 清晰度设置
            case R.id.monitor_type_scr: {
                // In a multi-window layout, a window on stream type 1 refuses the switch with a
                // toast and returns false.
                if (!multiWinLayout.isSingleWindow()
                        && windows[multiWinLayout.getSelectedId()].getStreamType() == 1) {
                    Toast.makeText(this, FunSDK.TS("TR_Can_Not_Use_HD"), Toast.LENGTH_SHORT).show();
                    return false;
                }
                // Any recording on the selected window is stopped before the stream changes. A
                // non-null path means a file was written. An .mp4 file also triggers the montage
                // notice, and recordState becomes 2.
                String path = windows[multiWinLayout.getSelectedId()].stopRecord();
                recordPath = path;
                if (path != null) {
                    if (path.endsWith(".mp4")) {
                        showNoticeImage(true, recordPath, "montage_notice");
                    }
                    montageProgress.stop();
                    batteryRing.stop();
                    windows[multiWinLayout.getSelectedId()].setRecording(false);
                    recordState = 2;
                }
                // Multi-lens devices switch stream through fishEyeController instead of
                // switchStream(). The requested stream is always the other one: 0 goes to 1,
                // anything else goes to 0. Devices without two- or three-lens scale support use a
                // lens switch. The others use a zoom request that carries the current seek bar
                // progress.
                if (fishEyeController.getLensCount() > 0) {
                    AbstractVideoPlayer player = windows[multiWinLayout.getSelectedId()];
                    boolean twoLens = SharedPrefsHelper.getInstance(this).getBoolean(
                            "SupportScaleTwoLens" + player.getDevId(), false);
                    boolean threeLens = SharedPrefsHelper.getInstance(this).getBoolean(
                            "SupportScaleThreeLens" + player.getDevId(), false);
                    if (player.getStreamType() == 0) {
                        if (!twoLens && !threeLens) {
                            fishEyeController.requestLens(
                                    deviceIds[multiWinLayout.getSelectedId()], -1, 1, -1);
                        } else {
                            fishEyeController.requestZoom(player.getDevId(), 1,
                                    scaleSeekBar.getProgress(), -1, 1);
                        }
                    } else if (!twoLens && !threeLens) {
                        fishEyeController.requestLens(
                                deviceIds[multiWinLayout.getSelectedId()], -1, 0, -1);
                    } else {
                        fishEyeController.requestZoom(player.getDevId(), 0,
                                scaleSeekBar.getProgress(), -1, 1);
                    }
                    // Marks the switch as waiting for the device reply and shows the loading
                    // dialog until onLoadingDismiss.
                    hasPendingSwitch = true;
                    getSessionHelper().show();
                    return true;
                }
                return toggleHdMode();
            }
            case R.id.monitor_intercom: // 对讲讲话
                btnPtzDown.setBtnValue(0);
                // The intercom panel is shown when the button is unchecked. Closing it also ends a
                // two-way talk still in progress.
                bottomFragment.toggleFunctionPanel(!state);
                if (bottomFragment.isTalkActive()) {
                    closeDoubleTalk();
                }
                return true;
            case R.id.monitor_ptz: // 云台
                btnPtzRight.setBtnValue(0);
                bottomFragment.showPtzPanel(!state);
                return true;
            case R.id.monitor_light_scr:
                showOptionDialog();
                break;
            case R.id.monitor_gsensor_scr: { // 竖屏Gsensor
                // An empty device id in the selected slot leaves the G-sensor untouched and
                // returns false.
                if (StringUtils.isStringNULL(deviceIds[multiWinLayout.getSelectedId()])) {
                    return false;
                }
                if (windows[multiWinLayout.getSelectedId()].isGsensorEnabled()) {
                    windows[multiWinLayout.getSelectedId()].closeGsensor();
                } else {
                    windows[multiWinLayout.getSelectedId()].openGsensor();
                }
                return true;
            }
            case R.id.monitor_pip_scr: {
                // Toggles the extra lens layout. Closing it resets currentWindowIndex to 0 and
                // hides the picture-in-picture view only if it was showing. Opening it passes the
                // current lens index before entering extra mode.
                if (getViewVisibility(R.id.fl_extra_layout)
                        == View.VISIBLE) {
                    exitExtraLayout();
                    currentWindowIndex = 0;
                    if (extraViewVisible) {
                        pipView.setVisibility(View.GONE);
                        closeExtraView.setVisibility(View.GONE);
                        extraViewClosed = true;
                        extraViewVisible = false;
                    }
                } else {
                    pipView.setVisibility(View.GONE);
                    closeExtraView.setVisibility(View.GONE);
                    setViewVisibility2(R.id.view_cover, View.GONE);
                    fishEyeController.requestLens(
                            deviceIds[multiWinLayout.getSelectedId()],
                            fishEyeController.getLensIndex(), 1, -1);
                    enterExtraMode();
                }

                break;
            }
            case R.id.monitor_manual_scr:
                startIntelliAlert();
                break;
            default:
                break;
        }

        // Every case that breaks instead of returning ends here with false.
        return false;
    }

    @Override
    public void onLoadingDismiss() {
        LoadingDialog.getInstance(this).dismiss();
    }

    @Override
    public void onSensorInfo(String devId, int extraData, SensorInfoBean bean) {
        if (bean == null) return;
        if (bean.getMaxTimes() > 0) {
            if (scaleSeekBar.getSubCount() != bean.getMaxTimes() - 1) {
                scaleSeekBar.setSubCount(bean.getMaxTimes() - 1);
            }
            if (verticalSeekBar.getSubCount() != bean.getMaxTimes() - 1) {
                verticalSeekBar.setSubCount(bean.getMaxTimes() - 1);
            }
        } else {
            if (fishEyeController.getLensCount() == 2) {
                if (scaleSeekBar.getSubCount() != 7) {
                    scaleSeekBar.setSubCount(7);
                }
                if (verticalSeekBar.getSubCount() != 7) {
                    verticalSeekBar.setSubCount(7);
                }
            } else if (fishEyeController.getLensCount() == 3) {
                if (scaleSeekBar.getSubCount() != 19) {
                    scaleSeekBar.setSubCount(19);
                }
                if (verticalSeekBar.getSubCount() != 19) {
                    verticalSeekBar.setSubCount(19);
                }
            }
        }
        // Coarse bars with fewer than 7 sub-steps get 10 small steps, finer ones get 5. Only the
        // horizontal bar's value is passed on to fishEyeController.
        if (scaleSeekBar.getSubCount() < 7) {
            scaleSeekBar.setSmallSubCount(10);
            fishEyeController.setSmallStep(10);
        } else {
            scaleSeekBar.setSmallSubCount(5);
            fishEyeController.setSmallStep(5);
        }
        if (verticalSeekBar.getSubCount() < 7) {
            verticalSeekBar.setSmallSubCount(10);
        } else {
            verticalSeekBar.setSmallSubCount(5);
        }
        // Stored as sub-steps + 1, e.g. 19 is saved as 20.
        SharedPrefsHelper.getInstance(this).putInt("sensor_max_time"
                + devId, scaleSeekBar.getSubCount() + 1);
        // An unknown devId maps to index 0.
        Integer index2 = channelIndexMap.get(devId);
        int index = 0;
        if (index2 != null) {
            index = index2;
        }
        if (index > 0 && index < windows.length) {
            boolean twoLens = SharedPrefsHelper.getInstance(this).getBoolean(
                    "SupportScaleTwoLens" + devId, false);
            boolean threeLens = SharedPrefsHelper.getInstance(this).getBoolean(
                    "SupportScaleThreeLens" + devId, false);
            if (twoLens || threeLens) {
                // Stream 0 takes sensorMain, stream 1 takes sensorExtra, any other type sends 0.
                int popPool = 0;
                if (windows[index].getStreamType() == 0) {
                    // MainStream
                    popPool = bean.getSensorMain();
                } else if (windows[index].getStreamType() == 1) {
                    // ExtraStream
                    popPool = bean.getSensorExtra();
                }
                fishEyeController.setSensorValue(popPool);
                // Runs once per activity. When the device reports a scale stream other than the
                // one playing, the current zoom is re-sent for the playing stream. firstFrame then
                // stays false.
                if (firstFrame && windows[index].getStreamType() != bean.getScaleStream()) {
                    fishEyeController.requestZoom(devId, windows[index].getStreamType(),
                            fishEyeController.getZoomValue(), -1, 2);
                    firstFrame = false;
                }
            }
        }
        refreshLensScale(devId);
    }

    /**
     * Picks which door-lock fragment to show. Door-lock device types are always recorded as added.
     * Other devices use the cached ADD flag. Devices not yet cached trigger a
     * Consumer.IsDoorLockAdded query with the loading dialog shown, and no fragment is shown until
     * the reply arrives. A null bean or null OtherFunction shows the fragment for a device that is
     * not added.
     */
    public final void checkDoorLock(String devId, int state, SystemFunctionBean systemFunctionBean) {
        if (systemFunctionBean != null && systemFunctionBean.OtherFunction != null) {
            if (systemFunctionBean.OtherFunction.SupportDoorLock) {// 可管理门锁
                if (CacheUtils.isDoorLockType(devTypes[multiWinLayout.getSelectedId()])) {
                    DoorLockAdded added = new DoorLockAdded();
                    added.ADD = true;
                    added.DoorLockID = new ArrayList<>();
                    added.DoorLockID.add(devId);
                    doorLockMap.put(devId, added);
                    showDoorLockFragment(devId, state, true);
                } else {
                    if (doorLockMap.get(devId) != null) {
                        if (doorLockMap.get(devId).ADD) {
                            showDoorLockFragment(devId, state, true);
                        } else {
                            showDoorLockFragment(devId, state, false);
                        }
                    } else {
                        getSessionHelper().show();
                        FunSDK.DevGetConfigByJson(getFunSdkUserId(), devId,
                                "Consumer.IsDoorLockAdded", 8192, -1, 8000, 0);
                    }
                }
            } else {
                showDoorLockFragment(devId, state, false);
            }
        } else {
            showDoorLockFragment(devId, state, false);
        }
    }

    /**
     * On first sight of a device this only requests SystemFunction, tagged with devId.hashCode().
     * Once the bean is cached, every feature check below runs from it. An empty id returns before
     * selectDevice. Any exception is printed and swallowed, so a throwing step also skips
     * selectDevice.
     */
    public final void loadSystemFunction(String devId) {
        try {
            if (TextUtils.isEmpty(devId)) {
                return;
            }
            if (!systemFunctionMap.containsKey(devId)) {
                FunSDK.DevGetConfigByJson(getFunSdkUserId(), devId,
                        "SystemFunction", 1024, -1, 8000, devId.hashCode());
            } else {
                SystemFunctionBean systemFunctionBean = systemFunctionMap.get(devId);
                if (systemFunctionBean != null) {
                    checkDoorLock(devId, devTypes[multiWinLayout.getSelectedId()],
                            systemFunctionBean);
                    requestLowLuxMode(devId, systemFunctionBean);
                    checkAppBindFlag(devId, systemFunctionBean);
                    updateTelescopicVisibility(systemFunctionBean);
                    registerDeviceListeners();
                    saveQuickReplySupport(systemFunctionBean);
                    updateSensorControls();
                    updateIntellAlertView(devId, systemFunctionBean);
                }
            }
            selectDevice(multiWinLayout.getSelectedId());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onViewChanged() {
        onFishEyeFrame(null, null);
    }

    public final void requestLowLuxMode(String devId, SystemFunctionBean systemFunctionBean) {
        if (systemFunctionBean != null && systemFunctionBean.OtherFunction.SupportLowLuxMode) {
            // 查询支不支持低照度
            FunSDK.DevGetConfigByJson(getFunSdkUserId(), devId,
                    "Camera.ParamEx", 1024, -1, 8000, 0);
        }
    }

    @Override
    public void onSignalChanged(String devId, boolean online, int signal) {
        // Uses substring matching, so every window whose id contains devId is updated. Null slots
        // are skipped. Online devices take the reported signal. Offline ones ask for route info
        // only when the ability is present, and the window's seq tags the reply.
        for (PlayWindow window : windows) {
            if (window != null
                    && org.apache.commons.lang3.StringUtils.contains(window.getDevId(), devId)) {
                if (online) {
                    applyLensSetting(signal, window);
                } else {
                    if (FunSDK.GetDevAbility(devId, "NetServerFunction/WifiRouteSignalLevel")
                            > 0) {
                        FunSDK.DevCmdGeneral(getFunSdkUserId(), devId,
                                1020, "WifiRouteInfo",
                                -1, 8000, null, 0, window.getSeq());
                    }
                }
            }
        }
    }

    public final void updateIntellAlertView(String devId, SystemFunctionBean systemFunctionBean) {
        // Acts only for the selected device. The alarm config is fetched only while alertBean is
        // null, and onWindowSelected clears it when the selection moves. The checkbox is reset to
        // unchecked on every call.
        if (devId.equals(deviceIds[multiWinLayout.getSelectedId()])) {
            // 支持手动布撤防
            if (DataCenter.getInstance().hasModifyConfigPermission(devId)
                    && systemFunctionBean.AlarmFunction.ManuIntellAlertAlarm) {
                if (alertBean == null) {
                    FunSDK.DevGetConfigByJson(getFunSdkUserId(), devId,
                            "Alarm.IntellAlertAlarm", 1024, -1, 8000, 0);
                }
                autoCheck.setVisibility(View.VISIBLE);
                autoCheck.setChecked(false);
                alarmButton.setVisibility(View.VISIBLE);
                // The dialog is built once. Closing it unchecks the box, sends the off command and
                // drops every pending message on mainHandler.
                if (alertHelper == null) {
                    alertHelper = new ChannelHelper(this);
                    alarmTimer = alertHelper;
                    alertHelper.setCancelable(false);
                    alertHelper.setOnCloseListener(v -> {
                        autoCheck.setChecked(false);
                        alarmButton.setBtnValue(0);
                        sendIntelliAlarmCmd(false);
                        alertHelper.dismiss();
                        mainHandler.removeCallbacksAndMessages(null);
                        alarmRunning = false;
                    });
                    alertHelper.dismiss();
                }
            } else {
                autoCheck.setVisibility(View.GONE);
                alarmButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void controlZoom(int type, boolean done) {
        // 8 zooms out and 9 zooms in. done is passed straight through, and other types are
        // ignored.
        if (type == 8) {
            windows[multiWinLayout.getSelectedId()].getZoomController().setZoomOut(done);
        } else if (type == 9) {
            windows[multiWinLayout.getSelectedId()].getZoomController().setZoomIn(done);
        }
    }

    public final void updateTelescopicVisibility(SystemFunctionBean systemFunctionBean) {
        if (systemFunctionBean != null) {
            // INVISIBLE rather than GONE keeps the layout's space, so the surrounding views do not
            // shift.
            if (systemFunctionBean.OtherFunction.SupportBallTelescopic) {
                ballTelescopicLayout.setVisibility(View.VISIBLE);
            } else {
                ballTelescopicLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            ballTelescopicLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPtzDirection(int direction) {
        // Hints appear only in display mode 1 and for a user logged in to an account. While the bottom bar is visible the arrows inside it blink. Otherwise the
        // overlay icons blink.
        if (displayMode == 1) {
            if (DataCenter.getInstance().isLoggedIn(this)) {
                switch (direction) {
                    case 0: { // 下
                        if (bottomBar.getVisibility() == View.VISIBLE) {
                            findViewById(R.id.ptz_down_arrow2).setVisibility(View.VISIBLE);
                            findViewById(R.id.ptz_down_arrow2).setAnimation(createBlinkAnimation(
                                    findViewById(R.id.ptz_down_arrow2)));
                        } else {
                            lockIcon.setVisibility(View.VISIBLE);
                            lockIcon.startAnimation(createBlinkAnimation(lockIcon));
                        }
                    }
                    break;

                    case 1: { // 右
                        if (bottomBar.getVisibility() == View.VISIBLE) {
                            findViewById(R.id.ptz_right_arrow2).setVisibility(View.VISIBLE);
                            findViewById(R.id.ptz_right_arrow2).setAnimation(createBlinkAnimation(
                                    findViewById(R.id.ptz_right_arrow2)));
                        } else {
                            bottomImage.setVisibility(View.VISIBLE);
                            bottomImage.startAnimation(createBlinkAnimation(bottomImage));
                        }
                    }
                    break;

                    case 2: { // 上
                        if (bottomBar.getVisibility() == View.VISIBLE) {
                            findViewById(R.id.ptz_up_arrow2).setVisibility(View.VISIBLE);
                            findViewById(R.id.ptz_up_arrow2).setAnimation(createBlinkAnimation(
                                    findViewById(R.id.ptz_up_arrow2)));
                        } else {
                            ivIcon.setVisibility(View.VISIBLE);
                            ivIcon.startAnimation(createBlinkAnimation(ivIcon));
                        }
                    }
                    break;

                    case 3: { // 左
                        if (bottomBar.getVisibility() == View.VISIBLE) {
                            findViewById(R.id.ptz_left_arrow2).setVisibility(View.VISIBLE);
                            findViewById(R.id.ptz_left_arrow2).setAnimation(createBlinkAnimation(
                                    findViewById(R.id.ptz_left_arrow2)));
                        } else {
                            ivSwitchIcon.setVisibility(View.VISIBLE);
                            ivSwitchIcon.startAnimation(createBlinkAnimation(ivSwitchIcon));
                        }
                    }
                    break;
                }
            }
        }
    }

    public final void saveQuickReplySupport(SystemFunctionBean systemFunctionBean) {
        if (systemFunctionBean != null) {
            SharedPrefsHelper.getInstance(this).putBoolean("SUPPORT_VOICE_REPLY"
                            + deviceIds[multiWinLayout.getSelectedId()],
                    systemFunctionBean.OtherFunction.SupportQuickReply);
        }
    }

    @Override
    public boolean isMultiWindowActive() {
        // False when the layout is not built yet.
        return multiWinLayout != null && multiWinLayout.isSingleWindow();
    }

    @Override
    public void resetPanorama() {
        panoramaView.setViewType(0);
    }

    /**
     * Releases every player and its device, so deviceIds must be at least as long as playerArray.
     * In display mode 1, if the selected player stops, the screen returns to portrait and player 0
     * restarts. Door-lock state is cleared so it is queried again.
     */
    public final void releaseAllChannels() {
        try {
            if (displayMode == 1) {
                String[] devIds = new String[playerArray.length];
                for (int i = 0; i < playerArray.length; i++) {
                    playerArray[i].release();
                    devIds[i] = deviceIds[i];
                }
                // 释放通道
                CacheUtils.releaseDevices(devIds);
                if (playerArray[multiWinLayout.getSelectedId()].tryStop(wakeUpResultCallback)) {
                    deviceManager.setPortrait(this, true);
                    playerArray[0].startPlay(this);
                }
            } else {
                String[] devIds = new String[playerArray.length];
                for (int i = 0; i < playerArray.length; i++) {
                    playerArray[i].release();
                    devIds[i] = deviceIds[i];
                }
                // 释放通道
                CacheUtils.releaseDevices(devIds);
                applyLightStates();
            }
            doorLockMap.clear();
            if (panoramaIcon.getVisibility() == View.VISIBLE) {
                presenter.refresh(deviceIds[multiWinLayout.getSelectedId()]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the preview height from the width. If the height left after the title bar and video is
     * under 40% of the screen, the ratio is recomputed so video and title take 60%. Example with
     * 1080 x 1920 and a 144 title: at 4:3, 1920 - 144 - 810 = 966, which is not below 768, so the
     * height is 810. At ratio 1, 696 is below 768, the ratio becomes 1080 / (1152 - 144) ≈ 1.071
     * and the height becomes 1008.
     */
    public final void computeScale() {
        if (deviceIds != null && deviceIds.length > 0 && isFishEyeLens(deviceIds[0], 0)) {
            aspectRatio = 1f;
        }
        int surpluseHeight = CommonUtils.getScreenHeight(this);
        if (surpluseHeight > 0) {
            float title_height = getResources().getDimension(R.dimen.title_height);
            float final_surpluseHeight = surpluseHeight;
            if ((int) (final_surpluseHeight - title_height - screenWidth / aspectRatio) < 0.4f
                    * final_surpluseHeight// 剩余的空间不足以显示 云台
                    ) {
                aspectRatio = (screenWidth * 1.0f)
                        / (final_surpluseHeight * 0.6f - title_height);
            }
        }
        lastHeight = screenWidth;
        layoutHeight = (int) (lastHeight / aspectRatio);

    }

    public final void selectChannel(int index) {
        // 切换设备
        String devId = windows[index].getDevId();
        bottomFragment.changeDevice(devId);
        updateAbilityButtons(devId, 0);
        // 左右锚点
        if (windows[index].getStreamType() == 1) {
            btnAnchorLeft.setBtnValue(0);
            btnAnchorRight.setBtnValue(0);
        } else {
            btnAnchorLeft.setBtnValue(1);
            btnAnchorRight.setBtnValue(1);
        }
        // Device capabilities are loaded only when the window's play state is 0.
        if (windows[index].getPlayState() == 0) {
            loadSystemFunction(devId);
        }
        refreshDisplayMode(index);
        updateTitleBar(index);
        selectDevice(index);
        bottomFragment.refreshIfReady();
    }

    public final void applyLensSetting(int lens, PlayWindow window) {
        // Out-of-range levels and null windows are ignored.
        if (lens >= 0 && lens < lensSettings.length && window != null) {
            currentLensSetting = lensSettings[lens];
            window.setSignalIcon(lensSettings[lens]);
        }
    }

    /**
     * A null deviceIds array leaves the map empty. For duplicate ids the last index wins.
     */
    public final void buildDeviceIndexMap() {
        channelIndexMap = new HashMap<>();
        if (deviceIds != null) {
            for (int i = 0; i < deviceIds.length; i++) {
                channelIndexMap.put(deviceIds[i], i);
            }
        }
    }

    @Override
    public boolean onWindowSelected(int index, boolean selected) {
        // Deselecting a window, or selecting a locked one, does nothing and returns false.
        if (!selected || isSplitWindowLocked(index)) {
            return false;
        }
        // Compared with the still-current selection, so tapping the same window again keeps
        // alertBean.
        if (index != multiWinLayout.getSelectedId()) {
            alertBean = null;
        }
        DataCenter.getInstance().setCurDevId(deviceIds[index]);
        DataCenter.getInstance().setCurDevType(devTypes[index]);
        stopChannel(multiWinLayout.getSelectedId());
        selectChannel(index);
        for (PlayWindow window : windows) {
            window.updateSelectState();
        }
        btnPlayState.setBtnValue(0);
        btnPtzUp.setBtnValue(0);
        return true;
    }

    public final void restoreViewLayout() {
        // Two-window mode is restored only when the stored view type is 2, the stream is main and
        // the lens type is not 9.
        if (SharedPrefsHelper.getInstance(this).getInt(
                "last_multi_lens_view_type" + deviceIds[multiWinLayout
                        .getSelectedId()], 0) == 2 && windows[multiWinLayout
                .getSelectedId()].getStreamType() == 0 && !isLensType9()) {
            enterTwoWindowMode();
        }
        if (isLensType9() && isExtraLayoutVisible()) {
            exitExtraLayout();
            fishEyeIcon.setVisibility(View.GONE);
            setViewVisibility2(R.id.fl_extra_layout, View.GONE);
            setViewVisibility2(R.id.view_cover, View.GONE);
        }
    }

    @Override
    public void onBackPressed() {

        // In landscape, Back only returns to portrait and the activity stays open.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            deviceManager.setPortrait(this, true);
        } else {
            // True when fromActivity appears in either class name. A null fromActivity gives
            // false, so the activity just finishes.
            if (org.apache.commons.lang3.StringUtils.contains(SearchDevApActivity.class.getSimpleName(), fromActivity)
                    || org.apache.commons.lang3.StringUtils.contains(NotPreviewActivity.class.getSimpleName(), fromActivity)) {
                DataCenter.getInstance().setTabIndex(1);
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed filters out changes made by setChecked in code, so only user taps act.
        if (buttonView.isPressed()) {
            if (buttonView.getId() == R.id.light_switch) {
                // In full screen only switching on opens the option dialog. Otherwise the popup
                // follows the switch state.
                if (isFullScreen) {
                    if (isChecked) {
                        showOptionDialog();
                    }
                } else {
                    if (isChecked) {
                        bottomFragment.showLightAlarmPopup(true);
                    } else {
                        bottomFragment.showLightAlarmPopup(false);
                    }
                }
            } else if (buttonView.getId() == R.id.manual_switch) {
                if (isChecked) {
                    startIntelliAlert();
                }
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 横竖屏切换
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            enterFullScreen();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            restoreNormalLayout();
        }
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onDestroy() {
        // 终止智能警戒
        if (mainHandler != null) {
            // A running alarm timer means the device is still alerting, so the off command is sent
            // before the timer is cancelled.
            if (alarmTimer != null && alarmTimer.isRunning()) {
                sendIntelliAlarmCmd(false);
                alarmTimer.cancel();
            }
            mainHandler.removeCallbacksAndMessages(null);
        }

        handler.removeCallbacksAndMessages(null); // 移除所有消息，防止内存泄露

        // 云设备
        if (CacheUtils.isCloudDevice(devTypes[0])) {
            // Only the first device's cloud session state is reported to subscribers.
            if (playerArray != null && playerArray.length > 0 && playerArray[0] != null) {
                int errorCode = playerArray[0].getErrorCode();
                // A 10000 code from the first cloud player is reported as 10003, so subscribers
                // never receive 10000 from this teardown; any other code is passed on unchanged.
                if (errorCode == 10000) {
                    errorCode = 10003;
                }
                EventBus.getDefault().post(new IDRStateResult(deviceIds[0], errorCode));
            }
        }

        // 释放sdk资源
        if (playerArray != null) {
            for (CloudSessionHelper player : playerArray) {
                if (player != null) {
                    player.release();
                }
            }
        }
        // Windows are reset only after every cloud player has been released.
        resetWindows();
        for (PlayWindow window : windows) {
            window.release();
        }

        EventBus.getDefault().unregister(this);
        if (orientationObserver != null) {
            unregisterReceiver(orientationObserver);
        }

        settingsObserver.unregisterObserver();
        // StringUtils.contains returns false for a null fromActivity. The keyguard is re-enabled
        // only when the screen was opened from the alarm push service.
        if (org.apache.commons.lang3.StringUtils.contains(fromActivity, AlarmPushService.class.getSimpleName())) {
            // 开启系统锁屏
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);// 得到键盘锁管理器对象
            KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock(getLocalClassName());
            if (keyguardLock != null) {
                keyguardLock.reenableKeyguard();
            }
        }

        if (presenter != null) {
            presenter.destroy();
        }

        if (deviceManager != null) {
            deviceManager.release(this);
        }

        if (eventListener != null) {
            eventListener.unregister(this);
        }

        super.onDestroy();
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only one selection is handled per touch: onTouch sets this flag on ACTION_DOWN, and it
        // is cleared at the end. It starts true, so the first selection after creation is also
        // handled. Any callback raised after this method returns by the setSelection below finds
        // the flag cleared and is ignored.
        if (splitSelectionPending) {
            if (parent.getId() == R.id.monitor_split) {
                int selectedIndex;
                // On first entry the saved per-device choice replaces the incoming position.
                // Fish-eye lenses always start at index 0.
                if (initialized) {
                    //首次进入配置
                    initialized = false;
                    if (isFishEyeLens(deviceIds[multiWinLayout.getSelectedId()], 0)) {
                        selectedIndex = 0;
                    } else {
                        selectedIndex = getVideoScaleMode(deviceIds[multiWinLayout.getSelectedId()]);
                    }
                    splitSpinner.setSelection(selectedIndex, true);
                } else {
                    selectedIndex = position;
                }

                // Index 0 stores true and index 1 stores false under "video_scale" + device id,
                // for example "video_scaleABC". Index 2 switches the window mode instead.
                switch (selectedIndex) {
                    case 0:
                        // 铺满
                        SharedPrefsHelper fillPrefs = SharedPrefsHelper.getInstance(this);
                        String keyPrefix = "video_scale";
                        String devId = deviceIds[multiWinLayout.getSelectedId()];
                        fillPrefs.putBoolean(keyPrefix + devId, true);
                        refreshViewLayout();
                        break;
                    case 1:
                        // 适配
                        SharedPrefsHelper fitPrefs = SharedPrefsHelper.getInstance(this);
                        keyPrefix = "video_scale";
                        devId = deviceIds[multiWinLayout.getSelectedId()];
                        fitPrefs.putBoolean(keyPrefix + devId, false);
                        refreshViewLayout();
                        break;

                    case 2:
                        switchWindowMode();
                        break;
                }
            }
            splitSelectionPending = false;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v == panoramaIcon) {
            startActivity(new Intent(this, PanoramicPTZActivity.class));
        }
        return true;
    }


    /*
     * 消息响应
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event == null) return;
        switch (event.getMessageId()) {
            case 2:
                // Renaming is skipped unless the frame cache holds an entry under the device id
                // followed by "0", for example "ABC0".
                if (FishEyeFrameCache.getInstance().get(event.getDevId() + "0") == null) {
                    return;
                }
                /*重命名名称*/
                String name = "";
                Iterator<SDBDeviceInfo> iterator = DataCenter.getInstance().getDeviceInfos().iterator();
                while (iterator.hasNext()) {
                    SDBDeviceInfo info = iterator.next();
                    if (ByteCodec.decodeUtf8Text(info.st_0_Devmac).equals(event.getDevId())) {
                        name = ByteCodec.decodeUtf8Text(info.st_1_Devname);
                        break;
                    }
                }
                // Every window whose channel 0 shows the renamed device gets the new name, not
                // just the selected one.
                for (AbstractVideoPlayer player : windows) {
                    if (((PlayWindowInfo) player.getVideoWnd().getChannelInfo(0)).deviceId.equals(event.getDevId()) && name != null && name != "") {
                        ((PlayWindowInfo) player.getVideoWnd().getChannelInfo(0)).deviceName = name;
                        player.getVideoWnd().setChnName(0, name);
                    }
                }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Pending callbacks from the previous devices are dropped before the new extras are read.
        handler.removeCallbacksAndMessages(null); // 移除所有消息，防止内存泄露

        setIntent(intent);
        deviceIds = getIntent().getStringArrayExtra("devIds");
        devTypes = getIntent().getIntArrayExtra("devTypes");
        fromActivity = getIntent().getStringExtra("fromActivity");
        reviewHandles = getIntent().getIntArrayExtra("reviewHandles");
        buildDeviceIndexMap();

        updateAbilityButtons(deviceIds[0], 0);
        resetToSingleView();
        // The review handles are used once, by resetToSingleView, and then dropped.
        reviewHandles = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.pause();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Marks a return from the stopped state, so the next onResume releases all channels once
        // and then clears the flag.
        isLandscape = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (playerArray != null) {
            for (CloudSessionHelper player : playerArray) {
                if (player != null) {
                    player.onResume();
                }
            }
        }

        if (isLandscape) {
            releaseAllChannels();
            isLandscape = false;
        }

        // Cloud is enabled only for the first device. onStop disables it again.
        if (CacheUtils.isCloudDevice(devTypes[0])) {
            CacheUtils.enableCloud(deviceIds[0]);
        }

        if (presenter != null) {
            presenter.resume();
        }

        panoramaView.setPositiveSitching(SharedPrefsHelper.getInstance(this).getBoolean("isPositiveSitching", true));

        updateTitleBar(multiWinLayout.getSelectedId());

        // 是否自动调节屏幕最亮
        if (SharedPrefsHelper.getInstance(this).getBoolean("is_auto_brightest", false)) {
            // The system brightness is treated as 0–255, scaled to 0–1, raised by 0.1 and capped
            // at 1. For example, 204 gives 0.8 + 0.1 = 0.9, and 255 gives 1.1, which is capped to
            // 1.0.
            float screenBrightness = CommonUtils.getScreenBrightness(this) / 255.0f + 0.1f;
            windowParams.screenBrightness = Math.min(screenBrightness, 1.0f);
            getWindow().setAttributes(windowParams);
        }

        // Mode 0 (default 1) selects full-screen display and sets both buttons to 0. Any other
        // value selects adaptation.
        if (SharedPrefsHelper.getInstance(this).getInt("full_screen_display_mode", 1) == 0) {
            displayModeText.setText(FunSDK.TS("TR_Full_Screen_Display"));
            albumButton.setBtnValue(0);
            btnAudio.setBtnValue(0);
        } else {
            displayModeText.setText(FunSDK.TS("TR_Adaptation_Display"));
            albumButton.setBtnValue(1);
            btnAudio.setBtnValue(1);
        }

        if (bottomFragment != null) {
            // The PTZ button is reset to 0 on every resume, and the panel follows its checked
            // state.
            btnPtzDown.setBtnValue(0);
            bottomFragment.showPtzPanel(btnPtzDown.isChecked());
        }
        isPaused2 = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        // -1 hands screen brightness back to the system, which undoes the override set in
        // onResume.
        windowParams.screenBrightness = -1.0f;
        getWindow().setAttributes(windowParams);

        // 页面不可见关闭定时任务
        handler.removeCallbacksAndMessages(null);

        // 停止当前播放
        releaseAllWindows();

        //停止对讲
        bottomFragment.stopTalkButton();

        bottomFragment.showLightAlarmPopup(false);

        //关闭音频
        windows[multiWinLayout.getSelectedId()].setAudioEnabled(false);

        if (playerArray != null) {
            for (CloudSessionHelper playerProxy : playerArray) {
                if (playerProxy != null) {
                    playerProxy.onPause();
                }
            }
        }

        if (CacheUtils.isCloudDevice(devTypes[0])) {
            CacheUtils.disableCloud();
        }

        // The extra layout is left after playback and cloud sessions are paused.
        exitExtraLayout();

        super.onStop();
        DialogHelper.dismissAllDialogs();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Press sends false and release sends true to the same PTZ setter. CANCEL is treated as
        // release, so an interrupted gesture still sends the release value.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (v.getId()) {
                    case R.id.monitor_split:
                        splitSelectionPending = true;
                        // While talking, the touch is consumed so the split spinner does not open.
                        // Otherwise false lets the spinner handle it.
                        if (windows[multiWinLayout.getSelectedId()].isTalking()) {
                            Toast.makeText(getApplication(), FunSDK.TS("Is_Talking_Not_Support_Other_Operate"), Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        return false;
                    case R.id.ptz_focus_far:
                    case R.id.ptz_focus_far_full:
                        windows[multiWinLayout.getSelectedId()].getPtzController().setFocusFar(false);
                        break;
                    case R.id.ptz_focus_near:
                    case R.id.ptz_focus_near_full:
                        windows[multiWinLayout.getSelectedId()].getPtzController().setFocusNear(false);
                        break;
                    case R.id.ptz_zoom_in:
                    case R.id.ptz_zoom_in_full:
                        windows[multiWinLayout.getSelectedId()].getPtzController().setZoomIn(false);
                        break;
                    case R.id.ptz_zoom_out:
                    case R.id.ptz_zoom_out_full:
                        windows[multiWinLayout.getSelectedId()].getPtzController().setZoomOut(false);
                        break;
                    default:
                        return false;
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                switch (v.getId()) {
                    case R.id.ptz_focus_far:
                    case R.id.ptz_focus_far_full:
                        windows[multiWinLayout.getSelectedId()].getPtzController().setFocusFar(true);
                        break;
                    case R.id.ptz_focus_near:
                    case R.id.ptz_focus_near_full:
                        windows[multiWinLayout.getSelectedId()].getPtzController().setFocusNear(true);
                        break;
                    case R.id.ptz_zoom_in:
                    case R.id.ptz_zoom_in_full:
                        windows[multiWinLayout.getSelectedId()].getPtzController().setZoomIn(true);
                        break;
                    case R.id.ptz_zoom_out:
                    case R.id.ptz_zoom_out_full:
                        windows[multiWinLayout.getSelectedId()].getPtzController().setZoomOut(true);

                        break;
                    default:
                        return false;
                }
                return true;

            default:
                break;
        }

        return false;
    }

    @Override
    public void onSwitchFinished(String deviceId, float progress, boolean success) {
        // Only a switch this screen asked for hides the loading view. HD is toggled only on
        // success, and the flag is cleared either way.
        if (hasPendingSwitch) {
            getSessionHelper().hideLoading();
            if (success) {
                toggleHdMode();
            }
            hasPendingSwitch = false;
        }
    }

    /* 提醒视频预览 */
    public final void showNotPreviewTips(final String devId) {
        if (devId == null) {
            return;
        }
        DialogHelper.showConfirmDialogCancelable(MonitorActivity.this, String.format(FunSDK.TS("TR_Android_Not_Preview_Tips"), CommonUtils.getDisplayName(devId)), v -> {
            // When displayMode is above 1, confirming does nothing. Without config permission the
            // screen closes instead of opening the setting.
            if (displayMode > 1) {
                return;
            }

            if (DataCenter.getInstance().hasModifyConfigPermission(devId)) {
                reloadDevice(devId);
            } else {
                finish();
            }

        }, false);
    }


    public final void stopChannel(int channel) {
        windows[channel].stopPreview();
        // The recording animations are stopped only when there is no record file or no active
        // recording. An ongoing recording keeps its indicators.
        if (windows[channel].getRecordFilePath() == null || !windows[channel].isRecordingActive()) {
            montageProgress.stop();
            batteryRing.stop();
            windows[channel].setRecording2(false);
        }
    }

    public final void modifyDevicePassword(String devId, String newPassword) {
        // The new password is kept locally before the device answers.
        devicePasswords.put(devId, newPassword);
        // Both passwords are sent MD5-hashed. The old one comes from the locally stored password,
        // and the user name falls back to "admin" when empty.
        String newPasswordMd5 = FunSDK.DevMD5Encrypt(newPassword);
        String oldPasswordMd5 = FunSDK.DevMD5Encrypt(FunSDK.DevGetLocalPwd(devId));
        String userName = FunSDK.DevGetLocalUserName(devId);
        JSONObject json = new JSONObject();

        try {
            json.put("EncryptType", "MD5");
            json.put("NewPassWord", newPasswordMd5);
            json.put("PassWord", oldPasswordMd5);
            json.put("SessionID", "0x1");
            json.put("UserName", TextUtils.isEmpty(userName) ? "admin" : userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getSessionHelper().showLoading();
        FunSDK.DevSetConfigByJson(getFunSdkUserId(), devId, "ModifyPassword", json.toString(), -1, 5000, devId.hashCode());
    }



    // 计算页面视频尺寸
    public final void updateVideoLayoutSize() {
        ViewGroup.LayoutParams videoParams = ((ViewGroup) findViewById(R.id.fl_extra_layout)).getLayoutParams();
        RelativeLayout.LayoutParams controlParams = (RelativeLayout.LayoutParams) ((LinearLayout) findViewById(R.id.ll_function_parent)).getLayoutParams();
        if (isFullScreen) {
            // The box is sized from the screen height in full screen and from the width otherwise,
            // always at 0.4 × 0.225, which is 16:9. A 1080px width gives 432 × 243.
            int height = screenHeight;
            videoParams.width = (int) ((double) height * 0.4);
            videoParams.height = (int) ((double) height * 0.225);
            controlParams.setMarginEnd(CommonUtils.dipToPx(this, 50.0F));
        } else {
            int width = screenWidth;
            videoParams.width = (int) ((double) width * 0.4);
            videoParams.height = (int) ((double) width * 0.225);
            controlParams.setMarginEnd(0);
        }

        if (extraViewVisible) {
            adjustPipSize(fishEyeController.getZoomScale());
        }
    }

    // 视频录制
    public final void toggleRecording() {
        if (windows[multiWinLayout.getSelectedId()].isRecordingActive()) {
            // A recording can be stopped only after the minimum time. Before that only a toast is
            // shown, and recording continues.
            if (windows[multiWinLayout.getSelectedId()].isRecordTimeout()) {
                String filePath = windows[multiWinLayout.getSelectedId()].stopRecord(); // 停止录像，获取文件路径与名称
                // This field holds the record file path, not a device id.
                currentDevId = filePath;
                if (filePath != null) {
                    if (filePath.endsWith(".mp4")) {
                        showNoticeImage(true, currentDevId, "montage_notice"); // 显示文件通知图片
                    }
                    montageProgress.stop(); // 停止动画
                    batteryRing.stop();
                    windows[multiWinLayout.getSelectedId()].setRecording2(false);
                    lensWidth = 2;
                }
            } else {
                Toast.makeText(getBaseContext(), FunSDK.TS("Minimum_recording_time"), Toast.LENGTH_SHORT).show();
            }
        } else {
            // The animations and the recording flag are set only when startRecord reports success.
            if (windows[multiWinLayout.getSelectedId()].startRecord(MyApplication.getRecordPath(windows[multiWinLayout.getSelectedId()].getDeviceId()))) {
                montageProgress.start(); // 启动录制动画
                batteryRing.start();
                windows[multiWinLayout.getSelectedId()].setRecording2(true);
            }
        }
    }

    /**
     * 收到密码重试的广播
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverRetryPass(RetryPassEvent event) {
        CloudLogUtils.logRetry(event.getDevId());

        if (TextUtils.isEmpty(event.getDevId())) {
            return;
        }
        // Only the first device is retried, and only when it is a cloud device with a live player.
        // The retry is logged before these checks.
        if (deviceIds == null || deviceIds.length <= 0 || playerArray == null || playerArray.length <= 0 || playerArray[0] == null) {
            return;
        }

        if (!event.getDevId().equals(deviceIds[0])) {
            return;
        }

        if (!CacheUtils.isCloudDevice(devTypes[0])) {
            return;
        }

        playerArray[0].retryPass(wakeUpResultCallback);
    }

    @Override
    public void setPtzSupported(boolean visible) {
        btnPtzDown.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // 按比例缩放画中画窗口
    public final void adjustPipSize(float ratio) {
        // The picture-in-picture view gets 1/(ratio+1) of the extra layout, less a 2dp margin on
        // each side. With ratio 1, a width of 432px and a 4px margin, the width is (432 - 8) * 0.5
        // = 212.
        float scale = 1.0F / (ratio + 1.0F);
        ViewGroup.LayoutParams extraParams = ((ViewGroup) findViewById(R.id.fl_extra_layout)).getLayoutParams();
        ViewGroup.LayoutParams pipParams = pipView.getLayoutParams();
        int margin = CommonUtils.dipToPx(this, 2.0F);
        int width = extraParams.width;
        int doubleMargin = margin * 2;
        pipParams.width = (int) ((width - doubleMargin) * scale);
        pipParams.height = (int) ((extraParams.height - doubleMargin) * scale);
        pipView.requestLayout();
    }

    public final void refreshFishEyeView() {
        windowContainer.removeView(fishEyeView);
        // The fish-eye view is rebuilt when it belongs to another window, and otherwise re-added
        // as is.
        if (!fishEyeView.getPlayer().equals(windows[multiWinLayout.getSelectedId()])) {
            initSwitchFishEyeView();
        } else {
            windowContainer.addView(fishEyeView);
        }
        // The saved lens mode is restored only when the play state is 0.
        if (windows[multiWinLayout.getSelectedId()].getPlayState() == 0) {
            if (windows[multiWinLayout.getSelectedId()].isFishEyeMode()) {
                fishEyeView.showFish180();
            } else if (windows[multiWinLayout.getSelectedId()].isPanoramaMode()) {
                fishEyeView.showFish();
            }
        }
        // In landscape the view is anchored to the bottom-start corner at its own size.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM);
            fishEyeView.setLayoutParams(params);
        }
    }

    @Override
    public boolean canLeavePreview() {
        // Non-cloud devices, or a cloud device without a player, count as ready. For cloud
        // devices, state 1 means ready; -2 and 2 mean still loading; any other value means no
        // card.
        if (CacheUtils.isCloudDevice(devTypes[0])) {
            CloudSessionHelper[] players = playerArray;
            if (players.length > 0 && players[0] != null) {
                int sdCardState = players[0].getSdStatus();
                if (sdCardState != -2) {
                    if (sdCardState == 1) {
                        return true;
                    }
                    if (sdCardState != 2) {
                        Toast.makeText(MyApplication.getContext(), FunSDK.TS("No_SDcard"), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                Toast.makeText(MyApplication.getContext(), FunSDK.TS("wait_SD_card_load"), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    public final void updateAbilityButtons(String devId, int channel) {
        if (devId != null && devId.length() != 0) {
            int secondBit = 0;
            int ability = FunSDK.GetDSSAbility(devId, 0);
            int firstBit = 0;
            // 从高位向低位查找能力位，取第二个置位的位
            for (int bit = 7; bit >= 0; bit--) {
                if (firstBit == 0 && (1 << bit & ability) != 0) {
                    firstBit = bit;
                } else if ((1 << bit & ability) != 0) {
                    secondBit = bit;
                    break;
                }
            }
            btnAnchorLeft.setNormalBg(definitionIcons[secondBit]);
            btnAnchorLeft.setSelectedBg(R.drawable.hd);
            btnAnchorRight.setNormalBg(definitionIcons[secondBit]);
            btnAnchorRight.setSelectedBg(R.drawable.hd);
            btnAnchorRight.invalidate();
        }
    }

    public final void showDeviceLoginDialog(int type, Message message) {
        // Type 2 asks for the device password and type 1 shows the user-exit title. Any other type
        // has no title.
        String title = type == 2 ? FunSDK.TS("input_device_psd") : type == 1 ? FunSDK.TS("TR_Dlg_User_Exit_Title") : "";
        DialogHelper.showPasswordErrorDialog(AppContext.get(), DataCenter.getInstance().getDeviceInfo(deviceIds[0]), message.what, title, type, true, result -> {
            CloudSessionHelper[] players = playerArray;
            // Login restarts only while the first player is still bound to wakeUpCallback.
            if (players != null && players.length > 0 && players[0] != null && players[0].isBoundTo(wakeUpCallback)) {
                playerArray[0].restartLogin(this);
            }
        }, displayMode == 4);
    }

    /**
     * Watches the system auto-rotate setting. When it changes, the activity either re-enables
     * sensor rotation or forces portrait and leaves full screen.
     */
    public class RotationObserver extends ContentObserver {
        public ContentResolver resolver = getContentResolver();

        public RotationObserver(Handler handler) {
            super(handler);
        }

        /**
         * Registered from applyLightStates. Because notifyForDescendants is false, only this exact
         * settings URI triggers onChange.
         */
        public void registerObserver() {
            resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
        }

        /**
         * Pairs with registerObserver. Without it the resolver keeps a reference to this observer
         * and through it to the activity.
         */
        public void unregisterObserver() {
            resolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The orientation work is posted to mainHandler2 rather than run inside the observer
            // callback.
            mainHandler2.post(new Runnable() {
                @Override
                public void run() {
                    // Only state 1 turns auto rotation on. Any other value forces portrait, exits
                    // full screen and refreshes the orientation.
                    if (DeviceSleepManager.getRotationMode() == 1) {
                        getOrientationHelper(MonitorActivity.this).enableAutoRotate(MonitorActivity.this);
                    } else {
                        getOrientationHelper(MonitorActivity.this).setPortrait(MonitorActivity.this, true);
                        setFullScreen(MonitorActivity.this, false);
                        callRefreshViewLayout(MonitorActivity.this);
                    }
                }
            });
        }
    }

    @Override
    public void onMediaResult(MsgContent content) {
        for (PlayWindow window : windows) {
            SDBDeviceInfo devInfo = DataCenter.getInstance().findDeviceInfo(window.getDevId());
            // 设备密码无效且没有登录令牌时,弹出密码输入框
            if (content.sender == window.getPlayHandle()
                    && !PasswordUtils.isPasswordValid(this, FunSDK.DevGetLocalPwd(window.getDevId()), false)
                    && PasswordUtils.needCheckPassword(this, window.getDevId())
                    && devInfo != null && !devInfo.isSharedDev() && window.isPasswordError()
                    && TextUtils.isEmpty(FunSDK.DevGetLocalEncToken(window.getDevId()))) {
                // Playback is paused before the prompt. Submitting changes the device password to the
                // one entered, and dismissing resumes this window. Shared devices
                // and devices not found in DataCenter never get this prompt.
                window.pausePlay();
                DialogHelper.showPasswordDialog(this, devInfo, new DevicePasswordCallback() {
                    @Override
                    public void onPasswordSet(String devId, String password) {
                        callModifyDevicePassword(MonitorActivity.this, devId, password);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        window.resumePlay();
                    }
                });
            }
            // Single-window mode is off only in mode 4 and on for every other mode.
            if (displayMode == 4) {
                window.setSingleWindow(false);
            } else {
                window.setSingleWindow(true);
            }
            if (content.sender == window.getPlayHandle()) {
                loadSystemFunction(window.getDevId());
                // 根据设备能力绑定灯光控制
                if (FunSDK.GetDevAbility(window.getDevId(), "OtherFunction/SupportCameraWhiteLight") > 0) {
                    Log.d(TAG2, "\u652f\u6301\u57fa\u7840\u767d\u5149\u706f");
                    // The light type is stored per device so applyLightStates can rebuild the same
                    // binding without asking the device again. Keys are the device id plus a
                    // suffix, and the suffixes differ in whether they start with an underscore, so
                    // readers must use the exact same string.
                    SharedPrefsHelper.getInstance(getApplication()).putInt(window.getDevId() + "_WhiteLight", 1);
                    // The first ability that matches wins. Only one type flag is written per call,
                    // and it decides which listener is bound.
                    if (FunSDK.GetDevAbility(window.getDevId(), "OtherFunction/SupportDoubleLightBulb") > 0) {
                        Log.d(TAG2, "\u652f\u6301\u53cc\u5149      " + window.getDevId());
                        SharedPrefsHelper.getInstance(getApplication()).putInt(window.getDevId() + "_support_double_light", 1);
                        window.setWindowBinding(new DoubleLightListener(this, window.getDevId()));
                    } else if (FunSDK.GetDevAbility(window.getDevId(), "OtherFunction/SupportDoubleLightBoxCamera") > 0) {
                        Log.d(TAG2, "\u652f\u6301\u53cc\u5149\u67aa\u673a   " + window.getDevId());
                        SharedPrefsHelper.getInstance(getApplication()).putInt(window.getDevId() + "SupportDoubleLightBoxCamera", 1);
                        window.setWindowBinding(new DoubleLightBoxListener(this, window.getDevId()));
                    } else if (FunSDK.GetDevAbility(window.getDevId(), "OtherFunction/SupportMusicLightBulb") > 0) {
                        Log.d(TAG2, "\u652f\u6301\u97f3\u4e50\u706f     " + window.getDevId());
                        SharedPrefsHelper.getInstance(getApplication()).putInt(window.getDevId() + "support_music_light", 1);
                        window.setWindowBinding(new WindowSelectListener(this, window.getDevId()));
                    } else if (FunSDK.GetDevAbility(window.getDevId(), "OtherFunction/SupportBoxCameraBulb") > 0) {
                        Log.d(TAG2, "\u652f\u6301\u5ead\u9662\u53cc\u5149\u706f     " + window.getDevId());
                        SharedPrefsHelper.getInstance(getApplication()).putInt(window.getDevId() + "SupportBoxCameraBulb", 1);
                        window.setWindowBinding(new WindowClickListener(this, window.getDevId()));
                    } else {
                        Log.d(TAG2, "\u652f\u6301\u767d\u5149\u706f     " + window.getDevId());
                        window.setWindowBinding(new WhiteLightListener(this, window.getDevId()));
                    }
                    // The light popup's switches, as the base station's live view sets them.
                    window.setExtraFunction(FunSDK.GetDevAbility(window.getDevId(), "OtherFunction/SupportDoubleLightBoxCamera") > 0
                            ? new DoubleLightExtraFunction(this, window.getDevId()) : new WhiteLightExtraFunction(this, window.getDevId()));
                } else if (FunSDK.GetDevAbility(window.getDevId(), "OtherFunction/LP4GSupportDoubleLightSwitch") > 0
                        || FunSDK.GetDevAbility(window.getDevId(), "AlarmFunction/IntellAlertAlarm") > 0
                        || FunSDK.GetDevAbility(window.getDevId(), "OtherFunction/SupportLowPowerDoubleLightToLightingSwitch") > 0) {
                    Log.d(TAG2,
                            "\u652f\u6301\u4f4e\u529f\u8017\u8bbe\u5907\u706f\u5149\u80fd\u529b / \u652f\u6301\u5355\u54c1\u667a\u80fd\u8b66\u6212 / \u5ead\u9662\u706f\u7167\u660e\u5f00\u5173   "
                            + window.getDevId());
                    window.setWindowBinding(new WhiteLightListener(this, window.getDevId(), false));
                    window.setExtraFunction(new WhiteLightExtraFunction(this, window.getDevId(), false));
                }
                // Tips are handled only in mode 1 and only for channel 0. When the device is
                // listed in DeviceConfigDispatcher, the tip views are left as they are. In full
                // screen the check uses btnAnchorRight and secondTipView, otherwise btnAnchorLeft
                // and tipView. A value of 1 shows the tip for 10000 ms (10 s) and hides the other
                // one.
                if (displayMode == 1) {
                    fishEyeView.setFishShow(window.getDevId(), window.getChannel());
                    if (channelIndex == 0) {
                        if (!DeviceConfigDispatcher.getInstance().contains(window.getDevId())) {
                            if (fullScreen) {
                                if (btnAnchorRight.getBtnValue() == 1) {
                                    secondTipView.showForDuration(10000L);
                                    tipView.setVisibility(View.GONE);
                                } else {
                                    tipView.setVisibility(View.GONE);
                                    secondTipView.setVisibility(View.GONE);
                                }
                            } else if (btnAnchorLeft.getBtnValue() == 1) {
                                tipView.showForDuration(10000L);
                                secondTipView.setVisibility(View.GONE);
                            } else {
                                tipView.setVisibility(View.GONE);
                                secondTipView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        tipView.setVisibility(View.GONE);
                        secondTipView.setVisibility(View.GONE);
                    }
                }
                // A missing key reads as 0, which sends a FishEyePlatform query with the play
                // handle as the last argument. A value of 1 binds the LED listener directly. Any
                // other value does neither.
                if (SharedPrefsHelper.getInstance(getApplication()).getInt(window.getDevId() + "_LedAbility", 0) == 0) {
                    FunSDK.DevCmdGeneral(getFunSdkUserId(), window.getDevId(), 1360, "FishEyePlatform", 1024, 8000,
                            HandleConfigData.getSendData("FishEyePlatform", "0x01", null).getBytes(), 0, window.getPlayHandle());
                } else if (SharedPrefsHelper.getInstance(getApplication()).getInt(window.getDevId() + "_LedAbility", 0) == 1) {
                    Log.d(TAG2, "\u652f\u6301\u9c7c\u773c\u706f\u6ce1");
                    bindWindowListener(window);
                }
                // The config request and the SystemInfo fetch are repeated on every play start of
                // a matching window.
                DeviceConfigDispatcher.getInstance().requestConfig(this);
                FunSDK.DevGetConfigByJson(getFunSdkUserId(), window.getDevId(), "SystemInfo", 1024, -1, 8000, window.getPlayHandle());
                // Only the selected window drives the shared fluency and quality buttons. A
                // fluency button value of 0 enables fluency. In full screen the value is read from
                // btnFluencyFull, otherwise from btnFluency.
                if (windows[multiWinLayout.getSelectedId()].equals(window)) {
                    if (fullScreen ? btnFluencyFull.getBtnValue() == 0 : btnFluency.getBtnValue() == 0) {
                        window.enableFluency();
                    } else {
                        window.disableFluency();
                    }
                    // Stream type 0 sets both quality buttons to 1 with a UHD or HD background.
                    // Stream type 1 sets both to 0. The two buttons are always written together so
                    // they stay equal.
                    if (window.getStreamType() == 0) {
                        if (window.isUltraHd()) {
                            btnAnchorLeft.setSelectedBg(com.mobile.lite.R.drawable.uhd);
                            btnAnchorRight.setSelectedBg(com.mobile.lite.R.drawable.uhd);
                        } else {
                            btnAnchorLeft.setSelectedBg(com.mobile.lite.R.drawable.hd);
                            btnAnchorRight.setSelectedBg(com.mobile.lite.R.drawable.hd);
                        }
                        if (btnAnchorLeft.getBtnValue() != 1 || btnAnchorRight.getBtnValue() != 1) {
                            btnAnchorLeft.setBtnValue(1);
                            btnAnchorRight.setBtnValue(1);
                        }
                    } else if (window.getStreamType() == 1
                            && (btnAnchorLeft.getBtnValue() != 0 || btnAnchorRight.getBtnValue() != 0)) {
                        btnAnchorLeft.setBtnValue(0);
                        btnAnchorRight.setBtnValue(0);
                    }
                }
                // This cellular override comes after the buttons were updated. On this call, the
                // buttons reflect the stream type from before the switch to 1.
                if (CacheUtils.isCellularNet(DataCenter.getInstance().getDeviceNetType(window.getDevId()))) {
                    window.setCellularMode(true);
                    window.setStreamType(1);
                }
                // The local copy is the one null- and length-checked. Only the first player gets
                // the callback and the refresh.
                CloudSessionHelper[] players = playerArray;
                if (players != null && players.length > 0 && players[0] != null) {
                    players[0].requestStorageInfo(storageCallback);
                    playerArray[0].refresh();
                }
                // Overwritten for each matching window, so it keeps the result of the last one
                // checked.
                featuresChecked = assignWindow(window.getDevId(), window);
                // Shown while the "is_wifi_added" flag is true and the device supports two-sensor
                // PTZ locate. Both buttons clear the flag, so the prompt appears at most once per
                // setting of it. Confirm also records the link device before opening
                // CameraLinkInitActivity.
                if (SharedPrefsHelper.getInstance(this).getBoolean("is_wifi_added" + window.getDevId(), false)
                        && FunSDK.GetDevAbility(window.getDevId(), "OtherFunction/SupportGunBallTwoSensorPtzLocate") > 0) {
                    DialogHelper.showDialogWithCustomButtons(this, FunSDK.TS("TR_Camera_linkage_tips"),
                            FunSDK.TS("later_on"), FunSDK.TS("ok"),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SharedPrefsHelper.getInstance(MonitorActivity.this).putBoolean("is_wifi_added" + window.getDevId(), false);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SharedPrefsHelper.getInstance(MonitorActivity.this).putBoolean("is_wifi_added" + window.getDevId(), false);
                                    DataCenter.getInstance().setCurrentDevId(window.getDevId());
                                    MonitorActivity.this.startActivity(new Intent(MonitorActivity.this,
                                            CameraLinkInitActivity.class));
                                }
                            });
                }
            }
        }
        // deviceIds and windows are indexed by the same selected id.
        loadSystemFunction(deviceIds[multiWinLayout.getSelectedId()]);
        if (displayMode == 1) {
            presenter.setDevId(deviceIds[multiWinLayout.getSelectedId()]);
            refreshFishEyeView();
        }
        if (!fullScreen && bottomBar.getVisibility() != View.VISIBLE) {
            setViewVisibility2(com.mobile.lite.R.id.ll_split_fun, 0);
        }
        // When channel 0 is a fish-eye view, the battery layout is pushed down to the extra
        // layout's top, and the extra layout gets top padding equal to the battery layout's
        // height. Both values are 0 before the first layout pass.
        AbstractVideoPlayer player = getChannelWindow(0);
        if (player != null && player.isFishView()) {
            ViewGroup parent = player.getLeftExtraLayout();
            if (parent != null) {
                ViewGroup layout = findViewById(com.mobile.lite.R.id.ll_battery_layout);
                if (layout != null) {
                    layout.setPadding(0, parent.getTop(), 0, 0);
                    parent.setPadding(0, layout.getHeight(), 0, 0);
                }
            }
        }
        // Registration happens on every onPlayStarted call, not just once.
        registerAllChannelCallbacks();
    }

    /**
     * Indexes at or past deviceIds.length are ignored. A negative index throws inside the try and
     * is only logged. With no binding, light controls are disabled and intercom is enabled.
     * WhiteLightListener and DoubleLightBoxListener keep intercom, any WindowListener disables it,
     * and other bindings leave it unchanged.
     */
    public final void selectDevice(int index) {
        if (index >= deviceIds.length) {
            return;
        }

        try {
            DataCenter.getInstance().setCurrentDevId(windows[index].getDevId());
            WindowBinding binding = windows[index].getWindowBinding();
            if (binding == null) {
                bottomFragment.setShelterEnabled(false);
                bottomFragment.setIntercomEnabled(true);
                autoCheck.setVisibility(View.GONE);
                btnFishEye.setVisibility(View.GONE);
            } else {
                refreshCloudState();
                updateLightButtonText(index);
                if (binding instanceof WhiteLightListener || binding instanceof DoubleLightBoxListener) {
                    bottomFragment.setIntercomEnabled(true);
                } else if (binding instanceof WindowListener) {
                    bottomFragment.setIntercomEnabled(false);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止除当前配置界面之外其他设备的预览
     *
     * @param currSelDev 当前被选中的设备
     */
    public final void stopOtherDevices(int currSelDev) {
        // An out-of-range currSelDev matches no window, so every window is stopped.
        for (int i = 0; i < windows.length; i++) {
            if (currSelDev != i) {
                windows[i].stopPlay();
            }
        }
    }

    /**
     * 更新标题栏
     *
     * @param index 窗口序号
     */
    public final void updateTitleBar(int index) {
        // Out-of-range indexes are ignored, and a missing device leaves the titles unchanged.
        if (index >= deviceIds.length) {
            return;
        }
        try {
            SDBDeviceInfo devInfo = DataCenter.getInstance().findDeviceInfo(deviceIds[index]);
            if (devInfo != null) {
                // The settings buttons follow the modify-config permission. The fish-eye icon uses
                // INVISIBLE so it keeps its layout space.
                titleBar.getRightBtn().setVisibility(devInfo.hasPermissionModifyConfig() ? View.VISIBLE : View.GONE);
                titleBar2.getRightBtn().setVisibility(devInfo.hasPermissionModifyConfig() ? View.VISIBLE : View.GONE);
                fishEyeIcon2.setVisibility(devInfo.hasPermissionModifyConfig() ? View.VISIBLE : View.INVISIBLE);
                titleBar.setTitleText(devInfo.getDevName());
                titleBar2.setTitleText(devInfo.getDevName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the rotation observer again on every call. It then rebuilds light bindings from
     * the stored flags for windows that have none. Finally it resets PTZ, sets both fluency
     * buttons to 0, forces portrait and turns PTZ off on the selected window.
     */
    public final void applyLightStates() {
        refreshWindowsExcept(-1);
        settingsObserver.registerObserver();
        for (PlayWindow window : windows) {
            if (window.getWindowBinding() == null) {
                if (SharedPrefsHelper.getInstance(this.getApplication()).getInt(window.getDevId() + "_WhiteLight", 0) == 1) {
                    // The box-camera flag is checked before the double-light flag, which is the
                    // reverse of the order in onPlayStarted.
                    if (SharedPrefsHelper.getInstance(this.getApplication()).getInt(window.getDevId() + "SupportDoubleLightBoxCamera", 0) == 1) {
                        //支持双光枪机
                        window.setWindowBinding( new DoubleLightBoxListener(this, window.getDevId()));
                    } else if (SharedPrefsHelper.getInstance(this.getApplication()).getInt(window.getDevId() + "_support_double_light", 0) == 1) {
                        //支持双光
                        window.setWindowBinding(new DoubleLightListener(this, window.getDevId()));
                    } else if (SharedPrefsHelper.getInstance(this.getApplication()).getInt(window.getDevId() + "support_music_light", 0) == 1) {
                        //支持音乐灯
                        window.setWindowBinding(new WindowSelectListener(this, window.getDevId()));

                    } else if (SharedPrefsHelper.getInstance(this.getApplication()).getInt(window.getDevId() + "SupportBoxCameraBulb", 0) == 1) {
                        //支持庭院双光灯
                        window.setWindowBinding(new WindowClickListener(this, window.getDevId()));
                    } else {
                        //支持白光灯
                        window.setWindowBinding(new WhiteLightListener(this, window.getDevId()));
                    }
                    // Runs inside the loop once per rebound window, refreshing the bottom controls
                    // for the selected window each time.
                    selectDevice(multiWinLayout.getSelectedId());
                } else if (SharedPrefsHelper.getInstance(this.getApplication()).getInt(window.getDevId() + "_LedAbility", 0) == 1) {
                    bindWindowListener(window);
                }
            }
        }
        ptzController.reset();
        btnFluency.setBtnValue(0);
        btnFluencyFull.setBtnValue(0);
        deviceManager.setPortrait(this, true);
        windows[multiWinLayout.getSelectedId()].setPtzEnabled(false);
        updateSensorControls();
    }

    /**
     * The checks run in order and each dialog ends the callback. If capability is not allowed, the
     * reboot dialog appears. If cellular is unsupported, the reboot dialog appears and the
     * activity finishes. If cellular is enabled, expiry is checked, then flow. Otherwise the "not
     * open" purchase dialog appears. Null data does nothing.
     */
    public final void checkCellularTraffic(final String devId, final Context context) {
        ChannelInfoManager.getInstance().queryCloudInfo(context, devId, false, new OnDetectionResultCallback<Map<String, Object>>() {
            @Override
            public void onResult(Map<String, Object> data) {
                if (data == null) {
                    return;
                }
                if (data.containsKey("caps.allowed")) {
                    Object ob = data.get("caps.allowed");
                    // A value that is not a Boolean is ignored here, and the later checks run.
                    if (ob instanceof Boolean) {
                        boolean allowed = (Boolean) ob;
                        if (!allowed) {
                            DialogHelper.showDialogWithCustomButtons(MonitorActivity.this,
                                    FunSDK.TS("EE_DVR_FORBID_4G_REMOTE_VIDEO"),
                                    FunSDK.TS("cancel"),
                                    FunSDK.TS("TR_Reboot_Now"), null,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The reboot targets the current device in DataCenter,
                                            // not the devId argument. This path does not finish
                                            // the activity, while the later reboot dialogs do.
                                            com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
                                            json.put("Action", "Reboot");
                                            FunSDK.DevCmdGeneral(0, DataCenter.getInstance().getCurrentDevId(), 1450, "OPMachine", 1024, 5000, HandleConfigData.getSendData("OPMachine", "0x01", json).getBytes(), -1, 0);
                                            Toast.makeText(MonitorActivity.this, FunSDK.TS("dev_restart"), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                            return;
                        }
                    }
                }
                if (data.containsKey("net.cellular.support")) {
                    // Unlike caps.allowed, this value is cast directly, so it must be a Boolean.
                    boolean netShare = (boolean) data.get("net.cellular.support");
                    if (!netShare) {
                        DialogHelper.showDialogWithCustomButtons(MonitorActivity.this,
                                FunSDK.TS("EE_DVR_FORBID_4G_REMOTE_VIDEO"),
                                FunSDK.TS("cancel"),
                                FunSDK.TS("TR_Reboot_Now"), null,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
                                        json.put("Action", "Reboot");
                                        FunSDK.DevCmdGeneral(0, DataCenter.getInstance().getCurrentDevId(), 1450, "OPMachine", 1024, 5000, HandleConfigData.getSendData("OPMachine", "0x01", json).getBytes(), -1, 0);
                                        Toast.makeText(MonitorActivity.this, FunSDK.TS("dev_restart"), Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                });
                        return;
                    }
                }
                boolean flag = false;
                if (data.containsKey("net.cellular.enable")) {
                    flag = (boolean) data.get("net.cellular.enable");
                }
                if (flag) {
                    try {
                        // The expiry is in seconds since the epoch and is compared with
                        // currentTimeMillis / 1000. A value of 0 or a missing key skips the check.
                        // For example, expiry 1700 with now 1700 gives 0, which counts as expired.
                        // An unparseable value falls into the catch and shows the reboot dialog.
                        long expirationtime = 0;
                        if (data.containsKey("net.cellular.expirationtime")) {
                            expirationtime = Long.parseLong(data.get("net.cellular.expirationtime").toString());
                        }

                        //判断套餐是否失效
                        if (expirationtime > 0 && expirationtime - (System.currentTimeMillis() / 1000) <= 0) {
                            String dialogName = FunSDK.TS("TR_Traffic_Expired");
                            DialogHelper.showOkCancelDialog(context, dialogName, view -> {
                                // The cached capabilities are cleared before opening the purchase
                                // page, so the next query fetches fresh data.
                                ChannelInfoManager.getInstance().remove(devId);
                                Intent intent;
                                if (CommonUtils.useNewCloudWeb()) {
                                    intent = new Intent(MonitorActivity.this, CloudWebActivity.class);
                                } else {
                                    intent = new Intent(MonitorActivity.this, OldCloudWebActivity.class);
                                }
                                intent.putExtra("devId", devId);
                                intent.putExtra("goodsType", "net.cellular");
                                context.startActivity(intent);
                            }, null);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DialogHelper.showDialogWithCustomButtons(MonitorActivity.this,
                                FunSDK.TS("EE_DVR_FORBID_4G_REMOTE_VIDEO"),
                                FunSDK.TS("cancel"),
                                FunSDK.TS("TR_Reboot_Now"), null,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
                                        json.put("Action", "Reboot");
                                        FunSDK.DevCmdGeneral(0, DataCenter.getInstance().getCurrentDevId(), 1450, "OPMachine", 1024, 5000, HandleConfigData.getSendData("OPMachine", "0x01", json).getBytes(), -1, 0);
                                        Toast.makeText(MonitorActivity.this, FunSDK.TS("dev_restart"), Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                });
                        return;
                    }
                    // Flow counts as used up when used is at least total. For example, used 500
                    // and total 500 is out, and total 0 is always out.
                    boolean isFlowOut = SysDevAbilityInfoBean.getUsedFlow(data) >= SysDevAbilityInfoBean.getTotalFlow(data);
                    //判断流量是否用完
                    if (!isFlowOut) {
                        // The talking flag is set before the dialog. The first time, a timed
                        // dialog (30) offers reloading the device. Later calls show the reboot
                        // dialog instead.
                        if (!isTalking(MonitorActivity.this)) {
                            setTalking(MonitorActivity.this, true);
                            DialogHelper.showTimedDialog(MonitorActivity.this,
                                    FunSDK.TS("TR_Traffic_Opening"),
                                    FunSDK.TS("cancel"),
                                    FunSDK.TS("confirm"), 30L, null,
                                    v -> reloadDevice(getDevId()));
                        } else {
                            DialogHelper.showDialogWithCustomButtons(MonitorActivity.this,
                                    FunSDK.TS("TR_Traffic_Opening"),
                                    FunSDK.TS("cancel"),
                                    FunSDK.TS("TR_Reboot_Now"), null,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
                                            json.put("Action", "Reboot");
                                            FunSDK.DevCmdGeneral(0, DataCenter.getInstance().getCurrentDevId(), 1450, "OPMachine", 1024, 5000, HandleConfigData.getSendData("OPMachine", "0x01", json).getBytes(), -1, 0);
                                            Toast.makeText(MonitorActivity.this, FunSDK.TS("dev_restart"), Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    });

                        }
                        return;
                    }
                    String dialogName = FunSDK.TS("TR_Traffic_Run_Out");
                    DialogHelper.showOkCancelDialog(context, dialogName, view -> {
                        ChannelInfoManager.getInstance().remove(devId);
                        Intent intent;
                        if (CommonUtils.useNewCloudWeb()) {
                            intent = new Intent(MonitorActivity.this, CloudWebActivity.class);
                        } else {
                            intent = new Intent(MonitorActivity.this, OldCloudWebActivity.class);
                        }
                        intent.putExtra("devId", devId);
                        intent.putExtra("goodsType", "net.cellular");
                        context.startActivity(intent);
                    }, null);
                    return;
                }
                String dialogName = FunSDK.TS("TR_Traffic_Not_Open");
                DialogHelper.showOkCancelDialog(context, dialogName, view -> {
                    ChannelInfoManager.getInstance().remove(devId);
                    Intent intent;
                    if (CommonUtils.useNewCloudWeb()) {
                        intent = new Intent(MonitorActivity.this, CloudWebActivity.class);
                    } else {
                        intent = new Intent(MonitorActivity.this, OldCloudWebActivity.class);
                    }
                    intent.putExtra("devId", devId);
                    intent.putExtra("goodsType", "net.cellular");
                    context.startActivity(intent);
                }, null);
            }
        }, "xmc.service");
    }

    public final void restoreNormalLayout() {
        isFullScreen = false;
        // -2 is WRAP_CONTENT, so the fish-eye switch is anchored bottom-start at its natural size.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, Gravity.START | Gravity.BOTTOM);
        fishEyeView.setLayoutParams(params);
        // The list is cleared before re-registering, so views from the full-screen layout are no
        // longer controlled.
        ptzController.clearViews();
        ptzController.registerView(controlLayout);
        ptzController.registerView(bottomControlLayout);
        ptzController.registerView(titleBar2);
        ptzController.registerView(findViewById(R.id.ll_function));
        ptzController.registerView(findViewById(R.id.rl_wnd_bottom_layout));
        findViewById(R.id.ll_function).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_wnd_bottom_layout).setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.VISIBLE);

        secondTipView.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        updateTelescopicVisibility(systemFunctionMap.get(deviceIds[multiWinLayout.getSelectedId()]));

        // This copies the full-screen button states into their normal-layout counterparts so both
        // sets stay in sync.
        btnAnchorLeft.setBtnValue(btnAnchorRight.getBtnValue());
        btnFluency.setBtnValue(btnFluencyAlt.getBtnValue());
        if (bottomBar.getVisibility() == View.VISIBLE) {
            // The int cast comes before the doubling, so the height is always even. For example,
            // lastHeight 1080 gives 1080 / 1.777… = 607.5, truncated to 607, then 1214.
            previewLayoutParams.height = (int) (lastHeight / (16.0f / 9.0f)) * 2;
        } else {
            // With the default 4:3 ratio, a 1080 px width gives 810 px.
            previewLayoutParams.height = (int) (screenWidth / aspectRatio);
        }
        previewLayoutParams.width = screenWidth;
        WindowManager.LayoutParams windowLayoutParams = getWindow().getAttributes();
        // Only the FLAG_FULLSCREEN bit is cleared. Other window flags are kept.
        windowLayoutParams.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(windowLayoutParams);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        refreshViewLayout();

        // Sensors are unregistered only when the stored g-sensor switch is exactly 1.
        if (SharedPrefsHelper.getInstance(getApplicationContext()).getInt("gsensor_switch", 0) == 1) {
            for (PlayWindow window : windows) {
                window.unregisterSensors();
            }

        }
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        // Picture-in-picture state is stored per device id plus window index.
        if (SharedPrefsHelper.getInstance(this).getBoolean("is_single_pip" + windows[multiWinLayout.getSelectedId()].getDeviceId() + windows[multiWinLayout.getSelectedId()].getWindowIndex(), false)) {
            fishEyeIcon.setVisibility(View.VISIBLE);
            // A NaN offset means no offset is set, and the arc bar stays as it is.
            if (!Float.isNaN(windows[multiWinLayout.getSelectedId()].getRelativeXOffset2())) {
                arcProgressBar.setVisibility(View.VISIBLE);
                setViewVisibility2(R.id.iv_close_pip, View.GONE);
                windows[multiWinLayout.getSelectedId()].setDrawMode2(0);
            }
        }
        updateVideoLayoutSize();
        bottomFragment.registerLayoutListener();
        if (bottomBar.getVisibility() != View.VISIBLE) {
            setViewVisibility2(R.id.ll_split_fun, View.VISIBLE);
        }
        // The vertical seek bar is swapped back for the horizontal one.
        if (verticalSeekBar.getVisibility() == View.VISIBLE) {
            scaleSeekBar.setVisibility(View.VISIBLE);
            verticalSeekBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWindowSelect(final int selectedId, boolean selected) {
        // The event goes to the currently selected window.
        this.windows[multiWinLayout.getSelectedId()].updateSelection(selectedId, selected);
    }

    @Override
    public void onNumberPicked(int rows, int cols, boolean useVirtual) {
        this.windows[multiWinLayout.getSelectedId()].getPanel().updateChannelState(rows, cols, useVirtual);
        // The dialog closes only after the split has been applied.
        this.numberPickDialog.dismiss();
    }

    @Override
    public Context getContext() {
        return this;
    }

    public final void refreshViewLayout() {
        String deviceId = windows[multiWinLayout.getSelectedId()].getDeviceId();
        boolean isFishEyeLens = isFishEyeLens(deviceId, windows[multiWinLayout.getSelectedId()].getWindowIndex());
        SharedPrefsHelper helper = SharedPrefsHelper.getInstance(this);
        int fullScreenMode = helper.getInt("full_screen_display_mode", 1);
        float previewWidth = windows[multiWinLayout.getSelectedId()].getScaleValue();
        int mode = windows[multiWinLayout.getSelectedId()].getVRSoftShapeType2();
        // The cache key is the device id directly followed by the window index.
        SDK_FishEyeFrame lensCoordinates = FishEyeFrameCache.getInstance().getFrame(deviceId + windows[multiWinLayout.getSelectedId()].getWindowIndex());
        boolean isLens = lensCoordinates instanceof SDK_FishEyeFrameSW && ((SDK_FishEyeFrameSW) lensCoordinates).st_1_lensType == 9;
        // All three must hold: a SW frame with lens type 9, a scale value below 1 and shape type
        // 24. aspectRatio is then replaced by that scale value and is not set back anywhere in
        // this class, so later size math in restoreNormalLayout also uses it.
        boolean isAlarm = isLens && previewWidth < 1.0f && mode == 24;
        isAlarmShown = isAlarm;
        if (isAlarm) {
            aspectRatio = previewWidth;
            if (isExtraLayoutVisible()) {
                exitExtraLayout();
                fishEyeIcon.setVisibility(View.GONE);
                setViewVisibility2(R.id.fl_extra_layout, View.GONE);
                bottomBar.setVisibility(View.GONE);
            }
        }
        if (this.isFullScreen) {
            if (displayMode == 1) {
                // A single window uses a plain size in full screen when the mode is 0, the lens is
                // fish-eye or the alarm layout is active. Otherwise the scale-value transform is
                // applied.
                if (fullScreenMode == 0 || isFishEyeLens || isAlarmShown) {
                    windows[multiWinLayout.getSelectedId()].setViewSize(CommonUtils.getScreenWidthPx(this), CommonUtils.getScreenHeightPx(this));
                } else {
                    windows[multiWinLayout.getSelectedId()].setViewTransform(windows[multiWinLayout.getSelectedId()].getScaleValue(), 1, CommonUtils.getScreenWidthPx(this), CommonUtils.getScreenHeightPx(this));
                }
            } else if (fullScreenMode == 0 || isFishEyeLens) {
                // In every mode other than 1, the code touches windows[0..3], so the array must
                // hold at least four windows. Each gets half the screen in both axes.
                for (int i3 = 0; i3 < 4; i3++) {
                    windows[i3].setViewSize(CommonUtils.getScreenWidthPx(this) / 2, CommonUtils.getScreenHeightPx(this) / 2);
                }
            } else {
                for (int i3 = 0; i3 < 4; i3++) {
                    windows[i3].setViewTransform(windows[i3].getScaleValue(), 1, CommonUtils.getScreenWidthPx(this) / 2, CommonUtils.getScreenHeightPx(this) / 2);
                }
            }
        } else if (displayMode == 1) {
            if (isAlarmShown) {
                // previewWidth is below 1 on this path, so the view is taller than wide. For
                // example, 1080 / 0.5 = 2160. screenHeight is overwritten with this value and
                // later sizes the guide overlay to half of it.
                previewLayoutParams.height = (int) (screenWidth / previewWidth);
                previewLayoutParams.width = screenWidth;
                screenHeight = previewLayoutParams.height;
                windows[multiWinLayout.getSelectedId()].setViewSize(screenWidth, screenHeight);
            } else {
                if (fullScreenMode == 0 || isFishEyeLens) {
                    if (SharedPrefsHelper.getInstance(this).getBoolean("is_single_pip" + deviceId + windows[multiWinLayout.getSelectedId()].getWindowIndex(), false)) {
                        windows[multiWinLayout.getSelectedId()].setViewSize(lastHeight, layoutHeight);
                    } else {
                        windows[multiWinLayout.getSelectedId()].setViewSize(screenWidth, (int) (screenWidth / aspectRatio));
                    }
                } else {
                    windows[multiWinLayout.getSelectedId()].setViewTransform(windows[multiWinLayout.getSelectedId()].getScaleValue(), 1, lastHeight, layoutHeight);
                }
            }
        } else {
            for (int i4 = 0; i4 < 4; i4++) {
                if (fullScreenMode == 0 || isFishEyeLens) {
                    // For example, width 1080 and the default 4:3 ratio give 540 x 405 per
                    // quarter.
                    windows[i4].setViewSize(screenWidth / 2, (int) (screenWidth / (aspectRatio * 2f)));
                } else {
                    // Zero means the heights have not been measured yet, and the transform is
                    // skipped until they are.
                    if (lastHeight != 0 && layoutHeight != 0) {
                        windows[i4].setViewTransform(windows[i4].getScaleValue(), 4, lastHeight, layoutHeight);
                    }
                }
            }
        }
        if (isAlarmShown) {
            windows[multiWinLayout.getSelectedId()].setVRSoftShapeType2(24);
            int screenType = windows[multiWinLayout.getSelectedId()].getTwoLensesScreen2();
            // Draw mode 1 is forced unless the two-lens screen type is already 1 or 2.
            if (screenType != 1 && screenType != 2) {
                windows[multiWinLayout.getSelectedId()].setTwoLensesDrawMode2(1);
            }
            updateVideoLayout();
            windows[multiWinLayout.getSelectedId()].setVRSoftTouchListener(windowTouchListener);
            if (bottomFragment != null) {
                bottomFragment.refreshFunctionList();

                // This is the space left under the title bar, video and control row, converted to
                // dp. For example, with a 1080 px width and aspectRatio 0.5 the video alone takes
                // 2160 px. Below 140 dp the fragment switches to vertical controls.
                if (CommonUtils.pxToDp(this, (int) (CommonUtils.getRealScreenHeight(this) - getResources().getDimension(R.dimen.title_height) - (screenWidth / aspectRatio) - findViewById(R.id.monitor_controls_layout).getHeight())) < 140) {
                    bottomFragment.showVerticalControls();
                }
            }

            if (!isFullScreen && SharedPrefsHelper.getInstance(this).getBoolean("show_two_lens_guide_view", true)) {
                if (windows[multiWinLayout.getSelectedId()].getPlayState() == 0) {
                    RelativeLayout guideLayout = findViewById(R.id.rl_two_lens_guide);
                    RelativeLayout.LayoutParams guideParams = (RelativeLayout.LayoutParams) guideLayout.getLayoutParams();
                    guideParams.height = screenHeight / 2;
                    guideLayout.setLayoutParams(guideParams);
                    guideLayout.setVisibility(View.VISIBLE);
                    ImageView guideImage = findViewById(R.id.iv_two_lens_guide);
                    ImageLoader.with(this)
                            .load(R.drawable.ic_two_lens_guide)
                            .into(guideImage);
                    // The flag is cleared as soon as the guide is shown, so it appears at most
                    // once. It is shown only when the window's play state is 0 and the layout is
                    // not full screen.
                    SharedPrefsHelper.getInstance(this).putBoolean("show_two_lens_guide_view", false);
                    // This looks the view up again when it runs, so it does not hold guideLayout.
                    // It hides the guide after 4 seconds.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> findViewById(R.id.rl_two_lens_guide).setVisibility(View.GONE), 4000);
                }
            }
        }

        boolean showIntercom = DataCenter.getInstance().hasIntercomPermission(windows[multiWinLayout.getSelectedId()].getDeviceId()) && bottomFragment.isTalkSupported();
        // Both buttons follow the same flag, so they are always shown or hidden together.
        btnPtzRight.setVisibility(showIntercom ? View.VISIBLE : View.GONE);
        btnLayoutWrap.setVisibility(!showIntercom ? View.GONE : View.VISIBLE);
    }

    public final void resetToSingleView() {
        windowContainer.removeView(fishEyeView);
        if (playerArray != null) {
            for (int i = 0; i < playerArray.length; i++) {
                if (playerArray[i] != null) {
                    // The player for deviceIds[0] is activated and all others are deactivated.
                    // Every slot is nulled either way, so the array only holds nulls afterwards.
                    if ((deviceIds[0]).equals(playerArray[i].getDeviceId())) {
                        playerArray[i].activate();
                    } else {
                        playerArray[i].deactivate();
                    }
                    playerArray[i] = null;

                }
            }
        }
        if (hasNotice) {
            networkSpeedText.setVisibility(View.VISIBLE);
        }
        // The mode must be 1 before setViewCount and initPlayWindows, which read it.
        this.displayMode = 1;
        ptzController.setEnabled(true);
        ptzController.refresh();

        multiWinLayout.setViewCount(displayMode);
        setupWindows();
        for (AbstractVideoPlayer videoPlayer : windows) {
            if (this.displayMode == 4) {
                videoPlayer.setVRDoubleClickEnable(false);
            } else {
                videoPlayer.setVRDoubleClickEnable(true);
            }
        }
        initSwitchFishEyeView();

        btnAnchorLeft.setBtnValue(1);
        btnAnchorRight.setBtnValue(1);
        // The current full-screen state is kept across the reset.
        if (isFullScreen) {
            enterFullScreen();
        } else {
            refreshDisplayMode(multiWinLayout.getSelectedId());
        }
        updateVideoLayout();
        if (bottomFragment != null) {
            bottomFragment.changeDevice(deviceIds[0]);
        }
    }

    @Override
    public void onPermissionGranted(Permission page) {
    }

    @Override
    public void onPermissionDenied(Permission page) {
    }

    @Override
    public void onSettingsResult(boolean isAllPermissionsGranted, Permission requestPage) {
    }

    public final void registerDeviceCallback(String deviceId) {
        if (deviceId == null) {
            return;
        }
        DeviceEventBus.getInstance().register(deviceId, this, new DeviceEventBus.ChannelEvents() {
            @Override
            public boolean isChannelActive(String tag) {
                // The tag is mapped to a window index through the config map. A missing entry or
                // an out-of-range index makes each callback a no-op or returns false.
                if (getConfigMap(MonitorActivity.this) == null || getConfigMap(MonitorActivity.this).get(tag) == null) {
                    return false;
                }
                int index = (Integer) getConfigMap(MonitorActivity.this).get(tag);
                if (index < 0 || index >= getWindows(MonitorActivity.this).length) {
                    return false;
                }
                // A channel counts as ready only while its window's play state is 0.
                return getWindows(MonitorActivity.this)[index].getPlayState() == 0;
            }

            @Override
            public void onDeviceClosed(String tag) {
                // Removing any registered device closes the whole screen.
                MonitorActivity.this.finish();
            }

            @Override
            public void onDevicePaused(String tag) {
                if (getConfigMap(MonitorActivity.this) == null || getConfigMap(MonitorActivity.this).get(tag) == null) {
                    return;
                }
                int index = (Integer) getConfigMap(MonitorActivity.this).get(tag);
                if (index >= 0 && index < getWindows(MonitorActivity.this).length) {
                    getWindows(MonitorActivity.this)[index].pausePlay();
                }
            }

            /** The device's window plays again (after a pause, a wake-up or a tap on its tip). */
            @Override
            public void onChannelRefresh(String tag) {
                if (getConfigMap(MonitorActivity.this) == null || getConfigMap(MonitorActivity.this).get(tag) == null) {
                    return;
                }
                int index = (Integer) getConfigMap(MonitorActivity.this).get(tag);
                if (index >= 0 && index < getWindows(MonitorActivity.this).length) {
                    getWindows(MonitorActivity.this)[index].resumePlay();
                }
            }

            @Override
            public void onChannelReady(String tag) {
                if (getConfigMap(MonitorActivity.this) != null && getConfigMap(MonitorActivity.this).get(tag) != null) {
                    int index = (Integer) getConfigMap(MonitorActivity.this).get(tag);
                    if (index >= 0 && index < getWindows(MonitorActivity.this).length) {
                        bindWindowListener(getWindows(MonitorActivity.this)[index]);
                    }
                }
            }
        });
    }

    public final void toggleTwoWayTalk() {
        try {

            // Nothing happens for unsupported devices. Any exception in either branch is caught
            // and only printed.
            if (CacheUtils.isDeviceSupported(this, getDevId())) {
                if (!windows[multiWinLayout.getSelectedId()].isTwoWayTalkOn()) {
                    Log.d(TAG2, "双向对讲开启");
                    btnFluency.setBtnValue(1);
                    btnFluencyAlt.setBtnValue(1);
                    windows[multiWinLayout.getSelectedId()].setTwoWayEnabled(true);
                    bottomFragment.setTalkGestureEnabled(false);
                    btnLayoutWrap.setBtnValue(1);
                    bottomFragment.resetTalkButton();
                    windows[multiWinLayout.getSelectedId()].setTalkActive(true);
                } else {
                    // Turning talk off also flips the window's sound to the opposite state.
                    if (windows[multiWinLayout.getSelectedId()].isSoundOn()) {
                        windows[multiWinLayout.getSelectedId()].setSoundEnabled(false);
                    } else {
                        windows[multiWinLayout.getSelectedId()].turnSoundOn();
                    }
                    // This clears every pending task and message on handler, not just talk-related
                    // ones.
                    handler.removeCallbacksAndMessages(null);
                    Log.d(TAG2, "双向对讲关闭");
                    bottomFragment.stopTalkButton();
                    btnLayoutWrap.setBtnValue(0);
                    windows[multiWinLayout.getSelectedId()].setTalkActive(false);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTalkStateChanged(boolean isOn) {
    }

    @Override
    public void onWindowTouch(View view, MotionEvent event) {
    }

    @Override
    public void onPositionChanged(int position) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> view) {
    }

    @Override
    public void onDataReceived(int type, int length, byte[] data) {
    }

    public final void registerAllChannelCallbacks() {
        if (windows != null) {
            for (PlayWindow window : windows) {
                if (window.getPlayState() == 0) {
                    // Unregistering first keeps a device from being registered twice. Only windows
                    // with play state 0 are re-registered.
                    DeviceEventBus.getInstance().unregister(window.getDeviceId(), this);
                    registerDeviceCallback(window.getDeviceId());
                }
            }
        }
    }

    public final void savePipZoom(PlayWindow pendingEntry) {
        if (SharedPrefsHelper.getInstance(this).getBoolean("is_single_pip" + pendingEntry.getDeviceId() + pendingEntry.getWindowIndex(), false)) {
            double[] pipZoom = new double[4];
            // The array is filled by this call. Only what it holds afterwards is read.
            pendingEntry.setRegion(pipZoom);

            // An all-zero region is not saved, so earlier stored values stay. The check key
            // includes the window index, but the stored keys use only the device id. The four
            // values are stored as strings.
            if (pipZoom[0] != 0 || pipZoom[1] != 0 || pipZoom[2] != 0 || pipZoom[3] != 0) {
                SharedPrefsHelper.getInstance(this).putString("pip_zoom_rx" + pendingEntry.getDeviceId(), String.valueOf(pipZoom[0]));
                SharedPrefsHelper.getInstance(this).putString("pip_zoom_ry" + pendingEntry.getDeviceId(), String.valueOf(pipZoom[1]));
                SharedPrefsHelper.getInstance(this).putString("pip_zoom_rz" + pendingEntry.getDeviceId(), String.valueOf(pipZoom[2]));
                SharedPrefsHelper.getInstance(this).putString("pip_zoom" + pendingEntry.getDeviceId(), String.valueOf(pipZoom[3]));
            }
        }
    }

    public class NetworkChangeReceiver extends BroadcastReceiver {
        // The first broadcast after registering only records the network type
        public boolean firstEventPending = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored unless this activity is on top.
            if (!CommonUtils.isTopActivity(context, MonitorActivity.class.getName())) {
                return;
            }
            // All pending runnables on mainHandler2 are dropped here, including any rotation
            // update posted by RotationObserver, because both share this handler. Only the newest
            // network event is then handled.
            mainHandler2.removeCallbacksAndMessages(null);
            mainHandler2.post(new Runnable() {
                @Override
                public void run() {
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                            CONNECTIVITY_SERVICE);
                    if (connectivityManager == null) {
                        return;
                    }
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo != null) {
                        DataCenter.getInstance().setNetType(activeNetworkInfo.getType());
                        // The first broadcast after registering only records the network type. No
                        // stop or reconnect is done for it.
                        if (firstEventPending) {
                            firstEventPending = false;
                            return;
                        }
                        if (activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable()) {
                            // With a valid size for window 0, only that window is stopped and its
                            // device logged out. A reconnect follows only when the video window is
                            // present, connected and connect() returns true. Otherwise every
                            // window is stopped and marked stopped.
                            if (CacheUtils.isWindowSizeValid(getWindowSizes(MonitorActivity.this)[0])) {
                                getWindows(MonitorActivity.this)[0].stopPlay();
                                FunSDK.DevLogout(-1, getSpinnerItems(MonitorActivity.this)[getMultiWinLayout(MonitorActivity.this).getSelectedId()], 0);
                                if (getVideoWindows(MonitorActivity.this) != null && getVideoWindows(MonitorActivity.this).length > 0 && getVideoWindows(MonitorActivity.this)[0] != null && getVideoWindows(MonitorActivity.this)[0].isConnected() && getVideoWindows(MonitorActivity.this)[0].connect(getCallback(MonitorActivity.this))) {
                                    getOrientationHelper(MonitorActivity.this).setPortrait(MonitorActivity.this, true);
                                    getVideoWindows(MonitorActivity.this)[0].reconnect(MonitorActivity.this);
                                }
                            } else {
                                for (PlayWindow window : getWindows(MonitorActivity.this)) {
                                    window.stopPlay();
                                    window.setStateStopped();
                                }
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), FunSDK.TS("network_not_connected"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), FunSDK.TS("network_not_connected"), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    // ------------------------------------------------------------------ asked by the bottom
    // panel, the presets and the tour (OnPreviewListener)

    @Override
    public boolean isForeground() {
        return getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED);
    }

    @Override
    public int getChannelId() {
        return windows[multiWinLayout.getSelectedId()].getChannel();
    }

    /** Two-way talk lets the device's sound play while talking. */
    @Override
    public boolean needEcho() {
        return CacheUtils.isDuplexMode(this, windows[multiWinLayout.getSelectedId()].getDeviceId());
    }

    @Override
    public void updateLayout() {
        refreshViewLayout();
    }

    @Override
    public void toggleDetectTrack() {
        if (modules.app.device.vr.VrTrackManager.getInstance().isTracking()) {
            modules.app.device.vr.VrTrackManager.getInstance().stopTracking();
        } else {
            modules.app.device.vr.VrTrackManager.getInstance().startTracking();
        }
    }

    @Override
    public void controlPtz(int direction, boolean start) {
        windows[multiWinLayout.getSelectedId()].ptzControl(direction, !start);
    }

    @Override
    public void snapshot() {
        takePicture();
    }

    /** One zoom-in step of the selected camera: the lens moves for 300 ms. */
    @Override
    public void zoomIn() {
        final PlayWindow window = windows[multiWinLayout.getSelectedId()];
        window.getZoomController().setZoomIn(false);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                window.getZoomController().setZoomIn(true);
            }
        }, 300);
    }

    /** Snapshot of the selected window into the device's picture folder; onFileResult gets the file. */
    public final void takePicture() {
        PlayWindow window = windows[multiWinLayout.getSelectedId()];
        if (window.takeSnapshot(MyApplication.getSnapshotPath(window.getDeviceId())) != null) {
            LoadingDialog.getInstance(this).show();
        }
    }

    public static ImageView getSnapshotPreview(MonitorActivity activity) {
        return activity.snapshotPreview;
    }

    /** Whether the low-battery tip was shown already. */
    public static boolean isSoundOn(MonitorActivity activity) {
        return activity.tipShown;
    }

    public static boolean setSoundOn(MonitorActivity activity, boolean shown) {
        activity.tipShown = shown;
        return shown;
    }

    public static void startActivityClass(MonitorActivity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static ButtonCheck getFullScreenButtonB(MonitorActivity activity) {
        return activity.btnFullScreenBar;
    }

    /** Whether the selected window's device is a two- or three-sensor multi-lens camera (its SystemFunction, as stored). */
    public final boolean isMultiSensor() {
        String devId = windows[multiWinLayout.getSelectedId()].getDeviceId();
        SharedPrefsHelper prefs = SharedPrefsHelper.of(this);
        return prefs.getBoolean("MultiLensTwoSensor" + devId, false)
                || prefs.getBoolean("MultiLensThreeSensor" + devId, false);
    }

    public static boolean accessIsMultiSensor(MonitorActivity activity) {
        return activity.isMultiSensor();
    }

    /** Shows the 4G signal level (0..4) on the window; other levels leave its icon as it is. */
    public final void bindPlayWindow(int level, PlayWindow window) {
        if (level >= 0 && level < signalLevelIcons.length && window != null) {
            window.setSignalIcon(signalLevelIcons[level]);
        }
    }
}
