/*
 * Row object for the CALL_RECORD table. It holds a device serial, an alarm ID used as the row key,
 * an answered flag, a time text and a user name. CallRecordDao copies these fields to and from the
 * database columns.
 */
package com.xm.device.idr.entity;

/**
 * Entity mapped to table "CALL_RECORD".
 */
public class CallRecord {

    public String devSN;
    /**
     * Boxed so it can be null. The DAO treats null as "no key yet" and lets the database assign
     * one on insert.
     */
    public Long alarmID;
    public boolean isAnswered;
    public String time;
    public String userName;

    public CallRecord() {
    }

    public CallRecord(String devSN, Long alarmID, boolean isAnswered, String time, String userName) {
        this.devSN = devSN;
        this.alarmID = alarmID;
        this.isAnswered = isAnswered;
        this.time = time;
        this.userName = userName;
    }

    public Long getAlarmID() {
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

    /**
     * Primitive overload. The DAO picks it when it writes the new row ID back as a long after an
     * insert.
     */
    public void setAlarmID(long alarmID) {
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

    public void setAlarmID(Long alarmID) {
        this.alarmID = alarmID;
    }
}
