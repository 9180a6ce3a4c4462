/*
 * Pairs a device id with the noDoorlock flag, both set only through the constructor.
 */
package com.sydevia.data.eventbusbean;

public class DoorlockUpdate {

    public String devId;
    public boolean noDoorlock;

    public DoorlockUpdate(String devId, boolean noDoorlock) {
        this.devId = devId;
        this.noDoorlock = noDoorlock;
    }
}
