// Stand-in for the device SDK's data class CameraVersionInfoBean (a channel camera's version information).
package com.lib.sdk.bean;

public class CameraVersionInfoBean {
    private String buildTime;
    private String deviceRunTime;
    private String hardWare;
    private String serialNo;
    private String softWareVersion;

    public String getBuildTime() {
        return buildTime;
    }

    public void setBuildTime(String buildTime) {
        this.buildTime = buildTime;
    }

    public String getDeviceRunTime() {
        return deviceRunTime;
    }

    public void setDeviceRunTime(String deviceRunTime) {
        this.deviceRunTime = deviceRunTime;
    }

    public String getHardWare() {
        return hardWare;
    }

    public void setHardWare(String hardWare) {
        this.hardWare = hardWare;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getSoftWareVersion() {
        return softWareVersion;
    }

    public void setSoftWareVersion(String softWareVersion) {
        this.softWareVersion = softWareVersion;
    }
}
