// Stand-in for the device SDK's data class DayLightTimeBean (the daylight saving period of a time zone).
package com.lib.sdk.bean;

public class DayLightTimeBean {
    public boolean useDLT;
    public int year;
    public int beginMonth;
    public int beginDay;
    public int endMonth;
    public int endDay;
}
