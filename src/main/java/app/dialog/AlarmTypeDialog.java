/*
 * Shows a dialog where the user chooses which actions a device takes on a motion alarm (snapshot,
 * recording, beep and, where the device supports it, an alarm light) and sends each change to the
 * device at once. The constructor builds the views, then reads device abilities to decide which
 * sections are visible. showAlarmInfo must then supply the AlarmInfoBean, which every edit changes
 * in place. Each checkbox, light toggle or value handed back from another page updates that bean
 * and calls saveConfig, which sends the Detect.MotionDetect config and, when DataCenter is ready,
 * copies the snapshot and record settings to its consumer sensors. SDK replies arrive in
 * OnFunSDKResult, which reports a slash-joined summary to the listener on success. Voice-tip data
 * arrives through DeviceConfigManager callbacks, which are registered in showAlarmInfo and removed
 * on dismiss.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.BrowserLanguageBean;
import com.lib.sdk.bean.ConsumerSensorAlarm;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SensorDevCfgList;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.VoiceTipBean;
import com.lib.sdk.bean.VoiceTipTypeBean;
import com.lib.sdk.bean.smartdevice.OPConsumerProCmdBean;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.devset.alarm.view.AlarmLightTimeActivity;
import com.sydevia.devset.alarmbell.view.DeviceAlarmBellActivity;

import app.alarm.push.DeviceConfigManager;
import app.codec.ByteCodec;
import app.base.BaseActivity;
import app.base.ErrorMessageHelper;
import app.config.ConfigCallback;
import app.misc.LanguageUtils;
import app.widget.dialog.loading.LoadingDialog;

import java.io.Serializable;
import java.util.List;

public class AlarmTypeDialog extends BaseDialog3 implements ConfigCallback,
        DialogInterface.OnDismissListener {
    public Activity activity;
    public HandleConfigData<Object> configData;
    public String devId;
    public XTitleBar titleBar;
    public RelativeLayout enableLayout;
    public LinearLayout nextLayout;

    public CheckBox snapCheck;
    public CheckBox videoCheck;
    public CheckBox voiceCheck;
    public ListSelectItem alarmOutItem;
    public TextView voiceText;
    /**
     * Text built by saveConfig from the enabled actions, for example the translated snapshot and
     * beep labels joined by "/"; it is handed to the listener only when the device confirms the
     * save.
     */
    public String summary;
    /**
     * Handle from FunSDK.RegUser(this), used as the sender for every SDK request this dialog
     * makes.
     */
    public int userHandle;
    /**
     * Null until showAlarmInfo is called. setAlarmOutLatch, setVoiceType, updateVoiceText and the
     * light-time row read it without a null check, so they need showAlarmInfo first.
     */
    public AlarmInfoBean alarmInfo;
    /**
     * Null until the Ability.VoiceTipType config arrives in onConfigResult; while it is null, no
     * sound name is shown and openVoiceBellPage refuses to open.
     */
    public VoiceTipTypeBean voiceTipType;
    public OnSettingsSavedListener settingsListener;
    public DeviceConfigManager configManager;

    /**
     * initViews must run before initData, because initData sets the visibility of enableLayout and
     * alarmOutItem, which initViews looks up.
     */
    public AlarmTypeDialog(Activity activity, String devId) {
        this.activity = activity;
        this.devId = devId;

        initViews();
        initData();
    }

    /**
     * Does nothing until showAlarmInfo has supplied alarmInfo.
     */
    public final void saveConfig() {
        if (alarmInfo != null) {
            StringBuilder stringBuilder = new StringBuilder();
            if (alarmInfo.EventHandler.SnapEnable) {
                stringBuilder.append(FunSDK.TS("type_img"));
                stringBuilder.append("/");
            }
            if (alarmInfo.EventHandler.RecordEnable) {
                stringBuilder.append(FunSDK.TS("type_video"));
                stringBuilder.append("/");
            }
            if (alarmInfo.EventHandler.VoiceEnable) {
                stringBuilder.append(FunSDK.TS("Beep"));
                stringBuilder.append("/");
            }
            // The light label is added last, so it never leaves a trailing slash.
            if (alarmOutItem.getVisibility() == View.VISIBLE) { // 显示报警灯的设置
                if (alarmInfo.EventHandler.AlarmOutEnable) {
                    stringBuilder.append(FunSDK.TS("TR_Alarm_Flashing_Light"));
                }
            }

            summary = stringBuilder.toString();
            // Strips the single trailing slash left when the light label is not added, so the
            // snapshot and video labels become "label1/label2" rather than "label1/label2/". An
            // empty string stays empty.
            if (summary.endsWith("/"))
                summary = summary.substring(0, summary.length() - 1);
            // Sends the whole bean under the channel-suffixed name; OnFunSDKResult reports success
            // only when the reply name equals the unsuffixed "Detect.MotionDetect".
            FunSDK.DevSetConfigByJson(userHandle, devId, "Detect.MotionDetect",
                    configData.getSendData(BaseActivity.appendChannelSuffix("Detect.MotionDetect"), alarmInfo),
                    0, 8000, 0);
            // Shown after the request is sent; any SDK reply dismisses it in OnFunSDKResult.
            LoadingDialog.getInstance(activity).show();

            // Each sensor config in the list gets the same snapshot and record flags and masks
            // (voice and light are not copied) and is sent as its own SetConsSensorAlarm command
            // addressed to DataCenter's current device, not to devId.
            if (DataCenter.getInstance().isReady()) {

                ConsumerSensorAlarm bean = DataCenter.getInstance().getSensorAlarm();
                if (bean != null && bean.SensorDevCfgList != null) {
                    for (int i = 0; i < bean.SensorDevCfgList.size(); i++) {
                        SensorDevCfgList sensorDevCfgList = bean.SensorDevCfgList.get(i);
                        sensorDevCfgList.ConsSensorAlarm.EventHandler.SnapEnable = alarmInfo.EventHandler.SnapEnable;
                        sensorDevCfgList.ConsSensorAlarm.EventHandler.SnapShotMask = alarmInfo.EventHandler.SnapShotMask;
                        sensorDevCfgList.ConsSensorAlarm.EventHandler.RecordEnable = alarmInfo.EventHandler.RecordEnable;
                        sensorDevCfgList.ConsSensorAlarm.EventHandler.RecordMask = alarmInfo.EventHandler.RecordMask;
                        OPConsumerProCmdBean commandBean = new OPConsumerProCmdBean();
                        commandBean.Cmd = "SetConsSensorAlarm";
                        commandBean.Arg1 = sensorDevCfgList.DevID;
                        commandBean.ConsSensorAlarm = sensorDevCfgList.ConsSensorAlarm;
                        FunSDK.DevCmdGeneral(userHandle, DataCenter.getInstance().getCurrentDevId(), 2046, "SetConsSensorAlarm", -1, 8000, HandleConfigData.getSendData("OPConsumerProCmd", "0x08", commandBean).getBytes(), -1, 0);
                    }
                }
            }
        }
    }

    /**
     * Stores the latch value, shows it with the translated "s" suffix (10 becomes "10" followed by
     * that text) and saves at once.
     */
    public void setAlarmOutLatch(int latchTime) {
        alarmInfo.EventHandler.AlarmOutLatch = latchTime;
        alarmOutItem.setRightText(latchTime + FunSDK.TS("s"));
        saveConfig();
    }

    public void setSettingsListener(OnSettingsSavedListener onSave) {
        settingsListener = onSave;
    }

    /**
     * Picking a sound also ticks the voice box. updateVoiceText then copies that tick into
     * VoiceEnable only if the new type appears in the loaded tip list, and saveConfig sends the
     * result.
     */
    public void setVoiceType(int voiceType) {
        alarmInfo.EventHandler.VoiceType = voiceType;
        voiceCheck.setChecked(true);// 设置了声音，勾选此项
        updateVoiceText();
        saveConfig();
    }

    /**
     * Call this before any edit: it stores the bean the dialog edits in place, fills the views
     * from it, shows the dialog and registers for config callbacks under the class name.
     */
    public void showAlarmInfo(AlarmInfoBean alarmInfo) {
        this.alarmInfo = alarmInfo;

        refreshViews();

        if (dialog != null) {
            dialog.show();
        }
        // The same class-name key is removed in onDismiss, so the callback is cleared each time
        // the dialog closes.
        configManager.addCallback(AlarmTypeDialog.class.getName(), this);
    }

    /**
     * Every reply dismisses the loading dialog first. A negative arg1 is treated as an error and
     * passed to ErrorMessageHelper along with the reply name. Any reply other than a successful
     * Detect.MotionDetect set only closes the loading dialog.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        LoadingDialog.getInstance(activity).dismiss();
        if (msg.arg1 < 0) {
            ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
            return 0;
        }

        switch (msg.what) {
            case EUIMSG.DEV_SET_CONFIG:
                if ("Detect.MotionDetect".equals(msgContent.str)) {
                    Toast.makeText(activity, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
                    // settingsListener must be set before a save completes, because it is called
                    // without a null check.
                    settingsListener.onSettingsSaved(summary);
                }
                break;
        }

        return 0;
    }

    /**
     * Result 0 delivers the voice-tip ability, after which the current sound name is shown. A
     * result of 2 makes the sound row visible.
     */
    @Override
    public void onConfigResult(String name, int result) {
        if (result == 0) {
            if (StringUtils.contrast(name, "Ability.VoiceTipType")) {
                voiceTipType = (VoiceTipTypeBean) configManager.getConfig(name);
                if (voiceTipType != null) {
                    updateVoiceText();
                }
            }
        } else if (result == 2) {
            nextLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs both the loaded tip list and the handler; if either is missing it shows a data-error
     * toast instead. The picker receives the tip list, device id and current type, and is started
     * on the host activity with request code 100, so the host activity receives its result.
     */
    public final void openVoiceBellPage() {
        if (voiceTipType == null || alarmInfo.EventHandler == null) {
            Toast.makeText(activity, FunSDK.TS("Data_exception"), Toast.LENGTH_LONG)
                    .show();
            return;
        }

        Intent intent = new Intent(activity, DeviceAlarmBellActivity.class);
        intent.putExtra("voiceTips", (Serializable) voiceTipType.getVoiceTips());
        intent.putExtra("devId", devId);
        intent.putExtra("selected", alarmInfo.EventHandler.VoiceType);
        activity.startActivityForResult(intent, 100);
    }

    /**
     * Receives the summary built by the save that just succeeded.
     */
    public interface OnSettingsSavedListener {
        void onSettingsSaved(String summary);
    }

    /**
     * 当关闭对话框的时候，停止配置操作
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (configManager != null) {
            configManager.removeCallback(AlarmTypeDialog.class.getName());
        }
    }

    /**
     * Bound to the title bar's left button; after closing, it sets that button's value to 0.
     */
    public final void dismissDialog() {
        dialog.dismiss();
        titleBar.setLeftBtnValue(0);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Snapshot and video boxes are ticked only when the enable flag is set and the mask parses
     * above zero, so SnapEnable true with a mask that parses to 0 shows unticked.
     */
    public final void refreshViews() {
        if (alarmInfo != null) {
            snapCheck.setChecked(isSnapEnabled());
            videoCheck.setChecked(isRecordEnabled());
            voiceCheck.setChecked(alarmInfo.EventHandler.VoiceEnable);
            if (alarmOutItem.getVisibility() == View.VISIBLE) {
                alarmOutItem.setLeftImage(alarmInfo.EventHandler.AlarmOutEnable ? 1 : 0);
                alarmOutItem.setRightText(alarmInfo.EventHandler.AlarmOutLatch + FunSDK.TS("s"));
            }
        }

        // Requests the voice-tip list every time the sound row is visible, and shows a placeholder
        // until onConfigResult or onConfigFailed replaces it.
        if (nextLayout.getVisibility() == View.VISIBLE) {
            configManager.requestConfig("Ability.VoiceTipType", -1, VoiceTipTypeBean.class, true);
            voiceText.setText(FunSDK.TS("Getting_Config"));
        }
    }

    /**
     * Registers with FunSDK and creates the config manager for devId. It then uses three device
     * abilities to show the sound-enable section, send the app's language type and show or hide
     * the light row.
     */
    public final void initData() {
        userHandle = FunSDK.RegUser(this);
        configData = new HandleConfigData<>();
        configManager = DeviceConfigManager.create(activity, AlarmTypeDialog.class.getName(), devId, this);

        // 根据能力集控制“报警声音的设置”是否显示
        if (FunSDK.GetDevAbility(devId, "OtherFunction/SupportAlarmVoiceTips") > 0) {
            enableLayout.setVisibility(View.VISIBLE);
        }
        // 根据能力集获取支持的报警声音种类
        if (FunSDK.GetDevAbility(devId, "OtherFunction/SupportAlarmVoiceTipsType") > 0) {
            // Sends the app's language type to the device only when the device supports typed
            // sound tips.
            BrowserLanguageBean bean = new BrowserLanguageBean();
            bean.setBrowserLanguageType(LanguageUtils.getLanguageType());
            configManager.sendCommand("BrowserLanguage", 1040,
                    HandleConfigData.getSendData("BrowserLanguage", "0x08", bean),
                    null, 0, false);
        }

        // 控制联动设置中的“报警灯设置”是否显示
        if (FunSDK.GetDevAbility(devId, "OtherFunction/AlarmOutUsedAsLed") > 0) {
            alarmOutItem.setVisibility(View.VISIBLE);
        } else {
            alarmOutItem.setVisibility(View.GONE);
        }
    }

    /**
     * Recording counts as on only when the flag is set and RecordMask parses above zero. When the
     * flag is false, the mask is not parsed at all.
     */
    public final boolean isRecordEnabled() {
        return alarmInfo.EventHandler.RecordEnable && (ByteCodec.parseIntLiteral(alarmInfo.EventHandler.RecordMask)) > 0;
    }

    public final boolean isSnapEnabled() {
        return alarmInfo.EventHandler.SnapEnable && (ByteCodec.parseIntLiteral(alarmInfo.EventHandler.SnapShotMask)) > 0;
    }

    /**
     * Tapping the light icon flips it and saves; tapping its title forwards the tap to the icon.
     * Tapping the rest of the row opens AlarmLightTimeActivity on the host activity with request
     * code 101.
     */
    public final void bindListeners() {
        titleBar.setLeftClick(() -> dismissDialog());

        nextLayout.setOnClickListener(v -> openVoiceBellPage());

        alarmOutItem.getImageLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon state flips even when alarmInfo is null, but it is written and saved
                // only when a bean is present.
                alarmOutItem.setLeftImage(alarmOutItem.getLeftValue() == 1 ? 0 : 1);
                if (alarmInfo != null) {
                    alarmInfo.EventHandler.AlarmOutEnable = alarmOutItem.getLeftValue() == 1;
                    saveConfig();
                }
            }
        });
        alarmOutItem.getTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmOutItem.getImageLeft().performClick();
            }
        });
        alarmOutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AlarmLightTimeActivity.class);
                // Passes the current latch value so the page can preselect it; alarmInfo must
                // already be set.
                intent.putExtra("alarmLightTime", alarmInfo.EventHandler.AlarmOutLatch);
                activity.startActivityForResult(intent, 101);
            }
        });
        // The three boxes share this class's onClick, which tells them apart by view id.
        snapCheck.setOnClickListener(this);
        videoCheck.setOnClickListener(this);
        voiceCheck.setOnClickListener(this);
    }

    /**
     * The dismiss listener is set first so the config callback is removed however the dialog
     * closes. Texts are translated from the root layout before the content view is set. The style
     * step needs dialog to be non-null, and listeners are bound last, once every view has been
     * found.
     */
    public final void initViews() {
        dialog = new Dialog(activity, R.style.MyDialog);
        dialog.setOnDismissListener(this);
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.dlg_alarm_type, null);

        titleBar = contentView.findViewById(R.id.alarm_type_title);
        snapCheck = contentView.findViewById(R.id.alarm_img);
        videoCheck = contentView.findViewById(R.id.alarm_video);
        voiceCheck = contentView.findViewById(R.id.alarm_voice);
        enableLayout = contentView.findViewById(R.id.alarm_enable_ll);
        nextLayout = contentView.findViewById(R.id.ll_next);
        voiceText = contentView.findViewById(R.id.tv_dev_beep);
        alarmOutItem = contentView.findViewById(R.id.lsi_alarm_flashing_light);

        BaseActivity.translateViewTexts(findRootLayout(contentView));
        dialog.setContentView(contentView);
        applyDialogStyle((ViewGroup) contentView);
        bindListeners();
    }

    /**
     * Shows the name of the tip whose enum equals the current VoiceType, and when one matches,
     * also copies the voice box's tick into VoiceEnable. If no tip matches, both the text and the
     * flag are left as they were.
     */
    public final void updateVoiceText() {
        if (voiceTipType != null) {
            List<VoiceTipBean> voiceTips = voiceTipType.getVoiceTips();
            for (VoiceTipBean tip : voiceTips) {
                if (tip.getVoiceEnum() == alarmInfo.EventHandler.VoiceType) {
                    voiceText.setText(tip.getVoiceText());
                    alarmInfo.EventHandler.VoiceEnable = voiceCheck.isChecked();
                }
            }
        }
    }

    @Override
    public void onConfigFailed(String name, int error) {
        // Only error 0 for the voice-tip request replaces the placeholder with the failure text.
        if (error == 0 && StringUtils.contrast(name, "Ability.VoiceTipType")) {
            voiceText.setText(FunSDK.TS("TR_Get_F"));
        }
    }

    public boolean isShowing() {
        return dialog != null ? dialog.isShowing() : false;
    }

    /**
     * Each box writes its tick into the bean and saves. For snapshot and video, bit 0 of the mask
     * is set or cleared to match: a mask of 6 becomes 7 when ticked and stays 6 when unticked,
     * while 7 becomes 6 when unticked.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.alarm_img) {
            if (alarmInfo != null) {
                alarmInfo.EventHandler.SnapEnable = snapCheck.isChecked();
                if (alarmInfo.EventHandler.SnapEnable) {
                    alarmInfo.EventHandler.SnapShotMask = ByteCodec.hexLiteral(ByteCodec.parseIntLiteral(alarmInfo.EventHandler.SnapShotMask) | (1 << 0));
                } else {
                    alarmInfo.EventHandler.SnapShotMask = ByteCodec.hexLiteral(ByteCodec.parseIntLiteral(alarmInfo.EventHandler.SnapShotMask) & ~(1 << 0));
                }
                saveConfig();
            }
        } else if (v.getId() == R.id.alarm_video) {
            if (alarmInfo != null) {
                alarmInfo.EventHandler.RecordEnable = videoCheck.isChecked();
                if (alarmInfo.EventHandler.RecordEnable) {
                    alarmInfo.EventHandler.RecordMask = ByteCodec.hexLiteral(ByteCodec.parseIntLiteral(alarmInfo.EventHandler.RecordMask) | (1 << 0));
                } else {
                    alarmInfo.EventHandler.RecordMask = ByteCodec.hexLiteral(ByteCodec.parseIntLiteral(alarmInfo.EventHandler.RecordMask) & ~(1 << 0));
                }
                saveConfig();
            }
        } else if (v.getId() == R.id.alarm_voice) {
            if (alarmInfo != null) {
                // Voice has no mask, so only the flag changes.
                alarmInfo.EventHandler.VoiceEnable = voiceCheck.isChecked();
                saveConfig();
            }
        }
    }

}
