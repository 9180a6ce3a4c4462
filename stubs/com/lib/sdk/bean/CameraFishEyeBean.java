// Stand-in for the device SDK's data class CameraFishEyeBean (the Camera.FishEye document).
package com.lib.sdk.bean;

public class CameraFishEyeBean {
    public int Secene;
}
