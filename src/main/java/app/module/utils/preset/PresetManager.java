/*
 * Keeps the set of channels on which a PTZ tour runs, keyed by device id and channel, and tells
 * every registered listener when a channel enters or leaves that set. setTourRunning is the only
 * place the set changes. stopAll walks a copy of the set, sends a StopTour command for each entry
 * through FunSDK, and then clears the entry through setTourRunning, so each stop reaches the
 * listeners. One shared instance comes from getInstance, and it registers itself with FunSDK as
 * the receiver of command results, which it ignores.
 */
package app.module.utils.preset;

import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The PTZ tours running on channels: a tour is recorded when it starts; stopAll stops every
 * running one (before the user steers the camera by hand) and tells the listeners.
 */
public class PresetManager implements IFunSDKResult {
    private static final String PTZ_CONTROL = "OPPTZControl";
    private static final int PTZ_CONTROL_CMD = 1400;
    private static PresetManager instance;

    public static class PresetEvent {
        public final String devId;
        public final int channel;
        public final boolean running;

        public PresetEvent(String devId, int channel, boolean running) {
            this.devId = devId;
            this.channel = channel;
            this.running = running;
        }
    }

    public interface PresetListener {
        void onPresetChanged(PresetEvent presetEvent);
    }

    /**
     * Listeners are kept in the order they registered, each at most once, because addListener
     * checks contains first.
     */
    private final List<PresetListener> listeners = new ArrayList<>();
    /**
     * Keys have the form devId + newline + channel. A LinkedHashSet keeps the start order, so
     * stopAll stops tours in the order they started, and a repeated start adds no second entry.
     */
    private final Set<String> running = new LinkedHashSet<>();
    private int userId;

    public static synchronized PresetManager getInstance() {
        if (instance == null) {
            instance = new PresetManager();
        }
        return instance;
    }

    private PresetManager() {
        // userId still holds its default 0 when it is passed in. The id returned here is the one
        // stopAll sends its commands with.
        userId = FunSDK.GetId(userId, this);
    }

    public void addListener(PresetListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PresetListener listener) {
        listeners.remove(listener);
    }

    /** A tour started (true) or ended on the channel. */
    public void setTourRunning(String devId, int channel, boolean isRunning) {
        // For example, device "abc" on channel 2 gives "abc\n2", and stopAll splits on the newline
        // to get both parts back. This only works if devId holds no newline.
        String key = devId + "\n" + channel;
        // add returns false for a tour already recorded, and remove returns false for one never
        // recorded. So listeners are told only of real changes, and repeated or unknown calls
        // notify nobody.
        if (isRunning ? running.add(key) : running.remove(key)) {
            notifyListeners(new PresetEvent(devId, channel, isRunning));
        }
    }

    /** Stops every running tour. */
    public void stopAll() {
        // The loop walks a copy because setTourRunning removes entries from running inside it.
        // Iterating the set itself would throw ConcurrentModificationException.
        for (String key : new ArrayList<>(running)) {
            String[] parts = key.split("\n");
            int channel = Integer.parseInt(parts[1]);
            JSONObject parameter = new JSONObject();
            parameter.put("Channel", channel);
            parameter.put("Tour", 0);
            JSONObject control = new JSONObject();
            control.put("Command", "StopTour");
            control.put("Parameter", parameter);
            // The request sent is
            // {"Name":"OPPTZControl","OPPTZControl":{"Command":"StopTour","Parameter":{"Channel":n,"Tour":0}}}.
            JSONObject request = new JSONObject();
            request.put("Name", PTZ_CONTROL);
            request.put(PTZ_CONTROL, control);
            FunSDK.DevCmdGeneral(userId, parts[0], PTZ_CONTROL_CMD, PTZ_CONTROL, -1, 8000,
                    request.toJSONString().getBytes(), -1, 0);
            // The entry is cleared right after the send, without waiting for the device, so
            // listeners get running false at once.
            setTourRunning(parts[0], channel, false);
        }
    }

    private void notifyListeners(PresetEvent event) {
        // Notifying from a copy lets a listener add or remove listeners from inside
        // onPresetChanged.
        for (PresetListener listener : new ArrayList<>(listeners)) {
            listener.onPresetChanged(event);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // the stop commands need no answer handling: the tour is already marked as stopped
        return 0;
    }
}
