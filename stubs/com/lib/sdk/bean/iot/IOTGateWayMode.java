// Stand-in for the device SDK's data class IOTGateWayMode (the gateway's current mode).
package com.lib.sdk.bean.iot;

public class IOTGateWayMode {
    private int curMode;

    public int getCurMode() {
        return curMode;
    }

    public void setCurMode(int curMode) {
        this.curMode = curMode;
    }
}
