/*
 * Loads and saves the do-not-disturb document through the DeviceConfigPresenter base.
 * onConfigLoaded keeps the loaded document in config and pushes each field to the view.
 * saveNoDisturbConfig edits a copy of that kept document and hands it to setConfig, and
 * onConfigSaved or onConfigFailed reports the outcome. Loading before saving therefore keeps any
 * fields this screen does not edit.
 */
package app.xworld.devset.idr.nodisturb;

import com.alibaba.fastjson.JSONObject;

import app.base.activity.presenter.DeviceConfigPresenter;

/**
 * Do-not-disturb of a doorbell, its "Dev.NoDisturb" document: {Enable, BreathLamp, Call, PushMsg,
 * DeepSleep, StartTime, EndTime}. The breath-lamp and call options show only when the device's
 * document has them.
 */
public class NoDisturbPresenter extends DeviceConfigPresenter implements NoDisturbBasePresenter {
    public static final String CONFIG = "Dev.NoDisturb";

    private final NoDisturbView view;
    /**
     * The last document loaded or sent. It is null until the first load, so a save before any load
     * builds the document from scratch.
     */
    private JSONObject config;

    public NoDisturbPresenter(NoDisturbView view) {
        this.view = view;
    }

    @Override
    public void getConfig(String devId, int channel) {
        setDeviceId(devId);
        // Channel 0 is passed to the base as -1; any other channel goes through unchanged.
        super.getConfig(CONFIG, channel == 0 ? -1 : channel);
    }

    @Override
    public void saveNoDisturbConfig(String devId, boolean enable, boolean breathLamp, boolean call, boolean push,
                                    boolean deepSleep, String beginTime, String endTime) {
        setDeviceId(devId);
        // Cloning keeps any fields of the device's document that this screen does not edit.
        JSONObject next = config == null ? new JSONObject(true) : (JSONObject) config.clone();
        next.put("Enable", enable);
        // BreathLamp and Call are written only when nothing was loaded or the loaded document
        // already has them, so a device whose document lacks them is not sent them.
        if (config == null || config.containsKey("BreathLamp")) {
            next.put("BreathLamp", breathLamp);
        }
        if (config == null || config.containsKey("Call")) {
            next.put("Call", call);
        }
        next.put("PushMsg", push);
        next.put("DeepSleep", deepSleep);
        next.put("StartTime", beginTime);
        next.put("EndTime", endTime);
        // The sent document becomes the base of the next save even before the device confirms it.
        config = next;
        setConfig(CONFIG, -1, next);
    }

    @Override
    protected void onConfigLoaded(String name, Object value) {
        if (!CONFIG.equals(name) || !(value instanceof JSONObject)) {
            return;
        }
        config = (JSONObject) value;
        view.setManagerChecked(config.getBooleanValue("Enable"));
        view.setBreathLampVisible(config.containsKey("BreathLamp"));
        view.setBreathLampChecked(config.getBooleanValue("BreathLamp"));
        view.setCallVisible(config.containsKey("Call"));
        view.setCallChecked(config.getBooleanValue("Call"));
        view.setPushChecked(config.getBooleanValue("PushMsg"));
        view.setDeepSleepChecked(config.getBooleanValue("DeepSleep"));
        view.showTimeRange(config.getString("StartTime"), config.getString("EndTime"));
    }

    @Override
    protected void onConfigSaved(String name) {
        if (CONFIG.equals(name)) {
            view.showSaveSuccess();
        }
    }

    @Override
    protected void onConfigFailed(String name, int error) {
        if (CONFIG.equals(name)) {
            android.util.Log.e("NoDisturb", "config " + name + " failed: " + error);
        }
    }
}
