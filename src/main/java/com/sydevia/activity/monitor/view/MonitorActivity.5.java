package com.sydevia.activity.monitor.view;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.CameraParamExBean;
import com.lib.sdk.bean.DevAppBindFlagBean;
import com.lib.sdk.bean.FishEyePlatformBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.IntelliAlertAlarmBean;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.WifiRouteInfo;
import com.lib.sdk.bean.doorlock.DoorLockAdded;
import com.lib.sdk.struct.MultiLensParam;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ButtonCheck;
import com.ui.controls.PanoramaView;
import com.ui.controls.XTitleBar;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;
import com.sydevia.data.MessageEvent;
import com.sydevia.devset.doorlock.menu.DoorLockFragment;
import com.sydevia.widget.ArcProgressBar;
import com.sydevia.widget.ArrowView;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.SwitchFishEyeView;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

import app.base.ErrorMessageHelper;
import app.base.PermissionCheckActivity;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.codec.ByteCodec;
import app.alarm.push.AlarmPushManager;
import app.alarm.push.DeviceConfigDispatcher;
import app.alarm.push.DeviceEventBus;
import app.alarm.push.DeviceSleepManager;
import app.alarm.push.FishEyeHelper;
import app.core.listener.ChannelCallback;
import app.core.listener.ControlCallback;
import app.core.listener.DataCallback;
import app.core.listener.FileActionListener;
import app.core.listener.FishEyeFrameListener;
import app.core.listener.OnDeviceEventListener;
import app.core.listener.OnViewModeListener;
import app.core.monitor.lens.listener.OnPanoramaListener;
import app.core.monitor.lens.listener.OnPreviewListener;
import app.core.monitor.lens.presenter.LensRequester;
import app.core.monitor.lens.presenter.MonitorPresenter;
import app.core.panel.control.PanelListener;
import app.playback.AbstractVideoPlayer;
import app.core.player.view.PlayWindow;
import app.misc.AppUpdater;
import app.core.util.BitmapHelper;
import app.misc.DewarpWhitelist;
import app.misc.UpdateCallbackHelper;
import app.core.window.OnChannelChangeListener;
import app.core.window.OnChannelSelectListener;
import app.core.window.WindowListener;
import app.gesture.listener.PlayViewTouchListener;
import app.media.fisheye.FishEyeManager;
import app.media.fisheye.play.info.FishEyeFrameInfo;
import app.media.fisheye.play.listener.OnFrameListener;
import app.media.fisheye.play.view.LensPlayWindow;
import app.video.decode.FrameWrapper;
import app.video.decode.StreamType;
import java.util.HashMap;
import java.util.Map;

public class MonitorActivity extends PermissionCheckActivity implements
        ButtonCheck.OnButtonClickListener,
        MultiWinLayout.OnMultiWinLayoutListener,
        OnDeviceEventListener,
        AdapterView.OnItemSelectedListener,
        DataCallback,
        OnViewModeListener,
        ChannelCallback,
        CompoundButton.OnCheckedChangeListener,
        OnChannelChangeListener,
        OnChannelSelectListener,
        FishEyeFrameListener,
        FileActionListener,
        ControlCallback,
        OnPreviewListener,
        View.OnLongClickListener,
        PanelListener.OnPanelActionListener,
        OnPanoramaListener {

    public Button lowLuxButton;
    public PlayWindow[] windows; // add video player container
    public LensPlayWindow mLensPlayWindow;
    public FrameLayout videoContainer;
    public MultiWinLayout mMultiWinLayout;
    public ArcProgressBar arcProgressBar;
    public ButtonCheck btnSnapshot;
    public PlayWindow curPlayWnd;
    public ButtonCheck btnFluency;
    public ButtonCheck btnRecord;
    public IntelliAlertAlarmBean alertBean;
    public ButtonCheck btnPtzDown;
    public ButtonCheck btnPtz;
    public ButtonCheck btnAnchorRight;
    public int[] reviewHandles;
    public boolean callbackHandled;
    public boolean isAlarmShown;
    public DoorLockFragment frag;
    public ButtonCheck btnFullScreen;
    public ArrowView arrowView;
    public ButtonCheck btnFullScreenBar;
    public ImageView panoramaIcon;
    public PanoramaView panoramaView;
    public MonitorPresenter presenter;
    public XTitleBar titleBar;
    public AlertDialog alertDialog;
    public XTitleBar functionBar;
    public ImageView extraImageView;
    public String currentDevId;
    public FrameLayout extraLayout;
    /*Manage play, stop, savePicture, ChannelList*/
    public String[] devices; // current list of all devices(command Id)
    public int[] devType;
    public ExtraSpinner<Integer> mSpinner;
    public MonitorBottomFragment bottomFragment;
    /*manage intercome,phone,pir,lowPower for device*/
    public DeviceSleepManager deviceManager;
    public FishEyeHelper mediaController;
    public FishEyePlatformBean fishEyePlatform;
    public PanelListener eventListener;
    public boolean initialized;
    public LensRequester mLensManager;
    public SwitchFishEyeView fisheyeWidget;
    public HandleConfigData<Object> configData;
    public CameraParamExBean cameraParam;
    /*Windows count, windows.length, displayMode*/
    public int displayMode = 1;
    public boolean isFullScreen = false;
    public int lensWidth = 0;
    public String fromActivity = null;
    public Map<String, SystemFunctionBean> systemFunction = new HashMap<>();
    public Map<String, DoorLockAdded> doorLockMap = new HashMap<>();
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
    public String selectedDeviceId = "";

    @Override
    public boolean onWindowTouch(View v, MotionEvent event, boolean pressed) {
        registerAllChannelCallbacks();
        String devId = devices[mMultiWinLayout.getSelectedId()];
        if (pressed) {
            displayMode = 4;
            bottomFragment.hideFunctionViews();
            functionBar.setSecondRightIvVisible(View.GONE);
            fisheyeWidget.hideFish180Menu();
            fisheyeWidget.hideFishInstallPanel();
            windows[mMultiWinLayout.getSelectedId()].setTouchEnabled(false);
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
            if (windows[mMultiWinLayout.getSelectedId()].getDisplayMode() == 0) {
                windows[mMultiWinLayout.getSelectedId()].stopPlay();
                windows[mMultiWinLayout.getSelectedId()].setPresetMode(1);
                btnFluency.setBtnValue(1);
                btnAnchorRight.setBtnValue(1);
            }
        } else {
            displayMode = 1;
            updateFishEyeView();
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
                if (window == windows[mMultiWinLayout.getSelectedId()])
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
            if (windows[mMultiWinLayout.getSelectedId()].getZoomMode() != 0) {
                windows[mMultiWinLayout.getSelectedId()].setZoomMode(0);
            } else {
                // Zoom into the half of the view that was touched
                if (event.getX() <= v.getWidth() / 2) {
                    windows[mMultiWinLayout.getSelectedId()].setZoomMode(1);
                } else {
                    windows[mMultiWinLayout.getSelectedId()].setZoomMode(2);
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
        selectDevice(mMultiWinLayout.getSelectedId());
    }

    /**
     * Updates the channel buttons of every window except the given one,
     * or only of the selected window when the layout reports both states set
     *
     * @param currentId
     */
    public final void refreshWindowsExcept(int currentId) {
        if (!mMultiWinLayout.isSingleWindow()
                || !mMultiWinLayout.isSinglePlaying()) {
            for (int i = 0; i < windows.length; i++) {
                if (currentId != i) {
                    updateChannelButtons(windows[i]);
                }
            }
            return;
        }
        // When the layout reports both single window and single playing, currentId is ignored and
        // only the selected window is updated.
        updateChannelButtons(windows[mMultiWinLayout.getSelectedId()]);
    }

    /**
     * The device ids and types must be read from the intent before the channel data is set. This
     * activity is also registered with the shared PanelListener here.
     */
    public final void initData() {
        screenHeight = CommonUtils.getScreenHeight(this);
        screenWidth = CommonUtils.getScreenWidth(this);
        initialized = true;
        devices = getIntent().getStringArrayExtra("devIds");
        devType = getIntent().getIntArrayExtra("devTypes");
        DataCenter.getInstance().setChannelData(devices, devType);
        fromActivity = getIntent().getStringExtra("fromActivity");
        reviewHandles = getIntent().getIntArrayExtra("reviewHandles");
        configData = new HandleConfigData<>();
        presenter = new MonitorPresenter(this, this);
        deviceManager = DeviceSleepManager.getInstance();
        eventListener = PanelListener.getInstance();
        eventListener.addListener(this);
        mediaController = new FishEyeHelper(this);
        mLensManager = new LensRequester(this);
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
            setEventListenerFor(windows[i]);
            // The layout type is stored per device only while the lens requester reports a count
            // above 0.
            if (mLensManager.getCount() > 0) {
                SharedPrefsHelper.of(this).putInt("last_multi_lens_view_type" + windows[i].getDeviceId(),
                        mLayoutType);
            }
            windows[i].releaseResources();
            windows[i].stopPlay();
            windows[i].resetViewport();
            needReplay = true;
            DeviceEventBus.getInstance().register(windows[i].getDeviceId(), this);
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
            if (msg.what == 5128) {
                // A failed SystemInfo request is reported unless its code is -11301 or -11318. The
                // error is shown according to whether a single window is displayed (displayMode
                // 1).
                if (msg.arg1 != -11301 && msg.arg1 != -11318 && msgContent.str.equals("SystemInfo")) {
                    ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, displayMode == 1);
                    return 0;
                }
            }
            if (msg.what == 5129) {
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
        String devId = devices[mMultiWinLayout.getSelectedId()];
        int type = devType[mMultiWinLayout.getSelectedId()];
        switch (msg.what) {
            case 5129: {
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
                                    public void handleAllReady() {
                                        UpdateCallbackHelper.handleAllReady(this);
                                    }

                                    @Override
                                    public void handleUpdate() {
                                    }

                                    @Override
                                    public void handleDeniedUpgrade() {
                                        UpdateCallbackHelper.handleDeniedUpgrade(this);
                                    }

                                    @Override
                                    public void handleNoUpdate() {
                                        UpdateCallbackHelper.handleNoUpdate(this);
                                    }

                                    @Override
                                    public void handleGetInfoFail() {
                                    }

                                    @Override
                                    public void handleGetProgress() {
                                        UpdateCallbackHelper.handleGetProgress(this);
                                    }
                                });
                        Toast.makeText(this, FunSDK.TS("Modify_pwd_success"), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case 5128: {
                DeviceConfigDispatcher.getInstance().dispatch(configData, msgContent);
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
                    if (devices != null) {
                        for (String devId1 : devices) {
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
                        systemFunction.put(devId, systemFunctionBean);

                        loadSystemFunction(devId);
                    }
                    // The time sync runs even when the SystemFunction payload is missing or fails
                    // to parse.
                    if (mediaController.isSupported()) {
                        syncDeviceTime(getUserId(), devId);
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
                                    FunSDK.DevSetConfigByJson(getUserId(), devId, "General.AppBindFlag",
                                            HandleConfigData.getSendData("General.AppBindFlag", "0x08", appBindFlagBean), -1,
                                            8000, 0);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            FunSDK.DevGetConfigByJson(getUserId(), devId, "General.AppBindFlag",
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
            case 5125: {
                // Only the first 5125 result is handed to the dispatcher. Later ones are skipped
                // for as long as callbackHandled stays true.
                if (!callbackHandled) {// Interfaces only need to be processed once, to prevent re-entry
                    callbackHandled = true;
                    DeviceConfigDispatcher.getInstance().handle(this, msg, msgContent);
                }
                break;
            }
            case 5131: {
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
    public void onSnapshotSaved(int result, String path, int userData) {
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
                    BitmapHelper.save(bitmap, path);
                }
            }
            dismissProgress();
            currentDevId = path;
            // The notice appears, and lensWidth is set to 1, only for a non-negative result with a
            // non-empty path.
            if (StringUtils.isNotEmpty(path) && result >= 0) {
                showNoticeImage(false, currentDevId, "snapshot_notice");
                lensWidth = 1;
            }
        } else {
            dismissProgress();
        }

    }

    public final void initFishEyePreview() {
        mLensPlayWindow = FishEyeManager.getInstance().createPlayer((ViewGroup) findViewById(R.id.fl_extra_surface));
        mLensPlayWindow.setDeviceId(devices[mMultiWinLayout.getSelectedId()]);
        mLensPlayWindow.setLensType(1);
        mLensPlayWindow.setFrameListener(new OnFrameListener() {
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
                    if (!isPipMode(MonitorActivity.this)) {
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
        fisheyeWidget = new SwitchFishEyeView(getApplication(), windows[mMultiWinLayout.getSelectedId()]);
        fisheyeWidget.setLayoutParams(params);
        videoContainer.addView(fisheyeWidget);
    }
}
