// Stand-in for the device SDK's data class IOTGateWayScene (a scene, timer or gateway entry of a gateway's scene list).
package com.lib.sdk.bean.iot;

public class IOTGateWayScene {
    private String devID;
    private int devType;
    private int[] modes;
    private Object events;
    private Object smartEventHandler;
    private Object iotEventHandlers;

    public String getDevID() {
        return devID;
    }

    public void setDevID(String devID) {
        this.devID = devID;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public int[] getModes() {
        return modes;
    }

    public void setModes(int[] modes) {
        this.modes = modes;
    }

    public Object getEvents() {
        return events;
    }

    public void setEvents(Object events) {
        this.events = events;
    }

    public Object getSmartEventHandler() {
        return smartEventHandler;
    }

    public void setSmartEventHandler(Object smartEventHandler) {
        this.smartEventHandler = smartEventHandler;
    }

    public Object getIotEventHandlers() {
        return iotEventHandlers;
    }

    public void setIotEventHandlers(Object iotEventHandlers) {
        this.iotEventHandlers = iotEventHandlers;
    }
}
