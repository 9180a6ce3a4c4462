/*
 * Has a no-argument constructor and a setter, so a JSON parser can fill type from the page's
 * request.
 */
package com.sydevia.data.h5;

/**
 * A coin task the page asks the app to start (XmAppJsSDK.toDoCoinTask): its type is one of the
 * TaskEnum codes.
 */
public class ToDoCoinTaskBean {
    public int type;

    public ToDoCoinTaskBean() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
