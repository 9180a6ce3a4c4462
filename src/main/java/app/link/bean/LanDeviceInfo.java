/*
 * Holds one LAN search answer as an immutable value: all fields are set in the constructor and
 * only read through getters.
 */
package app.link.bean;

/**
 * A device that answered the LAN search: serial, name, address and product.
 */
public class LanDeviceInfo {
    private final String sn;
    private final String deviceName;
    private final String mac;
    private final String pid;
    /**
     * The numeric product code, kept alongside the textual pid.
     */
    private final int pidCode;
    private final String ip;
    private final int port;

    public LanDeviceInfo(String sn, String deviceName, String mac, String pid, int pidCode, String ip, int port) {
        this.sn = sn;
        this.deviceName = deviceName;
        this.mac = mac;
        this.pid = pid;
        this.pidCode = pidCode;
        this.ip = ip;
        this.port = port;
    }

    public String getSn() {
        return sn;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getMac() {
        return mac;
    }

    /** Product id as text; empty when the device announces only the numeric code. */
    public String getPid() {
        return pid;
    }

    public int getPidCode() {
        return pidCode;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        // Omits the MAC and the textual pid, and joins address and port as "ip:port".
        return "LanDeviceInfo{sn=" + sn + ", name=" + deviceName + ", ip=" + ip + ":" + port + ", pidCode=" + pidCode + "}";
    }
}
