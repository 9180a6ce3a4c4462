// Stand-in for the device SDK (com.lib.decoder): the choice between hardware and software video
// decoding. The stand-in decodes nothing; it keeps the choice.
package com.lib.decoder;

public class DecoderManaer {

    private static volatile boolean hardDecode;

    public static void SetEnableHDec(boolean enable) {
        hardDecode = enable;
    }
}
