// Stand-in for the device SDK's data class IOTCtrlScene (the OPRemoteCtrl request for a gateway scene).
package com.lib.sdk.bean.iot;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class IOTCtrlScene {
    private String type;
    private String action;
    private int devType;
    private String devID;
    private int[] modes;
    private Object events;
    private Object smartEventHandler;
    private Object iotEventHandlers;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public String getDevID() {
        return devID;
    }

    public void setDevID(String devID) {
        this.devID = devID;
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
