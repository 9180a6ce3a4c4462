// Stand-in for the device SDK's data class OPConsumerProCmdBean (the OPConsumerProCmd request).
package com.lib.sdk.bean.smartdevice;

import com.lib.sdk.bean.SensorDevCfgList;

public class OPConsumerProCmdBean {
    public String Cmd;
    public String Arg1;
    public SensorDevCfgList.ConsSensorAlarm ConsSensorAlarm;
}
