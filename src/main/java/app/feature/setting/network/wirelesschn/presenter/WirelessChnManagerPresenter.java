/*
 * Holds the base station's wireless-channel document after one read and edits it in place through
 * the getters and setters. saveConfig writes the whole document back. The channel list offered to
 * the view is derived from the current area, through three arrays indexed by area code. Read and
 * write results go to the view, and a failure is counted as a read or a save depending on whether
 * the document has loaded.
 */
package app.feature.setting.network.wirelesschn.presenter;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;

import app.base.activity.presenter.DeviceConfigPresenter;
import app.feature.setting.network.wirelesschn.view.WirelessChnManagerView;

/**
 * Wireless channel of a base station (NetWork.WirelessChannel: "Area" the regulatory area,
 * "AutoChannel" the device picks its channel, "Channel" the fixed one). The channels offered
 * depend on the area.
 */
public class WirelessChnManagerPresenter extends DeviceConfigPresenter {
    public static final String CONFIG = "NetWork.WirelessChannel";
    /** Area codes with their translation keys and highest channel. */
    private static final Integer[] AREA_VALUES = {0, 1, 2, 3};
    /**
     * Same index as AREA_VALUES; each key is passed through FunSDK.TS for the displayed area name.
     */
    private static final String[] AREA_KEYS = {"TR_Area_China", "TR_Area_America", "TR_Area_Europe", "TR_Area_Japan"};
    /**
     * Index i holds area i's top channel; for example, area 3 gives channels 1 to 14.
     */
    private static final int[] AREA_MAX_CHANNEL = {13, 11, 13, 14};

    private final WirelessChnManagerView view;
    private JSONObject config;

    public WirelessChnManagerPresenter(WirelessChnManagerView view) {
        this.view = view;
    }

    public void requestConfig() {
        getConfig(CONFIG, -1);
    }

    public void saveConfig() {
        if (config == null) {
            view.onSaveResult(false);
            return;
        }
        setConfig(CONFIG, -1, config);
    }

    public String[] getAreaNames() {
        String[] names = new String[AREA_KEYS.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = FunSDK.TS(AREA_KEYS[i]);
        }
        return names;
    }

    public Integer[] getAreaValues() {
        // A copy, so callers cannot alter the shared constant array.
        return AREA_VALUES.clone();
    }

    /** The channels of the current area: 1 up to its highest. */
    public Integer[] getChnValues() {
        int area = getArea();
        // An area that is negative or 4 or more falls back to area 0's 13 channels. For example,
        // area 1 gives 11 values, 1 to 11.
        int max = area >= 0 && area < AREA_MAX_CHANNEL.length ? AREA_MAX_CHANNEL[area] : AREA_MAX_CHANNEL[0];
        Integer[] values = new Integer[max];
        for (int i = 0; i < max; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    public String[] getChnNames() {
        Integer[] values = getChnValues();
        String[] names = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            names[i] = String.valueOf(values[i]);
        }
        return names;
    }

    public int getArea() {
        // Before a read these getters give area 0, channel 0 and automatic channel off.
        return config == null ? 0 : config.getIntValue("Area");
    }

    public void setArea(int area) {
        if (config != null) {
            config.put("Area", area);
        }
    }

    public int getChn() {
        return config == null ? 0 : config.getIntValue("Channel");
    }

    public void setChn(int chn) {
        if (config != null) {
            config.put("Channel", chn);
        }
    }

    public boolean isAutoChn() {
        return config != null && config.getBooleanValue("AutoChannel");
    }

    public void setAutoChn(boolean auto) {
        if (config != null) {
            config.put("AutoChannel", auto);
        }
    }

    @Override
    protected void onConfigLoaded(String name, Object value) {
        if (CONFIG.equals(name)) {
            // A value that is not a JSONObject leaves config null, so the read is reported failed
            // and later saves are refused.
            config = value instanceof JSONObject ? (JSONObject) value : null;
            view.onGetResult(config != null);
        }
    }

    @Override
    protected void onConfigSaved(String name) {
        if (CONFIG.equals(name)) {
            view.onSaveResult(true);
        }
    }

    @Override
    protected void onConfigFailed(String name, int error) {
        if (CONFIG.equals(name)) {
            // Whether config has loaded decides the report: before the read succeeds a failure is
            // a read failure, and after it any failure for CONFIG is a save failure.
            if (config == null) {
                view.onGetResult(false);
            } else {
                view.onSaveResult(false);
            }
        }
    }
}
