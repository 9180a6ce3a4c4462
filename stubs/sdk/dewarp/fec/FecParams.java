// Stand-in for the media SDK's fisheye correction (FEC) parameters handed to its dewarping views.
package sdk.dewarp.fec;

/**
 * Where the round fisheye picture lies in the frame: its centre, its radius and the size of the
 * frame it was measured in, all in pixels.
 */
public class FecParams {
    public final int centerX;
    public final int centerY;
    public final int radius;
    public final int imageWidth;
    public final int imageHeight;

    public FecParams(int centerX, int centerY, int radius, int imageWidth, int imageHeight) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }
}
