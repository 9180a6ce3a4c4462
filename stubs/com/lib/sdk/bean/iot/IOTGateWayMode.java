// Stand-in for the device SDK's data class IOTGateWayMode (the gateway's current mode).
package com.lib.sdk.bean.iot;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class IOTGateWayMode {
    private int curMode;

    public int getCurMode() {
        return curMode;
    }

    public void setCurMode(int curMode) {
        this.curMode = curMode;
    }
}
