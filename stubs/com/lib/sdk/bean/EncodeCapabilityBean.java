// Stand-in for the device SDK's data class EncodeCapabilityBean (the EncodeCapability document).
package com.lib.sdk.bean;

public class EncodeCapabilityBean {
    public String[] MaxEncodePowerPerChannel;
    /** Pixels per second the device can encode in all (width x height x fps). */
    public int MaxEncodePower;
}
