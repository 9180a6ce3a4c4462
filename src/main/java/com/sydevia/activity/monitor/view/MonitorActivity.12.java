package com.sydevia.activity.monitor.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.CameraParamExBean;
import com.lib.sdk.bean.FishEyePlatformBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SysDevAbilityInfoBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.DataCenter;
import com.ui.controls.ButtonCheck;
import com.ui.controls.PanoramaView;
import com.ui.controls.XTitleBar;
import com.xm.ui.widget.XMScaleSeekBar;
import com.sydevia.activity.cloud.view.CloudWebActivity;
import com.sydevia.activity.cloud.view.OldCloudWebActivity;
import com.sydevia.devset.cameralink.CameraLinkInitActivity;
import com.sydevia.widget.ArrowView;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.SwitchFishEyeView;
import com.sydevia.widget.TipView;

import app.base.PermissionCheckActivity;
import app.common.util.CommonUtils;
import app.common.util.SharedPrefsHelper;
import app.dialog.ChannelHelper;
import app.dialog.DialogHelper;
import app.main.feature.monitor.listener.OnPanoramaListener;
import app.main.feature.monitor.listener.OnPreviewListener;
import app.main.feature.monitor.presenter.MonitorPresenter;
import app.main.light.DoubleLightBoxListener;
import app.main.light.DoubleLightListener;
import app.main.light.OnChannelChangeListener;
import app.main.light.OnChannelSelectListener;
import app.main.light.WhiteLightListener;
import app.main.light.WindowBinding;
import app.main.light.WindowClickListener;
import app.main.light.WindowListener;
import app.main.light.WindowSelectListener;
import app.main.listener.ChannelCallback;
import app.main.listener.ControlCallback;
import app.main.listener.DataCallback;
import app.main.listener.DevicePasswordCallback;
import app.main.listener.FileActionListener;
import app.main.listener.FishEyeFrameListener;
import app.main.listener.OnDeviceEventListener;
import app.main.listener.OnViewModeListener;
import app.alarm.push.ChannelManager;
import app.alarm.push.DeviceConfigDispatcher;
import app.alarm.push.DeviceEventBus;
import app.alarm.push.DeviceSleepManager;
import app.main.manager.cloud.ChannelInfoManager;
import app.main.manager.cloud.OnDetectionResultCallback;
import app.playback.AbstractVideoPlayer;
import app.main.player.window.PlayWindow;
import app.main.ptz.view.PanelListener;
import app.misc.PasswordUtils;
import app.sdk.ext.api.player.CloudSessionHelper;
import app.sdk.ext.api.util.CacheUtils;
import java.util.Map;

/**
 * 视频预览(实时监控)界面
 */
public class MonitorActivity extends PermissionCheckActivity implements ButtonCheck.OnButtonClickListener, MultiWinLayout.OnLayoutListener, OnDeviceEventListener,
        AdapterView.OnItemSelectedListener, DataCallback, OnViewModeListener, ChannelCallback,
        CompoundButton.OnCheckedChangeListener, OnChannelChangeListener, OnChannelSelectListener, FishEyeFrameListener,
        FileActionListener, ControlCallback, OnPreviewListener, View.OnLongClickListener, PanelListener.OnPanelActionListener, OnPanoramaListener {
    public XTitleBar titleBar;
    public RelativeLayout bottomBar;
    public XMScaleSeekBar scaleSeekBar;
    public ChannelManager ptzController;
    public LinearLayout controlLayout;
    public RelativeLayout.LayoutParams previewLayoutParams;
    public static final String TAG2 = MonitorActivity.class.getSimpleName();
    public PlayWindow[] windows;
    public MultiWinLayout multiWinLayout;
    public ButtonCheck btnPtzLeft,btnAnchorLeft,btnFluency,
            btnFishEye,btnAnchorRight, btnAudio,
            btnFluencyFull;
    public ArrowView arrowView;
    public TipView tipView;
    public TipView secondTipView;
    public String[] deviceIds;
    public boolean hasLinkageTip;
    public FishEyePlatformBean fishEyePlatform;
    public ImageView expandIcon;
    public ImageView fishEyeIcon2;
    public ImageView ivIcon;
    public CheckBox autoCheck;
    public CheckBox audioCheckBox;
    public ChannelHelper alarmTimer;
    public DeviceSleepManager deviceManager;
    public CloudSessionHelper[] playerArray;
    public SwitchFishEyeView fishEyeView;
    public int channelIndex = -1;
    public CameraParamExBean cameraParam;
    public MonitorBottomFragment bottomFragment;
    public boolean callbackHandled = false;
    public MonitorPresenter presenter;
    public Handler mainHandler = new Handler(Looper.myLooper());
    public String currentDevId;
    public HandleConfigData<Object> configData;
    public XTitleBar titleBar2;
    public PanoramaView panoramaView;
    public boolean featuresChecked;
    public int displayMode = 1;
    public boolean fullScreen = false;

    public RotationObserver settingsObserver;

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
                    if (DeviceSleepManager.getAutoRotateState() == 1) {
                        getOrientationHelper(MonitorActivity.this).enableAutoRotate(MonitorActivity.this);
                    } else {
                        getOrientationHelper(MonitorActivity.this).setPortrait(MonitorActivity.this, true);
                        setFullScreen(MonitorActivity.this, false);
                        refreshOrientation(MonitorActivity.this);
                    }
                }
            });
        }
    }

    @Override
    public void onPlayStarted(MsgContent content) {
        for (PlayWindow window : windows) {
            SDBDeviceInfo devInfo = DataCenter.getInstance().findDeviceInfo(window.getDevId());
            // 设备密码无效且没有登录令牌时,弹出密码输入框
            if (content.sender == window.getPlayHandle()
                    && !PasswordUtils.isPasswordValid(this, FunSDK.DevGetLocalPwd(window.getDevId()), false)
                    && PasswordUtils.needCheckPassword(this, window.getDevId())
                    && devInfo != null && !devInfo.isSharedDev() && window.isPasswordError()
                    && TextUtils.isEmpty(FunSDK.DevGetLocalEncToken(window.getDevId()))) {
                // Playback is paused before the prompt. Submitting logs in with the entered name
                // and password, and dismissing calls cancelLogin on this window. Shared devices
                // and devices not found in DataCenter never get this prompt.
                window.pausePlay();
                DialogHelper.showPasswordDialog(this, devInfo, new DevicePasswordCallback() {
                    @Override
                    public void onResult(String userName, String password) {
                        loginWithPassword(MonitorActivity.this, userName, password);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        window.cancelLogin();
                    }
                });
            }
            // Mode 4 hides the per-window toolbar, and every other mode shows it.
            if (displayMode == 4) {
                window.setShowToolbar(false);
            } else {
                window.setShowToolbar(true);
            }
            if (content.sender == window.getPlayHandle()) {
                initDeviceAbility(window.getDevId());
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
                } else if (FunSDK.GetDevAbility(window.getDevId(), "OtherFunction/LP4GSupportDoubleLightSwitch") > 0
                        || FunSDK.GetDevAbility(window.getDevId(), "AlarmFunction/IntellAlertAlarm") > 0
                        || FunSDK.GetDevAbility(window.getDevId(), "OtherFunction/SupportLowPowerDoubleLightToLightingSwitch") > 0) {
                    Log.d(TAG2,
                            "\u652f\u6301\u4f4e\u529f\u8017\u8bbe\u5907\u706f\u5149\u80fd\u529b / \u652f\u6301\u5355\u54c1\u667a\u80fd\u8b66\u6212 / \u5ead\u9662\u706f\u7167\u660e\u5f00\u5173   "
                            + window.getDevId());
                    window.setWindowBinding(new WhiteLightListener(this, window.getDevId(), false));
                }
                // Tips are handled only in mode 1 and only for channel 0. When the device is
                // listed in DeviceConfigDispatcher, the tip views are left as they are. In full
                // screen the check uses btnAnchorRight and secondTipView, otherwise btnAnchorLeft
                // and tipView. A value of 1 shows the tip for 10000 ms (10 s) and hides the other
                // one.
                if (displayMode == 1) {
                    fishEyeView.setFishShow(window.getDevId(), window.isFishEye());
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
                    FunSDK.DevCmdGeneral(getUserId(), window.getDevId(), 1360, "FishEyePlatform", 1024, 8000,
                            HandleConfigData.getSendData("FishEyePlatform", "0x01", null).getBytes(), 0, window.getPlayHandle());
                } else if (SharedPrefsHelper.getInstance(getApplication()).getInt(window.getDevId() + "_LedAbility", 0) == 1) {
                    Log.d(TAG2, "\u652f\u6301\u9c7c\u773c\u706f\u6ce1");
                    bindWindowListener(window);
                }
                // The config request and the SystemInfo fetch are repeated on every play start of
                // a matching window.
                requestDeviceConfig();
                FunSDK.DevGetConfigByJson(getUserId(), window.getDevId(), "SystemInfo", 1024, -1, 8000, window.getPlayHandle());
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
                    players[0].setPlayCallback(cloudPlayCallback);
                    playerArray[0].refresh();
                }
                // Overwritten for each matching window, so it keeps the result of the last one
                // checked.
                featuresChecked = checkDeviceFeatures(window.getDevId(), window);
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
                                    DataCenter.getInstance().setLinkDevId(window.getDevId());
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
            refreshFishEyeViews();
        }
        if (!fullScreen && bottomBar.getVisibility() != View.VISIBLE) {
            setViewVisibility2(com.mobile.lite.R.id.ll_split_fun, 0);
        }
        // When channel 0 is a fish-eye view, the battery layout is pushed down to the extra
        // layout's top, and the extra layout gets top padding equal to the battery layout's
        // height. Both values are 0 before the first layout pass.
        AbstractVideoPlayer player = getChannelWindow(0);
        if (player != null && player.isFishView()) {
            ViewGroup parent = player.getLeftExtraLayout2();
            if (parent != null) {
                ViewGroup layout = (ViewGroup) findViewById(com.mobile.lite.R.id.ll_battery_layout);
                if (layout != null) {
                    layout.setPadding(0, parent.getTop(), 0, 0);
                    parent.setPadding(0, layout.getHeight(), 0, 0);
                }
            }
        }
        // Registration happens on every onPlayStarted call, not just once.
        DeviceEventBus.getInstance().register(this);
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
                bottomFragment.setLightEnabled(false);
                bottomFragment.setIntercomEnabled(true);
                autoCheck.setVisibility(View.GONE);
                btnFishEye.setVisibility(View.GONE);
            } else {
                showLightViews();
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
        ChannelInfoManager.getInstance().queryCapabilities(context, devId, new OnDetectionResultCallback<Map<String, Object>>() {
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
                                ChannelInfoManager.getInstance().clearCache(devId);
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
                                    v -> reloadDevice(MonitorActivity.this));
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
                        ChannelInfoManager.getInstance().clearCache(devId);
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
                    ChannelInfoManager.getInstance().clearCache(devId);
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

}
