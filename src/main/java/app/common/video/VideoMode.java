package app.common.video;

/** The drawing mode a player is given (see VideoModeType). */
public class VideoMode {

    private final VideoModeType type;

    public VideoMode(VideoModeType type) {
        this.type = type;
    }

    public VideoModeType getType() {
        return type;
    }

    /** Whether the stream is drawn dewarped. */
    public boolean isFishEye() {
        return type == VideoModeType.FISH_EYE_VIDEO;
    }
}
