/*
 * Supplies ConfigSwitchActivity with the config name, the field inside it, and the translation key
 * of the title.
 */
package com.sydevia.devset.smartdevice.view;

import com.sydevia.devset.ConfigSwitchActivity;

/**
 * Whether an alarm of a paired smart sensor (door contact, remote ...) sets off the camera's own
 * alarm (Alarm.ConsSensorAlarmLink), for devices with the sensor alarm link abilities.
 */
public class SmartDeviceAlarmActivity extends ConfigSwitchActivity {

    @Override
    protected String configName() {
        return "Alarm.ConsSensorAlarmLink";
    }

    @Override
    protected String fieldName() {
        return "Enable";
    }

    @Override
    protected String titleKey() {
        return "TR_Smart_Device_Alarm";
    }
}
