package com.sydevia.activity.monitor.view;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.controls.ButtonCheck;
import com.ui.controls.PanoramaView;
import com.ui.controls.XTitleBar;
import com.xm.device.idr.entity.IDRStateResult;
import com.xm.ui.widget.XMScaleSeekBar;
import com.xm.ui.widget.XMScaleVerticalSeekBar;
import com.sydevia.data.MessageEvent;
import com.sydevia.devset.panoramic.view.PanoramicPTZActivity;
import com.sydevia.service.push.AlarmPushService;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.RingProgressView;
import com.sydevia.widget.SwitchFishEyeView;
import com.sydevia.widget.TipView;

import app.base.PermissionCheckActivity;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.codec.ByteCodec;
import app.misc.FishEyeFrameCache;
import app.core.channel.OnChannelChangeListener;
import app.core.channel.OnChannelSelectListener;
import app.core.device.monitor.contract.OnPanoramaListener;
import app.core.device.monitor.contract.OnPreviewListener;
import app.core.device.monitor.presenter.LensRequester;
import app.core.device.monitor.presenter.MonitorPresenter;
import app.dialog.ChannelHelper;
import app.dialog.DialogHelper;
import app.core.listener.ChannelCallback;
import app.core.listener.ControlCallback;
import app.core.listener.DataCallback;
import app.core.listener.FileActionListener;
import app.core.listener.FishEyeFrameListener;
import app.core.listener.OnDeviceEventListener;
import app.core.listener.OnViewModeListener;
import app.playback.AbstractVideoPlayer;
import app.core.playback.RetryPassEvent;
import app.core.playback.window.PlayWindow;
import app.core.playback.window.PlayWindowInfo;
import app.alarm.push.ChannelManager;
import app.alarm.push.DeviceSleepManager;
import app.alarm.push.FishEyeHelper;
import app.core.ui.panel.PanelListener;
import app.device.idr.cloud.session.CloudSessionHelper;
import app.device.idr.cloud.util.CacheUtils;
import app.device.idr.cloud.util.CloudLogUtils;
import app.runtime.context.AppContext;
import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Live view screen for the devices in "devIds". It drives the play windows, split spinner, PTZ
 * touch controls, recording, fish-eye view and cloud sessions. The first entry of deviceIds and
 * devTypes decides the cloud handling.
 */
public class MonitorActivity extends PermissionCheckActivity implements ButtonCheck.OnButtonValueListener, MultiWinLayout.OnWindowSelectListener, OnDeviceEventListener, AdapterView.OnItemSelectedListener, DataCallback, OnViewModeListener, ChannelCallback, CompoundButton.OnCheckedChangeListener, OnChannelChangeListener, OnChannelSelectListener, FishEyeFrameListener, FileActionListener, ControlCallback, OnPreviewListener, View.OnLongClickListener, PanelListener.OnPanelActionListener, OnPanoramaListener {

    public Handler handler = new Handler();

    public String fromActivity = null;

    public String currentDevId;

    public boolean initialized;

    public CloudSessionHelper[] playerArray;
    public boolean isLandscape;
    public boolean isPaused2 = false;

    public String[] deviceIds;
    public int[] devTypes;

    public int[] reviewHandles;
    public int displayMode = 1;


    public TextView nameText;
    public PlayWindow[] windows;
    public RingProgressView montageProgress; // 动画View
    public boolean hasPendingSwitch;
    public int lensWidth = 0; //录制状态
    public boolean isFullScreen = false; //全屏
    public FrameLayout windowContainer;
    public MultiWinLayout multiWinLayout;
    public NetworkChangeReceiver orientationObserver;
    public RotationObserver settingsObserver;
    public XTitleBar titleBar2;
    public LinearLayout bottomControlLayout;
    public MonitorPresenter presenter;
    public WindowManager.LayoutParams windowParams;
    public RingProgressView batteryRing;
    public ButtonCheck btnPtzDown;
    public ChannelManager ptzController;
    public TextView displayModeText;
    public ButtonCheck btnAudio;

    /*鱼眼*/
    public SwitchFishEyeView fishEyeView;
    public ImageView fishEyeIcon2;
    public boolean extraViewVisible;
    public HashMap<String, String> devicePasswords = new HashMap<>();
    public boolean splitSelectionPending = true;
    public LensRequester fishEyeController;

    /*分辨率切换*/
    public ButtonCheck btnAnchorRight;
    public ButtonCheck btnAnchorLeft;
    public ChannelHelper alarmTimer;
    public Handler mainHandler = new Handler(Looper.myLooper());
    /*分屏*/
    public Spinner splitSpinner;

    public MonitorBottomFragment bottomFragment;

    public FishEyeHelper mediaController;
    public ImageView panoramaIcon;

    public DeviceSleepManager deviceManager;

    public PanelListener eventListener;
    public PanoramaView panoramaView;
    public View pipView;
    public TipView tipView;

    public ButtonCheck albumButton;

    public ButtonCheck audioButton;

    public XMScaleSeekBar scaleSeekBar;
    public XMScaleVerticalSeekBar verticalSeekBar;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed filters out changes made by setChecked in code, so only user taps act.
        if (buttonView.isPressed()) {
            if (buttonView.getId() == R.id.light_switch) {
                // In full screen only switching on opens the option dialog. Otherwise the popup
                // follows the switch state.
                if (isFullScreen) {
                    if (isChecked) {
                        showOptionDialog();
                    }
                } else {
                    if (isChecked) {
                        bottomFragment.showLightAlarmPopup(true);
                    } else {
                        bottomFragment.showLightAlarmPopup(false);
                    }
                }
            } else if (buttonView.getId() == R.id.manual_switch) {
                if (isChecked) {
                    startIntelliAlert();
                }
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 横竖屏切换
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            enterFullScreen();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            restoreNormalLayout();
        }
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onDestroy() {
        // 终止智能警戒
        if (mainHandler != null) {
            // A running alarm timer means the device is still alerting, so the off command is sent
            // before the timer is cancelled.
            if (alarmTimer != null && alarmTimer.isRunning()) {
                sendIntelliAlarmCmd(false);
                alarmTimer.cancel();
            }
            mainHandler.removeCallbacksAndMessages(null);
        }

        handler.removeCallbacksAndMessages(null); // 移除所有消息，防止内存泄露

        // 云设备
        if (CacheUtils.isCloudDevice(devTypes[0])) {
            // Only the first device's cloud session state is reported to subscribers.
            if (playerArray != null && playerArray.length > 0 && playerArray[0] != null) {
                int errorCode = playerArray[0].getErrorCode();
                // A 10000 code from the first cloud player is reported as 10003, so subscribers
                // never receive 10000 from this teardown; any other code is passed on unchanged.
                if (errorCode == 10000) {
                    errorCode = 10003;
                }
                EventBus.getDefault().post(new IDRStateResult(deviceIds[0], errorCode));
            }
        }

        // 释放sdk资源
        if (playerArray != null) {
            for (CloudSessionHelper player : playerArray) {
                if (player != null) {
                    player.release();
                }
            }
        }
        // Windows are reset only after every cloud player has been released.
        resetWindows();

        EventBus.getDefault().unregister(this);
        if (orientationObserver != null) {
            unregisterReceiver(orientationObserver);
        }

        settingsObserver.unregisterObserver();
        // StringUtils.contains returns false for a null fromActivity. The keyguard is re-enabled
        // only when the screen was opened from the alarm push service.
        if (org.apache.commons.lang3.StringUtils.contains(fromActivity, AlarmPushService.class.getSimpleName())) {
            // 开启系统锁屏
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);// 得到键盘锁管理器对象
            KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock(getLocalClassName());
            if (keyguardLock != null) {
                keyguardLock.reenableKeyguard();
            }
        }

        if (presenter != null) {
            presenter.destroy();
        }

        if (deviceManager != null) {
            deviceManager.removeListener(this);
        }

        if (eventListener != null) {
            eventListener.removeListener(this);
        }

        super.onDestroy();
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only one selection is handled per touch: onTouch sets this flag on ACTION_DOWN, and it
        // is cleared at the end. It starts true, so the first selection after creation is also
        // handled. Any callback raised after this method returns by the setSelection below finds
        // the flag cleared and is ignored.
        if (splitSelectionPending) {
            if (parent.getId() == R.id.monitor_split) {
                int selectedIndex;
                // On first entry the saved per-device choice replaces the incoming position.
                // Fish-eye lenses always start at index 0.
                if (initialized) {
                    //首次进入配置
                    initialized = false;
                    if (isFishEyeLens(deviceIds[multiWinLayout.getSelectedId()], 0)) {
                        selectedIndex = 0;
                    } else {
                        selectedIndex = getVideoScaleMode(deviceIds[multiWinLayout.getSelectedId()]);
                    }
                    splitSpinner.setSelection(selectedIndex, true);
                } else {
                    selectedIndex = position;
                }

                // Index 0 stores true and index 1 stores false under "video_scale" + device id,
                // for example "video_scaleABC". Index 2 switches the window mode instead.
                switch (selectedIndex) {
                    case 0:
                        // 铺满
                        SharedPrefsHelper fillPrefs = SharedPrefsHelper.getInstance(this);
                        String keyPrefix = "video_scale";
                        String devId = deviceIds[multiWinLayout.getSelectedId()];
                        fillPrefs.putBoolean(keyPrefix + devId, true);
                        refreshViewLayout();
                        break;
                    case 1:
                        // 适配
                        SharedPrefsHelper fitPrefs = SharedPrefsHelper.getInstance(this);
                        keyPrefix = "video_scale";
                        devId = deviceIds[multiWinLayout.getSelectedId()];
                        fitPrefs.putBoolean(keyPrefix + devId, false);
                        refreshViewLayout();
                        break;

                    case 2:
                        switchWindowMode();
                        break;
                }
            }
            splitSelectionPending = false;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v == panoramaIcon) {
            startActivity(new Intent(this, PanoramicPTZActivity.class));
        }
        return true;
    }


    /*
     * 消息响应
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event == null) return;
        switch (event.getMessageId()) {
            case 2:
                // Renaming is skipped unless the frame cache holds an entry under the device id
                // followed by "0", for example "ABC0".
                if (FishEyeFrameCache.getInstance().get(event.getDevId() + "0") == null) {
                    return;
                }
                /*重命名名称*/
                String name = "";
                Iterator<SDBDeviceInfo> iterator = DataCenter.getInstance().getDeviceInfos().iterator();
                while (iterator.hasNext()) {
                    SDBDeviceInfo info = iterator.next();
                    if (ByteCodec.decodeUtf8Text(info.st_0_Devmac).equals(event.getDevId())) {
                        name = ByteCodec.decodeUtf8Text(info.st_1_Devname);
                        break;
                    }
                }
                // Every window whose channel 0 shows the renamed device gets the new name, not
                // just the selected one.
                for (AbstractVideoPlayer player : windows) {
                    if (((PlayWindowInfo) player.getVideoWnd().getChannelInfo(0)).deviceId.equals(event.getDevId()) && name != null && name != "") {
                        ((PlayWindowInfo) player.getVideoWnd().getChannelInfo(0)).deviceName = name;
                        player.getVideoWnd().setChnName(0, name);
                    }
                }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Pending callbacks from the previous devices are dropped before the new extras are read.
        handler.removeCallbacksAndMessages(null); // 移除所有消息，防止内存泄露

        setIntent(intent);
        deviceIds = getIntent().getStringArrayExtra("devIds");
        devTypes = getIntent().getIntArrayExtra("devTypes");
        fromActivity = getIntent().getStringExtra("fromActivity");
        reviewHandles = getIntent().getIntArrayExtra("reviewHandles");
        buildDeviceIndexMap();

        updateAbilityButtons(deviceIds[0], 0);
        resetToSingleView();
        // The review handles are used once, by resetToSingleView, and then dropped.
        reviewHandles = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.pause();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Marks a return from the stopped state, so the next onResume releases all channels once
        // and then clears the flag.
        isLandscape = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (playerArray != null) {
            for (CloudSessionHelper player : playerArray) {
                if (player != null) {
                    player.onResume();
                }
            }
        }

        if (isLandscape) {
            releaseAllChannels();
            isLandscape = false;
        }

        // Cloud is enabled only for the first device. onStop disables it again.
        if (CacheUtils.isCloudDevice(devTypes[0])) {
            CacheUtils.enableCloud(deviceIds[0]);
        }

        if (presenter != null) {
            presenter.resume();
        }

        panoramaView.setPositiveSitching(SharedPrefsHelper.getInstance(this).getBoolean("isPositiveSitching", true));

        updateTitleBar(multiWinLayout.getSelectedId());

        // 是否自动调节屏幕最亮
        if (SharedPrefsHelper.getInstance(this).getBoolean("is_auto_brightest", false)) {
            // The system brightness is treated as 0–255, scaled to 0–1, raised by 0.1 and capped
            // at 1. For example, 204 gives 0.8 + 0.1 = 0.9, and 255 gives 1.1, which is capped to
            // 1.0.
            float screenBrightness = CommonUtils.getScreenBrightness(this) / 255.0f + 0.1f;
            windowParams.screenBrightness = Math.min(screenBrightness, 1.0f);
            getWindow().setAttributes(windowParams);
        }

        // Mode 0 (default 1) selects full-screen display and sets both buttons to 0. Any other
        // value selects adaptation.
        if (SharedPrefsHelper.getInstance(this).getInt("full_screen_display_mode", 1) == 0) {
            displayModeText.setText(FunSDK.TS("TR_Full_Screen_Display"));
            albumButton.setBtnValue(0);
            btnAudio.setBtnValue(0);
        } else {
            displayModeText.setText(FunSDK.TS("TR_Adaptation_Display"));
            albumButton.setBtnValue(1);
            btnAudio.setBtnValue(1);
        }

        if (bottomFragment != null) {
            // The PTZ button is reset to 0 on every resume, and the panel follows its checked
            // state.
            btnPtzDown.setBtnValue(0);
            bottomFragment.showPtzPanel(btnPtzDown.isChecked());
        }
        isPaused2 = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        // -1 hands screen brightness back to the system, which undoes the override set in
        // onResume.
        windowParams.screenBrightness = -1.0f;
        getWindow().setAttributes(windowParams);

        // 页面不可见关闭定时任务
        handler.removeCallbacksAndMessages(null);

        // 停止当前播放
        releaseAllWindows();

        //停止对讲
        bottomFragment.stopTalkButton();

        bottomFragment.showLightAlarmPopup(false);

        //关闭音频
        windows[multiWinLayout.getSelectedId()].setAudioEnabled(false);

        if (playerArray != null) {
            for (CloudSessionHelper playerProxy : playerArray) {
                if (playerProxy != null) {
                    playerProxy.onPause();
                }
            }
        }

        if (CacheUtils.isCloudDevice(devTypes[0])) {
            CacheUtils.disableCloud();
        }

        // The extra layout is left after playback and cloud sessions are paused.
        exitExtraLayout();

        super.onStop();
        DialogHelper.dismissAllDialogs();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Press sends false and release sends true to the same PTZ setter. CANCEL is treated as
        // release, so an interrupted gesture still sends the release value.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (v.getId()) {
                    case R.id.monitor_split:
                        splitSelectionPending = true;
                        // While talking, the touch is consumed so the split spinner does not open.
                        // Otherwise false lets the spinner handle it.
                        if (windows[multiWinLayout.getSelectedId()].isTalking()) {
                            Toast.makeText(getApplication(), FunSDK.TS("Is_Talking_Not_Support_Other_Operate"), Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        return false;
                    case R.id.ptz_focus_far:
                    case R.id.ptz_focus_far_full:
                        windows[multiWinLayout.getSelectedId()].getPtzController().setFocusFar(false);
                        break;
                    case R.id.ptz_focus_near:
                    case R.id.ptz_focus_near_full:
                        windows[multiWinLayout.getSelectedId()].getPtzController().setFocusNear(false);
                        break;
                    case R.id.ptz_zoom_in:
                    case R.id.ptz_zoom_in_full:
                        windows[multiWinLayout.getSelectedId()].getPtzController().setZoomIn(false);
                        break;
                    case R.id.ptz_zoom_out:
                    case R.id.ptz_zoom_out_full:
                        windows[multiWinLayout.getSelectedId()].getPtzController().setZoomOut(false);
                        break;
                    default:
                        return false;
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                switch (v.getId()) {
                    case R.id.ptz_focus_far:
                    case R.id.ptz_focus_far_full:
                        windows[multiWinLayout.getSelectedId()].getPtzController().setFocusFar(true);
                        break;
                    case R.id.ptz_focus_near:
                    case R.id.ptz_focus_near_full:
                        windows[multiWinLayout.getSelectedId()].getPtzController().setFocusNear(true);
                        break;
                    case R.id.ptz_zoom_in:
                    case R.id.ptz_zoom_in_full:
                        windows[multiWinLayout.getSelectedId()].getPtzController().setZoomIn(true);
                        break;
                    case R.id.ptz_zoom_out:
                    case R.id.ptz_zoom_out_full:
                        windows[multiWinLayout.getSelectedId()].getPtzController().setZoomOut(true);

                        break;
                    default:
                        return false;
                }
                return true;

            default:
                break;
        }

        return false;
    }

    @Override
    public void onSwitchFinished(String deviceId, float progress, boolean success) {
        // Only a switch this screen asked for hides the loading view. HD is toggled only on
        // success, and the flag is cleared either way.
        if (hasPendingSwitch) {
            getSessionHelper().hideLoading();
            if (success) {
                toggleHdMode();
            }
            hasPendingSwitch = false;
        }
    }

    /* 提醒视频预览 */
    public final void showNotPreviewTips(final String devId) {
        if (devId == null) {
            return;
        }
        DialogHelper.showConfirmDialogCancelable(MonitorActivity.this, String.format(FunSDK.TS("TR_Android_Not_Preview_Tips"), CommonUtils.getDisplayName(devId)), v -> {
            // When displayMode is above 1, confirming does nothing. Without config permission the
            // screen closes instead of opening the setting.
            if (displayMode > 1) {
                return;
            }

            if (DataCenter.getInstance().hasModifyConfigPermission(devId)) {
                openNotPreview(devId);
            } else {
                finish();
            }

        }, false);
    }


    public final void stopChannel(int channel) {
        windows[channel].stopPreview();
        // The recording animations are stopped only when there is no record file or no active
        // recording. An ongoing recording keeps its indicators.
        if (windows[channel].getRecordFilePath() == null || !windows[channel].isRecordingActive()) {
            montageProgress.stop();
            batteryRing.stop();
            windows[channel].setRecording2(false);
        }
    }

    public final void modifyDevicePassword(String devId, String newPassword) {
        // The new password is kept locally before the device answers.
        devicePasswords.put(devId, newPassword);
        // Both passwords are sent MD5-hashed. The old one comes from the locally stored password,
        // and the user name falls back to "admin" when empty.
        String newPasswordMd5 = FunSDK.DevMD5Encrypt(newPassword);
        String oldPasswordMd5 = FunSDK.DevMD5Encrypt(FunSDK.DevGetLocalPwd(devId));
        String userName = FunSDK.DevGetLocalUserName(devId);
        JSONObject json = new JSONObject();

        try {
            json.put("EncryptType", "MD5");
            json.put("NewPassWord", newPasswordMd5);
            json.put("PassWord", oldPasswordMd5);
            json.put("SessionID", "0x1");
            json.put("UserName", TextUtils.isEmpty(userName) ? "admin" : userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getSessionHelper().showLoading();
        FunSDK.DevSetConfigByJson(getUserId(), devId, "ModifyPassword", json.toString(), -1, 5000, devId.hashCode());
    }



    // 计算页面视频尺寸
    public final void updateVideoLayoutSize() {
        ViewGroup.LayoutParams videoParams = ((ViewGroup) findViewById(R.id.fl_extra_layout)).getLayoutParams();
        RelativeLayout.LayoutParams controlParams = (RelativeLayout.LayoutParams) ((LinearLayout) findViewById(R.id.ll_function_parent)).getLayoutParams();
        if (isFullScreen) {
            // The box is sized from the screen height in full screen and from the width otherwise,
            // always at 0.4 × 0.225, which is 16:9. A 1080px width gives 432 × 243.
            int height = screenHeight;
            videoParams.width = (int) ((double) height * 0.4);
            videoParams.height = (int) ((double) height * 0.225);
            controlParams.setMarginEnd(CommonUtils.dipToPx(this, 50.0F));
        } else {
            int width = screenWidth;
            videoParams.width = (int) ((double) width * 0.4);
            videoParams.height = (int) ((double) width * 0.225);
            controlParams.setMarginEnd(0);
        }

        if (extraViewVisible) {
            adjustPipSize(fishEyeController.getAdjustRatio());
        }
    }

    // 视频录制
    public final void toggleRecording() {
        if (windows[multiWinLayout.getSelectedId()].isRecordingActive()) {
            // A recording can be stopped only after the minimum time. Before that only a toast is
            // shown, and recording continues.
            if (windows[multiWinLayout.getSelectedId()].isRecordTimeout()) {
                String filePath = windows[multiWinLayout.getSelectedId()].getRecordFilePath(); // 获取文件路径与名称
                // This field holds the record file path, not a device id.
                currentDevId = filePath;
                if (filePath != null) {
                    if (filePath.endsWith(".mp4")) {
                        showNoticeImage(true, currentDevId, "montage_notice"); // 显示文件通知图片
                    }
                    montageProgress.stop(); // 停止动画
                    batteryRing.stop();
                    windows[multiWinLayout.getSelectedId()].setRecording2(false);
                    lensWidth = 2;
                }
            } else {
                Toast.makeText(getBaseContext(), FunSDK.TS("Minimum_recording_time"), Toast.LENGTH_SHORT).show();
            }
        } else {
            // The animations and the recording flag are set only when startRecord reports success.
            if (windows[multiWinLayout.getSelectedId()].startRecord(MyApplication.getRecordPath(windows[multiWinLayout.getSelectedId()].getDeviceId()))) {
                montageProgress.start(); // 启动录制动画
                batteryRing.start();
                windows[multiWinLayout.getSelectedId()].setRecording2(true);
            }
        }
    }

    /**
     * 收到密码重试的广播
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverRetryPass(RetryPassEvent event) {
        CloudLogUtils.logRetry(event.getDevId());

        if (TextUtils.isEmpty(event.getDevId())) {
            return;
        }
        // Only the first device is retried, and only when it is a cloud device with a live player.
        // The retry is logged before these checks.
        if (deviceIds == null || deviceIds.length <= 0 || playerArray == null || playerArray.length <= 0 || playerArray[0] == null) {
            return;
        }

        if (!event.getDevId().equals(deviceIds[0])) {
            return;
        }

        if (!CacheUtils.isCloudDevice(devTypes[0])) {
            return;
        }

        playerArray[0].retryPass(retryListener);
    }

    @Override
    public void setPtzDownVisible(boolean visible) {
        btnPtzDown.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // 按比例缩放画中画窗口
    public final void adjustPipSize(float ratio) {
        // The picture-in-picture view gets 1/(ratio+1) of the extra layout, less a 2dp margin on
        // each side. With ratio 1, a width of 432px and a 4px margin, the width is (432 - 8) * 0.5
        // = 212.
        float scale = 1.0F / (ratio + 1.0F);
        ViewGroup.LayoutParams extraParams = ((ViewGroup) findViewById(R.id.fl_extra_layout)).getLayoutParams();
        ViewGroup.LayoutParams pipParams = pipView.getLayoutParams();
        int margin = CommonUtils.dipToPx(this, 2.0F);
        int width = extraParams.width;
        int doubleMargin = margin * 2;
        pipParams.width = (int) ((width - doubleMargin) * scale);
        pipParams.height = (int) ((extraParams.height - doubleMargin) * scale);
        pipView.requestLayout();
    }

    public final void refreshFishEyeView() {
        windowContainer.removeView(fishEyeView);
        // The fish-eye view is rebuilt when it belongs to another window, and otherwise re-added
        // as is.
        if (!fishEyeView.getPlayer().equals(windows[multiWinLayout.getSelectedId()])) {
            addSwitchFishEyeView();
        } else {
            windowContainer.addView(fishEyeView);
        }
        // The saved lens mode is restored only when the play state is 0.
        if (windows[multiWinLayout.getSelectedId()].getPlayState() == 0) {
            if (windows[multiWinLayout.getSelectedId()].isFishEyeMode()) {
                fishEyeView.selectFishEye();
            } else if (windows[multiWinLayout.getSelectedId()].isPanoramaMode()) {
                fishEyeView.selectPanorama();
            }
        }
        // In landscape the view is anchored to the bottom-start corner at its own size.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM);
            fishEyeView.setLayoutParams(params);
        }
    }

    @Override
    public boolean isStorageReady() {
        // Non-cloud devices, or a cloud device without a player, count as ready. For cloud
        // devices, state 1 means ready; -2 and 2 mean still loading; any other value means no
        // card.
        if (CacheUtils.isCloudDevice(devTypes[0])) {
            CloudSessionHelper[] players = playerArray;
            if (players.length > 0 && players[0] != null) {
                int sdCardState = players[0].getSdCardState();
                if (sdCardState != -2) {
                    if (sdCardState == 1) {
                        return true;
                    }
                    if (sdCardState != 2) {
                        Toast.makeText(MyApplication.getContext(), FunSDK.TS("No_SDcard"), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                Toast.makeText(MyApplication.getContext(), FunSDK.TS("wait_SD_card_load"), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    public final void updateAbilityButtons(String devId, int channel) {
        if (devId != null && devId.length() != 0) {
            int secondBit = 0;
            int ability = FunSDK.GetDSSAbility(devId, 0);
            int firstBit = 0;
            // 从高位向低位查找能力位，取第二个置位的位
            for (int bit = 7; bit >= 0; bit--) {
                if (firstBit == 0 && (1 << bit & ability) != 0) {
                    firstBit = bit;
                } else if ((1 << bit & ability) != 0) {
                    secondBit = bit;
                    break;
                }
            }
            btnAnchorLeft.setNormalBg(resolutionIcons[secondBit]);
            btnAnchorLeft.setSelectedBg(R.drawable.hd);
            btnAnchorRight.setNormalBg(resolutionIcons[secondBit]);
            btnAnchorRight.setSelectedBg(R.drawable.hd);
            btnAnchorRight.invalidate();
        }
    }

    public final void showDeviceLoginDialog(int type, Message message) {
        // Type 2 asks for the device password and type 1 shows the user-exit title. Any other type
        // has no title.
        String title = type == 2 ? FunSDK.TS("input_device_psd") : type == 1 ? FunSDK.TS("TR_Dlg_User_Exit_Title") : "";
        DialogHelper.showPasswordErrorDialog(AppContext.get(), DataCenter.getInstance().getDeviceInfo(deviceIds[0]), message.what, title, type, true, result -> {
            CloudSessionHelper[] players = playerArray;
            // Login restarts only while the first player is still bound to closeCallback.
            if (players != null && players.length > 0 && players[0] != null && players[0].isBoundTo(closeCallback)) {
                playerArray[0].restartLogin(this);
            }
        }, displayMode == 4);
    }
}
