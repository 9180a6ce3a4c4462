package app.main.monitor.preview.contract;

import android.graphics.Bitmap;

import com.sydevia.widget.ArrowView;

/**
 * What the panorama (PTZ overview picture) of a live view tells the screen: whether the device has
 * a panorama and its picture, the direction to turn to, and when the view goes back to its start.
 */
public interface OnPanoramaListener {
    /** supported: the device has a panorama; bitmap: its picture (null when none is stored yet). */
    void onPanoramaSupport(boolean supported, Bitmap bitmap, int width, int height);

    /** The user dragged the overview towards that direction. */
    void onArrowDirection(ArrowView.Direction direction);

    /** The overview goes back to its first view type. */
    void resetPanorama();

    /** The stored panorama picture of the device changed; a screen without the picture ignores it. */
    default void refreshPanoramaView(String deviceId) {
    }
}
