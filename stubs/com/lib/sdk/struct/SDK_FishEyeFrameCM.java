// Stand-in for the device SDK (com.lib.sdk.struct): a fixed-layout struct that app.codec.ByteCodec
// packs by reflection; the "st_N_" fields are its layout, in the order of their names.
package com.lib.sdk.struct;

/** Distortion correction of a stream. */
public class SDK_FishEyeFrameCM extends SDK_FishEyeFrame {
    public byte st_0_version;
}
