// Stand-in for the device SDK (com.lib.sdk.struct): a fixed-layout struct that app.codec.ByteCodec
// packs by reflection; the "st_N_" fields are its layout, in the order of their names.
package com.lib.sdk.struct;

public class H264_DVR_FINDINFO {
    public int st_0_nChannelN0;
    public int st_1_nFileType;
    public H264_DVR_TIME st_2_startTime = new H264_DVR_TIME();
    public H264_DVR_TIME st_3_endTime = new H264_DVR_TIME();
    public int st_6_StreamType;
}
