/*
 * setImagePath decodes a file into a bitmap and shows it. While gestures are on, every touch goes
 * to the scale detector, which multiplies the scale by each pinch factor and clamps it to
 * 1..MAX_SCALE. The result is applied as the view's own X and Y scale, so the whole view grows
 * rather than the drawable inside it. Turning gestures off puts the scale back to 1.
 */
package com.xm.ui.media.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows a picture file (a snapshot); with gestures on, it can be pinched to zoom (1x to 4x).
 */
public class XMVrImageView extends AppCompatImageView {

    public static final float MAX_SCALE = 4f;

    public boolean gestureOperate;
    public float scale = 1f;
    public final ScaleGestureDetector scaleDetector;

    public XMVrImageView(Context context) {
        this(context, null);
    }

    public XMVrImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XMVrImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The view's bounds follow the bitmap's aspect ratio.
        setAdjustViewBounds(true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: scale 3 and a pinch factor of 1.5 give 4.5, clamped to 4. Shrinking
                // never goes below 1.
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    public void setImagePath(String path) {
        // A null path clears the image; a file that cannot be decoded also gives null and clears
        // it.
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        setImageBitmap(bitmap);
    }

    public void setHasGestureOperate(boolean enabled) {
        this.gestureOperate = enabled;
        if (!enabled) {
            scale = 1f;
            setScaleX(1f);
            setScaleY(1f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureOperate) {
            scaleDetector.onTouchEvent(event);
            // While gestures are on, every touch is taken, so the default click handling never
            // runs.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
