// Stand-in for the device SDK's data class EncodeCapabilityBean (the EncodeCapability document).
package com.lib.sdk.bean;

public class EncodeCapabilityBean {
    public String[] MaxEncodePowerPerChannel;
}
