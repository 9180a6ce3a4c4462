// Stand-in for the device SDK (com.lib.sdk.struct): a fixed-layout struct that app.codec.ByteCodec
// packs by reflection; the "st_N_" fields are its layout, in the order of their names.
package com.lib.sdk.struct;

public class CONFIG_IPAddress {
    public byte[] st_0_ip = new byte[4];

    /** Dotted form "a.b.c.d". */
    public String getIp() {
        return (st_0_ip[0] & 0xFF) + "." + (st_0_ip[1] & 0xFF) + "." + (st_0_ip[2] & 0xFF) + "." + (st_0_ip[3] & 0xFF);
    }

    public void setIp(String ip) {
        String[] parts = ip.split("\\.");
        for (int i = 0; i < 4 && i < parts.length; i++) {
            st_0_ip[i] = (byte) Integer.parseInt(parts[i].trim());
        }
    }
}
