// Stand-in for the device SDK's data class CameraParamExBean (the Camera.ParamEx document).
package com.lib.sdk.bean;

public class CameraParamExBean {
    public int CorridorMode;
    public int LowLuxMode;
}
