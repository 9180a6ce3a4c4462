/*
 * Subclasses extend it to react to BleManager's reports. Calling super keeps the getters current,
 * so a caller can also poll the latest results.
 */
package app.device.ble;

import com.lib.sdk.bean.bluetooth.XMBleData;

/**
 * Results of Bluetooth operations on one device: connection (0 connected), frames received, and
 * the sending of the Wi-Fi settings (0 written). The base keeps the last codes; subclasses add
 * their handling and call super.
 */
public abstract class BleCallback {

    /**
     * -1 until a result arrives, which is the same number as BleManager.ERR_NO_ADAPTER, so -1
     * alone does not tell these two apart.
     */
    private int lastConnectCode = -1;
    private int lastSendCode = -1;
    private XMBleData lastData;

    public void onConnectResult(int code) {
        lastConnectCode = code;
    }

    public void onDataReceived(String mac, XMBleData data, int error) {
        lastData = data;
    }

    public void onWifiConfigSent(int code) {
        lastSendCode = code;
    }

    public int getLastConnectCode() {
        return lastConnectCode;
    }

    public int getLastSendCode() {
        return lastSendCode;
    }

    public XMBleData getLastData() {
        return lastData;
    }
}
