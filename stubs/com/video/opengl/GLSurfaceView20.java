/*
 * Stand-in for the device SDK's plain video view (com.video.opengl.GLSurfaceView20), which the
 * real SDK renders with OpenGL ES 2.0. Here it is a plain SurfaceView that the player code can add
 * and size. Zoom is kept as a scale between the minimum and maximum the app sets, applied to the
 * view itself (pinch, setScale, setScaleLevel), and touches are reported to the app's
 * PlayViewTouchListener.
 */
package com.video.opengl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;

import app.gesture.listener.PlayViewTouchListener;

public class GLSurfaceView20 extends SurfaceView {

    public float currentScale = 1.0f;

    private float maxScale = 4.0f;
    private float minScale = 1.0f;
    private float scaleOffsetX;
    private float scaleOffsetY;
    private boolean stopZoom;
    private int rawWidth;
    private int rawHeight;
    private PlayViewTouchListener touchListener;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public GLSurfaceView20(Context context) {
        this(context, null);
    }

    public GLSurfaceView20(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (stopZoom) {
                    return false;
                }
                if (touchListener != null) {
                    touchListener.onStateChanged(false, true);
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(currentScale * detector.getScaleFactor());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (touchListener != null) {
                    touchListener.onStateChanged(false, false);
                }
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A zoomed picture is moved by the drag; a whole one stays where it is.
                if (currentScale > 1.0f) {
                    setScaleOffsetX(scaleOffsetX - distanceX);
                    setScaleOffsetY(scaleOffsetY - distanceY);
                }
                if (touchListener != null) {
                    touchListener.onScrollMove(distanceX, distanceY);
                    touchListener.onScroll(e2.getX(), e2.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (touchListener != null) {
                    touchListener.onSingleTap();
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (touchListener != null) {
                    touchListener.onDoubleTap();
                }
                return false;
            }
        });
    }

    public void setOnPlayViewTouchListener(PlayViewTouchListener listener) {
        this.touchListener = listener;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = Math.max(maxScale, minScale);
        setScale(currentScale);
    }

    public float getMinScale() {
        return minScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = Math.min(minScale, maxScale);
        setScale(currentScale);
    }

    public void setStopZoom(boolean stop) {
        this.stopZoom = stop;
    }

    /** Scale, kept between the minimum and maximum scale; at 1 the picture is whole and centred. */
    public void setScale(float scale) {
        currentScale = Math.max(minScale, Math.min(maxScale, scale));
        setScaleX(currentScale);
        setScaleY(currentScale);
        if (currentScale <= 1.0f) {
            scaleOffsetX = 0;
            scaleOffsetY = 0;
        }
        applyOffsets();
    }

    /** Level n zooms to (1 + n) times, within the minimum and maximum scale. */
    public void setScaleLevel(int level) {
        setScale(1.0f + Math.max(0, level));
    }

    public void setScaleOffsetX(float offset) {
        scaleOffsetX = offset;
        applyOffsets();
    }

    public void setScaleOffsetY(float offset) {
        scaleOffsetY = offset;
        applyOffsets();
    }

    /** The offset is kept so that the zoomed picture still covers the view. */
    private void applyOffsets() {
        float maxX = getWidth() * (currentScale - 1.0f) / 2.0f;
        float maxY = getHeight() * (currentScale - 1.0f) / 2.0f;
        scaleOffsetX = Math.max(-maxX, Math.min(maxX, scaleOffsetX));
        scaleOffsetY = Math.max(-maxY, Math.min(maxY, scaleOffsetY));
        setTranslationX(scaleOffsetX);
        setTranslationY(scaleOffsetY);
    }

    public void Change_RawPicture_Size(View view, int width, int height) {
        this.rawWidth = width;
        this.rawHeight = height;
    }

    /** Back to the whole picture, with the listener dropped. */
    public void cleanUp() {
        touchListener = null;
        setScale(1.0f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchListener.onTouchDown(event.getX(), event.getY(), this, event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
