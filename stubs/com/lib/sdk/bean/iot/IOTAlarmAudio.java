// Stand-in for the device SDK's data class IOTAlarmAudio (an alarm sound of an IoT event).
package com.lib.sdk.bean.iot;

public class IOTAlarmAudio {
    // The app passes this document on (to the device, a callback or a list) and reads none of its
    // members.
}
