// Stand-in for the device SDK's data class SensorDevCfgList (one sensor's alarm configuration).
package com.lib.sdk.bean;

public class SensorDevCfgList {
    public String DevID;
    public ConsSensorAlarm ConsSensorAlarm;

    public static class ConsSensorAlarm {
        public AlarmInfoBean.EventHandler EventHandler;
    }
}
