// Stand-in for the device SDK's data class NetWorkWiFiBean (the Wi-Fi network a device is joined to).
package com.lib.sdk.bean;

public class NetWorkWiFiBean {
    private String ssid;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
