package app.media.fisheye.play.info;

/**
 * What kind of fisheye / lens frame a lens controller received: 0 a fisheye
 * correction frame (SDK_FishEyeFrameSW / HW), 1 the lens parameters of a multi-lens camera
 * (MultiLensParam).
 */
public class FishEyeFrameInfo {
    public static final int TYPE_FISHEYE = 0;
    public static final int TYPE_MULTI_LENS = 1;

    private final int type;

    public FishEyeFrameInfo(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
