/*
 * Stand-in for the vendor UI library's panorama view (com.ui.controls.PanoramaView), which no
 * registry serves. The vendor view draws a device's 360-degree PTZ overview picture with OpenGL;
 * this one shows the picture flat in an ImageView (mirrored unless stitched left to right) and
 * reports a tap on it, as fractions of the picture's width and height, to its listener, so the
 * screen can turn the camera there.
 */
package com.ui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.mobile.main.MyApplication;

public class PanoramaView extends ImageView {
    /** File name of a device's panorama picture in its folder (MyApplication.getDevicePath). */
    private static final String PANORAMA_FILE = "panorama.jpg";

    public interface OnPanormaViewListener {
        /** A tap at (xRatio, yRatio) of the picture, each 0..1 from its left / top edge. */
        void onPanoramaTouch(String devId, float xRatio, float yRatio);
    }

    private OnPanormaViewListener listener;
    private Bitmap bitmap;
    private String imagePath;
    private String devId;
    private boolean touchEnabled;
    private boolean positiveStitching = true;
    private boolean shown;

    public PanoramaView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    public void setOnPanormaViewListener(OnPanormaViewListener listener) {
        this.listener = listener;
    }

    public void setDeviceId(String devId) {
        this.devId = devId;
    }

    /**
     * model: the vendor's projection (9: flat 360-degree strip; the stand-in always draws flat);
     * width x height: size of the picture in pixels.
     */
    public void init(int model, int width, int height) {
        setMinimumWidth(width > 0 ? Math.min(width, getResources().getDisplayMetrics().widthPixels) : 0);
    }

    /** Like init, for a picture of a VR lens group: vrType is the view type to show it in. */
    public void setup(int model, int vrType, int groupId) {
        setViewType(vrType);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Where load keeps the picture (read from there when no bitmap was given). */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setMode(int mode) {
        setViewType(mode);
    }

    /** 0: the whole strip fits the view; otherwise it fills the view's height and may be cut. */
    public void setViewType(int viewType) {
        setScaleType(viewType == 0 ? ScaleType.FIT_XY : ScaleType.CENTER_CROP);
    }

    /** Stitched left to right (true) or mirrored. */
    public void setPositiveSitching(boolean positive) {
        if (positiveStitching != positive) {
            positiveStitching = positive;
            if (bitmap != null) {
                show(bitmap);
            }
        }
    }

    public void setShowTouchFlag(boolean enabled) {
        touchEnabled = enabled;
    }

    /** Shows the given bitmap (kept at the image path), or else the picture stored there. */
    public void load() {
        if (bitmap == null && imagePath != null && new File(imagePath).isFile()) {
            setBitmap(BitmapFactory.decodeFile(imagePath));
        } else if (bitmap != null && imagePath != null) {
            save(bitmap, imagePath);
        }
        if (bitmap != null) {
            show(bitmap);
        }
    }

    /** Shows the panorama picture stored in the device's folder. */
    public void loadPanorama(String devId) {
        this.devId = devId;
        String folder = MyApplication.getDevicePath(devId);
        if (folder == null) {
            return;
        }
        File file = new File(folder, PANORAMA_FILE);
        if (file.isFile()) {
            bitmap = null;
            imagePath = file.getPath();
            load();
        }
    }

    public boolean hasImage() {
        return bitmap != null;
    }

    /** Whether a picture has been put on screen. */
    public boolean isPanoramaShown() {
        return shown;
    }

    private void show(Bitmap source) {
        Bitmap picture = source;
        if (!positiveStitching) {
            Matrix mirror = new Matrix();
            mirror.preScale(-1, 1);
            picture = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), mirror, false);
        }
        setImageBitmap(picture);
        shown = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            float x = event.getX() / getWidth();
            float y = event.getY() / getHeight();
            listener.onPanoramaTouch(devId, positiveStitching ? x : 1 - x, y);
        }
        return true;
    }

    private static void save(Bitmap bitmap, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            file.delete();
        }
    }

    /** The bitmap scaled to width x height. */
    public static Bitmap scaleBitmap(Bitmap source, int width, int height) {
        if (source == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    /** A bitmap the size of the view, for copying the view's pixels into (blank for an unsized view). */
    public static Bitmap createViewBitmap(View view) {
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
