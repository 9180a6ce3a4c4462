/*
 * A plain holder of three text fields that ShowAlarmNotificationInfoDao maps to and from table
 * rows.
 */
package com.xm.device.idr.entity;

/**
 * Entity mapped to table "SHOW_ALARM_NOTIFICATION_INFO": an alarm of a device whose notification
 * was shown, keyed by the alarm id.
 */
public class ShowAlarmNotificationInfo {

    /**
     * Primary key of the row; the DAO treats an entity with a null id as having no key.
     */
    public String alarmID;
    public String devSN;
    public String time;

    public ShowAlarmNotificationInfo() {
    }

    /**
     * The DAO builds entities through this constructor when it reads rows.
     */
    public ShowAlarmNotificationInfo(String alarmID, String devSN, String time) {
        this.alarmID = alarmID;
        this.devSN = devSN;
        this.time = time;
    }

    public String getAlarmID() {
        return alarmID;
    }

    public void setAlarmID(String alarmID) {
        this.alarmID = alarmID;
    }

    public String getDevSN() {
        return devSN;
    }

    public void setDevSN(String devSN) {
        this.devSN = devSN;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
