/*
 * Holds a single device id, set once by the constructor, as the event payload.
 */
package com.sydevia.data.eventbusbean;

public class CloudStateUpdate {

    public String devId;

    public CloudStateUpdate(String devId) {
        this.devId = devId;
    }
}
