// Stand-in for the device SDK's data class SimplifyEncodeBean (one entry of the Simplify.Encode document).
package com.lib.sdk.bean;

public class SimplifyEncodeBean {
    /** Main (recorded) stream and extra (sub) stream settings. */
    public Format MainFormat;
    public Format ExtraFormat;

    public static class Format {
        public boolean AudioEnable;
        public boolean VideoEnable;
        public Video Video;
    }

    public static class Video {
        public String Compression;
        public int FPS;
        public int GOP;
        public int Quality;
        public String Resolution;
        public int BitRate;
        public String BitRateControl;
    }
}
