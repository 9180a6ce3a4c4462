// Stand-in for the device SDK's data class FishLensParam (the fish-eye lens parameters).
package com.lib.sdk.bean;

public class FishLensParam {
    private String pcMac;

    public String getPCMac() {
        return pcMac;
    }

    public void setPCMac(String pcMac) {
        this.pcMac = pcMac;
    }
}
