/*
 * Manages the presets and tour of one device channel through FunSDK. init registers this object as
 * the receiver of SDK results and asks for both configs. Every command is built by sendControl and
 * given a fresh seq by register. OnFunSDKResult looks that seq up to learn the request's name and
 * its follow-up action. Config answers are parsed into beans for the view, and command answers run
 * the stored action, which calls the matching view callback. attach swaps the view; release
 * unregisters, forgets pending requests and drops the view, so no later answer reaches a screen.
 */
package app.core.devset.preset.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.preset.PresetBean;
import com.lib.sdk.bean.tour.PTZTourBean;
import com.lib.sdk.bean.tour.TourBean;

import app.core.devset.preset.contract.PresetPresenter;
import app.core.devset.preset.contract.PresetView;
import app.core.player.window.PlayWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the presets ("Uart.PTZPreset") and the tour ("Uart.PTZTour") of one channel and changes
 * them with PTZ control commands ("OPPTZControl"). Each request gets its own seq; the action to
 * run on success is kept under that seq until the device answers.
 */
public class PresetPresenterImpl implements PresetPresenter, IFunSDKResult {
    private static final String PRESET_CONFIG = "Uart.PTZPreset";
    private static final String TOUR_CONFIG = "Uart.PTZTour";
    private static final String PTZ_CONTROL = "OPPTZControl";
    private static final int PTZ_CONTROL_CMD = 1400;
    private static final int TIMEOUT = 8000;

    private final String devId;
    private final int channel;
    private PresetView view;
    private int userId;
    /**
     * Starts at 1 and only grows, so no two pending requests share a key in the two maps.
     */
    private int nextSeq = 1;
    /**
     * Holds a follow-up only for requests that have one; requestNames below holds every pending
     * request.
     */
    private final SparseArray<Runnable> onSuccess = new SparseArray<>();
    private final SparseArray<String> requestNames = new SparseArray<>();
    /** The answer of the presets last handed to the view. */
    private byte[] shownPresets;

    /**
     * For a screen that plays the channel itself: the device is the player's, channel 0.
     */
    public PresetPresenterImpl(Context context, PresetView view, PlayWindow player) {
        // A screen that plays the video itself always works on channel 0 of the player's device.
        this(context, view, player.getDevId(), 0);
    }

    public PresetPresenterImpl(Context context, PresetView view, String devId, int channel) {
        this.view = view;
        this.devId = devId;
        this.channel = channel;
    }

    @Override
    public void attach(PresetView view) {
        this.view = view;
        // Reset so the newly attached view gets the next preset list, even when the device's
        // answer has not changed.
        shownPresets = null;
    }

    @Override
    public void init() {
        // Registers this object for results under the current userId; it runs before the loads,
        // whose answers must come back here.
        userId = FunSDK.GetId(userId, this);
        loadPresets();
        loadTour();
    }

    @Override
    public void release() {
        // Once the maps are empty, a later answer finds no name and is dropped in OnFunSDKResult.
        onSuccess.clear();
        requestNames.clear();
        FunSDK.UnRegUser(userId);
        view = null;
        shownPresets = null;
    }

    @Override
    public void loadPresets() {
        // Config reads carry no action; their name alone decides how the answer is parsed.
        int seq = register(PRESET_CONFIG, null);
        FunSDK.DevGetConfigByJson(userId, devId, PRESET_CONFIG, 4096, channel, TIMEOUT, seq);
    }

    public void loadTour() {
        int seq = register(TOUR_CONFIG, null);
        FunSDK.DevGetConfigByJson(userId, devId, TOUR_CONFIG, 4096, channel, TIMEOUT, seq);
    }

    @Override
    public void turnToPreset(int presetId) {
        JSONObject parameter = new JSONObject();
        parameter.put("Preset", presetId);
        // No follow-up: success changes nothing on the screen, while failure still reaches onError
        // as "GotoPreset".
        sendControl("GotoPreset", parameter, null);
    }

    @Override
    public void editPreset(final int presetId) {
        JSONObject parameter = new JSONObject();
        parameter.put("Preset", presetId);
        // The editor opens only after the device has accepted the move, so the camera already
        // points at the preset being edited.
        sendControl("GotoPreset", parameter, new Runnable() {
            @Override
            public void run() {
                view.onEditPreset(presetId);
            }
        });
    }

    @Override
    public void addPreset(int presetId) {
        // The default name is the translated word followed by the number; preset 7 gets that word
        // with "7" after it.
        addPreset(presetId, FunSDK.TS("preset") + presetId);
    }

    @Override
    public void addPreset(int presetId, String name) {
        PresetBean preset = new PresetBean();
        preset.presetId = presetId;
        preset.name = name;
        savePreset(preset);
    }

    @Override
    public void modifyPresetLocation(PresetBean preset) {
        // Sends SetPreset again with the same id and name, so the camera's current position
        // replaces the stored one.
        savePreset(preset);
    }

    private void savePreset(final PresetBean preset) {
        // The position saved is wherever the camera points now, so it must be seen moving.
        if (!view.isPtzReady()) {
            view.showTips(FunSDK.TS("TR_Need_Video_Play_Can_Operation"));
            return;
        }
        JSONObject parameter = new JSONObject();
        parameter.put("Preset", preset.presetId);
        parameter.put("PresetName", preset.name);
        sendControl("SetPreset", parameter, new Runnable() {
            @Override
            public void run() {
                // On a screen that implements onPresetSaved instead, the interface default
                // forwards there.
                view.onPresetAdded(preset);
            }
        });
    }

    @Override
    public void deletePreset(final int presetId) {
        JSONObject parameter = new JSONObject();
        parameter.put("Preset", presetId);
        sendControl("ClearPreset", parameter, new Runnable() {
            @Override
            public void run() {
                view.onPresetDeleted(presetId);
            }
        });
    }

    @Override
    public Bundle getEditParams() {
        // The editor screen reads the device and channel back under these two keys.
        Bundle params = new Bundle();
        params.putString("DEV_ID", devId);
        params.putInt("CHANNEL", channel);
        return params;
    }

    @Override
    public void startTour(int tourId) {
        JSONObject parameter = new JSONObject();
        parameter.put("Tour", tourId);
        sendControl("StartTour", parameter, new Runnable() {
            @Override
            public void run() {
                view.onTourStarted();
            }
        });
    }

    @Override
    public void stopTour() {
        // The empty parameter object still gets the Channel entry from sendControl.
        sendControl("StopTour", new JSONObject(), new Runnable() {
            @Override
            public void run() {
                view.onTourStopped();
            }
        });
    }

    @Override
    public void addToTour(final int presetId, int tourId, final int index) {
        JSONObject parameter = new JSONObject();
        parameter.put("Tour", tourId);
        parameter.put("Preset", presetId);
        // index is the slot of the tour the preset takes, and is passed back unchanged to
        // onTourPresetAdded.
        parameter.put("Step", index);
        sendControl("AddTour", parameter, new Runnable() {
            @Override
            public void run() {
                view.onTourPresetAdded(presetId, index);
            }
        });
    }

    @Override
    public void removeFromTour(final int presetId, int tourId) {
        JSONObject parameter = new JSONObject();
        parameter.put("Tour", tourId);
        parameter.put("Preset", presetId);
        sendControl("DeleteTour", parameter, new Runnable() {
            @Override
            public void run() {
                view.onTourPresetRemoved(presetId);
            }
        });
    }

    /**
     * {"Name": "OPPTZControl", "OPPTZControl": {"Command": command, "Parameter": {"Channel":
     * channel, ...}}}
     */
    private void sendControl(String command, JSONObject parameter, Runnable done) {
        // The caller's object is changed in place, so every command carries the channel without
        // each caller adding it.
        parameter.put("Channel", channel);
        JSONObject control = new JSONObject();
        control.put("Command", command);
        control.put("Parameter", parameter);
        JSONObject request = new JSONObject();
        request.put("Name", PTZ_CONTROL);
        request.put(PTZ_CONTROL, control);
        // The seq is registered before the request goes out, so its answer always finds the name
        // and action waiting.
        int seq = register(command, done);
        FunSDK.DevCmdGeneral(userId, devId, PTZ_CONTROL_CMD, PTZ_CONTROL, -1, TIMEOUT,
                request.toJSONString().getBytes(), -1, seq);
    }

    private int register(String name, Runnable done) {
        int seq = nextSeq++;
        requestNames.put(seq, name);
        if (done != null) {
            onSuccess.put(seq, done);
        }
        return seq;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        String name = requestNames.get(ex.seq);
        Runnable done = onSuccess.get(ex.seq);
        // Entries are removed before dispatch, so each seq is handled once, and a failed request
        // leaves nothing behind.
        requestNames.remove(ex.seq);
        onSuccess.remove(ex.seq);
        // Answers to requests of an earlier view, or after release, are dropped.
        if (view == null || name == null) {
            return 0;
        }
        // A negative arg1 is a failure; onError gets the request's name, such as "SetPreset" or
        // the preset config name.
        if (msg.arg1 < 0) {
            view.onError(msg, ex, name);
            return 0;
        }
        if (PRESET_CONFIG.equals(name)) {
            // The view loads the presets again after showing them: an unchanged list is not handed back.
            if (!java.util.Arrays.equals(ex.pData, shownPresets)) {
                shownPresets = ex.pData;
                view.onPresetsLoaded(parsePresets(ex.pData));
            }
        } else if (TOUR_CONFIG.equals(name)) {
            // Every tour answer is handed on, even when it matches the previous one.
            view.onTourLoaded(parseTour(ex.pData));
        } else if (done != null) {
            done.run();
        }
        return 0;
    }

    /**
     * The answer holds the list under the config name, with or without the channel suffix
     * ("Uart.PTZPreset.[0]"): [{"Id": 1, "Name": "Door"}, ...].
     */
    private List<PresetBean> parsePresets(byte[] data) {
        JSONArray items = findArray(data, PRESET_CONFIG);
        // A missing or unreadable answer becomes null, which the view treats as a list that could
        // not be read.
        if (items == null) {
            return null;
        }
        List<PresetBean> presets = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            PresetBean preset = new PresetBean();
            // getIntValue gives 0 when "Id" is missing, so such an entry becomes preset 0.
            preset.presetId = item.getIntValue("Id");
            preset.name = item.getString("Name");
            presets.add(preset);
        }
        return presets;
    }

    /**
     * [{"Id": 0, "Tour": [{"Id": presetId}, ...]}]: the channel's first tour.
     */
    private PTZTourBean parseTour(byte[] data) {
        JSONArray tours = findArray(data, TOUR_CONFIG);
        // No tour entry, or an empty array, means the view is told there is no tour.
        if (tours == null || tours.isEmpty()) {
            return null;
        }
        JSONObject first = tours.getJSONObject(0);
        PTZTourBean tour = new PTZTourBean();
        tour.Id = first.getIntValue("Id");
        // Always a list, so a tour without a "Tour" array reaches the view with no steps rather
        // than null.
        tour.Tour = new ArrayList<>();
        JSONArray steps = first.getJSONArray("Tour");
        if (steps != null) {
            for (int i = 0; i < steps.size(); i++) {
                TourBean step = new TourBean();
                step.Id = steps.getJSONObject(i).getIntValue("Id");
                tour.Tour.add(step);
            }
        }
        return tour;
    }

    private JSONArray findArray(byte[] data, String configName) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            // trim drops every char up to U+0020, which includes trailing NUL characters after the
            // JSON text.
            JSONObject answer = JSON.parseObject(new String(data).trim());
            if (answer == null) {
                return null;
            }
            for (String key : answer.keySet()) {
                // A prefix match takes both the plain key and the suffixed one, such as
                // "Uart.PTZPreset.[0]"; the first matching array wins.
                if (key.startsWith(configName) && answer.get(key) instanceof JSONArray) {
                    return answer.getJSONArray(key);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }
}
