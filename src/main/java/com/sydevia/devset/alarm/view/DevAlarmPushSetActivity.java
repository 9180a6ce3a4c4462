/*
 * Alarm and push settings screen for one device channel. Once the device is reported ready it
 * builds an AlarmPushPresenter, loads the alarm configuration and mirrors the presenter's state
 * into a column of ListSelectItem switches. Each tap flips a switch image and passes the new state
 * to the presenter. The title bar's right button saves the collected settings, and the
 * AlarmPushContract callbacks dismiss the loading indicator and refresh the affected rows. Dialog
 * helpers, the sensitivity spinner and child activities, which return their choices to
 * onActivityResult by request code, all feed the same presenter.
 */
package com.sydevia.devset.alarm.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HumanDetectionBean;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.entity.TimeItem;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;
import com.sydevia.devset.intelligentvigilance.view.IntelligentVigilanceActivity;
import com.sydevia.dialog.AlarmGuideDialog;
import com.sydevia.fragment.SelectXMNotifyRingFragment;

import androidx.fragment.app.FragmentTransaction;

import app.misc.NotifyPermissionHelper;
import app.misc.DeviceTypeUtil;
import app.dialog.DialogHelper;
import app.dialog.AlarmRingtoneHelper;
import app.dialog.AlarmTimeHelper;
import app.dialog.AlarmTypeDialog;
import app.devicelist.share.DeviceEventListener;
import app.base.ChannelActivity;
import app.base.activity.presenter.ChannelConfig;

import app.devset.alarm.contract.AlarmPushContract;
import app.devset.alarm.presenter.AlarmPushPresenter;
import app.alarm.push.ringtone.NotifyRingtoneStore;
import app.alarm.push.ringtone.NotifyRingtoneSetter;
import app.core.manager.channel.ChannelInfoManager;
import app.core.manager.channel.OnDetectionResultCallback;
import app.base.util.SharedPrefsHelper;
import app.base.util.CommonUtils;
import com.tbruyelle.rxpermissions2.Permission;
import app.widget.dialog.loading.LoadingDialog;
import app.widget.select.item.extra.spinner.listener.ExtraSpinnerListeners.OnExtraSpinnerItemListener;
import app.media.RingtoneUriHelper;

import java.util.Map;

public class DevAlarmPushSetActivity extends ChannelActivity implements AlarmPushContract {

    @Override
    public void onResultCode(int i) {

    }

    @Override
    public boolean shouldTrackStats() {
        // Statistics are tracked only for devices whose network type DeviceTypeUtil reports as
        // supported; the channel wake-up below uses the same test.
        return DeviceTypeUtil.isSupportedType(DataCenter.getInstance().getDeviceNetType(getDevId()));
    }

    @Override
    public boolean shouldWakeChannel() {
        return DeviceTypeUtil.isSupportedType(DataCenter.getInstance().getDeviceNetType(getDevId()));
    }

    @Override
    public ChannelConfig createPresenter() {
        // No base ChannelConfig presenter is supplied; this screen builds its own
        // AlarmPushPresenter in initPresenter.
        return null;
    }

    @Override
    public void onPermissionGranted(Permission item) {

    }

    @Override
    public void onPermissionDenied(Permission item) {

    }

    @Override
    public void onSettingsResult(boolean result, Permission item) {

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    private XTitleBar titleBar;
    private ListSelectItem alarmSwitch;
    private ListSelectItem detectSwitch;
    /**
     * Null until initPresenter runs after the device becomes ready; handlers that check it ignore
     * taps before then.
     */
    private AlarmPushPresenter presenter2;
    private ListSelectItem devPushSwitch;
    private ListSelectItem wechatPushSwitch;
    private ListSelectItem linePushSwitch;
    private ListSelectItem pushSwitch;
    private ListSelectItem advancedSwitch;
    private ListSelectItem alarmModeItem;
    private ListSelectItem humanRuleItem;
    private ListSelectItem alarmIntervalItem;
    private ListSelectItem alarmTimeItem;
    private ListSelectItem sensitivityItem;
    private ListSelectItem humanTrackSwitch;
    private ListSelectItem pushNotifyItem;//设置推送提示音
    private ListSelectItem oldPushNotifyItem;//设置推送提示音，只给8.0以下的手机设置
    private ListSelectItem remoteCallAlarmItem;
    private ExtraSpinner sensitivitySpinner;

    /**
     * The three helpers below are created in initPresenter, so they are null until the device is
     * ready.
     */
    private AlarmTypeDialog voiceHelper;
    private AlarmRingtoneHelper alarmRingtoneHelper;
    private AlarmTimeHelper alarmTimeHelper;
    /**
     * Created on the first attempt to enable WeChat push and reused afterwards.
     */
    private AlarmGuideDialog guideDialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are found and listeners bound here, but no device data is loaded until onResume
        // reports the device ready.
        setContentView(R.layout.activity_dev_alarm_push_set);
        findViews();
        bindListeners();
    }

    private void bindListeners() {
        // Back in the title bar first closes an open sensitivity spinner; only a second press
        // leaves the screen.
        titleBar.setLeftClick(() -> {
            if (sensitivityItem.isExtraSpinnerShowing()) {
                sensitivityItem.closeExtraSpinner(true);
                return;
            }
            finish();
        });

        titleBar.setRightTvClick(() -> {
            if (presenter2 == null) {
                return;
            }
            // The loading indicator stays up until onSaveResult dismisses it.
            getSessionHelper().showLoading();
            presenter2.save();
        });

        alarmSwitch.setOnClickListener(v -> toggleAlarm());

        advancedSwitch.setOnClickListener(v -> toggleAdvanced());

        devPushSwitch.setOnClickListener(v -> toggleDevPush());

        alarmModeItem.setOnClickListener(v -> toggleAlarmVoice());

        pushSwitch.setOnClickListener(v -> togglePush());

        alarmIntervalItem.setOnClickListener(v -> toggleRingtone());

        alarmTimeItem.setOnClickListener(v -> toggleAlarmTime());

        remoteCallAlarmItem.setOnClickListener(v -> toggleRemoteCall());

        detectSwitch.setOnClickListener(v -> toggleDetect());

        // Opens the rule editor in rule-only mode with request code 4; the edited
        // HumanDetectionBean comes back in onActivityResult.
        humanRuleItem.setOnClickListener(v -> {
            Intent intent = new Intent(DevAlarmPushSetActivity.this, IntelligentVigilanceActivity.class);
            intent.putExtra("is_only_show_rule", true);
            intent.putExtra("detection_title",
                    FunSDK.TS("TR_Rule_Setting"));
            startActivityForResult(intent, 4);
        });

        humanTrackSwitch.setOnClickListener(v -> toggleHumanTrack());

        wechatPushSwitch.setOnClickListener(v -> {
                toggleWechatPush();
        });
        linePushSwitch.setOnClickListener(v -> toggleLinePush());

        pushNotifyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without alarm push permission for this device a toast replaces the action.
                if (!DataCenter.getInstance().hasAlarmPushPermission(getDevId())) {
                    Toast.makeText(DevAlarmPushSetActivity.this, FunSDK.TS("TR_No_Push_Permission_Tip"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // On Android 8.0 and above the tone belongs to the notification channel named
                // AlarmPush, so a disabled channel sends the user to the system settings; when it
                // is enabled the tap does nothing further.
                if (!CommonUtils.isChannelEnabled("AlarmPush", getApplicationContext())) {
                    NotifyPermissionHelper.openSettings(getApplicationContext());
                }
            }
        });

        oldPushNotifyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!DataCenter.getInstance().hasAlarmPushPermission(getDevId())) {
                    Toast.makeText(DevAlarmPushSetActivity.this, FunSDK.TS("TR_No_Push_Permission_Tip"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                //使用fragment选择提示音铃声
                SelectXMNotifyRingFragment fragment = new SelectXMNotifyRingFragment();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // The picker fragment is laid over the whole content view and put on the back
                // stack, so back removes it; onBackPressed then applies the stored choice.
                ft.add(android.R.id.content, fragment);
                ft.addToBackStack(SelectXMNotifyRingFragment.class.getSimpleName());
                ft.commit();
            }
        });
    }

    private void initSensitivitySpinner() {
        String lables[] = new String[]{FunSDK.TS("Intelligent_level_Height"),
                FunSDK.TS("Intelligent_level_Middle"), FunSDK.TS("Intelligent_level_Low")};
        // Values pair with labels by position: 6 is high, 3 middle and 1 low.
        Integer values[] = new Integer[]{6,3,1};
        sensitivitySpinner = sensitivityItem.getExtraSpinner();
        sensitivitySpinner.initData(lables, values);

        int sensitivityVal = 0;
        // The stored turn_around_speed serves as an index into the labels when below 3 and falls
        // back to 0 otherwise; with the default 1 the middle label shows, while a stored 5 shows
        // the high label.
        int savedSpeed = SharedPrefsHelper.getInstance(getApplicationContext()).getInt("turn_around_speed" + getDevId(), 1);
        if (savedSpeed < 3) {
            sensitivityVal = savedSpeed;
        }
        sensitivitySpinner.setValue(sensitivityVal);
        sensitivityItem.setRightText(lables[sensitivityVal]);

        sensitivityItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row opens or closes the spinner; picking an item closes it too.
                sensitivityItem.toggleExtraSpinner();
            }
        });

        sensitivitySpinner.setOnExtraSpinnerItemListener(new OnExtraSpinnerItemListener<Integer>() {
            @Override
            public void onItemSelected(int pos, String text, Integer value) {
                // A chosen sensitivity goes to the presenter at once rather than waiting for the
                // title bar save.
                getSessionHelper().showLoading();
                presenter2.setSensitivity(value);
                sensitivityItem.setRightText(text);
                sensitivityItem.closeExtraSpinner(true);
            }
        });
    }

    private void initPresenter() {
        // Both the device listener from onResume and onDeviceEvent can call this, so the null
        // check keeps the presenter and helpers from being built twice.
        if (presenter2 != null) {
            return;
        }
        String devId = getDevId();
        presenter2 = new AlarmPushPresenter(this);
        presenter2.setDevId(devId);
        presenter2.setChannel(getChannel());
        // Device id and channel are set before init, and the helpers below read the presenter's
        // device id.
        presenter2.init();

        voiceHelper = new AlarmTypeDialog(this, presenter2.getDevId());
        // Names picked in the voice dialog update the alarm mode row, and ringtone names update
        // the alarm interval row.
        voiceHelper.setSettingsListener(name -> setAlarmModeText(name));

        alarmRingtoneHelper = new AlarmRingtoneHelper(this);
        alarmRingtoneHelper.setOnNameChanged(name -> alarmIntervalItem.setRightText(name));
        alarmTimeHelper = new AlarmTimeHelper(this);
        titleBar.setTitleText(FunSDK.TS(presenter2.isSmartAlarm() ? "TR_Smart_Alarm" : "TR_Normal_Alarm"));
        // The advanced section starts collapsed with its switch image at 0, so the first tap in
        // toggleAdvanced expands it.
        advancedSwitch.setRightImage(0);
        setViewVisibility2(R.id.ll_advanced, View.GONE);
        getSessionHelper().showLoading();
        // onAlarmConfigLoaded dismisses this indicator and fills in the rows.
        presenter2.loadConfig();
    }

    private void findViews() {
        titleBar = findViewById(R.id.xb_dev_alarm_push_title);
        alarmSwitch = findViewById(R.id.lsi_alarm_switch);
        detectSwitch = findViewById(R.id.lsi_detect_switch);
        devPushSwitch = findViewById(R.id.lsi_dev_push_switch);
        wechatPushSwitch = findViewById(R.id.lsi_push_wechat);
        linePushSwitch = findViewById(R.id.lsi_push_line);
        pushSwitch = findViewById(R.id.lsi_push_switch);
        advancedSwitch = findViewById(R.id.lsi_advanced);
        alarmModeItem = findViewById(R.id.lsi_alarm_mode);
        humanRuleItem = findViewById(R.id.lsi_human_detection_rule);
        alarmIntervalItem = findViewById(R.id.lsi_alarm_interval);
        alarmTimeItem = findViewById(R.id.lsi_alarm_time);
        sensitivityItem = findViewById(R.id.lsi_alarm_sensitivity);
        humanTrackSwitch = findViewById(R.id.lsi_human_detection_track);
        TextView itvMessage = findViewById(R.id.itv_alarm_set_tip);
        remoteCallAlarmItem = findViewById(R.id.remote_call_alarm_set);
        pushNotifyItem = findViewById(R.id.lsi_push_notify_set);
        oldPushNotifyItem = findViewById(R.id.lsi_old_push_notify_set);
        // These two use the fields found above, so they must run after all lookups.
        initSensitivitySpinner();
        initNotifySettings();
    }

    private void initNotifySettings() {
        /*
         * 推送提示音有两种,分为系统提示音和自定义提示音
         * Android 8.0的手机统一使用系统提示音
         * Android 8.0以下使用自定义的铃声列表选择
         */
        int type = DataCenter.getInstance().getNetType();
        // Only for network types 1 and 2 is either tone row made visible. On Android 8.0 and above
        // the system channel row is shown; below it the in-app ringtone list is shown, labelled
        // with the stored ringtone title or the follow-system text when none is stored.
        if (type == 1 || type == 2) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                //如果是android 8.0调用系统铃声选择
                pushNotifyItem.setVisibility(View.VISIBLE);
            } else {
                oldPushNotifyItem.setVisibility(View.VISIBLE);
                String notifyStoreName = NotifyRingtoneStore.getInstance(this).getRingtoneTitle(this);
                if (notifyStoreName != null) {
                    oldPushNotifyItem.setRightText(notifyStoreName);
                } else {
                    oldPushNotifyItem.setRightText(FunSDK.TS("follow_system"));
                }
            }
        }
    }

    private void toggleAdvanced() {
        // Right value 1 means expanded, so the tap collapses; 0 expands, and any other value
        // leaves the section alone.
        if (advancedSwitch.getRightValue() == 1) {
            setViewVisibility2(R.id.ll_advanced, View.GONE);
            advancedSwitch.setRightImage(0);
        } else if (advancedSwitch.getRightValue() == 0) {
            setViewVisibility2(R.id.ll_advanced, View.VISIBLE);
            advancedSwitch.setRightImage(1);
        }
    }

    /**
     * Switch image and presenter state change together, so the next tap reads the flipped value;
     * the remote call, human track and detect toggles follow the same rule.
     */
    private void toggleDevPush() {
        if (devPushSwitch.getRightValue() == 1) {
            devPushSwitch.setRightImage(0);
            presenter2.setDevPushEnabled(false);
        } else {
            devPushSwitch.setRightImage(1);
            presenter2.setDevPushEnabled(true);
        }
    }

    private void togglePush() {
        // Without push permission for this device only a toast is shown and the switch keeps its
        // state.
        if (!DataCenter.getInstance().hasAlarmPushPermission(getDevId())) {
            Toast.makeText(this, FunSDK.TS("TR_No_Push_Permission_Tip"), Toast.LENGTH_SHORT).show();
        } else {
            // The switch is inverted: value 1 means push is off. Turning it off enables push
            // directly, while turning it on, which disables push, first needs confirmation in a
            // dialog; cancelling changes nothing.
            if (pushSwitch.getRightValue() == 1) {
                pushSwitch.setRightImage(0);
                presenter2.setPushEnabled(true);
            } else {
                DialogHelper.showOkCancelDialog(DevAlarmPushSetActivity.this,
                        FunSDK.TS("TR_Can_Not_Receive_Alarm_Message_After_Open"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pushSwitch.setRightImage(1);
                                presenter2.setPushEnabled(false);
                            }
                        }, null);
            }
        }
    }


    private void toggleRemoteCall(){
        if (remoteCallAlarmItem.getRightValue() == 1) {
            remoteCallAlarmItem.setRightImage(0);
            presenter2.setRemoteCallEnabled(false);
        } else {
            remoteCallAlarmItem.setRightImage(1);
            presenter2.setRemoteCallEnabled(true);
        }
    }

    private void refreshSensitivity() {
        // Device sensitivity is bucketed onto the spinner values: 0 to 2 selects 1, 3 or 4 selects
        // 3, and 5 or 6 selects 6, while anything above 6 leaves the spinner as it was. A device
        // value of 4 thus shows the middle label.
        int sensitivity = presenter2.getSensitivity();
        if (sensitivity <= 2) {
            sensitivitySpinner.setValue(1);
        } else if (sensitivity <= 4) {
            sensitivitySpinner.setValue(3);
        } else if (sensitivity <= 6) {
            sensitivitySpinner.setValue(6);
        }
        sensitivityItem.setRightText(sensitivitySpinner.getSelectedName());
    }

    private void toggleHumanTrack() {

        if (humanTrackSwitch.getRightValue() == 1) {
            humanTrackSwitch.setRightImage(0);
            presenter2.setHumanTrackEnabled(false);
        } else {
            humanTrackSwitch.setRightImage(1);
            presenter2.setHumanTrackEnabled(true);
        }
    }

    private void toggleDetect() {
        if (detectSwitch.getRightValue() == 1) {
            detectSwitch.setRightImage(0);
            presenter2.setDetectEnabled(false);
        } else {
            // Turning detection on while the presenter reports detect tracking on but human
            // detection off asks for confirmation first; cancelling leaves the switch off.
            if (presenter2.isDetectTrackEnabled() && !presenter2.isHumanDetectEnabled()) {
                DialogHelper.showOkCancelDialog(getContext(),
                        FunSDK.TS("TR_Detect_Human_And_Detect_Track_To_Open_Human_Tip"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                detectSwitch.setRightImage(1);
                                presenter2.setDetectEnabled(true);
                            }
                        }, null);
                return;
            }
            detectSwitch.setRightImage(1);
            presenter2.setDetectEnabled(true);
        }
    }

    private void toggleAlarm() {
        if (presenter2 == null) {
            return;
        }

        getSessionHelper().showLoading();
        if (presenter2 == null) {
            return;
        }
        // Turning alarm off first asks ChannelInfoManager for the device's cloud info under the
        // xmc.service name.
        if (alarmSwitch.getRightValue() == 1) {
            ChannelInfoManager.getInstance().queryCloudInfo(this, presenter2.getDevId(), false, new OnDetectionResultCallback<Map<String, Object>>() {
                @Override
                public void onResult(Map<String, Object> result) {
                    // A null result only dismisses loading, so alarm stays on.
                    if (result == null) {
                        getSessionHelper().dismissLoading();
                    } else {
                        int state = ChannelInfoManager.getInstance().getChannelCount(result);
                        // A channel count of 1 shows a warning about cloud video and disables
                        // alarm only after the user confirms; any other count disables at once.
                        // Disabling hides the sv_alarm_push section and sets both the image and
                        // the right value to 0.
                        if (state == 1) {
                            getSessionHelper().dismissLoading();
                            DialogHelper.showConfirmDialog(DevAlarmPushSetActivity.this, FunSDK.TS("tips"), FunSDK.TS("TR_Alarm_Close_No_Cloud_Video_Tips"), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getSessionHelper().showLoading();
                                    setViewVisibility2(R.id.sv_alarm_push, View.GONE);
                                    alarmSwitch.setRightImage(0);
                                    alarmSwitch.setRight(0);
                                    presenter2.setAlarmEnabled(false);
                                }
                            });
                        } else {
                            setViewVisibility2(R.id.sv_alarm_push, View.GONE);
                            alarmSwitch.setRightImage(0);
                            alarmSwitch.setRight(0);
                            presenter2.setAlarmEnabled(false);
                        }
                    }
                }
            }, "xmc.service");
        } else if (alarmSwitch.getRightValue() == 0) {
            // Turning alarm on needs no query: the section is shown again and the presenter
            // enabled.
            setViewVisibility2(R.id.sv_alarm_push, View.VISIBLE);
            alarmSwitch.setRightImage(1);
            presenter2.setAlarmEnabled(true);
        }
    }

    private void toggleRingtone() {
        // The ringtone helper exists only after initPresenter, so taps before that do nothing.
        if (alarmRingtoneHelper == null) {
            return;
        }
        if (!alarmRingtoneHelper.isShowing()) {
            alarmRingtoneHelper.show();
        } else {
            alarmRingtoneHelper.dismiss();
        }
    }

    private void toggleAlarmTime() {
        if (!alarmTimeHelper.isShowing()) {
            // Both this and the voice toggle pass the presenter's current alarm info and have no
            // null check, so they rely on initPresenter having run.
            alarmTimeHelper.show(presenter2.getAlarmInfo());
        } else {
            alarmTimeHelper.dismiss();
        }
    }

    private void toggleAlarmVoice() {
        if (!voiceHelper.isShowing()) {
            voiceHelper.showAlarmInfo(presenter2.getAlarmInfo());
        } else {
            voiceHelper.dismiss();
        }
    }

    private void toggleWechatPush() {
        // Unbinding needs no guide: loading shows and the presenter is asked to unbind, and
        // onWechatSaveResult sets the final image.
        if (wechatPushSwitch.getRightValue() == 1) {
            getSessionHelper().showLoading();
            presenter2.unbindWechatPush();
        } else {
            if (null == guideDialog) {
                guideDialog = new AlarmGuideDialog();
                guideDialog.setOnGuideListener(new AlarmGuideDialog.OnGuideListener() {
                    @Override
                    public void onConfirm() {
                        getSessionHelper().showLoading();
                        presenter2.acceptGuide();
                    }

                    @Override
                    public void onCancel() {
                        getSessionHelper().showLoading();
                        presenter2.acceptGuide();
                    }
                });
            }
            // isAdded keeps a second tap from showing the same fragment dialog twice.
            if (!guideDialog.isAdded()) {
                guideDialog.show(getSupportFragmentManager(),"guideDialog");
            }
        }
    }


    private void toggleLinePush() {
        // The line switch image is not flipped here; it changes only in onTrackResult and
        // onLinePushState.
        getSessionHelper().showLoading();
        if (linePushSwitch.getRightValue() == 1) {
            presenter2.unbindLinePush();
        } else {
            presenter2.bindLinePush();
        }
    }

    private void setAlarmModeText(String name) {
        alarmModeItem.setRightText(name);
    }

    @Override
    public void onAlarmConfigLoaded(boolean result) {
        getSessionHelper().dismissLoading();
        // On failure only the loading is dismissed and every row keeps its current state.
        if (result) {
            alarmSwitch.setRightImage(presenter2.isAlarmEnabled() ? 1 : 0);
            alarmModeItem.setRightText(presenter2.getAlarmModeText());
            refreshAlarmPushView();
            refreshSensitivity();
            refreshPushSwitch();
            refreshDevPushSwitch();
        }
    }

    @Override
    public int getPushSwitchValue() {
        return pushSwitch.getRightValue();
    }

    @Override
    public int getAlarmSwitchValue() {
        return alarmSwitch.getRightValue();
    }



    @Override
    public void onSaveResult(boolean result) {
        getSessionHelper().dismissLoading();
        Toast.makeText(this, FunSDK.TS(result ? "Save_Success" : "Save_Failed"), Toast.LENGTH_LONG).show();
        // Detect rows are refreshed only when this device has a detect switch, as set in
        // onDetectSwitchState.
        if (detectSwitch.getVisibility() == View.VISIBLE) {
            refreshDetectView();
            refreshAlarmPushView();
        }
    }

    @Override
    public void onWechatSaveResult(boolean result) {
        getSessionHelper().dismissLoading();
        // result is the push state now: the save failed when it is still the state before the tap
        boolean saved = result != (wechatPushSwitch.getRightValue() == 1);
        // For example, with the switch at 1 a tap asks to unbind: a result of false gives saved
        // true and image 0, while true keeps image 1 and reports failure.
        wechatPushSwitch.setRightImage(result ? 1 : 0);
        Toast.makeText(this, FunSDK.TS(saved ? "Save_Success" : "Save_Failed"), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onWechatPushVisible(boolean invisible) {
        // The row is shown whatever the argument says.
        wechatPushSwitch.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDetectSwitchState(boolean isHasDetectSwitch) {
        if (isHasDetectSwitch) {
            detectSwitch.setVisibility(View.VISIBLE);
            refreshDetectView();
            refreshHumanTrack();
        } else {
            detectSwitch.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 100 carries a voice type and 101 an alarm light time for the voice
        // dialog, 5 a time section for the time helper, and 4 the human detection rules from the
        // rule editor.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK && data != null) {
                int mVoiceType = data.getIntExtra("voiceType", 0);
                voiceHelper.setVoiceType(mVoiceType);
            }
        } else if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                TimeItem info = (TimeItem) data.getSerializableExtra("timeInfo");
                int pos = data.getIntExtra("mPosition", -1);
                alarmTimeHelper.setTime(pos, info);
                // The time helper gets the returned position as is, while setTimeSection gets it
                // plus one; position 0 becomes section 1.
                int pos1 = pos + 1;
                info.setTimeSection(pos1,alarmTimeHelper.timeHandler.EventHandler.TimeSection);
            }
        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK && data != null) {
                int mAlarmOutLatch = data.getIntExtra("alarmLightTime", 0);
                voiceHelper.setAlarmOutLatch(mAlarmOutLatch);
            }
        } else if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    HumanDetectionBean mIntelligentVigilanceAdapter = (HumanDetectionBean)
                            data.getSerializableExtra("HumanDetection");
                    if (mIntelligentVigilanceAdapter != null && presenter2 != null) {
                        presenter2.setHumanDetection(mIntelligentVigilanceAdapter);
                    }
                }
            }
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onBackPressed() {
        // The old tone row is visible only below Android 8.0. On leaving, the ring id stored under
        // XM_NOTIFY_RING, default -1, is turned into a URI and applied, then the label is
        // refreshed; any failure is printed and back still proceeds.
        if (oldPushNotifyItem.getVisibility() == View.VISIBLE) {
            try {
                int resId = SharedPrefsHelper.getInstance(this).getInt("XM_NOTIFY_RING", -1);
                Uri uri = RingtoneUriHelper.getRingtoneUri(this, resId);
                NotifyRingtoneSetter.getInstance(this).setRingtone(uri);
                String notifyStoreName = NotifyRingtoneStore.getInstance(this).getRingtoneTitle(this);
                if (notifyStoreName != null) {
                    oldPushNotifyItem.setRightText(notifyStoreName);
                } else {
                    oldPushNotifyItem.setRightText(FunSDK.TS("follow_system"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        // A new device listener opens on every resume: showWaiting mirrors the wake-up state in a
        // loading dialog, and a checked ready event builds the presenter, which initPresenter does
        // only once.
        new DeviceEventListener(new DeviceEventListener.Callback() {
            @Override
            public void showWaiting(boolean isWakening) {
                if (isWakening) {
                    LoadingDialog.getInstance(DevAlarmPushSetActivity.this).show();
                } else {
                    LoadingDialog.getInstance(DevAlarmPushSetActivity.this).dismiss();
                }
            }
            @Override
            public void onDeviceReady(String devId, boolean isChecked, int requestID) {
                if (isChecked){
                    initPresenter();
                }
            }
            @Override
            public Context getContext() {
                return DevAlarmPushSetActivity.this.getContext();
            }}).open(getDevId(),true);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The presenter is released only if the device ever became ready.
        if (presenter2 != null) {
            presenter2.release();
        }
        super.onDestroy();
    }
    
    @Override
	public void onDeviceEvent(String devId, int requestID, int type, boolean isChecked) {
		// Events for other devices are ignored; a type 4 event builds the presenter once, and
		// channelReady stops repeats.
		if (!StringUtils.contrast(getDevId(), devId)){
			return;
		}
		if (type == 4 && !channelReady){
			initPresenter();
			getSessionHelper().dismissLoading();
			channelReady = true;
		}
	}

    @Override
    public void showDataError() {
        Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_LONG).show();
        // Any data error closes the screen after the toast.
        finish();
    }

    private void refreshDevPushSwitch() {
        if (presenter2.isDevPushEnabled()) {
            devPushSwitch.setRightImage(1);
        } else {
            devPushSwitch.setRightImage(0);
        }
    }

    private void refreshPushSwitch() {
        // Inverted like togglePush: enabled push shows image 0.
        if (presenter2.isPushEnabled()) {
            pushSwitch.setRightImage(0);
        } else {
            pushSwitch.setRightImage(1);
        }
    }

    @Override
    public void onTrackResult(boolean setting, boolean isHasPhoneNumber) {
        getSessionHelper().dismissLoading();
        // The line switch shows on whenever a phone number is bound; if one is bound but the
        // setting is off, a tip dialog says line notifications are not bound.
        linePushSwitch.setRightImage(isHasPhoneNumber ? 1 : 0);
        if (isHasPhoneNumber && !setting) {
            // 提示未绑定line推送通知
            DialogHelper.showConfirmDialogSimple(DevAlarmPushSetActivity.this,
                    FunSDK.TS("TR_Not_Bind_Line_Notify_Tips"), null);
        }
    }

    @Override
    public void onLinePushVisible(boolean invisible) {
        // The row is shown whatever the argument says.
        linePushSwitch.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLinePushState(boolean isOn) {
        linePushSwitch.setRightImage(isOn ? 1 : 0);
    }


    @Override
    public void onRemoteCallVisible(boolean invisible) {
        // A true argument shows the remote call row and syncs its image from the presenter; false
        // hides it.
        if (invisible) {
            remoteCallAlarmItem.setVisibility(View.VISIBLE);
            refreshRemoteCall();
        } else {
            remoteCallAlarmItem.setVisibility(View.GONE);
        }
    }

    private void refreshRemoteCall() {
        if (presenter2.isRemoteCallEnabled()) {
            remoteCallAlarmItem.setRightImage(1);
        } else {
            remoteCallAlarmItem.setRightImage(0);
        }
    }

    @Override
    public void onWechatPushState(boolean isOn) {
        wechatPushSwitch.setRightImage(isOn ? 1 : 0);
    }

    private void refreshAlarmPushView() {
        // An enabled alarm always shows the section; a disabled one hides it only when the switch
        // already reads 0, so a switch reading 1 is left as it is.
        if (presenter2.isAlarmEnabled()) {
            setViewVisibility2(R.id.sv_alarm_push, View.VISIBLE);
            alarmSwitch.setRightImage(1);
        } else if (alarmSwitch.getRightValue() == 0) {
            setViewVisibility2(R.id.sv_alarm_push, View.GONE);
            alarmSwitch.setRightImage(0);
        }
    }

    private void refreshHumanTrack() {
        if (presenter2.isHumanTrackEnabled()) {
            humanTrackSwitch.setRightImage(1);
        } else {
            humanTrackSwitch.setRightImage(0);
        }
    }

    private void refreshDetectView() {
        // Enabled detection shows the rule row and, if the presenter allows, the track row, each
        // titled with its label followed by the human detection label in parentheses; disabled
        // detection hides both.
        final boolean detectEnabled = presenter2.isDetectEnabled();
        if (detectEnabled) {
            detectSwitch.setRightImage(1);
            humanRuleItem.setVisibility(View.VISIBLE);
            humanTrackSwitch.setVisibility(presenter2.isHumanTrackVisible() ? View.VISIBLE : View.GONE);
            humanRuleItem.setTitle(String.format("%s(%s)", FunSDK.TS("TR_Rule_Setting"), FunSDK.TS("Human_Detection")));
            humanTrackSwitch.setTitle(String.format("%s(%s)", FunSDK.TS("Show_traces"), FunSDK.TS("Human_Detection")));
        } else {
            detectSwitch.setRightImage(0);
            humanRuleItem.setVisibility(View.GONE);
            humanTrackSwitch.setVisibility(View.GONE);
        }
    }
}
