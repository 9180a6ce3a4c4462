// Stand-in for the device SDK's data class CameraParamBean (the Camera.Param document).
package com.lib.sdk.bean;

public class CameraParamBean {
    public String DayNightColor;
    public int DncThr;
    public int IrcutSwap;
    public String PictureFlip;
    public String PictureMirror;
    public String RejectFlicker;
    public String Style;
}
