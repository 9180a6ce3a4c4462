// Stand-in for the device SDK (com.lib.sdk.struct): a fixed-layout struct that app.codec.ByteCodec
// packs by reflection; the "st_N_" fields are its layout, in the order of their names.
package com.lib.sdk.struct;

/** Lens of a stream the app dewarps itself (st_1_lensType: 1, 2 = 360, 3, 6 = 180 ...). */
public class SDK_FishEyeFrameSW extends SDK_FishEyeFrame {
    public byte st_0_version;
    public byte st_1_lensType;
}
