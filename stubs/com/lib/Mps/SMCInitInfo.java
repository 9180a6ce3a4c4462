// Stand-in for the device SDK (com.lib.Mps): the alarm-push client's start parameters, a
// fixed-layout struct that app.codec.ByteCodec packs by reflection.
package com.lib.Mps;

public class SMCInitInfo {
    public byte[] st_0_user = new byte[512];
    public byte[] st_1_password = new byte[512];
    public byte[] st_2_token = new byte[256];
}
