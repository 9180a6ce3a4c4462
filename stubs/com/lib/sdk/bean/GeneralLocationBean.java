// Stand-in for the device SDK's data class GeneralLocationBean (the General.Location document).
package com.lib.sdk.bean;

public class GeneralLocationBean {
    public String VideoFormat;
}
