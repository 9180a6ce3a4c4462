// Stand-in for the device SDK's data class IOTTimer (a gateway timer).
package com.lib.sdk.bean.iot;

public class IOTTimer {
    private String id;
    private String name;

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
