/*
 * Result record that carries a device's storage-card status together with a battery value and a
 * battery level. The getters and setters touch the fields directly.
 */
package com.xm.device.idr.entity;

public class BatteryStorageResult {
    /**
     * 设备存储卡当前的状态
     * 0 没有插卡
     * 1 存储卡存在
     * */
    public int mStorageStatus;
    //电池存储状态
    public int  mElectable;
    //电池电量等级
    public int mLevel;

    /**
     * Sets only the storage status. mElectable and mLevel stay 0 until the setters or the
     * three-argument constructor fill them.
     */
    public BatteryStorageResult(int storageStatus) {
        mStorageStatus = storageStatus;
    }

    public int getElectable() {
        return mElectable;
    }

    public int getLevel() {
        return mLevel;
    }

    public int getStorageStatus() {
        return mStorageStatus;
    }

    public void setElectable(int electable) {
        this.mElectable = electable;
    }

    public void setLevel(int level) {
        this.mLevel = level;
    }

    public void setStorageStatus(int storageStatus) {
        this.mStorageStatus = storageStatus;
    }

    public BatteryStorageResult(int storageStatus, int electable, int level) {
        mStorageStatus = storageStatus;
        mElectable = electable;
        mLevel = level;
    }
}
