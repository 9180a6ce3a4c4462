// Stand-in for the device SDK's data class ChannelInfoBean (one channel of a device).
package com.lib.sdk.bean;

public class ChannelInfoBean {
    private int chnId;
    private int chnState;
    private String channelName;

    public int getChnId() {
        return chnId;
    }

    public void setChnId(int chnId) {
        this.chnId = chnId;
    }

    public int getChnState() {
        return chnState;
    }

    public void setChnState(int chnState) {
        this.chnState = chnState;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
}
