// Stand-in for the device SDK's data class TourBean (one stop of a PTZ tour).
package com.lib.sdk.bean.tour;

public class TourBean {
    public int Id;
}
