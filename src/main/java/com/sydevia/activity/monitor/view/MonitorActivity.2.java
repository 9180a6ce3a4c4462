package com.sydevia.activity.monitor.view;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.controls.BatteryView;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.xm.device.idr.entity.CallBack;
import com.xm.ui.widget.XMScaleSeekBar;
import com.xm.ui.widget.XMScaleVerticalSeekBar;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;
import com.sydevia.activity.cloud_store.CloudMemberData;
import com.sydevia.dialog.NumberPickDialog;
import com.sydevia.upload.UploadManager;
import com.sydevia.widget.ArcProgressBar;
import com.sydevia.widget.ArrowView;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.RingProgressView;
import com.sydevia.widget.SwitchFishEyeView;
import com.sydevia.widget.TipView;

import app.base.PermissionCheckActivity;
import app.base.utils.CommonUtils;
import app.base.utils.SharedPrefsHelper;
import app.codec.ByteCodec;
import app.core.device.DeviceManager;
import app.core.feature.monitor.contract.OnPanoramaListener;
import app.core.feature.monitor.contract.OnPreviewListener;
import app.core.feature.monitor.presenter.MonitorPresenter;
import app.core.listener.ChannelCallback;
import app.core.listener.ControlCallback;
import app.core.listener.DataCallback;
import app.core.listener.FileActionListener;
import app.core.listener.FishEyeFrameListener;
import app.core.listener.OnDeviceEventListener;
import app.core.listener.PermissionDialog;
import app.core.play.view.PlayWindow;
import app.core.ui.panel.PanelListener;
import app.misc.FeatureFlags;
import app.misc.FileUtils2;
import app.misc.ImageLoader;
import app.alarm.push.ChannelManager;
import app.core.view.OrientationHelper;
import app.core.window.OnChannelChangeListener;
import app.core.window.WindowSelectListener;
import app.media.fisheye.render.control.FishEyeController;
import app.player.engine.api.helper.CloudSessionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class MonitorActivity extends PermissionCheckActivity implements ButtonCheck.OnButtonClickListener, MultiWinLayout.OnWinSelectedListener, OnDeviceEventListener,
        AdapterView.OnItemSelectedListener, DataCallback, PermissionDialog, ChannelCallback, CompoundButton.OnCheckedChangeListener, WindowSelectListener, OnChannelChangeListener, FishEyeFrameListener, FileActionListener,
        ControlCallback, OnPreviewListener, View.OnLongClickListener, PanelListener.OnPanelActionListener, OnPanoramaListener {

    public static final String TAG2 = MonitorActivity.class.getSimpleName();
    // 多窗口
    public PlayWindow[] windows;
    public RelativeLayout previewLayout;
    // 鱼眼
    public FishEyeController cloudStorageInfo;
    public MultiWinLayout multiWinLayout;
    public ImageView lockIcon;
    public RelativeLayout.LayoutParams previewLayoutParams;
    public ArcProgressBar arcProgressBar;
    public ButtonCheck btnFirstMode;
    public ImageView fishEyeIcon2;
    public PlayWindow focusedWindow;
    public ButtonCheck btnSecondMode;
    public TextView networkSpeedText;
    public RelativeLayout deviceLayout;
    public TextView nameText;
    public CheckBox audioCheckBox;
    public CheckBox autoCheck;
    public Spinner splitSpinner;
    public ImageView fishEyeIcon;
    public RingProgressView montageProgress;
    public Map<String, Integer> channelIndexMap;
    public boolean extraViewVisible;
    public boolean extraViewClosed;
    public DeviceManager deviceManager;
    public ButtonCheck btnFullFirst;
    public ButtonCheck btnFullSecond;
    // 播放器
    public CloudSessionHelper[] playerArray;
    public boolean isRemote;
    public RingProgressView batteryRing;
    public ButtonCheck btnRecord;
    public BatteryView batteryView;
    public ImageView chargingIcon;
    public ButtonCheck btnTalk;
    public ButtonCheck btnPlay;
    public NumberPickDialog numberPickDialog;
    public ButtonCheck btnFullScreen;
    public ButtonCheck btnFullSwitch;
    public ButtonCheck btnLight;
    public ArrowView arrowView;
    public TipView tipView;
    public ButtonCheck btnSound;
    public TipView secondTipView;
    public ButtonCheck btnFishEye;
    public ButtonCheck btnMirror;
    public ButtonCheck closePipButton;
    public MonitorPresenter presenter;
    public XTitleBar titleBar;
    //弹出对话框
    public AlertDialog alertDialog;
    public XTitleBar titleBar2;
    public TextView cloudStatusText;
    public ImageView snapshotIcon;
    public LinearLayout ballTelescopicLayout;
    public TextView displayModeText;
    public ImageView expandIcon;
    public LinearLayout noticeLayout;
    public XMScaleSeekBar scaleSeekBar;
    public String[] deviceIds;
    public XMScaleVerticalSeekBar verticalSeekBar;
    public int[] devTypes;
    public ExtraSpinner<Integer> channelSpinner;
    public LinearLayout controlLayout;
    public MonitorBottomFragment bottomFragment;
    public LinearLayout bottomControlLayout;
    public OrientationHelper orientationHelper;
    public ChannelManager ptzController;
    public SwitchFishEyeView fishEyeView;
    public int displayMode = 1;
    // 是否全屏
    public boolean isFullScreen = false;
    public final Handler mainHandler2 = new Handler();
    public boolean hasNotice = false;
    public int lastHeight = 0;
    public int layoutHeight = 0;
    public String fromActivity = null;
    public Handler handler = new Handler();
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

    // 监听系统自动旋转开关的变化
    public class RotationObserver extends ContentObserver {
        public ContentResolver resolver = MonitorActivity.this.getContentResolver();

        public RotationObserver(Handler handler) {
            super(handler);
        }

        public void register() {
            // Watches the system auto-rotate setting. Descendant URIs are not observed.
            resolver.registerContentObserver(Settings.System.getUriFor("accelerometer_rotation"), false, this);
        }

        public void unregister() {
            resolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The UI work is posted to mainHandler2, which is bound to the looper of the thread
            // that created the activity.
            MonitorActivity.this.mainHandler2.post(new Runnable() {
                @Override
                public void run() {
                    if (OrientationHelper.getAutoRotateState() == 1) {
                        MonitorActivity.getOrientationHelper(MonitorActivity.this).enableAutoRotate(MonitorActivity.this);
                    } else {
                        MonitorActivity.getOrientationHelper(MonitorActivity.this).setPortrait(MonitorActivity.this, true);
                        MonitorActivity.setFullScreen(MonitorActivity.this, false);
                        MonitorActivity.callRestoreNormalLayout(MonitorActivity.this);
                    }
                }
            });
        }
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
        activity.showDeviceDialog(type, message);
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
        return activity.callback;
    }

    public static String getFromActivity(MonitorActivity activity) {
        return activity.fromActivity;
    }

    public static void callRestoreNormalLayout(MonitorActivity activity) {
        activity.restoreNormalLayout();
    }

    public static OrientationHelper getOrientationHelper(MonitorActivity activity) {
        return activity.orientationHelper;
    }

    public static CallBack getStorageInfoCallback(MonitorActivity activity) {
        return activity.storageInfoCallback;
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
        activity.openActivity(cls);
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

    public static DeviceManager getDeviceManager(MonitorActivity activity) {
        return activity.deviceManager;
    }

    public static CheckBox getAutoCheck(MonitorActivity activity) {
        return activity.autoCheck;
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
            windows[multiWinLayout.getSelectedId()].setPipMode(0);
            fishEyeIcon.setVisibility(View.GONE);
            closePipButton.setVisibility(View.GONE);
            setViewVisibility(R.id.iv_close_pip, View.GONE);

            arcProgressBar.setVisibility(View.GONE);
        }
        // 更新视频布局大小
        updateVideoLayoutSize();
        bottomFragment.showNextPage();
        setViewVisibility(R.id.ll_split_fun, View.INVISIBLE);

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
    public void onPlayStateChanged(String sourceId, int arg1, int arg2, int msg) {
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
                        fishEyeView.setFish180Expanded(windows[multiWinLayout.getSelectedId()].isFishExpanded());
                    }
                }
                refreshViewLayout();
            }
            registerDeviceCallback(sourceId);
        } else if (msg == 4) {
            // Only the first player is refreshed, and only when the array exists, is non-empty and
            // that slot is non-null.
            if (playerArray != null && playerArray.length > 0 && playerArray[0] != null) {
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
        if (windows[multiWinLayout.getSelectedId()].getOptionPanel() != null) {
            windows[multiWinLayout.getSelectedId()].getOptionPanel().setActivity(this);
            windows[multiWinLayout.getSelectedId()].getOptionPanel().setListener(this);
            windows[multiWinLayout.getSelectedId()].getOptionPanel().attach(container, null);
            windows[multiWinLayout.getSelectedId()].getOptionPanel().setShowing(true);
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
            setViewVisibility(R.id.fl_show_notice_img, View.VISIBLE);
            setViewVisibility(R.id.iv_show_play_btn, isUpload ? View.VISIBLE : View.GONE);
            ImageLoader.load(this, expandIcon, token);
            UploadManager.instance.checkCloudAndUpload(this, isUpload, new File(token));
        } else {
            // Without a token the notice frame is still shown, but no image is loaded and nothing
            // is uploaded.
            setViewVisibility(R.id.fl_show_notice_img, View.VISIBLE);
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

}
