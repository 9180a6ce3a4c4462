// Stand-in for the device SDK (com.lib.sdk.struct): a fixed-layout struct that app.codec.ByteCodec
// packs by reflection; the "st_N_" fields are its layout, in the order of their names.
package com.lib.sdk.struct;

/** Base of the lens descriptions a stream or a snapshot carries. */
public class SDK_FishEyeFrame {
}
