// Stand-in for the device SDK's data class AVEncMultiChannelEncode (the AVEnc.MultiChannelEncode document).
package com.lib.sdk.bean.multi;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class AVEncMultiChannelEncode {
    private Video video;

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    @JSONType(naming = PropertyNamingStrategy.PascalCase)
    public static class Video {
        private String compression;
        private String resolution;
        private int quality;
        private int gop;
        private int fps;
        private int bitRate;

        public String getCompression() {
            return compression;
        }

        public void setCompression(String compression) {
            this.compression = compression;
        }

        public String getResolution() {
            return resolution;
        }

        public void setResolution(String resolution) {
            this.resolution = resolution;
        }

        public int getQuality() {
            return quality;
        }

        public void setQuality(int quality) {
            this.quality = quality;
        }

        public int getGOP() {
            return gop;
        }

        public void setGOP(int gop) {
            this.gop = gop;
        }

        public int getFPS() {
            return fps;
        }

        public void setFPS(int fps) {
            this.fps = fps;
        }

        public int getBitRate() {
            return bitRate;
        }

        public void setBitRate(int bitRate) {
            this.bitRate = bitRate;
        }
    }
}
