// Stand-in for the device SDK (com.lib.sdk.struct): a fixed-layout struct that app.codec.ByteCodec
// packs by reflection; the "st_N_" fields are its layout, in the order of their names.
package com.lib.sdk.struct;

/** Multi-lens (zoom) state: sensors of the main and extra lens, the stream scaled, the zoom. */
public class MultiLensParam extends SDK_FishEyeFrame {
    public byte st_0_version;
    public byte st_1_sensorMain;
    public byte st_2_sensorExtra;
    public int st_3_scaleStream;
    public float st_4_times;
}
