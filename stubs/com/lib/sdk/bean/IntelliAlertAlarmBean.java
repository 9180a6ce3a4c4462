// Stand-in for the device SDK's data class IntelliAlertAlarmBean (the Alarm.IntellAlertAlarm document).
package com.lib.sdk.bean;

public class IntelliAlertAlarmBean {
    public boolean Enable;
    public int Duration;
    public AlarmInfoBean.EventHandler EventHandler;
}
