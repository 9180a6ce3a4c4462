package app.media.fisheye.frame.callback;

import com.lib.sdk.struct.SDK_FishEyeFrame;

import app.media.fisheye.play.info.FishEyeFrameInfo;

/** Told of each fisheye / lens frame a lens controller receives for its device. */
public interface OnFrameDataListener {
    void onFrame(FishEyeFrameInfo info, SDK_FishEyeFrame frameData);
}
