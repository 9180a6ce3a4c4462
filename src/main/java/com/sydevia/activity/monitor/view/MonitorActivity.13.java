package com.sydevia.activity.monitor.view;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.lib.FunSDK;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ButtonCheck;
import com.ui.controls.PanoramaView;
import com.ui.controls.XTitleBar;
import com.xm.ui.widget.XMScaleSeekBar;
import com.xm.ui.widget.XMScaleVerticalSeekBar;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;
import com.sydevia.dialog.NumberPickDialog;
import com.sydevia.widget.ArcProgressBar;
import com.sydevia.widget.ArrowView;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.SwitchFishEyeView;
import com.sydevia.widget.TipView;

import app.base.PermissionCheckActivity;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.image.loader.ImageLoader;
import app.main.channel.OnChannelChangeListener;
import app.main.channel.OnChannelSelectListener;
import app.alarm.push.ChannelManager;
import app.alarm.push.DeviceEventBus;
import app.main.device.OrientationHelper;
import app.misc.FishEyeFrameCache;
import app.main.listener.ChannelCallback;
import app.main.listener.ControlCallback;
import app.main.listener.DataCallback;
import app.main.listener.FileActionListener;
import app.main.listener.FishEyeFrameListener;
import app.main.listener.OnDeviceEventListener;
import app.main.listener.OnViewModeListener;
import app.main.panel.control.PanelListener;
import app.main.panorama.view.callback.OnPanoramaListener;
import app.main.panorama.view.callback.OnPreviewListener;
import app.playback.AbstractVideoPlayer;
import app.main.play.window.PlayWindow;
import app.permission.page.PageItem;
import app.sdk.media.core.cloud.CloudSessionHelper;
import app.sdk.media.core.util.CacheUtils;
import java.util.HashMap;
import java.util.Map;

public class MonitorActivity extends PermissionCheckActivity implements OnDeviceEventListener, ChannelCallback, DataCallback, FishEyeFrameListener, ControlCallback, ButtonCheck.OnButtonClickListener, MultiWinLayout.OnWindowSelectListener, AdapterView.OnItemSelectedListener, OnViewModeListener, FileActionListener, OnChannelSelectListener, OnChannelChangeListener, CompoundButton.OnCheckedChangeListener, PanelListener.OnPanelActionListener, OnPanoramaListener, View.OnLongClickListener, OnPreviewListener {
    public static final String TAG2 = MonitorActivity.class.getSimpleName();
    public int displayMode = 1;
    public boolean isFullScreen = false;
    public TipView secondTipView;
    public PlayWindow[] windows;
    public FrameLayout windowContainer;
    public RelativeLayout.LayoutParams previewLayoutParams;
    public ButtonCheck recordButton, btnPtzRight, btnAnchorLeft, btnFluency, btnLayoutWrap, btnFluencyAlt, btnAnchorRight;
    public XTitleBar titleBar, titleBar2;
    public LinearLayout bottomControlLayout;
    public RelativeLayout bottomBar;
    public LinearLayout controlLayout;
    public ChannelManager ptzController;
    public XMScaleSeekBar scaleSeekBar;
    public XMScaleVerticalSeekBar verticalSeekBar;
    public ImageView fishEyeIcon;
    public String[] deviceIds;
    public Map<String, Integer> channelIndexMap;
    public ExtraSpinner<Integer> channelSpinner;
    public NumberPickDialog numberPickDialog;
    public ImageView fishEyeIcon2;
    public ArcProgressBar arcProgressBar;
    public ArrowView arrowView;
    public ImageView expandIcon;
    public PanoramaView panoramaView;
    public SwitchFishEyeView fishEyeView;
    /**
     * Defaults to 4:3. It is overwritten with the window's scale value in the alarm layout.
     */
    public float aspectRatio = 4.0f / 3.0f;
    public AlertDialog alertDialog;
    /**
     * Created on construction, so it posts to the thread that built the activity. It is shared by
     * RotationObserver and NetworkChangeReceiver.
     */
    public final Handler mainHandler2 = new Handler();
    public boolean hasNotice = false;
    /**
     * lastHeight and layoutHeight serve as width and height for the view size. Zero means not yet
     * measured.
     */
    public int lastHeight = 0;
    public int layoutHeight = 0;
    public HandleConfigData<Object> configData;
    public TextView networkSpeedText;
    public TipView tipView;
    public Map<String, SystemFunctionBean> systemFunctionMap = new HashMap<String, SystemFunctionBean>();
    public boolean isLandscape;
    public MultiWinLayout multiWinLayout;
    public CloudSessionHelper[] playerArray;
    public boolean isAlarmShown;
    public MonitorBottomFragment bottomFragment;
    public CheckBox autoCheck;
    /**
     * Cleared entirely when two-way talk is turned off.
     */
    public Handler handler = new Handler();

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
    public void onCountPicked(int rows, int cols, boolean useVirtual) {
        this.windows[multiWinLayout.getSelectedId()].getSplitController().applySplit(rows, cols, useVirtual);
        // The dialog closes only after the split has been applied.
        this.numberPickDialog.dismiss();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void resetPanorama() {
        panoramaView.reset();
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
            windows[multiWinLayout.getSelectedId()].setVRSoftTouchListener2(touchListener);
            if (bottomFragment != null) {
                bottomFragment.rebuildFunctionList();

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

        boolean showIntercom = DataCenter.getInstance().hasIntercomPermission(windows[multiWinLayout.getSelectedId()].getDeviceId()) && bottomFragment.isIntercomEnabled();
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
        setupWindows();
        if (hasNotice) {
            networkSpeedText.setVisibility(View.VISIBLE);
        }
        // The mode must be 1 before setViewCount and initPlayWindows, which read it.
        this.displayMode = 1;
        ptzController.setEnabled(true);
        ptzController.refresh();

        multiWinLayout.setViewCount(displayMode);
        initPlayWindows();
        for (AbstractVideoPlayer videoPlayer : windows) {
            if (this.displayMode == 4) {
                videoPlayer.setVRDoubleClickEnable2(false);
            } else {
                videoPlayer.setVRDoubleClickEnable2(true);
            }
        }
        addSwitchFishEyeView();

        btnAnchorLeft.setBtnValue(1);
        btnAnchorRight.setBtnValue(1);
        // The current full-screen state is kept across the reset.
        if (isFullScreen) {
            enterFullScreen();
        } else {
            refreshDisplayMode(multiWinLayout.getSelectedId());
        }
        updateWindowLayout();
        if (bottomFragment != null) {
            bottomFragment.changeDevice(deviceIds[0]);
        }
    }

    @Override
    public void onPermissionGranted(PageItem page) {
    }

    @Override
    public void onPermissionDenied(PageItem page) {
    }

    @Override
    public void onSettingsResult(boolean isAllPermissionsGranted, PageItem requestPage) {
    }

    public class RotationObserver extends ContentObserver {
        public ContentResolver resolver = MonitorActivity.this.getContentResolver();

        public RotationObserver(Handler handler) {
            super(handler);
        }

        public void registerObserver() {
            resolver.registerContentObserver(
                    Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
        }

        public void unregisterObserver() {
            resolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            mainHandler2.post(new Runnable() {
                @Override
                public void run() {
                    // When rotation state is 1, auto-rotate is enabled. Otherwise it is disabled,
                    // full screen is left and the orientation refreshed. The work is posted to
                    // mainHandler2 rather than run in the observer callback.
                    if (OrientationHelper.getRotationState() == 1) {
                        getOrientationHelper(MonitorActivity.this).enableAutoRotate(MonitorActivity.this);
                    } else {
                        getOrientationHelper(MonitorActivity.this).disableAutoRotate(MonitorActivity.this, true);
                        setFullScreen(MonitorActivity.this, false);
                        refreshOrientation(MonitorActivity.this);
                    }
                }
            });
        }
    }

    public final void registerDeviceCallback(String deviceId) {
        if (deviceId == null) {
            return;
        }
        DeviceEventBus.getInstance().register(deviceId, this, new DeviceEventBus.DeviceListener() {
            @Override
            public boolean isChannelReady(String tag) {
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
            public void onDeviceRemoved(String tag) {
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

            @Override
            public void onDeviceSwitched(String tag) {
                if (getConfigMap(MonitorActivity.this) != null && getConfigMap(MonitorActivity.this).get(tag) != null) {
                    int index = (Integer) getConfigMap(MonitorActivity.this).get(tag);
                    if (index >= 0 && index < getWindows(MonitorActivity.this).length) {
                        applyFocusedWindow(MonitorActivity.this, getWindows(MonitorActivity.this)[index]);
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
                        setNetworkType(MonitorActivity.this, activeNetworkInfo.getType());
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
                                    getOrientationHelper(MonitorActivity.this).disableAutoRotate(MonitorActivity.this, true);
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
}
