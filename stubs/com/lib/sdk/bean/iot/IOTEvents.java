// Stand-in for the device SDK's data class IOTEvents (an IoT alarm event of a gateway sub-device).
package com.lib.sdk.bean.iot;

public class IOTEvents {
    private String devName;

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }
}
