/*
 * Shows and edits device-wide smart alert settings: push switch, smart alert switch, alert
 * ringtone, alert duration, alarm volume, and alarm voice and light switches. It also lists the
 * device's channels. On creation, the views are bound, the device is checked in DataCenter, and
 * the presenter is asked for the main config and the sound config. The results arrive through
 * onConfigLoaded, onSoundVolume, onVoiceLightState and setRingtoneName. Unlike the per-channel
 * page, each control sends its change to the presenter at once while the loading indicator shows,
 * and onSaveResult dismisses it and keeps the page open. Tapping a channel row opens
 * WbsSmartAlertChnSetActivity with "devId" and a "data" bundle holding "chnId", which is the
 * format its initData reads.
 */
package com.sydevia.devset.wbs.smartalertset.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.VoiceTipBean;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ItemSetLayout;
import com.ui.controls.ListSelectItem;
import com.ui.controls.TopTextSeekBar;
import com.ui.controls.XTitleBar;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;
import com.sydevia.devset.alarmbell.view.DeviceAlarmBellActivity;

import app.base.ChannelActivity;
import app.module.devset.wbs.smartalert.contract.WbsSmartAlertSetView;
import app.module.devset.wbs.smartalert.presenter.WbsSmartAlertSetPresenter;
import app.module.devset.wbs.smartalert.presenter.SmartAlertChannelAdapter;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.tbruyelle.rxpermissions2.Permission;

import java.io.Serializable;
import java.util.List;

public class WbsSmartAlertSetActivity extends ChannelActivity<WbsSmartAlertSetPresenter> implements WbsSmartAlertSetView {
    public ListSelectItem pushSwitch;
    public ListSelectItem smartAlertSwitch;
    public ListSelectItem smartAlertRingItem;
    public ListSelectItem alarmTimeItem;

    public ListSelectItem alarmVoiceSwitch;
    public ListSelectItem alarmLightSwitch;

    public RecyclerView chnList;
    public LinearLayout soundLayout;
    public LinearLayout smartAlertLayout;
    public LinearLayout smartAlarmSetLayout;

    public ItemSetLayout chnListLayout;

    public TopTextSeekBar soundSeekBar;

    public ExtraSpinner<Integer> timeSpinner;
    public String[] timeOptions;
    public View soundLine;

    public XTitleBar titleBar;

    @Override
    public WbsSmartAlertSetPresenter createPresenter() {
        return new WbsSmartAlertSetPresenter(this);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wbs_smart_alert_set);
        // Views are bound before any load is started, because the load callbacks write into them.
        initViews();
        checkDeviceAndLoad();
        presenter.loadSoundConfig();
    }

    @Override
    public boolean shouldWakeChannel() {
        // This page neither wakes a channel nor handles channel events; onChannelStateChanged is
        // empty.
        return false;
    }

    public final void checkDeviceAndLoad(){
        // An unknown device closes the page without a config load. Otherwise the indicator is
        // shown, and onConfigLoaded dismisses it.
        if (DataCenter.getInstance().findDeviceInfo(getDevId()) != null) {
            getSessionHelper().show();
        } else {
            finish();
            return;
        }
        presenter.loadConfig();
    }

    @Override
    public boolean shouldTrackStats() {
        return false;
    }

    @Override
    public void onChannelStateChanged(String id, int chn, int type, boolean success) {

    }

    public final void initViews() {
        titleBar = findViewById(R.id.xb_wbs_smart_alert_set);

        // 初始化ListSelectItem
        pushSwitch = findViewById(R.id.lsi_push_switch);
        smartAlertSwitch = findViewById(R.id.lsi_smart_alert_switch);
        soundLayout = findViewById(R.id.ll_sound_set);
        soundLine = findViewById(R.id.sound_line);
        smartAlertRingItem = findViewById(R.id.lsi_smart_alert_ring);
        smartAlertLayout = findViewById(R.id.ll_smart_alert);
        chnListLayout = findViewById(R.id.il_chn_list);
        smartAlarmSetLayout = findViewById(R.id.ll_smart_alarm_set);
        alarmTimeItem = findViewById(R.id.lsi_alarm_time);

        // 初始化RecyclerView
        chnList = chnListLayout.getMainLayout().findViewById(R.id.rv_chn_list);
        if (chnList != null) {
            chnList.setLayoutManager(new LinearLayoutManager(this));
            // Each channel row opens that channel's smart alert page.
            SDBDeviceInfo devInfo = DataCenter.getInstance().findDeviceInfo(getDevId());
            if (devInfo != null) {
                // The adapter gets the device's channel infos. Its callback receives a channel
                // index and builds the launch extras that the per-channel page expects.
                chnList.setAdapter(new SmartAlertChannelAdapter(devInfo.getChnInfos(), chnId -> {
                    Bundle data = new Bundle();
                    data.putInt("chnId", chnId);
                    Intent intent = new Intent(this, WbsSmartAlertChnSetActivity.class);
                    intent.putExtra("devId", getDevId());
                    intent.putExtra("data", data);
                    startActivity(intent);
                }));
            }
        }

        soundSeekBar = findViewById(R.id.xb_alarm_sound_set);
        alarmVoiceSwitch = findViewById(R.id.lsi_alarm_voice_switch);
        alarmLightSwitch = findViewById(R.id.lsi_alarm_light_switch);

        titleBar.setLeftClick(() -> {
            // Back closes the page only while the time panel is not shown. Otherwise it acts on
            // that panel.
            if (alarmTimeItem.isExtraShown()) {
                alarmTimeItem.setExtraShown(true);
            } else {
                finish();
            }
        });

        // 设置点击事件
        pushSwitch.setOnClickListener(v -> {
            // Without alarm push permission, a toast is shown and the switch keeps its state.
            if (!DataCenter.getInstance().hasAlarmPushPermission(getDevId())){
                Toast.makeText(WbsSmartAlertSetActivity.this, FunSDK.TS("TR_No_Local_Storage_Permission_tip"), Toast.LENGTH_SHORT).show();
                return;
            }
            // 处理推送开关点击事件
            pushSwitch.setSwitchState(pushSwitch.getSwitchState() == 1 ? 0 : 1);
            getSessionHelper().show();
            // The presenter takes the inverse sense: switch state 0 means setPushDisabled(true).
            presenter.setPushDisabled(pushSwitch.getSwitchState() == 0);
        });


        smartAlertSwitch.setOnClickListener(v -> {
            // 处理智能告警开关点击事件
            smartAlertSwitch.setSwitchState(smartAlertSwitch.getSwitchState() == 1 ? 0 : 1);
            // The indicator appears only when the presenter reports that a request was started.
            // The section visibility below follows the presenter's stored flag, not the switch.
            if (presenter.setSmartAlertEnabled(smartAlertSwitch.getSwitchState() == 1)){
                getSessionHelper().show();
            }
            if (presenter.isSmartAlertEnabled()){
                smartAlarmSetLayout.setVisibility(View.VISIBLE);
                soundSeekBar.setVisibility(View.VISIBLE);
            } else {
                smartAlarmSetLayout.setVisibility(View.GONE);
                soundSeekBar.setVisibility(View.GONE);
            }
        });
        smartAlertRingItem.setOnClickListener(v -> {
            if (presenter != null) {
                List<VoiceTipBean> voiceTips = presenter.getVoiceTips();
                if (voiceTips != null) {
                    Intent intent = new Intent(this, DeviceAlarmBellActivity.class);
                    intent.putExtra("voiceTips", (Serializable) voiceTips);
                    intent.putExtra("devId", getDevId());
                    intent.putExtra("selected", presenter.getSelectedVoice());
                    // Request code 200 is matched in onActivityResult.
                    startActivityForResult(intent, 200);
                } else {
                    Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        soundSeekBar.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress <= 0) {
                    // Progress 0 is raised to 1, which re-enters this listener and updates the top
                    // text.
                    seekBar.setProgress(1);
                } else {
                    soundSeekBar.setTopText(String.valueOf(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (presenter != null) {
                    // The volume is sent only when a drag ends, not on every step. The indicator
                    // appears only when the presenter starts a request.
                    if (presenter.setAlarmVolume(seekBar.getProgress())) {
                        getSessionHelper().show();
                    }
                }
            }
        });
        // Rewrites the top label on every layout pass so it matches the current progress,
        // including after onSoundVolume sets it.
        soundSeekBar.getViewTreeObserver().addOnGlobalLayoutListener(() -> soundSeekBar.setTopText(String.valueOf(soundSeekBar.getProgress())));

        timeOptions = new String[]{"5s", "10s", "15s", "20s"};
        timeSpinner = alarmTimeItem.getExtraSpinner();
        timeSpinner.setData(timeOptions, new Integer[]{0, 1, 2, 3});
        alarmTimeItem.setOnClickListener(v -> alarmTimeItem.refreshExtra());
        // Unlike the per-channel page, the duration is sent immediately with the indicator shown.
        // For example, index 3 gives "20s", which gives 20 seconds.
        timeSpinner.setOnExtraSpinnerItemListener((index, name, data) -> {
            if (presenter != null) {
                getSessionHelper().show();
                presenter.setAlarmDuration(Integer.parseInt(timeOptions[index].substring(0, timeOptions[index].length() - 1)));
            }
            alarmTimeItem.setRightText(name);
            alarmTimeItem.setExtraShown(true);
        });

        // The push row is visible only when DataCenter grants alarm push permission for this
        // device.
        if (DataCenter.getInstance().hasAlarmPushPermission(getDevId())) {
            pushSwitch.setVisibility(View.VISIBLE);
        } else {
            pushSwitch.setVisibility(View.GONE);
        }
        alarmVoiceSwitch.setOnClickListener(v -> {
            // 处理声音开关点击事件
            alarmVoiceSwitch.setSwitchState(alarmVoiceSwitch.getSwitchState() == 1 ? 0 : 1);
            getSessionHelper().show();
            // As with push, switch state 0 is sent as disabled = true.
            presenter.setVoiceDisabled(alarmVoiceSwitch.getSwitchState() == 0);
        });
        alarmLightSwitch.setOnClickListener(v -> {
            // 处理灯光开关点击事件
            alarmLightSwitch.setSwitchState(alarmLightSwitch.getSwitchState() == 1 ? 0 : 1);
            getSessionHelper().show();
            presenter.setLightDisabled(alarmLightSwitch.getSwitchState() == 0);
        });

    }

    @Override
    public void onConfigLoaded(boolean success) {
        getSessionHelper().dismiss();
        // The push switch is refreshed before the success check, so it updates even when the load
        // fails.
        pushSwitch.setSwitchState(presenter.isPushDisabled() ? 0 : 1);
        if (success) {
            smartAlertLayout.setVisibility(View.VISIBLE);
            smartAlertSwitch.setSwitchState(presenter.isSmartAlertEnabled() ? 1 : 0);
            if (presenter.isSmartAlertEnabled()){
                smartAlarmSetLayout.setVisibility(View.VISIBLE);
            } else {
                smartAlarmSetLayout.setVisibility(View.GONE);
            }
            // Selects the label whose seconds equal the loaded duration. For example, 5 selects
            // index 0, "5s". If nothing matches, the spinner and row are left as they are.
            for (int i = 0; i < timeOptions.length; i++) {
                if (Integer.parseInt(timeOptions[i].substring(0, timeOptions[i].length() - 1)) == presenter.getAlarmDuration()) {
                    if (timeSpinner != null) {
                        timeSpinner.setValue(i);
                    }
                    if (alarmTimeItem != null) {
                        alarmTimeItem.setRightText(timeSpinner.getSelectedName());
                    }
                }
            }
        } else {
            // On failure the whole smart alert section is hidden.
            smartAlertLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getPushSwitchState() {
        // Gives the presenter the raw switch state, 1 for on and 0 for off.
        return pushSwitch.getSwitchState();
    }

    @Override
    public void onSoundVolume(int value) {
        // The sound row and its divider stay hidden until a volume value arrives.
        soundLayout.setVisibility(View.VISIBLE);
        soundLine.setVisibility(View.VISIBLE);
        soundSeekBar.setProgress(value);
    }

    @Override
    public void onVoiceLightState(boolean voice, boolean light) {
        alarmVoiceSwitch.setVisibility(View.VISIBLE);
        alarmLightSwitch.setVisibility(View.VISIBLE);
        // Both arguments are "disabled" flags, so true shows the switch as off (0).
        alarmVoiceSwitch.setSwitchState(voice ? 0 : 1);
        alarmLightSwitch.setSwitchState(light ? 0 : 1);
    }

    @Override
    public void onSaveResult(boolean success) {
        getSessionHelper().dismiss();
        // On success a toast is shown and the page stays open. On failure nothing is shown.
        if (success) {
            Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setRingtoneName(String s) {
        smartAlertRingItem.setRightText(s);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && resultCode == RESULT_OK) {
            // A missing extra defaults to enum 0. The indicator and the request start only when
            // the enum matches an entry in the presenter's voice-tip list.
            int selectedVoiceEnum = data.getIntExtra("voiceType", 0);
            if (presenter != null) {
                for (VoiceTipBean voiceTipBean : presenter.getVoiceTips()) {
                    if (voiceTipBean.getVoiceEnum() == selectedVoiceEnum) {
                        getSessionHelper().show();
                        presenter.setVoiceType(selectedVoiceEnum);
                        smartAlertRingItem.setRightText(voiceTipBean.getVoiceText());
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public void onResultCode(int seq) {
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public Context getContext() {
        // Gives the presenter this activity as its Context.
        return this;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void onPermissionGranted(Permission item) {
    }

    @Override
    public void onPermissionDenied(Permission item) {
    }

    @Override
    public void onSettingsResult(boolean state, Permission item) {
    }
}
