package com.sydevia.activity.wbs.view;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.CameraParamExBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.multi.OPMultiChannelSplit;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ButtonCheck;
import com.ui.controls.PanoramaView;
import com.xm.ui.widget.XMScaleVerticalSeekBar;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;
import com.sydevia.activity.cloud_store.CloudMemberData;
import com.sydevia.upload.UploadManager;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.SplitRelativeLayout;
import com.sydevia.widget.SwitchFishEyeView;
import com.sydevia.widget.TipView;

import app.base.PermissionCheckActivity;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.core.device.DeviceManager;
import app.alarm.push.DeviceSleepManager;
import app.core.device.PreviewTipManager;
import app.core.device.ability.CapabilityChecker;
import app.devicelist.share.DeviceEventListener;
import app.core.device.ability.DeviceStateListener;
import app.devicelist.share.StreamTracker;
import app.dialog.DialogHelper;
import app.core.light.DoubleLightController;
import app.core.light.OnChannelChangeListener;
import app.core.light.OnChannelSelectListener;
import app.core.light.SingleLightController;
import app.core.listener.ChannelCallback;
import app.core.listener.ControlCallback;
import app.core.listener.DataCallback;
import app.core.listener.DevicePasswordCallback;
import app.core.listener.FileActionListener;
import app.core.listener.FishEyeFrameListener;
import app.core.listener.OnDeviceEventListener;
import app.core.listener.OnViewModeListener;
import app.core.module.monitor.listener.OnFunSDKResultListener;
import app.core.module.monitor.presenter.MonitorPresenter;
import app.core.module.panorama.lens.LensRequester;
import app.core.module.panorama.listener.OnPanoramaListener;
import app.playback.AbstractVideoPlayer;
import app.core.play.RetryPasswordEvent;
import app.core.play.window.PlayWindow;
import app.core.ptz.panel.PanelListener;
import app.misc.DeviceTypeUtil;
import app.misc.ImageLoader;
import app.misc.PasswordUtils;
import app.media.fisheye.ptz.control.FishEyeController;
import app.support.device.state.cache.CacheUtils;
import app.support.device.state.cache.DeviceCache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WbsMonitorActivity extends PermissionCheckActivity implements ButtonCheck.OnButtonCheckListener,
        MultiWinLayout.OnWindowChangeListener, OnDeviceEventListener, DataCallback, OnViewModeListener,
        ChannelCallback, CompoundButton.OnCheckedChangeListener, OnChannelChangeListener, OnChannelSelectListener,
        FishEyeFrameListener, FileActionListener, ControlCallback, OnFunSDKResultListener, View.OnLongClickListener,
        PanelListener.OnPanelActionListener, CapabilityChecker.OnCapabilityListener,
        DeviceEventListener.OnDeviceEventCallback, DeviceManager.OnDeviceChangeListener, OnPanoramaListener,
        AbstractVideoPlayer.StatusListener, SplitRelativeLayout.OnSplitListener {
    public static final String TAG3 = WbsMonitorActivity.class.getSimpleName();
    public PlayWindow[] windows;
    public StreamTracker previewController;
    public MultiWinLayout multiWinLayout;
    public RelativeLayout.LayoutParams containerParams;
    public ButtonCheck voiceButton;
    public TextView speedText;
    public ButtonCheck qualityButton;
    public View overlayView;
    public Map<String, Boolean> channelStates;
    public Map<String, Integer> channelIndexMap;
    public FishEyeController deviceManager;
    public boolean pendingRefresh;
    public ButtonCheck extraButton;
    public WindowManager.LayoutParams windowParams;
    public ButtonCheck autoButton;
    public ButtonCheck btnPtzPreset;
    public int splitWinType;
    public ButtonCheck fullQualityButton;
    public TipView tipView;
    public boolean autoRotate;
    public TipView bottomTip;
    public ButtonCheck layoutCtrlHost;
    public PanoramaView panoramaView;
    public MonitorPresenter presenter;
    public AlertDialog dialog2;
    public OPMultiChannelSplit splitConfig;
    public ImageView zoomIcon;
    public LinearLayout noticeLayout;
    public TextView titleText;
    // 垂直移动的进度条
    public XMScaleVerticalSeekBar verticalSeekBar;
    public ExtraSpinner<Integer> channelSpinner;
    // 底部控制栏
    public WbsMonitorBottomFragment bottomFragment;
    public DeviceSleepManager orientationHelper;
    public DeviceStateListener deviceStateListener;
    public String[] deviceIds;
    public CapabilityChecker capabilityChecker;
    public int[] sleepStates;
    public int[] channelIds;
    public int[] streamTypes;
    public LensRequester extraFunctionManager;
    public boolean windowSelected;
    public SwitchFishEyeView fishEyeView;
    public boolean fullScreenMode;
    public CameraParamExBean cameraParam;
    /**
     * 4 is the multi-window layout; 1 is single view, which enables the fish-eye and quality tip
     * handling.
     */
    public int viewCount = 4;
    public boolean fullScreen = false;
    public float aspectRatio = 16f / 9f;
    public final Handler mainHandler = new Handler();
    public Handler cleanupHandler = new Handler();
    /**
     * Stays -1 until set; tips show only when this is 0.
     */
    public int qualityTipMode = -1;
    /**
     * Indexed by signal level 0–4, from no signal to strong.
     */
    public int[] wifiIconRes = {
            R.drawable.device_wifi_none,
            R.drawable.device_wifi_weak_more,
            R.drawable.device_wifi_weak,
            R.drawable.device_wifi_general,
            R.drawable.device_wifi_strong
    };
    public int lastSplitMode = -1;
    public boolean autoRotate2 = true;
    public Runnable hideNoticeTask = new Runnable() {
        @Override
        public void run() {
            getBottomBar(WbsMonitorActivity.this).setVisibility(View.GONE);
        }
    };

    // 监听系统自动旋转设置的变化
    public class RotationObserver extends ContentObserver {
        public ContentResolver resolver = WbsMonitorActivity.this.getContentResolver();

        public RotationObserver(Handler handler) {
            super(handler);
        }

        public void register() {
            // Only the accelerometer_rotation setting itself is watched, not descendant URIs.
            resolver.registerContentObserver(Settings.System.getUriFor("accelerometer_rotation"), false, this);
        }

        public void unregister() {
            resolver.unregisterContentObserver(this);
        }

        /**
         * The work is posted to the main handler so view and player updates run on the UI thread.
         * A value of 1 means auto-rotate is on and sensor rotation is enabled. Otherwise the
         * orientation is fixed and the players are refreshed.
         */
        @Override
        public void onChange(boolean selfChange) {
            WbsMonitorActivity.this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (DeviceSleepManager.getSystemRotation() == 1) {
                        getRotationHelper(WbsMonitorActivity.this).enableSensorRotation(WbsMonitorActivity.this);
                    } else {
                        getRotationHelper(WbsMonitorActivity.this).setOrientationSensor(WbsMonitorActivity.this, true);
                        setLoadingSplit(WbsMonitorActivity.this, false);
                        refreshPlayers(WbsMonitorActivity.this);
                    }
                }
            });
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // The flag marks a return from the stopped state, so onResume resets monitor state only
        // then and not on first launch.
        fullScreenMode = true;
        if (deviceStateListener != null) {
            deviceStateListener.startMonitoring(deviceIds[0]);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared right after use so a plain pause and resume does not reset again.
        if (fullScreenMode) {
            resetMonitorState();
            fullScreenMode = false;
        }
        if (CacheUtils.isCached(channelIds[0])) {
            CacheUtils.saveCache(deviceIds[0]);
        }
        if (presenter != null) {
            presenter.refresh();
        }
        panoramaView.setPositiveSitching(SharedPrefsHelper.getPrefs(this).getBoolean("isPositiveSitching", true));
        updateDeviceTitle(multiWinLayout.getSelectedId());

        //设置自动变亮
        if (SharedPrefsHelper.getPrefs(this).getBoolean("is_auto_brightest", false)) {
            float brightness = CommonUtils.getBrightness(this);
            // System brightness is scaled to 0–1 and raised by 0.1, capped at 1.0. For example,
            // 204 gives 0.8 + 0.1 = 0.9, and 240 gives about 1.04, which is clamped to 1.0.
            float alpha = brightness / 255f + 0.1f;
            windowParams.screenBrightness = Math.min(alpha, 1.0f);
            getWindow().setAttributes(windowParams);
        }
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
        getWindow().setAttributes(windowParams);
        // Pending cleanup callbacks are dropped before channels are released so none run against
        // released players.
        cleanupHandler.removeCallbacksAndMessages(null);
        releaseAllChannels();

        bottomFragment.stopTalkButton();
        layoutCtrlHost.setBtnValue(0);
        // The selected window is deactivated so it holds no active state while stopped.
        windows[multiWinLayout.getSelectedId()].setActive(false);
        if (CacheUtils.isCached(channelIds[0])) {
            CacheUtils.clearCache();
        }
        if (deviceStateListener != null) {
            deviceStateListener.stopMonitoring(deviceIds[0]);
        }
        super.onStop();
        // Dialogs are dismissed after super.onStop, and preview tracking stops last.
        DialogHelper.dismissAllDialogs();
        if (previewController != null) {
            previewController.stopTracking();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();

        // Press and release call the same PTZ setter with opposite flags: false on down, true on
        // up or cancel. CANCEL is included so a gesture taken over by a parent still ends the zoom
        // or focus. Returning true consumes the down event so the matching release reaches this
        // view.
        if (action == MotionEvent.ACTION_DOWN) {
            switch (view.getId()) {
                // Normal and full-screen buttons share one action, so both ids must stay in each
                // case list.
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
    public void onProgressFinished(String id, float value, boolean isFinished) {
        // Only one completion is handled per pending request. Clearing the flag makes later
        // progress callbacks do nothing, and playback toggles only when the operation finished.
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
        // Case 1 shows nothing. Code 4 and any unlisted code fall through to the generic
        // cannot-play message.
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
        // The selected player is released before the window array is replaced below; after that
        // the old window is no longer reachable through windows.
        windows[multiWinLayout.getSelectedId()].releasePlay();
        resetWindows();
        viewCount = count;
        speedText.setText("0.0KB/S");
        multiWinLayout.setViewCount(viewCount);
        // The window array is sized to the entries left after start, so the last page can hold
        // fewer windows than the layout shows. For example, 6 entries with start 4 and count 4
        // give 2 windows, bound to positions 4 and 5.
        int min = Math.min(this.sleepStates.length - start, count);
        windows = new PlayWindow[min];
        for (int i = 0; i < min; i++) {
            int pos = start + i;
            windows[i] = createPlayer(deviceIds[pos], channelIds[pos], i, -1);
            // Sleep states are applied only when the array lines up one-to-one with deviceIds, so
            // pos indexes both the same way.
            if (sleepStates != null && sleepStates.length == deviceIds.length) {
                windows[i].setSleepState(sleepStates[pos]);
                windows[i].getStateView().setNormalBg(R.drawable.ic_chn_state_sleep);
                windows[i].getStateView().setBottomText(FunSDK.TS("TR_Sleep"));
            }
            if (streamTypes != null && i < streamTypes.length) {
                windows[i].setStreamType(streamTypes[pos]);
                // updateChannelState gets the absolute position pos, not the window slot i.
                updateChannelState(pos, streamTypes[pos]);
            }
        }
        multiWinLayout.setWindows(windows);
    }

    public final void updateSelectedWindow(int index) {
        String devId = windows[index].getDevId();
        bottomFragment.updateDevice(devId, windows[index].getChannel());
        // This reads 1 only when the window plays stream type 0 and the configured type at this
        // index is 4. Here streamTypes is indexed by window slot.
        if (windows[index].getStreamType() == 0 && streamTypes[index] == 4) {
            qualityButton.setBtnValue(1);
            fullQualityButton.setBtnValue(1);
        } else {
            qualityButton.setBtnValue(0);
            fullQualityButton.setBtnValue(0);
        }
        // Device info is loaded only while the window is in play state 0.
        if (windows[index].getPlayState() == 0) {
            loadDeviceInfo(devId);
        }
        updateSplitIcons(viewCount);
        updateDeviceTitle(index);
        refreshWindow(index);
    }

    public final void showPanelDialog() {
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
        // Negative levels, levels past the icon array and a null window are ignored, leaving the
        // current icon in place.
        if (level >= 0) {
            int[] icons = this.signal4gIcons;
            if (level < icons.length && window != null) {
                window.setSignalIcon(icons[level]);
            }
        }
    }

    /**
     * The bottom bar gets true for an online device at the selected position and false otherwise,
     * and only when the fragment exists.
     */
    public final void updateBottomDeviceState() {
        if (!DataCenter.getInstance().isDeviceOnline(deviceIds[multiWinLayout.getSelectedId()])) {
            if (bottomFragment != null) {
                bottomFragment.updateDeviceState(windows[multiWinLayout.getSelectedId()].getChannel(), false);
            }
        } else {
            if (bottomFragment != null) {
                bottomFragment.updateDeviceState(windows[multiWinLayout.getSelectedId()].getChannel(), true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverRetryPass(RetryPasswordEvent event) {
        // The cache is refreshed before the empty check, so even an empty ID reaches DeviceCache.
        // Events for any device other than the first are ignored.
        DeviceCache.refresh(event.getDevId());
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
        // A device ID that appears twice maps to its last index, because later puts overwrite
        // earlier ones.
        channelIndexMap = new HashMap<>();
        if (deviceIds != null) {
            for (int i = 0; i < deviceIds.length; i++) {
                channelIndexMap.put(deviceIds[i], i);
            }
        }
    }

    public final void showNoticeImage(boolean showNotice, String path, String content) {
        if (path != null) {
            setViewVisibility(R.id.fl_show_notice_img, View.VISIBLE);
            setViewVisibility(R.id.iv_show_play_btn, showNotice ? View.VISIBLE : View.GONE);
            ImageLoader.load(this, zoomIcon, path);
            UploadManager.Companion.checkCloudAndUpload(this, showNotice, new File(path));
        } else {
            setViewVisibility(R.id.fl_show_notice_img, View.VISIBLE);
        }
        // path may be null here; the title only reports whether this path can be uploaded.
        titleText.setText(FunSDK.TS(CloudMemberData.canUploadFile(path) ? "TR_CLOUD_Is_Synchronized_Cloud"
                : "TR_CLOUD_Not_Synchronized_Cloud"));
        if (noticeLayout.getVisibility() != View.VISIBLE) {
            noticeLayout.setVisibility(View.VISIBLE);
        }

        // Removing before posting restarts the 5 s timer on each new notice, so an earlier notice
        // cannot hide a later one early.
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
        // Nothing changes when there are no lenses. When there are, quality buttons are hidden,
        // and the spinner falls back to 0 when no lens is selected (-1).
        if (extraFunctionManager.getLensCount() > 0) {
            setViewVisibility(R.id.fl_extra_layout, View.VISIBLE);
            setViewVisibility(R.id.iv_show_pip, View.GONE);
            updateExtraLayoutSize();
            qualityButton.setVisibility(View.GONE);
            fullQualityButton.setVisibility(View.GONE);
            if (extraFunctionManager.getSelectedLens() != -1) {
                channelSpinner.setValue(extraFunctionManager.getSelectedLens());
            } else {
                channelSpinner.setValue(0);
            }
            deviceManager.refreshLayout();
            deviceManager.setLeftPanelEnabled(true);
            deviceManager.setRightPanelEnabled(true);
        }
    }

    @Override
    public void onPlayStart(MsgContent content) {
        for (PlayWindow window : windows) {
            SDBDeviceInfo info = DataCenter.getInstance().findDeviceInfo(window.getDevId());
            // 弱密码且未设置令牌时提示修改密码
            if (content.sender == window.getPlayerId()
                    && !PasswordUtils.isStrongPassword(this, FunSDK.DevGetLocalPwd(window.getDevId()), false)
                    && PasswordUtils.isPasswordCheckEnabled(this, window.getDevId())
                    && info != null && !info.isSharedDev() && window.isConnected()
                    && TextUtils.isEmpty(FunSDK.DevGetLocalEncToken(window.getDevId()))) {
                window.stopPlay();
                DialogHelper.showPasswordErrorDialog(this, info, new DevicePasswordCallback() {
                    @Override
                    public void onResult(String title, String message) {
                        showStatus(WbsMonitorActivity.this, title, message);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        window.startPlay();
                    }
                });
            }
            // Large mode is off only in the 4-view layout and on for every other count.
            if (viewCount == 4) {
                window.setLargeMode(false);
            } else {
                window.setLargeMode(true);
            }
            if (content.sender == window.getPlayerId()) {
                // The light controller is set only for online devices with white-light support.
                // Double-light support picks the double controller.
                if (capabilityChecker.isSupport(window.getDevId(), window.getChannel(), "SupportCameraWhiteLight", true)
                        && DataCenter.getInstance().isDeviceOnline(window.getDevId())) {
                    if (capabilityChecker.isSupport(window.getDevId(), window.getChannel(), "SupportDoubleLightBoxCamera", true)) {
                        window.setLightController(new DoubleLightController(this, window.getDevId()));
                    } else {
                        window.setLightController(new SingleLightController(this, window.getDevId()));
                    }
                }
                if (viewCount == 1) {
                    fishEyeView.setFishShow(window.getDevId(), window.getChannel());
                    // Quality tips need mode 0 and no tip already shown for this device. In full
                    // screen the bottom tip shows for 10 s when the full-screen quality button is
                    // 1. Otherwise the inline tip shows for 10 s when the quality button is 1, and
                    // both are hidden in every other case.
                    if (qualityTipMode == 0) {
                        if (!PreviewTipManager.getInstance().isTipShown(window.getDevId())) {
                            if (fullScreen) {
                                if (fullQualityButton.getBtnValue() == 1) {
                                    bottomTip.show(10000L);
                                    tipView.setVisibility(View.GONE);
                                } else {
                                    tipView.setVisibility(View.GONE);
                                    bottomTip.setVisibility(View.GONE);
                                }
                            } else if (qualityButton.getBtnValue() == 1) {
                                tipView.show(10000L);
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
                // A missing LED ability entry reads as 0, so a device with no stored value gets
                // the FishEyePlatform command. A value of 1 binds the window listener instead, and
                // any other value does neither.
                if (SharedPrefsHelper.getPrefs(getApplication()).getInt(window.getDevId() + "_LedAbility", 0) == 0) {
                    FunSDK.DevCmdGeneral(getFunSdkUserId(), window.getDevId(), 1360, "FishEyePlatform", 1024, 8000,
                            HandleConfigData.getSendData("FishEyePlatform", "0x01", null).getBytes(), 0, window.getPlayerId());
                } else if (SharedPrefsHelper.getPrefs(getApplication()).getInt(window.getDevId() + "_LedAbility", 0) == 1) {
                    Log.d(TAG3, "\u652f\u6301\u9c7c\u773c\u706f\u6ce1");
                    bindWindowListener(window);
                }
                refreshSplitLayout();
                // The quality icon and voice state follow only the selected window, so background
                // windows never change the shared buttons.
                if (windows[multiWinLayout.getSelectedId()].equals(window)) {
                    if (window.getStreamType() == 0) {
                        if (window.isUltraHd()) {
                            qualityButton.setSelectedBg(R.drawable.uhd);
                            fullQualityButton.setSelectedBg(R.drawable.uhd);
                        } else {
                            qualityButton.setSelectedBg(R.drawable.hd);
                            fullQualityButton.setSelectedBg(R.drawable.hd);
                        }
                    }
                    if (voiceButton.getBtnValue() == 0) {
                        window.closeVoice();
                    } else {
                        window.openVoice();
                    }
                }
                if (CacheUtils.isCached(DataCenter.getInstance().getDevType(window.getDevId()))) {
                    window.setFishEyeMode(true);
                    window.setViewMode(1);
                }
                // Each matching window overwrites windowSelected, so the last sender match in
                // array order decides it.
                windowSelected = selectChannelWindow(window.getDevId(), window);
            }
        }
        loadDeviceInfo(deviceIds[multiWinLayout.getSelectedId()]);
        // The channel count comes from the device info when it is known, with getChnCount as the
        // fallback.
        if (previewController != null && DeviceTypeUtil.isMultiChannelDevice(DataCenter.getInstance().getDevType(getDevId()))) {
            SDBDeviceInfo info = DataCenter.getInstance().findDeviceInfo(getDevId());
            previewController.startTracking(getDevId(), info != null ? info.getChnCount() : getChnCount());
        }
    }

    public final void showNotPreviewTips(String devId) {
        if (devId == null) {
            return;
        }
        DialogHelper.showTipDialog(this, String.format(FunSDK.TS("TR_Android_Not_Preview_Tips"),
                CommonUtils.getDeviceName(devId)), view -> {
            // In multi-view the tip's click does nothing. In single view an online device opens
            // the alternative screen, and an offline one closes this activity.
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
}
