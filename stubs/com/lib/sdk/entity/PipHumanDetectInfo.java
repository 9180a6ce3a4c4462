// Stand-in for the device SDK (com.lib.sdk.entity): the box around a person that a stream's frame
// information carries, read from the frame data (an 8-byte header, then four little-endian ints:
// left, top, right, bottom).
package com.lib.sdk.entity;

import android.graphics.Point;

public class PipHumanDetectInfo {
    public Point[] points = new Point[]{new Point(), new Point()};

    private static int readInt(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
    }

    public void parseInfo(byte[] data) {
        if (data == null || data.length < 8 + 16) {
            return;
        }
        points[0] = new Point(readInt(data, 8), readInt(data, 12));
        points[1] = new Point(readInt(data, 16), readInt(data, 20));
    }
}
