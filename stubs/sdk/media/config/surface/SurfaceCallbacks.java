// Stand-in for the media SDK's surface callbacks that its video windows attach to each surface.
package sdk.media.config.surface;

import android.util.Log;
import android.view.SurfaceHolder;

/**
 * Follows one video surface: whether it exists and its size, logged as it changes.
 */
public class SurfaceCallbacks implements SurfaceHolder.Callback {
    private static final String TAG = "SurfaceCallbacks";

    public boolean valid;
    public int width;
    public int height;

    public static SurfaceCallbacks create() {
        return new SurfaceCallbacks();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        valid = true;
        Log.d(TAG, "surface created");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.width = width;
        this.height = height;
        Log.d(TAG, "surface " + width + "x" + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        valid = false;
        Log.d(TAG, "surface destroyed");
    }
}
