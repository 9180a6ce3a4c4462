/*
 * Reads and writes the interval-capture document through the DeviceConfigPresenter base. getConfig
 * and saveConfig send the requests, and answers come back through onConfigLoaded, onConfigSaved
 * and onConfigFailed. The last document loaded or sent is cached, so a save keeps any keys the
 * screen does not edit.
 */
package app.core.devset.idr.interval;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;

import app.base.activity.presenter.DeviceConfigPresenter;

/**
 * Interval capture of a doorbell, its "Dev.IntervalWakeUp" document: {Enable, IntervalTime
 * (minutes), StartTime, DoorBell, Snap, PushMsg, Record}.
 */
public class IntervalPresenterImpl extends DeviceConfigPresenter implements IntervalPresenter {
    public static final String CONFIG = "Dev.IntervalWakeUp";

    private final IntervalView view;
    private final Context context;
    /**
     * Last document loaded, or the last one sent for saving; it stays null until either happens.
     */
    private JSONObject config;

    public IntervalPresenterImpl(IntervalView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void getConfig(String devId, int channel) {
        setDeviceId(devId);
        // Channel 0 is sent as -1, and every other channel passes through unchanged, e.g. 2 stays
        // 2.
        super.getConfig(CONFIG, channel == 0 ? -1 : channel);
    }

    @Override
    public void saveConfig(String devId, int channel, Bundle settings) {
        setDeviceId(devId);
        // Cloning keeps the keys this screen does not set. With nothing loaded, a fresh object is
        // used, and the true flag makes it keep insertion order.
        JSONObject next = config == null ? new JSONObject(true) : (JSONObject) config.clone();
        next.put("Enable", settings.getBoolean("intervalFunctionEnable"));
        // IntervalTime is overwritten only when the bundle carries it, while a missing boolean key
        // is written as false.
        if (settings.containsKey("timeInterval")) {
            next.put("IntervalTime", settings.getInt("timeInterval"));
        }
        // A missing intervalSetTime puts null as StartTime.
        next.put("StartTime", settings.getString("intervalSetTime"));
        next.put("DoorBell", settings.getBoolean("intervalDoorBellEnable"));
        next.put("Snap", settings.getBoolean("intervalSnapEnable"));
        next.put("PushMsg", settings.getBoolean("intervalPushMsgEnable"));
        next.put("Record", settings.getBoolean("intervalRecordEnable"));
        // config is replaced before the answer arrives, so it holds the attempted values even if
        // the save fails.
        config = next;
        setConfig(CONFIG, channel == 0 ? -1 : channel, next);
    }

    @Override
    protected void onConfigLoaded(String name, Object value) {
        // Answers for other documents, or answers that are not a JSON object, are ignored and
        // leave the view untouched.
        if (!CONFIG.equals(name) || !(value instanceof JSONObject)) {
            return;
        }
        config = (JSONObject) value;
        // Any loaded document counts as support for the feature.
        view.onFunctionSupported();
        view.onFunctionEnabled(config.getBooleanValue("Enable"));
        // StartTime is passed on only when present. Missing flags read as false and a missing
        // IntervalTime reads as 0.
        if (config.getString("StartTime") != null) {
            view.onIntervalSetTime(config.getString("StartTime"));
        }
        view.onIntervalTime(config.getIntValue("IntervalTime"));
        view.onWakeUpMode(config.getBooleanValue("PushMsg"), config.getBooleanValue("Record"),
                config.getBooleanValue("Snap"), config.getBooleanValue("DoorBell"));
    }

    @Override
    protected void onConfigSaved(String name) {
        if (CONFIG.equals(name)) {
            view.onSaveResult(true);
            view.onSaveSuccess();
        }
    }

    @Override
    protected void onConfigFailed(String name, int error) {
        // A failure is reported only for this document and only while config is set. saveConfig
        // always sets it first, so every failed save reaches the view, but a failed first read
        // does not.
        if (CONFIG.equals(name) && config != null) {
            view.onSaveResult(false);
        }
    }
}
