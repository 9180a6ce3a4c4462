// Stand-in for the device SDK's data class OPCompressPicBean (the OPCompressPic request).
package com.lib.sdk.bean;

public class OPCompressPicBean {
    public int Width;
    public int Height;
    public String PicName;
}
