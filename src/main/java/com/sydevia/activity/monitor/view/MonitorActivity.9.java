package com.sydevia.activity.monitor.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.sdk.bean.CameraParamExBean;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.controls.ButtonCheck;
import com.ui.controls.PanoramaView;
import com.ui.controls.XTitleBar;
import com.xm.ui.widget.XMScaleSeekBar;
import com.xm.ui.widget.XMScaleVerticalSeekBar;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;
import com.sydevia.widget.ArrowView;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.TipView;

import app.base.PermissionCheckActivity;
import app.common.prefs.SharedPrefsHelper;
import app.main.account.bind.rule.AccountPermission;
import app.adapter.ImageSpinnerAdapter;
import app.main.channel.OnChannelChangeListener;
import app.main.channel.OnChannelSelectListener;
import app.misc.FishEyeFrameCache;
import app.alarm.push.DeviceEventBus;
import app.main.helper.OrientationHelper;
import app.main.listener.ChannelCallback;
import app.main.listener.ControlCallback;
import app.main.listener.DataCallback;
import app.main.listener.FileActionListener;
import app.main.listener.FishEyeFrameListener;
import app.main.listener.OnDeviceEventListener;
import app.main.listener.OnViewModeListener;
import app.main.monitor.lens.callback.OnPanoramaListener;
import app.main.monitor.lens.callback.OnPreviewListener;
import app.main.monitor.lens.logic.LensRequester;
import app.main.monitor.lens.logic.MonitorPresenter;
import app.main.panel.control.PanelListener;
import app.main.window.play.PlayWindow;
import app.media.sdk.support.player.PlayerController;
import app.media.sdk.support.util.CacheUtils;
import app.ui.toast.AppContext;
import app.widget.lens.control.impl.FishEyeController;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @function 视频播放主页面
 */
public class MonitorActivity extends PermissionCheckActivity implements ButtonCheck.OnButtonClickListener, MultiWinLayout.OnMultiWndListener, OnDeviceEventListener,
        AdapterView.OnItemSelectedListener, DataCallback, OnViewModeListener, ChannelCallback, CompoundButton.OnCheckedChangeListener,
        OnChannelChangeListener, OnChannelSelectListener, FishEyeFrameListener,
        FileActionListener, ControlCallback, OnPreviewListener, View.OnLongClickListener, PanelListener.OnPanelActionListener,OnPanoramaListener {

    public static final String TAG2 = MonitorActivity.class.getSimpleName();
    public PlayWindow[] windows;
    public WindowManager.LayoutParams windowParams;
    public ExtraSpinner<Integer> channelSpinner;
    public LinearLayout controlLayout;
    public ImageSpinnerAdapter deviceManager2;
    public MonitorBottomFragment bottomFragment;
    public RelativeLayout bottomBar;
    public LinearLayout controlPanel;
    public CheckBox audioCheckBox;

    public int[] reviewHandles;
    public MonitorPresenter presenter;
    public int displayMode = 1;
    public boolean isFullScreen = false;
    public ButtonCheck btnLayoutWrap, btnMute, ptzButton, btnAudio, audioButton, closePipButton;
    public Spinner splitSpinner;
    public MultiWinLayout multiWinLayout;
    public ArrowView arrowView;

    public ImageView panoramaIcon, fishEyeIcon;
    public ButtonCheck btnAnchorLeft;
    public XTitleBar titleBar2;
    public NetworkChangeReceiver orientationObserver;
    public final Handler mainHandler2 =  new Handler();
    public RotationObserver settingsObserver;
    public boolean isPortrait;
    public TipView tipView;
    public boolean hasLinkageTip;
    public XMScaleSeekBar scaleSeekBar;
    public XMScaleVerticalSeekBar verticalSeekBar;
    public FishEyeController fishEyeControl;
    public LensRequester fishEyeController;
    public String[] deviceIds;
    public int[] devTypes;
    public PanoramaView panoramaView;
    public PlayerController[] playerArray;
    public OrientationHelper orientationHelper;
    public PanelListener eventListener;
    public CameraParamExBean cameraParamExBean;
    public Handler talkHandler = new Handler();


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
        addSwitchFishEyeView();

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
            playerArray[0].setCallback(this.callback);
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
            eventListener.selectChannel(channel, false);
            int index = eventListener.indexOf(channel);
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
    public boolean isSelectedWindowReady()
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
            bottomFragment.resetTalkState();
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
            if (windows[multiWinLayout.getSelectedId()].isPlaying())
            {
                // Stopping and then starting restarts the video stream in place.
                windows[multiWinLayout.getSelectedId()].stopVideo();
                windows[multiWinLayout.getSelectedId()].startVideo();
            } else
            {
                //双向对讲
                windows[multiWinLayout.getSelectedId()].startPlay();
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
    public void onExtraLayoutChanged(ViewGroup bar, boolean isShow) {
        // The checkbox mirrors whether the extra bar is shown, even when the selected window has
        // no fisheye view.
        audioCheckBox.setChecked(isShow);
        if (bar != null && isShow) {
            if (windows[multiWinLayout.getSelectedId()].getFishEyeView() != null) {
                windows[multiWinLayout.getSelectedId()].getFishEyeView().setChannelListener(this);
                windows[multiWinLayout.getSelectedId()].getFishEyeView().setPreviewListener(this);
                windows[multiWinLayout.getSelectedId()].getFishEyeView().setExtraView(bar, null);
                windows[multiWinLayout.getSelectedId()].getFishEyeView().setEnabled(false);
            }else {
                Log.d(TAG2,"当前设备没有拓展功能");
            }
        } else {
            if (windows[multiWinLayout.getSelectedId()].getFishEyeView() != null) {
                // Reached when the bar is hidden or null. The fisheye view releases whatever it
                // attached in the branch above.
                windows[multiWinLayout.getSelectedId()].getFishEyeView().release();
            }
        }
    }


    /**
     * 旋转
     * 通过注册的观察者监听横竖屏的切换
     */
    public class RotationObserver extends ContentObserver {
        /**
         * Taken from the enclosing activity when the observer is constructed.
         */
        public ContentResolver resolver = getContentResolver();

        public RotationObserver(Handler handler) {
            super(handler);
        }

        public void registerObserver() {
            resolver.registerContentObserver(Settings.System.getUriFor(
                    Settings.System.ACCELEROMETER_ROTATION), false, this);
        }

        public void unregisterObserver() {
            resolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Posting to the main handler runs the orientation and full-screen changes on the UI
            // thread.
            mainHandler2.post(new Runnable() {
                @Override
                public void run() {

                    // State 1 turns on sensor-driven rotation. Any other state turns it off,
                    // leaves full screen and re-applies the orientation.
                    if (OrientationHelper.getState() == 1) {
                        getOrientationHelper(MonitorActivity.this).enable(MonitorActivity.this);
                    } else {
                        getOrientationHelper(MonitorActivity.this).disable(MonitorActivity.this, true);
                        setFullScreen(MonitorActivity.this,false);
                        refreshOrientation(MonitorActivity.this);
                    }
                }
            });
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
                && AccountPermission.hasAppBindPermission(this, devId)) {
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
        Request request = new Request.Builder().url("https://device.example/api/queryDevice?sn=" + sn).build();
        Call call = okHttpClient.newCall(request);
        // The callback runs on an OkHttp worker thread. A failed request leaves all stored values
        // unchanged.
        call.enqueue(new Callback() {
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
        if (!isPlayerReady())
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
                    fishEyeController.setMode(2);
                }else{
                    fishEyeController.setMode(3);
                }
                if (fishEyeControl != null){
                    fishEyeControl.setDeviceId(sn);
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
                if(fishEyeController.getMode() == 3) {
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
}
