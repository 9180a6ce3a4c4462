/*
 * Each field starts as an empty string, so none is null unless a caller assigns null.
 */
package com.sydevia.data;

/**
 * 接入第三方平台的接口  发送给H5的设备信息
 */
public class LinkThirdPlaIotDevInfo {
    public String groupId = "";
    public String roomId = "";
    public String devId = "";
    public String devName = "";
    public String devIcon = "";
    public String pid = "";
    public String u = "";
    public String p = "";
    public String adminToken = "";
    public String encryptType = "";
}
