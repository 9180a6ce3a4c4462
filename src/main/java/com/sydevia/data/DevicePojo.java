/*
 * Serializable device record with identity, network type, credentials, token, LAN address and
 * support flag. Three constructors fill different subsets of these fields and leave the rest at
 * their defaults. WIFI_NET_TYPE and BLE_NET_TYPE are the two named values for netWorkType. Fields
 * are public and also exposed through getters and setters, except ip, port and pidCode, which have
 * no accessors.
 */
package com.sydevia.data;

import java.io.Serializable;

public class DevicePojo implements Serializable {
    public String deviceId;
    public String deviceName;
    public String mac;
    public String pid;
    public int netWorkType;
    public String username;
    public String password;
    public String token;
    public int devType;
    public boolean isSupport;

    /**
     * Named values for netWorkType; the constructors accept any int without checking it.
     */
    public static final int WIFI_NET_TYPE = 1;

    public static final int BLE_NET_TYPE = 2;

    public DevicePojo() {
    }

    /**
     * Leaves credentials, token, devType, isSupport and the LAN address at their defaults (null, 0
     * or false).
     */
    public DevicePojo(String deviceId, String deviceName, String mac, String pid, int netWorkType) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.mac = mac;
        this.pid = pid;
        this.netWorkType = netWorkType;
    }

    /** A device found on the LAN: its address (ip, port) and numeric product code. */
    public DevicePojo(String deviceId, String deviceName, String mac, String pid, int netWorkType, String ip, int port, int pidCode) {
        // Chains to the five-argument constructor, so the identity fields are set before the
        // address fields are added.
        this(deviceId, deviceName, mac, pid, netWorkType);
        this.ip = ip;
        this.port = port;
        this.pidCode = pidCode;
    }

    /**
     * These fields are declared after the constructors but are still initialised before any
     * constructor body runs.
     */
    public String ip;
    public int port;
    public int pidCode;

    /**
     * Takes password before username; callers must pass arguments in this order, because both are
     * Strings and a swap would compile silently. This constructor does not set ip, port or
     * pidCode.
     */
    public DevicePojo(String deviceId, String deviceName, String mac, String pid, int netWorkType, String password, String username, int devType) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.mac = mac;
        this.pid = pid;
        this.netWorkType = netWorkType;
        this.username = username;
        this.password = password;
        this.devType = devType;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getNetWorkType() {
        return netWorkType;
    }

    public void setNetWorkType(int netWorkType) {
        this.netWorkType = netWorkType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isSupport() {
        return isSupport;
    }

    public void setSupport(boolean support) {
        isSupport = support;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
