/*
 * Filled by BleManager.parseWifiConfigResult from the NUL-separated result content. Absent text
 * fields become empty strings, and devType becomes 0 when it is missing or not a number.
 */
package app.device.bean;

/**
 * What a device reports over Bluetooth once it joined the Wi-Fi: its serial, login and admin
 * token, and type.
 */
public class BleDeviceInfo {
    /**
     * The first field of the result; empty when nothing follows the status byte.
     */
    private String devId;
    private String userName;
    private String password;
    private String token;
    private int devType;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }
}
