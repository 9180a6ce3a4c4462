/*
 * Describes how a stream's picture must be drawn and checks whether an existing play surface fits
 * it. The SDK-frame constructor picks the StreamType from the frame's class. For software-dewarp
 * frames it reads the lens byte through getStreamType, and the circle fields stay 0 for callers to
 * fill in. matchesView maps the type to the view class that can draw it. equals and hashCode
 * compare every field, so two set-ups are equal only when nothing differs.
 */
package app.media.frame;

import android.view.SurfaceView;

import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameCM;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.vatics.dewarp.GL2JNIView;
import com.video.opengl.GLSurfaceView20;
import com.xmgl.vrsoft.VRSoftGLView;

import java.util.Objects;

/**
 * The picture set-up of a stream (its StreamType and, when the frame gives them, the fisheye
 * circle's centre, radius and image size) that a play window builds its surface from.
 */
public class FrameWrapper {

    public StreamType streamType;
    public boolean supportVRFollow;
    public int centerX;
    public int centerY;
    public int radius;
    public int imageWidth;
    public int imageHeight;

    public FrameWrapper(StreamType streamType) {
        this.streamType = streamType;
    }

    /** The set-up a fisheye frame of the SDK asks for. */
    public FrameWrapper(SDK_FishEyeFrame frame) {
        // Only the software-dewarp frame carries a lens type. For example, st_1_lensType 6 gives
        // GENERAL_180VR, and an unlisted value such as 5 gives GENERAL_VIDEO.
        if (frame instanceof SDK_FishEyeFrameSW) {
            streamType = getStreamType(((SDK_FishEyeFrameSW) frame).st_1_lensType);
        } else if (frame instanceof SDK_FishEyeFrameCM) {
            streamType = StreamType.GENERAL_DISTORTION;
        } else {
            // The device dewarps the picture itself (or there is no frame): a plain video surface.
            streamType = StreamType.GENERAL_VIDEO;
        }
    }

    /** Lens type of a software-dewarp frame: 1 and 2 are 360 degree lenses, 3 and 6 are 180. */
    public static StreamType getStreamType(byte lensType) {
        switch (lensType) {
            case 1:
            case 2:
                return StreamType.GENERAL_360VR;
            case 3:
            case 6:
                return StreamType.GENERAL_180VR;
            default:
                return StreamType.GENERAL_VIDEO;
        }
    }

    /**
     * The circle counts as usable only when radius, width and height are all positive; the centre
     * may be 0. A wrapper built from an SDK frame answers false until those fields are set.
     */
    public boolean hasFecParams() {
        return radius > 0 && imageWidth > 0 && imageHeight > 0;
    }

    /** Whether view is the kind of surface a play window builds for this stream type. */
    public boolean matchesView(SurfaceView view) {
        // With no view, only UNSTEED matches, since no surface is built for it. UNSTEED also
        // accepts any existing view.
        if (view == null) {
            return streamType == StreamType.UNSTEED;
        }
        switch (streamType) {
            case UNSTEED:
                return true;
            case GENERAL_VIDEO:
                return view instanceof GLSurfaceView20;
            case GENERAL_180VR:
            case GENERAL_360VR:
                return view instanceof VRSoftGLView || view instanceof GL2JNIView;
            case GENERAL_DISTORTION:
            case SINGLE_PIP:
            case PIP_TWO_IN_ONE:
                return view instanceof VRSoftGLView;
            // Reached by FISHEYE_180VR and FISHEYE_360VR, which need GL2JNIView.
            default:
                return view instanceof GL2JNIView;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FrameWrapper)) {
            return false;
        }
        FrameWrapper f = (FrameWrapper) o;
        return streamType == f.streamType && supportVRFollow == f.supportVRFollow && centerX == f.centerX
                && centerY == f.centerY && radius == f.radius && imageWidth == f.imageWidth && imageHeight == f.imageHeight;
    }

    @Override
    public int hashCode() {
        return Objects.hash(streamType, supportVRFollow, centerX, centerY, radius, imageWidth, imageHeight);
    }
}
