/*
 * Loads and saves the Dev.KeyFunction configuration through the DeviceConfigPresenter base class
 * and reports results to the KeyManagerView. Saving turns the two enable flags and the two boolean
 * arrays into ordered JSON, with each array read in the order of SHORT_KEYS or LONG_KEYS. Loading
 * turns the JSON back into the same flags and arrays, so the array index of each option must match
 * its key array on both sides. setDeviceId is always called before the base request.
 */
package app.xworld.devset.idr.keymanager;

import com.alibaba.fastjson.JSONObject;

import app.base.activity.presenter.DeviceConfigPresenter;
import app.module.device.devconfig.BasePresenter;

/**
 * Reads and writes the doorbell's button options, the device's "Dev.KeyFunction" document:
 * {"ShortPress": {Enable, HintTone, Record, Snap, Msg}, "LongPress": {Enable, HintTone, Record,
 * Snap, AP}}.
 */
public class KeyManagerPresenter extends DeviceConfigPresenter implements BasePresenter {
    public static final String CONFIG = "Dev.KeyFunction";
    private static final String[] SHORT_KEYS = {"HintTone", "Record", "Snap", "Msg"};
    private static final String[] LONG_KEYS = {"HintTone", "Record", "Snap", "AP"};

    private final KeyManagerView view;

    public KeyManagerPresenter(KeyManagerView view) {
        this.view = view;
    }

    public void getConfig(String devId, int channel) {
        setDeviceId(devId);
        // Channel 0 is always sent to the device as -1, and any other channel is passed through
        // unchanged.
        super.getConfig(CONFIG, channel == 0 ? -1 : channel);
    }

    public void saveKeyConfig(String devId, int channel, boolean shortOn, boolean[] shortOptions,
                              boolean longOn, boolean[] longOptions) {
        setDeviceId(devId);
        // The true flag asks fastjson for an ordered object, so the keys go out in the order they
        // are put in.
        JSONObject config = new JSONObject(true);
        config.put("ShortPress", press(shortOn, SHORT_KEYS, shortOptions));
        config.put("LongPress", press(longOn, LONG_KEYS, longOptions));
        setConfig(CONFIG, channel == 0 ? -1 : channel, config);
    }

    private static JSONObject press(boolean on, String[] keys, boolean[] options) {
        JSONObject press = new JSONObject(true);
        press.put("Enable", on);
        for (int i = 0; i < keys.length; i++) {
            // Missing options count as false: a null array or one shorter than the keys fills the
            // rest with false. For example, {true} with SHORT_KEYS gives HintTone true and Record,
            // Snap and Msg false.
            press.put(keys[i], options != null && i < options.length && options[i]);
        }
        return press;
    }

    private static boolean[] options(JSONObject press, String[] keys) {
        boolean[] options = new boolean[keys.length];
        // A missing press object gives an array that is all false, and getBooleanValue gives false
        // for any key that is absent.
        for (int i = 0; press != null && i < keys.length; i++) {
            options[i] = press.getBooleanValue(keys[i]);
        }
        return options;
    }

    @Override
    protected void onConfigLoaded(String name, Object value) {
        // Results for other configuration names, or values that are not objects, are ignored. A
        // missing press section shows as switched off, with every option false.
        if (CONFIG.equals(name) && value instanceof JSONObject) {
            JSONObject shortPress = ((JSONObject) value).getJSONObject("ShortPress");
            JSONObject longPress = ((JSONObject) value).getJSONObject("LongPress");
            view.setKeyConfig(shortPress != null && shortPress.getBooleanValue("Enable"), options(shortPress, SHORT_KEYS),
                    longPress != null && longPress.getBooleanValue("Enable"), options(longPress, LONG_KEYS));
        }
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
            android.util.Log.e("KeyManager", "config " + name + " failed: " + error);
        }
    }
}
