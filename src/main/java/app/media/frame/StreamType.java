/*
 * The picture kinds a stream can carry; FrameWrapper.matchesView maps each one to the view class
 * that draws it.
 */
package app.media.frame;

/**
 * Kind of picture a stream carries, which decides the surface a play window draws it on.
 */
public enum StreamType {
    /** Not known yet: no surface is built. */
    UNSTEED,
    GENERAL_VIDEO,
    GENERAL_180VR,
    GENERAL_360VR,
    FISHEYE_180VR,
    FISHEYE_360VR,
    GENERAL_DISTORTION,
    SINGLE_PIP,
    PIP_TWO_IN_ONE
}
