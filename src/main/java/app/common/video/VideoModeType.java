package app.common.video;

/** How a player draws its stream: the plain picture, or dewarped as a fisheye image. */
public enum VideoModeType {
    /** The plain picture, without dewarping. */
    GENERAL_VIDEO,
    /** A fisheye picture shown dewarped. */
    FISH_EYE_VIDEO
}
