/*
 * Carries only the calling device's serial number, fixed at construction and read back through
 * getSN.
 */
package com.xm.device.idr.entity;

/**
 * Event: a doorbell is calling (someone pressed it); the device list makes it the current device.
 */
public class IDRReceiverCall {

    private final String sn;

    public IDRReceiverCall(String sn) {
        this.sn = sn;
    }

    public String getSN() {
        return sn;
    }
}
