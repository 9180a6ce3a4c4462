// Stand-in for the device SDK (com.lib.DevSDK): the default bit rate of an encode setting,
// computed from the picture size, frame rate, quality and codec.
package com.lib;

import com.lib.sdk.entity.ResolutionInfo;

public class DevSDK {

    /**
     * kbit/s for the resolution index, quality (1 worst .. 6 best), frame rate; codec 7 (H.265)
     * needs about half of H.264. gop, norm and device type do not change it.
     */
    public static int GetDefaultBitRate(int codec, int resolution, int quality, int gop, int fps, int norm, int devType) {
        int[] size = ResolutionInfo.GetSize(resolution);
        if (size == null || fps <= 0) {
            return 0;
        }
        double pixelsPerSecond = (double) size[0] * size[1] * fps;
        double bitsPerPixel = 0.04 + 0.02 * Math.max(1, Math.min(6, quality));
        double kbps = pixelsPerSecond * bitsPerPixel / 1000.0 / 4.0;
        if (codec == 7) {
            kbps /= 2;
        }
        return (int) Math.round(kbps);
    }
}
