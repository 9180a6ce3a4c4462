// Stand-in for the device SDK's data class RecordParamBean (one channel's entry of the Record document).
package com.lib.sdk.bean;

public class RecordParamBean {
    public String RecordMode;
    public int PacketLength;
    public String[][] Mask;
    public String[][] TimeSection;
}
