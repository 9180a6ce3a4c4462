package com.sydevia.activity.monitor.view;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.lib.FunSDK;
import com.lib.sdk.bean.IntelliAlertAlarmBean;
import com.lib.sdk.bean.SensorInfoBean;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.doorlock.DoorLockAdded;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ButtonCheck;
import com.ui.controls.PanoramaView;
import com.ui.controls.XTitleBar;
import com.xm.ui.widget.XMScaleSeekBar;
import com.xm.ui.widget.XMScaleVerticalSeekBar;
import com.sydevia.MainActivity;
import com.sydevia.activity.adddevice.SearchDevApActivity;
import com.sydevia.widget.ArrowView;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.RingProgressView;
import com.sydevia.widget.TipView;

import app.base.PermissionCheckActivity;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.core.channel.OnChannelChangeListener;
import app.core.channel.OnChannelSelectListener;
import app.dialog.ChannelHelper;
import app.core.feature.lens.callback.OnPanoramaListener;
import app.core.feature.lens.callback.OnPreviewListener;
import app.core.feature.lens.presenter.LensRequester;
import app.core.feature.lens.presenter.MonitorPresenter;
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
import app.playback.AbstractVideoPlayer;
import app.core.play.window.PlayWindow;
import app.core.util.PtzUtils;
import app.media.player.core.session.CloudSessionHelper;
import app.media.player.core.util.CacheUtils;
import app.ui.dialog.loading.LoadingDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen for live preview of one or more channels. windows, deviceIds, devTypes and playerArray
 * are read with the same index, and channelIndexMap maps a device id back to that index, so the
 * arrays must stay the same length and in the same order.
 */
public class MonitorActivity extends PermissionCheckActivity implements ButtonCheck.OnButtonClickListener,
        MultiWinLayout.OnWindowListener, OnDeviceEventListener, AdapterView.OnItemSelectedListener,
        DataCallback, OnViewModeListener, ChannelCallback, CompoundButton.OnCheckedChangeListener,
        OnChannelChangeListener, OnChannelSelectListener, FishEyeFrameListener, FileActionListener,
        ControlCallback, OnPreviewListener, View.OnLongClickListener,
        PanelListener.OnPanelActionListener, OnPanoramaListener {
    // 当前窗口集合
    public PlayWindow[] windows;
    // 当前Activity设备的索引
    public Map<String, Integer> channelIndexMap;
    // 多窗口布局
    public MultiWinLayout multiWinLayout;
    public ChannelManager ptzController;
    public DeviceSleepManager deviceManager;
    // 左右锚点
    public ButtonCheck btnAnchorRight, btnAnchorLeft;
    public ButtonCheck btnFluency, btnPtzUp, btnPlayState;
    public ButtonCheck btnAudio, audioButton, albumButton, btnDisplayMode;
    public ButtonCheck btnPtzDown, btnPtzRight;
    public ButtonCheck alarmButton;
    public ImageView bottomImage, ivSwitchIcon, ivIcon;
    public CheckBox autoCheck;
    public TipView tipView;
    public XMScaleSeekBar scaleSeekBar;
    public RelativeLayout bottomBar;
    public LinearLayout controlPanel;
    public LinearLayout ballTelescopicLayout;
    public XMScaleVerticalSeekBar verticalSeekBar;
    public ImageView panoramaIcon, fishEyeIcon, fishEyeIcon2;
    public PanoramaView panoramaView;
    public RingProgressView montageProgress;
    public RingProgressView batteryRing;
    public ImageView closeExtraView;
    public ArrowView arrowView;
    public ImageView lockIcon;
    public View pipView;
    public XTitleBar titleBar2;
    public TextView displayModeText;
    public int displayMode = 1;
    public boolean isFullScreen = false;
    public int recordState = 0;
    // 画面比例
    public float aspectRatio = 1.3333334F;
    // 画面高
    public int layoutHeight = 0;
    public int lastHeight = 0;

    public String recordPath;
    public String fromActivity = null;
    // 存放每个通道的预览信息
    public CloudSessionHelper[] playerArray;
    public Map<String, SystemFunctionBean> systemFunctionMap = new HashMap<>();
    public Map<String, DoorLockAdded> doorLockMap = new HashMap<>();
    public int currentWindowIndex = 0;
    public int currentLensSetting = 0;
    public boolean hasPendingSwitch;
    public boolean extraViewClosed;
    public boolean extraViewVisible;
    public boolean firstFrame = true;
    public MonitorPresenter presenter;

    public LensRequester fishEyeController;
    // 设备类型数组
    public int[] devTypes;
    // 设备ID数组
    public String[] deviceIds;
    /**
     * Activities are built on the main thread, so this handler posts to the main looper. The alert
     * dialog's close listener clears every pending message on it.
     */
    public Handler mainHandler = new Handler(Looper.myLooper());
    public final Handler mainHandler2 = new Handler();
    public ChannelHelper alertHelper;
    public IntelliAlertAlarmBean alertBean;
    public MonitorBottomFragment bottomFragment;

    @Override
    public boolean onButtonCheckChanged(ButtonCheck v, boolean state) {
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
                    deviceManager.switchToPortrait(this, true);
                } else {
                    deviceManager.switchToLandscape(this, true);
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
            case R.id.monitor_capture_scr: { // 竖屏 拍照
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
                        showMontageNotice(true, recordPath, "montage_notice");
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
                            fishEyeController.requestLensSwitch(
                                    deviceIds[multiWinLayout.getSelectedId()], -1, 1, -1);
                        } else {
                            fishEyeController.requestZoom(player.getDevId(), 1,
                                    scaleSeekBar.getProgress(), -1, 1);
                        }
                    } else if (!twoLens && !threeLens) {
                        fishEyeController.requestLensSwitch(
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
                return switchStream();
            }
            case R.id.monitor_intercom: // 对讲讲话
                btnPtzDown.setBtnValue(0);
                // The intercom panel is shown when the button is unchecked. Closing it also ends a
                // two-way talk still in progress.
                bottomFragment.setIntercomVisible(!state);
                if (bottomFragment.isTalking()) {
                    stopDualTalk();
                }
                return true;
            case R.id.monitor_ptz: // 云台
                btnPtzRight.setBtnValue(0);
                bottomFragment.setPtzVisible(!state);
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
                    fishEyeController.requestLensSwitch(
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
    public void onRefreshRequested() {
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
    public void onWifiSignalChanged(String devId, boolean online, int signal) {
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
            if (DataCenter.getInstance().isWatchMode(devId)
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
                    alertHelper.setCancelable(false);
                    alertHelper.setOnCloseListener(v -> {
                        autoCheck.setChecked(false);
                        alarmButton.setBtnValue(0);
                        sendIntelliAlarmCmd(false);
                        alertHelper.dismiss();
                        mainHandler.removeCallbacksAndMessages(null);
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
    public void onZoomTouchChanged(int type, boolean done) {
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
        // Hints appear only in display mode 1 and for login or account types that PtzUtils
        // accepts. While the bottom bar is visible the arrows inside it blink. Otherwise the
        // overlay icons blink.
        if (displayMode == 1) {
            if (PtzUtils.isSupported(DataCenter.getInstance().getLoginType(),
                    DataCenter.getInstance().getAccountType())) {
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
                if (playerArray[multiWinLayout.getSelectedId()].tryStop(callBack)) {
                    deviceManager.switchToPortrait(this, true);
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
        bottomFragment.setDevId(devId);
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
        bottomFragment.refresh();
    }

    public final void applyLensSetting(int lens, PlayWindow window) {
        // Out-of-range levels and null windows are ignored.
        if (lens >= 0 && lens < lensSettings.length && window != null) {
            currentLensSetting = lensSettings[lens];
            window.setWifiSignal(lensSettings[lens]);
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
            deviceManager.switchToPortrait(this, true);
        } else {
            // True when fromActivity appears in either class name. A null fromActivity gives
            // false, so the activity just finishes.
            if (org.apache.commons.lang3.StringUtils.contains(SearchDevApActivity.class.getSimpleName(), fromActivity)
                    || org.apache.commons.lang3.StringUtils.contains(NotPreviewActivity.class.getSimpleName(), fromActivity)) {
                DataCenter.getInstance().setLaunchMode(1);
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
        }
    }

}
