/*
 * Shows and edits one channel's smart alert settings: the alert switch, the alert duration, the
 * alert volume and the ringtone, plus a link to human detection. initData reads the channel index
 * from the "data" bundle, stores it in DataCenter, sets the title and asks the presenter to init
 * the channel. When channel event type 4 arrives for this device and channel, the presenter loads
 * the config, and the view callbacks (onConfigLoaded, onVolumeLoaded, setRingtoneName,
 * onHumanDetectionSupported) fill the rows. Edits are passed to the presenter as they happen, but
 * saving only starts from the title bar's right icon, and a successful save closes the page.
 */
package com.sydevia.devset.wbs.smartalertset.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.VoiceTipBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;
import com.sydevia.devset.alarmbell.view.DeviceAlarmBellActivity;
import com.sydevia.devset.idr.humandetection.HumanDetectionActivity;

import app.base.ChannelActivity;
import app.module.devset.wbs.smartalert.contract.WbsSmartAlertChnSetView;
import app.module.devset.wbs.smartalert.presenter.WbsSmartAlertChnSetPresenter;
import com.tbruyelle.rxpermissions2.Permission;
import app.widget.select.item.extra.spinner.listener.ExtraSpinnerListeners;

import java.io.Serializable;
import java.util.List;

public class WbsSmartAlertChnSetActivity extends ChannelActivity<WbsSmartAlertChnSetPresenter> implements WbsSmartAlertChnSetView {
    /**
     * Channel index from the launching bundle. It filters channel events and sets the title, and
     * it is passed to the presenter.
     */
    public int chnId;

    public XTitleBar titleBar;
    public ListSelectItem alarmSwitchItem;  // 告警开关
    public ListSelectItem alarmTimeItem;    // 告警时间
    public ListSelectItem alarmVolumeItem;  // 告警音量
    public ListSelectItem alarmRingtoneItem;  // 告警铃声
    public LinearLayout alarmSetLayout;     // 告警设置布局
    public ListSelectItem humanDetectionItem; // 人体侦测布局
    public SeekBar volumeSeekBar;

    public ExtraSpinner<Integer> timeSpinner;
    /**
     * Duration labels. The number of seconds is parsed from a label by dropping its trailing "s",
     * so "15s" becomes 15. The spinner's values are the indices 0 to 3.
     */
    public String[] timeOptions;

    @Override
    public WbsSmartAlertChnSetPresenter createPresenter() {
        return new WbsSmartAlertChnSetPresenter(this);
    }

    @Override
    public boolean shouldWakeChannel() {
        return true;
    }

    @Override
    public boolean shouldTrackStats() {
        return true;
    }

    @Override
    public void onChannelStateChanged(String id, int chn, int type, boolean success) {
        // Events for any other device or channel are ignored. Only type 4 is handled: it starts
        // the config load and sets channelReady.
        if (StringUtils.contrast(id, getDevId()) && chn == chnId) {
            switch (type) {
                case 4: // 通道准备好事件
                    presenter.loadConfig();
                    channelReady = true; // 标记通道已准备好
                    break;

            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wbs_smart_alert_chn_set);
        // initViews must run first, because initData writes the title into titleBar.
        initViews();
        initData();
    }

    public final void initData() {
        // The loading indicator stays up until onConfigLoaded dismisses it.
        getSessionHelper().show(); //加载菊花
        // 获取 intent
        Intent intent = getIntent();
        Bundle data = intent.getBundleExtra("data");
        // Without the bundle there is no channel index to work on, so the page closes.
        if (data == null) {
            finish();
            return;
        }
        chnId = data.getInt("chnId");
        // Puts the channel index in DataCenter's shared state before the presenter is told to init
        // that channel.
        DataCenter.getInstance().setChannelIndex(chnId);
        SDBDeviceInfo sdbDeviceInfo = DataCenter.getInstance().findDeviceInfo(getDevId());
        if (sdbDeviceInfo != null) {
            titleBar.setTitleText(sdbDeviceInfo.getChnName(chnId));
        }
        presenter.initChannel(chnId);
    }

    public final void initViews() {
        titleBar = findViewById(R.id.title_alarm_chn_set);
        alarmSwitchItem = findViewById(R.id.lsi_alarm_switch);
        alarmTimeItem = findViewById(R.id.lsi_alarm_time);
        ListSelectItem alarmLightItem = findViewById(R.id.lsi_alarm_light);
        alarmVolumeItem = findViewById(R.id.lsi_alarm_volume);
        alarmRingtoneItem = findViewById(R.id.lsi_alarm_ringtone);
        humanDetectionItem = findViewById(R.id.lsi_human_detection_alarm);
        alarmSetLayout = findViewById(R.id.ll_alarm_set);

        // Back closes the page only when neither the time panel nor the volume panel is shown.
        // Otherwise it acts on the open item's panel instead.
        titleBar.setLeftClick(() -> {
            if (alarmTimeItem.isExtraShown()) {
                alarmTimeItem.setExtraShown(true);
            } else if (alarmVolumeItem.isExtraShown()) {
                alarmVolumeItem.setExtraShown(true);
            } else {
                finish();
            }
        });

        // The save icon uses the same check, so saveSettings runs only when no extra panel is
        // open.
        titleBar.setRightIvClick(() -> {
            if (alarmTimeItem.isExtraShown()) {
                alarmTimeItem.setExtraShown(true);
            } else if (alarmVolumeItem.isExtraShown()) {
                alarmVolumeItem.setExtraShown(true);
            } else {
                saveSettings();
            }
        });

        alarmSwitchItem.setOnClickListener(v -> {
            // Flips the switch between 1 and 0, passes the new state to the presenter, then shows
            // or hides the settings group from the presenter's stored flag.
            alarmSwitchItem.setSwitchState(alarmSwitchItem.getSwitchState() == 1 ? 0 : 1);
            presenter.setAlarmEnabled(alarmSwitchItem.getSwitchState() == 1);
            alarmSetLayout.setVisibility(presenter.isAlarmEnabled() ? View.VISIBLE : View.GONE);
        });

        timeOptions = new String[]{"5s", "10s", "15s", "20s"};
        timeSpinner = alarmTimeItem.getExtraSpinner();
        timeSpinner.setData(timeOptions, new Integer[]{0, 1, 2, 3});
        alarmTimeItem.setOnClickListener(v -> alarmTimeItem.refreshExtra());
        timeSpinner.setOnExtraSpinnerItemListener(new ExtraSpinnerListeners.OnExtraSpinnerItemListener() {
            @Override
            public void onItemSelected(int index, String name, Object data) {
                if (presenter != null) {
                    // The index is mapped back to its label and the "s" is stripped. For example,
                    // index 2 gives "15s", which gives 15 seconds. The value is only held by the
                    // presenter until save.
                    presenter.setAlarmDuration(Integer.parseInt(timeOptions[index].substring(0, timeOptions[index].length() - 1)));
                }
                alarmTimeItem.setRightText(name);
                alarmTimeItem.setExtraShown(true);
            }
        });

        volumeSeekBar = alarmVolumeItem.getExtraSeekbar();
        if (volumeSeekBar != null) {
            // Range 0 to 100. This activity is the listener, and onProgressChanged raises 0 to 1.
            volumeSeekBar.setMax(100);
            volumeSeekBar.setOnSeekBarChangeListener(this);
            alarmVolumeItem.setOnClickListener(v -> alarmVolumeItem.refreshExtra());
        }

        alarmRingtoneItem.setOnClickListener(v -> {
            if (presenter != null) {
                // The picker needs the presenter's voice-tip list. A null list gives a toast
                // instead. Request code 100 is matched in onActivityResult.
                List<VoiceTipBean> voiceTips = presenter.getVoiceTips();
                if (voiceTips != null) {
                    Intent intent = new Intent(this, DeviceAlarmBellActivity.class);
                    intent.putExtra("voiceTips", (Serializable) voiceTips);
                    intent.putExtra("devId", getDevId());
                    intent.putExtra("selected", presenter.getSelectedVoice());
                    startActivityForResult(intent, 100);
                } else {
                    Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                }
            }
        });

        humanDetectionItem.setOnClickListener(v -> {
            openDevicePage(HumanDetectionActivity.class);
        });

    }

    public final void saveSettings() {
        if (presenter != null) {
            // The indicator is shown only when save() returns true. onSaveResult dismisses it.
            if (presenter.save()) {
                getSessionHelper().show(); // 加载菊花
            }
        }
    }

    @Override
    public void onConfigLoaded(boolean success) {
        getSessionHelper().dismiss(); // 取消加载菊花
        if (success) {
            alarmSwitchItem.setSwitchState(presenter.isAlarmEnabled() ? 1 : 0);
            alarmSetLayout.setVisibility(presenter.isAlarmEnabled() ? View.VISIBLE : View.GONE);
            // Selects the label whose seconds equal the loaded duration and copies its name to the
            // row. For example, a duration of 10 selects index 1, "10s". If no label matches, the
            // spinner and row keep their current text.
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
        }
    }

    @Override
    public void onSaveResult(boolean success) {
        getSessionHelper().dismiss(); // 取消加载菊花
        // On failure the page stays open with no message.
        if (success) {
            Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onHumanDetectionSupported(boolean supported) {
        // This only reveals the row; it never hides it.
        if (supported) {
            humanDetectionItem.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onVolumeLoaded(boolean success) {
        if (success) {
            alarmVolumeItem.setVisibility(View.VISIBLE);
            // Setting the progress can trigger onProgressChanged, which also hands the value to
            // presenter.setVolume.
            volumeSeekBar.setProgress(presenter.getVolume());
            alarmVolumeItem.setRightText(String.valueOf(presenter.getVolume()));
        }
    }

    @Override
    public void setRingtoneName(String name) {
        // A null name leaves the ringtone row's visibility and text untouched.
        if (name != null) {
            alarmRingtoneItem.setVisibility(View.VISIBLE);
            alarmRingtoneItem.setRightText(name);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // A missing extra defaults to voice enum 0. The presenter is updated only if the enum
            // matches an entry in its list, and that entry's text is shown.
            int selectedVoiceEnum = data.getIntExtra("voiceType", 0);
            if (presenter != null) {
                for (VoiceTipBean voiceTipBean : presenter.getVoiceTips()) {
                    if (voiceTipBean.getVoiceEnum() == selectedVoiceEnum) {
                        presenter.setVoiceType(selectedVoiceEnum);
                        alarmRingtoneItem.setRightText(voiceTipBean.getVoiceText());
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
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == volumeSeekBar) {
            // A progress of 0 is pushed back to 1, so the volume is never stored as 0. The
            // setProgress(1) call re-enters this method with 1, which then updates the text and
            // the presenter.
            if (progress <= 0) {
                seekBar.setProgress(1);
            } else {
                alarmVolumeItem.setRightText(String.valueOf(progress));
                presenter.setVolume(progress);
            }
        }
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
