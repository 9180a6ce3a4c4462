// Stand-in for the device SDK's data class VideoWidgetBean (the AVEnc.VideoWidget document).
package com.lib.sdk.bean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class VideoWidgetBean {
    private ChannelTitle channelTitle;
    public TitleAttribute channelTitleAttribute;
    public TitleAttribute timeTitleAttribute;

    public ChannelTitle getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(ChannelTitle channelTitle) {
        this.channelTitle = channelTitle;
    }

    /** How a title is laid over the video. */
    @JSONType(naming = PropertyNamingStrategy.PascalCase)
    public static class TitleAttribute {
        public Boolean encodeBlend;
    }

    @JSONType(naming = PropertyNamingStrategy.PascalCase)
    public static class ChannelTitle {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
