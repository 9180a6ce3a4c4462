/*
 * Bundles a device serial number and its new state with the wait before the next query.
 */
package com.xm.device.idr.entity;

/**
 * Event: a doorbell's wake state changed (state: 10000 waking, 10001 awake, 10002 waking failed,
 * 10003 asleep, 10004 cannot be woken). The device list asks the device's state again after
 * getDelayUpdateDevStateTimes milliseconds.
 */
public class IDRStateResult {

    /** Time the cloud needs to see the new state, before it is asked again. */
    private static final int DEFAULT_DELAY_MS = 2000;

    private final String sn;
    private final int state;
    /**
     * Milliseconds; it is always DEFAULT_DELAY_MS, since no constructor takes another value.
     */
    private final int delayUpdateDevStateTimes;

    public IDRStateResult(String sn, int state) {
        this.sn = sn;
        this.state = state;
        this.delayUpdateDevStateTimes = DEFAULT_DELAY_MS;
    }

    public String getSN() {
        return sn;
    }

    public int getState() {
        return state;
    }

    public int getDelayUpdateDevStateTimes() {
        return delayUpdateDevStateTimes;
    }
}
