/*
 * Shows live video from one device or a grid of four, and pairs each PlayWindow with the
 * CloudSessionHelper at the same index in idrManagers. onActivityCreated reads device ids and
 * types from the intent, builds views and players, and then either reuses a handed-over play
 * handle or asks the first session to wake the device; the wake-up callbacks start playback
 * through initPlayState. SDK answers come back through OnFunSDKResult, where the sequence number
 * sent with a request (often a play handle) picks the window the answer belongs to. Lifecycle
 * methods start, stop and release the sessions and players. Switching the window count or
 * receiving a new intent rebuilds both arrays through initPlayers.
 */
package com.sydevia.activity.doorlock;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.CameraParamExBean;
import com.lib.sdk.bean.FishEyePlatformBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.WifiRouteInfo;
import com.lib.sdk.bean.doorlock.DoorLockAdded;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.controls.BatteryView;
import com.ui.controls.ButtonCheck;
import com.ui.controls.RippleButton;
import com.ui.controls.XTitleBar;
import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.entity.IDRStateResult;
import com.xm.device.idr.entity.SDStorage;
import com.xm.device.idr.entity.StorageInfo;
import com.xmgl.vrsoft.VRSoftGLView;
import com.sydevia.MainActivity;
import com.sydevia.activity.DeviceMediaActivity;
import com.sydevia.activity.adddevice.SearchDevApActivity;
import com.sydevia.activity.cloud_store.CloudMemberData;
import com.sydevia.activity.playback.PlayBackActivity;
import com.sydevia.data.MessageEvent;
import com.sydevia.devset.DevSettingActivity;
import com.sydevia.devset.doorlock.menu.DoorLockFragment;
import com.sydevia.devset.idr.IDRMainSetActivity;
import com.sydevia.devset.peephole.PeepholeMainSetActivity;
import com.sydevia.dialog.NumberPickDialog;
import com.sydevia.upload.UploadManager;
import com.sydevia.widget.ArrowView;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.RingProgressView;
import com.sydevia.widget.SwitchFishEyeView;
import com.sydevia.widget.TipView;

import app.base.ErrorMessageHelper;
import app.base.PermissionCheckActivity;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.codec.ByteCodec;
import app.runtime.context.AppContext;
import app.common.video.VideoMode;
import app.common.video.VideoModeType;
import app.common.video.VideoPlayer;
import app.widget.dialog.loading.LoadingDialog;
import app.sdk.device.helper.session.CloudSessionHelper;
import app.device.idr.session.DeviceStateMonitor;
import app.device.idr.cloud.util.CloudLogUtils;
import app.sdk.device.manager.cache.CacheUtils;
import app.adapter.ImageSpinnerAdapter;
import app.dialog.DialogHelper;
import app.alarm.push.ChannelManager;
import app.alarm.push.DeviceConfigDispatcher;
import app.alarm.push.DeviceEventBus;
import app.alarm.push.DeviceStatus;
import app.main.light.DoubleLightBoxController;
import app.main.light.DoubleLightController;
import app.main.light.FishEyeLightController;
import app.main.light.LightController;
import app.main.light.MusicLightController;
import app.main.light.OnLightDialogListener;
import app.main.light.OnLightStateListener;
import app.main.light.WhiteLightController;
import app.main.listener.OnMediaPlayListener;
import app.main.listener.OnNetSpeedListener;
import app.main.listener.OnNumberPickListener;
import app.main.listener.OnPasswordInputListener;
import app.core.listener.PermissionResultListener;
import app.main.listener.OnPlayStateListener;
import app.main.listener.OnPtzListener;
import app.main.listener.OnRecordListener;
import app.main.listener.OnSnapshotListener;
import app.playback.AbstractVideoPlayer;
import app.main.player.RetryPassEvent;
import app.main.window.view.PlayWindowInfo;
import app.core.player.window.PlayWindow;
import app.core.popup.MonitorPopupMenu;
import app.misc.DewarpWhitelist;
import app.misc.FeatureFlags;
import app.misc.FileUtils2;
import app.misc.FishEyeFrameCache;
import app.misc.ImageLoader;
import app.misc.PasswordUtils;
import app.main.util.PtzHelper;
import app.misc.ShareHelper;
import com.tbruyelle.rxpermissions2.Permission;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Door-lock monitor screen: one or four PlayWindows in a MultiWinLayout, with one CloudSessionHelper per
 * window. It handles wake-up, talk, recording, lights and door-lock status. Full screen follows
 * the device orientation.
 */
public class DoorLockMonitorActivity extends PermissionCheckActivity implements ButtonCheck.OnButtonClickListener,
        MultiWinLayout.OnWindowChangeListener, OnNumberPickListener, AdapterView.OnItemSelectedListener,
        OnPlayStateListener, OnSnapshotListener, OnRecordListener, CompoundButton.OnCheckedChangeListener,
        OnLightDialogListener, OnLightStateListener, OnNetSpeedListener, OnPtzListener, OnMediaPlayListener {
    /**
     * Created in onActivityCreated after initPlayers. initPlayState calls register on it, so
     * initPlayState must not run before this exists; onDestroy unregisters it.
     */
    public RotationObserver rotationObserver;
    public CheckBox cbLight;
    /**
     * Holds the windows built by initPlayers, with indexes that match idrManagers, devIds and
     * deviceType; most handlers act on players[multiWin.getSelectedId()].
     */
    public PlayWindow[] players;
    public FrameLayout windowLayout;
    public MultiWinLayout multiWin;
    /**
     * Kept so full screen can set the video area to match parent (-1) and portrait can restore its
     * height to screenWidth / aspectRatio.
     */
    public RelativeLayout.LayoutParams windowLayoutParams;
    /**
     * One session helper per window, the same length as players. releaseIdrManagers and
     * reloadPlayers null every slot, and initPlayers refills them before they are used again.
     */
    public CloudSessionHelper[] idrManagers;
    public ButtonCheck voiceButton;
    /**
     * Play handles handed over in the reviewHandles extra. initPlayers passes handles[i] to each
     * PlayWindow; the field is set to null after startup and after a new intent, so later rebuilds
     * open their own handles.
     */
    public int[] reviewHandle;
    public ButtonCheck typeButton;
    public BatteryView batteryView;
    public Spinner splitSpinner;
    public ImageView chargerImg;
    public RingProgressView montageRing;
    public ButtonCheck screenButton;
    public LinearLayout extendViewContent;
    public RippleButton talk;
    public NumberPickDialog numberPickerDialog;
    public ButtonCheck voiceSrcButton;
    public ButtonCheck typeSrcButton;
    public DoorLockFragment doorLockFragment;
    public ButtonCheck splitSrcButton;
    public ArrowView arrowView;
    public RingProgressView montageRingSrc;
    public TipView mPopTipLeft;
    public ButtonCheck screenSrcButton;
    public TipView mPopTipRight;
    public ButtonCheck gsensorSrcButton;
    public ButtonCheck corridorModeButton;
    public ButtonCheck scaleButton;
    public WindowManager.LayoutParams windowAttributes;
    public XTitleBar titleBar;
    /**
     * Latches after the first CHECK_UPGRADE result, so DeviceConfigDispatcher.dispatchMessage runs
     * at most once per activity instance.
     */
    public boolean hasHandledEvent;
    public XTitleBar mTitleBarSrc;
    public TextView mNoticeText;
    public ImageView mNoticeImage;
    public LinearLayout mNoticeLayout;
    /**
     * Path of the last snapshot or recording, shared when the notice bar is tapped; snapshotState
     * tells which kind it is.
     */
    public String snapshotSavePath;
    /**
     * Parallel to deviceType and filled from the devIds and devTypes extras; index 0 is the device
     * used by wake-up, battery, SD and door-lock state.
     */
    public String[] devIds;
    public int[] deviceType;
    public LinearLayout mLayoutControlsSrc;
    public LinearLayout mLayoutControlsSrcRight;
    public MonitorPopupMenu mPopupHelper;
    public ChannelManager channelManager;
    public FishEyePlatformBean mFishEyeEnv;
    /**
     * True until the first split-spinner selection is handled, which then replaces the chosen
     * position with getInitSplitPosition.
     */
    public boolean isFirstLoad;
    public ImageSpinnerAdapter mAdapterWindowMonitor;
    public SwitchFishEyeView switchFishEyeView;
    /**
     * A single parser reused for every JSON config result. getObj returns what the last getDataObj
     * call decoded, so the result is read right after parsing.
     */
    public HandleConfigData<Object> mSystemInfo;
    public SystemFunctionBean systemFunction;
    public CameraParamExBean pmCameraParamEx;
    public Button btnLowLux;
    public ImageView ptzUpArrow;
    public ImageView ptzDownArrow;
    public ImageView ptzRightArrow;
    public ImageView ptzLeftArrow;
    public TextView mTvNetSrc;
    public TextView sdText;
    /**
     * Despite its name, maps each device id to whether that window uses stream type 0.
     * switchStreamType creates and fills it, and once it is non-null applyStreamType reads it
     * instead of getDefaultStreamType.
     */
    public Map<String, Boolean> mChannelWhiteLightEnable;
    public NetworkReceiver networkInfo;
    /**
     * Window count, 1 or 4 in this class. Player loops, full-screen sizing and scaling all branch
     * on it.
     */
    public int cameraCount = 1;
    /**
     * Divisor for the portrait video height. 1.3333334 gives a 4:3 box, so 1080 px wide becomes
     * 810 px high; initAspectRatio sets 1.0 for fish-eye devices, which gives a square.
     */
    public float aspectRatio = 1.3333334F;
    public boolean isFullScreen = false;
    /**
     * 0 before any capture, 1 after a snapshot and 2 after a recording. It selects shareFile or
     * shareVideo and the media permission requested on API 33 and later.
     */
    public int snapshotState = 0;
    /**
     * Main-thread handler for the notice auto-hide and for rotation and connectivity work.
     * NetworkReceiver clears all its pending messages, and that includes a pending notice hide.
     */
    public final Handler uiHandler = new Handler();
    public boolean showNetworkSpeed = false;
    public String fromActivity = null;
    public Map<String, SystemFunctionBean> mSystemFunctionMap = new HashMap<>();
    public Map<String, DoorLockAdded> doorLockAddedMap = new HashMap<>();
    /**
     * Used only for the long-talk reminder, so its removeCallbacksAndMessages(null) calls cancel
     * that reminder without touching uiHandler.
     */
    public Handler handler = new Handler();
    /**
     * Gate for onItemSelected: a selection is handled only while this is true. onTouch re-arms it
     * on each finger-down on the split spinner, so later programmatic setSelection calls are
     * ignored.
     */
    public boolean isFirstItemSelect = true;
    /**
     * Active network type written by NetworkReceiver, -1 until the first broadcast. onPlaySuccess
     * shows the mobile-network tip only when it is 0.
     */
    public int netType = -1;
    /**
     * New plain passwords by device id. modifyPassword puts them here, and the ModifyPassword
     * success result reads them for CommonUtils.savePassword.
     */
    public HashMap<String, String> mPwds = new HashMap<>();
    /**
     * Used for the first wake-up and after the password dialog. On success it attaches
     * stateListener, ends the wake-up, starts playback and requests the low-light setting.
     */
    public CallBack wakeUpCallback = new CallBack() {
        @Override
        public void onError(Message message, MsgContent content) {
            // The wake-up is finished before any branch, so it is closed whatever the error code.
            idrManagers[0].finishWakeUp();
            int errorCode = message.arg1;
            // -11301 and -11318 lead to the type-2 (password input) dialog and -11302 to the
            // type-1 dialog. Any other code closes the screen for door-lock types and is ignored
            // for other types.
            if (errorCode != -11301 && errorCode != -11318) {
                if (errorCode == -11302) {
                    showPasswordErrorDialog(1, message);
                    return;
                }
                if (CacheUtils.isDoorLockType(deviceType[0])) {
                    Toast.makeText(DoorLockMonitorActivity.this.getApplicationContext(),
                            FunSDK.TS("Wake_DoorBell_Failed"), 0).show();
                    DoorLockMonitorActivity.this.finish();
                }
                return;
            }
            showPasswordErrorDialog(2, message);
        }

        @Override
        public void onSuccess(Object result) {
            idrManagers[0].setStatusListener(stateListener);
            idrManagers[0].finishWakeUp();
            initPlayState();
            requestLowLuxConfig();
        }

        @Override
        public void onFail(int code) {}

        @Override
        public void onStartWakeUp() {}
    };
    /**
     * Puts the SDStorage.getSize text into sdText. The ability
     * PreviewFunction/StorageSpaceUsePercent equal to 1 asks for the percentage form.
     */
    public CallBack<List<StorageInfo>> storageCallback = new CallBack<List<StorageInfo>>() {
        @Override
        public void onSuccess(List<StorageInfo> list) {
            boolean usePercent = FunSDK.GetDevAbility(DoorLockMonitorActivity.this.getDevId(),
                    "PreviewFunction/StorageSpaceUsePercent") == 1;
            sdText.setText(SDStorage.getSize(list, usePercent));
            sdText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onError(Message message, MsgContent content) {}

        @Override
        public void onFail(int code) {}

        @Override
        public void onStartWakeUp() {}
    };
    /**
     * Gets SD and battery state from the first session once it is awake, and drives sdText,
     * batteryView and chargerImg.
     */
    public DeviceStateMonitor.OnStateListener stateListener = new DeviceStateMonitor.OnStateListener() {
        // Limits the low-battery toast to one showing for the life of this activity, because
        // nothing resets it.
        public boolean lowBatteryTipShown = false;

        @Override
        public void onStateChanged(int sdState, int chargeState, int extra, int percent) {
            // 8 is View.GONE and is used for chargerImg at the end.
            int gone = 8;
            // SD states: -2 hides the text, -1 and 0 show no_sd, 1 requests storage info through
            // storageCallback, and 2 shows loading. Other values leave the text as it is.
            if (sdState != -2) {
                if (sdState != -1 && sdState != 0) {
                    if (sdState != 1) {
                        if (sdState == 2) {
                            sdText.setText(FunSDK.TS("loading"));
                        }
                    } else {
                        idrManagers[0].requestStorageInfo(storageCallback);
                    }
                } else {
                    sdText.setVisibility(View.VISIBLE);
                    sdText.setText(FunSDK.TS("no_sd"));
                }
            } else {
                sdText.setVisibility(View.GONE);
            }
            // chargeState 3 returns before the battery view is touched, so the battery view keeps
            // its last state.
            if (chargeState == 3) {
                return;
            }
            if (batteryView.getVisibility() != View.VISIBLE) {
                batteryView.setVisibility(View.VISIBLE);
            }
            boolean charging;
            if (chargeState == 1) {
                charging = true;
            } else {
                charging = false;
            }
            batteryView.setCharging(charging);
            batteryView.setPercent(percent);
            // The toast needs all of these: not charging, percent in 0..20, not shown yet, and
            // CacheUtils.shouldNotifyLowPower true. A discharging 15 shows it once; -1 and 25 fail
            // the range check.
            if (!charging && percent <= 20 && percent >= 0 && !lowBatteryTipShown) {
                DoorLockMonitorActivity activity = DoorLockMonitorActivity.this;
                if (CacheUtils.shouldNotifyLowPower(activity, activity.getDevId())) {
                    lowBatteryTipShown = true;
                    Toast.makeText(DoorLockMonitorActivity.this, FunSDK.TS("Door_Bell_Low_Electric"), Toast.LENGTH_LONG).show();
                }
            }
            // The charging icon shows only while chargeState is 1.
            chargerImg.setVisibility(charging ? 0 : gone);
        }
    };
    /**
     * Used by checkWakeUp on restart and on a network change. Unlike wakeUpCallback, it starts
     * playback only when the result is true and does not request the low-light setting.
     */
    public CallBack doorBellWakeUpCallback = new CallBack<Boolean>() {
        @Override
        public void onSuccess(Boolean awake) {
            if (awake) {
                idrManagers[0].setStatusListener(stateListener);
                idrManagers[0].finishWakeUp();
                initPlayState();
            }
        }

        @Override
        public void onError(Message message, MsgContent content) {
            // Same error mapping as wakeUpCallback, with the Wake_Up_DoorBell text before the
            // screen closes.
            idrManagers[0].finishWakeUp();
            int errorCode = message.arg1;
            if (errorCode != -11301 && errorCode != -11318) {
                if (errorCode == -11302) {
                    showPasswordErrorDialog(1, message);
                    return;
                }
                if (CacheUtils.isDoorLockType(deviceType[0])) {
                    Toast.makeText(DoorLockMonitorActivity.this.getApplicationContext(), FunSDK.TS("Wake_Up_DoorBell"),
                            0).show();
                    DoorLockMonitorActivity.this.finish();
                }
                return;
            }
            showPasswordErrorDialog(2, message);
        }

        @Override
        public void onFail(int code) {
            // Only code 3 is handled: the user is told the device cannot be woken, MainActivity
            // opens and this screen finishes.
            if (code == 3) {
                Toast.makeText(DoorLockMonitorActivity.this, FunSDK.TS("DEV_SLEEP_AND_CAN_NOT_WAKE_UP"), Toast.LENGTH_LONG).show();
                openPage(MainActivity.class);
                DoorLockMonitorActivity.this.finish();
            }
        }

        @Override
        public void onStartWakeUp() {}
    };
    /**
     * Drives the talk button. With double talk on a door-lock device, each press toggles talk on
     * or off; otherwise it is push-to-talk, started on finger-down and stopped on finger-up or
     * cancel.
     */
    public View.OnTouchListener talkTouchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            // Without RECORD_AUDIO the ripple stops and the event is not consumed, so no talk
            // starts.
            if (!checkPermissions(FunSDK.TS("No_Permission_RECORD_AUDIO"),
                    new String[]{"android.permission.RECORD_AUDIO"})) {
                ((RippleButton) view).stopRipple();
                return false;
            }
            try {
                // Action 0 is finger-down. The overlay is pinned visible while the button is in
                // use.
                if (event.getAction() == 0) {
                    channelManager.setAutoHide(false);
                    channelManager.show();
                    if (CacheUtils.isDoorLockType(deviceType[multiWin.getSelectedId()])
                            && CacheUtils.isDoubleTalkSupported(DoorLockMonitorActivity.this, DoorLockMonitorActivity.this.getDevId())) {
                        // Not talking yet: start double talk, set both voice buttons to 1 and
                        // disable the ripple's up gesture, so lifting the finger does not end the
                        // talk.
                        if (!players[multiWin.getSelectedId()].isTalking()) {
                            Log.d("monitor--------       ", "\u53cc\u5411\u5bf9\u8bb2\u5f00\u542f");
                            voiceButton.setBtnValue(1);
                            voiceSrcButton.setBtnValue(1);
                            players[multiWin.getSelectedId()].startDoubleTalk(true);
                            ((RippleButton) view).setUpGestureEnable(false);
                            ((RippleButton) view).startRipple();
                            players[multiWin.getSelectedId()].setTalkState(true);
                        } else {
                            // Already talking: with the speaker on, only the sending side stops
                            // and audio keeps playing; otherwise the whole talk stops. Clearing
                            // handler drops the pending 60-second reminder.
                            if (players[multiWin.getSelectedId()].isSoundOn()) {
                                players[multiWin.getSelectedId()].stopTalkSending();
                            } else {
                                players[multiWin.getSelectedId()].stopTalk();
                            }
                            handler.removeCallbacksAndMessages(null);
                            Log.d("monitor--------       ", "\u53cc\u5411\u5bf9\u8bb2\u5173\u95ed");
                            ((RippleButton) view).stopRipple();
                            players[multiWin.getSelectedId()].setTalkState(false);
                        }
                    } else {
                        // Single-direction talk: both voice buttons go to 0 while speaking, and
                        // release reopens the sound and sets them back to 1.
                        players[multiWin.getSelectedId()].startTalk();
                        Log.d("monitor--------       ", "\u5355\u5411\u5bf9\u8bb2\u5f00\u542f");
                        voiceButton.setBtnValue(0);
                        voiceSrcButton.setBtnValue(0);
                    }
                    // The orientation is locked while talking: portrait (1) outside full screen,
                    // landscape (0) inside. Release restores sensor rotation (4) only when
                    // auto-rotate is on.
                    if (!isFullScreen) {
                        DoorLockMonitorActivity.this.setRequestedOrientation(1);
                    } else {
                        DoorLockMonitorActivity.this.setRequestedOrientation(0);
                    }
                } else if (event.getAction() == 1 || event.getAction() == 3) {
                    // Finger-up (1) or cancel (3) ends only single-direction talk; double talk
                    // keeps running until the next press.
                    if (!CacheUtils.isDoorLockType(deviceType[multiWin.getSelectedId()])
                            || !CacheUtils.isDoubleTalkSupported(DoorLockMonitorActivity.this, DoorLockMonitorActivity.this.getDevId())) {
                        Log.d("monitor--------       ", "\u5355\u5411\u5bf9\u8bb2\u5173\u95ed");
                        channelManager.setAutoHide(true);
                        channelManager.show();
                        players[multiWin.getSelectedId()].stopTalk();
                        players[multiWin.getSelectedId()].setTalkState(false);
                        players[multiWin.getSelectedId()].openSound();
                        voiceButton.setBtnValue(1);
                        voiceSrcButton.setBtnValue(1);
                    }
                    if (getAutoRotateSetting() == 1) {
                        DoorLockMonitorActivity.this.setRequestedOrientation(4);
                    }
                }
            } catch (Exception e) {
                // An exception here is printed, and the event still counts as consumed.
                e.printStackTrace();
            }
            return true;
        }
    };
    /**
     * Posted on uiHandler by showNoticeMedia to hide the notice bar 5 s later.
     */
    public Runnable mHideNoticeRunnable = new Runnable() {
        @Override
        public void run() {
            mNoticeLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Works only when the net-speed flag is on, and only for reports sent by one of the play
     * handles. The second ';' field is cut after '=' and parsed as a byte count, so "x=1;y=2048"
     * shows FileUtils2.formatSize(2048) followed by /S.
     */
    @Override
    public void onNetSpeed(Message message, MsgContent content) {
        if (showNetworkSpeed) {
            for (PlayWindow player : players) {
                if (content.sender == player.getPlayHandle()) {
                    String[] result = content.str.split(";");
                    if (result.length == 2) {
                        String recv = result[1].substring(result[1].indexOf("=") + 1, result[1].length());
                        mTvNetSrc.setText(FileUtils2.formatSize(Long.parseLong(recv)) + "/S");
                    }
                }
            }
        }
    }

    /**
     * Picks the normal icon for both stream-type buttons from the second-highest set bit of the
     * DSS ability of devIds[0]; the devId argument only has to be non-empty.
     */
    public void updateStreamTypeIcon(String devId, int channel) {
        if (devId != null && devId.length() != 0) {
            int[] icons = {com.mobile.lite.R.drawable.sd, com.mobile.lite.R.drawable.sd, com.mobile.lite.R.drawable.hd,
                    com.mobile.lite.R.drawable.hd, com.mobile.lite.R.drawable.hd, com.mobile.lite.R.drawable.hd,
                    com.mobile.lite.R.drawable.hd, com.mobile.lite.R.drawable.hd};
            String[] devIds = this.devIds;
            int index = 0;
            int ability = FunSDK.GetDSSAbility(devIds[0], 0);
            int highest = 0;
            // Bits are scanned from 7 down to 0. The first set bit is remembered as highest and
            // the next set bit becomes index. For ability 6 (bits 2 and 1) index is 1 and the icon
            // is sd; for 0b10000100 index is 2 and the icon is hd; with a single set bit index
            // stays 0, which is sd.
            for (int bit = 7; bit >= 0; bit--) {
                if (highest == 0 && (1 << bit & ability) != 0) {
                    highest = bit;
                } else if ((1 << bit & ability) != 0) {
                    index = bit;
                    break;
                }
            }
            // The selected background is set to hd here; onPlaySuccess switches it to uhd for
            // ultra-HD streams.
            typeSrcButton.setNormalBg(icons[index]);
            typeSrcButton.setSelectedBg(com.mobile.lite.R.drawable.hd);
            typeButton.setNormalBg(icons[index]);
            typeButton.setSelectedBg(com.mobile.lite.R.drawable.hd);
            typeButton.invalidate();
            return;
        }
    }

    /**
     * Builds a new fish-eye switch view with wrap-content size, bound to the selected window.
     * Callers remove the old view from windowLayout before calling this.
     */
    public final void addSwitchFishEyeView() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, 8388691);
        (switchFishEyeView = new SwitchFishEyeView(getApplication(), players[multiWin.getSelectedId()])).setLayoutParams(params);
        windowLayout.addView(switchFishEyeView);
    }

    /**
     * isAdded prevents the dialog from being shown twice; the range is passed after show is
     * requested.
     */
    @Override
    public void onShowNumberPick(int value, int maxValue, boolean enable) {
        if (!numberPickerDialog.isAdded()) {
            numberPickerDialog.show(getSupportFragmentManager(), "mNumberPickDialog");
            numberPickerDialog.setRange(value, maxValue, enable);
        }
    }

    /**
     * Wires the portrait and full-screen title bars and the record ring, so it must run after
     * initView has found those views.
     */
    public final void initListener() {
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                // Back returns to MainActivity on tab 1 only when fromActivity is contained in the
                // SearchDevApActivity class name; StringUtils.contains is false for a null
                // fromActivity.
                if (StringUtils.contains(SearchDevApActivity.class.getSimpleName(), fromActivity)) {
                    DataCenter.getInstance().setMainTab(1);
                    DoorLockMonitorActivity.this.startActivity(new Intent(DoorLockMonitorActivity.this,
                            MainActivity.class));
                }
                DoorLockMonitorActivity.this.finish();
            }
        });
        titleBar.setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onRightClick() {
                // The selected device becomes current in DataCenter before settings open.
                // Door-lock types open peephole or IDR settings with the first session's SD
                // status; other types open DevSettingActivity.
                DataCenter.getInstance().setCurDevId(devIds[multiWin.getSelectedId()]);
                if (CacheUtils.isDoorLockType(deviceType[multiWin.getSelectedId()])) {
                    if (CacheUtils.isPeepholeType(deviceType[multiWin.getSelectedId()])) {
                        DoorLockMonitorActivity activity = DoorLockMonitorActivity.this;
                        PeepholeMainSetActivity.start(activity, activity.idrManagers[0].getSdStatus(), false);
                    } else {
                        DoorLockMonitorActivity activity = DoorLockMonitorActivity.this;
                        IDRMainSetActivity.start(activity, activity.idrManagers[0].getSdStatus(), false);
                    }
                } else {
                    DoorLockMonitorActivity.this.startActivity(new Intent(DoorLockMonitorActivity.this,
                            DevSettingActivity.class));
                }
            }
        });
        mTitleBarSrc.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                // In landscape (2) the full-screen back arrow requests portrait, and
                // onConfigurationChanged then leaves full screen.
                if (DoorLockMonitorActivity.this.getResources().getConfiguration().orientation == 2) {
                    DoorLockMonitorActivity.this.setRequestedOrientation(1);
                }
            }
        });
        mTitleBarSrc.setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onRightClick() {
                // This bar has no peephole branch: every door-lock type opens IDRMainSetActivity.
                DataCenter.getInstance().setCurDevId(devIds[multiWin.getSelectedId()]);
                if (CacheUtils.isDoorLockType(deviceType[multiWin.getSelectedId()])) {
                    DoorLockMonitorActivity activity = DoorLockMonitorActivity.this;
                    IDRMainSetActivity.start(activity, activity.idrManagers[0].getSdStatus(), false);
                } else {
                    DoorLockMonitorActivity.this.startActivity(new Intent(DoorLockMonitorActivity.this,
                            DevSettingActivity.class));
                }
            }
        });
        montageRing.setOnUpdateViewListener(new RingProgressView.OnUpdateViewListener() {
            @Override
            public void onUpdateView() {
                // Each ring update passes the current cut count to the selected window.
                players[multiWin.getSelectedId()].setCutTimes(montageRing.getCutTimes());
            }
        });
    }

    /**
     * Any state other than 0 on the selected window, with no recording running, stops both record
     * rings. State 0 in single view reapplies the view mode: a wall fish-eye shows the 180 view
     * and resets the spinner to 0, a ceiling fish-eye shows the fish panel, and other devices
     * follow spinner position 1 (video ratio) or 0 (original).
     */
    @Override
    public void onPlayStateChanged(String devId, int what, int arg1, int arg2) {
        if (players[multiWin.getSelectedId()].getPlayState() != 0
                && (players[multiWin.getSelectedId()].getRecordFilePath() == null || !players[multiWin.getSelectedId()].isRecording())) {
            montageRing.stopProgress();
            montageRingSrc.stopProgress();
            players[multiWin.getSelectedId()].setRecordState(false);
        }
        if (players[multiWin.getSelectedId()].getPlayState() == 0 && cameraCount == 1) {
            if (players[multiWin.getSelectedId()].isFishEyeWall()) {
                if (!switchFishEyeView.isMenuShown()) {
                    switchFishEyeView.showFish180();
                }
                splitSpinner.setSelection(0, true);
            } else if (players[multiWin.getSelectedId()].isFishEyeCeiling()) {
                if (!switchFishEyeView.isMenuShown()) {
                    switchFishEyeView.showFish();
                }
            } else if (!SharedPrefsHelper.getInstance(this).getBoolean("is_distortion_cm" + devIds[multiWin.getSelectedId()] + "0", false)
                    && !SharedPrefsHelper.getInstance(this).getBoolean("is_fish_hw" + devIds[multiWin.getSelectedId()] + "0", false)) {
                if (splitSpinner.getSelectedItemPosition() == 1) {
                    setVideoRatioScale();
                } else if (splitSpinner.getSelectedItemPosition() == 0) {
                    setOriginalScale();
                }
            } else if (splitSpinner.getSelectedItemPosition() == 1) {
                setVideoRatioScale();
            } else if (splitSpinner.getSelectedItemPosition() == 0) {
                setOriginalScale();
            }
        }
    }

    /**
     * Builds windows and sessions from devIds, deviceType and reviewHandle, stopping at the end of
     * devIds. multiWin receives the windows only after the loop, and setActiveDevIds gets every id
     * collected.
     */
    public final void initPlayers() {
        int count = cameraCount;
        players = new PlayWindow[count];
        idrManagers = new CloudSessionHelper[count];
        String[] ids = new String[count];
        for (int i = 0; i < cameraCount; i++) {
            String[] devIds = this.devIds;
            if (i >= devIds.length) {
                break;
            }
            int[] handles = reviewHandle;
            if (handles != null) {
                // With handed-over handles the window reuses handles[i]; otherwise it opens its
                // own.
                players[i] = new PlayWindow(this, 1, devIds[i], deviceType[i], i, handles[i]);
            } else {
                players[i] = new PlayWindow(this, 1, devIds[i], deviceType[i], i);
            }
            players[i].setOnPlayStateListener(this);
            players[i].setOnSnapshotListener(this);
            players[i].setOnNetSpeedListener(this);
            players[i].setOnMediaPlayListener(this);
            players[i].setOnWindowTouchListener(this);
            players[i].setOnFishEyeListener(this);
            players[i].setOnPtzListener(this);
            // Talk status per window: state 17 is handled as talk opened and 18 as talk failed,
            // and both act on the selected window.
            players[i].setDeviceStatusListener(new DeviceStatus.StatusListener() {
                @Override
                public void onDeviceStatus(int state) {
                    // On talk success for a door-lock device, one 60-second reminder is scheduled.
                    // Clearing handler first replaces any earlier reminder, and it shows only if
                    // the selected window is still talking.
                    if (state == 17) {
                        if (CacheUtils.isDoorLockType(deviceType[0])) {
                            handler.removeCallbacksAndMessages(null);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (players[multiWin.getSelectedId()].isTalking()) {
                                        Toast.makeText(DoorLockMonitorActivity.this.getApplicationContext(),
                                                FunSDK.TS("Long_Time_Notice_Power_Consumption"), 1).show();
                                    }
                                }
                            }, 60000L);
                        }
                        Log.d("monitor--------       ", "\u5bf9\u8bb2\u521b\u5efa\u8fde\u63a5\u6210\u529f");
                        Toast toast = Toast.makeText(DoorLockMonitorActivity.this.getApplication(),
                                FunSDK.TS("Open_Talk_Success"), 0);
                        toast.setMargin(0.0F, 0.15F);
                        toast.setGravity(80, 0, 0);
                        toast.show();
                    } else if (state == 18) {
                        // On failure, talk stops and the button ripple ends. Door-lock devices
                        // also reset both voice buttons to 0 and clear talk-ready.
                        Log.d("monitor--------       ", "\u5bf9\u8bb2\u521b\u5efa\u8fde\u63a5\u5931\u8d25");
                        Toast toast = Toast.makeText(DoorLockMonitorActivity.this.getApplication(),
                                FunSDK.TS("Open_Talk_Failed"), 0);
                        toast.setMargin(0.0F, 0.15F);
                        toast.setGravity(80, 0, 0);
                        toast.show();
                        players[multiWin.getSelectedId()].stopTalk();
                        talk.stopRipple();
                        players[multiWin.getSelectedId()].setTalkState(false);
                        if (CacheUtils.isDoorLockType(deviceType[0])) {
                            handler.removeCallbacksAndMessages(null);
                            voiceButton.setBtnValue(0);
                            voiceSrcButton.setBtnValue(0);
                            talk.stopRipple();
                            players[multiWin.getSelectedId()].setTalkState(false);
                            players[multiWin.getSelectedId()].setTalkReady(false);
                        }
                    }
                }

                @Override
                public void onFileStateChanged(int type, int state) {
                    // Type 1 with state 17 marks the selected window ready for talk; initPlayState
                    // clears that flag again.
                    if (type == 1 && state == 17) {
                        players[multiWin.getSelectedId()].setTalkReady(true);
                    }
                }

                @Override
                public void onTalkPatternChanged(int code) {}
            });
            // Each new manager is resumed at once, and its device id is collected for
            // CacheUtils.setActiveDevIds.
            idrManagers[i] = new CloudSessionHelper(this, deviceType[i], this.devIds[i]);
            idrManagers[i].startSession();
            ids[i] = this.devIds[i];
            // Talk label, set only in single view: double-direction text for door-lock devices
            // with double talk, intercom text for others.
            if (cameraCount == 1) {
                if (CacheUtils.isDoorLockType(deviceType[0]) && CacheUtils.isDoubleTalkSupported(this, players[0].getDevId())) {
                    talk.setTabText(FunSDK.TS("Double_direction_TalkBack"));
                } else {
                    talk.setTabText(FunSDK.TS("monitor_intercom"));
                }
            }
        }
        CacheUtils.setActiveDevIds(ids);
        // The window listener routes selection, touch and mode changes on multiWin back to this
        // activity.
        multiWin.addWindows(players);
        multiWin.setOnMultiWndListener(this);
    }

    /**
     * Finds and wires every control. It needs deviceType, devIds, screenWidth and aspectRatio set
     * first, and sets the video area height to screenWidth / aspectRatio (810 for 1080 at 4:3). It
     * must finish before initPlayers uses multiWin and talk.
     */
    public final void initView() {
        titleBar = findViewById(com.mobile.lite.R.id.monitor_title);
        mTitleBarSrc = findViewById(com.mobile.lite.R.id.monitor_title_scr);
        (batteryView = (BatteryView) findViewById(com.mobile.lite.R.id.batteryView)).setShowPercent(true);
        chargerImg = findViewById(com.mobile.lite.R.id.iv_charging);
        channelManager = new ChannelManager();
        (multiWin = (MultiWinLayout) findViewById(com.mobile.lite.R.id.mywndviews)).setViewCount(1);
        (voiceButton = (ButtonCheck) findViewById(com.mobile.lite.R.id.monitor_voice)).setOnButtonClick(this);
        (typeButton = (ButtonCheck) findViewById(com.mobile.lite.R.id.monitor_type)).setOnButtonClick(this);
        (splitSrcButton = (ButtonCheck) findViewById(com.mobile.lite.R.id.monitor_split_scr)).setOnButtonClick(this);
        splitSpinner = findViewById(com.mobile.lite.R.id.monitor_split);
        int[] images;
        // Door-lock types get two spinner entries, so position 2 (four windows) cannot be picked,
        // and the split button and the hide view are gone. Other types get three entries.
        if (CacheUtils.isDoorLockType(deviceType[0])) {
            images = new int[]{com.mobile.lite.R.drawable.video_win1_sel, com.mobile.lite.R.drawable.video_win3_sel};
            splitSrcButton.setVisibility(View.GONE);
            findViewById(com.mobile.lite.R.id.hide).setVisibility(View.GONE);
        } else {
            images = new int[]{com.mobile.lite.R.drawable.video_win1_sel, com.mobile.lite.R.drawable.video_win3_sel,
                    com.mobile.lite.R.drawable.video_win4_sel};
        }
        ImageSpinnerAdapter adapter = mAdapterWindowMonitor = new ImageSpinnerAdapter(this, images);
        splitSpinner.setAdapter(adapter);
        splitSpinner.setOnItemSelectedListener(this);
        splitSpinner.setOnTouchListener(this);
        (montageRing = (RingProgressView) findViewById(com.mobile.lite.R.id.monitor_montage)).setOnClickListener(this);
        (screenButton = (ButtonCheck) findViewById(com.mobile.lite.R.id.monitor_scr)).setOnButtonClick(this);
        (voiceSrcButton = (ButtonCheck) findViewById(com.mobile.lite.R.id.monitor_voice_scr)).setOnButtonClick(this);
        (typeSrcButton = (ButtonCheck) findViewById(com.mobile.lite.R.id.monitor_type_scr)).setOnButtonClick(this);
        (scaleButton = (ButtonCheck) findViewById(com.mobile.lite.R.id.monitor_scale)).setOnButtonClick(this);
        montageRingSrc = findViewById(com.mobile.lite.R.id.monitor_montage_scr);
        if (FeatureFlags.isTextRecordIcon(this)) {
            montageRing.setImageResource(com.mobile.lite.R.drawable.record_selector_word);
            montageRingSrc.setImageResource(com.mobile.lite.R.drawable.record_selector_word);
        }
        montageRingSrc.setOnClickListener(this);
        montageRing.setShowCountText(false);
        montageRingSrc.setShowCountText(false);
        (screenSrcButton = (ButtonCheck) findViewById(com.mobile.lite.R.id.monitor_scr_scr)).setOnButtonClick(this);
        (talk = (RippleButton) findViewById(com.mobile.lite.R.id.monitor_talk_scr)).setOnTouchListener(talkTouchListener);
        (gsensorSrcButton = (ButtonCheck) findViewById(com.mobile.lite.R.id.monitor_gsensor_scr)).setOnButtonClick(this);
        (corridorModeButton = (ButtonCheck) findViewById(com.mobile.lite.R.id.corridor_mode)).setOnButtonClick(this);
        ((ButtonCheck) findViewById(com.mobile.lite.R.id.monitor_snapshot_scr)).setOnButtonClick(this);
        (mNoticeText = (TextView) findViewById(com.mobile.lite.R.id.tv_show_notice_message))
                .setBackgroundColor(Color.argb(76, 0, 0, 0));
        (mNoticeLayout = (LinearLayout) findViewById(com.mobile.lite.R.id.ll_show_notice_message)).setOnClickListener(this);
        mNoticeImage = findViewById(com.mobile.lite.R.id.iv_show_notice_message);
        (windowLayout = (FrameLayout) findViewById(com.mobile.lite.R.id.layout_wnd)).setOnClickListener(this);
        (windowLayoutParams = (RelativeLayout.LayoutParams) windowLayout.getLayoutParams()).height = (int) (screenWidth / aspectRatio);
        mLayoutControlsSrc = findViewById(com.mobile.lite.R.id.monitor_controls_layout_scr);
        mLayoutControlsSrcRight = findViewById(com.mobile.lite.R.id.monitor_controls_right_scr);
        (btnLowLux = (Button) findViewById(com.mobile.lite.R.id.low_lux)).setOnClickListener(this);
        (mPopupHelper = new MonitorPopupMenu(this)).setItemListener(this);
        ptzUpArrow = findViewById(com.mobile.lite.R.id.ptz_up_arrow);
        ptzDownArrow = findViewById(com.mobile.lite.R.id.ptz_down_arrow);
        ptzRightArrow = findViewById(com.mobile.lite.R.id.ptz_right_arrow);
        ptzLeftArrow = findViewById(com.mobile.lite.R.id.ptz_left_arrow);
        showNetworkSpeed = FeatureFlags.isShowNetSpeed(this);
        mTvNetSrc = findViewById(com.mobile.lite.R.id.show_network_speed);
        sdText = findViewById(com.mobile.lite.R.id.txtSD);
        if (showNetworkSpeed) {
            mTvNetSrc.setVisibility(View.VISIBLE);
        } else {
            mTvNetSrc.setVisibility(View.GONE);
        }
        extendViewContent = findViewById(com.mobile.lite.R.id.extend_view_content);
        (cbLight = (CheckBox) findViewById(com.mobile.lite.R.id.light_switch)).setOnCheckedChangeListener(this);
        (numberPickerDialog = new NumberPickDialog()).setOnNumberPickListener(this);
        arrowView = findViewById(com.mobile.lite.R.id.arrow_view);
        mPopTipLeft = findViewById(com.mobile.lite.R.id.tip_view);
        mPopTipRight = findViewById(com.mobile.lite.R.id.tip_view_src);
        mPopTipLeft.setText(FunSDK.TS("4G_Network_Tips"));
        mPopTipRight.setText(FunSDK.TS("4G_Network_Tips"));
        mPopTipLeft.setOnClickListener(this);
        mPopTipRight.setOnClickListener(this);
        // After each layout pass, the left tip's pointer moves to the top centre of typeButton: a
        // button at x 200 that is 80 px wide puts it at 240.
        typeButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                typeButton.getLocationInWindow(location);
                int width = typeButton.getWidth();
                mPopTipLeft.setTriangleTopPositionInWindow(location[0] + width / 2, location[1]);
            }
        });
        // Same for the full-screen tip, but only while typeSrcButton is visible, so the position
        // of a hidden button is not used.
        typeSrcButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (typeSrcButton.getVisibility() == View.VISIBLE) {
                    int[] location = new int[2];
                    typeSrcButton.getLocationInWindow(location);
                    int width = typeSrcButton.getWidth();
                    mPopTipRight.setTriangleTopPositionInWindow(location[0] + width / 2, location[1]);
                }
            }
        });
        updateStreamTypeIcon(devIds[0], 0);
        // scaleButton mirrors full_screen_display_mode: a stored 0 gives value 0, and any other
        // value (default 1) gives 1.
        if (SharedPrefsHelper.getInstance(this).getInt("full_screen_display_mode", 1) == 0) {
            scaleButton.setBtnValue(0);
        } else {
            scaleButton.setBtnValue(1);
        }
    }

    public final boolean isCurChannelEmpty() {
        return isChannelEmpty(multiWin.getSelectedId());
    }

    /**
     * Click dispatch, keyed by view id, for views whose click listener is this activity.
     */
    @Override
    public void onResultCode(int id) {
        switch (id) {
            case com.mobile.lite.R.id.ll_show_notice_message:
                {
                    // Sharing asks for media access first: on API 33+ READ_MEDIA_IMAGES after a
                    // snapshot (state 1) and READ_MEDIA_VIDEO otherwise, below 33
                    // WRITE_EXTERNAL_STORAGE. Nothing is shared while snapshotState is 0.
                    requestPermissionsWithListener(FunSDK.TS("No_Permission_WRITE_EXTERNAL_STORAGE"), new PermissionResultListener() {
                        @Override
                        public void onResult(Permission permission) {
                            if (permission != null && permission.granted) {
                                if (snapshotState == 1) {
                                    ShareHelper.getInstance(DoorLockMonitorActivity.this).shareFile(snapshotSavePath);
                                }
                                if (snapshotState == 2) {
                                    ShareHelper.getInstance(DoorLockMonitorActivity.this).shareVideo(snapshotSavePath);
                                }
                            }
                        }
                    }, new String[]{Build.VERSION.SDK_INT >= 33
                            ? snapshotState == 1 ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.READ_MEDIA_VIDEO"
                            : "android.permission.WRITE_EXTERNAL_STORAGE"});
                    break;
                }
            case com.mobile.lite.R.id.low_lux:
                {
                    // Toggles LowLuxMode between 1 and 0 and updates its icon, then sends the
                    // whole Camera.ParamEx with seq 0, so the stream reapply for seq 1 in
                    // OnFunSDKResult does not run. Until the config has been read, the tap does
                    // nothing.
                    CameraParamExBean paramEx = this.pmCameraParamEx;
                    if (paramEx == null) {
                        break;
                    }
                    if (paramEx.LowLuxMode == 1) {
                        paramEx.LowLuxMode = 0;
                        btnLowLux.setBackgroundResource(com.mobile.lite.R.drawable.starlight_nor);
                    } else {
                        paramEx.LowLuxMode = 1;
                        btnLowLux.setBackgroundResource(com.mobile.lite.R.drawable.starlight_sel);
                    }
                    FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), "Camera.ParamEx",
                            HandleConfigData.getSendData(HandleConfigData.getFullName("Camera.ParamEx", 0), "0x01",
                            this.pmCameraParamEx), DataCenter.getInstance().getCurChnId(), 8000, 0);
                    break;
                }
            case com.mobile.lite.R.id.monitor_montage:
            case com.mobile.lite.R.id.monitor_montage_scr:
                startOrStopRecord();
                break;
            case com.mobile.lite.R.id.popup_album:
                // On door-lock devices the album and record entries need a usable SD card;
                // checkSdCard shows a toast when there is none.
                if (!checkSdCard()) {
                    return;
                }
                openPage(DeviceMediaActivity.class);
                mPopupHelper.dismiss();
                break;
            case com.mobile.lite.R.id.popup_cancel:
                mPopupHelper.dismiss();
                break;
            case com.mobile.lite.R.id.popup_record:
                {
                    if (!checkSdCard()) {
                        return;
                    }
                    // Playback opens for the selected device and type, with
                    // is_activity_destroy_sleep_dev set to false.
                    Intent intent = new Intent(this, PlayBackActivity.class);
                    intent.putExtra("devId", devIds[multiWin.getSelectedId()]);
                    intent.putExtra("devType", deviceType[multiWin.getSelectedId()]);
                    intent.putExtra("is_activity_destroy_sleep_dev", false);
                    startActivity(intent);
                    mPopupHelper.dismiss();
                    break;
                }
            case com.mobile.lite.R.id.tip_view:
            case com.mobile.lite.R.id.tip_view_src:
                {
                    // Dismissing the mobile-network tip is remembered per device in
                    // DeviceEventBus; onPlaySuccess checks it before showing the tip again.
                    DeviceEventBus.getInstance().ignoreTip(players[multiWin.getSelectedId()].getDevId());
                    break;
                }
            default:
                break;
        }
    }

    /**
     * An empty id shows a toast and, outside full screen, resets the spinner to the saved scale
     * mode.
     */
    public final boolean isChannelEmpty(int index) {
        boolean empty = TextUtils.isEmpty(devIds[index]);
        if (empty) {
            AppContext.showToast(FunSDK.TS("Current_channel_not_available"));
            if (!isFullScreen) {
                splitSpinner.setSelection(getScaleMode());
            }
        }
        return empty;
    }

    public final void requestLowLuxConfig() {
        // While the is_low_lux preference is unset (-1), command 1042 for SystemFunction is sent;
        // otherwise Camera.ParamEx is read, and the DEV_GET_CONFIG branch of OnFunSDKResult
        // handles it.
        if (SharedPrefsHelper.getInstance(this).getInt("is_low_lux", -1) == -1) {
            FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 1042, "SystemFunction", -1, 8000, null, -1, 0);
        } else {
            FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "Camera.ParamEx", 1024, -1, 8000, 0);
        }
    }

    /**
     * Sends ModifyPassword with MD5 forms of the new password and the current local one. The user
     * name falls back to a fixed default when none is stored. The seq is devId.hashCode(), which
     * OnFunSDKResult maps back through getDevInfoBySeq.
     */
    public final void modifyPassword(String devId, String newPassword) {
        mPwds.put(devId, newPassword);
        String newPwdMd5 = FunSDK.DevMD5Encrypt(newPassword);
        String oldPwdMd5 = FunSDK.DevMD5Encrypt(FunSDK.DevGetLocalPwd(devId));
        String userName = FunSDK.DevGetLocalUserName(devId);
        JSONObject object = new JSONObject();
        try {
            object.put("EncryptType", "MD5");
            object.put("NewPassWord", newPwdMd5);
            object.put("PassWord", oldPwdMd5);
            object.put("SessionID", "0x1");
            object.put("UserName", TextUtils.isEmpty(userName) ? "admin" : userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The loading dialog is dismissed in OnFunSDKResult, on success and on failure.
        getLoadingDialog().show();
        FunSDK.DevSetConfigByJson(getFunSdkUserId(), devId, "ModifyPassword", object.toString(), -1, 5000, devId.hashCode());
    }

    /**
     * Toggles recording on the selected window. Stopping needs montageRing.getCutTimes() of at
     * least 4, otherwise a minimum-time toast shows; a null path from stopRecord leaves the rings
     * running.
     */
    public final void startOrStopRecord() {
        if (players[multiWin.getSelectedId()].isRecording()) {
            if (montageRing.getCutTimes() >= 4) {
                String path = players[multiWin.getSelectedId()].stopRecord();
                snapshotSavePath = path;
                if (path != null) {
                    // Only .mp4 results show the notice. snapshotState 2 makes a later tap on the
                    // notice share the file as a video.
                    if (path.endsWith(".mp4")) {
                        showNoticeMedia(true, snapshotSavePath, "montage_notice");
                    }
                    montageRing.stopProgress();
                    montageRingSrc.stopProgress();
                    snapshotState = 2;
                    players[multiWin.getSelectedId()].setRecordState(false);
                }
            } else {
                Toast.makeText(getBaseContext(), FunSDK.TS("Minimum_recording_time"), Toast.LENGTH_SHORT).show();
            }
        } else if (players[multiWin.getSelectedId()].startRecord(MyApplication.getRecordPath(players[multiWin.getSelectedId()].getDevId()))) {
            montageRing.start();
            montageRingSrc.start();
            players[multiWin.getSelectedId()].setRecordState(true);
        }
    }

    /**
     * Every fish-eye frame change recomputes the video scale; onFishEyeReset reuses this with
     * nulls.
     */
    @Override
    public void onFishEyeFrame(VideoPlayer player, SDK_FishEyeFrame frame) {
        updateVideoScale();
    }

    public final void hideLightSwitch() {
        cbLight.setVisibility(View.GONE);
        cbLight.setChecked(false);
    }

    /**
     * Type 2 uses the input_device_psd title, type 1 TR_Dlg_User_Exit_Title, and other types an
     * empty title. The dialog is for devIds[0], and after its result the wake-up is retried with
     * wakeUpCallback.
     */
    public final void showPasswordErrorDialog(int type, Message message) {
        String title = type == 2 ? FunSDK.TS("input_device_psd") : type == 1 ? FunSDK.TS("TR_Dlg_User_Exit_Title") : "";
        DialogHelper.showPasswordErrorDialog(AppContext.getContext(), DataCenter.getInstance().getDevInfo(devIds[0]),
                message.what, title, type, true, result -> {
            if (idrManagers[0].needsWakeUp(wakeUpCallback)) {
                idrManagers[0].showWakeUpDialog(this);
            }
        }, true);
    }

    /**
     * Pauses every window below cameraCount except the selected one.
     */
    public final void pauseOtherPlayers(int selected) {
        for (int i = 0; i < cameraCount; i++) {
            if (selected != i) {
                players[i].pausePlay();
            }
        }
    }

    /**
     * Going to the grid sets cameraCount to 4, keeps the overlay shown and starts every other
     * window on its stream type. Going to single view pauses the others and lets the overlay
     * auto-hide.
     */
    @Override
    public void onWindowModeChanged(int index, boolean single) {
        if (!single) {
            cameraCount = 4;
            channelManager.setAutoHide(false);
            channelManager.show();
            applyStreamType(index);
        } else {
            channelManager.setAutoHide(true);
            channelManager.show();
            pauseOtherPlayers(index);
        }
    }

    /**
     * Resizes windows when multiWin switches between single and multiple. Single in full screen
     * passes screenHeight then screenWidth; in portrait it is square for scale mode 0, or width /
     * video ratio otherwise (1080 / 1.7778 ≈ 607). In the grid each of the four windows gets half
     * of those sizes.
     */
    @Override
    public boolean onWindowTouch(View view, MotionEvent event, boolean multiple) {
        if (!multiple) {
            cameraCount = 1;
            splitSrcButton.setBtnValue(0);
            // Light checkbox: a white-light or fish-eye controller shows it, no controller hides
            // and unchecks it, and other controller kinds leave it as it is.
            LightController extension = players[multiWin.getSelectedId()].getLightController();
            if (extension != null) {
                if (extension instanceof WhiteLightController) {
                    cbLight.setVisibility(View.VISIBLE);
                } else if (extension instanceof FishEyeLightController) {
                    showLightSwitch();
                }
            } else {
                hideLightSwitch();
            }
            if (isFullScreen) {
                players[multiWin.getSelectedId()].setWindowSize(screenHeight, screenWidth);
            } else if (getScaleMode() == 0) {
                PlayWindow player = players[multiWin.getSelectedId()];
                int width = screenWidth;
                player.setWindowSize(width, width);
            } else {
                PlayWindow player = players[multiWin.getSelectedId()];
                int width = screenWidth;
                player.setWindowSize(width, (int) (width / players[multiWin.getSelectedId()].getVideoRatio()));
            }
            // The fish-eye switch is rebound to the new selection, and DataCenter tracks that
            // window's device.
            updateSwitchFishEyeView(players[multiWin.getSelectedId()].getChannel());
            DataCenter.getInstance().setCurDevId(devIds[multiWin.getSelectedId()]);
        } else {
            cameraCount = 4;
            splitSrcButton.setBtnValue(1);
            cbLight.setVisibility(View.GONE);
            cbLight.setChecked(false);
            extendViewContent.setVisibility(View.GONE);
            mTitleBarSrc.setSecondRightIvVisible(8);
            if (isFullScreen) {
                for (int i = 0; i < 4; i++) {
                    players[i].setWindowSize(screenHeight / 2, screenWidth / 2);
                }
            } else {
                for (int i = 0; i < 4; i++) {
                    if (getScaleMode() == 0) {
                        PlayWindow player = players[i];
                        int width = screenWidth;
                        player.setWindowSize(width / 2, width / 2);
                    } else {
                        PlayWindow player = players[i];
                        int width = screenWidth;
                        player.setWindowSize(width / 2, (int) (width / (players[i].getVideoRatio() * 2.0F)));
                    }
                }
            }
            // Fish-eye install panels are hidden in the grid.
            switchFishEyeView.hideFishInstallPanel();
            switchFishEyeView.hideFishInstall();
        }
        return false;
    }

    public final void initPlayState() {
        // Requires rotationObserver. Plays every window on its stream type (-1 excludes none).
        applyStreamType(-1);
        rotationObserver.register();
        // Windows without a light controller get one from cached preferences. With _WhiteLight 1
        // the order is double-light box, double light, music light, then plain white light;
        // otherwise _LedAbility 1 adds a fish-eye light.
        for (PlayWindow player : players) {
            if (player.getLightController() == null) {
                if (SharedPrefsHelper.getInstance(getApplication()).getInt(player.getDevId() + "_WhiteLight", 0) == 1) {
                    if (SharedPrefsHelper.getInstance(getApplication()).getInt(player.getDevId() + "SupportDoubleLightBoxCamera", 0) == 1) {
                        player.setLightController(new DoubleLightBoxController(this, player.getDevId()));
                    } else if (SharedPrefsHelper.getInstance(getApplication()).getInt(player.getDevId() + "_support_double_light", 0) == 1) {
                        player.setLightController(new DoubleLightController(this, player.getDevId()));
                    } else if (SharedPrefsHelper.getInstance(getApplication()).getInt(player.getDevId() + "support_music_light", 0) == 1) {
                        player.setLightController(new MusicLightController(this, player.getDevId()));
                    } else {
                        player.setLightController(new WhiteLightController(this, player.getDevId()));
                    }
                    if (cameraCount == 1) {
                        cbLight.setVisibility(View.VISIBLE);
                    }
                } else if (SharedPrefsHelper.getInstance(getApplication()).getInt(player.getDevId() + "_LedAbility", 0) == 1) {
                    addFishEyeLight(player);
                }
            }
        }
        channelManager.show();
        voiceButton.setBtnValue(0);
        voiceSrcButton.setBtnValue(0);
        // With auto-rotate off the screen stays in portrait (1); with it on, sensor rotation (4)
        // is used.
        if (getAutoRotateSetting() == 0) {
            setRequestedOrientation(1);
        } else {
            setRequestedOrientation(4);
        }
        // Talk stays not ready until onFileStateChanged reports it.
        players[multiWin.getSelectedId()].setTalkReady(false);
    }

    /**
     * Reverses enterFullScreen: the title bar comes back, channelManager drops the full-screen
     * controls, the portrait buttons take the values chosen in full screen, and the height goes
     * back to screenWidth / aspectRatio.
     */
    public final void exitFullScreen() {
        int i = 0;
        isFullScreen = false;
        titleBar.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, 8388691);
        switchFishEyeView.setLayoutParams(params);
        channelManager.hide();
        channelManager.removeView(mLayoutControlsSrc);
        channelManager.removeView(mLayoutControlsSrcRight);
        channelManager.removeView(mTitleBarSrc);
        mPopTipRight.setVisibility(View.GONE);
        mPopTipLeft.setVisibility(View.GONE);
        typeButton.setBtnValue(typeSrcButton.getBtnValue());
        voiceButton.setBtnValue(voiceSrcButton.getBtnValue());
        // The light checkbox returns only in single view and when the selected device has LED or
        // white-light ability cached as 1.
        if (cameraCount == 1 && (SharedPrefsHelper.getInstance(getApplication()).getInt(devIds[multiWin.getSelectedId()] + "_LedAbility", 0) == 1
                || SharedPrefsHelper.getInstance(getApplication()).getInt(devIds[multiWin.getSelectedId()] + "_WhiteLight", 0) == 1)) {
            cbLight.setVisibility(View.VISIBLE);
        }
        RelativeLayout.LayoutParams layoutParams = windowLayoutParams;
        int width = screenWidth;
        layoutParams.height = (int) (width / aspectRatio);
        layoutParams.width = width;
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Clears bit 0x400, the same bit that enterFullScreen sets with setFlags(1024, 1024), and
        // also clears flag 512.
        attributes.flags &= ~0x400;
        getWindow().setAttributes(attributes);
        getWindow().clearFlags(512);
        updateVideoScale();
        // With gsensor_switch at 1, every window's g-sensor is closed, the reverse of
        // enterFullScreen.
        if (SharedPrefsHelper.getInstance(getApplicationContext()).getInt("gsensor_switch", 0) == 1) {
            PlayWindow[] windows = players;
            int length = windows.length;
            for (; i < length; i++) {
                windows[i].closeGsensor();
            }
        }
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent content) {
        // Negative arg1 is a failure and is handled first. Successes are then routed by message
        // type and, within each type, by the config or command name in content.str.
        if (message.arg1 < 0) {
            getLoadingDialog().dismiss();
            // Get-config failures other than -11301 and -11318 are shown and logged; those two
            // codes end silently.
            if (message.what == EUIMSG.DEV_GET_CONFIG) {
                int errorCode = message.arg1;
                if (errorCode != -11301 && errorCode != -11318) {
                    ErrorMessageHelper.getInstance().showError(message.what, message.arg1, content.str, false);
                    Log.e("\u9884\u89c8\u62a5\u9519",
                            "msg.what:" + message.what + "  msg.arg1:" + message.arg1 + "  ex.str:" + content.str);
                    return 0;
                }
            }
            if (message.what == EUIMSG.DEV_SET_CONFIG) {
                // A failed ModifyPassword restarts play on windows of the device found by seq,
                // without a toast. Other failed sets show Save_Failed.
                if ("ModifyPassword".equals(content.str)) {
                    SDBDeviceInfo info = DataCenter.getInstance().getDevInfoBySeq(content.seq);
                    if (info != null) {
                        for (PlayWindow player : players) {
                            if (player.getDevId() != null && player.getDevId().equals(info.getSN())) {
                                player.refreshPlay();
                            }
                        }
                    }
                    return 0;
                }
                Toast.makeText(getApplicationContext(), FunSDK.TS("Save_Failed"), Toast.LENGTH_SHORT).show();
            }
            return 0;
        }
        int what = message.what;
        // CHECK_UPGRADE goes to the dispatcher once, DEV_CMD is matched by command name, and
        // DEV_GET_CONFIG and DEV_SET_CONFIG by config name.
        if (what != EUIMSG.CHECK_UPGRADE) {
            if (what != EUIMSG.DEV_CMD) {
                if (what != EUIMSG.DEV_GET_CONFIG) {
                    if (what == EUIMSG.DEV_SET_CONFIG) {
                        getLoadingDialog().dismiss();
                        // A Camera.ParamEx set with seq 1 (the corridor-mode button) reapplies the
                        // selected window's current stream type with auto-stream off.
                        if (com.lib.sdk.bean.StringUtils.contrast(content.str, "Camera.ParamEx")) {
                            if (message.arg1 >= 0 && content.seq == 1) {
                                int streamType = players[multiWin.getSelectedId()].getStreamType();
                                players[multiWin.getSelectedId()].setAutoStream(false);
                                players[multiWin.getSelectedId()].setStreamType(streamType);
                            }
                        } else if ("ModifyPassword".equals(content.str)) {
                            // On password success, the plain value from mPwds is saved,
                            // MessageEvent 2 is posted for onMessageEvent, and matching windows
                            // restart play.
                            SDBDeviceInfo info = DataCenter.getInstance().getDevInfoBySeq(content.seq);
                            if (info != null) {
                                String userName = FunSDK.DevGetLocalUserName(info.getSN());
                                CommonUtils.savePassword(info.getSN(), TextUtils.isEmpty(userName) ? "admin" : userName, mPwds.get(info.getSN()));
                                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(2, info.getSN()));
                                for (PlayWindow player : players) {
                                    if (player.getDevId() != null && player.getDevId().equals(info.getSN())) {
                                        player.refreshPlay();
                                    }
                                }
                                Toast.makeText(this, FunSDK.TS("Modify_pwd_success"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                    // Every get-config result also goes to DeviceConfigDispatcher before the names
                    // below are checked.
                    DeviceConfigDispatcher.getInstance().parseConfig(mSystemInfo, content);
                    if ("Camera.ParamEx".equals(content.str)) {
                        byte[] pData = content.pData;
                        // Caches the config for the low-light and corridor buttons and sets the
                        // low-light icon from LowLuxMode.
                        if (pData != null && mSystemInfo.getDataObj(ByteCodec.bytesToString(pData), CameraParamExBean.class)) {
                            CameraParamExBean paramEx = (CameraParamExBean) mSystemInfo.getObj();
                            pmCameraParamEx = paramEx;
                            if (paramEx != null) {
                                if (paramEx.LowLuxMode == 1) {
                                    btnLowLux.setBackgroundResource(com.mobile.lite.R.drawable.starlight_sel);
                                } else {
                                    btnLowLux.setBackgroundResource(com.mobile.lite.R.drawable.starlight_nor);
                                }
                            }
                        }
                    } else if ("SystemInfo".equals(content.str)) {
                        byte[] pData = content.pData;
                        // SystemInfo is requested in onPlaySuccess with a play handle as seq,
                        // which picks the window whose device the info is stored under.
                        if (pData != null && mSystemInfo.getDataObj(ByteCodec.bytesToString(pData), SystemInfoBean.class)) {
                            SystemInfoBean systemInfo = (SystemInfoBean) mSystemInfo.getObj();
                            for (PlayWindow player : players) {
                                if (content.seq == player.getPlayHandle()) {
                                    DataCenter.getInstance().getSystemInfoMap().put(player.getDevId(), systemInfo);
                                }
                            }
                            DewarpWhitelist.getInstance().addIfKnownModel(systemInfo.getHardWare(), systemInfo.getBuildTime(), systemInfo.getSerialNo());
                            // For a whitelisted serial number, the matching window among the first
                            // cameraCount switches to general video mode; either way, handling
                            // ends here.
                            if (DewarpWhitelist.getInstance().isWhitelisted(systemInfo.getSerialNo())) {
                                for (int i = 0; i < cameraCount; i++) {
                                    if (systemInfo.getSerialNo().equals(players[i].getDevId())) {
                                        VideoMode videoMode = new VideoMode(VideoModeType.GENERAL_VIDEO);
                                        players[i].setVideoMode(videoMode);
                                        return 0;
                                    }
                                }
                                return 0;
                            }
                        }
                    } else if ("SystemFunction".equals(content.str)) {
                        byte[] pData = content.pData;
                        // The function set is cached under the selected device. Unless that
                        // channel is empty, the door-lock and corridor checks follow.
                        if (pData != null && mSystemInfo.getDataObj(ByteCodec.bytesToString(pData), SystemFunctionBean.class)) {
                            SystemFunctionBean function = (SystemFunctionBean) mSystemInfo.getObj();
                            mSystemFunctionMap.put(devIds[multiWin.getSelectedId()], function);
                            if (!isCurChannelEmpty()) {
                                checkDoorLock(devIds[multiWin.getSelectedId()], deviceType[multiWin.getSelectedId()], function);
                                updateCorridorMode(function);
                            }
                        }
                    } else if ("Consumer.IsDoorLockAdded".equals(content.str)) {
                        // Answer to the request from checkDoorLock: it is cached for the selected
                        // device and decides whether the fragment shows.
                        getLoadingDialog().dismiss();
                        byte[] pData = content.pData;
                        if (pData != null && mSystemInfo.getDataObj(ByteCodec.bytesToString(pData), DoorLockAdded.class)) {
                            DoorLockAdded doorLockAdded = (DoorLockAdded) mSystemInfo.getObj();
                            doorLockAddedMap.put(devIds[multiWin.getSelectedId()], doorLockAdded);
                            showDoorLockFragment(devIds[multiWin.getSelectedId()], deviceType[multiWin.getSelectedId()], doorLockAdded.ADD);
                        }
                    }
                }
            } else if ("FishEyePlatform".equals(content.str)) {
                // Fish-eye probe from onPlaySuccess. LedAbility 1 caches 1 and adds a fish-eye
                // light; any other value caches -1. The probe runs only while the cache is 0, so
                // it is not repeated.
                if (content.pData != null) {
                    HandleConfigData data = new HandleConfigData<>();
                    if (data.getDataObj(ByteCodec.bytesToString(content.pData), FishEyePlatformBean.class)
                            && (mFishEyeEnv = (FishEyePlatformBean) data.getObj()) != null) {
                        for (PlayWindow player : players) {
                            if (content.seq == player.getPlayHandle()) {
                                if (mFishEyeEnv.LedAbility == 1) {
                                    SharedPrefsHelper.getInstance(getApplication()).putInt(player.getDevId() + "_LedAbility", 1);
                                    addFishEyeLight(player);
                                } else {
                                    SharedPrefsHelper.getInstance(getApplication()).putInt(player.getDevId() + "_LedAbility", -1);
                                }
                            }
                        }
                    }
                }
            } else if ("NetWork.PMS".equals(content.str)) {
                // NetWork.PMS is parsed as a SystemFunctionBean. Low-light support stores 1 under
                // is_low_lux plus the device id and reads Camera.ParamEx; otherwise it stores 0.
                // Empty data shows get_config_f.
                byte[] pData = content.pData;
                if (pData != null) {
                    if (mSystemInfo.getDataObj(ByteCodec.bytesToString(pData), SystemFunctionBean.class)) {
                        if ((systemFunction = (SystemFunctionBean) mSystemInfo.getObj()).OtherFunction.SupportLowLuxMode) {
                            SharedPrefsHelper.getInstance(this).putInt("is_low_lux" + getDevId(), 1);
                            FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "Camera.ParamEx", 1024, -1, 5000, 0);
                        } else {
                            SharedPrefsHelper.getInstance(this).putInt("is_low_lux" + getDevId(), 0);
                        }
                    }
                } else {
                    Toast.makeText(this, FunSDK.TS("get_config_f"), Toast.LENGTH_LONG).show();
                }
            } else if ("WifiRouteInfo".equals(content.str) && content.pData != null) {
                // Only a connected WLAN updates the icon: signal 80 and up is strong, 60 general,
                // 40 weak, 5 weaker, and below 5 none, so 65 gives the general icon. It goes to
                // the window whose play handle equals seq.
                HandleConfigData data = new HandleConfigData<>();
                if (data.getDataObj(ByteCodec.bytesToString(content.pData), WifiRouteInfo.class)) {
                    WifiRouteInfo routeInfo = (WifiRouteInfo) data.getObj();
                    if (routeInfo.isWlanStatus()) {
                        int icon = routeInfo.getSignalLevel() >= 80 ? com.mobile.lite.R.drawable.device_wifi_strong_big
                                : routeInfo.getSignalLevel() >= 60 ? com.mobile.lite.R.drawable.device_wifi_general_big
                                : routeInfo.getSignalLevel() >= 40 ? com.mobile.lite.R.drawable.device_wifi_weak_big
                                : routeInfo.getSignalLevel() >= 5 ? com.mobile.lite.R.drawable.device_wifi_weak_more_big
                                : com.mobile.lite.R.drawable.device_wifi_none_big;
                        for (PlayWindow player : players) {
                            if (content.seq == player.getPlayHandle()) {
                                player.setWiFiSignalIcon(icon);
                            }
                        }
                    }
                }
            }
        } else if (!hasHandledEvent) {
            // The flag is set before dispatching.
            hasHandledEvent = true;
            DeviceConfigDispatcher.getInstance().dispatchMessage(this, message, content);
        }
        return 0;
    }

    /**
     * The path is stored even on failure, but the notice and snapshotState 1 need a non-empty path
     * and a result of at least 0.
     */
    @Override
    public void onSnapshot(int result, String snapshotSavePath, int channel) {
        LoadingDialog.getInstance(this).dismiss();
        this.snapshotSavePath = snapshotSavePath;
        if (StringUtils.isNotEmpty(snapshotSavePath) && result >= 0) {
            showNoticeMedia(false, this.snapshotSavePath, "snapshot_notice");
            snapshotState = 1;
        }
    }

    /**
     * Rebuilds for a new intent in single view. Sessions whose device is the new devIds[0] are
     * kept alive and the rest released, and every slot is cleared before initPlayers creates new
     * ones.
     */
    public final void reloadPlayers() {
        batteryView.setVisibility(View.GONE);
        windowLayout.removeView(switchFishEyeView);
        int i = 0;
        while (true) {
            CloudSessionHelper[] managers = idrManagers;
            if (i >= managers.length) {
                break;
            }
            CloudSessionHelper manager = managers[i];
            if (devIds[0].equals(manager.getDeviceId())) {
                manager.keepAlive();
            } else {
                manager.release();
            }
            idrManagers[i] = null;
            i++;
        }
        // Old players are released before initPlayers replaces the array.
        stopRecordAndRelease();
        if (showNetworkSpeed) {
            mTvNetSrc.setVisibility(View.VISIBLE);
        }
        cameraCount = 1;
        channelManager.setAutoHide(true);
        channelManager.show();
        multiWin.setViewCount(cameraCount);
        initPlayers();
        PlayWindow[] windows = players;
        int length = windows.length;
        // Double tap on VRSoftGLView is off in the grid and on otherwise; cameraCount was just set
        // to 1 here, so it ends up enabled.
        for (int index = 0; index < length; index++) {
            AbstractVideoPlayer player = windows[index];
            if (player.getVideoWnd().getView(0) instanceof VRSoftGLView) {
                if (cameraCount == 4) {
                    ((VRSoftGLView) player.getVideoWnd().getView(0)).setDoubleTap(false);
                } else {
                    ((VRSoftGLView) player.getVideoWnd().getView(0)).setDoubleTap(true);
                }
            }
        }
        addSwitchFishEyeView();
        typeButton.setBtnValue(1);
        typeSrcButton.setBtnValue(1);
        if (!isFullScreen) {
            splitSpinner.setSelection(getScaleMode());
        }
        // Re-entering full screen resizes the new windows and hands the controls to channelManager
        // again.
        if (isFullScreen) {
            enterFullScreen();
        }
        int[] images;
        if (CacheUtils.isDoorLockType(deviceType[0])) {
            images = new int[]{com.mobile.lite.R.drawable.video_win1_sel, com.mobile.lite.R.drawable.video_win3_sel};
            splitSrcButton.setVisibility(View.GONE);
            findViewById(com.mobile.lite.R.id.hide).setVisibility(View.GONE);
        } else {
            images = new int[]{com.mobile.lite.R.drawable.video_win1_sel, com.mobile.lite.R.drawable.video_win3_sel,
                    com.mobile.lite.R.drawable.video_win4_sel};
        }
        // The existing spinner adapter is reused, and only its images change to fit the new device
        // type.
        ImageSpinnerAdapter adapter = this.mAdapterWindowMonitor;
        if (adapter == null) {
            ImageSpinnerAdapter newAdapter = this.mAdapterWindowMonitor = new ImageSpinnerAdapter(this, images);
            splitSpinner.setAdapter(newAdapter);
        } else {
            adapter.setImages(images);
        }
    }

    /**
     * Hides the portrait chrome and the light panel, hands the full-screen controls to
     * channelManager with slide animations, copies the voice and type values to the full-screen
     * buttons, and sizes the video area to match its parent (-1).
     */
    public final void enterFullScreen() {
        if (!isFullScreen) {
            multiWin.getHeight();
            multiWin.getWidth();
        }
        isFullScreen = true;
        extendViewContent.setVisibility(View.GONE);
        CheckBox box = cbLight;
        int i = 0;
        box.setChecked(false);
        cbLight.setVisibility(View.GONE);
        titleBar.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, 8388691);
        switchFishEyeView.setLayoutParams(params);
        channelManager.animateView(mLayoutControlsSrc, com.mobile.lite.R.anim.bottom_in, com.mobile.lite.R.anim.bottom_out);
        channelManager.animateView(mLayoutControlsSrcRight, com.mobile.lite.R.anim.right_in, com.mobile.lite.R.anim.right_out);
        channelManager.animateView(mTitleBarSrc, com.mobile.lite.R.anim.top_in, com.mobile.lite.R.anim.top_out);
        mPopTipRight.setVisibility(View.GONE);
        mPopTipLeft.setVisibility(View.GONE);
        channelManager.show();
        voiceSrcButton.setBtnValue(voiceButton.getBtnValue());
        typeSrcButton.setBtnValue(typeButton.getBtnValue());
        RelativeLayout.LayoutParams layoutParams = windowLayoutParams;
        layoutParams.height = -1;
        layoutParams.width = -1;
        // Sets window flag 1024, which exitFullScreen clears.
        getWindow().setFlags(1024, 1024);
        // The g-sensor button mirrors gsensor_switch, and when it is 1 every window enables its
        // g-sensor.
        gsensorSrcButton.setBtnValue(SharedPrefsHelper.getInstance(this).getInt("gsensor_switch", 0));
        updateVideoScale();
        if (SharedPrefsHelper.getInstance(getApplicationContext()).getInt("gsensor_switch", 0) == 1) {
            PlayWindow[] windows = players;
            int length = windows.length;
            for (; i < length; i++) {
                windows[i].enableGSensor();
            }
        }
    }

    /**
     * A long press toggles the overlay and the fish-eye switch together.
     */
    @Override
    public boolean onWindowLongPress(int index, View view) {
        if (channelManager.isShowing()) {
            channelManager.hide();
        } else {
            channelManager.show();
        }
        switchFishEyeView.toggleSwitch();
        return false;
    }

    /**
     * Shows a thumbnail of path, with a play icon for videos, starts a cloud upload check, and
     * picks the synced or not-synced text from CloudMemberData.canUploadFile. Removing the earlier
     * hide first restarts the 5-second timer for each notice.
     */
    public final void showNoticeMedia(boolean isVideo, String path, String noticeKey) {
        if (path != null) {
            setViewVisibility2(com.mobile.lite.R.id.fl_show_notice_img, 0);
            setViewVisibility2(com.mobile.lite.R.id.iv_show_play_btn, isVideo ? 0 : 8);
            ImageLoader.loadImage(this, mNoticeImage, path);
            UploadManager.INSTANCE.checkCloudAndUpload(this, isVideo, new File(path));
        } else {
            setViewVisibility2(com.mobile.lite.R.id.fl_show_notice_img, 0);
        }
        mNoticeText.setText(FunSDK.TS(CloudMemberData.canUploadFile(path) ? "TR_CLOUD_Is_Synchronized_Cloud" : "TR_CLOUD_Not_Synchronized_Cloud"));
        LinearLayout layout = mNoticeLayout;
        layout.getVisibility();
        layout.setVisibility(View.VISIBLE);
        uiHandler.removeCallbacks(mHideNoticeRunnable);
        uiHandler.postDelayed(mHideNoticeRunnable, 5000L);
    }

    @Override
    public void onDismissLoading() {
        LoadingDialog.getInstance(this).dismiss();
    }

    /**
     * Toggles between one and four windows. The selected session is kept alive, the others and
     * every player are released, and the screen is rebuilt. trans_tip shows only the first time
     * four windows open, since its preference is then cleared.
     */
    public final void switchWindowCount() {
        windowLayout.removeView(switchFishEyeView);
        releaseIdrManagers();
        stopRecordAndRelease();
        if (cameraCount == 1) {
            if (SharedPrefsHelper.getInstance(this).getBoolean("trans_tip", true)) {
                Toast toast = Toast.makeText(this, FunSDK.TS("trans_tip"), Toast.LENGTH_LONG);
                toast.setMargin(0.0F, 0.15F);
                toast.show();
                SharedPrefsHelper.getInstance(this).putBoolean("trans_tip", false);
            }
            cameraCount = 4;
            channelManager.setAutoHide(true);
            channelManager.show();
            cbLight.setVisibility(View.GONE);
            extendViewContent.setVisibility(View.GONE);
            cbLight.setChecked(false);
            if (showNetworkSpeed) {
                mTvNetSrc.setVisibility(View.GONE);
            }
        } else {
            if (showNetworkSpeed) {
                mTvNetSrc.setVisibility(View.VISIBLE);
            }
            cameraCount = 1;
            channelManager.setAutoHide(true);
            channelManager.show();
        }
        multiWin.setViewCount(cameraCount);
        initPlayers();
        PlayWindow[] windows = players;
        int length = windows.length;
        for (int i = 0; i < length; i++) {
            AbstractVideoPlayer player = windows[i];
            if (player.getVideoWnd().getView(0) instanceof VRSoftGLView) {
                if (cameraCount == 4) {
                    ((VRSoftGLView) player.getVideoWnd().getView(0)).setDoubleTap(false);
                } else {
                    ((VRSoftGLView) player.getVideoWnd().getView(0)).setDoubleTap(true);
                }
            }
        }
        addSwitchFishEyeView();
        // Every new window starts on its stream type.
        applyStreamType(-1);
        if (!isFullScreen) {
            splitSpinner.setSelection(getScaleMode());
        }
        if (isFullScreen) {
            enterFullScreen();
        }
    }

    /**
     * Keeps the selected window's session alive and releases the others. Every slot is nulled, so
     * initPlayers must refill the array before it is used.
     */
    public final void releaseIdrManagers() {
        int i = 0;
        while (true) {
            CloudSessionHelper[] managers = idrManagers;
            if (i >= managers.length) {
                return;
            }
            CloudSessionHelper manager = managers[i];
            if (i != multiWin.getSelectedId()) {
                manager.release();
            } else {
                manager.keepAlive();
            }
            idrManagers[i] = null;
            i++;
        }
    }

    /**
     * Starts each window below cameraCount except excluded; -1 excludes none. Stream 0 pairs with
     * button value 1 and stream 1 with value 0, so the buttons end up showing the last window
     * handled.
     */
    public final void applyStreamType(int excluded) {
        for (int i = 0; i < cameraCount; i++) {
            if (excluded != i) {
                String devId = players[i].getDevId();
                int devType = players[i].getDevType();
                // Before any manual switch, the stream comes from getDefaultStreamType. Once
                // switchStreamType has filled the map, a device without an entry plays stream 1.
                Map<String, Boolean> streamMap = this.mChannelWhiteLightEnable;
                if (streamMap == null) {
                    if (getDefaultStreamType(devId, devType) == 0) {
                        typeButton.setBtnValue(1);
                        typeSrcButton.setBtnValue(1);
                        players[i].playWithStreamType(0);
                    } else {
                        typeButton.setBtnValue(0);
                        typeSrcButton.setBtnValue(0);
                        players[i].playWithStreamType(1);
                    }
                } else {
                    Boolean isMainStream = streamMap.get(devId);
                    if (isMainStream == null) {
                        isMainStream = Boolean.FALSE;
                    }
                    if (isMainStream) {
                        typeButton.setBtnValue(1);
                        typeSrcButton.setBtnValue(1);
                        players[i].playWithStreamType(0);
                    } else {
                        typeButton.setBtnValue(0);
                        typeSrcButton.setBtnValue(0);
                        players[i].playWithStreamType(1);
                    }
                }
            }
        }
    }

    /**
     * Stops every window below cameraCount except excluded; onStop passes -1 to stop all of them.
     */
    public final void stopOtherPlayers(int excluded) {
        for (int i = 0; i < cameraCount; i++) {
            if (excluded != i) {
                players[i].stopPlay();
            }
        }
    }

    /**
     * The direction arrow follows only in single view.
     */
    @Override
    public void onDirectionChanged(ArrowView.Direction direction) {
        if (cameraCount == 1) {
            ArrowView view = arrowView;
            if (view != null) {
                view.setDirection(direction);
            }
        }
    }

    public final void showLightSwitch() {
        cbLight.setVisibility(View.VISIBLE);
    }

    /**
     * Order matters: screen size, intent extras and aspectRatio feed initView; initView must run
     * before initPlayers; addSwitchFishEyeView needs players.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        requestWindowFeature(1);
        setTheme(com.mobile.lite.R.style.SampleTheme);
        setContentView(com.mobile.lite.R.layout.activity_doorlock_monitor);
        getWindow().addFlags(6815872);
        screenHeight = CommonUtils.getScreenHeight(this);
        screenWidth = CommonUtils.getScreenWidth(this);
        isFirstLoad = true;
        // The extras devIds, devTypes, fromActivity and reviewHandles describe what to show; index
        // 0 is the primary device throughout.
        devIds = getIntent().getStringArrayExtra("devIds");
        deviceType = getIntent().getIntArrayExtra("devTypes");
        fromActivity = getIntent().getStringExtra("fromActivity");
        reviewHandle = getIntent().getIntArrayExtra("reviewHandles");
        mSystemInfo = new HandleConfigData<>();
        initAspectRatio();
        initView();
        initListener();
        initPlayers();
        addSwitchFishEyeView();
        // Registered for onMessageEvent and receiverRetryPass; onDestroy unregisters.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        NetworkReceiver receiver = new NetworkReceiver();
        networkInfo = receiver;
        // From API 33 the receiver is registered through the overload that takes a flags argument.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, 4);
        } else {
            registerReceiver(receiver, filter);
        }
        // rotationObserver must exist before initPlayState runs, whether below or from a wake-up
        // callback.
        rotationObserver = new RotationObserver(uiHandler);
        // These attributes are kept for the brightness changes in onResume and onStop.
        windowAttributes = getWindow().getAttributes();
        int[] handles = reviewHandle;
        // A non-zero handed-over handle skips wake-up: the first session is reset and play starts
        // directly. Otherwise needsWakeUp may show the wake-up dialog, and the callback starts
        // play.
        if (handles != null && handles[0] != 0) {
            idrManagers[0].resetSession();
            idrManagers[0].setStatusListener(stateListener);
            initPlayState();
            requestLowLuxConfig();
        } else if (idrManagers[0].needsWakeUp(wakeUpCallback)) {
            idrManagers[0].showWakeUpDialog(this);
        }
        // Cleared so later rebuilds do not reuse the handles.
        reviewHandle = null;
        talk.setVisibility(View.VISIBLE);
        voiceSrcButton.setVisibility(View.VISIBLE);
        voiceButton.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the fragment once. added true puts it in fragment_container and passes the first
     * DoorLockID from doorLockAddedMap, so callers must have cached that entry. false removes it
     * only when it is attached under its class-name tag.
     */
    public final void showDoorLockFragment(String devId, int devType, boolean added) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (doorLockFragment == null) {
            doorLockFragment = DoorLockFragment.newInstance(true);
        }
        if (added) {
            androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.setCustomAnimations(com.mobile.lite.R.anim.quick_left_in, com.mobile.lite.R.anim.quick_left_out);
            transaction.replace(com.mobile.lite.R.id.fragment_container, doorLockFragment, DoorLockFragment.class.getName());
            transaction.commitAllowingStateLoss();
            doorLockFragment.setDoorlockInfo(devId, doorLockAddedMap.get(devId).DoorLockID.get(0), devType);
        } else if (!added && supportFragmentManager.findFragmentByTag(DoorLockFragment.class.getName()) != null) {
            androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.setCustomAnimations(com.mobile.lite.R.anim.quick_left_in, com.mobile.lite.R.anim.quick_left_out);
            transaction.remove(doorLockFragment);
            transaction.commit();
        }
    }

    /**
     * Handles ButtonCheck taps by view id; type, voice, split and g-sensor taps return true and
     * the others false.
     */
    @Override
    public boolean onButtonClick(ButtonCheck check, boolean selected) {
        int id = check.getId();
        if (id != com.mobile.lite.R.id.corridor_mode) {
            if (id != com.mobile.lite.R.id.monitor_gsensor_scr) {
                if (id != com.mobile.lite.R.id.monitor_split_scr) {
                    switch (id) {
                        case com.mobile.lite.R.id.monitor_scale:
                            // selected true stores 0 (size the window to the screen) and sets the
                            // button to 0; false stores 1 (fit by video ratio) and sets it to 1.
                            // updateVideoScale then reads the stored value.
                            SharedPrefsHelper.getInstance(this).putInt("full_screen_display_mode", !selected ? 1 : 0);
                            if (!selected) {
                                scaleButton.setBtnValue(1);
                            } else {
                                scaleButton.setBtnValue(0);
                            }
                            updateVideoScale();
                            return false;
                        case com.mobile.lite.R.id.monitor_scr:
                        case com.mobile.lite.R.id.monitor_scr_scr:
                            // The screen buttons only request an orientation; the layout switch
                            // happens when onConfigurationChanged sees the new one.
                            setRequestedOrientation(isFullScreen ? 1 : 0);
                            return false;
                        case com.mobile.lite.R.id.monitor_snapshot:
                        case com.mobile.lite.R.id.monitor_snapshot_scr:
                            {
                                // The loading dialog shown here is dismissed in onSnapshot.
                                LoadingDialog.getInstance(this).show();
                                players[multiWin.getSelectedId()].takeSnapshot(MyApplication.getSnapshotPath(players[multiWin.getSelectedId()].getDevId()));
                                return false;
                            }
                        default:
                            switch (id) {
                                case com.mobile.lite.R.id.monitor_type:
                                case com.mobile.lite.R.id.monitor_type_scr:
                                    switchStreamType();
                                    return true;
                                case com.mobile.lite.R.id.monitor_view:
                                    // The record popup needs local storage permission for the
                                    // selected device.
                                    if (!DataCenter.getInstance().hasLocalStorage(players[multiWin.getSelectedId()].getDevId())) {
                                        Toast.makeText(this, FunSDK.TS("TR_No_Local_Storage_Permission_tip"), Toast.LENGTH_SHORT).show();
                                        return false;
                                    }
                                    mPopupHelper.show();
                                    return false;
                                case com.mobile.lite.R.id.monitor_voice:
                                case com.mobile.lite.R.id.monitor_voice_scr:
                                    // Door-lock with double talk: the speaker toggles. Turning it
                                    // off also stops talk unless the user is talking; turning it
                                    // on first starts double talk with argument false if no talk
                                    // is running.
                                    if (CacheUtils.isDoorLockType(deviceType[multiWin.getSelectedId()]) && CacheUtils.isDoubleTalkSupported(this, getDevId())) {
                                        if (players[multiWin.getSelectedId()].isSoundOn()) {
                                            players[multiWin.getSelectedId()].setSpeakerOn(false);
                                            if (!players[multiWin.getSelectedId()].isTalking()) {
                                                players[multiWin.getSelectedId()].stopTalk();
                                            }
                                        } else {
                                            if (!players[multiWin.getSelectedId()].isTalking()) {
                                                players[multiWin.getSelectedId()].startDoubleTalk(false);
                                            }
                                            players[multiWin.getSelectedId()].setSpeakerOn(true);
                                        }
                                    } else {
                                        // Other devices cannot toggle sound while talking.
                                        // Otherwise sound toggles, and closing it also stops talk.
                                        if (players[multiWin.getSelectedId()].isTalking()) {
                                            Toast toast = Toast.makeText(getApplication(),
                                                    FunSDK.TS("Not_Support_Operate"), 0);
                                            toast.setMargin(0.0F, 0.15F);
                                            toast.setGravity(17, 0, 0);
                                            toast.show();
                                            return false;
                                        }
                                        if (players[multiWin.getSelectedId()].isSoundOn()) {
                                            players[multiWin.getSelectedId()].closeSound();
                                            players[multiWin.getSelectedId()].stopTalk();
                                        } else {
                                            players[multiWin.getSelectedId()].openSound();
                                        }
                                    }
                                    return true;
                                default:
                                    return false;
                            }
                    }
                }
                // Reached for the split button: the screen is rebuilt with the other window count.
                switchWindowCount();
                channelManager.hide();
                return true;
            }
            // G-sensor toggles for the selected window only.
            if (players[multiWin.getSelectedId()].isGsensorEnabled()) {
                players[multiWin.getSelectedId()].closeGsensor();
            } else {
                players[multiWin.getSelectedId()].enableGSensor();
            }
            return true;
        }
        // Corridor mode cycles 0, 1, 2, 3, 0 by increment then % 4 (3 becomes 4 % 4 = 0). It is
        // sent with seq 1, so the result reapplies the stream type.
        CameraParamExBean paramEx = this.pmCameraParamEx;
        if (paramEx != null) {
            paramEx.CorridorMode = ++paramEx.CorridorMode % 4;
            FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), "Camera.ParamEx",
                    HandleConfigData.getSendData(HandleConfigData.getFullName("Camera.ParamEx", 0), "0x01", this.pmCameraParamEx),
                    DataCenter.getInstance().getCurChnId(), 8000, 1);
        }
        return false;
    }

    @Override
    public void onShowLoading() {
        LoadingDialog.getInstance(this).show();
    }

    @Override
    public void onFishEyeReset() {
        onFishEyeFrame(null, null);
    }

    /**
     * Flashes an arrow only in single view on PTZ devices: direction 0 is down, 1 right, 2 up and
     * 3 left; other values do nothing.
     */
    @Override
    public void onPtzArrow(int direction) {
        if (cameraCount == 1 && PtzHelper.isSupportPtz(DataCenter.getInstance().getCurDevId(), DataCenter.getInstance().getCurChnId())) {
            if (direction != 0) {
                if (direction != 1) {
                    if (direction != 2) {
                        if (direction == 3) {
                            this.ptzLeftArrow.setVisibility(View.VISIBLE);
                            ImageView leftArrow = this.ptzLeftArrow;
                            leftArrow.startAnimation(createArrowAnimation(leftArrow));
                        }
                    } else {
                        ptzUpArrow.setVisibility(View.VISIBLE);
                        ImageView upArrow = ptzUpArrow;
                        upArrow.startAnimation(createArrowAnimation(upArrow));
                    }
                } else {
                    this.ptzRightArrow.setVisibility(View.VISIBLE);
                    ImageView rightArrow = this.ptzRightArrow;
                    rightArrow.startAnimation(createArrowAnimation(rightArrow));
                }
            } else {
                this.ptzDownArrow.setVisibility(View.VISIBLE);
                ImageView downArrow = this.ptzDownArrow;
                downArrow.startAnimation(createArrowAnimation(downArrow));
            }
        }
    }

    /**
     * Flips the selected window between streams 1 and 0 with auto-stream off, then records for
     * every window whether it is on stream 0, so later applyStreamType calls keep the choice.
     */
    public final void switchStreamType() {
        if (players[multiWin.getSelectedId()].getStreamType() == 1) {
            players[multiWin.getSelectedId()].setAutoStream(false);
            players[multiWin.getSelectedId()].setStreamType(0);
        } else {
            players[multiWin.getSelectedId()].setAutoStream(false);
            players[multiWin.getSelectedId()].setStreamType(1);
        }
        if (mChannelWhiteLightEnable == null) {
            mChannelWhiteLightEnable = new HashMap<>();
        }
        PlayWindow[] windows = players;
        int length = windows.length;
        for (int i = 0; i < length; i++) {
            AbstractVideoPlayer player = windows[i];
            mChannelWhiteLightEnable.put(player.getDevId(), player.getStreamType() == 0);
        }
    }

    /**
     * Portrait only: sets scale 1.0 on the selected window, or on all four windows in the grid.
     */
    public final void setOriginalScale() {
        if (isFullScreen) {
            return;
        }
        if (cameraCount == 1) {
            players[multiWin.getSelectedId()].setVideoScale(1.0F);
        } else {
            for (int i = 0; i < 4; i++) {
                players[i].setVideoScale(1.0F);
            }
        }
    }

    /**
     * Portrait only: scales by the video ratio; in the grid, each window is fitted to multiWin's
     * size with the count argument 4.
     */
    public final void setVideoRatioScale() {
        if (isFullScreen) {
            return;
        }
        if (cameraCount == 1) {
            players[multiWin.getSelectedId()].setVideoScale(players[multiWin.getSelectedId()].getVideoRatio());
        } else {
            for (int i = 0; i < 4; i++) {
                PlayWindow[] windows = players;
                windows[i].setVideoScaleWithSize(windows[i].getVideoRatio(), 4, multiWin.getWidth(), multiWin.getHeight());
            }
        }
    }

    /**
     * Activates the chosen window, syncs the type buttons and record rings to it, and mutes every
     * window. For a non-empty channel it updates DataCenter and, while playing, runs the door-lock
     * check from a cached or newly requested SystemFunction. Returns false only for an empty
     * channel.
     */
    @Override
    public boolean onWindowSelected(int index, boolean selected) {
        if (selected) {
            System.out.println("monitor---------------id:   " + index);
            players[index].setActive(true);
            updateStreamTypeIcon(players[index].getDevId(), 0);
            // Stream 1 maps to button value 0, and stream 0 to 1.
            if (players[index].getStreamType() == 1) {
                typeButton.setBtnValue(0);
                typeSrcButton.setBtnValue(0);
            } else {
                typeButton.setBtnValue(1);
                typeSrcButton.setBtnValue(1);
            }
            if (players[index].getRecordFilePath() == null || !players[index].isRecording()) {
                montageRing.stopProgress();
                montageRingSrc.stopProgress();
                players[index].setRecordState(false);
            }
            PlayWindow[] windows = players;
            for (PlayWindow player : windows) {
                player.closeSound();
            }
            voiceButton.setBtnValue(0);
            voiceSrcButton.setBtnValue(0);
            if (!isChannelEmpty(index)) {
                DataCenter.getInstance().setCurDevId(devIds[index]);
                DataCenter.getInstance().setCurDevType(deviceType[index]);
                if (players[index].getPlayState() == 0) {
                    SystemFunctionBean bean = mSystemFunctionMap.get(devIds[index]);
                    if (bean != null) {
                        checkDoorLock(devIds[index], deviceType[index], bean);
                    } else {
                        requestSystemFunction(devIds[index]);
                    }
                }
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Shows the corridor button only when SupportCorridorMode is set, and reads Camera.ParamEx
     * once if it is not cached, because a tap needs that config to change.
     */
    public final void updateCorridorMode(SystemFunctionBean bean) {
        if (bean != null && bean.OtherFunction.SupportCorridorMode) {
            corridorModeButton.setVisibility(View.VISIBLE);
            if (pmCameraParamEx == null) {
                FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "Camera.ParamEx", 1024, 0, 8000, 0);
            }
        } else {
            corridorModeButton.setVisibility(View.GONE);
        }
    }

    /**
     * In landscape, back returns to portrait instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        if (getResources().getConfiguration().orientation == 2) {
            setRequestedOrientation(1);
        } else {
            if (StringUtils.contains(SearchDevApActivity.class.getSimpleName(), fromActivity)) {
                DataCenter.getInstance().setMainTab(1);
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
        }
    }

    /**
     * isPressed limits this to user taps, so setChecked(false) calls elsewhere do not open or
     * close the panel. Checking fills extendViewContent with the selected window's light
     * controller; unchecking hides it.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (button.isPressed() && button.getId() == com.mobile.lite.R.id.light_switch) {
            if (checked) {
                extendViewContent.setVisibility(View.VISIBLE);
                if (extendViewContent.getChildCount() > 0) {
                    extendViewContent.removeAllViews();
                }
                if (players[multiWin.getSelectedId()].getLightController() != null) {
                    players[multiWin.getSelectedId()].getLightController().setOnLightDialogListener(this);
                    players[multiWin.getSelectedId()].getLightController().setOnLightStateListener(this);
                    players[multiWin.getSelectedId()].getLightController().addTo(extendViewContent, null);
                    Animation animation = AnimationUtils.loadAnimation(this, com.mobile.lite.R.anim.popshow_anim);
                    extendViewContent.setAnimation(animation);
                } else {
                    Log.d("monitor--------       ", "\u5f53\u524d\u8bbe\u5907\u6ca1\u6709\u62d3\u5c55\u529f\u80fd");
                }
            } else {
                extendViewContent.setVisibility(View.GONE);
                Animation animation = AnimationUtils.loadAnimation(this, com.mobile.lite.R.anim.pophidden_anim);
                extendViewContent.setAnimation(animation);
            }
        }
    }

    /**
     * Full-screen state follows the actual orientation: landscape enters it and portrait leaves
     * it.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        int orientation = configuration.orientation;
        if (orientation == 2) {
            enterFullScreen();
        } else if (orientation == 1) {
            exitFullScreen();
        }
        super.onConfigurationChanged(configuration);
    }

    /**
     * For door-lock devices, the first session's state is posted as IDRStateResult, with 10000
     * posted as 10003. Then every session and player is released and each registration is undone.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (CacheUtils.isDoorLockType(deviceType[0])) {
            int devState = idrManagers[0].getState();
            int state = devState == 10000 ? 10003 : devState;
            org.greenrobot.eventbus.EventBus.getDefault().post(new IDRStateResult(devIds[0], state));
        }
        CloudSessionHelper[] managers = idrManagers;
        for (CloudSessionHelper manager : managers) {
            manager.release();
        }
        stopRecordAndRelease();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        NetworkReceiver receiver = this.networkInfo;
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        rotationObserver.unregister();
        super.onDestroy();
    }

    /**
     * Handles split-spinner picks: 0 is original scale and 1 is video-ratio scale, saved as
     * video_scale plus devIds[0] (true for 0, false for 1); 2 opens four windows when there is
     * more than one device. On first load, the position is replaced with getInitSplitPosition.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (isFirstItemSelect) {
            if (parent.getId() == com.mobile.lite.R.id.monitor_split) {
                if (isFirstLoad) {
                    position = getInitSplitPosition();
                    isFirstLoad = false;
                    // The event from this setSelection is ignored, because isFirstItemSelect is
                    // cleared below.
                    splitSpinner.setSelection(position, true);
                }
                if (position != 0) {
                    if (position != 1) {
                        if (position == 2) {
                            if (devIds.length == 1) {
                                Toast.makeText(getApplication(), FunSDK.TS("Direct_Link_Not_Support"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            switchWindowCount();
                        }
                    } else {
                        setVideoRatioScale();
                        SharedPrefsHelper.getInstance(this).putBoolean("video_scale" + devIds[0], false);
                    }
                } else {
                    setOriginalScale();
                    SharedPrefsHelper.getInstance(this).putBoolean("video_scale" + devIds[0], true);
                }
            }
            isFirstItemSelect = false;
        }
    }

    /**
     * Reacts to MessageEvent 2, which is posted after a password change, when a fish-eye frame is
     * cached for the device's channel 0. The device name found by matching st_0_Devmac is written
     * into matching windows; no match leaves devName empty and changes nothing.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event == null) {
            return;
        }
        if (event.getMessageId() != 2) {
            return;
        }
        if (FishEyeFrameCache.getInstance().get(event.getDevId() + "0") == null) {
            return;
        }
        Iterator<SDBDeviceInfo> iterator = DataCenter.getInstance().getDevList().iterator();
        String devName;
        while (true) {
            if (!iterator.hasNext()) {
                devName = "";
                break;
            }
            SDBDeviceInfo info = iterator.next();
            if (ByteCodec.bytesToString(info.st_0_Devmac).equals(event.getDevId())) {
                devName = ByteCodec.bytesToString(info.st_1_Devname);
                break;
            }
        }
        PlayWindow[] windows = players;
        int length = windows.length;
        for (int i = 0; i < length; i++) {
            AbstractVideoPlayer player = windows[i];
            if (((PlayWindowInfo) player.getVideoWnd().getChannelInfo(0)).deviceId.equals(event.getDevId()) && devName != null && !devName.isEmpty()) {
                ((PlayWindowInfo) player.getVideoWnd().getChannelInfo(0)).deviceName = devName;
                player.getVideoWnd().setChnName(0, devName);
            }
        }
    }

    /**
     * Clears the light UI and pending reminders, reads the new extras and rebuilds through
     * reloadPlayers; reviewHandle is then dropped, as at startup.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        cbLight.setVisibility(View.GONE);
        extendViewContent.removeAllViews();
        extendViewContent.setVisibility(View.GONE);
        handler.removeCallbacksAndMessages(null);
        setIntent(intent);
        devIds = getIntent().getStringArrayExtra("devIds");
        deviceType = getIntent().getIntArrayExtra("devTypes");
        fromActivity = getIntent().getStringExtra("fromActivity");
        reviewHandle = getIntent().getIntArrayExtra("reviewHandles");
        updateStreamTypeIcon(devIds[0], 0);
        reloadPlayers();
        reviewHandle = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Restarts every session. In single view, the other windows replay (when more than one
     * exists), each session prepares the restart, the active ids are set again, and a wake-up
     * through doorBellWakeUpCallback locks portrait and shows the dialog.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        CloudSessionHelper[] managers = idrManagers;
        int i = 0;
        for (CloudSessionHelper manager : managers) {
            manager.startSession();
        }
        if (cameraCount == 1) {
            if (players.length > 1) {
                applyStreamType(multiWin.getSelectedId());
            }
            String[] ids = new String[idrManagers.length];
            int index = 0;
            while (true) {
                CloudSessionHelper[] current = idrManagers;
                if (index >= current.length) {
                    break;
                }
                current[index].prepareRestart();
                ids[index] = devIds[index];
                index++;
            }
            CacheUtils.setActiveDevIds(ids);
            if (idrManagers[multiWin.getSelectedId()].checkWakeUp(doorBellWakeUpCallback)) {
                setRequestedOrientation(1);
                idrManagers[0].showWakeUpDialog(this);
            }
            // The talk label is refreshed, because the device may have changed while stopped.
            if (CacheUtils.isDoubleTalkSupported(this, players[multiWin.getSelectedId()].getDevId()) && CacheUtils.isDoorLockType(deviceType[multiWin.getSelectedId()])) {
                talk.setTabText(FunSDK.TS("Double_direction_TalkBack"));
            } else {
                talk.setTabText(FunSDK.TS("monitor_intercom"));
            }
        } else {
            // Grid view: each session prepares the restart and initPlayState replays every window.
            String[] ids = new String[idrManagers.length];
            while (true) {
                CloudSessionHelper[] current = idrManagers;
                if (i >= current.length) {
                    break;
                }
                current[i].prepareRestart();
                ids[i] = devIds[i];
                i++;
            }
            CacheUtils.setActiveDevIds(ids);
            initPlayState();
        }
        // Cached door-lock state is dropped, so the next check asks the device again.
        doorLockAddedMap.clear();
    }

    /**
     * Every session starts again. When is_auto_brightest is set, brightness becomes system
     * brightness / 255 + 0.1, capped at 1.0: 153 gives 0.7 and 240 gives 1.0.
     */
    @Override
    public void onResume() {
        super.onResume();
        CloudSessionHelper[] managers = idrManagers;
        for (CloudSessionHelper manager : managers) {
            manager.startSession();
        }
        if (SharedPrefsHelper.getInstance(this).getBoolean("is_auto_brightest", false)) {
            float brightness = CommonUtils.getScreenBrightness(this) / 255.0F + 0.1F;
            windowAttributes.screenBrightness = Math.min(brightness, 1.0F);
            getWindow().setAttributes(windowAttributes);
        }
    }

    /**
     * Brightness -1 hands control back to the system setting. Every window stops (-1 excludes
     * none), the talk UI resets and the sessions stop; onRestart undoes this.
     */
    @Override
    public void onStop() {
        windowAttributes.screenBrightness = -1.0F;
        getWindow().setAttributes(windowAttributes);
        handler.removeCallbacksAndMessages(null);
        stopOtherPlayers(-1);
        talk.stopRipple();
        players[multiWin.getSelectedId()].setTalkState(false);
        CloudSessionHelper[] managers = idrManagers;
        for (CloudSessionHelper manager : managers) {
            manager.stop();
        }
        super.onStop();
        DialogHelper.dismissAll();
    }

    /**
     * Only finger-down (0) matters. On the split spinner it re-arms isFirstItemSelect, and while
     * talking it consumes the touch so the spinner does not open.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() != 0) {
            return false;
        }
        if (view.getId() == com.mobile.lite.R.id.monitor_split) {
            isFirstItemSelect = true;
            if (players[multiWin.getSelectedId()].isTalking()) {
                Toast.makeText(getApplication(), FunSDK.TS("Is_Talking_Not_Support_Other_Operate"), Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    /**
     * Without SupportDoorLock the fragment is hidden. Otherwise a cached DoorLockAdded decides
     * whether it shows; with none cached, Consumer.IsDoorLockAdded is requested, and
     * OnFunSDKResult shows the fragment from the answer.
     */
    public final void checkDoorLock(String devId, int devType, SystemFunctionBean bean) {
        if (bean != null) {
            SystemFunctionBean.OtherFunction function = bean.OtherFunction;
            if (function != null && function.SupportDoorLock) {
                if (doorLockAddedMap.get(devId) != null) {
                    if (doorLockAddedMap.get(devId).ADD) {
                        showDoorLockFragment(devId, devType, true);
                        return;
                    }
                    showDoorLockFragment(devId, devType, false);
                    return;
                }
                getLoadingDialog().show();
                FunSDK.DevGetConfigByJson(getFunSdkUserId(), devId, "Consumer.IsDoorLockAdded", 8192, -1, 8000, 0);
                return;
            }
        }
        showDoorLockFragment(devId, devType, false);
    }

    /**
     * Picks the scale from full_screen_display_mode (default 1). In full screen, 0 sizes to screen
     * width × display height and 1 fits the video ratio in that box, each halved per window in the
     * grid. In portrait, 1 scales by ratio and 0 resets to the original scale.
     */
    public final void updateVideoScale() {
        int displayMode = SharedPrefsHelper.getInstance(this).getInt("full_screen_display_mode", 1);
        if (isFullScreen) {
            if (cameraCount == 1) {
                if (displayMode == 0) {
                    players[multiWin.getSelectedId()].setWindowSize(CommonUtils.getScreenWidth(this), CommonUtils.getDisplayHeight(this));
                } else {
                    players[multiWin.getSelectedId()].setVideoScaleWithSize(players[multiWin.getSelectedId()].getVideoRatio(), 1,
                            CommonUtils.getScreenWidth(this), CommonUtils.getDisplayHeight(this));
                }
            } else {
                int i = 0;
                if (displayMode == 0) {
                    for (; i < 4; i++) {
                        players[i].setWindowSize(CommonUtils.getScreenWidth(this) / 2, CommonUtils.getDisplayHeight(this) / 2);
                    }
                } else {
                    for (; i < 4; i++) {
                        PlayWindow[] windows = players;
                        windows[i].setVideoScaleWithSize(windows[i].getVideoRatio(), 1, CommonUtils.getScreenWidth(this) / 2,
                                CommonUtils.getDisplayHeight(this) / 2);
                    }
                }
            }
        } else if (displayMode == 1) {
            if (cameraCount == 1) {
                players[multiWin.getSelectedId()].setVideoScale(players[multiWin.getSelectedId()].getVideoRatio());
            } else {
                players[multiWin.getSelectedId()].setVideoScaleWithSize(players[multiWin.getSelectedId()].getVideoRatio(), 4,
                        multiWin.getWidth(), multiWin.getHeight());
            }
        } else {
            setOriginalScale();
        }
    }

    /**
     * Resets the record and voice controls and releases every player. The array must be rebuilt
     * through initPlayers before it is used again.
     */
    public final void stopRecordAndRelease() {
        montageRing.stopProgress();
        montageRingSrc.stopProgress();
        voiceButton.setBtnValue(0);
        voiceSrcButton.setBtnValue(0);
        for (PlayWindow player : players) {
            player.setRecordState(false);
            player.release();
        }
    }

    /**
     * After a password retry for devIds[0] of a door-lock type, the battery and SD listener is
     * attached to the first session again; empty ids and other devices are ignored.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverRetryPass(RetryPassEvent event) {
        CloudLogUtils.logRetry(event.getDevId());
        if (TextUtils.isEmpty(event.getDevId())) {
            return;
        }
        String[] devIds = this.devIds;
        if (devIds != null && devIds.length > 0) {
            CloudSessionHelper[] managers = idrManagers;
            if (managers != null && managers.length > 0 && managers[0] != null) {
                if (!event.getDevId().equals(this.devIds[0])) {
                    return;
                }
                if (!CacheUtils.isDoorLockType(deviceType[0])) {
                    return;
                }
                idrManagers[0].setStatusListener(stateListener);
            }
        }
    }

    /**
     * Fades alpha from 1.0 to 0.5 over 1000 ms; the view is shown when the animation starts and
     * hidden when it ends.
     */
    public Animation createArrowAnimation(View view) {
        AlphaAnimation animation = new AlphaAnimation(1.0F, 0.5F);
        animation.setRepeatMode(2);
        animation.setDuration(1000L);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation anim) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animation anim) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation anim) {}
        });
        return animation;
    }

    /**
     * Devices that are not door-lock types pass. For door-lock devices, SD state 1 passes, -2 and
     * 2 show the wait toast, and any other state shows No_SDcard; every failure returns false.
     */
    public final boolean checkSdCard() {
        if (!CacheUtils.isDoorLockType(deviceType[0])) {
            return true;
        }
        int sdState = idrManagers[0].getSdStatus();
        if (sdState != -2) {
            if (sdState == 1) {
                return true;
            }
            if (sdState != 2) {
                Toast.makeText(MyApplication.getContext(), FunSDK.TS("No_SDcard"), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        Toast.makeText(MyApplication.getContext(), FunSDK.TS("wait_SD_card_load"), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Returns 1 unless the device was found by search (DevIsSearched 1), is cached as fish-eye,
     * has type 10, 9, 17 or 5, or is a door-lock type. In those cases the meta-data
     * STREAM_TYPE_IN_LAN equal to Main gives 0 and any other value gives 1; a missing package
     * gives 0.
     */
    public final int getDefaultStreamType(String devId, int devType) {
        if (FunSDK.DevIsSearched(devId, ByteCodec.objToBytes(new SDK_CONFIG_NET_COMMON_V2())) != 1
                && !SharedPrefsHelper.getInstance(this).getBoolean("is_fish" + devId + "0", false) && devType != 10 && devType != 9 && devType != 17 && devType != 5
                && !CacheUtils.isDoorLockType(devType)) {
            return 1;
        }
        boolean isMain;
        try {
            isMain = "Main".equals(getPackageManager().getApplicationInfo(getPackageName(), 128).metaData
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

    /**
     * Runs when a window starts playing. Most of the work applies only to the window whose play
     * handle equals content.sender.
     */
    @Override
    public void onPlaySuccess(MsgContent content) {
        for (PlayWindow player : players) {
            SDBDeviceInfo info = DataCenter.getInstance().getDevInfo(player.getDevId());
            // A weak local password that must be changed, on a non-shared device that is playing
            // and has no encrypted token, stops play and asks for a new password. Input goes to
            // modifyPassword; cancel restarts play.
            if (content.sender == player.getPlayHandle() && !PasswordUtils.isPasswordValid(this, FunSDK.DevGetLocalPwd(player.getDevId()), false)
                    && PasswordUtils.needModifyPassword(this, player.getDevId())
                    && info != null && !info.isSharedDev() && player.isPlaying()
                    && TextUtils.isEmpty(FunSDK.DevGetLocalEncToken(player.getDevId()))) {
                player.stopPlay();
                DialogHelper.showModifyPasswordDialog(this, info, new OnPasswordInputListener() {
                    @Override
                    public void onInput(String devId, String password) {
                        modifyPassword(devId, password);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        player.refreshPlay();
                    }
                });
            }
            if (player.getVideoWnd().getView(0) instanceof VRSoftGLView) {
                if (cameraCount == 4) {
                    ((VRSoftGLView) player.getVideoWnd().getView(0)).setDoubleTap(false);
                } else {
                    ((VRSoftGLView) player.getVideoWnd().getView(0)).setDoubleTap(true);
                }
            }
            if (content.sender == player.getPlayHandle()) {
                // _WhiteLight 0 means not probed or not supported. SupportCameraWhiteLight sets it
                // to 1 and picks double light, double-light box, music light or plain white light,
                // in that order, caching the kind found.
                if (SharedPrefsHelper.getInstance(getApplication()).getInt(player.getDevId() + "_WhiteLight", 0) == 0) {
                    if (FunSDK.GetDevAbility(player.getDevId(), "OtherFunction/SupportCameraWhiteLight") > 0) {
                        Log.d("monitor--------       ", "\u652f\u6301\u57fa\u7840\u767d\u5149\u706f");
                        SharedPrefsHelper.getInstance(getApplication()).putInt(player.getDevId() + "_WhiteLight", 1);
                        if (FunSDK.GetDevAbility(player.getDevId(), "OtherFunction/SupportDoubleLightBulb") > 0) {
                            Log.d("monitor--------       ", "\u652f\u6301\u53cc\u5149      " + player.getDevId());
                            SharedPrefsHelper.getInstance(getApplication()).putInt(player.getDevId() + "_support_double_light", 1);
                            player.setLightController(new DoubleLightController(this, player.getDevId()));
                        } else if (FunSDK.GetDevAbility(player.getDevId(), "OtherFunction/SupportDoubleLightBoxCamera") > 0) {
                            Log.d("monitor--------       ", "\u652f\u6301\u53cc\u5149\u67aa\u673a   " + player.getDevId());
                            SharedPrefsHelper.getInstance(getApplication()).putInt(player.getDevId() + "SupportDoubleLightBoxCamera", 1);
                            player.setLightController(new DoubleLightBoxController(this, player.getDevId()));
                        } else if (FunSDK.GetDevAbility(player.getDevId(), "OtherFunction/SupportMusicLightBulb") > 0) {
                            Log.d("monitor--------       ", "\u652f\u6301\u97f3\u4e50\u706f     " + player.getDevId());
                            SharedPrefsHelper.getInstance(getApplication()).putInt(player.getDevId() + "support_music_light", 1);
                            player.setLightController(new MusicLightController(this, player.getDevId()));
                        } else {
                            Log.d("monitor--------       ", "\u652f\u6301\u767d\u5149\u706f     " + player.getDevId());
                            player.setLightController(new WhiteLightController(this, player.getDevId()));
                        }
                        if (cameraCount == 1) {
                            cbLight.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // With the ability cached, a controller is built from the cached kind only
                    // when the window has none.
                    if (player.getLightController() == null) {
                        if (SharedPrefsHelper.getInstance(getApplication()).getInt(player.getDevId() + "SupportDoubleLightBoxCamera", 0) == 1) {
                            player.setLightController(new DoubleLightBoxController(this, player.getDevId()));
                        } else if (SharedPrefsHelper.getInstance(getApplication()).getInt(player.getDevId() + "_support_double_light", 0) == 1) {
                            player.setLightController(new DoubleLightController(this, player.getDevId()));
                        } else if (SharedPrefsHelper.getInstance(getApplication()).getInt(player.getDevId() + "support_music_light", 0) == 1) {
                            player.setLightController(new MusicLightController(this, player.getDevId()));
                        } else {
                            player.setLightController(new WhiteLightController(this, player.getDevId()));
                        }
                    }
                    if (cameraCount == 1) {
                        cbLight.setVisibility(View.VISIBLE);
                    }
                }
                if (cameraCount == 1) {
                    switchFishEyeView.setFishShow(player.getDevId(), player.getChannel());
                    // On a mobile network (type 0, ConnectivityManager.TYPE_MOBILE), the tip shows
                    // for 10 s next to the visible type button when its value is 1, unless it is
                    // ignored for the device; other cases hide both tips.
                    if (netType == 0) {
                        if (!DeviceEventBus.getInstance().isTipIgnored(player.getDevId())) {
                            if (isFullScreen) {
                                if (typeSrcButton.getBtnValue() == 1) {
                                    mPopTipRight.showForDuration(10000L);
                                    mPopTipLeft.setVisibility(View.GONE);
                                } else {
                                    mPopTipLeft.setVisibility(View.GONE);
                                    mPopTipRight.setVisibility(View.GONE);
                                }
                            } else if (typeButton.getBtnValue() == 1) {
                                mPopTipLeft.showForDuration(10000L);
                                mPopTipRight.setVisibility(View.GONE);
                            } else {
                                mPopTipLeft.setVisibility(View.GONE);
                                mPopTipRight.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        mPopTipLeft.setVisibility(View.GONE);
                        mPopTipRight.setVisibility(View.GONE);
                    }
                }
                // _LedAbility 0 asks for FishEyePlatform with the play handle as seq, 1 adds the
                // fish-eye light, and -1 does neither.
                if (SharedPrefsHelper.getInstance(getApplication()).getInt(player.getDevId() + "_LedAbility", 0) == 0) {
                    FunSDK.DevCmdGeneral(getFunSdkUserId(), player.getDevId(), 1360, "FishEyePlatform", 1024, 8000,
                            HandleConfigData.getSendData("FishEyePlatform", "0x01", null).getBytes(), 0, player.getPlayHandle());
                } else if (SharedPrefsHelper.getInstance(getApplication()).getInt(player.getDevId() + "_LedAbility", 0) == 1) {
                    Log.d("monitor--------       ", "\u652f\u6301\u9c7c\u773c\u706f\u6ce1");
                    addFishEyeLight(player);
                }
                updateVideoScale();
                // SystemInfo and WifiRouteInfo are requested with the play handle as seq, so
                // OnFunSDKResult can find this window.
                FunSDK.DevGetConfigByJson(getFunSdkUserId(), player.getDevId(), "SystemInfo", 1024, -1, 8000, player.getPlayHandle());
                if (FunSDK.GetDevAbility(player.getDevId(), "NetServerFunction/WifiRouteSignalLevel") > 0) {
                    FunSDK.DevCmdGeneral(getFunSdkUserId(), player.getDevId(), 1020, "WifiRouteInfo", -1, 8000, null, 0, player.getPlayHandle());
                }
                // For the selected window, stream 0 shows uhd or hd as the selected icon, and
                // sound follows the voice button's value.
                if (players[multiWin.getSelectedId()].equals(player)) {
                    if (player.getStreamType() == 0) {
                        if (player.isUltraHd()) {
                            typeButton.setSelectedBg(com.mobile.lite.R.drawable.uhd);
                            typeSrcButton.setSelectedBg(com.mobile.lite.R.drawable.uhd);
                        } else {
                            typeButton.setSelectedBg(com.mobile.lite.R.drawable.hd);
                            typeSrcButton.setSelectedBg(com.mobile.lite.R.drawable.hd);
                        }
                    }
                    if (voiceButton.getBtnValue() == 0) {
                        player.closeSound();
                    } else {
                        player.openSound();
                    }
                }
                // Door-lock devices play in doorbell mode with display mode 1.
                if (CacheUtils.isDoorLockType(DataCenter.getInstance().getDevType(player.getDevId()))) {
                    player.setDoorbellMode(true);
                    player.setDisplayMode(1);
                }
            }
        }
        // After the loop, the selected device's SystemFunction is fetched, which leads to the
        // door-lock and corridor checks.
        requestSystemFunction(devIds[multiWin.getSelectedId()]);
        DeviceConfigDispatcher.getInstance().requestConfig(this);
    }

    /**
     * Start position for the split spinner. A 360 fish-eye setting or type 5 gives 1 before the
     * XOR; otherwise the saved video_scale for device and channel gives 1 for true and 0 for
     * false. ^ 1 flips the value, so fish-eye and a saved true give 0 and a saved false gives 1.
     */
    public final int getInitSplitPosition() {
        return (!SharedPrefsHelper.getInstance(this).getBoolean("is_fish_sw_360" + devIds[multiWin.getSelectedId()] + players[multiWin.getSelectedId()].getChannel(), false)
                && deviceType[multiWin.getSelectedId()] != 5
                ? SharedPrefsHelper.getInstance(this).getBoolean("video_scale" + devIds[multiWin.getSelectedId()] + players[multiWin.getSelectedId()].getChannel(), false) ? 1 : 0 : 1)
                ^ 1;
    }

    /**
     * Maps the video_scale preference of devIds[0] to a spinner position: true gives 0, and false
     * or unset gives 1, matching what onItemSelected stores.
     */
    public final int getScaleMode() {
        return !SharedPrefsHelper.getInstance(this).getBoolean("video_scale" + devIds[0], false) ? 1 : 0;
    }

    public final void requestSystemFunction(String devId) {
        FunSDK.DevGetConfigByJson(getFunSdkUserId(), devId, "SystemFunction", 1024, -1, 8000, 0);
    }

    /**
     * Passes the picked schedule to the selected window's light controller and closes the dialog.
     */
    @Override
    public void onNumberPicked(int value, int maxValue, boolean enable) {
        players[multiWin.getSelectedId()].getLightController().setLightSchedule(value, maxValue, enable);
        numberPickerDialog.dismiss();
    }

    /**
     * Reads the system accelerometer_rotation setting; 1 means auto-rotate is on, and a missing
     * setting counts as 0.
     */
    public final int getAutoRotateSetting() {
        int rotation;
        try {
            rotation = Settings.System.getInt(getApplicationContext().getContentResolver(), "accelerometer_rotation");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            rotation = 0;
        }
        return rotation;
    }

    /**
     * Adds a fish-eye light only when the window has no controller, so a white-light controller
     * that is already set stays.
     */
    public void addFishEyeLight(PlayWindow player) {
        if (player.getLightController() == null) {
            player.setLightController(new FishEyeLightController(this, player.getDevId()));
        }
        if (cameraCount == 1) {
            cbLight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-attaches the switch view; if it was bound to another window, a new view is made for the
     * selected one. Playing fish-eye windows show the ceiling or wall panel, and landscape resets
     * its layout params.
     */
    public void updateSwitchFishEyeView(int channel) {
        windowLayout.removeView(switchFishEyeView);
        if (!switchFishEyeView.getPlayer().equals(players[multiWin.getSelectedId()])) {
            addSwitchFishEyeView();
        } else {
            windowLayout.addView(switchFishEyeView);
        }
        if (players[multiWin.getSelectedId()].getPlayState() == 0) {
            if (players[multiWin.getSelectedId()].isFishEyeCeiling()) {
                switchFishEyeView.showFish();
            } else if (players[multiWin.getSelectedId()].isFishEyeWall()) {
                switchFishEyeView.showFish180();
            }
        }
        if (getResources().getConfiguration().orientation == 2) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, 8388691);
            switchFishEyeView.setLayoutParams(params);
        }
    }

    /**
     * Fish-eye devices (cached for devIds[0], channel 0) get a square video area.
     */
    public final void initAspectRatio() {
        String[] devIds = this.devIds;
        if (devIds != null && devIds.length > 0 && SharedPrefsHelper.getInstance(this).getBoolean("is_fish" + this.devIds[0] + "0", false)) {
            aspectRatio = 1.0F;
        }
    }

    @Override
    public boolean isDoubleTapEnabled() {
        return true;
    }

    @Override
    public boolean onZoom(int index, float scale) {
        return true;
    }

    @Override
    public void onFishEyeChanged(boolean enable) {}

    @Override
    public void onWindowTouch(View view, MotionEvent event) {}

    @Override
    public void onRecordProgress(int time) {}

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    @Override
    public void onFrameData(int width, int height, byte[] data) {}

    @Override
    public void onPermissionGranted(Permission permission) {}

    @Override
    public void onPermissionDenied(Permission permission) {}

    @Override
    public void onSettingsResult(boolean granted, Permission permission) {}

    // Follows the system auto-rotate setting and drops back to portrait when it is turned off.
    public class RotationObserver extends ContentObserver {
        /**
         * Resolver used to watch the accelerometer_rotation setting.
         */
        public ContentResolver resolver = DoorLockMonitorActivity.this.getContentResolver();

        public RotationObserver(Handler handler) {
            super(handler);
        }

        public void register() {
            // notifyForDescendants is false, so only this exact setting URI triggers onChange.
            resolver.registerContentObserver(Settings.System.getUriFor("accelerometer_rotation"), false, this);
        }

        public void unregister() {
            resolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Work is posted to uiHandler. Turning auto-rotate off forces portrait and leaves full
            // screen straight away.
            DoorLockMonitorActivity.this.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getAutoRotateSetting() == 1) {
                        DoorLockMonitorActivity.this.setRequestedOrientation(4);
                    } else {
                        DoorLockMonitorActivity.this.setRequestedOrientation(1);
                        isFullScreen = false;
                        exitFullScreen();
                    }
                }
            });
        }
    }

    // Restarts playback when connectivity changes; the first broadcast after registering is skipped.
    public class NetworkReceiver extends BroadcastReceiver {
        /**
         * The first broadcast only records netType and does not restart playback.
         */
        public boolean isFirstReceive = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing uiHandler drops any earlier pending connectivity run, so a burst of
            // broadcasts runs only once; it also drops a pending notice hide.
            DoorLockMonitorActivity.this.uiHandler.removeCallbacksAndMessages(null);
            DoorLockMonitorActivity.this.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ConnectivityManager systemService = (ConnectivityManager) DoorLockMonitorActivity.this.getSystemService("connectivity");
                    if (systemService == null) {
                        return;
                    }
                    NetworkInfo activeNetworkInfo = systemService.getActiveNetworkInfo();
                    int i = 0;
                    if (activeNetworkInfo != null) {
                        netType = activeNetworkInfo.getType();
                        if (isFirstReceive) {
                            isFirstReceive = false;
                            return;
                        }
                        if (activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable()) {
                            // Door-lock devices stop play, log out, and wake up again through
                            // doorBellWakeUpCallback when the session is not awake; other devices
                            // restart every window.
                            if (CacheUtils.isDoorLockType(deviceType[0])) {
                                players[0].stopPlay();
                                FunSDK.DevLogout(-1, devIds[0], 0);
                                if (!idrManagers[0].isAwake()
                                        && idrManagers[0].checkWakeUp(doorBellWakeUpCallback)) {
                                    DoorLockMonitorActivity.this.setRequestedOrientation(1);
                                    idrManagers[0].showWakeUpDialog(DoorLockMonitorActivity.this);
                                }
                                return;
                            }
                            PlayWindow[] windows = players;
                            int length = windows.length;
                            for (; i < length; i++) {
                                PlayWindow player = windows[i];
                                player.stopPlay();
                                player.startPlay();
                            }
                        } else {
                            // A network that is present but not connected or not available shows
                            // network_not_connected.
                            Toast.makeText(DoorLockMonitorActivity.this.getApplicationContext(),
                                    FunSDK.TS("network_not_connected"), 0).show();
                        }
                    } else {
                        Toast.makeText(DoorLockMonitorActivity.this.getApplicationContext(),
                                FunSDK.TS("network_not_connected"), 0).show();
                    }
                }
            });
        }
    }
}
