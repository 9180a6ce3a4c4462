// Stand-in for the device SDK (com.lib.Mps): an alarm search request, a fixed-layout struct that
// app.codec.ByteCodec packs by reflection.
package com.lib.Mps;

import com.lib.sdk.struct.SDK_SYSTEM_TIME;

public class XPMS_SEARCH_ALARMINFO_REQ {
    public byte[] st_00_Uuid = new byte[64];
    public SDK_SYSTEM_TIME st_02_StarTime = new SDK_SYSTEM_TIME();
    public SDK_SYSTEM_TIME st_03_EndTime = new SDK_SYSTEM_TIME();
    /** Channel to search, -1 for all. */
    public int st_04_Channel;
    /** Most alarms to answer, 0 for all. */
    public int st_06_Number;
}
