// Stand-in for the device SDK's data class IOTGateWay (a sub-device paired to a gateway).
package com.lib.sdk.bean.iot;

public class IOTGateWay {
    private String devID;
    private String name;
    private Object conType;
    private Object manu;
    private Object mainType;
    private Object subType;
    private Object model;

    public String getDevID() {
        return devID;
    }

    public void setDevID(String devID) {
        this.devID = devID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getConType() {
        return conType;
    }

    public void setConType(Object conType) {
        this.conType = conType;
    }

    public Object getManu() {
        return manu;
    }

    public void setManu(Object manu) {
        this.manu = manu;
    }

    public Object getMainType() {
        return mainType;
    }

    public void setMainType(Object mainType) {
        this.mainType = mainType;
    }

    public Object getSubType() {
        return subType;
    }

    public void setSubType(Object subType) {
        this.subType = subType;
    }

    public Object getModel() {
        return model;
    }

    public void setModel(Object model) {
        this.model = model;
    }
}
