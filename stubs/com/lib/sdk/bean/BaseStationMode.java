// Stand-in for the device SDK's data class BaseStationMode (the base station's working mode).
package com.lib.sdk.bean;

public class BaseStationMode {
    private int baseStaMode;

    public int getBaseStaMode() {
        return baseStaMode;
    }

    public void setBaseStaMode(int baseStaMode) {
        this.baseStaMode = baseStaMode;
    }
}
