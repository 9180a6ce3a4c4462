// Stand-in for the device SDK's data class ChannelHumanRuleLimitBean (a channel's human detection rule limits).
package com.lib.sdk.bean;

public class ChannelHumanRuleLimitBean {
    private boolean showTrack;

    public boolean isShowTrack() {
        return showTrack;
    }

    public void setShowTrack(boolean showTrack) {
        this.showTrack = showTrack;
    }
}
