// Stand-in for the device SDK's data class SmartEventHandler (what a scene does on an event).
package com.lib.sdk.bean.iot;

public class SmartEventHandler {
    private String events;
    private boolean enable;
    private String recordMask;

    public String getEvents() {
        return events;
    }

    public void setEvents(String events) {
        this.events = events;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getRecordMask() {
        return recordMask;
    }

    public void setRecordMask(String recordMask) {
        this.recordMask = recordMask;
    }
}
