package com.sydevia.activity.wbs.view;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lib.DevSDK;
import com.lib.FunSDK;
import com.lib.sdk.bean.GeneralLocationBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SensorInfoBean;
import com.lib.sdk.bean.iot.IOTEvents;
import com.lib.sdk.bean.multi.AVEncMultiChannelEncode;
import com.lib.sdk.bean.multi.MultiChannel;
import com.lib.sdk.bean.multi.OPMultiChannelSplit;
import com.lib.sdk.entity.ResolutionInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ButtonCheck;
import com.ui.controls.PanoramaView;
import com.xm.ui.widget.XMScaleSeekBar;
import com.xm.ui.widget.XMScaleVerticalSeekBar;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.SplitRelativeLayout;
import com.sydevia.widget.SwitchFishEyeView;

import app.base.PermissionCheckActivity;
import app.common.data.SharedPrefsHelper;
import app.core.channel.OnChannelChangeListener;
import app.core.channel.OnChannelSelectListener;
import app.core.device.lens.panorama.OnPanoramaListener;
import app.core.device.lens.zoom.LensRequester;
import app.core.device.monitor.callback.MonitorCallback;
import app.dialog.ChannelHelper;
import app.dialog.DialogHelper;
import app.core.listener.ChannelCallback;
import app.core.listener.ControlCallback;
import app.core.listener.DataCallback;
import app.core.listener.FileActionListener;
import app.core.listener.FishEyeFrameListener;
import app.core.listener.OnDeviceEventListener;
import app.core.listener.OnViewModeListener;
import app.core.panel.control.PanelListener;
import app.playback.AbstractVideoPlayer;
import app.core.player.window.PlayWindow;
import app.core.service.AlarmPushListener;
import app.alarm.push.DeviceConfigDispatcher;
import app.alarm.push.DeviceEventBus;
import app.alarm.push.DeviceSleepManager;
import app.devicelist.share.DeviceEventListener;
import app.core.service.share.IotAlarmHelper;
import app.core.service.share.ShareCallback;
import app.ui.widget.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class WbsMonitorActivity extends PermissionCheckActivity implements ButtonCheck.OnButtonClickListener, MultiWinLayout.SelectionListener, OnDeviceEventListener, DataCallback,
        OnViewModeListener, ChannelCallback, CompoundButton.OnCheckedChangeListener, OnChannelChangeListener, OnChannelSelectListener, FishEyeFrameListener
        , FileActionListener, ControlCallback, MonitorCallback, View.OnLongClickListener, PanelListener.OnPanelActionListener, DeviceEventListener.Callback,
        ShareCallback.ItemCallback, AlarmPushListener.Listener, OnPanoramaListener, AbstractVideoPlayer.StatusListener, SplitRelativeLayout.SplitListener {

    public PlayWindow[] playWindowsObjects;
    public MultiWinLayout multiWinLayout;
    public boolean[] channelsState;
    public int selectedChannelIndex;
    public ButtonCheck btnMute;
    public Map<String, Boolean> channelStates;
    public boolean pendingRefresh;
    public ButtonCheck btnIntercom;
    public boolean isSplitMode;
    public ButtonCheck autoButton;
    public ButtonCheck alarmButton;
    public boolean splitStreamSwitchRequested;
    public ImageView panoramicIcon;
    public PanoramaView panoramaView;
    public AVEncMultiChannelEncode encode;
    public GeneralLocationBean devLocal;
    public MultiChannel multiChannel;
    public ChannelHelper channelHelper;
    public OPMultiChannelSplit split;
    public boolean alarmListenersAdded;
    public ImageView offVr;
    public RecyclerView recyclerView;
    public TextView tvTitle;
    public XMScaleSeekBar zoomSeekBar;
    public XMScaleVerticalSeekBar verticalSeekBar;
    public WbsMonitorBottomFragment mB;
    public DeviceSleepManager orientationHelper;
    public PanelListener channelController;
    public IotAlarmHelper iotAlarmHelper;
    public String[] devIds;
    public DeviceEventListener deviceWrapper;
    public int[] channelIds;
    public int[] streamTypes;
    public LensRequester lensRequester;
    public boolean alarmListenersDisabled;
    public SwitchFishEyeView fishEyeView;
    public boolean monitorFlag;
    /**
     * Four windows per page by default.
     */
    public int showPage = 4;
    public boolean fullType = false; // 是否全屏播放
    public float showRatio = 16.0f / 9.0f;
    public int currentPage = 0;
    public int selectedKey = -1;
    public HashMap<String, String> passwordMap = new HashMap<>();
    /**
     * Allows the single automatic lens-stream resync in onSensorInfo.
     */
    public boolean isAutoConfigRotate = true;
    public String currentDeviceId = "";

    public class RotationObserver extends ContentObserver {

        public ContentResolver mResolver = WbsMonitorActivity.this.getContentResolver();

        public RotationObserver(Handler handler) {
            super(handler);
        }

        // 添加监听
        public void registerObserver() {
            // Watches only the auto-rotate setting URI itself, not its descendants.
            mResolver.registerContentObserver(Settings.System.getUriFor("accelerometer_rotation"),
                    false,
                    this);
        }

        // 取消监听
        public void unregisterObserver() {
            mResolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            // UI and player work is posted to the main handler, because onChange runs on whatever
            // handler the observer was built with.
            WbsMonitorActivity.this.mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    // With auto-rotate on, the sensor drives orientation. With it off, the screen
                    // is forced to portrait, split loading is cleared and the players are rebuilt.
                    if (DeviceSleepManager.getAutoRotateState() == 1) {
                        WbsMonitorActivity.getRotationHelper(WbsMonitorActivity.this).enableSensorRotation(WbsMonitorActivity.this);
                    } else {
                        WbsMonitorActivity.getRotationHelper(WbsMonitorActivity.this).setPortrait(WbsMonitorActivity.this,
                                true);
                        WbsMonitorActivity.setLoadingSplit(WbsMonitorActivity.this,
                                false);
                        //  初始化播放器
                        WbsMonitorActivity.refreshPlayers(WbsMonitorActivity.this);
                    }
                }
            });
        }
    }

    /**
     * 4分屏点击事件
     */
    public final void applyFourWindowLayout() {
        showPage = 4;

        int selectedWindowId = playWindowsObjects[multiWinLayout.getSelectedId()].getWindowIndex();
        // Rounds the selected window down to the first window of its page, e.g. window 6 with four
        // per page gives 6 / 4 * 4 = 4, so the page shows windows 4 to 7.
        int pageStart = selectedWindowId / showPage * showPage;

        resetChannelViews(showPage, pageStart);
        updatePageSelection();
        mB.resetPanels();
        // 隐藏鱼眼和虚拟现场
        fishEyeView.hideFishEyePanel();
        fishEyeView.hideVrPanel();
        // 关闭多屏广角矫正
        playWindowsObjects[multiWinLayout.getSelectedId()].setVRDoubleClickEnable2(false);
        if (panoramicIcon.getVisibility() == View.VISIBLE) {
            panoramicIcon.setVisibility(View.GONE);
        }
        if (panoramaView.getVisibility() == View.VISIBLE) {
            panoramaView.setVisibility(View.GONE);
        }

        updateSplitIcons(showPage);
        // 是否需要弹出通道选择列表，1个通道不需要选择列表
        if (channelsState == null || channelsState.length <= 1) {
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < playWindowsObjects.length; i++) {
            int windowIndex = playWindowsObjects[i].getWindowIndex();
            // Windows whose index is past the end of streamTypes count as state 4, so they are
            // marked lost like windows in state 4 or 8.
            int playState = windowIndex < streamTypes.length
                    ? streamTypes[playWindowsObjects[i].getWindowIndex()] : 4;
            // The selected window is skipped so that it keeps playing while the other windows on
            // the new page are marked lost.
            if (i != multiWinLayout.getSelectedId()) {
                if (playState == 8
                        || playState == 4) {
                    playWindowsObjects[i].setStateLost();
                }
            }
        }
        // 为0时停止当前窗口并重新播放
        if (playWindowsObjects[multiWinLayout.getSelectedId()].getLensMode() == 0) {
            playWindowsObjects[multiWinLayout.getSelectedId()].stopPlay();
            playWindowsObjects[multiWinLayout
                                       .getSelectedId()].playWithStreamType(1);
            btnMute.setBtnValue(0);
            alarmButton.setBtnValue(0);
        }
        applyPermissionsExcept(-1);
    }

    @Override
    public void onPlayReady() {
        // Lens indexes are set on the selected window before the split config is sent to
        // devIds[0].
        playWindowsObjects[multiWinLayout.getSelectedId()].setLensIndexes(
                split.getSplitChannel());

        FunSDK.DevCmdGeneral(userId(), devIds[0], 2142, "OPMultiChannelSplit", -1, 5000,
                HandleConfigData.getSendData("OPMultiChannelSplit", "0x00000002", split)
                        .getBytes(), 0, 0);
    }

    /**
     * 9分屏点击事件
     */
    public final void applyNineWindowLayout() {
        int currentWindowId = playWindowsObjects[multiWinLayout.getSelectedId()].getWindowIndex();
        showPage = 9;
        // With nine per page, window 6 gives 6 / 9 * 9 = 0 and window 11 gives 9. The selected
        // index is read before the layout is reset, so the page is chosen around it.
        int pageStart = currentWindowId / showPage * showPage;

        resetChannelViews(showPage, pageStart);
        updatePageSelection();
        mB.resetPanels();
        // 隐藏鱼眼和虚拟现场
        fishEyeView.hideFishEyePanel();
        fishEyeView.hideVrPanel();
        // 关闭多屏广角矫正
        playWindowsObjects[multiWinLayout.getSelectedId()].setVRDoubleClickEnable2(false);
        if (panoramicIcon.getVisibility() == View.VISIBLE) {
            panoramicIcon.setVisibility(View.GONE);
        }
        if (panoramaView.getVisibility() == View.VISIBLE) {
            panoramaView.setVisibility(View.GONE);
        }
        updateSplitIcons(showPage);
        // 是否需要弹出通道选择列表，1个通道不需要选择列表
        if (channelsState == null || channelsState.length <= 1) {
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < playWindowsObjects.length; i++) {
            int windowIndex = playWindowsObjects[i].getWindowIndex();
            // Same rule as the four-window layout: an index past the end of streamTypes is treated
            // as state 4.
            int playState = windowIndex < streamTypes.length
                    ? streamTypes[playWindowsObjects[i].getWindowIndex()] : 4;
            if (i != multiWinLayout.getSelectedId()) {
                if (playState == 8
                        || playState == 4) {
                    playWindowsObjects[i].setStateLost();
                }
            }
        }
        // 为0时停止当前窗口并重新播放
        if (playWindowsObjects[multiWinLayout.getSelectedId()].getLensMode() == 0) {
            playWindowsObjects[multiWinLayout.getSelectedId()].stopPlay();
            playWindowsObjects[multiWinLayout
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

        refreshFishEyeView();

        // devIds and channelIds are indexed by the selected window's index, not by its position in
        // the layout.
        DataCenter.getInstance().setCurrentDevId(devIds[playWindowsObjects[multiWinLayout.getSelectedId()].getWindowIndex()]);
        DataCenter.getInstance().setChannelIndex(channelIds[playWindowsObjects[multiWinLayout.getSelectedId()].getWindowIndex()]);
        // 判断是否支持全景云台
        if (SharedPrefsHelper.getInstance(this).getBoolean("is_support_panoramicPTZ" + getDevId(), false)) {
            panoramicIcon.setVisibility(View.VISIBLE);
        } else {
            panoramicIcon.setVisibility(View.GONE);
        }
        updateSplitIcons(showPage);
        recyclerView.setVisibility(View.GONE);

        // 单屏时只保留选中窗口的播放
        for (int i = 0; i < playWindowsObjects.length; i++) {
            if (i != multiWinLayout.getSelectedId()) {
                playWindowsObjects[i].stopPlay();
            }
        }
    }

    /**
     * 切换码流
     */
    public final boolean togglePlayback() {
        if (isSplitMode == true) {
            // One request per call: the encoder config is fetched first, and the multi-channel
            // info only once the encoder is present. The call returns true without switching until
            // both are held.
            if (encode == null || multiChannel == null) {
                if (encode == null) {
                    FunSDK.DevGetConfigByJson(userId(), DataCenter.getInstance().getCurrentDevId(),
                            "AVEnc.MultiChannelEncode", 4096, -1, 5000,
                            100);

                } else if (multiChannel == null) {
                    FunSDK.DevCmdGeneral(userId(), DataCenter.getInstance().getCurrentDevId(),
                            1360, "MultiChannel", 4096, 5000, null, 0, 0);
                }
                return true;
            } else {
                // Toggles between D1 and 720P. Any resolution other than D1 is switched to D1.
                if ("D1".equals(encode.getVideo().getResolution())) {
                    // 切换为720P
                    int encStandard = "H.265".equals(encode.getVideo().getCompression()) ? 7 : 8;
                    int encTempIndex = ResolutionInfo.GetIndex("720P");
                    int quality = encode.getVideo().getQuality();
                    int frame = encode.getVideo().getGOP();
                    int videoFreq = encode.getVideo().getFPS();
                    // PAL, or an unknown location, gives norm 0; any other video format gives 1.
                    int videoNorm = devLocal == null || "PAL".equals(devLocal.VideoFormat) ? 0 : 1;
                    int bitRate = DevSDK.GetDefaultBitRate(encStandard,
                            encTempIndex,
                            quality,
                            frame,
                            videoFreq,
                            videoNorm,
                            DataCenter.getInstance()
                                    .findDeviceInfo(DataCenter.getInstance().getCurrentDevId())
                                    .st_7_nType);
                    // The bit rate is recomputed for the target resolution before the whole encode
                    // object is written back, so resolution and bit rate change together.
                    encode.getVideo().setBitRate(bitRate);
                    encode.getVideo().setResolution("720P");

                } else {
                    // 切换为D1
                    int encStandard = "H.265".equals(encode.getVideo().getCompression()) ? 7 : 8;
                    int encTempIndex = ResolutionInfo.GetIndex("D1");
                    int quality = encode.getVideo().getQuality();
                    int frame = encode.getVideo().getGOP();
                    int videoFreq = encode.getVideo().getFPS();
                    int videoNorm = devLocal == null || "PAL".equals(devLocal.VideoFormat) ? 0 : 1;
                    int bitRate = DevSDK.GetDefaultBitRate(encStandard,
                            encTempIndex,
                            quality,
                            frame,
                            videoFreq,
                            videoNorm,
                            DataCenter.getInstance()
                                    .findDeviceInfo(DataCenter.getInstance().getCurrentDevId())
                                    .st_7_nType);
                    encode.getVideo().setBitRate(bitRate);
                    encode.getVideo().setResolution("D1");
                }
                FunSDK.DevSetConfigByJson(userId(), DataCenter.getInstance().getCurrentDevId(),
                        "AVEnc.MultiChannelEncode",
                        HandleConfigData.getSendData("AVEnc.MultiChannelEncode",
                                "0x00000002",
                                encode),
                        -1,
                        5000,
                        0);
            }
        } else {
            if (com.lib.sdk.bean.StringUtils.isStringNULL(devIds[multiWinLayout.getSelectedId()])) {
                return false;
            }
            // Only an idle window may switch streams; otherwise a toast is shown and false is
            // returned.
            if (playWindowsObjects[multiWinLayout.getSelectedId()].isIdle()) {
                // In multi-window mode a window in lens mode 1 may not switch to HD. In
                // single-window mode it may.
                if (multiWinLayout.isSingleWindow() == true) {
                } else {
                    if (playWindowsObjects[multiWinLayout.getSelectedId()].getLensMode() == 1) {
                        Toast.makeText(this,
                                FunSDK.TS("TR_Can_Not_Use_HD"),
                                Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                // Flips the stream: lens mode 1 plays stream 0, any other mode plays stream 1.
                if (playWindowsObjects[multiWinLayout.getSelectedId()].getLensMode() == 1) {
                    playWindowsObjects[multiWinLayout.getSelectedId()].stopStream(false);
                    playWindowsObjects[multiWinLayout.getSelectedId()].playWithStreamType(0);
                } else {
                    playWindowsObjects[multiWinLayout.getSelectedId()].stopStream(false);
                    playWindowsObjects[multiWinLayout.getSelectedId()].playWithStreamType(1);
                }
                // 正在对讲时关闭对讲
                if (playWindowsObjects[multiWinLayout.getSelectedId()].isTalking()) {
                    toggleTwoWayTalk();
                }
                if (channelStates == null) {
                    channelStates = new HashMap<>();
                }
                // Keys are the device id followed directly by the window index, e.g. "abc" and 3
                // give "abc3". The value is true when the window is now in lens mode 0.
                for (PlayWindow window : playWindowsObjects) {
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
        // Every button click resubscribes the channels before it is handled.
        resubscribeChannels();
        switch (buttonCheck.getId()) {
            //横竖屏切换（全屏）
            case R.id.monitor_scr:
            case R.id.bc_monitor_full_src:
            case R.id.bc_monitor_full:
                // fullType picks the direction: full screen returns to portrait, otherwise
                // landscape.
                if (fullType) {
                    orientationHelper.setPortrait(this, true);
                } else {
                    orientationHelper.setLandscape(this, true);
                }
                return false;
            // 云台控制
            case R.id.monitor_ptz:
                // 关闭对讲按钮
                btnIntercom.setBtnValue(0);
                // 开启云台
                mB.showPtz(!state);
                return true;
            case R.id.bc_monitor_split_src:
            case R.id.bc_monitor_split:
                // 分屏点击事件，显示分屏选择
                updatePopupLayout();
                // 隐藏缩放调节控件
                if (!isZoomBarEnabled()) {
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
                // Zoom-capable devices switch through lensRequester, requesting the opposite of
                // the current lens mode. Other devices go through togglePlayback.
                if (lensRequester.getZoomType() > 0) {
                    if (multiWinLayout.isSingleWindow() == true) {
                    } else {
                        if (playWindowsObjects[multiWinLayout.getSelectedId()].getLensMode() == 1) {
                            Toast.makeText(this, FunSDK.TS("TR_Can_Not_Use_HD"), Toast.LENGTH_SHORT)
                                    .show();
                            return false;
                        }
                    }
                    AbstractVideoPlayer window = playWindowsObjects[multiWinLayout.getSelectedId()];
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
                            lensRequester.switchLensStream(window.getDeviceId(),
                                    1,
                                    zoomSeekBar.getProgress(),
                                    window.getWindowIndex(),
                                    1);
                        } else {
                            lensRequester.switchStream(devIds[multiWinLayout.getSelectedId()], -1, 1, window.getWindowIndex());
                        }
                    } else {
                        if (isTwoLens || isThreeLens) {
                            // 多镜头切换码流
                            lensRequester.switchLensStream(window.getDeviceId(),
                                    0,
                                    zoomSeekBar.getProgress(),
                                    window.getWindowIndex(),
                                    1);
                        } else {
                            lensRequester.switchStream(devIds[multiWinLayout.getSelectedId()], -1, 0, window.getWindowIndex());
                        }
                    }
                    // Marks that a refresh is due once the switch completes, and shows the session
                    // dialog until then.
                    pendingRefresh = true;
                    getSessionHelper().show();
                } else {
                    if (isSplitMode) {
                        // Records a split-mode switch before togglePlayback runs, so it is set
                        // even when that call only fetches config.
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
                if (com.lib.sdk.bean.StringUtils.isStringNULL(devIds[multiWinLayout.getSelectedId()]))
                    return false;
                if (playWindowsObjects[multiWinLayout.getSelectedId()].isSensorActive()) {
                    playWindowsObjects[multiWinLayout.getSelectedId()].unregisterSensors();
                } else {
                    playWindowsObjects[multiWinLayout.getSelectedId()].registerSensors();
                }
                return true;
            // 抓图操作
            case R.id.monitor_capture:
            case R.id.monitor_capture_scr:
                capturePicture();
                return false;
            case R.id.monitor_intercom:
                autoButton.setBtnValue(0);
                mB.showIntercom(!state);
                return true;

        }
        return false;
    }

    @Override
    public void onLoadingRequested() {
        LoadingDialog.getInstance(this).show();
    }

    @Override
    public void onSensorInfo(String devId, int channel, SensorInfoBean bean) {
        PlayWindow window = playWindowsObjects[multiWinLayout.getSelectedId()];
        // 当前窗口ID、通道ID均有效
        if (window != null && devId.equals(window.getDeviceId())
                && channel == window.getWindowIndex()) {
            if (bean == null) {
                return;
            }
            // 获取最大放大倍数
            if (bean.getMaxTimes() > 0) {
                // The bar's subdivision count is one less than the maximum zoom, e.g. a maximum of
                // 8 gives 7. Setting it only when it differs avoids redrawing on repeated reports.
                if (zoomSeekBar.getSubCount() != bean.getMaxTimes() - 1) {
                    zoomSeekBar.setSubCount(bean.getMaxTimes() - 1);
                }
                if (verticalSeekBar.getSubCount() != bean.getMaxTimes() - 1) {
                    verticalSeekBar.setSubCount(bean.getMaxTimes() - 1);
                }
            } else if (lensRequester.getZoomType() == 2) {
                if (zoomSeekBar.getSubCount() != 7) {
                    zoomSeekBar.setSubCount(7);
                }
                if (verticalSeekBar.getSubCount() != 7) {
                    verticalSeekBar.setSubCount(7);
                }
            } else if (lensRequester.getZoomType() == 3) {
                if (zoomSeekBar.getSubCount() != 19) {
                    zoomSeekBar.setSubCount(19);
                }
                if (verticalSeekBar.getSubCount() != 19) {
                    verticalSeekBar.setSubCount(19);
                }
            }
            // Coarse bars (fewer than 7 subdivisions) get 10 small ticks and a zoom step of 10,
            // finer bars get 5. Only the horizontal bar sets the lens step; the vertical bar just
            // mirrors the tick rule.
            if (zoomSeekBar.getSubCount() < 7) {
                zoomSeekBar.setSmallSubCount(10);
                lensRequester.setZoomStep(10);
            } else {
                zoomSeekBar.setSmallSubCount(5);
                lensRequester.setZoomStep(5);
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
            if (isTwoLens || isThreeLens) {
                int mCount = 0;
                if (window.getLensMode() == 0) {
                    // 主码流
                    mCount = bean.getSensorMain();
                } else if (window.getLensMode() == 1) {
                    // 子码流
                    mCount = bean.getSensorExtra();
                }
                lensRequester.setSensorCount(mCount);
                // 码流与设备当前缩放码流不一致时，只重新切换一次
                if (isAutoConfigRotate == true
                        && window.getLensMode() != bean.getScaleStream()) {
                    lensRequester.switchLensStream(devId,
                            window.getLensMode(),
                            lensRequester.getZoomProgress(),
                            window.getWindowIndex(),
                            1);
                    isAutoConfigRotate = false;
                }
                applyScaleToWindow(devId, window);
            }
        }
    }

    public final boolean toggleTalk() {
        if (com.lib.sdk.bean.StringUtils.isStringNULL(devIds[multiWinLayout.getSelectedId()])) {
            return false;
        }
        // Sound needs the selected window in play state 0; in any other state a toast is shown and
        // false is returned.
        if (playWindowsObjects[multiWinLayout.getSelectedId()].getPlayState()
                != 0) {
            Toast.makeText(this,
                    FunSDK.TS("TR_Need_Video_Play_Can_Operation"),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        if (isPanoramaSupported()) {
            // With panorama support, the sound flag is toggled, but the audio stream is stopped or
            // started only when no talk is running, so an active talk keeps its audio.
            if (playWindowsObjects[multiWinLayout.getSelectedId()].isSoundOn()) {
                playWindowsObjects[multiWinLayout.getSelectedId()].setSoundState(false);
                if (playWindowsObjects[multiWinLayout.getSelectedId()].isTalking() == false) {
                    playWindowsObjects[multiWinLayout.getSelectedId()].stopSound();
                }
            } else {
                if (playWindowsObjects[multiWinLayout.getSelectedId()].isTalking() == false) {
                    playWindowsObjects[multiWinLayout.getSelectedId()].startSound(false);
                }
                playWindowsObjects[multiWinLayout.getSelectedId()].setSoundState(true);
            }
        } else {
            // 正在对讲中
            if (playWindowsObjects[multiWinLayout.getSelectedId()].isTalking() == true) {
                Toast toast = Toast.makeText(getApplication(),
                        FunSDK.TS("Not_Support_Operate"),
                        Toast.LENGTH_SHORT);
                toast.setMargin(0f, 0.15f);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return false;
            }
            if (playWindowsObjects[multiWinLayout.getSelectedId()].isSoundOn()) {
                playWindowsObjects[multiWinLayout.getSelectedId()].closeSound();
                playWindowsObjects[multiWinLayout.getSelectedId()].releaseSound();
            } else {
                // 开启音频接收功能
                playWindowsObjects[multiWinLayout.getSelectedId()].openSound();
            }
        }
        return true;
    }

    public final void registerAlarmListeners() {
        if (alarmListenersDisabled) {
            return;
        }
        // Removing before adding keeps this activity registered once for devIds[0].
        // alarmListenersAdded stops repeat registration, and alarmListenersDisabled overrides
        // both.
        if (!alarmListenersAdded) {
            DeviceEventBus.getInstance().removeListener(devIds[0], this);
            DeviceEventBus.getInstance().addListener(devIds[0], this);
            alarmListenersAdded = true;
        }
    }

    @Override
    public void onLensParamCleared() {
        onLensParamUpdate(null, null);
    }

    public final boolean updateSignalLevel(String devId, PlayWindow window) {
        PanelListener controller = this.channelController;
        boolean hasSignal = false;
        if (controller != null) {
            controller.refreshSignal(devId, false);
            int level = this.channelController.getSignalLevel(devId);
            // The tilt icon is applied for any level. hasSignal is true only for levels 1 to
            // signal4gIcons.length - 1, e.g. 1 to 4 when there are 5 icons.
            applyTiltIcon(level, window);
            if (level > 0 && level < signal4gIcons.length) {
                hasSignal = true;
            }
        }
        return hasSignal;
    }

    public final void modifyDevicePassword(String devId, String newPassword) {
        // The new password is kept in passwordMap before the device confirms the change.
        passwordMap.put(devId, newPassword);
        String newPasswordMd5 = FunSDK.DevMD5Encrypt(newPassword);
        // The old password is read from the local store, and both passwords are MD5-encoded by
        // FunSDK before sending.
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
        // The device id's hash is passed as the sequence value, so the result can be matched back
        // to this device.
        FunSDK.DevSetConfigByJson(userId(), devId, "ModifyPassword", object.toString(), -1, 5000, devId.hashCode());
    }

    @Override
    public void onDeviceConnected(String devId, boolean success, int result) {
        if (success) {
            checkMultiChannelSplit(true);
            int index = selectedChannelIndex;
            // A saved channel index past the end of channelIds falls back to window group 0.
            applyWindowGroup(index >= channelIds.length ? 0 : index);
            initMonitorPlayer();
            initStreamHolder();
            resetLightAndSplit();
            deviceWrapper.requestConfig(devId, -1, "SystemFunction", false);
            // Only the first alarm event's device name is shown in the dialog. Confirming sends a
            // one-time clear and then drops the locally held events for this device.
            List list = iotAlarmHelper.getAlarmEvents(devId);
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
                        FunSDK.DevCmdGeneral(userId(), getDevId(), 4000, "OPRemoteCtrl", -1, 4096, object.toString().getBytes(),
                                8000, 100);
                        this.iotAlarmHelper.clearAlarmEvents(devId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, view -> {});
            }
            DeviceConfigDispatcher.getInstance().addListener(this);
        }
    }

    @Override
    public void onSignalResult(String devId, boolean success, int level) {
        for (PlayWindow window : playWindowsObjects) {
            // Matching is by substring, so any window whose device id contains devId is updated.
            if (window != null && StringUtils.contains(window.getDeviceId(), devId)) {
                if (success) {
                    applyTiltIcon(level, window);
                } else if (FunSDK.GetDevAbility(devId, "NetServerFunction/WifiRouteSignalLevel") > 0) {
                    FunSDK.DevCmdGeneral(userId(), devId, 1020, "WifiRouteInfo", -1, 8000, null, 0, window.getSeq());
                }
            }
        }
    }
}
