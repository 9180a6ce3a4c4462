// Stand-in for the device SDK's data class PresetBean (a PTZ preset).
package com.lib.sdk.bean.preset;

import java.io.Serializable;

public class PresetBean implements Serializable {
    public int presetId;
    public String name;
    public String linkedSensor;
}
