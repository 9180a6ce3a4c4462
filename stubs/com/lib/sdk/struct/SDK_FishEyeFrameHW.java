// Stand-in for the device SDK (com.lib.sdk.struct): a fixed-layout struct that app.codec.ByteCodec
// packs by reflection; the "st_N_" fields are its layout, in the order of their names.
package com.lib.sdk.struct;

/** Lens of a stream the device dewarps. */
public class SDK_FishEyeFrameHW extends SDK_FishEyeFrame {
    public byte st_0_version;
}
