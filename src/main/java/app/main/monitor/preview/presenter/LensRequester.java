/*
 * Sends two kinds of requests through the device SDK and turns their answers into listener calls:
 * a read of "Camera.SensorInfo", parsed into a SensorInfoBean, and an "OPLensZoom" write carrying
 * stream, zoom, lens and mode. Answers carry no device id, so each request records its device and
 * OnFunSDKResult reports under the id last recorded. The zoom last sent doubles as the zoom bar's
 * position, converted to and from zoom steps through smallStep. A pending flag locks the shown
 * zoom until the write's answer arrives.
 */
package app.main.monitor.preview.presenter;

import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SensorInfoBean;

import java.util.ArrayList;

import app.codec.ByteCodec;
import app.core.player.window.PlayWindow;

/**
 * Asks a multi-lens (zoom) device about its lenses and switches them: reads the sensor information
 * (how many zoom steps, the sensor of the main and the extra stream, the stream that zooms) and
 * sends the zoom / lens the user picked. The answers go to the screen through {@link OnLensListener}.
 */
public class LensRequester implements IFunSDKResult {

    /** The device's sensor information: "Camera.SensorInfo" ({@link SensorInfoBean}). */
    public static final String SENSOR_INFO = "Camera.SensorInfo";
    /** The zoom / lens operation sent to the device: {"Stream", "Zoom", "Lens", "Mode"}. */
    public static final String LENS_ZOOM = "OPLensZoom";

    /** What a screen showing a multi-lens device is told. */
    public interface OnLensListener {
        /** The sensor information of devId's channel arrived (a device without one tells nothing). */
        void onSensorInfo(String devId, int channel, SensorInfoBean bean);

        /** The zoom factors of devId's lenses changed (one entry per lens). */
        void onLensScaleUpdated(String devId, ArrayList<Float> scales);

        /**
         * A zoom / lens switch that was sent ended; progress is the zoom asked for. Screens that
         * never send a switch themselves are not interested in the answer.
         */
        default void onSwitchFinished(String devId, float progress, boolean success) {
            // a screen without its own lens switch has no waiting state to leave
        }

        /** The wait for a switch is over; screens that show no wait have nothing to hide. */
        default void onLoadingDismiss() {
            // nothing shown while waiting
        }
    }

    private final OnLensListener listener;
    /**
     * Got from FunSDK.GetId in the constructor and passed back into GetId before every request;
     * release unregisters it.
     */
    private int userId;
    private SensorInfoBean sensorInfo;
    /**
     * Rebuilt on each successful zoom answer; a copy goes to the listener, so the listener cannot
     * change this list.
     */
    private final ArrayList<Float> lensScales = new ArrayList<>();
    /**
     * The progress of the last zoom sent, or the one set from the device's zoom by setScaleTimes;
     * requestLens resends it, so a lens switch keeps the current zoom.
     */
    private float pendingProgress;
    /** The devices the sensor request and the zoom request went to (answers carry no device id). */
    private String sensorDevId;
    private String zoomDevId;
    /** The lens last asked for (-1: none picked, the device chooses). */
    private int lensIndex = -1;
    /** The lenses of the device last asked about: 2 or 3 for zoom lenses, 0 for one plain lens. */
    private int lensCount;
    /** Small steps between two zoom steps of the zoom bar. */
    private int smallStep = 1;
    /** The sensor of the stream now playing, as the screen read it from the sensor information. */
    private int sensorValue;
    /** The sensors the device reports (set by the screen from what it knows of the device). */
    private int sensorCount;
    /** Sensor steps of one zoom step, -1 until the first lens frame sets it. */
    private int stepLength = -1;
    /** A zoom / lens switch was sent and its answer has not come yet. */
    private boolean zoomPending;

    public LensRequester(OnLensListener listener) {
        this.listener = listener;
        this.userId = FunSDK.GetId(0, this);
    }

    /** Asks devId for the sensor information of channel; the answer goes to onSensorInfo. */
    public void requestSensorInfo(String devId, int channel, int seq) {
        // Recorded before sending: if a second request goes out before the first answer, both
        // answers report this newer device.
        sensorDevId = devId;
        userId = FunSDK.GetId(userId, this);
        // seq goes to the SDK with the request; the channel reported to the listener is the
        // answer's arg2.
        FunSDK.DevGetConfigByJson(userId, devId, SENSOR_INFO, 1024, channel, 5000, seq);
    }

    /** The sensor information last received (null before the first answer). */
    public SensorInfoBean getSensorInfo() {
        return sensorInfo;
    }

    /**
     * Sends the zoom (a seek bar progress) for stream of devId, on lens (-1: the device picks)
     * in mode (1 single window, 2 multi-sensor window); the answer goes to onSwitchFinished.
     */
    public void requestZoom(String devId, int stream, float progress, int lens, int mode) {
        // fastjson's ordered form keeps the keys in insertion order: Stream, Zoom, Lens, Mode.
        JSONObject op = new JSONObject(true);
        op.put("Stream", stream);
        op.put("Zoom", progress);
        op.put("Lens", lens);
        op.put("Mode", mode);
        // State is set before the send so that the answer handler finds the zoom, device and lens
        // of this request.
        pendingProgress = progress;
        zoomDevId = devId;
        lensIndex = lens;
        // Held until a LENS_ZOOM answer arrives, success or failure; isScaleLocked reads it.
        zoomPending = true;
        userId = FunSDK.GetId(userId, this);
        FunSDK.DevSetConfigByJson(userId, devId, LENS_ZOOM,
                HandleConfigData.getSendData(LENS_ZOOM, "0x1", op), -1, 5000, 0);
    }

    /**
     * Switches devId to lens (-1: the device picks) for stream (0 main, 1 extra) at the zoom last
     * sent; the answer goes to onSwitchFinished.
     */
    public void requestLens(String devId, int lens, int stream, int channel) {
        // Always mode 1, at the zoom last sent or set by setScaleTimes.
        requestZoom(devId, stream, pendingProgress, lens, 1);
    }

    /** The lens last asked for, -1 when none was picked. */
    public int getLensIndex() {
        return lensIndex;
    }

    /** 2 or 3 for a device with that many zoom lenses, 0 otherwise. */
    public int getLensCount() {
        return lensCount;
    }

    /** The zoom (bar progress) last sent. */
    public float getZoomValue() {
        return pendingProgress;
    }

    /** Small steps between two zoom steps of the bar (at least 1). */
    public void setSmallStep(int smallStep) {
        // The floor of 1 keeps getZoomScale from dividing by zero: setSmallStep(0) stores 1.
        this.smallStep = Math.max(1, smallStep);
    }

    /** The zoom steps the last sent progress stands for. */
    public float getZoomScale() {
        // Progress 30 with smallStep 10 gives 3.0 zoom steps.
        return pendingProgress / smallStep;
    }

    /** The sensor of the stream playing (from the sensor information). */
    public void setSensorValue(int sensorValue) {
        this.sensorValue = sensorValue;
    }

    public int getSensorValue() {
        return sensorValue;
    }

    /** The lenses the screen found for the device: 2 or 3 for zoom lenses, 0 for one plain lens. */
    public void setLensCount(int lensCount) {
        this.lensCount = lensCount;
    }

    /** Picks lens of devId without sending it: the device already plays it. */
    public void setLensConfig(String devId, int lens, int channel) {
        // Sets no pending flag and sends nothing, so no answer follows.
        zoomDevId = devId;
        lensIndex = lens;
    }

    public void setSensorCount(int sensorCount) {
        this.sensorCount = sensorCount;
    }

    public int getSensorCount() {
        return sensorCount;
    }

    public int getStepLength() {
        return stepLength;
    }

    public void setStepLength(int stepLength) {
        this.stepLength = stepLength;
    }

    /** The zoom the device reported (in zoom steps): the bar follows it. */
    public void setScaleTimes(float times) {
        // Inverse of getZoomScale: 2.5 steps with smallStep 10 set the progress to 25.
        pendingProgress = times * smallStep;
    }

    /** The highest zoom (in zoom steps above 1x) the sensor information allows, 0 before it came. */
    public int getMaxZoom() {
        // maxTimes 5 gives 4 steps above 1x; a maxTimes of 0 or 1 gives 0.
        return sensorInfo == null ? 0 : Math.max(0, sensorInfo.getMaxTimes() - 1);
    }

    /** While a switch is waiting for its answer the zoom shown must not be changed. */
    public boolean isScaleLocked() {
        return zoomPending;
    }

    /**
     * Where the picked lens starts in a picture of sensors lenses tiled in a square grid (x as a
     * share of the width); 0 when no lens is picked.
     */
    public float getLensOffsetX(String devId, int sensors) {
        // With no lens picked (-1) or no sensors, the lens starts at the left edge.
        if (sensors <= 0 || lensIndex < 0) {
            return 0;
        }
        // Columns are the square root rounded up: 3 sensors give 2 columns, so lens 1 starts at x
        // 0.5 and lens 2 at x 0.
        int cols = (int) Math.ceil(Math.sqrt(sensors));
        return (float) (lensIndex % cols) / cols;
    }

    /** As getLensOffsetX, y as a share of the height. */
    public float getLensOffsetY(String devId, int sensors) {
        if (sensors <= 0 || lensIndex < 0) {
            return 0;
        }
        int cols = (int) Math.ceil(Math.sqrt(sensors));
        // Rows round up too: 3 sensors in 2 columns give 2 rows, so lens 2 sits on row 1 at y 0.5
        // and lens 1 at y 0.
        int rows = (sensors + cols - 1) / cols;
        return (float) (lensIndex / cols) / rows;
    }

    /** Sends the zoom given by a bar progress for what window plays. */
    public void applyZoomLevel(PlayWindow window, int progress, int lens, int mode) {
        // The int progress becomes the float zoom; the stream is the window's own stream type.
        requestZoom(window.getDevId(), window.getStreamType(), progress, lens, mode);
    }

    /** The bar progress for a window's digital zoom offset (zoom - 1; below 0 counts as 0). */
    public int computeScaleLevel(PlayWindow window, float offset, int lens, int mode) {
        // Rounds to the nearest bar step: offset 0.25 with smallStep 10 gives 3 (2.5 rounds up);
        // offset -0.3 gives -3 and is raised to 0.
        return Math.max(0, Math.round(offset * smallStep));
    }

    /** Stops receiving answers; the screen is going. */
    public void release() {
        FunSDK.UnRegUser(userId);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // An answer without content is ignored, and the return is 0 as it is for every message.
        if (msgContent == null) {
            return 0;
        }
        // Sensor answers are recognised by the config name at the start of str.
        if (msg.what == EUIMSG.DEV_GET_CONFIG && msgContent.str != null && msgContent.str.startsWith(SENSOR_INFO)) {
            SensorInfoBean bean = null;
            // A negative arg1 is a failed read; a failed read or an unparsable reply leaves the
            // previous sensorInfo in place and tells the listener nothing.
            if (msg.arg1 >= 0 && msgContent.pData != null) {
                HandleConfigData<SensorInfoBean> data = new HandleConfigData<>();
                // ByteCodec turns the reply bytes into a string, which is parsed as JSON into the
                // bean.
                if (data.getDataObj(ByteCodec.bytesToString(msgContent.pData), SensorInfoBean.class)) {
                    bean = data.getObj();
                }
            }
            if (bean != null) {
                sensorInfo = bean;
                if (listener != null) {
                    listener.onSensorInfo(sensorDevId, msg.arg2, bean);
                }
            }
        } else if (msg.what == EUIMSG.DEV_SET_CONFIG && LENS_ZOOM.equals(msgContent.str)) {
            // The device of the latest zoom request, since the answer names none.
            String devId = zoomDevId;
            boolean ok = msg.arg1 >= 0;
            zoomPending = false;
            if (ok) {
                // Only on success: the list becomes a single entry, the zoom just sent.
                lensScales.clear();
                lensScales.add(pendingProgress);
                if (listener != null) {
                    listener.onLensScaleUpdated(devId, new ArrayList<>(lensScales));
                }
            }
            if (listener != null) {
                // Both calls run on success and on failure alike: finish first, dismiss second.
                listener.onSwitchFinished(devId, pendingProgress, ok);
                listener.onLoadingDismiss();
            }
        }
        return 0;
    }
}
