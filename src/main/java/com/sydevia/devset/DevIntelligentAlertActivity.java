/*
 * Runs a device's alarm settings screen. It first wakes the device through a cloud session. It
 * then reads push-subscription states and device configs through FunSDK, fills the list items from
 * the replies, and writes each user change straight back to the device. Reads start in
 * initDeviceState and continue from the reply handler, which chains follow-up reads: intelligent
 * alert leads to voice tips and volume, PIR to human detection and then rule limits, and work mode
 * to PIR and intelligent alert. The parsed beans kept in fields are the shared state: clicks and
 * spinners edit them and resend the whole bean, so a config edit is sent only once its bean has
 * arrived.
 */
package com.sydevia.devset;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.Mps.SMCInitInfo;
import com.lib.MsgContent;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.ChannelHumanRuleLimitBean;
import com.lib.sdk.bean.DevVolumeBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.HumanDetectionBean;
import com.lib.sdk.bean.IntelliAlertAlarmBean;
import com.lib.sdk.bean.LinePushSwitchBean;
import com.lib.sdk.bean.NetWorkSetEnableVideo;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.VoiceTipBean;
import com.lib.sdk.bean.VoiceTipTypeBean;
import com.lib.sdk.bean.idr.WorkModeBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ListSelectItem;
import com.ui.controls.TopTextSeekBar;
import com.ui.controls.XTitleBar;
import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.entity.IDRStateResult;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;
import com.sydevia.devset.alarmbell.view.DeviceAlarmBellActivity;
import com.sydevia.devset.idr.DetectionDurationSetActivity;
import com.sydevia.devset.intelligentvigilance.view.IntelligentVigilanceActivity;
import com.sydevia.dialog.AlarmGuideDialog;

import app.codec.ByteCodec;
import app.alarm.push.AlarmPushManager;
import app.dialog.DialogHelper;
import app.misc.FeatureFlags;
import app.base.BaseActivity;
import app.base.ErrorMessageHelper;
import app.base.util.SharedPrefsHelper;
import app.runtime.context.AppContext;
import app.sdk.device.manager.cache.CacheUtils;
import app.sdk.device.helper.session.CloudSessionHelper;
import app.widget.select.item.extra.spinner.listener.ExtraSpinnerListeners.OnExtraSpinnerItemListener;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * getSessionHelper, getDevId, getFunSdkUserId and withChannel come from BaseActivity and are used
 * for every request, save and waiting dialog in this screen.
 */
public class DevIntelligentAlertActivity extends BaseActivity {
    public ListSelectItem alarmPushItem;
    public ListSelectItem wxAlarmItem;
    public ListSelectItem linePushItem; // 推送Line消息
    public ListSelectItem pirDetectionItem;
    public ListSelectItem pirSensitiveItem;
    public ListSelectItem pirAlarmTypeItem;
    public ListSelectItem humanDetectSwitchItem;
    public ListSelectItem detectionScheduleItem;
    public ListSelectItem gardenAlarmSwitchItem;
    public ListSelectItem recordEnableItem;
    public ListSelectItem recordDurationItem;
    public ListSelectItem alarmSwitchItem;
    public ListSelectItem alarmTimeItem;
    public ListSelectItem smartAlarmLightItem;
    public ListSelectItem alarmRingtoneItem;
    public ListSelectItem workModeItem;
    public LinearLayout alarmSetLayout;
    public LinearLayout advancedLayout;
    public ListSelectItem humanTrackItem;
    public ListSelectItem humanRuleItem;
    public SeekBar pirDurationSeekBar;
    public TextView pirDurationText;
    public LinearLayout soundSetLayout;
    public XTitleBar titleBar;
    public TopTextSeekBar volumeSeekBar;
    public View soundLine;
    public ExtraSpinner<Integer> pirAlarmTypeSpinner;
    public ExtraSpinner<Integer> pirSensitiveSpinner;
    public ExtraSpinner<Integer> recordDurationSpinner;
    public ExtraSpinner<Integer> alarmTimeSpinner;
    public String[] alarmTimeNames;
    public boolean supportAlarmLed;// 设备是否支持开关设备指示灯
    /**
     * PIR check times in seconds, in ascending order. A seek-bar position is an index into this
     * array, so its 26 entries give positions 0 to 25. Only index 0 is fractional, which is why
     * the labels print index 0 as a float and cast every other entry to int.
     */
    public float pirDurations[] = {0.6f, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 15, 20, 25, 30, 40, 50, 60, 70, 80, 90, 100, 120, 140, 160, 180};

    /**
     * Alarm.IntellAlertAlarm config as last read from the device; null until that reply is parsed.
     * Handlers edit it in place and resend it whole.
     */
    public IntelliAlertAlarmBean intelliAlertAlarm;
    /**
     * Volume config; null until fVideo.Volume is read, and the volume seek bar saves nothing
     * before then.
     */
    public DevVolumeBean devVolume;
    /**
     * Tip list from Ability.VoiceTipType, used to name the current ringtone and passed to the bell
     * picker.
     */
    public List<VoiceTipBean> voiceTips;
    public AlarmPushManager alarmPushManager;
    public SDBDeviceInfo devInfo;
    public AlarmGuideDialog alarmGuideDialog;

    /**
     * Alarm.PIR config for channel 0; null until read. The PIR switch, spinners, duration bar and
     * schedule all edit this one object.
     */
    public AlarmInfoBean alarmInfo;
    /**
     * Detect.HumanDetection config; read only after Alarm.PIR arrives and only when the device has
     * the PEAInHumanPed ability.
     */
    public HumanDetectionBean humanDetection;
    public NetWorkSetEnableVideo enableVideo;
    public WorkModeBean workMode;
    /**
     * Recreated in initDeviceState and decremented by every DEV_GET_CONFIG, WX_ALARM_STATE and
     * LINE_ALARM_STATE reply. The dialog closes only when a decrement lands exactly on 0.
     */
    public AtomicInteger pendingRequests;// 尚未返回的请求数，减到0则关闭等待框
    /**
     * Token decoded from the SMC init info; it may hold several tokens joined by "&&" and is
     * compared with the server's list in the MPS_SUB_STATUS reply.
     */
    public String pushToken;
    public CloudSessionHelper wakeUpHelper;
    /**
     * Set from the LPDev.WorkMode reply. While false (mode type 1), refreshPirViews hides the PIR
     * duration row and skips the sensitivity, alarm-type and schedule items, and the
     * human-detection advanced layout may be shown.
     */
    public boolean alarmRecordMode = true;// 是否为报警录像模式（非直播模式）
    /**
     * Filled by the HumanRuleLimit command reply; decides whether the track row is shown.
     */
    public ChannelHumanRuleLimitBean humanRuleLimit;
    /**
     * Result of the cloud wake-up started in onActivityCreated and retried from the login dialog.
     * Only success calls initDeviceState, so no setting is requested before the device is
     * reachable.
     */
    public CallBack<Boolean> wakeUpCallBack = new CallBack<Boolean>() {
        @Override
        public void onSuccess(Boolean aBoolean) {
            initDeviceState();
        }

        @Override
        public void onError(Message msg, MsgContent ex) {
            getSessionHelper().dismiss();
            // Codes -11301 and -11318 open the login dialog as type 2 (password prompt text) and
            // -11302 as type 1. Any other code only shows a wake-up failure toast.
            switch (msg.arg1) {
                case -11301:
                case -11318:
                    showWakeUpDialog(2, msg);
                    break;
                case -11302:
                    showWakeUpDialog(1, msg);
                    break;
                default:
                    Toast.makeText(getApplicationContext(), FunSDK.TS("Wake_DoorBell_Failed"), Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        public void onStartWakeUp() {

        }

        @Override
        public void onFail(int code) {
            // Only hides the waiting dialog; the screen stays without loaded settings.
            getSessionHelper().dismiss();
        }
    };

    /**
     * The flag is stored in the launching intent and read back in onDestroy to decide whether the
     * device is put to sleep when the screen goes away.
     */
    public static void start(Context context, boolean isActivityDestroySleepDev) {
        Intent intent = new Intent(context, DevIntelligentAlertActivity.class);
        intent.putExtra("is_activity_destroy_sleep_dev", isActivityDestroySleepDev);
        context.startActivity(intent);
    }

    /**
     * Checks the four spinner rows in a fixed order. On the first one whose extra panel is shown,
     * it passes true to setExtraShown and returns false, so the title-bar back click does not
     * finish the screen. It returns true only when no panel is shown.
     */
    public final boolean collapseOpenItems() {
        if (pirSensitiveItem.isExtraShown()) {
            pirSensitiveItem.setExtraShown(true);
            return false;
        }
        if (pirAlarmTypeItem.isExtraShown()) {
            pirAlarmTypeItem.setExtraShown(true);
            return false;
        }
        if (recordDurationItem.isExtraShown()) {
            recordDurationItem.setExtraShown(true);
            return false;
        }
        if (alarmTimeItem.isExtraShown()) {
            alarmTimeItem.setExtraShown(true);
            return false;
        }
        return true;
    }

    /**
     * Flips the switch before saving, so the switch already shows the new value. saveShowTrack
     * closes the screen if the human detection config never arrived.
     */
    public final void toggleTrackSwitch() {
        if (humanTrackItem.getSwitchState() == 1) {
            humanTrackItem.setSwitchState(0);
            saveShowTrack(false);
        } else {
            humanTrackItem.setSwitchState(1);
            saveShowTrack(true);
        }
    }

    // 入口
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dev_intelligent_alert);
        // Views and listeners are bound before the wake-up starts, because the wake-up callback
        // and the FunSDK replies write straight into these views and spinners.
        findViews();
        initListeners();
        getSessionHelper().showWithText(FunSDK.TS("Waking_up"));
        // The helper is kept in a field so the login dialog can reconnect with it and onDestroy
        // can read its state and release it.
        wakeUpHelper = new CloudSessionHelper(this, 21, getDevId());
        wakeUpHelper.connect(wakeUpCallBack);
    }

    /**
     * Type 2 uses the password prompt text, type 1 the user-exit title, and any other type an
     * empty message. When the dialog reports back, the same callback is reconnected, and the
     * searching text is shown only if connect returns true.
     */
    public final void showWakeUpDialog(int type, Message msg) {
        String msgStr = "";

        if (type == 2) {
            msgStr = FunSDK.TS("input_device_psd");
        } else if (type == 1) {
            msgStr = FunSDK.TS("TR_Dlg_User_Exit_Title");
        }
        DialogHelper.showDevLoginDialog(AppContext.get(), DataCenter.getInstance().findDeviceInfo(getDevId()), msg.what, msgStr, type, true, result -> {
            if (wakeUpHelper.connect(wakeUpCallBack)) {
                getSessionHelper().showWithText(FunSDK.TS("Searching"));
            }
        }, true);
    }

    /**
     * Returns the first index whose entry is at least value and above the previous entry (0 before
     * the first). Example: 2.5 fails against 0.6, 1 and 2, then passes at index 3 (3 s). Exactly
     * 0.6 gives 0. A value of 0 or less, or above 180, matches nothing and also gives 0.
     */
    public final int findPirDurationIndex(float value) {
        int idx = 0;
        float old = 0;
        for (int i = 0; i < pirDurations.length; i++) {
            if (value > old && value <= pirDurations[i]) {
                idx = i;
                break;
            }
            old = pirDurations[i];
        }
        return idx;
    }

    /**
     * 获取报警订阅状态
     */
    public final void requestAlarmSubStatus() {
        // Does nothing when no SMC init info exists. Otherwise the decoded token is kept in
        // pushToken so the MPS_SUB_STATUS reply can be compared with it.
        SMCInitInfo info = DataCenter.getInstance().getSmcInitInfo();
        if (info != null) {
            pushToken = ByteCodec.decodeUtf8Text(info.st_2_token);
            MpsClient.GetDevAlarmSubStatusByToken(getFunSdkUserId(), devInfo.getSN(), pushToken, 0);
        }
    }

    public final void initDeviceState() {
        // A fresh counter on every call, so a repeated wake-up success starts the count from zero.
        pendingRequests = new AtomicInteger();
        pendingRequests.set(0);
        devInfo = DataCenter.getInstance().findDeviceInfo(getDevId());
        // Without a stored device entry there is no serial number for the push and permission
        // checks, so the screen closes.
        if (devInfo == null) {
            finish();
            return;
        }

        alarmPushManager = new AlarmPushManager(this);

        // The app push switch comes from the local flag that the MPS_LINK and MPS_UNLINK handlers
        // write, not from a device read. The row is hidden for users who are not logged in or who
        // lack push permission.
        if (DataCenter.getInstance().isLoggedIn(this)
                && DataCenter.getInstance().hasAlarmPushPermission(devInfo.getSN())) {
            boolean isSubscribedAlarmPush = SharedPrefsHelper.getInstance(this).getBoolean("device_push_" + getDevId(), false);
            alarmPushItem.setSwitchState(isSubscribedAlarmPush ? 1 : 0);
        } else {
            alarmPushItem.setVisibility(View.GONE);
        }

        // The WeChat push row is kept only for login type 5 with the feature flag and push
        // permission. Its state comes back as WX_ALARM_STATE and is counted.
        if (DataCenter.getInstance().getLastLoginType(this) == 5
                && FeatureFlags.isEnabled(DevIntelligentAlertActivity.this,"SUPPORT_WECHAT_PUSH")
                && DataCenter.getInstance().hasAlarmPushPermission(devInfo.getSN()))
        {
            pendingRequests.incrementAndGet();
            FunSDK.SysWXAlarmStateCheck(getFunSdkUserId(), getDevId(), 0);
        } else {
            wxAlarmItem.setVisibility(View.GONE);
        }

        // Same pattern for Line: login type 8, its own feature flag and push permission. The
        // counted reply is LINE_ALARM_STATE.
        if (DataCenter.getInstance().getLastLoginType(this) == 8
                && FeatureFlags.isEnabled(this,"SUPPORT_LINE_PUSH")
                && DataCenter.getInstance().hasAlarmPushPermission(devInfo.getSN()))
        {
            pendingRequests.incrementAndGet();
            FunSDK.SysThirdPartyAlarmStateCheck(getFunSdkUserId(), getDevId(), "line", 6);
        } else {
            linePushItem.setVisibility(View.GONE);
        }

        // 获取视频使能配置
        pendingRequests.incrementAndGet();
        // Counted read of the record-enable setting; the reply shows the record switch only if it
        // parses.
        FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "NetWork.SetEnableVideo", 1024, -1, 8000, 0);

        //兼容一下新的待机设备的模式
        if (FunSDK.GetDevAbility(getDevId(), "OtherFunction/SupportLPWorkModeSwitchV2") > 0) {
            findViewById(R.id.lis_work_mode).setVisibility(View.VISIBLE);
            FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "LPDev.WorkMode", 1024, -1, 8000, 0);
        } else {
            findViewById(R.id.lis_work_mode).setVisibility(View.GONE);
            // Without modify-config permission neither section is requested, and both keep their
            // layout visibility.
            if (DataCenter.getInstance().hasModifyConfigPermission(devInfo.getSN())) {// 管理员权限
                if(FunSDK.GetDevAbility(getDevId(), "OtherFunction/SupportPirAlarm") > 0){
                    pendingRequests.incrementAndGet();
                    // Channel 0 is requested here, and savePirConfigNow writes the same channel
                    // back.
                    FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "Alarm.PIR", 1024, 0, 8000, 0);
                } else {
                    findViewById(R.id.ll_pir_function).setVisibility(View.GONE);
                }
                if (FunSDK.GetDevAbility(getDevId(), "AlarmFunction/IntellAlertAlarm") > 0) {
                    pendingRequests.incrementAndGet();
                    FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "Alarm.IntellAlertAlarm", 1024, -1, 8000, 0);
                } else {
                    findViewById(R.id.ll_intelligent_function).setVisibility(View.GONE);
                }
            }
        }

        // The waiting dialog is shown only if at least one counted read went out; the wake-up
        // dialog was already dismissed or replaced by then.
        if (pendingRequests.get() > 0)
            getSessionHelper().show();

        requestAlarmSubStatus();
    }

    public final void initListeners() {
        // The back arrow finishes the screen only when collapseOpenItems finds no open spinner
        // panel.
        titleBar.setLeftClick(() -> {
            if (collapseOpenItems()) {
                finish();
            }
        });

        alarmPushItem.setOnClickListener(this);
        wxAlarmItem.setOnClickListener(this);
        linePushItem.setOnClickListener(this);
        pirDetectionItem.setOnClickListener(this);
        pirSensitiveItem.setOnClickListener(this);
        pirAlarmTypeItem.setOnClickListener(this);
        humanDetectSwitchItem.setOnClickListener(this);
        // Spinner setup stores the spinner fields that the refresh methods call setValue on, so it
        // must run before any config reply arrives.
        initSensitivitySpinner();
        initPirTypeSpinner();
        detectionScheduleItem.setOnClickListener(this);
        gardenAlarmSwitchItem.setOnClickListener(this);
        initRecordSpinner();
        recordDurationItem.setOnClickListener(this);
        recordEnableItem.setOnClickListener(this);
        alarmSwitchItem.setOnClickListener(this);
        initAlarmTimeSpinner();
        alarmTimeItem.setOnClickListener(this);
        alarmRingtoneItem.setOnClickListener(this);
        smartAlarmLightItem.setOnClickListener(this);
        // The track row has its own listener instead of the shared one, so its clicks go straight
        // to toggleTrackSwitch.
        humanTrackItem.setOnClickListener(view -> {
            toggleTrackSwitch();
        });
        humanRuleItem.setOnClickListener(this);

        volumeSeekBar.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Keeps the volume at least 1. A drag to 0 is set back to 1, which fires this
                // callback again, and that second call updates the label.
                if (progress <= 0) {
                    seekBar.setProgress(1);
                } else {
                    volumeSeekBar.setTopText(String.valueOf(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Volume is written only when the drag ends and only once a volume config has been
                // read. Both channels get the same value.
                if (devVolume == null) {
                    return;
                }
                devVolume.setLeftVolume(seekBar.getProgress());
                devVolume.setRightVolume(seekBar.getProgress());
                saveVolumeConfig();
            }
        });

        // After each layout pass the label is set from the current progress, so it shows the value
        // set in code even when no change callback has updated it.
        volumeSeekBar.getViewTreeObserver().addOnGlobalLayoutListener(() -> volumeSeekBar.setTopText(String.valueOf(volumeSeekBar.getProgress())));
    }

    public final void initAlarmTimeSpinner() {
        // Labels and values pair by index: entry 0 is "5" plus the seconds unit and maps to 5, up
        // to 20 at entry 3.
        alarmTimeNames = new String[4];
        alarmTimeNames[0] = 5 + FunSDK.TS("s");
        alarmTimeNames[1] = 10 + FunSDK.TS("s");
        alarmTimeNames[2] = 15 + FunSDK.TS("s");
        alarmTimeNames[3] = 20 + FunSDK.TS("s");
        alarmTimeSpinner = alarmTimeItem.getExtraSpinner();
        alarmTimeSpinner.setData(alarmTimeNames, new Integer[]{5, 10, 15, 20});
        alarmTimeSpinner.setOnExtraSpinnerItemListener(new OnExtraSpinnerItemListener() {

            @Override
            public void onItemSelected(int index, String name, Object value) {
                // With no loaded config the label still changes but nothing is sent.
                if (intelliAlertAlarm != null) {
                    intelliAlertAlarm.Duration = (int) value;
                    saveIntelliAlertAlarm();
                }
                alarmTimeItem.setRightText(name);
                alarmTimeItem.setExtraShown(true);
            }
        });
    }

    public final void initPirTypeSpinner() {
        pirAlarmTypeSpinner = pirAlarmTypeItem.getExtraSpinner();
        // The four labels map to values 1 to 4 in order; the chosen value is stored in AlarmType.
        pirAlarmTypeSpinner.setData(new String[]{FunSDK.TS("TR_PIR_Alarm"), FunSDK.TS("TR_Microwave_Alarm"),
                FunSDK.TS("TR_Sensitive_Trigger"), FunSDK.TS("TR_Precise_Trigger")}, new Integer[]{1, 2, 3, 4});
        pirAlarmTypeSpinner.setOnExtraSpinnerItemListener((index, name, value) -> {
            pirAlarmTypeItem.setRightText(name);
            pirAlarmTypeItem.setExtraShown(true);
            if (alarmInfo != null) {
                alarmInfo.AlarmType = (int) value;
                savePirConfigNow();
            }
        });
    }

    public final void initRecordSpinner() {
        String[] strings = new String[3];
        strings[0] = 5 + FunSDK.TS("s");
        strings[1] = 10 + FunSDK.TS("s");
        strings[2] = 15 + FunSDK.TS("s");
        recordDurationSpinner = recordDurationItem.getExtraSpinner();
        recordDurationSpinner.setData(strings, new Integer[]{5, 10, 15});
        recordDurationSpinner.setOnExtraSpinnerItemListener(new OnExtraSpinnerItemListener() {
            @Override
            public void onItemSelected(int index, String name, Object value) {
                // Unlike the other spinners, the label changes only when the PIR config is loaded;
                // refreshExtra runs either way.
                if (alarmInfo != null) {
                    recordDurationItem.setRightText(name);
                    alarmInfo.EventHandler.RecordLatch = (int) value;
                    savePirConfigNow();
                }
                recordDurationItem.refreshExtra();
            }
        });
    }

    public final void initSensitivitySpinner() {
        pirSensitiveSpinner = pirSensitiveItem.getExtraSpinner();
        // The five levels map to values 1 to 5, from lowest to highest; the chosen value is stored
        // in PirSensitive.
        pirSensitiveSpinner.setData(new String[]{FunSDK.TS("TR_PIR_lowest"), FunSDK.TS("TR_PIR_Lower"), FunSDK.TS("TR_PIR_Medium"),
                FunSDK.TS("TR_PIR_Higher"), FunSDK.TS("TR_PIR_Hightext")}, new Integer[]{1, 2, 3, 4, 5});
        pirSensitiveSpinner.setOnExtraSpinnerItemListener((index, name, value) -> {
            pirSensitiveItem.setRightText(name);
            pirSensitiveItem.setExtraShown(true);
            if (alarmInfo != null) {
                alarmInfo.PirSensitive = (int) value;
                savePirConfigNow();
            }
        });
    }

    public final void findViews() {
        titleBar = findViewById(R.id.title_alarm_chn_set);
        alarmPushItem = findViewById(R.id.notice_alarm);
        wxAlarmItem = findViewById(R.id.notice_wx_alarm);
        linePushItem = findViewById(R.id.lsi_push_line);
        pirDetectionItem = findViewById(R.id.detection_alarm);
        pirSensitiveItem = findViewById(R.id.detection_sensitive);
        pirAlarmTypeItem = findViewById(R.id.lsi_pir_alarm_type);
        humanDetectSwitchItem = findViewById(R.id.lsi_detect_switch);
        detectionScheduleItem = findViewById(R.id.detection_schedule);
        gardenAlarmSwitchItem = findViewById(R.id.lsi_garden_alarm_switch);
        recordEnableItem = findViewById(R.id.lsi_record_enable);
        recordDurationItem = findViewById(R.id.lsi_record_duration);
        alarmSwitchItem = findViewById(R.id.lsi_alarm_switch);
        alarmTimeItem = findViewById(R.id.lsi_alarm_time);
        smartAlarmLightItem = findViewById(R.id.lsi_smart_alarm_light);
        alarmRingtoneItem = findViewById(R.id.lsi_alarm_ringtone);
        alarmSetLayout = findViewById(R.id.ll_alarm_set);

        workModeItem = findViewById(R.id.lis_work_mode);
        // The work-mode row gets its mode text from the LPDev.WorkMode reply.
        workModeItem.setRightImage(null);
        soundSetLayout = findViewById(R.id.ll_sound_set);
        soundLine = findViewById(R.id.sound_line);
        volumeSeekBar = findViewById(R.id.top_text_seekbar);
        pirDurationSeekBar = findViewById(R.id.sb_pir_duration_set);
        pirDurationText = findViewById(R.id.tv_pir_duration);
        // Stays disabled until initPirDurationSeekBar runs on the first Alarm.PIR reply, so the
        // user cannot drag before a value exists.
        pirDurationSeekBar.setEnabled(false);

        advancedLayout = findViewById(R.id.ll_advanced);
        humanRuleItem = findViewById(R.id.lsi_human_detection_rule);
        humanTrackItem = findViewById(R.id.lsi_human_detection_track);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            case EUIMSG.DEV_GET_CONFIG://获取配置
                // Every config-read reply counts down, whether it succeeded or failed, so the
                // dialog closes once the count reaches exactly 0.
                if(pendingRequests.decrementAndGet() == 0){
                    getSessionHelper().dismiss();
                }
                if (msg.arg1 < 0) {
                    // A failed voice-tip read is ignored silently. Any other failed read closes
                    // the dialog and shows the error.
                    if (!StringUtils.contrast("Ability.VoiceTipType", ex.str))
                    {
                        getSessionHelper().dismiss();
                        ErrorMessageHelper.getInstance().showError(msg.what, msg.arg1, ex.str, true);
                    }
                } else {
                    if (StringUtils.contrast("Alarm.IntellAlertAlarm", ex.str)) {
                        HandleConfigData<IntelliAlertAlarmBean> devData = new HandleConfigData<>();
                        if (devData.getDataObj(ByteCodec.decodeUtf8Text(ex.pData), IntelliAlertAlarmBean.class)) {
                            intelliAlertAlarm = devData.getObj();
                            refreshAlarmViews();
                            // Voice tips are requested only now because naming the ringtone reads
                            // intelliAlertAlarm.EventHandler.VoiceType, which must already be
                            // parsed.
                            requestVoiceTipTypes();
                            if (FunSDK.GetDevAbility(getDevId(), "OtherFunction/SupportSetVolume") > 0){
                                // The volume read is counted like the reads sent from
                                // initDeviceState.
                                pendingRequests.incrementAndGet();
                                FunSDK.DevGetConfigByJson(getFunSdkUserId(),getDevId(),"fVideo.Volume",1042,-1,8000,0);
                            }
                        } else {
                            getSessionHelper().dismiss();
                        }
                    } else if (StringUtils.contrast("Ability.VoiceTipType", ex.str)) {
                        getSessionHelper().dismiss();
                        HandleConfigData<VoiceTipTypeBean> cfg = new HandleConfigData<>();
                        if (cfg.getDataObj(ByteCodec.decodeUtf8Text(ex.pData), VoiceTipTypeBean.class)) {
                            voiceTips = cfg.getObj().getVoiceTips();
                            String name = null;
                            if (voiceTips != null) {
                                // If several tips share the current enum, the last match's text
                                // wins. With no match the ringtone row keeps its layout
                                // visibility.
                                for (VoiceTipBean bean : voiceTips) {
                                    if (bean.getVoiceEnum() == intelliAlertAlarm.EventHandler.VoiceType) {
                                        name = bean.getVoiceText();
                                    }
                                }
                            }

                            if (name != null) {
                                alarmRingtoneItem.setVisibility(View.VISIBLE);
                                alarmRingtoneItem.setRightText(name);
                            }
                        }
                    } else if ("fVideo.Volume".equals(ex.str)) {
                        if (ex.pData != null) {
                            try {
                                JSONObject jsonObject = JSON.parseObject(ByteCodec.decodeUtf8Text(ex.pData));
                                // The first attempt reads an array under the channel-qualified
                                // name and takes its first entry. If that array is missing or
                                // empty, or parsing throws, the whole text goes to
                                // HandleConfigData instead.
                                JSONArray jsonArray = jsonObject.getJSONArray(BaseActivity.withChannel("fVideo.Volume", -1));
                                if (jsonArray != null && jsonArray.size() > 0) {
                                    JSONObject volumeJSon = (JSONObject) jsonArray.get(0);
                                    devVolume = new DevVolumeBean();
                                    devVolume.setAudioMode(volumeJSon.getString("AudioMode"));
                                    devVolume.setLeftVolume(volumeJSon.getIntValue("LeftVolume"));
                                    devVolume.setRightVolume(volumeJSon.getIntValue("RightVolume"));
                                    refreshVolumeViews();
                                } else {
                                    HandleConfigData<DevVolumeBean> devData = new HandleConfigData<>();
                                    if (devData.getDataObj(ByteCodec.decodeUtf8Text(ex.pData), DevVolumeBean.class)) {
                                        devVolume = devData.getObj();
                                        refreshVolumeViews();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                HandleConfigData<DevVolumeBean> devData = new HandleConfigData<>();
                                if (devData.getDataObj(ByteCodec.decodeUtf8Text(ex.pData), DevVolumeBean.class)) {
                                    devVolume = devData.getObj();
                                    refreshVolumeViews();
                                }
                            }
                        }
                    } else if (StringUtils.contrast(ex.str,"Alarm.PIR")){
                        getSessionHelper().dismiss();
                        HandleConfigData<AlarmInfoBean> data = new HandleConfigData<>();
                        if (data.getDataObj(ByteCodec.decodeUtf8Text(ex.pData), AlarmInfoBean.class)) {
                            alarmInfo = data.getObj();
                            // refreshPirViews reads alarmRecordMode, which the work-mode reply has
                            // already set on V2 devices.
                            refreshPirViews();

                            // Human detection is read only after PIR parses and only with the
                            // PEAInHumanPed ability; it is counted like the others.
                            if(FunSDK.GetDevAbility(getDevId(), "AlarmFunction/PEAInHumanPed") > 0) {
                                pendingRequests.incrementAndGet();
                                FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "Detect.HumanDetection", 4096, 0, 8000, 0);
                            }
                        }
                    } else if (StringUtils.contrast(ex.str, "Detect.HumanDetection")) {
                        HandleConfigData<HumanDetectionBean> data = new HandleConfigData<>();
                        if(data.getDataObj(ByteCodec.decodeUtf8Text(ex.pData), HumanDetectionBean.class)){
                            humanDetection = data.getObj();
                            humanDetectSwitchItem.setVisibility(View.VISIBLE);
                            humanDetectSwitchItem.setSwitchState(humanDetection.isEnable() ? 1 : 0);
                            // 如果人体检测开关打开且设备能力支持，那么，显示高级设置界面
                            if(humanDetection.isEnable() && !alarmRecordMode && isPeaInHumanPedSupported()){
                                advancedLayout.setVisibility(View.VISIBLE);
                            } else {
                                advancedLayout.setVisibility(View.GONE);
                            }
                            //获取通知规则
                            FunSDK.DevCmdGeneral(getFunSdkUserId(),getDevId(),1360,"HumanRuleLimit", -1,8000,null, -1,0);
                        }
                    }else if (StringUtils.contrast(ex.str, "NetWork.SetEnableVideo")) {
                        if (msg.arg1 >= 0) {
                            HandleConfigData<NetWorkSetEnableVideo> devData = new HandleConfigData<>();
                            if (devData.getDataObj(ByteCodec.decodeUtf8Text(ex.pData), NetWorkSetEnableVideo.class)) {
                                enableVideo = devData.getObj();
                                if (enableVideo != null) {
                                    recordEnableItem.setVisibility(View.VISIBLE);
                                    recordEnableItem.setSwitchState(enableVideo.Enable ? 1 : 0);
                                }
                            }
                        }
                    } else if (StringUtils.contrast(ex.str, "LPDev.WorkMode")) {
                        if (msg.arg1 >= 0) {
                            HandleConfigData<WorkModeBean> devData = new HandleConfigData<>();
                            if (devData.getDataObj(ByteCodec.decodeUtf8(ex.pData), WorkModeBean.class)) {
                                workMode = devData.getObj();
                                if (workMode != null) {
                                    // Mode type 0 shows the alarm-recording label and any other
                                    // type the live-recording label.
                                    workModeItem.setRightText(FunSDK.TS(workMode.getModeType() == 0 ? "TR_Alarm_Recording_Mode" : "TR_Live_Recording_Mode"));
                                }
                                // Mode 1 hides the PIR detection switch and clears
                                // alarmRecordMode. Any other mode shows the work-mode row and sets
                                // alarmRecordMode.
                                if (workMode.getModeType() == 1) {//直播模式,屏蔽智能报警
                                    pirDetectionItem.setVisibility(View.GONE);
                                    alarmRecordMode = false;
                                } else {//alarm-recording
                                    workModeItem.setVisibility(View.VISIBLE);
                                    alarmRecordMode = true;
                                }
                            }
                        }

                        // Runs only when the work-mode read succeeded, because failures take the
                        // branch above. It issues the same counted PIR and intelligent-alert reads
                        // that initDeviceState makes for devices without the V2 switch.
                        if (DataCenter.getInstance().hasModifyConfigPermission(devInfo.getSN())) {// 管理员权限
                            if(FunSDK.GetDevAbility(getDevId(), "OtherFunction/SupportPirAlarm") > 0){
                                pendingRequests.incrementAndGet();
                                FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "Alarm.PIR", 1024, 0, 8000, 0);
                            } else {
                                findViewById(R.id.ll_pir_function).setVisibility(View.GONE);
                            }
                            if (FunSDK.GetDevAbility(getDevId(), "AlarmFunction/IntellAlertAlarm") > 0) {
                                pendingRequests.incrementAndGet();
                                FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "Alarm.IntellAlertAlarm", 1024, -1, 8000, 0);
                            } else {
                                findViewById(R.id.ll_intelligent_function).setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            case EUIMSG.DEV_SET_CONFIG://保存配置
                // Any failed save closes the dialog and shows the error, whatever config it was.
                if (msg.arg1 < 0) {
                    getSessionHelper().dismiss();
                    ErrorMessageHelper.getInstance().showError(msg.what, msg.arg1, ex.str, true);
                } else {
                    // The success toast and dismiss happen only for these five names; other
                    // successful set replies do neither here.
                    if (StringUtils.contrast(ex.str, "Alarm.IntellAlertAlarm") ||
                            StringUtils.contrast(ex.str, "fVideo.Volume") ||
                            StringUtils.contrast(ex.str, "Alarm.PIR") ||
                            StringUtils.contrast(ex.str, "Detect.HumanDetection") ||
                            StringUtils.contrast(ex.str, "NetWork.SetEnableVideo")) {
                        getSessionHelper().dismiss();
                        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case EUIMSG.WX_ALARM_OPEN://打开/关闭微信报警推送
            case EUIMSG.WX_ALARM_CLOSE:
                if (msg.arg1 < 0) {
                    getSessionHelper().dismiss();
                    ErrorMessageHelper.getInstance().showError(msg.what, msg.arg1, ex.str, false);
                } else {
                    getSessionHelper().dismiss();
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                }
                break;
            case EUIMSG.MPS_LINK://打开设备报警推送
                if (msg.arg1 < 0) {
                    getSessionHelper().dismiss();
                    ErrorMessageHelper.getInstance().showError(msg.what, msg.arg1, ex.str, false);
                } else {
                    // Stores the subscribed state (flag true, status 2) that initDeviceState reads
                    // to set the push switch next time. The cache update keeps other screens in
                    // step.
                    SharedPrefsHelper.getInstance(this).putBoolean("device_push_" + getDevId(), true);
                    SharedPrefsHelper.getInstance(this).putInt("device_subscribe_status_" + getDevId(), 2);
                    CacheUtils.setAlarmPushEnabled(this, getDevId(), true);
                    getSessionHelper().dismiss();
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                }
                break;
            case EUIMSG.MPS_UNLINK://关闭设备报警推送
                if (msg.arg1 < 0) {
                    getSessionHelper().dismiss();
                    ErrorMessageHelper.getInstance().showError(msg.what, msg.arg1, ex.str, false);
                } else {
                    // The mirror of the link case: flag false and status 1.
                    SharedPrefsHelper.getInstance(this).putBoolean("device_push_" + getDevId(), false);
                    SharedPrefsHelper.getInstance(this).putInt("device_subscribe_status_" + getDevId(), 1);
                    CacheUtils.setAlarmPushEnabled(this, getDevId(), false);
                    getSessionHelper().dismiss();
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                }
                break;
            case EUIMSG.MPS_SUB_STATUS://GetDevAlarmSubStatusByToken()的返回
                try {
                    // Reads AlarmCenter.Body[0].Token, the server's token list for this device.
                    // Any missing level skips the check, and a parse error is only logged.
                    JSONObject jsonObject = JSON.parseObject(ByteCodec.decodeUtf8Text(ex.pData)).getJSONObject("AlarmCenter");
                    if (jsonObject != null) {
                        JSONArray bodyArray = jsonObject.getJSONArray("Body");
                        if (bodyArray != null && bodyArray.size() >= 1) {
                            JSONArray ssArray = bodyArray.getJSONObject(0).getJSONArray("Token");
                            if (ssArray != null && ssArray.size() >= 1) {
                                int length = ssArray.size();
                                String[] jsonArray = new String[length];
                                String[] localArray;
                                localArray = pushToken.split("&&");
                                for (int i = 0; i < ssArray.size(); i++) {
                                    jsonArray[i] = ssArray.getString(i);
                                }
                                // Re-linking is tried only while the app push switch is on.
                                if (alarmPushItem.getSwitchState() == 1) {
                                    //Token有变化时重新关联设备
                                    if (length != 0 && length == localArray.length) {//来判断它是否相等
                                        for (int i = 0; i < length; i++) {
                                            String localToken = jsonArray[i];
                                            if (!Arrays.asList(localArray).contains(localToken)) {
                                                alarmPushManager.doLinkDevice(devInfo.getSN(), devInfo.getDevName(), 0);
                                                break;
                                            }
                                        }
                                    } else {
                                        alarmPushManager.doLinkDevice(devInfo.getSN(), devInfo.getDevName(), 0);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case EUIMSG.WX_ALARM_STATE: {//微信报警推送状态
                // Counted like the config reads above.
                if(pendingRequests.decrementAndGet() == 0){
                    getSessionHelper().dismiss();
                }
                if (msg.arg1 < 0) {
                    // -604600 is shown as WeChat push switched off. Other errors show a message
                    // and leave the row's visibility as it was.
                    if (msg.arg1 == -604600) {
                        wxAlarmItem.setVisibility(View.VISIBLE);
                        wxAlarmItem.setSwitchState(0);
                    } else {
                        ErrorMessageHelper.getInstance().showError(msg.what, msg.arg1, ex.str, true);
                    }
                } else {
                    wxAlarmItem.setVisibility(View.VISIBLE);
                    wxAlarmItem.setSwitchState(1);
                }
                break;
            }
            case EUIMSG.LINE_ALARM_STATE: {//Line报警推送状态
                if(pendingRequests.decrementAndGet() == 0){
                    getSessionHelper().dismiss();
                }
                if (msg.arg1 < 0) {
                    // -604602 is shown as Line push switched off; the other handling matches the
                    // WeChat case.
                    if (msg.arg1 == -604602) {
                        linePushItem.setVisibility(View.VISIBLE); //Line
                        linePushItem.setSwitchState(0);           //Line
                    } else {
                        ErrorMessageHelper.getInstance().showError(msg.what, msg.arg1, ex.str, true);
                    }
                } else {
                    linePushItem.setVisibility(View.VISIBLE);  //Line
                    linePushItem.setSwitchState(1);            //Line
                }
                break;
            }
            case EUIMSG.LINE_ALARM_OPEN://打开/关闭Line报警推送
            case EUIMSG.LINE_ALARM_CLOSE:
                if (msg.arg1 < 0) {
                    getSessionHelper().dismiss();
                    ErrorMessageHelper.getInstance().showError(msg.what, msg.arg1, ex.str, false);
                } else {
                    try {
                        // The reply text is JSON whose "data" field holds a LinePushSwitchBean. A
                        // parse failure is only logged and falls through to the normal success
                        // path.
                        JSONObject jsonObject = JSON.parseObject(ex.str);

                        if (jsonObject != null && jsonObject.containsKey("data")) {
                            String data = jsonObject.getString("data");

                            if (!StringUtils.isStringNULL(data)) {
                                LinePushSwitchBean lineSwitchBean = JSON.parseObject(data, LinePushSwitchBean.class);

                                if (lineSwitchBean != null && lineSwitchBean.isOpen() && !lineSwitchBean.isBindThirdPlatform()) {
                                    // Push is on but no Line account is bound. The tip dialog
                                    // closes the screen when confirmed, and the break leaves the
                                    // switch before the success toast and dismiss run.
                                    DialogHelper.showTipDialog(DevIntelligentAlertActivity.this, FunSDK.TS("TR_Not_Bind_Line_Notify_Tips"), view -> finish());
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    getSessionHelper().dismiss();
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                }
                break;
            case EUIMSG.DEV_CMD://人体检测规则
                // Only the HumanRuleLimit command is handled. Rule and track rows are refreshed
                // together because the track row's visibility depends on the rule limits.
                if (StringUtils.contrast(ex.str,"HumanRuleLimit")){
                    HandleConfigData<ChannelHumanRuleLimitBean> ruleBean = new HandleConfigData<>();
                    if (ruleBean.getDataObj(ByteCodec.decodeUtf8Text(ex.pData), ChannelHumanRuleLimitBean.class)){
                        humanRuleLimit = ruleBean.getObj();
                        refreshHumanRuleItems();
                        refreshTrackSwitch();
                    }
                }
                break;
            default:
                break;
        }
        return 0;
    }

    public final void requestVoiceTipTypes() {
        // Not counted in pendingRequests, and its reply dismisses the dialog directly.
        FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "Ability.VoiceTipType", 1024, -1, 8000, 0);
    }

    /**
     * Shows the sound section and sets the bar from the left channel; both channels are saved
     * equal.
     */
    public final void refreshVolumeViews() {
        soundSetLayout.setVisibility(View.VISIBLE);
        soundLine.setVisibility(View.VISIBLE);
        volumeSeekBar.setProgress(devVolume.getLeftVolume());
    }

    /**
     * Sends the single bean as a one-element list under the channel-qualified name.
     */
    public final void saveVolumeConfig() {
        getSessionHelper().showWithText(FunSDK.TS("Saving"));
        ArrayList<DevVolumeBean> list = new ArrayList<>();
        list.add(devVolume);
        FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), "fVideo.Volume", HandleConfigData.getSendData(withChannel("fVideo.Volume", -1), "0x01", list), -1, 8000, 0);
    }

    /**
     * onResultCode flips the switch before calling this, so the switch already holds the wanted
     * state. The subscription calls run only while the row is visible.
     */
    public final void saveAlarmSwitch() {
        if (alarmPushItem.getVisibility() == View.VISIBLE) {
            getSessionHelper().showWithText(FunSDK.TS("Saving"));
            if (alarmPushItem.getSwitchState() == 1) {
                alarmPushManager.linkDevice(this, devInfo.getSN(), devInfo.getDevName(), 0);
            } else {
                alarmPushManager.unlinkDevice(this, devInfo.getSN(), 0);
            }
        }
    }

    /**
     * line开关推送
     */
    public final void saveLinePushSwitch() {
        // Same pattern for Line, using the third-party open and close calls with the "line"
        // platform name and the device serial.
        if (linePushItem.getVisibility() == View.VISIBLE) {
            getSessionHelper().showWithText(FunSDK.TS("Saving"));
            if (linePushItem.getSwitchState() == 1) {
                FunSDK.SysThirdPartyOpenAlarmListen(getFunSdkUserId(), devInfo.getSN(), "line", 6);
            } else {
                FunSDK.SysThirdPartyCloseAlarmListen(getFunSdkUserId(), devInfo.getSN(), "line", 6);
            }
        }
    }

    /**
     * Same pattern for WeChat; the row is visible only when its state read was requested and
     * answered.
     */
    public final void saveWxAlarmSwitch() {
        if (wxAlarmItem.getVisibility() == View.VISIBLE) {
            getSessionHelper().showWithText(FunSDK.TS("Saving"));
            if (wxAlarmItem.getSwitchState() == 1) {
                FunSDK.SysOpenWXAlarmListen(getFunSdkUserId(), devInfo.getSN(), 0);
            } else {
                FunSDK.SysCloseWXAlarmListen(getFunSdkUserId(), devInfo.getSN(), 0);
            }
        }
    }

    public final void refreshAlarmViews() {
        // Called on each successful Alarm.IntellAlertAlarm read. It reveals the intelligent
        // section and fills it from the bean.
        findViewById(R.id.ll_intelligent_function).setVisibility(View.VISIBLE);
        alarmSwitchItem.setSwitchState(intelliAlertAlarm.Enable ? 1 : 0);
        alarmTimeItem.setRightText(intelliAlertAlarm.Duration + FunSDK.TS("s"));
        alarmTimeSpinner.setValue(intelliAlertAlarm.Duration);
        // The ability is checked on every refresh and cached in supportAlarmLed; it decides
        // whether the smart alarm light row appears.
        supportAlarmLed = FunSDK.GetDevAbility(getDevId(), "OtherFunction/SupportLowPowerSetAlarmLed") > 0;// 设备是否支持设备灯
        // The garden switch and the alarm switch both mirror the same Enable flag. The garden row
        // is the one the user sees, because the alarm switch row is hidden below.
        gardenAlarmSwitchItem.setSwitchState(intelliAlertAlarm.Enable ? 1 : 0);
        // The garden row's visibility depends on the PIR Enable flag. refreshPirViews repeats this
        // check once intelliAlertAlarm exists, so the result is the same whichever reply arrives
        // second.
        if (alarmInfo != null) {
            gardenAlarmSwitchItem.setVisibility(alarmInfo.Enable ? View.VISIBLE : View.GONE);
        }
        alarmSetLayout.setVisibility(View.VISIBLE);
        // The alarm switch row is always hidden here, and the time row drops its top line to
        // match.
        alarmSwitchItem.setVisibility(View.GONE);
        alarmTimeItem.setShowTopLine(false);
        findViewById(R.id.detection_alarm_ll).setVisibility(View.VISIBLE);
        recordDurationItem.setVisibility(View.VISIBLE);
        if (supportAlarmLed) {
            smartAlarmLightItem.setVisibility(View.VISIBLE);
            smartAlarmLightItem.setSwitchState(intelliAlertAlarm.EventHandler.AlarmOutEnable ? 1 : 0);
        }
    }

    public final void refreshPirViews(){
        findViewById(R.id.ll_pir_function).setVisibility(View.VISIBLE);
        findViewById(R.id.detection_alarm_ll).setVisibility(View.VISIBLE);
        recordDurationItem.setVisibility(View.VISIBLE);
        //根据pir开关状态来确定智能侦测项是否显示
        if(intelliAlertAlarm!=null){
            // Guarded on intelliAlertAlarm so this matches the garden switch set in
            // refreshAlarmViews; alarmInfo is non-null because only the Alarm.PIR reply calls
            // this.
            gardenAlarmSwitchItem.setVisibility(alarmInfo.Enable ? View.VISIBLE : View.GONE);
        }
        pirDetectionItem.setSwitchState(alarmInfo.Enable ? 1 : 0);
        // Binds the seek bar listener and sets the position from the stored check time.
        initPirDurationSeekBar(alarmInfo.PIRCheckTime);

        // The duration row is hidden when the device asks for it or when in live mode. There is no
        // matching branch that shows it again.
        if (FunSDK.GetDevAbility(getDevId(), "OtherFunction/SupportHidePirCheckTime") > 0
                || !alarmRecordMode) {
            findViewById(R.id.pir_duration_line).setVisibility(View.GONE);
            findViewById(R.id.ll_pir_duration_set).setVisibility(View.GONE);
        }

        // Sensitivity, alarm type and schedule rows are shown only in alarm-record mode with their
        // ability. Each spinner is set to the stored value so the right text comes from the
        // spinner's own labels.
        if (FunSDK.GetDevAbility(getDevId(), "OtherFunction/SupportPirSensitive") > 0 && alarmRecordMode) {
            pirSensitiveItem.setVisibility(View.VISIBLE);
            pirSensitiveSpinner.setValue(alarmInfo.PirSensitive);
            pirSensitiveItem.setRightText(pirSensitiveSpinner.getSelectedName());
        }
        if (FunSDK.GetDevAbility(getDevId(), "OtherFunction/SupportPIRMicrowaveAlarm") > 0 && alarmRecordMode) {
            pirAlarmTypeItem.setVisibility(View.VISIBLE);
            pirAlarmTypeSpinner.setValue(alarmInfo.AlarmType);
            pirAlarmTypeItem.setRightText(pirAlarmTypeSpinner.getSelectedName());
        }
        if (FunSDK.GetDevAbility(getDevId(), "OtherFunction/SupportPirTimeSection") > 0 && alarmRecordMode) {
            detectionScheduleItem.setVisibility(View.VISIBLE);
            // Shows "StartTime-EndTime" followed by the week text only when the section is
            // enabled, and an empty text otherwise.
            if(alarmInfo.PirTimeSection != null && alarmInfo.PirTimeSection.PirTimeSectionOne != null){
                String time = alarmInfo.PirTimeSection.PirTimeSectionOne.StartTime + "-" + alarmInfo.PirTimeSection.PirTimeSectionOne.EndTime;
                if(alarmInfo.PirTimeSection.PirTimeSectionOne.Enable){
                    time += "\n"+WeekSelectActivity.getWeekText(alarmInfo.PirTimeSection.PirTimeSectionOne.WeekMask);
                    detectionScheduleItem.setRightText(time);
                }else {
                    detectionScheduleItem.setRightText("");
                }
            }
        }
        // Example: a RecordLatch of 10 shows "10" plus the seconds unit and selects the 10-second
        // spinner entry.
        recordDurationItem.setRightText(alarmInfo.EventHandler.RecordLatch + FunSDK.TS("s"));
        recordDurationSpinner.setValue(alarmInfo.EventHandler.RecordLatch);
    }

    /**
     * Sends the whole alarmInfo for channel 0, so any field changed in memory, such as a schedule
     * from onActivityResult, goes along with this save.
     */
    public final void savePirConfigNow() {
        getSessionHelper().showWithText(FunSDK.TS("Saving"));
        FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), "Alarm.PIR", HandleConfigData.getSendData(withChannel("Alarm.PIR", 0), "0x01", alarmInfo), 0, 8000, 0);
    }

    /**
     * Sends the whole intelliAlertAlarm bean; the reply is handled under DEV_SET_CONFIG.
     */
    public void saveIntelliAlertAlarm() {
        getSessionHelper().showWithText(FunSDK.TS("Saving"));
        FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), "Alarm.IntellAlertAlarm", HandleConfigData.getSendData(withChannel("Alarm.IntellAlertAlarm", -1), "0x1", intelliAlertAlarm), -1, 8000, 0);
    }

    /**
     * Each call installs a new listener, replacing the old one. Example: a stored 2.5 s gives
     * index 3 and shows "3s"; a stored 0.6 s gives index 0 and shows "0.6s".
     */
    public final void initPirDurationSeekBar(float pirSeconds) {
        pirDurationSeekBar.setEnabled(true);
        pirDurationSeekBar.setMax(pirDurations.length - 1);
        pirDurationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Index 0 keeps the fractional seconds; every other entry is cast to int, so 1.0
                // prints as "1" plus the unit.
                if (progress == 0) {
                    pirDurationText.setText((pirDurations[progress]) + FunSDK.TS("s"));
                } else {
                    pirDurationText.setText(((int) pirDurations[progress]) + FunSDK.TS("s"));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves only on release and only with a loaded PIR config. The stored value is the
                // array entry, not the raw progress, so position 11 stores 15 s.
                if (alarmInfo == null) {
                    return;
                }
                alarmInfo.PIRCheckTime = pirDurations[seekBar.getProgress()];
                savePirConfigNow();
            }
        });
        int process = findPirDurationIndex(pirSeconds);
        pirDurationSeekBar.setProgress(process);
        if (process == 0) {
            pirDurationText.setText(pirDurations[process] + FunSDK.TS("s"));
        } else {
            pirDurationText.setText(((int) pirDurations[process]) + FunSDK.TS("s"));
        }
    }

    /**
     * Dispatches clicks by view id. Most toggles flip the switch first and then save, so the save
     * code reads the new state from the switch.
     */
    @Override
    public void onResultCode(int id) {
        if (id == R.id.notice_alarm) {
            alarmPushItem.setSwitchState(alarmPushItem.getSwitchState() == 1 ? 0 : 1);
            saveAlarmSwitch();
        } else if (id == R.id.notice_wx_alarm) {
            wxAlarmItem.setSwitchState(wxAlarmItem.getSwitchState() == 1 ? 0 : 1);
            // The guide dialog is built once and reused, and it is shown only when turning WeChat
            // push on. The isAdded check keeps it from being added twice; its callbacks do
            // nothing, and the save runs whether or not it was shown.
            if (wxAlarmItem.getSwitchState() == 1) {
                if (alarmGuideDialog == null) {
                    alarmGuideDialog = new AlarmGuideDialog();
                    alarmGuideDialog.setOnGuideListener(new AlarmGuideDialog.OnGuideListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm() {

                        }
                    });
                }
                if (!alarmGuideDialog.isAdded()) {
                    alarmGuideDialog.show(getSupportFragmentManager(), "mAlarmGuideDialog");
                }
            }
            saveWxAlarmSwitch();
        } else if (id == R.id.lsi_push_line) {//line推送响应事件
            linePushItem.setSwitchState(linePushItem.getSwitchState() == 1 ? 0 : 1);
            saveLinePushSwitch();
        } else if (id == R.id.detection_alarm) {//PIR智能侦测开关
            // The PIR switch does nothing until Alarm.PIR is loaded. Turning it off hides the
            // garden row, but only when the intelligent alert config exists.
            if(alarmInfo!=null){
                pirDetectionItem.setSwitchState(pirDetectionItem.getSwitchState() == 1 ? 0 : 1);
                boolean openSmartDetection = pirDetectionItem.getSwitchState() == 1;
                if(intelliAlertAlarm!=null){
                    gardenAlarmSwitchItem.setVisibility(!openSmartDetection ? View.GONE : View.VISIBLE);
                }
                alarmInfo.Enable = openSmartDetection;
                savePirConfigNow();
            }
        } else if (id == R.id.detection_sensitive) {//PIR灵敏度
            pirSensitiveItem.refreshExtra();
        } else if (id == R.id.lsi_pir_alarm_type) {//PIR-PIR/雷达
            pirAlarmTypeItem.refreshExtra();
        } else if(id == R.id.lsi_detect_switch){//人体检测开关
            ListSelectItem humanSwitchView = humanDetectSwitchItem;
            humanSwitchView.setSwitchState(humanSwitchView.getSwitchState() == 1 ? 0 : 1);
            // Uses the same three conditions as the Detect.HumanDetection reply, so the advanced
            // layout follows the switch at once.
            if(humanDetectSwitchItem.getSwitchState() == 1 && !alarmRecordMode && isPeaInHumanPedSupported()){
                advancedLayout.setVisibility(View.VISIBLE);
            } else {
                advancedLayout.setVisibility(View.GONE);
            }
            saveHumanDetection();
        } else if (id == R.id.detection_schedule) {//PIR时间段
            openTimeSectionDialog();
        } else if (id == R.id.lsi_garden_alarm_switch) {//智能侦测联动配件报警设备
            // Flips the shared Enable flag of the intelligent alert config and saves it.
            if (intelliAlertAlarm != null){
                gardenAlarmSwitchItem.setSwitchState(gardenAlarmSwitchItem.getSwitchState()==1?0:1);
                intelliAlertAlarm.Enable = gardenAlarmSwitchItem.getSwitchState() == 1;
                saveIntelliAlertAlarm();
            }
        }  else if (id == R.id.lsi_record_enable) {
            // The switch is flipped even if the record-enable config is missing; saveVideoEnable
            // then sends nothing.
            recordEnableItem.setSwitchState(recordEnableItem.getSwitchState() == 1 ? 0 : 1);
            saveVideoEnable();
        } else if (id == R.id.lsi_record_duration) {//PIR触发录像时长
            if(alarmInfo!=null){
                recordDurationItem.refreshExtra();
            }
        } else if (id == R.id.lsi_alarm_switch) {//alarm switch
            if (intelliAlertAlarm != null) {
                alarmSwitchItem.setSwitchState(alarmSwitchItem.getSwitchState() == 1 ? 0 : 1);
                intelliAlertAlarm.Enable = alarmSwitchItem.getSwitchState() == 1;
                // The settings layout follows the new Enable state before the save is sent.
                alarmSetLayout.setVisibility(intelliAlertAlarm.Enable ? View.VISIBLE : View.GONE);
                saveIntelliAlertAlarm();
            }
        } else if (id == R.id.lsi_alarm_time) {//alarm duration
            alarmTimeItem.refreshExtra();
        } else if (id == R.id.lsi_alarm_ringtone) {//alarm tone type
            // Needs the tip list and the event handler, because the current VoiceType is passed to
            // the picker as the preselected entry.
            if (voiceTips == null || intelliAlertAlarm == null || intelliAlertAlarm.EventHandler == null) {
                Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, DeviceAlarmBellActivity.class);
                intent.putExtra("voiceTips", (Serializable) voiceTips);
                intent.putExtra("devId", getDevId());
                intent.putExtra("selected", intelliAlertAlarm.EventHandler.VoiceType);
                // Request code 200; the chosen voice type comes back in onActivityResult.
                startActivityForResult(intent, 200);
            }
        }else if (id == R.id.lsi_smart_alarm_light) {//smart alarm light
            if (intelliAlertAlarm == null || intelliAlertAlarm.EventHandler == null) {
                // Returns quietly, with no toast, when there is nothing to edit.
                return;
            }
            smartAlarmLightItem.setSwitchState(smartAlarmLightItem.getSwitchState() == 1 ? 0 : 1);
            intelliAlertAlarm.EventHandler.AlarmOutEnable = smartAlarmLightItem.getSwitchState() == 1;
            saveIntelliAlertAlarm();
        } else if (id == R.id.lsi_human_detection_rule) {//人体检测--规则设置
            Intent intent = new Intent(this, IntelligentVigilanceActivity.class);
            intent.putExtra("is_only_show_rule", true);
            intent.putExtra("detection_title", FunSDK.TS("TR_Rule_Setting"));
            // Request code 4 opens the rule screen in rule-only mode.
            startActivityForResult(intent, 4);
        }
    }

    //保存人体检测开关
    public final void saveHumanDetection() {
        // Copies the switch state into the bean just before sending; a missing bean sends nothing
        // and shows nothing.
        if (humanDetection != null) {
            getSessionHelper().showWithText(FunSDK.TS("Saving"));
            humanDetection.setEnable(humanDetectSwitchItem.getSwitchState()==1);
            FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), "Detect.HumanDetection", HandleConfigData.getSendData(withChannel("Detect.HumanDetection", 0), "0x1", humanDetection), 0, 8000, 0);
        }
    }

    //保存轨迹开关
    public final void saveShowTrack(boolean enable) {
        // The missing-config path closes the screen with a data-exception toast instead of leaving
        // the track switch out of step.
        if(humanDetection != null){
            getSessionHelper().showWithText(FunSDK.TS("Saving"));
            humanDetection.setShowTrack(enable);
            FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), "Detect.HumanDetection", HandleConfigData.getSendData(HandleConfigData.getFullName("Detect.HumanDetection",0), "0x08", humanDetection),0, 8000, -1);
        }else{
            Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Copies the switch into Enable and sends it for the default channel.
     */
    public final void saveVideoEnable() {
        if (enableVideo != null) {
            getSessionHelper().showWithText(FunSDK.TS("Saving"));
            enableVideo.Enable = recordEnableItem.getSwitchState() == 1;
            FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), "NetWork.SetEnableVideo", HandleConfigData.getSendData(withChannel("NetWork.SetEnableVideo", -1), "0x1", enableVideo), -1, 8000, 0);
        }
    }

    /**
     * Opens the schedule editor only when section one exists. Start and end are parsed as "HH:mm"
     * into hour and minute pairs, so "08:30" gives {8, 30}. A parse failure leaves both pairs at
     * {0, 0}, and the editor still opens.
     */
    public final void openTimeSectionDialog() {
        if (alarmInfo != null && alarmInfo.PirTimeSection != null && alarmInfo.PirTimeSection.PirTimeSectionOne != null) {
            AlarmInfoBean.PirTimeSections.PirTimeSection section = alarmInfo.PirTimeSection.PirTimeSectionOne;
            int[][] time = new int[2][2];
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            try {
                Date start = df.parse(section.StartTime);
                if (start != null){
                    time[0][0] = start.getHours();
                    time[0][1] = start.getMinutes();
                }
                Date end = df.parse(section.EndTime);
                if (end != null){
                    time[1][0] = end.getHours();
                    time[1][1] = end.getMinutes();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            DetectionDurationSetActivity.start(this, section.Enable, time[0], time[1], section.WeekMask, 300);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are applied; 200 comes from the bell picker and 300 from the
        // schedule editor.
        if (resultCode == RESULT_OK) {
            if (requestCode == 200) {
                // The returned enum is applied only if it is in the loaded tip list. Then
                // VoiceType, the label and a save all happen together.
                int temp = data.getIntExtra("voiceType", 0);
                if (voiceTips != null && intelliAlertAlarm != null) {
                    for (VoiceTipBean vb : voiceTips) {
                        if (vb.getVoiceEnum() == temp) {
                            intelliAlertAlarm.EventHandler.VoiceType = temp;
                            alarmRingtoneItem.setRightText(vb.getVoiceText());
                            saveIntelliAlertAlarm();
                            break;
                        }
                    }
                }
            } else if (requestCode == 300) {
                boolean enable = data.getBooleanExtra("enable", false);
                int[][] time = new int[2][2];
                time[0] = data.getIntArrayExtra("startTime");
                time[1] = data.getIntArrayExtra("endTime");
                int weekMask = data.getIntExtra("weekMaskOne", 0);

                // Example: start {8, 30} and end {18, 5} give "08:30-18:05", which is shown and
                // then split back below.
                String timeStr = String.format("%02d:%02d-%02d:%02d",
                        time[0][0], time[0][1], time[1][0], time[1][1]);
                if(enable){
                    detectionScheduleItem.setRightText(timeStr + "\n"+WeekSelectActivity.getWeekText(weekMask));
                }else{
                    detectionScheduleItem.setRightText("");
                }

                // Stores the new schedule in alarmInfo only. It reaches the device with the next
                // savePirConfigNow call, because that call sends the whole bean.
                if(alarmInfo!=null && alarmInfo.PirTimeSection != null && alarmInfo.PirTimeSection.PirTimeSectionOne != null){
                    alarmInfo.PirTimeSection.PirTimeSectionOne.Enable = enable;
                    alarmInfo.PirTimeSection.PirTimeSectionOne.WeekMask = weekMask;

                    // Splitting "08:30-18:05" on "-" gives exactly two parts, which become
                    // StartTime and EndTime.
                    String[] split = timeStr.split("-");
                    if(split.length==2){
                        alarmInfo.PirTimeSection.PirTimeSectionOne.StartTime = split[0];
                        alarmInfo.PirTimeSection.PirTimeSectionOne.EndTime = split[1];
                    }
                }
            }
        }
    }

    public boolean isPeaInHumanPedSupported(){
        // Also decides whether Detect.HumanDetection is read after the PIR reply.
        return FunSDK.GetDevAbility(getDevId(), "AlarmFunction/PEAInHumanPed") > 0;
    }

    /**
     * Both human-detection rows are shown only while detection is enabled. The track row also
     * needs the rule limits to allow tracks, so it stays hidden until HumanRuleLimit arrives.
     */
    public final void refreshHumanRuleItems() {
        if(isHumanDetectionEnabled()){
            humanRuleItem.setVisibility(View.VISIBLE);
            humanTrackItem.setVisibility(isRuleShowTrack()?View.VISIBLE:View.GONE);

            //format：Rule Setting(Human Detection)
            String title = String.format("%s(%s)", FunSDK.TS("TR_Rule_Setting"), FunSDK.TS("Human_Detection"));
            humanRuleItem.setTitle(title);

            //format：Show traces(Human Detection)
            String traceLabel = String.format("%s(%s)", FunSDK.TS("Show_traces"), FunSDK.TS("Human_Detection"));
            humanTrackItem.setTitle(traceLabel);
        }else{
            humanRuleItem.setVisibility(View.GONE);
            humanTrackItem.setVisibility(View.GONE);
        }
    }

    public final boolean isRuleShowTrack() {
        // False until the rule limits are read.
        return humanRuleLimit==null?false:humanRuleLimit.isShowTrack();
    }
    public final boolean isHumanShowTrack() {
        return humanDetection == null? false : humanDetection.isShowTrack();
    }
    public final boolean isHumanDetectionEnabled() {
        // False while no human detection config is loaded, which keeps both rule rows hidden.
        return humanDetection == null?false:humanDetection.isEnable();
    }

    public final void refreshTrackSwitch() {
        // Shows the device's current track setting; toggleTrackSwitch then flips from this state.
        humanTrackItem.setSwitchState(isHumanShowTrack()?1:0);
    }

    @Override
    public void onDestroy() {
        // Sleep handling runs only when the launch flag asked for it. The device is dropped from
        // the cache, told to sleep, and its state is posted so other screens can update.
        super.onDestroy();
        Intent intent = getIntent();
        if (intent.getBooleanExtra("is_activity_destroy_sleep_dev", false)) {
            CacheUtils.removeDevice(getDevId());
            CloudSessionHelper.sleepDevice(this, getDevId());
            int powerUp = wakeUpHelper.getState();
            // State 10000 is reported as 10003; every other state is posted unchanged.
            if (powerUp == 10000) {
                powerUp = 10003;
            }
            org.greenrobot.eventbus.EventBus.getDefault().post(new IDRStateResult(getDevId(), powerUp));
        }
        // The wake-up helper is released on every destroy, whatever the flag says.
        wakeUpHelper.release();
    }

}
