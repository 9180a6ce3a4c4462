// Stand-in for the device SDK (com.lib.sdk.struct): a fixed-layout struct that app.codec.ByteCodec
// packs by reflection; the "st_N_" fields are its layout, in the order of their names.
package com.lib.sdk.struct;

import java.io.Serializable;

public class SDK_ChannelNameConfigAll implements Serializable {
    public byte[][] st_0_channelTitle = new byte[32][64];

    /** Number of titles in use; comes with the answer, not with the layout. */
    public int nChnCount;
}
