/*
 * Loads and edits the smart alert of one base-station channel, with four separate reads whose
 * replies arrive in any order through onConfigLoaded. The alert and volume entries are picked from
 * per-channel arrays and held as live JSON objects. The setters change only these copies, and save
 * writes them back, counting the one or two replies before reporting a single result. The ringtone
 * name needs both the alert and the sound list, so whichever arrives second reports it. Call
 * initChannel before loadConfig, because both reads and the array pick use the channel.
 */
package app.module.devset.wbs.smartalert.presenter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.sdk.bean.ChannelSystemFunction;
import com.lib.sdk.bean.VoiceTipBean;

import java.util.List;

import app.base.activity.presenter.DeviceConfigPresenter;
import app.module.devset.wbs.smartalert.contract.WbsSmartAlertChnSetView;

/**
 * Smart alert of one base-station channel: its Alarm.IntellAlertAlarm entry {Enable, Duration,
 * EventHandler.VoiceType}, its volume (fVideo.Volume LeftVolume), the sounds offered (Ability.VoiceTipType) and
 * whether it has human detection (ChannelSystemFunction). Changes are kept until save.
 */
public class WbsSmartAlertChnSetPresenter extends DeviceConfigPresenter {
    public static final String ALERT = "Alarm.IntellAlertAlarm";
    public static final String VOLUME = "fVideo.Volume";
    public static final String CHANNEL_FUNCTION = "ChannelSystemFunction";

    private final WbsSmartAlertChnSetView view;
    /**
     * Stays 0 until initChannel sets it.
     */
    private int channel;
    private JSONObject alert;
    private JSONObject volume;
    private List<VoiceTipBean> voiceTips;
    /**
     * Replies still awaited from the current save: 1 with only the alert to write, 2 with the
     * volume as well. It is 0 when no save is running, which lets onConfigFailed tell a save
     * failure apart from a load failure.
     */
    private int pendingSaves;
    private boolean saveFailed;

    public WbsSmartAlertChnSetPresenter(WbsSmartAlertChnSetView view) {
        this.view = view;
    }

    public void initChannel(int channel) {
        this.channel = channel;
    }

    public void loadConfig() {
        getConfig(ALERT, channel);
        getConfig(VOLUME, channel);
        // The sound list and channel abilities are read device-wide with -1; the channel is
        // applied when they are interpreted.
        getConfig(VoiceTips.CONFIG, -1);
        getConfig(CHANNEL_FUNCTION, -1);
    }

    public boolean isAlarmEnabled() {
        return alert != null && alert.getBooleanValue("Enable");
    }

    /**
     * Like the other setters, this does nothing until the alert is loaded and sends nothing until
     * save.
     */
    public void setAlarmEnabled(boolean enabled) {
        if (alert != null) {
            alert.put("Enable", enabled);
        }
    }

    public int getAlarmDuration() {
        return alert == null ? 0 : alert.getIntValue("Duration");
    }

    public void setAlarmDuration(int seconds) {
        if (alert != null) {
            alert.put("Duration", seconds);
        }
    }

    public List<VoiceTipBean> getVoiceTips() {
        return voiceTips;
    }

    /**
     * The sound number sits in the nested EventHandler object, not at the top of the alert entry.
     */
    public int getSelectedVoice() {
        return alert == null ? 0 : alert.getJSONObject("EventHandler").getIntValue("VoiceType");
    }

    public void setVoiceType(int voiceType) {
        if (alert != null) {
            alert.getJSONObject("EventHandler").put("VoiceType", voiceType);
            // The name updates as soon as the sound is picked; it is null when the number is not
            // in the offered list.
            if (voiceTips != null) {
                view.setRingtoneName(VoiceTips.name(voiceTips, voiceType));
            }
        }
    }

    public int getVolume() {
        return volume == null ? 0 : volume.getIntValue("LeftVolume");
    }

    public void setVolume(int value) {
        if (volume != null) {
            // The same value goes to both sides, so getVolume can read LeftVolume alone.
            volume.put("LeftVolume", value);
            volume.put("RightVolume", value);
        }
    }

    /** Writes the alert (and volume) of the channel; false when nothing is loaded to write. */
    public boolean save() {
        if (alert == null) {
            return false;
        }
        // For example, with alert and volume both loaded the count is 2, and the result is
        // reported after the second reply. It is set before any write is sent, so an early reply
        // cannot find it at 0.
        pendingSaves = volume == null ? 1 : 2;
        saveFailed = false;
        setConfig(ALERT, channel, alert);
        if (volume != null) {
            setConfig(VOLUME, channel, volume);
        }
        return true;
    }

    /**
     * An array yields the element at the channel index, or element 0 when the index is out of
     * range. For example, channel 3 of a two-element array yields element 0. An empty array or a
     * non-object gives null.
     */
    private static JSONObject entry(Object value, int channel) {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            value = array.isEmpty() ? null : array.get(channel >= 0 && channel < array.size() ? channel : 0);
        }
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    @Override
    protected void onConfigLoaded(String name, Object value) {
        if (ALERT.equals(name)) {
            alert = entry(value, channel);
            view.onConfigLoaded(alert != null);
            // This covers the case where the sound list arrived before the alert.
            if (voiceTips != null && alert != null) {
                view.setRingtoneName(VoiceTips.name(voiceTips, getSelectedVoice()));
            }
        } else if (VOLUME.equals(name)) {
            volume = entry(value, channel);
            view.onVolumeLoaded(volume != null);
        } else if (VoiceTips.CONFIG.equals(name)) {
            voiceTips = VoiceTips.parse(value);
            if (alert != null) {
                view.setRingtoneName(VoiceTips.name(voiceTips, getSelectedVoice()));
            }
        } else if (CHANNEL_FUNCTION.equals(name)) {
            ChannelSystemFunction function = new ChannelSystemFunction();
            // The raw value is wrapped as
            // {"Name":"ChannelSystemFunction","ChannelSystemFunction":value} so the bean can parse
            // it. Support is reported only if parsing succeeds and the bean marks
            // SupportHumanDetection for this channel.
            view.onHumanDetectionSupported(function.parseJson(
                    "{\"Name\":\"" + CHANNEL_FUNCTION + "\",\"" + CHANNEL_FUNCTION + "\":" + value + "}")
                    && function.isSupport("SupportHumanDetection", channel));
        }
    }

    @Override
    protected void onConfigSaved(String name) {
        // Because of the short-circuit, the count drops only for alert and volume replies. The
        // view hears once, when the last awaited reply is in, and reports false if any earlier one
        // failed.
        if ((ALERT.equals(name) || VOLUME.equals(name)) && --pendingSaves == 0) {
            view.onSaveResult(!saveFailed);
        }
    }

    @Override
    protected void onConfigFailed(String name, int error) {
        // A failure before the object is loaded counts as a failed load. Once it is loaded, a
        // failure during a save marks the save failed and still counts down the awaited replies.
        if (ALERT.equals(name) && alert == null) {
            view.onConfigLoaded(false);
        } else if (VOLUME.equals(name) && volume == null) {
            view.onVolumeLoaded(false);
        } else if ((ALERT.equals(name) || VOLUME.equals(name)) && pendingSaves > 0) {
            saveFailed = true;
            if (--pendingSaves == 0) {
                view.onSaveResult(false);
            }
        }
    }
}
