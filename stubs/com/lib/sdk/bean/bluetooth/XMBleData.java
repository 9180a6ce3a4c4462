// Stand-in for the device SDK's data class XMBleData (a data frame received from a Bluetooth device).
package com.lib.sdk.bean.bluetooth;

public class XMBleData {
    private int funId;
    private int cmdId;
    private String contentDataHexString;

    public int getFunId() {
        return funId;
    }

    public void setFunId(int funId) {
        this.funId = funId;
    }

    public int getCmdId() {
        return cmdId;
    }

    public void setCmdId(int cmdId) {
        this.cmdId = cmdId;
    }

    public String getContentDataHexString() {
        return contentDataHexString;
    }

    public void setContentDataHexString(String contentDataHexString) {
        this.contentDataHexString = contentDataHexString;
    }
}
