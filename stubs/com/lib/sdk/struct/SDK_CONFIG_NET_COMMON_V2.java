// Stand-in for the device SDK (com.lib.sdk.struct): a fixed-layout struct that app.codec.ByteCodec
// packs by reflection; the "st_N_" fields are its layout, in the order of their names.
package com.lib.sdk.struct;

public class SDK_CONFIG_NET_COMMON_V2 {
    public byte[] st_00_HostName = new byte[64];
    public CONFIG_IPAddress st_01_HostIP = new CONFIG_IPAddress();
    public int st_05_TCPPort;
    public byte[] st_14_sSn = new byte[64];
    public int st_15_DeviceType;
}
