/*
 * setImagePath decodes the file and resets the zoom to FIT_CENTER. The first gesture touch copies
 * the fitted matrix into matrix and switches to the MATRIX scale type; after that, onScale and
 * drags edit that one matrix. scale tracks the total zoom so that each pinch step can be clamped.
 */
package com.sydevia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows a picture file; with gestures on, it can be zoomed by pinching (1x to 4x) and moved by
 * dragging.
 */
public class DisplayImageView extends AppCompatImageView {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private boolean gestures;
    private boolean hasImage;
    /**
     * Total zoom relative to the fitted picture; 1 means not zoomed.
     */
    private float scale = 1f;
    private float lastX;
    private float lastY;

    public DisplayImageView(Context context) {
        this(context, null);
    }

    public DisplayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each step is clamped, then applied as a ratio to the old scale. At 3.5, a factor
                // of 1.5 gives next = 4 and factor = 4/3.5 ≈ 1.14, applied about the pinch focus.
                float next = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
                float factor = next / scale;
                scale = next;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    /** Shows the picture at path; null or an unreadable file clears the view. */
    public void setImagePath(String path) {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        hasImage = bitmap != null;
        // A new picture drops the previous zoom and returns to the fitted view.
        scale = 1f;
        matrix.reset();
        setScaleType(ScaleType.FIT_CENTER);
        setImageBitmap(bitmap);
    }

    public boolean hasImage() {
        return hasImage;
    }

    /** Turns pinch zoom and drag on or off. */
    public void setHasGestureOperate(boolean enabled) {
        this.gestures = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without gestures or a picture, the touch goes to ImageView's normal handling.
        if (!gestures || !hasImage) {
            return super.onTouchEvent(event);
        }
        // The fitted matrix is copied once, so zooming starts from what is on screen rather than
        // from the unscaled bitmap.
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging moves the picture only when it is zoomed in and no pinch is in
                // progress. lastX and lastY update either way, so a drag that follows a pinch does
                // not jump.
                if (!scaleDetector.isInProgress() && scale > 1f) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
