/*
 * Callbacks a play window raises about its picture: fisheye set-up and changes, each raw frame
 * with its size, touches, and zooms. Two of them are queries rather than notices:
 * isDoubleTapEnabled answers whether a double tap zooms, and onZoom's result says whether the
 * listener handled the zoom itself.
 */
package app.main.listener;

import android.view.MotionEvent;
import android.view.View;

import com.lib.sdk.struct.SDK_FishEyeFrame;

import app.common.video.VideoPlayer;

/**
 * Told what a window's stream and picture do: fisheye parameters, the fisheye view reset or
 * switched, raw frames, touches and zooms on the picture.
 */
public interface OnMediaPlayListener {
    /** The stream's fisheye parameters (player and frame null when the view was reset). */
    void onFishEyeFrame(VideoPlayer player, SDK_FishEyeFrame frame);

    void onFishEyeReset();

    void onFishEyeChanged(boolean enable);

    void onFrameData(int width, int height, byte[] data);

    void onWindowTouch(View view, MotionEvent event);

    /** Whether a double tap on the picture zooms it. */
    boolean isDoubleTapEnabled();

    /** The picture of window index was zoomed to scale; true when handled. */
    boolean onZoom(int index, float scale);
}
