/*
 * Stand-in for the device SDK's dewarping video view (com.vatics.dewarp.GL2JNIView), which the
 * real SDK renders through a native GL library. Here it is a plain SurfaceView that the player
 * code can add and size: it keeps the dewarp type and parameters, the picture size, and turns
 * gyroscope readings into a view direction while always-scroll is off.
 */
package com.vatics.dewarp;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

public class GL2JNIView extends SurfaceView implements SensorEventListener {

    public enum DewarpType {
        NO_DEWARP,
        GENERAL_180VR,
        GENERAL_360VR,
        FISHEYE_360VR
    }

    private DewarpType dewarpType = DewarpType.NO_DEWARP;
    /** The dewarp parameters (sdk.dewarp.fec.FecParams, or null), kept as given. */
    private Object fecParams;
    private boolean alwaysScroll = true;
    private int rawWidth;
    private int rawHeight;
    private float yaw;
    private float pitch;
    private long lastSensorTime;
    private boolean released;

    public GL2JNIView(Context context) {
        this(context, null);
    }

    public GL2JNIView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFecParams(DewarpType type, Object params) {
        this.dewarpType = type == null ? DewarpType.NO_DEWARP : type;
        this.fecParams = params;
    }

    /** While always-scroll is on, the picture is moved by touch only and sensor readings are ignored. */
    public void setAlwaysScroll(boolean alwaysScroll) {
        this.alwaysScroll = alwaysScroll;
        lastSensorTime = 0;
    }

    public void changeRawPictureSize(View view, int width, int height) {
        this.rawWidth = width;
        this.rawHeight = height;
    }

    public void release() {
        released = true;
        fecParams = null;
        lastSensorTime = 0;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (alwaysScroll || released || event == null || event.values == null || event.values.length < 2) {
            return;
        }
        if (lastSensorTime != 0) {
            float dt = (event.timestamp - lastSensorTime) / 1e9f;
            yaw = (float) ((yaw + Math.toDegrees(event.values[1]) * dt) % 360.0);
            pitch = (float) Math.max(-90.0, Math.min(90.0, pitch + Math.toDegrees(event.values[0]) * dt));
        }
        lastSensorTime = event.timestamp;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // The next reading starts a new interval.
        lastSensorTime = 0;
    }
}
