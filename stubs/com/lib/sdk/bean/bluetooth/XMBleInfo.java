// Stand-in for the device SDK's data class XMBleInfo (a device found by a Bluetooth scan).
package com.lib.sdk.bean.bluetooth;

public class XMBleInfo {
    private String name;
    private String mac;
    private String productId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
