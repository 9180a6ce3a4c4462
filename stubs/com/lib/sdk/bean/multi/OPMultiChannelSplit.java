// Stand-in for the device SDK's data class OPMultiChannelSplit (the OPMultiChannelSplit request).
package com.lib.sdk.bean.multi;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class OPMultiChannelSplit {
    private int splitWinType;
    private int channelNumber;
    private int[] splitChannel;

    public int getSplitWinType() {
        return splitWinType;
    }

    public void setSplitWinType(int splitWinType) {
        this.splitWinType = splitWinType;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    public int[] getSplitChannel() {
        return splitChannel;
    }

    public void setSplitChannel(int[] splitChannel) {
        this.splitChannel = splitChannel;
    }
}
