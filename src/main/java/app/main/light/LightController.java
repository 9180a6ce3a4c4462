/*
 * Holds the last parsed reply of one device config and switches the light by editing its WorkMode
 * in place, then sending the whole reply back. Nothing can be set before a read: requestState
 * fills config through OnFunSDKResult, and setLightOn and setLightSchedule return false while no
 * settings exist. addTo builds a switch and a schedule button and starts that read; the answer
 * updates the switch and the state listener. The loading listener is told to show before each
 * write and to dismiss when the write's result arrives.
 */
package app.main.light;

import android.content.Context;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;

import app.codec.ByteCodec;

/**
 * The light of a camera channel, kept in the device config configName(): reads its "WorkMode"
 * and switches it between modeOn() and "Close". The subclasses name the config of their light.
 */
public abstract class LightController implements IFunSDKResult {
    /**
     * Reports a light state that was read, with the device id, a channel number and whether
     * WorkMode is anything but Close.
     */
    public interface OnLightStateListener {
        void onLightState(String devId, int channel, boolean on);
    }

    protected final Context context;
    protected final String devId;
    /**
     * Registered once in the constructor and used for every read and write.
     */
    private final int userId;
    /**
     * The whole parsed reply, not just the settings; writes send it back entire.
     */
    private JSONObject config;
    private OnLightStateListener listener;
    /**
     * Shares its simple name with the nested OnLightStateListener, hence the full package name;
     * the two setOnLightStateListener overloads are told apart by parameter type.
     */
    private app.main.light.OnLightStateListener loadingListener;
    private OnLightDialogListener dialogListener;
    /**
     * The switch from the last addTo; each read answer sets its checked state.
     */
    private android.widget.CheckBox stateView;

    protected LightController(Context context, String devId) {
        this.context = context;
        this.devId = devId;
        this.userId = FunSDK.GetId(0, this);
    }

    /** The device config holding the light's settings. */
    protected abstract String configName();

    /** The WorkMode that switches the light on. */
    protected String modeOn() {
        return "KeepOpen";
    }

    public String getDevId() {
        return devId;
    }

    public void setOnLightStateListener(OnLightStateListener listener) {
        this.listener = listener;
    }

    /** Told while this light waits for the device (settings read or saved). */
    public void setOnLightStateListener(app.main.light.OnLightStateListener listener) {
        this.loadingListener = listener;
    }

    /** Asked to show the number picker for the light's schedule. */
    public void setOnLightDialogListener(OnLightDialogListener listener) {
        this.dialogListener = listener;
    }

    /**
     * Adds the light's controls to container (after anchor when given, else at the end): a switch
     * for the light of channel 0 and a schedule button that asks for the number picker. The
     * light's settings are read again.
     */
    public void addTo(android.view.ViewGroup container, android.view.View anchor) {
        android.widget.CheckBox lightSwitch = new android.widget.CheckBox(container.getContext());
        lightSwitch.setText(FunSDK.TS("Light_Switch"));
        lightSwitch.setChecked(isLightOn());
        lightSwitch.setOnCheckedChangeListener((button, checked) -> {
            // isPressed tells a user tap from programmatic setChecked calls, which must not send
            // writes; when the write cannot start because no settings were read, the switch
            // springs back.
            if (button.isPressed() && !setLightOn(0, checked)) {
                button.setChecked(!checked);
            }
        });
        android.widget.Button schedule = new android.widget.Button(container.getContext());
        schedule.setText(FunSDK.TS("Light_Schedule"));
        schedule.setOnClickListener(v -> {
            if (dialogListener != null) {
                // Hours 0 to 23 for the start and the end; the switch shows whether the schedule is on.
                JSONObject period = workPeriod();
                dialogListener.onShowNumberPick(0, 23, period != null && period.getIntValue("Enable") == 1);
            }
        });
        // Example: an anchor at index 2 gives index 3, and no anchor gives the end. An anchor not
        // in container gives 0, since indexOfChild returns -1.
        int index = anchor != null ? container.indexOfChild(anchor) + 1 : container.getChildCount();
        // Clamped to 0 through childCount, so addView never gets an index out of range.
        container.addView(lightSwitch, Math.max(0, Math.min(index, container.getChildCount())));
        // The schedule button always goes right after the switch.
        container.addView(schedule, container.indexOfChild(lightSwitch) + 1);
        stateView = lightSwitch;
        requestState(0);
    }

    /**
     * Sets the hours the light works by itself (WorkPeriod of the settings: start hour, end hour,
     * on or off) and saves them to channel 0; false while the settings were not read yet.
     */
    public boolean setLightSchedule(int startHour, int endHour, boolean enable) {
        JSONObject settings = settings();
        if (settings == null) {
            return false;
        }
        // Settings without a WorkPeriod get a new one, stored in the settings before it is filled.
        JSONObject period = settings.getJSONObject("WorkPeriod");
        if (period == null) {
            period = new JSONObject();
            settings.put("WorkPeriod", period);
        }
        period.put("SHour", startHour);
        // Minutes are always zero; only whole hours are kept.
        period.put("SMinute", 0);
        period.put("EHour", endHour);
        period.put("EMinute", 0);
        period.put("Enable", enable ? 1 : 0);
        if (loadingListener != null) {
            loadingListener.onShowLoading();
        }
        // Sends the whole reply, with the changed period inside it, for channel 0.
        FunSDK.DevSetConfigByJson(userId, devId, configName(), config.toJSONString(), 0, 8000, 0);
        return true;
    }

    /** The light's settings in the answer read, kept under its "Name" (a channel's: configName().[n]). */
    private JSONObject settings() {
        return config == null ? null : config.getJSONObject(config.getString("Name"));
    }

    private JSONObject workPeriod() {
        JSONObject settings = settings();
        return settings == null ? null : settings.getJSONObject("WorkPeriod");
    }

    /** Reads the light's settings of the channel; the state goes to the listener. */
    public void requestState(int channel) {
        // The answer is handled in OnFunSDKResult, which replaces config.
        FunSDK.DevGetConfigByJson(userId, devId, configName(), 4096, channel, 8000, channel);
    }

    /** Switches the light of the channel on or off (after its settings were read). */
    public boolean setLightOn(int channel, boolean on) {
        JSONObject settings = settings();
        if (settings == null) {
            return false;
        }
        // Only WorkMode changes; all other settings go back as they were read.
        settings.put("WorkMode", on ? modeOn() : "Close");
        if (loadingListener != null) {
            loadingListener.onShowLoading();
        }
        FunSDK.DevSetConfigByJson(userId, devId, configName(), config.toJSONString(), channel, 8000, channel);
        return true;
    }

    public boolean isLightOn() {
        JSONObject settings = settings();
        // Any mode other than Close counts as on, so both KeepOpen and Intelligent report true;
        // missing settings report false.
        return settings != null && !"Close".equals(settings.getString("WorkMode"));
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Any write result for this config, success or failure, dismisses the loading.
        if (msg.what == EUIMSG.DEV_SET_CONFIG && configName().equals(msgContent.str) && loadingListener != null) {
            loadingListener.onDismissLoading();
        }
        if (msg.what == EUIMSG.DEV_GET_CONFIG && configName().equals(msgContent.str) && msg.arg1 >= 0
                && msgContent.pData != null) {
            try {
                // Each good read replaces config entirely.
                config = JSON.parseObject(ByteCodec.decodeUtf8Text(msgContent.pData));
            } catch (JSONException e) {
                // Data that cannot be parsed clears config, so the setters return false until the
                // next good read.
                config = null;
            }
            // The listener is told only when the parse produced an object.
            if (listener != null && config != null) {
                listener.onLightState(devId, msgContent.seq, isLightOn());
            }
            if (stateView != null) {
                // Sets the switch without a press, so its change listener sends no write.
                stateView.setChecked(isLightOn());
            }
        }
        return 0;
    }
}
