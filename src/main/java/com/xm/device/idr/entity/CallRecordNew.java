/*
 * Row object for the CALL_RECORD_NEW table. It has the same five fields as CallRecord, except that
 * the alarm ID is text. CallRecordNewDao maps it to and from the table's columns.
 */
package com.xm.device.idr.entity;

/**
 * Entity mapped to table "CALL_RECORD_NEW".
 */
public class CallRecordNew {

    public String devSN;
    /**
     * Serves as the table's primary key. That column is NOT NULL, so the value must be set before
     * the entity is inserted.
     */
    public String alarmID;
    public boolean isAnswered;
    public String time;
    public String userName;

    public CallRecordNew() {
    }

    public CallRecordNew(String devSN, String alarmID, boolean isAnswered, String time, String userName) {
        this.devSN = devSN;
        this.alarmID = alarmID;
        this.isAnswered = isAnswered;
        this.time = time;
        this.userName = userName;
    }

    public String getAlarmID() {
        return alarmID;
    }

    public String getDevSN() {
        return devSN;
    }

    public boolean getIsAnswered() {
        return isAnswered;
    }

    public String getTime() {
        return time;
    }

    public String getUserName() {
        return userName;
    }

    public void setAlarmID(String alarmID) {
        this.alarmID = alarmID;
    }

    public void setDevSN(String devSN) {
        this.devSN = devSN;
    }

    public void setIsAnswered(boolean isAnswered) {
        this.isAnswered = isAnswered;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
