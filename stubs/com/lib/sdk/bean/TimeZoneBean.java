// Stand-in for the device SDK's data class TimeZoneBean (the System.TimeZone document).
package com.lib.sdk.bean;

public class TimeZoneBean {
    public int timeMin;
    public int FirstUserTimeZone;
}
