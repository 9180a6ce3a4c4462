// Stand-in for the device SDK (com.lib.sdk.struct): a fixed-layout struct that app.codec.ByteCodec
// packs by reflection; the "st_N_" fields are its layout, in the order of their names.
package com.lib.sdk.struct;

public class SDK_TitleDot {
    public short st_0_width;
    public short st_1_height;
    public byte[] st_3_pDotBuf;

    /** One byte per pixel of a width x height caption. */
    public SDK_TitleDot(int width, int height) {
        st_0_width = (short) width;
        st_1_height = (short) height;
        st_3_pDotBuf = new byte[Math.max(0, width) * Math.max(0, height)];
    }
}
