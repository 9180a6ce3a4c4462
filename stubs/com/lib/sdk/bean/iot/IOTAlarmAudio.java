// Stand-in for the device SDK's data class IOTAlarmAudio (an alarm sound of an IoT event).
package com.lib.sdk.bean.iot;

public class IOTAlarmAudio {
    // The sound's name as the event's sound list shows it.
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
