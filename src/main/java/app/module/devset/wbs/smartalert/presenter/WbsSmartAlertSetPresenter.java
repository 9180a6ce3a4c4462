/*
 * Reads and writes a base station's push setting and its smart-alert document. Each setter edits
 * the held JSON object and writes the whole document at once, and each write ends in onSaveResult.
 * The smart alert and the sound list load independently, and showSound runs after each one, so the
 * view gets volume, sound/light state and ringtone name as soon as both are present. Calls made
 * before the alert has loaded send nothing: some setters return false, others report a failed
 * save.
 */
package app.module.devset.wbs.smartalert.presenter;

import com.alibaba.fastjson.JSONObject;
import com.lib.sdk.bean.VoiceTipBean;

import java.util.List;

import app.base.activity.presenter.DeviceConfigPresenter;
import app.module.devset.wbs.smartalert.contract.WbsSmartAlertSetView;

/**
 * Smart alert of a base station: alarm pushes (NetWork.PushMsg) and its own alarm, the
 * "WIFINVR.SmartAlert" document {Enable, Duration (s), VoiceType, Volume, VoiceDisabled,
 * LightDisabled}, with the sounds it offers (Ability.VoiceTipType). Each change is written at once.
 */
public class WbsSmartAlertSetPresenter extends DeviceConfigPresenter {
    public static final String PUSH = "NetWork.PushMsg";
    public static final String SMART_ALERT = "WIFINVR.SmartAlert";

    private final WbsSmartAlertSetView view;
    /**
     * Both objects stay null until their reads succeed, or when the device returns something other
     * than a JSON object.
     */
    private JSONObject push;
    private JSONObject alert;
    private List<VoiceTipBean> voiceTips;

    public WbsSmartAlertSetPresenter(WbsSmartAlertSetView view) {
        this.view = view;
    }

    public void loadConfig() {
        getConfig(PUSH, -1);
        getConfig(SMART_ALERT, -1);
    }

    /** The sounds offered and the alarm's volume. */
    public void loadSoundConfig() {
        getConfig(VoiceTips.CONFIG, -1);
    }

    public boolean isPushDisabled() {
        // Before the push setting has loaded, the answer comes from the page's own switch:
        // disabled when it reports 0.
        return push != null ? !push.getBooleanValue("Enable") : view.getPushSwitchState() == 0;
    }

    public void setPushDisabled(boolean disabled) {
        if (push == null) {
            view.onSaveResult(false);
            return;
        }
        // Stored as Enable, the inverse of disabled.
        push.put("Enable", !disabled);
        setConfig(PUSH, -1, push);
    }

    public boolean isSmartAlertEnabled() {
        return alert != null && alert.getBooleanValue("Enable");
    }

    /** True when the change was sent (the alert's settings are known). */
    public boolean setSmartAlertEnabled(boolean enabled) {
        return change("Enable", enabled);
    }

    public int getAlarmDuration() {
        return alert == null ? 0 : alert.getIntValue("Duration");
    }

    public void setAlarmDuration(int seconds) {
        // Unlike setSmartAlertEnabled and setAlarmVolume, which return false, this and the setters
        // below report the unsent change as a failed save.
        if (!change("Duration", seconds)) {
            view.onSaveResult(false);
        }
    }

    public boolean setAlarmVolume(int volume) {
        return change("Volume", volume);
    }

    public void setVoiceDisabled(boolean disabled) {
        if (!change("VoiceDisabled", disabled)) {
            view.onSaveResult(false);
        }
    }

    public void setLightDisabled(boolean disabled) {
        if (!change("LightDisabled", disabled)) {
            view.onSaveResult(false);
        }
    }

    public List<VoiceTipBean> getVoiceTips() {
        return voiceTips;
    }

    public int getSelectedVoice() {
        return alert == null ? 0 : alert.getIntValue("VoiceType");
    }

    public void setVoiceType(int voiceType) {
        if (!change("VoiceType", voiceType)) {
            view.onSaveResult(false);
        }
    }

    /**
     * The value goes into the held document before the write, and the whole document is sent. The
     * held copy keeps the new value whatever the reply.
     */
    private boolean change(String key, Object value) {
        if (alert == null) {
            return false;
        }
        alert.put(key, value);
        setConfig(SMART_ALERT, -1, alert);
        return true;
    }

    /**
     * Runs after both the alert load and the sound-list load, so the ringtone name appears once
     * the second of the two arrives.
     */
    private void showSound() {
        if (alert != null) {
            view.onSoundVolume(alert.getIntValue("Volume"));
            view.onVoiceLightState(alert.getBooleanValue("VoiceDisabled"), alert.getBooleanValue("LightDisabled"));
            if (voiceTips != null) {
                view.setRingtoneName(VoiceTips.name(voiceTips, getSelectedVoice()));
            }
        }
    }

    @Override
    protected void onConfigLoaded(String name, Object value) {
        if (PUSH.equals(name)) {
            push = value instanceof JSONObject ? (JSONObject) value : null;
        } else if (SMART_ALERT.equals(name)) {
            alert = value instanceof JSONObject ? (JSONObject) value : null;
            // A missing or non-object document is reported as a failed load.
            view.onConfigLoaded(alert != null);
            showSound();
        } else if (VoiceTips.CONFIG.equals(name)) {
            voiceTips = VoiceTips.parse(value);
            showSound();
        }
    }

    @Override
    protected void onConfigSaved(String name) {
        if (PUSH.equals(name) || SMART_ALERT.equals(name)) {
            view.onSaveResult(true);
        }
    }

    @Override
    protected void onConfigFailed(String name, int error) {
        // Only a failure while no alert is held counts as a load failure. Any other failure for
        // these names, including a failed read of the push setting, is reported as a failed save.
        if (SMART_ALERT.equals(name) && alert == null) {
            view.onConfigLoaded(false);
        } else if (PUSH.equals(name) || SMART_ALERT.equals(name)) {
            view.onSaveResult(false);
        }
    }
}
