// Stand-in for the device SDK's data class ConsumerSensorAlarm (the sensor alarm list of a consumer device).
package com.lib.sdk.bean;

import java.util.List;

public class ConsumerSensorAlarm {
    public List<SensorDevCfgList> SensorDevCfgList;
}
