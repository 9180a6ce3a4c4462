package com.sydevia.activity.monitor.view;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.lib.FunSDK;
import com.lib.sdk.bean.FishEyePlatformBean;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemFunctionBean;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.xm.ui.widget.XMScaleSeekBar;
import com.xm.ui.widget.XMScaleVerticalSeekBar;
import com.sydevia.MainActivity;
import com.sydevia.activity.adddevice.SearchDevApActivity;
import com.sydevia.devset.DevSettingActivity;
import com.sydevia.devset.doorlock.DoorLockMainSetActivity;
import com.sydevia.devset.idr.IDRMainSetActivity;
import com.sydevia.devset.wbs.view.WbsDevSettingActivity;
import com.sydevia.dialog.NumberPickDialog;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.RingProgressView;
import com.sydevia.widget.SwitchFishEyeView;
import com.sydevia.widget.TipView;

import app.base.PermissionCheckActivity;
import app.base.storage.SharedPrefsHelper;
import app.devlib.core.device.type.CacheUtils;
import app.main.callback.ChannelCallback;
import app.main.callback.ControlCallback;
import app.main.callback.DataCallback;
import app.main.callback.FileActionListener;
import app.main.callback.FishEyeFrameListener;
import app.main.callback.OnDeviceEventListener;
import app.main.callback.OnViewModeListener;
import app.main.listener.OnChannelChangeListener;
import app.main.listener.OnChannelSelectListener;
import app.main.media.talk.impl.TalkManager;
import app.main.monitor.preview.contract.OnPanoramaListener;
import app.main.monitor.preview.contract.OnPreviewListener;
import app.main.monitor.preview.presenter.LensRequester;
import app.main.monitor.preview.presenter.MonitorPresenter;
import app.main.panel.view.PanelListener;
import app.playback.AbstractVideoPlayer;
import app.main.player.window.PlayWindow;
import app.alarm.push.DeviceSleepManager;
import app.main.util.PtzController;
import app.main.util.wbs.ChannelInfoManager;
import app.widget.dialog.loading.LoadingDialog;
import java.util.HashMap;
import java.util.Map;

public class MonitorActivity extends PermissionCheckActivity
        implements
        ButtonCheck.OnButtonClickListener,
        MultiWinLayout.OnMultiWndListener,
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
    public PlayWindow[] windows;
    public FrameLayout windowContainer;
    public ImageView fishEyeIcon;
    public MultiWinLayout mainWndLayout;
    public ImageView panoramaModeIcon;
    public ButtonCheck btn_truncate_video;
    public PlayWindow focusedWindow;
    public ButtonCheck fluencyButton;
    public CheckBox btnAudioCheckBox;
    public MultiWinLayout mainWndLayout2;
    public CheckBox autoCheck;
    public Spinner windowModeSpinner;
    public RingProgressView montageProgress;
    public Map<String, Integer> channelIndexMap;
    public ButtonCheck locRecordButton;
    public ButtonCheck btnPtzRight;
    public ButtonCheck btnPtzLeft;
    public NetworkChangeReceiver networkChangeReceiver;
    public ButtonCheck btnPtzUp;
    public ButtonCheck btnPtzDown;
    public ButtonCheck btnSnapshot;
    public ButtonCheck clockButton_bottomright;
    public ButtonCheck btnAnchorRight;
    public RingProgressView groupRing;
    public ButtonCheck secondModeButton;
    public ButtonCheck btnMute;
    public ButtonCheck btnLayoutWrap;
    public ButtonCheck buttonGallery;
    public NumberPickDialog numberPickDialog;
    public ButtonCheck btnAudio;
    public ButtonCheck buttonPtzControl;
    public ButtonCheck btnFishEye;
    public ButtonCheck buttonSdcard;
    public TipView tipView;
    public ButtonCheck btnPip;
    public TipView secondTipView;
    public ButtonCheck btnExtraTool;
    public ImageView panoramaIcon;
    public ButtonCheck btnExtraOption;
    public ButtonCheck btnExtraAction;
    public MonitorPresenter presenter;
    public XTitleBar titleBar;
    public XTitleBar titleBar2;
    public ImageView fishEyeIcon2;
    public TextView displayModeText;
    public FrameLayout controlFrame;
    public XMScaleSeekBar mainFishEyeSeekBar;
    public String[] deviceIds;
    public XMScaleVerticalSeekBar mainFishEyeVSeekbar;
    public int[] devTypes;
    public LinearLayout controlLayout;
    public PtzController ptzController;
    public FishEyePlatformBean fishEyePlatformBean;
    public LensRequester fishEyeController;
    public SwitchFishEyeView fishEyeView;
    /**
     * A Handler built with no arguments binds to the looper of the thread creating the activity.
     * RotationObserver posts here so its UI work runs on that thread.
     */
    public final Handler mainHandler = new Handler();
    public String fromActivity = null;
    public Map<String, SystemFunctionBean> systemFunctionMap = new HashMap<>();

    /**
     * 系统自动旋转开关监听
     */
    public class RotationObserver extends ContentObserver {
        /**
         * The resolver is captured once, when the observer is constructed.
         */
        public ContentResolver mResolver = MonitorActivity.this.getContentResolver();

        public RotationObserver(Handler handler) {
            super(handler);
        }

        // 注册改变监听
        public void registerObserver() {
            // Passing false for notifyForDescendants means only changes to this exact settings URI
            // are reported.
            mResolver.registerContentObserver(
                    Settings.System.getUriFor("accelerometer_rotation"), false, this);
        }

        // 解除旋转监听
        public void unregisterObserver() {
            mResolver.unregisterContentObserver(this);
        }

        // 系统旋转开关关闭，以及开启后都会走进该方法
        @Override
        public void onChange(boolean selfChange) {

            // onChange runs on the thread of the handler given to the constructor. Posting moves
            // the orientation work onto mainHandler's thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    // A rotation state of 1 enables auto rotation. Any other value restores
                    // portrait first, then clears the manual-reset flag, and only then refreshes
                    // the orientation.
                    if (DeviceSleepManager.getRotationState() == 1) {
                        getOrientationHelper(MonitorActivity.this).enableAutoRotation(MonitorActivity.this);
                    } else {
                        // 恢复竖屏
                        getOrientationHelper(MonitorActivity.this).restorePortrait(MonitorActivity.this, true);
                        setOrientationManualReset(MonitorActivity.this, false);
                        refreshOrientation(MonitorActivity.this);
                    }

                }
            });

        }
    }

    /**
     * Syncs both lens zoom seek bars with the controller's progress, then rescales the window
     * mapped to deviceId. The seek bars are updated even when the device has no window.
     */
    public final void refreshLensScale(String deviceId) {
        mainFishEyeSeekBar.setProgress(fishEyeController.getProgress());

        mainFishEyeVSeekbar.setProgress(fishEyeController.getProgress());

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
                if (fishEyeController.getLensInfo() != null) {

                    int num = fishEyeController.getLensCount();

                    if (num > 0) {

                        // With several lenses the zoom is shared across them. For example, 2
                        // lenses with a multi-lens zoom of 3 give a max scale of (1 + 3) / 2 =
                        // 2.0.
                        windows[windowIndex].setMaxScale2(
                                (1.0f + fishEyeController.getMultiLensZoom(num)) / num);

                    } else {

                        // This branch runs when the lens count is 0 or negative. For example, a
                        // single-lens zoom of 2 gives a max scale of 3.
                        windows[windowIndex].setMaxScale2(
                                (1 + fishEyeController.getSingleLensZoom(num)));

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
                if (ChannelInfoManager.getInstance().isWbsDevice(MonitorActivity.this,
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
                    getOrientationHelper(MonitorActivity.this).restorePortrait(MonitorActivity.this, true);
                }
            }
        });

        // 标题栏设置按钮
        fishEyeIcon2 = (ImageView) findViewById(R.id.iv_monitor_title_bar_set);
        fishEyeIcon2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Unlike the right title button, this path has no empty-id check and no door-lock
                // branch. Every IDR type goes to IDR settings.
                updateRecordState(MonitorActivity.this);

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
                if (ChannelInfoManager.getInstance().isWbsDevice(MonitorActivity.this,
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
                updateRecordState(MonitorActivity.this);
                SharedPrefsHelper prefsHelper = SharedPrefsHelper.getInstance(MonitorActivity.this);
                // The stored mode defaults to 1 when absent. A value of 0 becomes 1 and shows the
                // adaptation label. Any other value becomes 0 and shows the full-screen label.
                int displayMode = prefsHelper.getInt("full_screen_display_mode", 1);
                String str;
                if (displayMode == 0) {

                    str = FunSDK.TS("TR_Adaptation_Display");
                    getSpeedLabel(MonitorActivity.this).setText(str);
                    getFullScreenButtonA(MonitorActivity.this).setBtnValue(1);
                    getFullScreenButtonB(MonitorActivity.this).setBtnValue(1);
                    displayMode = 1;

                } else {

                    str = FunSDK.TS("TR_Full_Screen_Display");
                    getSpeedLabel(MonitorActivity.this).setText(str);
                    getFullScreenButtonA(MonitorActivity.this).setBtnValue(0);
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
                refreshBottomBar(MonitorActivity.this);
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
     * Each call gives the selected window a new TalkManager for the current window's device and
     * channel. The video is attached only when a container is supplied.
     */
    @Override
    public void onVideoLayoutReady(ViewGroup viewGroup, boolean fish) {
        windows[mainWndLayout.getSelectedId()].setTalkManager(
                new TalkManager(this, getCurrentWindow().getDeviceId(),
                        getCurrentWindow().getChannel()));

        if (viewGroup != null) {
            windows[mainWndLayout.getSelectedId()].getVideoHelper().attach(viewGroup, null);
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
        focusedWindow = new PlayWindow(this, 1, deviceIds[mainWndLayout.getSelectedId()], devTypes[mainWndLayout.getSelectedId()], 0);
        focusedWindow.setLensModeValue(0, 1);
        focusedWindow.setPlayListener(this);

        // 首次使用小窗口时显示引导图
        focusedWindow.setDataCallback(content -> {
            // The guide is shown only once. The flag is cleared straight away, so later data
            // callbacks skip this block.
            if (SharedPrefsHelper.getInstance(this).getBoolean("show_pip_guide_view", true)) {
                findViewById(R.id.rl_pip_guide).setVisibility(View.VISIBLE);
                ImageView ivPipGuide = (ImageView) findViewById(R.id.iv_pip_guide);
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
                AbstractVideoPlayer videoView = windows[mainWndLayout.getSelectedId()];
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
                    Log.e("xyz", "width:" + mainWndLayout.getWidth() + " height:" + mainWndLayout.getHeight() + " xOffset:" + xoffset + " yOffset:" + yoffset + " zoomScale:" + (fishEyeController.getZoomScale() + 1.0F));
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

}
