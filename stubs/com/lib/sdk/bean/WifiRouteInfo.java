// Stand-in for the device SDK's data class WifiRouteInfo (the WifiRouteInfo document).
package com.lib.sdk.bean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class WifiRouteInfo {
    private boolean wlanStatus;
    private boolean eth0Status;
    private int signalLevel;

    public boolean isWlanStatus() {
        return wlanStatus;
    }

    public void setWlanStatus(boolean wlanStatus) {
        this.wlanStatus = wlanStatus;
    }

    public boolean isEth0Status() {
        return eth0Status;
    }

    public void setEth0Status(boolean eth0Status) {
        this.eth0Status = eth0Status;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }
}
