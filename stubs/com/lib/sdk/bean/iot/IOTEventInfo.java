// Stand-in for the device SDK's data class IOTEventInfo (an IoT event type a scene can react to).
package com.lib.sdk.bean.iot;

import java.util.List;

public class IOTEventInfo {
    private String code;
    private String name;
    private List<IOTAlarmAudio> audioList;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<IOTAlarmAudio> getAudioList() {
        return audioList;
    }

    public void setAudioList(List<IOTAlarmAudio> audioList) {
        this.audioList = audioList;
    }
}
