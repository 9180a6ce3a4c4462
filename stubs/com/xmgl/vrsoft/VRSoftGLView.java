/*
 * Stand-in for the device SDK's VR / fisheye video view (com.xmgl.vrsoft.VRSoftGLView). The real
 * view renders decoded frames through the vendor's native VR library; this one is a plain
 * SurfaceView that the player code can add, size and configure. It keeps every setting the app
 * gives it and answers it back, turns touches, pinches and sensor readings into the view state
 * and listener calls the app registers, and draws the luminance of frames passed to setNewYUV.
 */
package com.xmgl.vrsoft;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.vatics.dewarp.GL2JNIView;

public class VRSoftGLView extends SurfaceView implements SensorEventListener {

    /** Zoom / touch listener of the VR view: pinch scale and touch point as view ratios. */
    public interface OnZoomListener {
        void p3(float scaleValue, View v, MotionEvent event);

        void n1(float outTouchXRatio, float outTouchYRatio, View v, MotionEvent event);
    }

    /** Told when the display shape (and the fisheye sub type) changes. */
    public interface OnShapeChangeListener {
        void b(int shapeType, int fishSubType);
    }

    /** Told when the user moves the VR picture (index 0: pan, 1: zoom; val: the new shape). */
    public interface OnVRSoftListener {
        void onVRSoftEvent(int index, int val);
    }

    private static final float MIN_ZOOM = 1.0f;
    private static final float MAX_ZOOM = 4.0f;

    private int type = -1;
    private int cameraMount;
    private boolean supportVRFollow;
    private int twoLensesScreen;
    private int twoLensesDrawMode;
    private int drawMode;
    private int shape;
    private boolean doorBellWallMode;
    private boolean doubleTapEnabled = true;

    private GL2JNIView.DewarpType dewarpType = GL2JNIView.DewarpType.NO_DEWARP;
    /** The dewarp parameters (sdk.dewarp.fec.FecParams, or null), kept as given. */
    private Object fecParams;
    private final int[] viewport = new int[4];
    private final int[] resolution = new int[4];
    private final int[] softParams = new int[5];
    private final double[] logicZoom = {0, 0, 1, 1};
    /** yaw, pitch, roll, zoom */
    private final double[] rotateZoom = {0, 0, 0, 1};
    private final double[] ptz180 = {0, 0, 0, 1};
    private int rawWidth;
    private int rawHeight;

    private OnZoomListener zoomListener;
    private OnShapeChangeListener shapeChangeListener;
    private OnVRSoftListener vrSoftListener;
    private GestureDetector.OnDoubleTapListener doubleTapListener;
    private GestureDetector.OnGestureListener gestureListener;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    private Bitmap frame;
    private int[] framePixels;
    private long lastSensorTime;

    public VRSoftGLView(Context context) {
        this(context, null);
    }

    public VRSoftGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onDown(e);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (doubleTapListener != null) {
                    doubleTapListener.onSingleTapConfirmed(e);
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onSingleTapUp(e);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!doubleTapEnabled) {
                    return false;
                }
                // Double tap toggles between the whole picture and a 2x zoom.
                rotateZoom[3] = rotateZoom[3] > MIN_ZOOM ? MIN_ZOOM : 2.0;
                if (doubleTapListener != null) {
                    doubleTapListener.onDoubleTap(e);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                int w = Math.max(1, getWidth());
                int h = Math.max(1, getHeight());
                // A drag across the whole width turns the picture by 180 degrees.
                rotateZoom[0] = wrapDegrees(rotateZoom[0] + distanceX * 180.0 / w);
                rotateZoom[1] = clamp(rotateZoom[1] - distanceY * 90.0 / h, -90, 90);
                if (gestureListener != null) {
                    gestureListener.onScroll(e1, e2, distanceX, distanceY);
                }
                if (vrSoftListener != null) {
                    vrSoftListener.onVRSoftEvent(0, shape);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (gestureListener != null) {
                    gestureListener.onFling(e1, e2, velocityX, velocityY);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onLongPress(e);
                }
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                rotateZoom[3] = clamp(rotateZoom[3] * detector.getScaleFactor(), MIN_ZOOM, MAX_ZOOM);
                if (vrSoftListener != null) {
                    vrSoftListener.onVRSoftEvent(1, shape);
                }
                return true;
            }
        });
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                drawFrame();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                drawFrame();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setSupportVRFollow(boolean support) {
        this.supportVRFollow = support;
    }

    public boolean isSupportVRFollow() {
        return supportVRFollow;
    }

    public void setCameraMount(int mount) {
        this.cameraMount = mount;
    }

    public int getCameraMount() {
        return cameraMount;
    }

    public void setTwoLensesScreen(int screen) {
        this.twoLensesScreen = screen;
    }

    public int getTwoLensesScreen() {
        return twoLensesScreen;
    }

    public void setTwoLensesDrawMode(int mode) {
        this.twoLensesDrawMode = mode;
    }

    public void setDrawMode(int mode) {
        this.drawMode = mode;
    }

    public int getShape() {
        return shape;
    }

    /** A new shape is reported to the shape listener with the current draw mode as sub type. */
    public void setShape(int shape) {
        boolean changed = this.shape != shape;
        this.shape = shape;
        if (changed && shapeChangeListener != null) {
            shapeChangeListener.b(shape, drawMode);
        }
    }

    public void setDoorBellWallMode(boolean doorBell) {
        this.doorBellWallMode = doorBell;
    }

    public void setFecParams(GL2JNIView.DewarpType type, Object params) {
        this.dewarpType = type;
        this.fecParams = params;
    }

    public void setViewport(int x, int y, int width, int height) {
        viewport[0] = x;
        viewport[1] = y;
        viewport[2] = width;
        viewport[3] = height;
    }

    public void setResolution(int outWidth, int outHeight, int maxWidth, int maxHeight) {
        resolution[0] = Math.min(outWidth, maxWidth);
        resolution[1] = Math.min(outHeight, maxHeight);
        resolution[2] = maxWidth;
        resolution[3] = maxHeight;
    }

    public void setParams(int fishParams, int stitchParam, int softenParams, int imageX, int imageY) {
        softParams[0] = fishParams;
        softParams[1] = stitchParam;
        softParams[2] = softenParams;
        softParams[3] = imageX;
        softParams[4] = imageY;
    }

    public void setLogicZoom(double cutoffX, double cutoffY, double zoomX, double zoomY) {
        logicZoom[0] = cutoffX;
        logicZoom[1] = cutoffY;
        logicZoom[2] = zoomX;
        logicZoom[3] = zoomY;
    }

    public void setDoubleTap(boolean enable) {
        this.doubleTapEnabled = enable;
    }

    public void setmDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        this.doubleTapListener = listener;
    }

    public void setmGestureListener(GestureDetector.OnGestureListener listener) {
        this.gestureListener = listener;
    }

    public void setOnZoomListener(OnZoomListener listener) {
        this.zoomListener = listener;
    }

    public void setOnShapeChangeListener(OnShapeChangeListener listener) {
        this.shapeChangeListener = listener;
    }

    public void setOnVRSoftListener(OnVRSoftListener listener) {
        this.vrSoftListener = listener;
    }

    public void setRotateZoomRecoverMode(double yaw, double pitch, double roll, double zoom) {
        rotateZoom[0] = yaw;
        rotateZoom[1] = pitch;
        rotateZoom[2] = roll;
        rotateZoom[3] = clamp(zoom, MIN_ZOOM, MAX_ZOOM);
    }

    /** Fills values (yaw, pitch, roll, zoom) as far as the array reaches. */
    public void getRotateZoom(double[] values) {
        if (values == null) {
            return;
        }
        System.arraycopy(rotateZoom, 0, values, 0, Math.min(values.length, rotateZoom.length));
    }

    public double[] getPTZFor180VR() {
        return ptz180.clone();
    }

    public void setPTZFor180VR(double pan, double tilt, double roll, double zoom) {
        ptz180[0] = pan;
        ptz180[1] = tilt;
        ptz180[2] = roll;
        ptz180[3] = zoom;
    }

    /** The zoom ratio seen at the given angles: the view zoom, larger away from the centre. */
    public float getZoomRatio(double pitch, double yaw) {
        double off = Math.toRadians(Math.min(89.0, Math.hypot(pitch - rotateZoom[1], yaw - rotateZoom[0])));
        return (float) (rotateZoom[3] / Math.cos(off));
    }

    /** How far the picture is turned, as a part of the whole turn (-0.5 .. 0.5). */
    public float getRelativeXOffset() {
        return (float) (rotateZoom[0] / 360.0);
    }

    public void changeRawPictureSize(View view, int width, int height) {
        this.rawWidth = width;
        this.rawHeight = height;
    }

    /** Keeps the frame and draws its luminance plane (the first width*height bytes). */
    public void setNewYUV(byte[] data, int width, int height) {
        if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
            return;
        }
        synchronized (this) {
            if (frame == null || frame.getWidth() != width || frame.getHeight() != height) {
                frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                framePixels = new int[width * height];
            }
            for (int i = 0; i < width * height; i++) {
                int y = data[i] & 0xff;
                framePixels[i] = 0xff000000 | (y << 16) | (y << 8) | y;
            }
            frame.setPixels(framePixels, 0, width, 0, 0, width, height);
        }
        changeRawPictureSize(this, width, height);
        drawFrame();
    }

    private void drawFrame() {
        SurfaceHolder holder = getHolder();
        if (holder.getSurface() == null || !holder.getSurface().isValid()) {
            return;
        }
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            canvas.drawColor(0xff000000);
            synchronized (this) {
                if (frame != null) {
                    canvas.drawBitmap(frame, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                }
            }
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }

    public void release() {
        synchronized (this) {
            if (frame != null) {
                frame.recycle();
                frame = null;
                framePixels = null;
            }
        }
        zoomListener = null;
        shapeChangeListener = null;
        vrSoftListener = null;
        doubleTapListener = null;
        gestureListener = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (zoomListener != null) {
            int w = Math.max(1, getWidth());
            int h = Math.max(1, getHeight());
            if (event.getPointerCount() > 1 || scaleDetector.isInProgress()) {
                zoomListener.p3((float) rotateZoom[3], this, event);
            } else {
                zoomListener.n1(event.getX() / w, event.getY() / h, this, event);
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Accelerometer (view type 0, ceiling mount) tilts the picture; orientation readings (type 1)
     * give yaw and pitch directly; a gyroscope turns it by the measured rate.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event == null || event.values == null || event.values.length < 3) {
            return;
        }
        int sensorType = event.sensor != null ? event.sensor.getType() : -1;
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            double x = event.values[0];
            double y = event.values[1];
            double z = event.values[2];
            rotateZoom[1] = clamp(Math.toDegrees(Math.atan2(y, Math.hypot(x, z))) - 90.0, -90, 90);
            rotateZoom[2] = Math.toDegrees(Math.atan2(x, z));
        } else if (sensorType == Sensor.TYPE_ORIENTATION) {
            rotateZoom[0] = wrapDegrees(event.values[0]);
            rotateZoom[1] = clamp(event.values[1], -90, 90);
            rotateZoom[2] = event.values[2];
        } else if (sensorType == Sensor.TYPE_GYROSCOPE) {
            if (lastSensorTime != 0) {
                double dt = (event.timestamp - lastSensorTime) / 1e9;
                rotateZoom[0] = wrapDegrees(rotateZoom[0] + Math.toDegrees(event.values[1]) * dt);
                rotateZoom[1] = clamp(rotateZoom[1] + Math.toDegrees(event.values[0]) * dt, -90, 90);
            }
            lastSensorTime = event.timestamp;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Accuracy changes do not alter the picture; the next reading is used as it comes.
        lastSensorTime = 0;
    }

    private static double clamp(double v, double min, double max) {
        return v < min ? min : (v > max ? max : v);
    }

    private static double wrapDegrees(double v) {
        double r = v % 360.0;
        if (r > 180.0) {
            r -= 360.0;
        } else if (r < -180.0) {
            r += 360.0;
        }
        return r;
    }
}
