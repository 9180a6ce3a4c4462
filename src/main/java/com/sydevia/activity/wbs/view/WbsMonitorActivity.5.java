package com.sydevia.activity.wbs.view;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.CameraParamExBean;
import com.lib.sdk.bean.DevAppBindFlagBean;
import com.lib.sdk.bean.FishEyePlatformBean;
import com.lib.sdk.bean.GeneralLocationBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.IntelliAlertAlarmBean;
import com.lib.sdk.bean.WifiRouteInfo;
import com.lib.sdk.bean.doorlock.DoorLockAdded;
import com.lib.sdk.bean.multi.AVEncMultiChannelEncode;
import com.lib.sdk.bean.multi.MultiChannel;
import com.lib.sdk.bean.multi.OPMultiChannelSplit;
import com.lib.sdk.struct.MultiLensParam;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.mobile.main.DataCenter;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.SplitRelativeLayout;
import com.sydevia.widget.SwitchFishEyeView;

import app.codec.ByteCodec;
import app.base.ErrorMessageHelper;
import app.base.PermissionCheckActivity;
import app.common.data.CommonUtils;
import app.common.data.SharedPrefsHelper;
import app.core.channel.OnChannelChangeListener;
import app.core.channel.OnChannelSelectListener;
import app.core.device.ChannelDataHelper;
import app.alarm.push.DeviceConfigDispatcher;
import app.alarm.push.DeviceSleepManager;
import app.core.device.DeviceStatusCallback;
import app.devicelist.share.ChannelWakeController;
import app.devicelist.share.DeviceEventListener;
import app.core.device.share.DeviceListHelper;
import app.core.device.share.ShareDeviceListener;
import app.dialog.ChannelHelper;
import app.core.feature.mode.callback.ModeChangeListener;
import app.core.feature.panorama.api.OnPanoramaListener;
import app.core.listener.ChannelCallback;
import app.core.listener.ControlCallback;
import app.core.listener.DataCallback;
import app.core.listener.FileActionListener;
import app.core.listener.FishEyeFrameListener;
import app.core.listener.OnDeviceEventListener;
import app.core.listener.PermissionDialog;
import app.core.panel.control.PanelListener;
import app.playback.AbstractVideoPlayer;
import app.core.play.window.PlayWindow;
import app.core.preview.frame.callback.MonitorCallback;
import app.misc.AppUpdater;
import app.misc.FileUtils2;
import app.misc.UpdateCallbackHelper;
import app.media.fisheye.DeviceManager;
import app.media.fisheye.frame.callback.OnFrameDataListener;
import app.media.fisheye.frame.control.FishEyeController;
import app.media.fisheye.frame.info.FishEyeFrameInfo;
import app.touch.listener.PlayViewTouchListener;
import app.ui.base.dialog.LoadingDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Live-view screen for one or more play windows. Device SDK replies arrive through OnFunSDKResult,
 * and many listener callbacks drive the windows, the fisheye controls and the bottom panel.
 */
public class WbsMonitorActivity extends PermissionCheckActivity implements ButtonCheck.OnCheckListener, MultiWinLayout.WindowListener, OnDeviceEventListener, DataCallback, PermissionDialog,
        ChannelCallback, CompoundButton.OnCheckedChangeListener, OnChannelChangeListener, OnChannelSelectListener, FishEyeFrameListener, FileActionListener,
        ControlCallback, ModeChangeListener, View.OnLongClickListener, PanelListener.OnPanelActionListener, DeviceEventListener.Callback, ShareDeviceListener.Callback, DeviceStatusCallback.Listener,
        OnPanoramaListener, AbstractVideoPlayer.StatusListener, SplitRelativeLayout.OnSplitChangeListener {
    public Button btnSnapshot;
    public IntelliAlertAlarmBean intelliAlertAlarm;
    public PlayWindow[] windows;
    public FrameLayout videoContainer;
    public MultiWinLayout multiWinLayout;
    public int selectedIndex;
    public ButtonCheck recordButton;
    public TextView speedText;
    public ButtonCheck audioBtn;
    public FishEyeController deviceManager;
    public ButtonCheck captureButton;
    public int[] windowStates;
    public ButtonCheck rotateButton;
    public ButtonCheck alarmButton;
    public boolean splitPending;
    public boolean fishEyeTipShown;
    public AVEncMultiChannelEncode encodeConfig;
    public GeneralLocationBean locationBean;
    public MultiChannel multiChannelInfo;
    public ChannelHelper channelHelper;
    public OPMultiChannelSplit splitConfig;
    public XTitleBar titleBar;
    public boolean dataHandled;
    public XTitleBar landscapeTitleBar;
    public TextView statusText;
    public WbsMonitorBottomFragment bottomFragment;
    public String currentDeviceSn;
    public DeviceListHelper deviceStateListener;
    public ChannelWakeController channelStateManager;
    public String[] deviceIds;
    public DeviceEventListener capabilityChecker;
    public int[] channelIds2;
    public ChannelDataHelper channelDataHelper;
    public FishEyePlatformBean fishEyeBean;
    public SwitchFishEyeView fishEyeView;
    public HandleConfigData<Object> configData;
    public CameraParamExBean cameraParam;
    /**
     * Window count of the layout. A value of 1 makes error reports use the single-window form.
     */
    public int windowCount = 4;
    public int snapshotState = 0;
    /**
     * 16:9, since 16 / 9 = 1.7777778.
     */
    public float aspectRatio = 1.7777778F;
    /**
     * Door-lock results keyed by device id.
     */
    public Map<String, DoorLockAdded> doorLockStates = new HashMap<>();
    // Wifi icons ordered from no signal to strong signal
    public int[] wifiIconRes = new int[]{com.mobile.lite.R.drawable.device_wifi_none, com.mobile.lite.R.drawable.device_wifi_weak_more,
            com.mobile.lite.R.drawable.device_wifi_weak, com.mobile.lite.R.drawable.device_wifi_general,
            com.mobile.lite.R.drawable.device_wifi_strong};
    public HashMap<String, String> channelNames = new HashMap<>();
    public boolean autoRotate2 = true;
    public List<Integer> selectedChannels = new ArrayList<>();
    public String currentDeviceId = "";

    // Watches the system auto-rotate setting
    public class RotationObserver extends ContentObserver {
        public ContentResolver resolver;

        public RotationObserver(Handler handler) {
            super(handler);
            resolver = getContentResolver();
        }

        public void registerObserver() {
            // notifyForDescendants is false, so only this exact settings URI triggers onChange.
            resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
        }

        public void unregisterObserver() {
            resolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // In mode 1 the screen follows the sensor. Otherwise the orientation is fixed,
                    // split loading is cleared, and the players are refreshed.
                    if (DeviceSleepManager.getMode() == 1) {
                        getRotationHelper(WbsMonitorActivity.this).followSensor(WbsMonitorActivity.this);
                    } else {
                        getRotationHelper(WbsMonitorActivity.this).fixOrientation(WbsMonitorActivity.this, true);
                        setLoadingSplit(WbsMonitorActivity.this, false);
                        refreshPlayers(WbsMonitorActivity.this);
                    }
                }
            });
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // A negative arg1 means the request failed. This branch always returns early, so the
        // lookups into deviceIds and channelIds2 below run only for successful replies.
        if (msg.arg1 < 0) {
            getSessionHelper().dismiss();
            if (msg.what == 5128) {
                // Failures -11301 and -11318 on message 5128 are not reported. Every other code
                // goes to the error helper, which is told whether the layout has a single window.
                if (msg.arg1 != -11301 && msg.arg1 != -11318) {
                    ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, windowCount == 1);
                }
            } else if (msg.what == 5129) {
                if ("ModifyPassword".equals(msgContent.str)) {
                    SDBDeviceInfo curDevInfo = DataCenter.getInstance().findDeviceInfoByHash(msgContent.seq);
                    // Every window showing the device whose password change failed is set to lost.
                    // Windows with no device id are skipped.
                    for (PlayWindow window : windows) {
                        if (window.getDeviceId() != null) {
                            if (window.getDeviceId().equals(curDevInfo.getSN())) {
                                window.setStateLost();
                            }
                        }
                    }
                } else {
                    // Any other failed set-config reply only shows a Save_Failed toast.
                    Toast.makeText(getApplicationContext(), FunSDK.TS("Save_Failed"), Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 5131) {
                if (msgContent.str.equals("OPMultiChannelSplit")) {
                    // A failed split fetch still applies the window count and clears splitPending,
                    // so the layout does not wait for a reply that will not come.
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
        // Success replies are handled for the device and channel of the selected window. deviceIds
        // and channelIds2 must have an entry for every id the layout can select.
        String devId = deviceIds[multiWinLayout.getSelectedId()];
        int channel = channelIds2[multiWinLayout.getSelectedId()];
        switch (msg.what) {
            case 5125: {
                // Message 5125 is handed to the dispatcher only once per activity. Nothing here
                // resets dataHandled.
                if (!dataHandled) {
                    dataHandled = true;
                    DeviceConfigDispatcher.getInstance().handleMessage(this, msg, msgContent);
                }
                break;
            }
            case 5128: {
                // The shared dispatcher sees every config reply before the per-name handling
                // below.
                DeviceConfigDispatcher.getInstance().dispatchConfig(configData, msgContent);
                if ("Camera.ParamEx".equals(msgContent.str)) {
                    if (msgContent.pData != null) {
                        if (configData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), CameraParamExBean.class)) {
                            cameraParam = (CameraParamExBean) configData.getObj();
                            if (cameraParam != null) {
                                // LowLuxMode 1 shows the selected starlight background. Any other
                                // value shows the normal one.
                                if (cameraParam.LowLuxMode == 1) {
                                    btnSnapshot.setBackgroundResource(com.mobile.lite.R.drawable.starlight_sel);
                                } else {
                                    btnSnapshot.setBackgroundResource(com.mobile.lite.R.drawable.starlight_nor);
                                }
                            }
                        }
                    }
                } else if ("Consumer.IsDoorLockAdded".equals(msgContent.str)) {
                    getSessionHelper().dismiss();
                    if (msgContent.pData != null) {
                        if (configData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), DoorLockAdded.class)) {
                            DoorLockAdded added = (DoorLockAdded) configData.getObj();
                            // The lock state is cached per device id before the panel is built
                            // from its ADD value.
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
                        // A 720P resolution sets both buttons to value 1. Anything else sets them
                        // to 0.
                        if ("720P".equals(encodeConfig.getVideo().getResolution())) {
                            audioBtn.setBtnValue(1);
                            alarmButton.setBtnValue(1);
                        } else {
                            audioBtn.setBtnValue(0);
                            alarmButton.setBtnValue(0);
                        }
                        // The first encode reply also fetches MultiChannel and General.Location
                        // while no MultiChannel data is held.
                        if (multiChannelInfo == null) {
                            FunSDK.DevCmdGeneral(getFunSdkUserId(),
                                    DataCenter.getInstance().getCurrentDevId(), 1360,
                                    "MultiChannel", 4096, 5000, null, 0, 0);
                            FunSDK.DevGetConfigByJson(getFunSdkUserId(), DataCenter.getInstance().getCurrentDevId(), "General.Location", 4096, -1, 20000, 0);
                        }
                        // fishEyeTipShown is a one-shot request: playback is toggled once, and
                        // then the flag is cleared.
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
            case 5131: {
                if ("FishEyePlatform".equals(msgContent.str)) {
                    if (msgContent.pData != null) {
                        HandleConfigData buDeData = new HandleConfigData();
                        if (buDeData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), FishEyePlatformBean.class)) {
                            fishEyeBean = (FishEyePlatformBean) buDeData.getObj();
                            if (fishEyeBean != null) {
                                for (PlayWindow window : windows) {
                                    // Replies are matched to windows by request seq. Every window
                                    // with that seq gets the result, so more than one window can
                                    // be updated.
                                    if (msgContent.seq == window.getRequestSeq()) {
                                        if (fishEyeBean.LedAbility == 1) {
                                            // Stored under "<deviceId>_LedAbility" as 1 when LED
                                            // ability is reported and -1 otherwise. Only the
                                            // LED-capable case binds a window listener.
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
                            // The icon is set only on WLAN with Ethernet down. In any other case
                            // the window keeps its current icon.
                            if (wifiRouteInfo.isWlanStatus() && !wifiRouteInfo.isEth0Status()) {
                                // Thresholds run from strong down to none. A level of 65 picks
                                // wifiIconRes[3], 40 picks [2], and 4 picks [0].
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
                    // Once the split config arrives, the encode config is fetched if it is not yet
                    // held.
                    showSplitLayout();
                    if (encodeConfig == null) {
                        FunSDK.DevGetConfigByJson(getFunSdkUserId(),
                                devId, "AVEnc.MultiChannelEncode",
                                4096, -1, 5000, 100);
                    }
                    // On the first split reply autoRotate2 is cleared and the loading indicator
                    // stays up. Later replies hide it.
                    if (autoRotate2) {
                        autoRotate2 = false;
                    } else {
                        showSplitLoading(false);
                    }
                    splitPending = false;
                } else if (msgContent.str.equals("MultiChannel")) {
                    // Loading is hidden before parsing, so a reply that fails to parse still
                    // clears it.
                    showSplitLoading(false);
                    HandleConfigData buDeData = new HandleConfigData();
                    if (buDeData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), MultiChannel.class)) {
                        multiChannelInfo = (MultiChannel) buDeData.getObj();
                    }
                }
                break;
            }
            case 5129: {
                getSessionHelper().dismiss();
                if ("ModifyPassword".equals(msgContent.str)) {
                    SDBDeviceInfo curDevInfo = DataCenter.getInstance()
                            .findDeviceInfoByHash(msgContent.seq);
                    // The entry in channelNames for this serial number is stored together with
                    // "admin".
                    CommonUtils.putString(curDevInfo.getSN(), "admin", this.channelNames.get(curDevInfo.getSN()));
                    for (PlayWindow window : windows) {
                        if (window.getDeviceId() != null) {
                            if (window.getDeviceId().equals(curDevInfo.getSN())) {
                                window.setStateLost();
                            }
                        }
                    }
                    // After a successful password change the windows of that device are set to
                    // lost, and an update check runs.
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
                    if (msgContent.str.equals("AVEnc.MultiChannelEncode")) {
                        // This uses the encodeConfig already stored from an earlier config reply.
                        // It is not read from this reply.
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
    public void onSnapshotResult(int position, String sn, int status) {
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
        channelStateManager = ChannelWakeController.getInstance();
        channelStateManager.setListener(channelWakeListener);
        // The wake controller is bound to the first device id only.
        channelStateManager.bind(this, deviceIds[0]);
    }

    public final void initExtraSurface() {
        ViewGroup extraSurface = (ViewGroup) findViewById(com.mobile.lite.R.id.fl_extra_surface);
        deviceManager = DeviceManager.getInstance().createController(extraSurface);
        // The controller gets the device of the window that is selected when it is created. A
        // later selection change does not rebind it here.
        deviceManager.setDevice(deviceIds[multiWinLayout.getSelectedId()]);
        deviceManager.setMode(1);
        deviceManager.setFrameListener(new OnFrameDataListener() {
            @Override
            public void onFrame(FishEyeFrameInfo info, SDK_FishEyeFrame frameData) {
                // Only type 1 frames are handled, and the cast relies on those frames being
                // MultiLensParam. The sensor position is applied to the spinner on the main
                // looper.
                if (info.getType() == 1) {
                    MultiLensParam lensParam = (MultiLensParam) frameData;
                    byte position = lensParam.st_2_sensorExtra;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            getChannelSpinner(WbsMonitorActivity.this).setValue(position);
                        }
                    });
                }
            }
        });
        deviceManager.setTouchListener(new PlayViewTouchListener() {
            @Override
            public void onTouch(float x, float y, View v, MotionEvent e) {
                // Only the initial touch-down shows the channel spinner.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    getChannelSpinner(WbsMonitorActivity.this).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScaleStateChanged(boolean first, boolean second) {
            }

            @Override
            public void onMove(float x, float y) {
            }
        });
    }

    @Override
    public void onSpeedUpdate(long s) {
        // A zero speed leaves the previous text on screen.
        if (s != 0) {
            speedText.setText(FileUtils2.formatSize(s) + "/S");
        }
    }

    @Override
    public boolean onWindowClicked(int id, View v) {
        // A window click toggles channel data between paused and active, then resets the fisheye
        // switch view.
        if (channelDataHelper.isActive()) {
            channelDataHelper.pause();
        } else {
            channelDataHelper.resume();
        }
        fishEyeView.reset();
        return false;
    }

    public final void addFishEyeView() {
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.BOTTOM);
        // The switch view is bound to the window selected at the time of the call and anchored
        // bottom-start in the video container.
        fishEyeView = new SwitchFishEyeView(getApplication(), windows[multiWinLayout.getSelectedId()]);
        fishEyeView.setLayoutParams(p);
        videoContainer.addView(fishEyeView);
    }

    @Override
    public void onPlayViewCreated(ViewGroup v, boolean manualRotateIfNeeded) {
        PlayWindow window = windows[multiWinLayout.getSelectedId()];
        // The frame callback is built from the selected window's device id and window index.
        windows[multiWinLayout.getSelectedId()].setFrameCallback(new MonitorCallback(
                this, window.getDeviceId(), window.getWindowIndex(), capabilityChecker));
        // The overlay is attached only when a play view was actually created.
        if (v != null) {
            windows[multiWinLayout.getSelectedId()].getOverlay().attach(v, null);
        }
    }

    @Override
    public void dismissLoading() {
        LoadingDialog.getInstance(this).dismiss();
    }

    @Override
    public void onChannelSelected(int position) {
        // The previous channel is read before previews stop, so reselecting the same channel can
        // be detected at the end.
        int lastChannel = windows[0].getWindowIndex();
        stopAllPreview();
        // In play state 13 the window is set to lost and the channel index is left unchanged.
        if (windows[0].getPlayState() == 13) {
            windows[0].setStateLost();
        } else {
            // Fall back to the first channel when the position is out of range
            if (position <= selectedChannels.size() - 1 && position >= 0) {
                DataCenter.getInstance().setChannelIndex(selectedChannels.get(position).intValue());
            } else {
                // selectedChannels must not be empty here, or get(0) throws.
                DataCenter.getInstance().setChannelIndex(selectedChannels.get(0).intValue());
            }
            SDBDeviceInfo info = DataCenter.getInstance().getDeviceInfo(DataCenter.getInstance().getCurrentDevId());
            if (info != null) {
                // Titles show the channel as one-based, so index 0 appears as channel 1.
                titleBar.setTitleText(info.getDevName() + "(" + FunSDK.TS("TR_CHANNEL") + " "
                        + (DataCenter.getInstance().getChannelIndex() + 1) + ")");
                landscapeTitleBar.setTitleText(info.getDevName() + "(" + FunSDK.TS("TR_CHANNEL") + " "
                        + (DataCenter.getInstance().getChannelIndex() + 1) + ")");
            }
        }
        // The bottom panel, the selected window and the config request follow the current index
        // whichever branch ran.
        bottomFragment.switchChannel(DataCenter.getInstance().getCurrentDevId(), DataCenter.getInstance().getChannelIndex());
        windows[multiWinLayout.getSelectedId()].setChannel(DataCenter.getInstance().getChannelIndex());
        requestDeviceConfig(DataCenter.getInstance().getCurrentDevId());
        // Picking the channel that was already playing toggles pause and resume, just as a window
        // click does.
        if (lastChannel == DataCenter.getInstance().getChannelIndex()) {
            if (channelDataHelper.isActive()) {
                channelDataHelper.pause();
            } else {
                channelDataHelper.resume();
            }
            fishEyeView.reset();
        }
    }
}
