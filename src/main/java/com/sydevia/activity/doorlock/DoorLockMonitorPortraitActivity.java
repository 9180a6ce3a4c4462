package com.sydevia.activity.doorlock;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.Mps.XPMS_SEARCH_ALARMINFO_REQ;
import com.lib.MsgContent;
import com.lib.sdk.bean.CameraParamExBean;
import com.lib.sdk.bean.FishEyePlatformBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.WifiRouteInfo;
import com.lib.sdk.bean.alarm.AlarmGroup;
import com.lib.sdk.bean.alarm.AlarmInfo;
import com.lib.sdk.bean.doorlock.DoorLockAdded;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.controls.BatteryView;
import com.ui.controls.ButtonCheck;
import com.ui.controls.RippleButton;
import com.ui.controls.XTitleBar;
import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.entity.CallRecordNew;
import com.xm.device.idr.entity.IDRStateResult;
import com.xm.device.idr.entity.SDStorage;
import com.xm.device.idr.entity.StorageInfo;
import com.xmgl.vrsoft.VRSoftGLView;
import com.sydevia.MainActivity;
import com.sydevia.activity.DeviceMediaActivity;
import com.sydevia.activity.adddevice.SearchDevApActivity;
import com.sydevia.activity.alarm.MessageNotificationActivity;
import com.sydevia.activity.alarm.view.AlarmPicShowActivity;
import com.sydevia.activity.cloud.view.CloudWebActivity;
import com.sydevia.activity.cloud.view.OldCloudWebActivity;
import com.sydevia.activity.cloud_store.CloudMemberData;
import com.sydevia.activity.playback.CloudPlayBackPortraitActivity;
import com.sydevia.activity.playback.PlayBackPortraitActivity;
import com.sydevia.data.MessageEvent;
import com.sydevia.devset.DevSettingActivity;
import com.sydevia.devset.doorlock.menu.DoorLockPortraitFragment;
import com.sydevia.devset.idr.IDRMainSetActivity;
import com.sydevia.devset.peephole.PeepholeMainSetActivity;
import com.sydevia.dialog.NumberPickDialog;
import com.sydevia.upload.UploadManager;
import com.sydevia.widget.ArrowView;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.RingProgressView;
import com.sydevia.widget.TipView;

import app.base.BaseActivity;
import app.base.ErrorMessageHelper;
import app.base.PermissionCheckActivity;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.codec.ByteCodec;
import app.device.idr.db.helper.CallRecordDao;
import app.sdk.device.helper.session.CloudSessionHelper;
import app.device.idr.session.DeviceStateMonitor;
import app.sdk.device.manager.cache.CacheUtils;
import app.device.idr.cloud.util.CloudLogUtils;
import app.main.cloud.storage.callback.MonitorCallback;
import app.main.cloud.storage.download.CloudDownloader;
import app.dialog.CalendarDialog;
import app.dialog.DialogHelper;
import app.main.light.DoubleLightBoxController;
import app.main.light.DoubleLightController;
import app.main.light.MusicLightController;
import app.core.channel.OnChannelChangeListener;
import app.core.channel.OnChannelSelectListener;
import app.main.light.WhiteLightController;
import app.core.listener.ChannelCallback;
import app.core.listener.ControlCallback;
import app.core.listener.DataCallback;
import app.main.listener.DevicePasswordCallback;
import app.core.listener.FileActionListener;
import app.core.listener.FishEyeFrameListener;
import app.core.listener.OnDeviceEventListener;
import app.core.listener.OnViewModeListener;
import app.alarm.push.ChannelManager;
import app.alarm.push.DeviceConfigDispatcher;
import app.alarm.push.DeviceEventBus;
import app.alarm.push.DeviceStatus;
import app.core.manager.channel.ChannelInfoManager;
import app.core.manager.channel.OnDetectionResultCallback;
import app.core.popup.MonitorPopupMenu;
import app.misc.DewarpWhitelist;
import app.misc.FeatureFlags;
import app.misc.FileUtils2;
import app.misc.FishEyeFrameCache;
import app.misc.ImageLoader;
import app.misc.PasswordUtils;
import app.misc.ShareHelper;
import app.playback.AbstractVideoPlayer;
import app.main.player.RetryPassEvent;
import app.core.player.window.PlayWindow;
import app.main.window.view.PlayWindowInfo;
import com.tbruyelle.rxpermissions2.Permission;
import app.runtime.context.AppContext;
import app.media.frame.FrameWrapper;
import app.media.PlayerInfo;
import app.media.frame.StreamType;
import app.widget.dialog.loading.LoadingDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The many listener interfaces let PlayWindow, MultiWinLayout, the popup menu, the dialogs and the
 * cloud downloader call back into this one activity; several of those callbacks have empty bodies
 * near the end of the class.
 */
public class DoorLockMonitorPortraitActivity extends PermissionCheckActivity implements
        ButtonCheck.OnButtonCheckListener, MultiWinLayout.OnWindowChangeListener, OnDeviceEventListener, AdapterView.OnItemSelectedListener, DataCallback, OnViewModeListener
        , ChannelCallback, CompoundButton.OnCheckedChangeListener, OnChannelChangeListener, OnChannelSelectListener, FishEyeFrameListener
        , FileActionListener, ControlCallback, MonitorCallback {
    /**
     * One PlayWindow per slot, sized to windowCount when initPlayers runs; nearly every handler
     * indexes it with windowLayout.getSelectedId(), so the selected id must stay below its length.
     */
    public PlayWindow[] channelViews;
    public MultiWinLayout windowLayout;
    public ButtonCheck voiceButton;
    public ButtonCheck typeButton;
    public RingProgressView recordProgress;
    public ButtonCheck corridorButton;
    public XTitleBar titleBar;
    public TextView noticeText;
    public ImageView noticeImage;
    public LinearLayout noticeLayout;
    public String noticePath;
    /**
     * Parallel to devTypes and filled from intent extras; index i describes window i, and many
     * paths (wake-up, SD status, battery, video scale) look only at index 0 as the primary device.
     */
    public String[] devIds;
    public int[] devTypes;
    public MonitorPopupMenu popupMenu;
    /**
     * Controller for the on-screen control bar; callers pair setAutoHide with show so the bar
     * stays up in four-window or hold-to-talk mode and auto-hides otherwise.
     */
    public ChannelManager playController;
    public FishEyePlatformBean fishEyePlatform;
    /**
     * A single parser reused for several config replies; getObj returns whatever the latest
     * getDataObj parsed, so each read must directly follow its own getDataObj call.
     */
    public HandleConfigData<Object> configData;
    public SystemFunctionBean lowLuxFunction;
    public CameraParamExBean cameraParam;
    public TextView networkSpeedText;
    public TextView storageText;
    /**
     * Stays null until switchMonitorType first runs, then maps device id to true when that device
     * was on stream type 0; updateLightStates uses the null case to fall back to
     * getDefaultStreamType.
     */
    public Map<String, Boolean> lightStateMap;
    public NetworkChangeReceiver networkReceiver;
    /**
     * Parallel to channelViews; players[0] is the session used for wake-up, SD status and battery
     * state, whatever window is selected.
     */
    public CloudSessionHelper[] players;
    /**
     * When non-null, initPlayers passes one handle per window into PlayWindow; it is set to null
     * after each use in onActivityCreated and onNewIntent so later rebuilds create fresh windows.
     */
    public int[] reviewHandles;
    public BatteryView batteryView;
    public ImageView chargingIcon;
    public NumberPickDialog numberPickDialog;
    public DoorLockPortraitFragment doorLockFragment;
    public TipView tipView;
    public ButtonCheck playBackButton;
    public ButtonCheck captureButton;
    public CloudDownloader cloudDownloader;
    public WindowManager.LayoutParams windowParams;
    /**
     * Makes the CHECK_UPGRADE reply reach DeviceConfigDispatcher only once per activity instance.
     */
    public boolean cloudRequested;
    /**
     * Either 1 or 4; it is the loop bound in pauseOtherWindows, stopOtherPlayers and
     * updateLightStates and picks the VR double-tap setting.
     */
    public int windowCount = 1;
    /**
     * 0 means nothing to share, 1 marks a snapshot (shared with shareFile) and 2 a recording
     * (shared with shareVideo) when the notice banner is tapped.
     */
    public int noticeType = 0;
    /**
     * Created on the main thread with the activity, so hideNoticeTask and the network receiver's
     * work both run on the UI thread.
     */
    public final Handler handler = new Handler();
    public boolean showNetworkSpeed = false;
    public String fromActivity = null;
    public Map<String, SystemFunctionBean> systemFunctionMap = new HashMap<>();
    public Map<String, DoorLockAdded> doorLockMap = new HashMap<>();
    /**
     * Kept apart from handler so removeCallbacksAndMessages(null) here cancels only the 60-second
     * talk reminder; it is cleared on stop, destroy, new intent and when talk ends.
     */
    public Handler delayHandler = new Handler();
    /**
     * Stays -1 until the first connectivity broadcast, then holds the ConnectivityManager network
     * type; onMediaResult compares it with 0 for the mobile-network tip.
     */
    public int networkType = -1;
    /**
     * Accumulates alarm records across the chained MPS_SEARCH_ALARM pages for one day and goes
     * back to null once the detail page opens.
     */
    public AlarmGroup alarmGroup = null;
    /**
     * Holds the new plain password per device until the ModifyPassword reply arrives, when the
     * DEV_SET_CONFIG success branch saves it locally.
     */
    public HashMap<String, String> passwordMap = new HashMap<>();

    /**
     * Callback for the first wake-up attempt and for retries after showWakeDialog; finishWakeUp
     * runs first in both outcomes so the wake-up dialog is dismissed.
     */
    public CallBack playCallBack = new CallBack() {
        @Override
        public void onError(Message msg, MsgContent ex) {
            players[0].finishWakeUp();
            int arg1 = msg.arg1;
            // Codes -11301 and -11318 go to the password dialog (type 2) and -11302 to dialog type
            // 1; any other code on a door-lock type shows a toast and closes the screen, while
            // other device types ignore it.
            if (arg1 != -11301 && arg1 != -11318) {
                if (arg1 == -11302) {
                    showWakeDialog(1, msg);
                    return;
                }
                if (CacheUtils.isDoorLockType(devTypes[0])) {   // 休眠后不能唤醒
                    Toast.makeText(getApplicationContext(), FunSDK.TS("Wake_DoorBell_Failed"), Toast.LENGTH_SHORT).show();
                    finish();
                }
                return;
            }
            // Session无效 需要输入设备密码
            showWakeDialog(2, msg);
        }

        @Override
        public void onSuccess(Object result) {
            // The order matters: attaching liveCallBack first lets the battery and SD state
            // arrive, then the light controllers and stream are restored, then the low-lux
            // capability is queried.
            players[0].setStatusListener(liveCallBack);
            players[0].finishWakeUp();
            restoreLightModes();
            requestLowLuxConfig();
        }

        @Override
        public void onFail(int errorCode) {
        }

        @Override
        public void onStartWakeUp() {
        }
    };

    /**
     * Gets the storage list requested when liveCallBack sees sdState 1 and shows the size text;
     * the device ability "StorageSpaceUsePercent" equal to 1 passes true to SDStorage.getSize.
     */
    public CallBack<List<StorageInfo>> storageCallBack = new CallBack<List<StorageInfo>>() {
        @Override
        public void onSuccess(List<StorageInfo> result) {
            boolean useUsedSize = FunSDK.GetDevAbility(getDevId(), "PreviewFunction/StorageSpaceUsePercent") == 1;
            storageText.setText(SDStorage.getSize(result, useUsedSize));
            storageText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onError(Message msg, MsgContent ex) {
        }

        @Override
        public void onFail(int errorCode) {
        }

        @Override
        public void onStartWakeUp() {
        }
    };

    /**
     * Device state listener attached to players[0] after a successful wake-up, a reused session or
     * a retry-password event.
     */
    public DeviceStateMonitor.OnStateListener liveCallBack = new DeviceStateMonitor.OnStateListener() {
        // Per-listener flag so the low-battery toast shows at most once while this listener
        // instance lives.
        public boolean lowPowerNotified = false;

        @Override
        public void onStateChanged(int sdState, int chargeState, int extra, int battery) {
            // sdState -2 hides the SD text, -1 or 0 shows "no_sd", 1 starts an async storage query
            // answered by storageCallBack, and 2 shows "loading"; other values leave the text as
            // it was.
            if (sdState == -2) {    // 休眠
                storageText.setVisibility(View.GONE);
            } else if (sdState == -1 || sdState == 0) {
                storageText.setVisibility(View.VISIBLE);
                storageText.setText(FunSDK.TS("no_sd"));
            } else if (sdState == 1) {
                players[0].requestStorageInfo(storageCallBack);
            } else if (sdState == 2) {
                storageText.setText(FunSDK.TS("loading"));
            }

            // A chargeState of 3 leaves the battery view, percent and charging icon untouched.
            if (chargeState == 3) {
                return;
            }

            if (batteryView.getVisibility() != View.VISIBLE) {
                batteryView.setVisibility(View.VISIBLE);
            }

            boolean isCharging = chargeState == 1;
            batteryView.setCharging(isCharging);
            batteryView.setPercent(battery);

            // For example battery 15 with chargeState 0 passes every test and shows the toast if
            // CacheUtils allows it for this device; battery -1 fails the lower bound, and charging
            // at 10 fails the first test.
            if (!isCharging && battery <= 20 && battery >= 0 && !lowPowerNotified) {   // 低电量提醒
                BaseActivity activity = DoorLockMonitorPortraitActivity.this;
                if (CacheUtils.shouldNotifyLowPower(activity, activity.getDevId())) {
                    lowPowerNotified = true;
                    Toast.makeText(DoorLockMonitorPortraitActivity.this, FunSDK.TS("Door_Bell_Low_Electric"), Toast.LENGTH_LONG).show();
                }
            }
            chargingIcon.setVisibility(isCharging ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Callback for wake checks on restart and after the network reconnects; unlike playCallBack
     * its success path does not request the low-lux config.
     */
    public CallBack wakeUpCallBack = new CallBack<Boolean>() {
        @Override
        public void onSuccess(Boolean result) {
            // A false result means the device did not wake, so nothing is attached or restored.
            if (result) {
                players[0].setStatusListener(liveCallBack);
                players[0].finishWakeUp();
                restoreLightModes();
            }
        }

        @Override
        public void onError(Message msg, MsgContent ex) {
            players[0].finishWakeUp();
            int arg1 = msg.arg1;
            // Same error mapping as playCallBack, but with the "Wake_Up_DoorBell" message for
            // door-lock types.
            if (arg1 != -11301 && arg1 != -11318) {
                if (arg1 == -11302) {
                    showWakeDialog(1, msg);
                    return;
                }
                if (CacheUtils.isDoorLockType(devTypes[0])) {   // 休眠后不能唤醒
                    Toast.makeText(getApplicationContext(), FunSDK.TS("Wake_Up_DoorBell"), Toast.LENGTH_SHORT).show();
                    finish();
                }
                return;
            }
            showWakeDialog(2, msg);
        }

        @Override
        public void onFail(int errorCode) {
            // errorCode 3 is the only value handled: it returns to MainActivity and closes this
            // screen; other codes are ignored.
            if (errorCode == 3) {
                Toast.makeText(DoorLockMonitorPortraitActivity.this, FunSDK.TS("DEV_SLEEP_AND_CAN_NOT_WAKE_UP"), Toast.LENGTH_LONG).show();
                openPage(MainActivity.class);
                finish();
            }
        }

        @Override
        public void onStartWakeUp() {
        }
    };

    // 按住对讲
    public View.OnTouchListener talkTouchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            try {
                // The permission check runs on every touch event; without RECORD_AUDIO the ripple
                // stops and false is returned, so the touch is not consumed and no talk starts.
                if (!checkPermissions(FunSDK.TS("No_Permission_RECORD_AUDIO"), new String[]{"android.permission.RECORD_AUDIO"})) {
                    ((RippleButton) view).stopRipple();
                    return false;
                }
                // Two modes: on a door-lock type that supports talk, each press toggles two-way
                // talk on or off; otherwise press-and-hold runs one-way talk, started here and
                // stopped on release.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    playController.setAutoHide(false);
                    playController.show();
                    if (CacheUtils.isDoorLockType(devTypes[windowLayout.getSelectedId()])
                            && CacheUtils.isSupportTalk(DoorLockMonitorPortraitActivity.this, getDevId())) {
                        // Starting two-way talk turns the speaker value on, enables talk and
                        // starts the ripple; setUpGestureEnable(false) keeps the release from
                        // ending the ripple.
                        if (!channelViews[windowLayout.getSelectedId()].isTalking()) {
                            Log.d("dev--------       ", "\u53cc\u5411\u5bf9\u8bb2\u5f00\u542f");
                            voiceButton.setBtnValue(1);
                            channelViews[windowLayout.getSelectedId()].setTalkEnabled(true);
                            ((RippleButton) view).setUpGestureEnable(false);
                            ((RippleButton) view).startRipple();
                            channelViews[windowLayout.getSelectedId()].setTalkState(true);
                        } else {
                            // With sound on only the outgoing talk stops (stopTalkSending), so
                            // playback audio continues; with sound off the whole talk session
                            // stops.
                            if (channelViews[windowLayout.getSelectedId()].isSoundOn()) {
                                channelViews[windowLayout.getSelectedId()].stopTalkSending();
                            } else {
                                channelViews[windowLayout.getSelectedId()].stopTalk();
                            }
                            // Drops the pending 60-second power reminder posted when talk
                            // connected.
                            delayHandler.removeCallbacksAndMessages(null);
                            Log.d("dev--------       ", "\u53cc\u5411\u5bf9\u8bb2\u5173\u95ed");
                            ((RippleButton) view).stopRipple();
                            channelViews[windowLayout.getSelectedId()].setTalkState(false);
                        }
                    } else {
                        // One-way talk sets the voice button to 0, showing the speaker off while
                        // the user holds the button.
                        channelViews[windowLayout.getSelectedId()].startTalk();
                        Log.d("dev--------       ", "\u5355\u5411\u5bf9\u8bb2\u5f00\u542f");
                        voiceButton.setBtnValue(0);
                    }
                } else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                        && (!CacheUtils.isDoorLockType(devTypes[windowLayout.getSelectedId()])
                        || !CacheUtils.isSupportTalk(DoorLockMonitorPortraitActivity.this, getDevId()))) {
                    Log.d("dev--------       ", "\u5355\u5411\u5bf9\u8bb2\u5173\u95ed");
                    playController.setAutoHide(true);
                    playController.show();
                    channelViews[windowLayout.getSelectedId()].stopTalk();
                    channelViews[windowLayout.getSelectedId()].setTalkState(false);
                    // After one-way talk the speaker is reopened and the voice button shows it on
                    // again.
                    channelViews[windowLayout.getSelectedId()].openSound();
                    voiceButton.setBtnValue(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning true on ACTION_DOWN is what makes the view receive the later UP and CANCEL
            // events handled above.
            return true;
        }
    };

    public Runnable hideNoticeTask = new Runnable() {
        @Override
        public void run() {
            noticeLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Expects ex.str with exactly two ";"-separated parts and reads the number after "=" in the
     * second; for example "a;b=2048" shows formatBytes(2048) followed by "/S" on the window whose
     * sender id matches.
     */
    @Override
    public void onSpeedUpdate(Message msg, MsgContent ex) {
        if (showNetworkSpeed) {
            for (PlayWindow v : channelViews) {
                if (ex.sender == v.getSenderId()) {
                    String[] key = ex.str.split(";");
                    if (key.length == 2) {
                        String str = key[1].substring(key[1].indexOf("=") + 1, key[1].length());
                        networkSpeedText.setText(FileUtils2.formatBytes(Long.parseLong(str)) + "/S");
                    }
                }
            }
        }
    }

    /**
     * Stops every active window except id; onStop passes -1 so that no window is spared.
     */
    public final void pauseOtherWindows(int id) {
        for (int i = 0; i < windowCount; i++) {
            if (id != i) {
                channelViews[i].stopPlay();
            }
        }
    }

    @Override
    public void showNumberPicker(int defaultIndex, int type, boolean timeOrMouth) {
        // isAdded prevents showing the dialog fragment twice; setRange runs after show on the same
        // instance.
        if (!numberPickDialog.isAdded()) {
            numberPickDialog.show(getSupportFragmentManager(), "mNumberPickDialog");
            numberPickDialog.setRange(defaultIndex, type, timeOrMouth);
        }
    }

    /**
     * Creates the fragment once and reuses it; showing replaces R.id.fragment_container, and
     * hiding removes it only when a fragment with that tag is attached.
     */
    public final void showDoorLockFragment(String devId, int devType, boolean show) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (doorLockFragment == null) {
            doorLockFragment = DoorLockPortraitFragment.newInstance(true);
        }

        if (show) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.quick_left_in, R.anim.quick_left_out);
            transaction.replace(R.id.fragment_container, doorLockFragment, DoorLockPortraitFragment.class.getName());
            // commitAllowingStateLoss lets this run from async SDK replies even after state was
            // saved, where a plain commit would throw.
            transaction.commitAllowingStateLoss();
            // Needs doorLockMap to hold devId with at least one DoorLockID; the callers put or
            // check the entry before passing show as true.
            doorLockFragment.setDoorlockInfo(devId, doorLockMap.get(devId).DoorLockID.get(0), devType);
        } else if (!show && fragmentManager.findFragmentByTag(DoorLockPortraitFragment.class.getName()) != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.quick_left_in, R.anim.quick_left_out);
            transaction.remove(doorLockFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onDeviceEvent(String devId, int cameraResult, int networkResult, int frameBufferResult) {
        // Stops the recording ring when the selected window is in a non-zero play state and is not
        // actively recording to a file.
        if (channelViews[windowLayout.getSelectedId()].getPlayState() != 0 && (channelViews[windowLayout.getSelectedId()].getRecordFilePath() == null || !channelViews[windowLayout.getSelectedId()].isRecording())) {
            recordProgress.stopProgress();
        }
    }

    /**
     * isMessage is true for door-lock net types and opens the message list, otherwise the alarm
     * picture page; a null date means nothing was found and only a toast appears.
     */
    public void openAlarmDetail(String date, boolean isMessage) {
        LoadingDialog.getInstance(this).dismiss();
        if (date != null) {
            if (isMessage) {
                Intent intent = new Intent(this, MessageNotificationActivity.class);
                intent.putExtra("time", date);
                intent.putExtra("devId", devIds[windowLayout.getSelectedId()]);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, AlarmPicShowActivity.class);
                intent.putExtra("time", date);
                intent.putExtra("devId", devIds[windowLayout.getSelectedId()]);
                startActivity(intent);
            }
        } else {
            Toast.makeText(this, FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Click dispatcher keyed by view id for the notice banner, record ring, popup menu entries and
     * tip view.
     */
    @Override
    public void onResultCode(int resultCode) {
        switch (resultCode) {
            case R.id.ll_show_notice_message:
                if (noticeType == 1) {
                    ShareHelper.getInstance(this).shareFile(noticePath);
                }
                if (noticeType == 2) {
                    ShareHelper.getInstance(this).shareVideo(noticePath);
                }
                break;
            case R.id.monitor_montage: // 是否录像
                toggleRecording();
                break;
            case R.id.popup_album: // 相册
                // The SD gate returns before popupMenu.dismiss, so the menu stays open when the
                // card is missing or loading.
                if (!canUseSdCard()) {
                    return;
                }
                openPage(DeviceMediaActivity.class);
                popupMenu.dismiss();
                break;
            case R.id.popup_cancel: // 取消
                popupMenu.dismiss();
                break;
            case R.id.popup_cloud: { // 云盘服务
                cloudDownloader.startCloudDownload(this, devIds[windowLayout.getSelectedId()], 1, -1);
                popupMenu.dismiss();
                break;
            }
            case R.id.popup_record: { // 录像回放
                if (!canUseSdCard()) {
                    return;
                }
                Intent intent = new Intent(this, PlayBackPortraitActivity.class);
                intent.putExtra("devId", devIds[windowLayout.getSelectedId()]);
                intent.putExtra("devType", devTypes[windowLayout.getSelectedId()]);
                intent.putExtra("is_activity_destroy_sleep_dev", false);
                startActivity(intent);
                popupMenu.dismiss();
                break;
            }
            // Marks the 4G tip as ignored for the selected window's device so onMediaResult stops
            // showing it.
            case R.id.tip_view:
            case R.id.tip_view_src: {
                DeviceEventBus.getInstance().ignoreTip(channelViews[windowLayout.getSelectedId()].getDeviceId());
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onWindowModeChanged(int arrowType, boolean isMainScreen) {
        // Leaving the main screen switches to four windows, keeps the control bar up and starts
        // streams on every window except arrowType; returning to the main screen pauses the others
        // with togglePause.
        if (!isMainScreen) {    // 四分屏
            windowCount = 4;
            playController.setAutoHide(false);
            playController.show();
            updateLightStates(arrowType);
        } else {
            playController.setAutoHide(true);
            playController.show();
            stopOtherPlayers(arrowType);
        }
    }

    @Override
    public boolean onWindowTouch(View v, MotionEvent e, boolean captured) {
        // Not captured means single-window mode: a video scale of 0 gives a square view, otherwise
        // height = width / scale, e.g. 1080 / 1.5 = 720.
        if (!captured) {    // 单窗口
            windowCount = 1;
            if (getVideoScale() == 0) {
                channelViews[windowLayout.getSelectedId()].setViewSize(screenWidth, screenWidth);
            } else {
                channelViews[windowLayout.getSelectedId()].setViewSize(screenWidth, (int) (screenWidth / channelViews[windowLayout.getSelectedId()].getScaleValue()));
            }
            DataCenter.getInstance().setCurrentDevId(devIds[windowLayout.getSelectedId()]);
        } else {    // 四窗口
            // Four-window mode halves the width, e.g. 1080 becomes 540 x 540 when square, or 540 x
            // 360 at scale 1.5; it resizes only the selected window.
            windowCount = 4;
            for (int i = 0; i < 4; i++) {
                if (getVideoScale() == 0) {
                    channelViews[windowLayout.getSelectedId()].setViewSize(screenWidth / 2, screenWidth / 2);
                } else {
                    channelViews[windowLayout.getSelectedId()].setViewSize(screenWidth / 2, (int) (screenWidth / (channelViews[windowLayout.getSelectedId()].getScaleValue() * 2.0F)));
                }
            }
        }
        // Returning false leaves the touch for the layout's own handling.
        return false;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Every negative result first hides the session loading view; config read errors other
        // than -11301 and -11318 go to ErrorMessageHelper, and a failed ModifyPassword marks the
        // matching windows lost instead of showing the save-failed toast.
        if (msg.arg1 < 0) {
            getSessionHelper().hide();
            if (msg.what == EUIMSG.DEV_GET_CONFIG && msg.arg1 != -11301 && msg.arg1 != -11318) {
                ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, ex.str, false);
                Log.e("\u9884\u89c8\u62a5\u9519", "msg.what:" + msg.what + "  msg.arg1:" + msg.arg1 + "  ex.str:" + ex.str);
                return 0;
            }
            if (msg.what == EUIMSG.DEV_SET_CONFIG) {
                // 修改用户密码
                if ("ModifyPassword".equals(ex.str)) {
                    // changePassword sends devId.hashCode() as the seq, which is how the device is
                    // found again from ex.seq here.
                    SDBDeviceInfo devInfo = DataCenter.getInstance().findDeviceInfoByHash(ex.seq);
                    for (PlayWindow view : channelViews) {
                        if (view.getDeviceId() != null && view.getDeviceId().equals(devInfo.getSN())) {
                            view.setStateLost();
                        }
                    }
                    return 0;
                }
                Toast.makeText(getApplicationContext(), FunSDK.TS("Save_Failed"), Toast.LENGTH_SHORT).show();
            }
            return 0;
        }

        switch (msg.what) {
            case EUIMSG.CHECK_UPGRADE: {
                // Only the first CHECK_UPGRADE reply is dispatched; later ones are dropped while
                // cloudRequested stays true.
                if (!cloudRequested) {
                    cloudRequested = true;
                    DeviceConfigDispatcher.getInstance().dispatchMessage(this, msg, ex);
                }
                break;
            }
            case EUIMSG.DEV_CMD: {
                // onMediaResult sends this command with the window's sender id as seq, so ex.seq
                // picks the window; storing 1 or -1 makes the stored value non-zero, which stops
                // onMediaResult from asking again.
                if ("FishEyePlatform".equals(ex.str)) {
                    if (ex.pData != null) {
                        HandleConfigData fishEye = new HandleConfigData<>();
                        if (fishEye.getDataObj(ByteCodec.decodeUtf8Text(ex.pData), FishEyePlatformBean.class)
                                && (fishEyePlatform = (FishEyePlatformBean) fishEye.getObj()) != null) {
                            for (PlayWindow v : channelViews) {
                                if (ex.seq == v.getSenderId()) {
                                    if (fishEyePlatform.LedAbility == 1) {
                                        SharedPrefsHelper.getInstance(getApplication()).putInt(v.getDeviceId() + "_LedAbility", 1);
                                    } else {
                                        SharedPrefsHelper.getInstance(getApplication()).putInt(v.getDeviceId() + "_LedAbility", -1);
                                    }
                                }
                            }
                        }
                    }
                } else if ("NetWork.PMS".equals(ex.str)) {
                    // Parses a SystemFunctionBean and stores 1 or 0 under "is_low_lux" plus the
                    // device id; only when low-lux mode is supported is Camera.ParamEx fetched
                    // next.
                    if (ex.pData != null) {
                        if (configData.getDataObj(ByteCodec.decodeUtf8Text(ex.pData), SystemFunctionBean.class)) {
                            lowLuxFunction = (SystemFunctionBean) configData.getObj();
                            if (lowLuxFunction.OtherFunction.SupportLowLuxMode) {
                                SharedPrefsHelper.getInstance(this).putInt("is_low_lux" + getDevId(), 1);
                                FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "Camera.ParamEx", 1024, -1, 5000, 0);
                            } else {
                                SharedPrefsHelper.getInstance(this).putInt("is_low_lux" + getDevId(), 0);
                            }
                        }
                    } else {
                        Toast.makeText(this, FunSDK.TS("get_config_f"), Toast.LENGTH_LONG).show();
                    }
                } else if ("WifiRouteInfo".equals(ex.str) && ex.pData != null) {
                    HandleConfigData handleConfigData = new HandleConfigData<>();
                    if (handleConfigData.getDataObj(ByteCodec.decodeUtf8Text(ex.pData), WifiRouteInfo.class)) {
                        WifiRouteInfo info = (WifiRouteInfo) handleConfigData.getObj();
                        // Signal bands: 80 and up strong, 60–79 general, 40–59 weak, 5–39 very
                        // weak, below 5 none; e.g. 65 selects device_wifi_general. Nothing changes
                        // when the WLAN status is off.
                        if (info.isWlanStatus()) {
                            int strong;
                            if (info.getSignalLevel() >= 80) {
                                strong = R.drawable.device_wifi_strong;
                            } else if (info.getSignalLevel() >= 60) {
                                strong = R.drawable.device_wifi_general;
                            } else if (info.getSignalLevel() >= 40) {
                                strong = R.drawable.device_wifi_weak;
                            } else if (info.getSignalLevel() >= 5) {
                                strong = R.drawable.device_wifi_weak_more;
                            } else {
                                strong = R.drawable.device_wifi_none;
                            }
                            for (PlayWindow v : channelViews) {
                                if (ex.seq == v.getSenderId()) {
                                    v.setWiFiSignalIcon(strong);
                                }
                            }
                        }
                    }
                }
                break;
            }
            // Reply to searchAlarmInfo; ex.arg3 is the number of records in pData, and a count of
            // zero or less ends the chain of day queries.
            case EUIMSG.MPS_SEARCH_ALARM: {    // 查询报警信息回调
                try {
                    if (ex.arg3 <= 0) { // 没有返回信息
                        if (alarmGroup != null) {
                            List<AlarmInfo> infos = collectAlarmInfo();
                            DataCenter.getInstance().setAlarmInfos(infos);
                            openAlarmDetail(alarmGroup.getDate(), CacheUtils.isDoorLockType(DataCenter.getInstance().getDeviceNetType(devIds[windowLayout.getSelectedId()])));
                            alarmGroup = null;
                        } else {
                            openAlarmDetail(null, false);
                        }
                        return 0;
                    }

                    // Records are consecutive C strings in pData; pos[0] returns the offset after
                    // each one, which becomes the start of the next read.
                    int[] pos = {0};
                    String date = "";
                    AlarmInfo info = null;
                    int off = 0;
                    for (int i = 0; i < ex.arg3; i++) {
                        String jsonStr = ByteCodec.readCString(ex.pData, off, pos);
                        off = pos[0];
                        info = new AlarmInfo();
                        // Each record is tried as-is and again with a leading "{", so records
                        // whose opening brace is missing still parse.
                        if (info.onParse(jsonStr) || info.onParse("{" + jsonStr)) {
                            if (info.getExtInfo() != null) {
                                String userData = info.getExtUserData();
                                // Records carrying extension user data are left out of the group.
                                if (userData != null && userData.length() > 0) {
                                    continue;
                                }
                            }

                            // Keeps the date part before the space; the group takes the date of
                            // the first record that is kept.
                            if (CommonUtils.isValidDateTime(info.getStartTime()) && info.getStartTime().split(" ").length > 0) {
                                date = info.getStartTime().split(" ")[0];
                            }

                            if (alarmGroup == null) {
                                alarmGroup = new AlarmGroup();
                                alarmGroup.setDate(date);
                            }
                            alarmGroup.getInfoList().add(info);
                        }
                    }

                    // info is the last record read, kept or skipped, and its start time drives the
                    // next page.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date dr = simpleDateFormat.parse(info.getStartTime());
                        Calendar startTime = Calendar.getInstance();
                        startTime.setTime(dr);
                        // Pages backwards through the day: the next query runs from midnight to
                        // one second before the last record, e.g. a last record at 14:30:05 leads
                        // to 00:00:00–14:30:04 of the same day.
                        startTime.add(Calendar.SECOND, -1);

                        Calendar endTime = Calendar.getInstance();
                        endTime.setTime(dr);
                        endTime.set(Calendar.HOUR_OF_DAY, 0);
                        endTime.set(Calendar.MINUTE, 0);
                        endTime.set(Calendar.SECOND, 0);

                        // 当天还有更早的消息，继续向前查询
                        if (startTime.getTimeInMillis() > endTime.getTimeInMillis()) {
                            // Passes ex.seq on, which searchAlarmInfo set to the channel, so every
                            // page queries the same channel.
                            searchAlarmInfo(endTime, startTime, ex.seq);
                        } else if (alarmGroup != null) {
                            List<AlarmInfo> infos = collectAlarmInfo();
                            DataCenter.getInstance().setAlarmInfos(infos);
                            openAlarmDetail(alarmGroup.getDate(), CacheUtils.isDoorLockType(DataCenter.getInstance().getDeviceNetType(devIds[windowLayout.getSelectedId()])));
                            alarmGroup = null;
                        }
                    } catch (ParseException e) {
                        // A start time that does not match "yyyy-MM-dd HH:mm:ss" ends the search
                        // with an empty list.
                        Log.e("dbg", "\u67e5\u8be2\u62a5\u8b66\u6d88\u606f\u65f6\uff0c\u670d\u52a1\u5668\u8fd4\u56de\u7684\u65f6\u95f4\u683c\u5f0f\u4e0d\u5bf9");
                        e.printStackTrace();
                        openAlarmDetail(null, false); //跳转无内容的列表
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    openAlarmDetail(null, false); //跳转无内容的列表
                }
                break;
            }
            case EUIMSG.DEV_GET_CONFIG: {
                // The dispatcher sees every config reply first; the branches below then handle the
                // names this screen uses.
                DeviceConfigDispatcher.getInstance().parseConfig(configData, ex);
                if ("Camera.ParamEx".equals(ex.str)) {
                    if (ex.pData != null && configData.getDataObj(ByteCodec.decodeUtf8Text(ex.pData), CameraParamExBean.class)) {
                        cameraParam = (CameraParamExBean) configData.getObj();
                    }
                } else if ("SystemInfo".equals(ex.str)) {
                    if (ex.pData != null && configData.getDataObj(ByteCodec.decodeUtf8Text(ex.pData), SystemInfoBean.class)) {
                        SystemInfoBean info = (SystemInfoBean) configData.getObj();
                        for (PlayWindow view : channelViews) {
                            if (ex.seq == view.getSenderId()) {
                                DataCenter.getInstance().getSystemInfos().put(view.getDeviceId(), info);
                            }
                        }
                        // For whitelisted serials the window with the same device id gets a
                        // GENERAL_VIDEO frame wrapper; the early returns skip only the trailing
                        // break.
                        DewarpWhitelist.getInstance().addIfKnownModel(info.getHardWare(), info.getBuildTime(), info.getSerialNo());
                        if (DewarpWhitelist.getInstance().isWhitelisted(info.getSerialNo())) {
                            for (int i = 0; i < windowCount; i++) {
                                if (info.getSerialNo().equals(channelViews[i].getDeviceId())) {
                                    FrameWrapper frameWrapper = new FrameWrapper(StreamType.GENERAL_VIDEO);
                                    channelViews[i].setFrameWrapper(frameWrapper);
                                    return 0;
                                }
                            }
                            return 0;
                        }
                    }
                } else if ("SystemFunction".equals(ex.str)) {
                    if (ex.pData != null && configData.getDataObj(ByteCodec.decodeUtf8Text(ex.pData), SystemFunctionBean.class)) {
                        SystemFunctionBean bean = (SystemFunctionBean) configData.getObj();
                        // Stored under the selected window's device, not the device that sent the
                        // reply, and reused by onWindowSelected to avoid another request.
                        systemFunctionMap.put(devIds[windowLayout.getSelectedId()], bean);
                        if (!isCurrentDevIdEmpty()) {
                            checkDoorLock(devIds[windowLayout.getSelectedId()], devTypes[windowLayout.getSelectedId()], bean);
                            updateCorridorMode(bean);
                        }
                    }
                } else if ("Consumer.IsDoorLockAdded".equals(ex.str)) {
                    // Hides the loading view that checkDoorLock showed before sending this query.
                    getSessionHelper().hide();
                    if (ex.pData != null && configData.getDataObj(ByteCodec.decodeUtf8Text(ex.pData), DoorLockAdded.class)) {
                        DoorLockAdded bean = (DoorLockAdded) configData.getObj();
                        doorLockMap.put(devIds[windowLayout.getSelectedId()], bean);
                        showDoorLockFragment(devIds[windowLayout.getSelectedId()], devTypes[windowLayout.getSelectedId()], bean.ADD);
                    }
                }
                break;
            }
            case EUIMSG.DEV_SET_CONFIG: {
                getSessionHelper().hide();
                if (StringUtils.contrast(ex.str, "Camera.ParamEx")) {
                    // seq 1 marks the write sent by the corridor button; after it the selected
                    // window reapplies its current stream type with auto-stream off.
                    if (msg.arg1 >= 0 && ex.seq == 1) {
                        int type = channelViews[windowLayout.getSelectedId()].getStreamType();
                        channelViews[windowLayout.getSelectedId()].setAutoStream(false);
                        channelViews[windowLayout.getSelectedId()].setStreamType(type);
                    }
                } else if ("ModifyPassword".equals(ex.str)) {   // 修改用户密码
                    SDBDeviceInfo devInfo = DataCenter.getInstance().findDeviceInfoByHash(ex.seq);
                    if (devInfo != null) {
                        String user = FunSDK.DevGetLocalUserName(devInfo.getSN());
                        // The user name falls back to "admin" when none is stored locally,
                        // matching the name sent in changePassword.
                        CommonUtils.saveDevicePassword(devInfo.getSN(), TextUtils.isEmpty(user) ? "admin" : user,
                                passwordMap.get(devInfo.getSN()));

                        // MessageEvent id 2 updates the device list, and onMessageEvent in this
                        // class listens for it too; marking windows lost makes them log in again
                        // with the new password.
                        EventBus.getDefault().post(new MessageEvent(2, devInfo.getSN()));    // 更新列表
                        for (PlayWindow view : channelViews) {
                            if (view.getDeviceId() != null && view.getDeviceId().equals(devInfo.getSN())) {
                                view.setStateLost();
                            }
                        }
                        Toast.makeText(this, FunSDK.TS("Modify_pwd_success"), Toast.LENGTH_SHORT).show();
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
    public void onFileResult(int resultCode, String imagePath, int isDoor) {
        LoadingDialog.getInstance(this).dismiss();
        // noticePath is updated even on failure, but the banner and noticeType 1 appear only for a
        // non-empty path with a non-negative result.
        noticePath = imagePath;
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(imagePath) && resultCode >= 0) {
            showNoticeBanner(false, noticePath, "snapshot_notice");
            noticeType = 1;
        }
    }

    @Override
    public boolean onWindowLongPress(int id, View v) {
        // A long press toggles the control bar; returning false leaves the event for the layout.
        if (playController.isShowing()) {
            playController.hide();
        } else {
            playController.show();
        }
        return false;
    }

    @Override
    public void hideLoading() {
        LoadingDialog.getInstance(this).dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The no-title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //设置应用窗口无标题栏
        setTheme(R.style.SampleTheme);
        setContentView(R.layout.activity_doorlock_monitor_portrait);
        // 锁屏时显示、解除锁屏、保持屏幕常亮并点亮屏幕
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        );

        screenHeight = CommonUtils.getScreenHeight(this);
        screenWidth = CommonUtils.getScreenWidth(this);
        devIds = getIntent().getStringArrayExtra("devIds");
        devTypes = getIntent().getIntArrayExtra("devTypes");
        fromActivity = getIntent().getStringExtra("fromActivity");
        reviewHandles = getIntent().getIntArrayExtra("reviewHandles");
        configData = new HandleConfigData<>();
        initViews();
        // initViews already calls finish when devIds is null; returning here also skips players,
        // the receiver and the EventBus registration, which onDestroy expects through its players
        // null check.
        if (devIds == null) {
            return;
        }
        initTitleBar();
        initPlayers();
        EventBus.getDefault().register(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        networkReceiver = new NetworkChangeReceiver();
        // From API 33 the overload with an export flag is used for the connectivity receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(networkReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(networkReceiver, intentFilter);
        }
        windowParams = getWindow().getAttributes();
        // A non-zero first handle means an open session was handed over: it is reused and set up
        // directly instead of going through the wake-up path.
        if (reviewHandles != null && reviewHandles[0] != 0) {
            players[0].resetSession();
            players[0].setStatusListener(liveCallBack);
            restoreLightModes();
            requestLowLuxConfig();
        } else if (players[0].needsWakeUp(playCallBack)) {
            players[0].showWakeUpDialog(this);
        }
        // Cleared so a later rebuild does not reuse the handed-over handles.
        reviewHandles = null;
        voiceButton.setVisibility(View.VISIBLE);
        //初始化云下载回调
        cloudDownloader = new CloudDownloader(this);
    }

    public final void switchMonitorType() {
        // Toggles the selected window between stream 1 and 0 with auto-stream off, then records
        // every window's current choice so later restarts replay it.
        if (channelViews[windowLayout.getSelectedId()].getStreamType() == 1) {
            channelViews[windowLayout.getSelectedId()].setAutoStream(false);
            channelViews[windowLayout.getSelectedId()].setStreamType(0);
        } else {
            channelViews[windowLayout.getSelectedId()].setAutoStream(false);
            channelViews[windowLayout.getSelectedId()].setStreamType(1);
        }
        if (lightStateMap == null) {
            lightStateMap = new HashMap<>();
        }
        for (AbstractVideoPlayer player : channelViews) {
            // true means stream type 0; updateLightStates plays type 0 for true and type 1
            // otherwise.
            lightStateMap.put(player.getDeviceId(), player.getStreamType() == 0);
        }
    }

    public final void updateCorridorMode(SystemFunctionBean bean) {
        // Camera.ParamEx is fetched only while cameraParam is null, so its current corridor mode
        // is known before the button is pressed.
        if (bean != null && bean.OtherFunction.SupportCorridorMode) {
            corridorButton.setVisibility(View.VISIBLE);
            if (cameraParam == null) {
                FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "Camera.ParamEx", 1024, 0, 8000, 0);
            }
        } else {
            corridorButton.setVisibility(View.GONE);
        }
    }

    /**
     * Without door-lock support the fragment is removed; with support and a cached entry the ADD
     * flag shows or removes it; with no cache entry Consumer.IsDoorLockAdded is queried and the
     * reply comes back to this method's caller path.
     */
    public final void checkDoorLock(String devId, int devType, SystemFunctionBean bean) {
        if (bean != null) {
            SystemFunctionBean.OtherFunction function = bean.OtherFunction;
            if (function != null && function.SupportDoorLock) {
                if (doorLockMap.get(devId) != null) {
                    if (doorLockMap.get(devId).ADD) {
                        showDoorLockFragment(devId, devType, true);
                        return;
                    }
                    showDoorLockFragment(devId, devType, false);
                    return;
                }
                getSessionHelper().show();
                FunSDK.DevGetConfigByJson(getFunSdkUserId(), devId, "Consumer.IsDoorLockAdded", 8192, -1, 8000, 0);
                return;
            }
        }
        showDoorLockFragment(devId, devType, false);
    }

    @Override
    public boolean onButtonClick(ButtonCheck view, boolean isPushed) {
        switch (view.getId()) {
            case R.id.corridor_mode: {
                CameraParamExBean bean = cameraParam;
                if (bean != null) {
                    // Prefix increment then modulo cycles the mode 0→1→2→3→0, e.g. 3 becomes 4 % 4
                    // = 0; the write uses seq 1 so its reply reapplies the stream type.
                    bean.CorridorMode = ++bean.CorridorMode % 4;
                    FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), "Camera.ParamEx",
                            HandleConfigData.getSendData(HandleConfigData.getFullName("Camera.ParamEx", 0), "0x01",
                                    cameraParam), DataCenter.getInstance().getChannelIndex(), 8000, 1);
                }
                return false;
            }
            case R.id.monitor_capture: {  // 抓拍
                // The loading dialog is dismissed by onFileResult when the snapshot finishes.
                LoadingDialog.getInstance(this).show();
                channelViews[windowLayout.getSelectedId()].takeSnapshot(MyApplication.getSnapshotPath(channelViews[windowLayout.getSelectedId()].getDeviceId()));
                return false;
            }
            case R.id.monitor_play_back: { // 回放
                // The ability query runs asynchronously and the popup opens at once; the cloud
                // entry is enabled only with a non-null result and cloud video allowed for the
                // device.
                ChannelInfoManager.getInstance().queryAbility(this, getDevId(), "xmc.css.vid.support", true, new OnDetectionResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        if (result != null && DataCenter.getInstance().isCloudVideoAllowed(channelViews[windowLayout.getSelectedId()].getDeviceId())) {
                            popupMenu.setCloudEnabled(result);
                        } else {
                            popupMenu.setCloudEnabled(false);
                        }
                    }
                });
                popupMenu.show();
                return false;
            }
            case R.id.monitor_type:
                switchMonitorType();
                return true;
            case R.id.monitor_view: // 相册
                // The popup opens only when the device grants local storage permission.
                if (!DataCenter.getInstance().hasLocalStoragePermission(channelViews[windowLayout.getSelectedId()].getDeviceId())) {
                    Toast.makeText(this, FunSDK.TS("TR_No_Local_Storage_Permission_tip"), Toast.LENGTH_SHORT).show();
                    return false;
                }
                popupMenu.show();
                return false;
            case R.id.monitor_voice: // 声音控制
                // With two-way talk the speaker toggles on its own, and talk is stopped or
                // disabled only while not actively talking.
                if (CacheUtils.isDoorLockType(devTypes[windowLayout.getSelectedId()]) && CacheUtils.isSupportTalk(this, getDevId())) {    // 支持双向对讲
                    if (channelViews[windowLayout.getSelectedId()].isSoundOn()) {
                        channelViews[windowLayout.getSelectedId()].setAudioEnabled(false);
                        if (!channelViews[windowLayout.getSelectedId()].isTalking()) {
                            channelViews[windowLayout.getSelectedId()].stopTalk();
                        }
                    } else {
                        if (!channelViews[windowLayout.getSelectedId()].isTalking()) {
                            channelViews[windowLayout.getSelectedId()].setTalkEnabled(false);
                        }
                        channelViews[windowLayout.getSelectedId()].setAudioEnabled(true);
                    }
                } else {   // 单向对讲
                    // In one-way mode the speaker cannot change while talking; otherwise turning
                    // it off also stops talk.
                    if (channelViews[windowLayout.getSelectedId()].isTalking()) {
                        // 对讲时不能开启扬声器
                        Toast toast = Toast.makeText(getApplication(), FunSDK.TS("Not_Support_Operate"), Toast.LENGTH_SHORT);
                        toast.setMargin(0.0F, 0.15F);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return false;
                    }

                    if (channelViews[windowLayout.getSelectedId()].isSoundOn()) {
                        channelViews[windowLayout.getSelectedId()].stopAudio();
                        channelViews[windowLayout.getSelectedId()].stopTalk();
                    } else {
                        channelViews[windowLayout.getSelectedId()].openSound();
                    }
                }
                // Only the type and voice buttons return true; the rest return false.
                return true;
            default:
                return false;
        }
    }

    @Override
    public void showLoading() {
        LoadingDialog.getInstance(this).show();
    }

    public final void updateTitle(int id) {
        // Ids beyond devIds are ignored, which can happen with four window slots and fewer
        // devices.
        if (id >= devIds.length) {
            return;
        }

        try {
            SDBDeviceInfo devInfo = DataCenter.getInstance().findDeviceInfo(devIds[id]);
            if (devInfo != null) {
                // Shared devices hide the settings button.
                titleBar.getRightBtn().setVisibility(devInfo.isSharedDev() ? View.GONE : View.VISIBLE);
                titleBar.setTitleText(devInfo.getDevName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void resetPlayers() {
        recordProgress.stopProgress();
        voiceButton.setBtnValue(0);

        // Each window's player is released; the sessions in players are released separately in
        // onDestroy and rebuildPlayers.
        for (PlayWindow player : channelViews) {
            player.releasePlayer();
        }
    }

    @Override
    public void onViewChanged() {
        // Routes to onFishEyeFrame, whose body is empty.
        onFishEyeFrame(null, null);
    }

    // 将云端通话记录对应的本地报警标记为已接听
    public final List<AlarmInfo> collectAlarmInfo() {
        // Needs a non-null alarmGroup with at least one entry; the last entry is the earliest
        // because pages run backwards, so call records from its start time cover the whole group.
        List<AlarmInfo> infoList = alarmGroup.getInfoList();
        int size = infoList.size();
        String startTime = infoList.get(size - 1).getStartTime();
        List<CallRecordNew> records = CallRecordDao.queryRecords(this, devIds[windowLayout.getSelectedId()], startTime);
        int recordCount = records.size();
        for (int i = 0; i < recordCount; i++) {
            String alarmId = String.valueOf(records.get(i).getAlarmID());
            for (int j = 0; j < size; j++) {
                boolean found = false;
                for (AlarmInfo info : infoList) {
                    // An alarm whose id matches a call record and whose event is "LocalAlarm" is
                    // relabeled "TYPE_RECEIVED_CALL".
                    if (StringUtils.contrast(alarmId, info.getId())) {
                        if (StringUtils.contrast(info.getEvent(), "LocalAlarm")) {
                            info.setEvent("TYPE_RECEIVED_CALL");
                        }
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
        }
        return infoList;
    }

    // 0 主码流, 1 辅码流
    public final int getDefaultStreamType(String devId, int devType) {
        // Returns 1 when the device is not found by the local search, is not marked fisheye, is
        // not one of the listed device types and is not a door-lock type; otherwise the manifest
        // meta-data decides.
        if (FunSDK.DevIsSearched(devId, ByteCodec.pack(new SDK_CONFIG_NET_COMMON_V2())) != 1
                && !SharedPrefsHelper.getInstance(this).getBoolean("is_fish" + devId + "0", false) && devType != 10 && devType != 9 && devType != 17 && devType != 5
                && !CacheUtils.isDoorLockType(devType)) {
            return 1;
        }
        boolean isMain;
        try {
            // The manifest meta-data "STREAM_TYPE_IN_LAN" equal to "Main" gives 0; any other value
            // gives 1, and a failed lookup gives 0.
            isMain = "Main".equals(getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("STREAM_TYPE_IN_LAN"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
        if (isMain) {
            return 0;
        }
        return 1;
    }

    public final int getVideoScale() {
        // Returns 0 only when the "video_scale" preference for devIds[0] is true; onWindowTouch
        // treats 0 as a square view.
        return !SharedPrefsHelper.getInstance(this).getBoolean("video_scale" + devIds[0], false) ? 1 : 0;
    }

    public final void requestSystemFunction(String devId) {
        // The reply lands in the SystemFunction branch of OnFunSDKResult.
        FunSDK.DevGetConfigByJson(getFunSdkUserId(), devId, "SystemFunction", 1024, -1, 8000, 0);
    }

    public final void initTitleBar() {
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                // When fromActivity is part of SearchDevApActivity's simple name, back goes to
                // MainActivity with login type 1 instead of just closing; a null fromActivity does
                // not match.
                if (org.apache.commons.lang3.StringUtils.contains(SearchDevApActivity.class.getSimpleName(), fromActivity)) { // 从配置网络界面进入
                    DataCenter.getInstance().setLastLoginType(1);
                    startActivity(new Intent(DoorLockMonitorPortraitActivity.this, MainActivity.class));
                }
                finish();
            }
        });

        titleBar.setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onRightClick() {
                DataCenter.getInstance().setCurrentDevId(devIds[windowLayout.getSelectedId()]);
                if (CacheUtils.isDoorLockType(devTypes[windowLayout.getSelectedId()])) {
                    // Door-lock types open the peephole or door-lock settings with players[0]'s SD
                    // status; other types open the general settings.
                    if (CacheUtils.isPeepholeType(devTypes[windowLayout.getSelectedId()])) {
                        PeepholeMainSetActivity.start(DoorLockMonitorPortraitActivity.this, players[0].getSdStatus(), false);
                    } else {
                        IDRMainSetActivity.start(DoorLockMonitorPortraitActivity.this, players[0].getSdStatus(), false);
                    }
                } else {
                    startActivity(new Intent(DoorLockMonitorPortraitActivity.this, DevSettingActivity.class));
                }
            }
        });
    }

    public final void initPlayers() {
        // The loop stops at devIds.length, so with fewer devices than slots the remaining array
        // entries stay null.
        channelViews = new PlayWindow[windowCount];
        players = new CloudSessionHelper[windowCount];
        String[] activeIds = new String[windowCount];
        for (int i = 0; i < windowCount; i++) {
            if (i >= devIds.length) {
                break;
            }

            if (reviewHandles != null) {
                channelViews[i] = new PlayWindow(this, 1, devIds[i], devTypes[i], i, reviewHandles[i]);
            } else {
                channelViews[i] = new PlayWindow(this, 1, devIds[i], devTypes[i], i);
            }
            channelViews[i].setStatusListener(this);
            channelViews[i].setDataCallback(this);
            channelViews[i].setChannelListener(this);
            channelViews[i].setChannelChangeListener(this);
            channelViews[i].setFrameRenderer(this);
            channelViews[i].setRecordListener(this);
            channelViews[i].setPlaybackListener(this);
            // Talk status 17 and 18 and file state type 1 with status 17 drive the talk UI on the
            // selected window.
            channelViews[i].setDeviceStatusListener(new DeviceStatus.StatusListener() {
                @Override
                public void onDeviceStatus(int status) {
                    if (status == 17) {    // 对讲连接成功
                        if (CacheUtils.isDoorLockType(devTypes[0])) {
                            // Any earlier reminder is dropped before a new 60-second one is
                            // posted, so only one is pending.
                            delayHandler.removeCallbacksAndMessages(null);
                            // 长时间对讲提醒耗电
                            delayHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (channelViews[windowLayout.getSelectedId()].isTalking()) {
                                        Toast.makeText(getApplicationContext(), FunSDK.TS("Long_Time_Notice_Power_Consumption"), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, 60000L);
                        }

                        Log.d("dev--------       ", "\u5bf9\u8bb2\u521b\u5efa\u8fde\u63a5\u6210\u529f");
                        Toast toast = Toast.makeText(getApplication(), FunSDK.TS("Open_Talk_Success"), Toast.LENGTH_SHORT);
                        toast.setMargin(0.0F, 0.15F);
                        toast.setGravity(Gravity.BOTTOM, 0, 0);
                        toast.show();
                    } else if (status == 18) {    // 对讲连接失败
                        Log.d("dev--------       ", "\u5bf9\u8bb2\u521b\u5efa\u8fde\u63a5\u5931\u8d25");
                        Toast toast = Toast.makeText(getApplication(), FunSDK.TS("Open_Talk_Failed"), Toast.LENGTH_SHORT);
                        toast.setMargin(0.0F, 0.15F);
                        toast.setGravity(Gravity.BOTTOM, 0, 0);
                        toast.show();

                        channelViews[windowLayout.getSelectedId()].stopTalk();
                        channelViews[windowLayout.getSelectedId()].setTalkState(false);

                        // For door-lock types the voice button, talk screen and wait indicator are
                        // all reset after a failed talk connection.
                        if (CacheUtils.isDoorLockType(devTypes[0])) {
                            delayHandler.removeCallbacksAndMessages(null);
                            voiceButton.setBtnValue(0);
                            channelViews[windowLayout.getSelectedId()].setTalkState(false); // 关闭对讲界面
                            channelViews[windowLayout.getSelectedId()].setTalkReady(false);   // 关闭等待进度条
                        }
                    }
                }

                @Override
                public void onFileStateChanged(int type, int status) {
                    if (type == 1 && status == 17) {
                        channelViews[windowLayout.getSelectedId()].setTalkReady(true);    // 显示对讲等待
                    }
                }

                @Override
                public void onTalkPatternChanged(int status) {
                }
            });

            // Each session starts right away; the window and session share slot i.
            players[i] = new CloudSessionHelper(this, devTypes[i], devIds[i]);
            players[i].startSession();
            activeIds[i] = devIds[i];
        }

        // Publishes the device ids now shown here to CacheUtils.
        CacheUtils.setActiveDevIds(activeIds);
        windowLayout.addWindows(channelViews);
        windowLayout.setOnMultiWndListener(this);
    }

    public final void initViews() {
        titleBar = findViewById(R.id.monitor_title);
        batteryView = findViewById(R.id.batteryView);
        batteryView.setShowPercent(true);
        chargingIcon = findViewById(R.id.iv_charging);

        playController = new ChannelManager();

        windowLayout = findViewById(R.id.mywndviews);
        // Starts in single-window mode, matching windowCount 1.
        windowLayout.setViewCount(1);

        voiceButton = findViewById(R.id.monitor_voice);
        voiceButton.setOnButtonClick(this);

        typeButton = findViewById(R.id.monitor_type);
        typeButton.setOnButtonClick(this);

        recordProgress = findViewById(R.id.monitor_montage);
        recordProgress.setOnClickListener(this);
        if (FeatureFlags.isRecordIconEnabled(this)) {
            recordProgress.setImageResource(R.drawable.record_selector_word);
        }
        recordProgress.setShowCountText(false);

        corridorButton = findViewById(R.id.corridor_mode);
        corridorButton.setOnButtonClick(this);

        noticeText = findViewById(R.id.tv_show_notice_message);
        // Alpha 0x4c (76 of 255, about 30%) gives the notice text a translucent black background.
        noticeText.setBackgroundColor(Color.argb(0x4c, 0x00, 0x00, 0x00));
        noticeLayout = findViewById(R.id.ll_show_notice_message);
        noticeLayout.setOnClickListener(this);
        noticeImage = findViewById(R.id.iv_show_notice_message);

        popupMenu = new MonitorPopupMenu(this);
        popupMenu.setItemListener(this);

        showNetworkSpeed = FeatureFlags.isNetworkSpeedEnabled(this);
        networkSpeedText = findViewById(R.id.show_network_speed);
        storageText = findViewById(R.id.txtSD);
        if (showNetworkSpeed)
            networkSpeedText.setVisibility(View.VISIBLE);
        else
            networkSpeedText.setVisibility(View.GONE);

        numberPickDialog = new NumberPickDialog();
        numberPickDialog.setOnNumberPickListener(this);

        tipView = findViewById(R.id.tip_view);
        tipView.setText(FunSDK.TS("4G_Network_Tips"));
        tipView.setOnClickListener(this);

        playBackButton = findViewById(R.id.monitor_play_back);
        playBackButton.setOnButtonClick(this);

        captureButton = findViewById(R.id.monitor_capture);
        captureButton.setOnButtonClick(this);

        // Recomputed on every layout pass so the tip's triangle points at the centre of the type
        // button.
        typeButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                typeButton.getLocationInWindow(location); // 获取控件在窗口中的位置坐标
                int width = typeButton.getWidth();

                // 通知 TipView 更新三角形位置，传递中心点 X 坐标
                tipView.setTriangleTopPositionInWindow(location[0] + width / 2, location[1]);
            }
        });

        // Without device ids nothing else can be built, so the screen closes.
        if (devIds == null) {
            Log.e("tag", "\u53d1\u751f\u9519\u8befmDevIds = null");
            finish();
            return;
        }
        // The devId argument only gates the update; the icon is computed from devIds[0].
        updateSdIcon(devIds[0], 0);
    }

    public final boolean isCurrentDevIdEmpty() {
        return isDevIdEmpty(windowLayout.getSelectedId());
    }

    public final boolean isDevIdEmpty(int index) {
        // Has a side effect: an empty id shows the "channel not available" toast before returning
        // true.
        boolean isEmpty = TextUtils.isEmpty(devIds[index]);
        if (isEmpty) {
            AppContext.showToast(FunSDK.TS("Current_channel_not_available"));
        }
        return isEmpty;
    }

    @Override
    public boolean onWindowSelected(int id, boolean selected) {
        // On selection every window is muted and the voice button reset before the new selection
        // is published to DataCenter.
        if (selected) {
            System.out.println("dev---------------id:   " + id);
            channelViews[id].setActive(true);
            updateSdIcon(channelViews[id].getDeviceId(), 0);

            // Stream 1 shows the type button value 0, any other stream shows 1.
            if (channelViews[id].getStreamType() == 1) {
                typeButton.setBtnValue(0);
            } else {
                typeButton.setBtnValue(1);
            }

            if (channelViews[id].getRecordFilePath() == null || !channelViews[id].isRecording()) {
                recordProgress.stopProgress();
            }

            for (PlayWindow view : channelViews) {
                view.stopAudio();
            }
            voiceButton.setBtnValue(0);
            if (!isDevIdEmpty(id)) {
                DataCenter.getInstance().setCurrentDevId(devIds[id]);
                DataCenter.getInstance().setDeviceType(devTypes[id]);
                // With play state 0 the door-lock check uses the cached SystemFunction or requests
                // it; returning false rejects selecting a slot with no device id.
                if (channelViews[id].getPlayState() == 0) {    // 单窗口
                    SystemFunctionBean bean = systemFunctionMap.get(devIds[id]);
                    if (bean != null) {
                        checkDoorLock(devIds[id], devTypes[id], bean);
                    } else {
                        requestSystemFunction(devIds[id]);
                    }
                }
                return true;
            }
            return false;
        }
        return true;
    }

    public final void requestLowLuxConfig() {
        // With no stored "is_low_lux" value the capability is asked for through a general command,
        // otherwise Camera.ParamEx is fetched directly.
        if (SharedPrefsHelper.getInstance(this).getInt("is_low_lux", -1) == -1) {
            FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 1042, "SystemFunction", -1, 8000, null, -1, 0);
        } else {
            FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "Camera.ParamEx", 1024, -1, 8000, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the title bar's back button.
        if (org.apache.commons.lang3.StringUtils.contains(SearchDevApActivity.class.getSimpleName(), fromActivity)) { // 从配置网络界面进入
            DataCenter.getInstance().setLastLoginType(1);
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        delayHandler.removeCallbacksAndMessages(null);
        // players stays null when the activity was created without device ids, so only the base
        // cleanup runs.
        if (players == null) {
            super.onDestroy();
            return;
        }
        if (CacheUtils.isDoorLockType(devTypes[0])) {
            int code = players[0].getState();
            // For door-lock types the session state is posted as an IDRStateResult, with 10000
            // posted as 10003 and other states as they are.
            int state = code == 10000 ? 10003 : code;
            EventBus.getDefault().post(new IDRStateResult(devIds[0], state));
        }

        // Sessions are released before the windows' players, then the EventBus and receiver are
        // unregistered.
        for (CloudSessionHelper player : players) {
            player.releaseSession();
        }

        resetPlayers();
        EventBus.getDefault().unregister(this);
        NetworkChangeReceiver receiver = networkReceiver;
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event == null) {
            return;
        }

        // Only MessageEvent id 2 is handled, posted after a device is renamed or its password
        // changes.
        if (event.getMessageId() != 2) {
            return;
        }

        // Only devices with a cached fisheye frame for channel 0 get their window label refreshed.
        if (FishEyeFrameCache.getInstance().get(event.getDevId() + "0") == null) {
            return;
        }

        String deviceName = "";
        for (SDBDeviceInfo deviceInfo : DataCenter.getInstance().getDeviceInfos()) {
            // Matches the device by its decoded MAC field and takes its decoded name; an empty
            // name leaves the label unchanged.
            if (ByteCodec.decodeUtf8Text(deviceInfo.st_0_Devmac).equals(event.getDevId())) {
                deviceName = ByteCodec.decodeUtf8Text(deviceInfo.st_1_Devname);
                break;
            }
        }

        for (AbstractVideoPlayer playWindow : channelViews) {
            if (((PlayWindowInfo) playWindow.getVideoWnd().getChannelInfo(0)).deviceId.equals(event.getDevId())
                    && deviceName != null && !deviceName.isEmpty()) {
                ((PlayWindowInfo) playWindow.getVideoWnd().getChannelInfo(0)).deviceName = deviceName;
                playWindow.getVideoWnd().setChnName(0, deviceName);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        delayHandler.removeCallbacksAndMessages(null);
        setIntent(intent);
        // Extras are reloaded before rebuildPlayers, which builds the windows from these new
        // arrays and consumes reviewHandles.
        devIds = getIntent().getStringArrayExtra("devIds");
        devTypes = getIntent().getIntArrayExtra("devTypes");
        fromActivity = getIntent().getStringExtra("fromActivity");
        reviewHandles = getIntent().getIntArrayExtra("reviewHandles");
        updateSdIcon(devIds[0], 0);
        rebuildPlayers();
        reviewHandles = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Sessions restart before the wake-up check below needs them.
        for (CloudSessionHelper player : players) {
            player.startSession();
        }

        if (windowCount == 1) {  // 当前是单窗口
            // With more than one slot, streams on the non-selected windows are restarted from the
            // saved choices.
            if (channelViews.length > 1) {
                updateLightStates(windowLayout.getSelectedId());
            }

            String[] activeIds = new String[players.length];
            for (int i = 0; i < players.length; i++) {
                players[i].prepareRestart();
                activeIds[i] = devIds[i];
            }
            CacheUtils.setActiveDevIds(activeIds);

            // The wake check runs on the selected player with wakeUpCallBack, and the dialog is
            // shown through players[0].
            if (players[windowLayout.getSelectedId()].checkWakeUp(wakeUpCallBack)) {
                players[0].showWakeUpDialog(this);
            }
        } else {   // 当前是四窗口
            String[] activeIds = new String[players.length];
            for (int i = 0; i < players.length; i++) {
                players[i].prepareRestart();
                activeIds[i] = devIds[i];
            }
            CacheUtils.setActiveDevIds(activeIds);

            // In four-window mode every window restarts its stream and light controller.
            restoreLightModes();
        }
        // Cleared so the next checkDoorLock asks the device again whether a lock is added.
        doorLockMap.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        for (CloudSessionHelper player : players) {
            player.startSession();
        }
        updateTitle(windowLayout.getSelectedId());

        if (SharedPrefsHelper.getInstance(this).getBoolean("is_auto_brightest", false)) {
            // Raises the screen brightness by 0.1 over the system value, capped at 1.0, e.g.
            // 200/255 ≈ 0.78 becomes 0.88, and 250 gives 1.08, capped to 1.0.
            float turnValue = CommonUtils.getBrightness(this) / 255.0F + 0.1F;
            windowParams.screenBrightness = Math.min(turnValue, 1.0F);
            getWindow().setAttributes(windowParams);
        }
    }

    @Override
    public void onStop() {
        // -1 is the no-override value, handing brightness back to the system.
        windowParams.screenBrightness = -1.0F;
        getWindow().setAttributes(windowParams);

        delayHandler.removeCallbacksAndMessages(null);

        // -1 matches no window index, so every active window stops.
        pauseOtherWindows(-1);

        channelViews[windowLayout.getSelectedId()].setTalkState(false);
        for (CloudSessionHelper player : players) {
            player.onPause();
        }
        super.onStop();
        DialogHelper.dismissAllDialogs();
    }

    public final void changePassword(String devId, String password) {
        passwordMap.put(devId, password);
        String newPass = FunSDK.DevMD5Encrypt(password);
        // Both passwords are MD5-hashed through FunSDK; the old one is the locally stored password
        // for the device.
        String oldPass = FunSDK.DevMD5Encrypt(FunSDK.DevGetLocalPwd(devId));
        String user = FunSDK.DevGetLocalUserName(devId);

        JSONObject json = new JSONObject();
        try {
            json.put("EncryptType", "MD5");
            json.put("NewPassWord", newPass);
            json.put("PassWord", oldPass);
            json.put("SessionID", "0x1");
            json.put("UserName", TextUtils.isEmpty(user) ? "admin" : user);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getSessionHelper().show();
        // Sends devId.hashCode() as the seq so the reply can be mapped back with
        // findDeviceInfoByHash; the loading view is hidden in the reply handler.
        FunSDK.DevSetConfigByJson(getFunSdkUserId(), devId, "ModifyPassword", json.toString(), -1, 5000, devId.hashCode());
    }

    public final void toggleRecording() {
        if (channelViews[windowLayout.getSelectedId()].isRecording()) {
            // Recording stops only after the progress ring counts at least 4, otherwise a
            // minimum-time toast shows and recording continues.
            if (recordProgress.getCutTimes() >= 4) {
                String path = channelViews[windowLayout.getSelectedId()].stopRecord();
                noticePath = path;
                if (path != null) {
                    // The banner appears only for .mp4 files, but any non-null path stops the ring
                    // and sets noticeType to 2.
                    if (path.endsWith(".mp4")) {
                        showNoticeBanner(true, noticePath, "montage_notice");
                    }
                    recordProgress.stopProgress();
                    noticeType = 2;
                }
            } else {
                Toast.makeText(getBaseContext(), FunSDK.TS("Minimum_recording_time"), Toast.LENGTH_SHORT).show();
            }
        } else if (channelViews[windowLayout.getSelectedId()].startRecord(MyApplication.getRecordPath(channelViews[windowLayout.getSelectedId()].getDeviceId()))) {
            recordProgress.start();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverRetryPass(RetryPassEvent event) {
        CloudLogUtils.logRetry(event.getDevId());
        if (TextUtils.isEmpty(event.getDevId())) {
            return;
        }

        // Only a retry for the primary device of a door-lock type reattaches liveCallBack to
        // players[0].
        if (devIds != null && devIds.length > 0) {
            if (players != null && players.length > 0 && players[0] != null) {
                if (!event.getDevId().equals(devIds[0])) {
                    return;
                }
                if (!CacheUtils.isDoorLockType(devTypes[0])) {
                    return;
                }
                players[0].setStatusListener(liveCallBack);
            }
        }
    }

    public final void showWakeDialog(int type, Message msg) {
        // Type 2 uses the device-password title and type 1 another title; after the dialog reports
        // a result, the wake-up is retried with playCallBack.
        String title = type == 2 ? FunSDK.TS("input_device_psd") : type == 1 ? FunSDK.TS("TR_Dlg_User_Exit_Title") : "";
        DialogHelper.showDeviceSettingsDialog(this, DataCenter.getInstance().findDeviceInfo(devIds[0]), msg.what,
                title, type, true, result -> {
                    if (players[0].needsWakeUp(playCallBack)) {
                        players[0].showWakeUpDialog(this);
                    }
                }, true
        );
    }

    public final boolean canUseSdCard() {
        // Non-door-lock types are never blocked; door-lock types allow SD access only at status 1,
        // show "wait" for -2 or 2, and show "no SD card" for any other status.
        if (!CacheUtils.isDoorLockType(devTypes[0])) {
            return true;
        }
        int sdStatus = players[0].getSdStatus();
        if (sdStatus != -2) {
            if (sdStatus == 1) {
                return true;
            }
            if (sdStatus != 2) {
                Toast.makeText(MyApplication.getAppContext(), FunSDK.TS("No_SDcard"), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        Toast.makeText(MyApplication.getAppContext(), FunSDK.TS("wait_SD_card_load"), Toast.LENGTH_SHORT).show();
        return false;
    }

    public final void stopOtherPlayers(int id) {
        for (int i = 0; i < windowCount; i++) {
            if (id != i) {
                // Unlike pauseOtherWindows, this toggles the others' pause state rather than
                // stopping them.
                channelViews[i].togglePause();
            }
        }
    }

    @Override
    public void onMediaResult(MsgContent msgContent) {
        for (PlayWindow playWind : channelViews) {
            SDBDeviceInfo dev = DataCenter.getInstance().findDeviceInfo(playWind.getDeviceId());
            // 设备未设置密码时提示设置密码
            if (msgContent.sender == playWind.getSenderId() && !PasswordUtils.isPasswordValid(this, FunSDK.DevGetLocalPwd(playWind.getDeviceId()), false)
                    && PasswordUtils.needsPassword(this, playWind.getDeviceId())
                    && dev != null && !dev.isSharedDev() && playWind.isPlaying()
                    && TextUtils.isEmpty(FunSDK.DevGetLocalEncToken(playWind.getDeviceId()))) {
                playWind.stopPlay();
                DialogHelper.showSetDevicePasswordDialog(this, dev, new DevicePasswordCallback() {
                    @Override
                    public void onPasswordSet(String devId, String password) {
                        changePassword(devId, password);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playWind.setStateLost();
                    }
                });
            }

            // 给VR设备开启双击放大功能
            if (playWind.getVideoWnd().getView(0) instanceof VRSoftGLView) {
                if (windowCount == 4) {
                    ((VRSoftGLView) playWind.getVideoWnd().getView(0)).setDoubleTap(false);
                } else {
                    ((VRSoftGLView) playWind.getVideoWnd().getView(0)).setDoubleTap(true);
                }
            }

            if (msgContent.sender == playWind.getSenderId()) {
                // The first detection stores _WhiteLight 1 so later results take the restore
                // branch; detection order is double bulb, box camera, music light, then plain
                // white light.
                if (SharedPrefsHelper.getInstance(getApplication()).getInt(playWind.getDeviceId() + "_WhiteLight", 0) == 0) {
                    if (FunSDK.GetDevAbility(playWind.getDeviceId(), "OtherFunction/SupportCameraWhiteLight") > 0) {  // 支持白光灯 再判断灯的类型
                        Log.d("dev--------       ", "\u652f\u6301\u57fa\u7840\u767d\u5149\u706f");
                        SharedPrefsHelper.getInstance(getApplication()).putInt(playWind.getDeviceId() + "_WhiteLight", 1);
                        if (FunSDK.GetDevAbility(playWind.getDeviceId(), "OtherFunction/SupportDoubleLightBulb") > 0) {
                            Log.d("dev--------       ", "\u652f\u6301\u53cc\u5149      " + playWind.getDeviceId());
                            SharedPrefsHelper.getInstance(getApplication()).putInt(playWind.getDeviceId() + "_support_double_light", 1);
                            playWind.setLightController(new DoubleLightController(this, playWind.getDeviceId()));
                        } else if (FunSDK.GetDevAbility(playWind.getDeviceId(), "OtherFunction/SupportDoubleLightBoxCamera") > 0) {
                            Log.d("dev--------       ", "\u652f\u6301\u53cc\u5149\u67aa\u673a   " + playWind.getDeviceId());
                            SharedPrefsHelper.getInstance(getApplication()).putInt(playWind.getDeviceId() + "SupportDoubleLightBoxCamera", 1);
                            playWind.setLightController(new DoubleLightBoxController(this, playWind.getDeviceId()));
                        } else if (FunSDK.GetDevAbility(playWind.getDeviceId(), "OtherFunction/SupportMusicLightBulb") > 0) {
                            Log.d("dev--------       ", "\u652f\u6301\u97f3\u4e50\u706f     " + playWind.getDeviceId());
                            SharedPrefsHelper.getInstance(getApplication()).putInt(playWind.getDeviceId() + "support_music_light", 1);
                            playWind.setLightController(new MusicLightController(this, playWind.getDeviceId()));
                        } else {
                            Log.d("dev--------       ", "\u652f\u6301\u767d\u5149\u706f     " + playWind.getDeviceId());
                            playWind.setLightController(new WhiteLightController(this, playWind.getDeviceId()));
                        }
                    }
                } else if (playWind.getLightController() == null) {
                    // The restore branch reads the stored flags with the box camera checked before
                    // the double light, and creates a controller only when none is attached.
                    if (SharedPrefsHelper.getInstance(getApplication()).getInt(playWind.getDeviceId() + "SupportDoubleLightBoxCamera", 0) == 1) {
                        playWind.setLightController(new DoubleLightBoxController(this, playWind.getDeviceId()));
                    } else if (SharedPrefsHelper.getInstance(getApplication()).getInt(playWind.getDeviceId() + "_support_double_light", 0) == 1) {    //双光灯
                        playWind.setLightController(new DoubleLightController(this, playWind.getDeviceId()));
                    } else if (SharedPrefsHelper.getInstance(getApplication()).getInt(playWind.getDeviceId() + "support_music_light", 0) == 1) {    //音乐灯
                        playWind.setLightController(new MusicLightController(this, playWind.getDeviceId()));
                    } else {
                        playWind.setLightController(new WhiteLightController(this, playWind.getDeviceId()));
                    }
                }
                // 移动网络提示
                if (windowCount == 1) {
                    // The mobile-network tip is shown or hidden only in single-window mode.
                    if (networkType == 0) {
                        if (!DeviceEventBus.getInstance().isTipIgnored(playWind.getDeviceId()) && typeButton.getBtnValue() != 1) {
                            tipView.setVisibility(View.GONE);
                        }
                    } else {
                        tipView.setVisibility(View.GONE);
                    }
                }

                // A stored _LedAbility of 0 means unknown, so the FishEyePlatform query is sent
                // with the window's sender id as seq.
                if (SharedPrefsHelper.getInstance(getApplication()).getInt(playWind.getDeviceId() + "_LedAbility", 0) == 0) {
                    FunSDK.DevCmdGeneral(getFunSdkUserId(), playWind.getDeviceId(), 1360, "FishEyePlatform"
                            , 1024, 8000, HandleConfigData.getSendData("FishEyePlatform", "0x01", null).getBytes(), 0, playWind.getSenderId());
                }

                // SystemInfo is requested on every stream start; its reply feeds DataCenter and
                // the dewarp whitelist.
                FunSDK.DevGetConfigByJson(getFunSdkUserId(), playWind.getDeviceId(), "SystemInfo", 1024, -1, 8000, playWind.getSenderId());
                if (FunSDK.GetDevAbility(playWind.getDeviceId(), "NetServerFunction/WifiRouteSignalLevel") > 0) {
                    FunSDK.DevCmdGeneral(getFunSdkUserId(), playWind.getDeviceId(), 1020, "WifiRouteInfo", -1, 8000, null, 0, playWind.getSenderId());
                }

                if (channelViews[windowLayout.getSelectedId()].equals(playWind)) { // 当前选中的通道
                    if (playWind.getStreamType() == 0) {
                        if (playWind.isUltraHd()) {
                            typeButton.setSelectedBg(R.drawable.doorlock_hd);
                        } else {
                            typeButton.setSelectedBg(R.drawable.doorlock_hd);
                        }
                    }

                    // The selected window follows the voice button: 0 mutes it, any other value
                    // opens the sound.
                    if (voiceButton.getBtnValue() == 0) {
                        playWind.stopAudio();
                    } else {
                        playWind.openSound();
                    }
                }

                // Door-lock net types switch the window to doorbell mode and display mode 1.
                if (CacheUtils.isDoorLockType(DataCenter.getInstance().getDeviceNetType(playWind.getDeviceId()))) {
                    playWind.setDoorbellMode(true);
                    playWind.setDisplayMode(1);
                }
            }
        }
        // These two requests run after every media result, for the selected device.
        requestSystemFunction(devIds[windowLayout.getSelectedId()]);
        DeviceConfigDispatcher.getInstance().requestConfig(this);
    }

    public final void restoreLightModes() {
        // -1 matches no window, so every active window restarts its stream from the saved or
        // default choice.
        updateLightStates(-1);
        for (PlayWindow playWind : channelViews) {
            if (playWind.getLightController() == null && SharedPrefsHelper.getInstance(getApplication()).getInt(playWind.getDeviceId() + "_WhiteLight", 0) == 1) { //支持白光灯
                if (SharedPrefsHelper.getInstance(getApplication()).getInt(playWind.getDeviceId() + "SupportDoubleLightBoxCamera", 0) == 1) {
                    playWind.setLightController(new DoubleLightBoxController(this, playWind.getDeviceId()));
                } else if (SharedPrefsHelper.getInstance(getApplication()).getInt(playWind.getDeviceId() + "_support_double_light", 0) == 1) {
                    playWind.setLightController(new DoubleLightController(this, playWind.getDeviceId()));
                } else if (SharedPrefsHelper.getInstance(getApplication()).getInt(playWind.getDeviceId() + "support_music_light", 0) == 1) {
                    playWind.setLightController(new MusicLightController(this, playWind.getDeviceId()));
                } else {
                    playWind.setLightController(new WhiteLightController(this, playWind.getDeviceId()));
                }
            }
        }
        playController.show();
        voiceButton.setBtnValue(0);
        // Resets talk UI state so no stale wait indicator stays visible after a restore.
        channelViews[windowLayout.getSelectedId()].setTalkReady(false);
    }

    public final void rebuildPlayers() {
        batteryView.setVisibility(View.GONE);
        for (int i = 0; i < players.length; i++) {
            CloudSessionHelper player = players[i];
            // The session whose device is the new primary id is kept alive and the others are
            // released; every slot is set to null before initPlayers refills it.
            if (devIds[0].equals(player.getDeviceId())) {    // 当前预览设备不停止登录
                player.keepAlive();
            } else {
                player.releaseSession();
            }
            players[i] = null;
        }

        resetPlayers();
        if (showNetworkSpeed) {
            networkSpeedText.setVisibility(View.VISIBLE);
        }

        // The rebuild goes back to a single window, matching the layout's view count set below.
        windowCount = 1;
        playController.setAutoHide(true);
        playController.show();

        windowLayout.setViewCount(windowCount);
        initPlayers();
        for (AbstractVideoPlayer player : channelViews) {
            if (player.getVideoWnd().getView(0) instanceof VRSoftGLView) {
                if (windowCount == 4) {
                    ((VRSoftGLView) player.getVideoWnd().getView(0)).setDoubleTap(false);
                } else {
                    ((VRSoftGLView) player.getVideoWnd().getView(0)).setDoubleTap(true);
                }
            }
        }
        typeButton.setBtnValue(1);
    }

    public void searchAlarmOfDay(Date date, int channel) {
        Calendar startTime = Calendar.getInstance();
        startTime.setTime(date);
        // The day runs from 00:00:00 to 23:59:59 of the given date.
        startTime.set(Calendar.HOUR_OF_DAY, 0);
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.SECOND, 0);

        Calendar endTime = Calendar.getInstance();
        endTime.setTime(date);
        endTime.set(Calendar.HOUR_OF_DAY, 23);
        endTime.set(Calendar.MINUTE, 59);
        endTime.set(Calendar.SECOND, 59);
        searchAlarmInfo(startTime, endTime, channel);
    }

    @Override
    public void onNumberPicked(int defaultIndex, int type, boolean timeOrMouth) {
        // Forwards the picked value to the selected window's light controller, which must already
        // be attached by onMediaResult or restoreLightModes.
        channelViews[windowLayout.getSelectedId()].getLightController().setLightSchedule(defaultIndex, type, timeOrMouth);
        numberPickDialog.dismiss();
    }

    @Override
    public void openCloudWeb(String path, boolean type) {
        Intent intent;
        if (CommonUtils.isNewCloudUi()) {
            intent = new Intent(this, CloudWebActivity.class);
        } else {
            intent = new Intent(this, OldCloudWebActivity.class);
        }
        // Only a true type passes the NVR flag and the current channel.
        if (type) {
            intent.putExtra("isNvr", true);
            intent.putExtra("chnId", getChannel());
        }
        startActivity(intent);
    }

    public final void searchAlarmInfo(Calendar startTime, Calendar endTime, int channel) {
        XPMS_SEARCH_ALARMINFO_REQ infoReq = new XPMS_SEARCH_ALARMINFO_REQ();
        ByteCodec.copyStringTo(infoReq.st_00_Uuid, devIds[windowLayout.getSelectedId()]);
        infoReq.st_02_StarTime.st_0_year = startTime.get(Calendar.YEAR);
        // Calendar months are zero-based, so 1 is added for the request struct.
        infoReq.st_02_StarTime.st_1_month = startTime.get(Calendar.MONTH) + 1;
        infoReq.st_02_StarTime.st_2_day = startTime.get(Calendar.DAY_OF_MONTH);
        infoReq.st_02_StarTime.st_4_hour = startTime.get(Calendar.HOUR_OF_DAY);
        infoReq.st_02_StarTime.st_5_minute = startTime.get(Calendar.MINUTE);
        infoReq.st_02_StarTime.st_6_second = startTime.get(Calendar.SECOND);
        infoReq.st_03_EndTime.st_0_year = endTime.get(Calendar.YEAR);
        infoReq.st_03_EndTime.st_1_month = endTime.get(Calendar.MONTH) + 1;
        infoReq.st_03_EndTime.st_2_day = endTime.get(Calendar.DAY_OF_MONTH);
        infoReq.st_03_EndTime.st_4_hour = endTime.get(Calendar.HOUR_OF_DAY);
        infoReq.st_03_EndTime.st_5_minute = endTime.get(Calendar.MINUTE);
        infoReq.st_03_EndTime.st_6_second = endTime.get(Calendar.SECOND);
        infoReq.st_04_Channel = channel;
        infoReq.st_06_Number = 0;
        // The channel is also passed as the request seq, so MPS_SEARCH_ALARM replies carry it in
        // ex.seq for the chained queries.
        MpsClient.SearchAlarmInfoByTime(getFunSdkUserId(), ByteCodec.pack(infoReq), channel);
    }

    @Override
    public void onRecordSearch(String devId, int devType, boolean isNVR) {
        LoadingDialog.getInstance(this).dismiss();
        String suffix;
        int recordType;   // 1 代表录像, 2 代表图片
        // Device type 2 searches jpg pictures (record type 2), any other type h264 video (record
        // type 1).
        if (devType == 2) {
            suffix = "jpg";
            recordType = 2;
        } else {
            suffix = "h264";
            recordType = 1;
        }

        CalendarDialog calendarDialog = new CalendarDialog(this, Calendar.getInstance(), devId, suffix, recordType,
                0, true);
        calendarDialog.setDateSelectListener(new CalendarDialog.DateSelectListener() {
            @Override
            public boolean onDateSelected(final int type, final Date date, final String devId, final int chn) {
                // The selection is handled on the main looper because the dialog callback may
                // arrive on another thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Type 1 opens cloud playback with Calendar's zero-based month; type 2
                        // shows loading and starts the alarm search for that day.
                        if (type == 1) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            Intent intent = new Intent(DoorLockMonitorPortraitActivity.this, CloudPlayBackPortraitActivity.class);
                            intent.putExtra("year", calendar.get(Calendar.YEAR));
                            intent.putExtra("month", calendar.get(Calendar.MONTH));
                            intent.putExtra("day", calendar.get(Calendar.DAY_OF_MONTH));
                            intent.putExtra("devId", devId);
                            intent.putExtra("chnId", chn);
                            startActivity(intent);
                        } else if (type == 2) {
                            LoadingDialog.getInstance(DoorLockMonitorPortraitActivity.this).show();
                            searchAlarmOfDay(date, chn);
                        }
                    }
                });
                return true;
            }
        });
        calendarDialog.showDialog();
    }

    public final void showNoticeBanner(boolean isVideo, String mediaPath, String noticeMessage) {
        // A null path still shows the banner frame but loads no image and starts no upload.
        if (mediaPath != null) {
            setViewVisibility2(R.id.fl_show_notice_img, View.VISIBLE);
            setViewVisibility2(R.id.iv_show_play_btn, isVideo ? View.VISIBLE : View.GONE);
            ImageLoader.load(this, noticeImage, mediaPath);
            UploadManager.INSTANCE.checkCloudAndUpload(this, isVideo, new File(mediaPath));
        } else {
            setViewVisibility2(R.id.fl_show_notice_img, View.VISIBLE);
        }

        noticeText.setText(FunSDK.TS(CloudMemberData.canUploadFile(mediaPath) ? "TR_CLOUD_Is_Synchronized_Cloud" : "TR_CLOUD_Not_Synchronized_Cloud"));

        if (noticeLayout.getVisibility() != View.VISIBLE) {
            noticeLayout.setVisibility(View.VISIBLE);
        }

        // Removing before posting restarts the 5-second hide timer on each new notice.
        handler.removeCallbacks(hideNoticeTask);
        handler.postDelayed(hideNoticeTask, 5000L);
    }

    public void updateSdIcon(String devId, int channelId) {
        if (devId != null && devId.length() != 0) {
            int[] res = {R.drawable.doorlock_sd, R.drawable.doorlock_sd,
                    R.drawable.doorlock_hd, R.drawable.doorlock_hd,
                    R.drawable.doorlock_hd, R.drawable.doorlock_hd,
                    R.drawable.doorlock_hd, R.drawable.doorlock_hd};
            int nMin = 0;
            // The icon comes from devIds[0]'s DSS ability bits, scanned from bit 7 down: the first
            // set bit found is nMax and the second is nMin.
            int sdAbility = FunSDK.GetDSSAbility(devIds[0], 0);
            int nMax = 0;
            for (int i = 7; i >= 0; i--) {
                if (nMax == 0 && ((1 << i) & sdAbility) != 0) {
                    nMax = i;
                } else if (((1 << i) & sdAbility) != 0) {
                    // For example ability 12 (bits 3 and 2) gives nMax 3 and nMin 2, so res[2];
                    // with one or no set bits nMin stays 0 and res[0] is used.
                    nMin = i;
                    break;
                }
            }

            typeButton.setNormalBg(res[nMin]);
            typeButton.setSelectedBg(R.drawable.doorlock_hd);
            typeButton.invalidate();
        }
    }

    /**
     * Every active window except id plays on its stream. Without any saved choices, the default
     * stream type decides. Once choices exist, a device with no entry falls back to sub stream
     * (lens mode 1). The type button ends up showing the last window processed.
     */
    public final void updateLightStates(int id) {
        // id -1, passed by restoreLightModes, matches no window, so every active window is
        // restarted.
        for (int i = 0; i < windowCount; i++) {
            if (id != i) {
                String devId = channelViews[i].getDeviceId();
                int devType = channelViews[i].getDevType();
                Map<String, Boolean> map = lightStateMap;
                if (map == null) {
                    if (getDefaultStreamType(devId, devType) == 0) {
                        typeButton.setBtnValue(1);
                        channelViews[i].playWithStreamType(0);
                    } else {
                        typeButton.setBtnValue(0);
                        channelViews[i].playWithStreamType(1);
                    }
                } else {
                    Boolean isMain = map.get(devId);
                    if (isMain == null) {
                        isMain = Boolean.FALSE;
                    }
                    if (isMain) {
                        typeButton.setBtnValue(1);
                        channelViews[i].playWithStreamType(0);
                    } else {
                        typeButton.setBtnValue(0);
                        channelViews[i].playWithStreamType(1);
                    }
                }
            }
        }
    }

    @Override
    public boolean getDialogParam() {
        // Returns true for the base class's dialog parameter.
        return true;
    }

    @Override
    public void onFishEyeFrame(PlayerInfo frameInfo, SDK_FishEyeFrame fishEyeFrame) {
    }

    @Override
    public boolean onScale(int id, float percentage) {
        return true;
    }

    @Override
    public void onArrowClick(ArrowView.OnArrowClickListener onArrowClickListener) {
    }

    @Override
    public void onShowButtonFrame(boolean show) {
    }

    @Override
    public void onTouchEvent(View v, MotionEvent event) {
    }

    @Override
    public void onPageSelected(int id) {
    }

    @Override
    public void onWindowIndex(int page) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onDataReceived(int state, int dataSize, byte[] buffer) {
    }

    @Override
    public void onPermissionGranted(Permission page) {
    }

    @Override
    public void onPermissionDenied(Permission page) {
    }

    @Override
    public void onSettingsResult(boolean granted, Permission page) {
    }

    /**
     * Connectivity receiver registered in onActivityCreated and unregistered in onDestroy.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {
        public boolean firstReceive = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears what is pending on the shared handler before posting, so for a burst of
            // broadcasts only the latest queued check runs.
            handler.removeCallbacksAndMessages(null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager == null) {
                        return;
                    }

                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo != null) {
                        // networkType is set even for the skipped first broadcast, so the
                        // mobile-network tip can use it.
                        networkType = networkInfo.getType();
                        // 注册时收到的首个广播不处理
                        if (firstReceive) {
                            firstReceive = false;
                            return;
                        }
                        if (networkInfo.isConnected() && networkInfo.isAvailable()) {   // 网络由断开到连接
                            // For door-lock types only window 0 is stopped and logged out, and the
                            // wake-up check runs if the device is online.
                            if (CacheUtils.isDoorLockType(devTypes[0])) {
                                channelViews[0].stopPlay();
                                FunSDK.DevLogout(-1, devIds[0], 0);
                                if (players[0].isOnline() && players[0].checkWakeUp(wakeUpCallBack)) {
                                    players[0].showWakeUpDialog(DoorLockMonitorPortraitActivity.this);
                                }
                                return;
                            }
                            // Other device types stop every window and mark it stopped, so the
                            // user starts playback again.
                            for (PlayWindow window : channelViews) {
                                window.stopPlay();
                                window.setStateStopped();
                            }
                        } else {
                            // Both the disconnected case and a missing active network show the
                            // same toast.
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
