/*
 * The constructor registers this object with FunSDK for a user id; every read, write and PTZ
 * command goes out under that id, and every answer comes back through OnFunSDKResult. For each
 * request, register stores a name under a fresh seq; the answer's seq picks the name, and the name
 * picks the view callback to run. The last smart tracking read is kept in detectTrack so the
 * setters can change one value and send all three back, and the last human detection read is kept
 * for isHumanDetectManual. Requests use devId and channel as they are when sent, so setDevInfo
 * comes first.
 */
package modules.app.devset.tour.presenter;

import android.content.Context;
import android.os.Message;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.DetectTrackBean;
import com.lib.sdk.bean.tour.PTZTourBean;
import com.lib.sdk.bean.tour.TourBean;

import modules.app.device.share.ShareInfo;
import modules.app.devset.tour.contract.ITourPresenter;
import modules.app.devset.tour.contract.ITourView;

import java.util.ArrayList;

/**
 * Reads and saves the channel's tour ("Uart.PTZTour"), smart tracking ("Detect.DetectTrack")
 * and human detection ("Detect.HumanDetection") settings, and saves the watch point with a PTZ
 * control command. Each request gets its own seq, kept with the request's name until the device
 * answers.
 */
public class TourPresenter implements ITourPresenter, IFunSDKResult {
    private static final String TOUR_CONFIG = "Uart.PTZTour";
    private static final String DETECT_TRACK = "Detect.DetectTrack";
    private static final String HUMAN_DETECTION = "Detect.HumanDetection";
    private static final String PTZ_CONTROL = "OPPTZControl";
    private static final int PTZ_CONTROL_CMD = 1400;
    private static final int TIMEOUT = 8000;

    private ITourView view;
    private String devId;
    private int channel;
    private ShareInfo shareInfo;
    private int userId;
    private int nextSeq = 1;
    /**
     * Maps the seq of each pending request to its name: register adds an entry, the entry is
     * removed when its answer arrives, and release drops the rest.
     */
    private final SparseArray<String> requests = new SparseArray<>();
    /**
     * Stays null until a smart tracking read returns its section; until then the three setters do
     * nothing.
     */
    private DetectTrackBean detectTrack;
    private boolean humanDetectEnabled;

    public TourPresenter(Context context, ITourView view, String devId) {
        this.view = view;
        this.devId = devId;
        // The id returned here, with this object as the receiver of answers, addresses every
        // request and is unregistered in release.
        userId = FunSDK.GetId(userId, this);
    }

    @Override
    public void setDevInfo(String devId, int channel) {
        this.devId = devId;
        this.channel = channel;
    }

    @Override
    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    @Override
    public void loadData() {
        FunSDK.DevGetConfigByJson(userId, devId, TOUR_CONFIG, 4096, channel, TIMEOUT, register(TOUR_CONFIG));
    }

    @Override
    public boolean isDetectTrackSupported() {
        String ability = "OtherFunction/SupportDetectTrack";
        return FunSDK.GetDevAbility(devId, ability) > 0
                || (shareInfo != null && shareInfo.hasAbility(devId, channel, ability));
    }

    @Override
    public boolean isHumanDetectManual() {
        return humanDetectEnabled;
    }

    @Override
    public void syncHumanDetect() {
        FunSDK.DevGetConfigByJson(userId, devId, HUMAN_DETECTION, 4096, channel, TIMEOUT, register(HUMAN_DETECTION));
    }

    @Override
    public void requestDetectTrack() {
        // Unlike the tour and human detection reads, this read passes -1 as the channel instead of
        // the panel's channel.
        FunSDK.DevGetConfigByJson(userId, devId, DETECT_TRACK, 1024, -1, TIMEOUT, register(DETECT_TRACK));
    }

    @Override
    public void setDetectTrackEnable(int enable) {
        if (detectTrack != null) {
            detectTrack.setEnable(enable);
            saveDetectTrack();
        }
    }

    @Override
    public void setSensitivity(int sensitivity) {
        if (detectTrack != null) {
            detectTrack.setSensitivity(sensitivity);
            saveDetectTrack();
        }
    }

    @Override
    public void setReturnTime(int seconds) {
        if (detectTrack != null) {
            detectTrack.setReturnTime(seconds);
            saveDetectTrack();
        }
    }

    /** Sends the settings read last, with the change made to them; nothing before the first read. */
    private void saveDetectTrack() {
        JSONObject settings = new JSONObject();
        settings.put("Enable", detectTrack.getEnable());
        settings.put("Sensitivity", detectTrack.getSensitivity());
        settings.put("ReturnTime", detectTrack.getReturnTime());
        JSONObject request = new JSONObject();
        request.put("Name", DETECT_TRACK);
        request.put(DETECT_TRACK, settings);
        // The body is {"Name": "Detect.DetectTrack", "Detect.DetectTrack": {Enable, Sensitivity,
        // ReturnTime}}. The registered name ends in ".Set", so the answer matches no read branch
        // in OnFunSDKResult: success shows nothing, and a failure reaches onFailed with that name.
        FunSDK.DevSetConfigByJson(userId, devId, DETECT_TRACK, request.toJSONString(), -1, TIMEOUT,
                register(DETECT_TRACK + ".Set"));
    }

    @Override
    public void saveWatchPoint() {
        JSONObject parameter = new JSONObject();
        parameter.put("Channel", channel);
        JSONObject control = new JSONObject();
        control.put("Command", "SetWatchPoint");
        control.put("Parameter", parameter);
        JSONObject request = new JSONObject();
        request.put("Name", PTZ_CONTROL);
        request.put(PTZ_CONTROL, control);
        // The command travels as the bytes of {"Name": "OPPTZControl", "OPPTZControl": {"Command":
        // "SetWatchPoint", "Parameter": {"Channel": channel}}}. Success hides the wait dialog and
        // reports true; failure reports false.
        FunSDK.DevCmdGeneral(userId, devId, PTZ_CONTROL_CMD, PTZ_CONTROL, -1, TIMEOUT,
                request.toJSONString().getBytes(), -1, register(PTZ_CONTROL));
    }

    @Override
    public void release() {
        // Clearing first means an answer still on its way finds no name and is ignored, as is any
        // answer once view is null.
        requests.clear();
        FunSDK.UnRegUser(userId);
        view = null;
    }

    private int register(String name) {
        // Seqs count up from 1, one per request, so pending requests get separate entries.
        int seq = nextSeq++;
        requests.put(seq, name);
        return seq;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        String name = requests.get(ex.seq);
        // Removing the entry before the checks ends each request with its first answer. A second
        // answer with the same seq, or one for an unknown seq, finds no name, and an answer
        // dropped for an inactive view is still removed.
        requests.remove(ex.seq);
        if (view == null || name == null || !view.isActive()) {
            return 0;
        }
        if (msg.arg1 < 0) {
            if (PTZ_CONTROL.equals(name)) {
                view.onSaveWatchPointResult(false);
            }
            view.onFailed(msg, ex, name);
            return 0;
        }
        JSONObject answer = parse(ex.pData);
        if (TOUR_CONFIG.equals(name)) {
            PTZTourBean tour = parseTour(answer);
            // An answer with no tour section, including an empty or unreadable payload, means the
            // channel has no tour.
            if (tour == null) {
                view.onTourReset();
            } else {
                view.onTourResult(tour);
            }
        } else if (DETECT_TRACK.equals(name)) {
            JSONObject settings = section(answer, DETECT_TRACK);
            // Without a section, the earlier detectTrack stays; missing values read as 0.
            if (settings != null) {
                detectTrack = new DetectTrackBean();
                detectTrack.setEnable(settings.getIntValue("Enable"));
                detectTrack.setSensitivity(settings.getIntValue("Sensitivity"));
                detectTrack.setReturnTime(settings.getIntValue("ReturnTime"));
                view.onDetectTrackResult(detectTrack);
            }
        } else if (HUMAN_DETECTION.equals(name)) {
            JSONObject settings = section(answer, HUMAN_DETECTION);
            // A missing section or a missing Enable key counts as switched off.
            humanDetectEnabled = settings != null && settings.getBooleanValue("Enable");
        } else if (PTZ_CONTROL.equals(name)) {
            view.hideWaitDialog();
            view.onSaveWatchPointResult(true);
        }
        return 0;
    }

    private static JSONObject parse(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            // String.trim also drops zero bytes at either end, since it removes every character up
            // to the space.
            return JSON.parseObject(new String(data).trim());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The settings sit under the config name, with or without the channel suffix
     * ("Detect.HumanDetection.[0]"); a list holds one entry per channel, the first is taken.
     */
    private static JSONObject section(JSONObject answer, String configName) {
        if (answer == null) {
            return null;
        }
        // The first key, in the object's key order, that starts with configName and holds an
        // object or a non-empty array wins; other keys are skipped. For example,
        // "Detect.HumanDetection.[0]": {...} gives that object, and "Uart.PTZTour": [{...}, {...}]
        // gives the first element.
        for (String key : answer.keySet()) {
            if (!key.startsWith(configName)) {
                continue;
            }
            Object value = answer.get(key);
            if (value instanceof JSONObject) {
                return (JSONObject) value;
            }
            if (value instanceof JSONArray && !((JSONArray) value).isEmpty()) {
                return ((JSONArray) value).getJSONObject(0);
            }
        }
        return null;
    }

    /** [{"Id": 0, "Tour": [{"Id": presetId}, ...]}]: the first tour, null when there is none. */
    private static PTZTourBean parseTour(JSONObject answer) {
        JSONObject first = section(answer, TOUR_CONFIG);
        if (first == null) {
            return null;
        }
        PTZTourBean tour = new PTZTourBean();
        tour.Id = first.getIntValue("Id");
        // Tour is always a list: an entry without "Tour" gives an empty list, so the view gets
        // onTourResult with no steps instead of onTourReset.
        tour.Tour = new ArrayList<>();
        JSONArray steps = first.getJSONArray("Tour");
        if (steps != null) {
            for (int i = 0; i < steps.size(); i++) {
                TourBean step = new TourBean();
                // Only each step's Id is read: {"Tour": [{"Id": 3}, {"Id": 5}]} gives two
                // TourBeans with Id 3 and 5.
                step.Id = steps.getJSONObject(i).getIntValue("Id");
                tour.Tour.add(step);
            }
        }
        return tour;
    }
}
