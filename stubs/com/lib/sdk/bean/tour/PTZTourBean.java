// Stand-in for the device SDK's data class PTZTourBean (a PTZ tour).
package com.lib.sdk.bean.tour;

import java.util.List;

public class PTZTourBean {
    public int Id;
    public List<TourBean> Tour;
}
