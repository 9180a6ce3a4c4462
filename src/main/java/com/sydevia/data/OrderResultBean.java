/*
 * Holds one device's order result as three strings: device id, order state and classify id. It has
 * plain getters and setters, and the state is kept as text, not parsed.
 */
package com.sydevia.data;

public class OrderResultBean {

    public String devId;
    public String orderState;
    public String classifyId;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public String getClassifyId() {
        return classifyId;
    }

    public void setClassifyId(String classifyId) {
        this.classifyId = classifyId;
    }
}
