// Stand-in for the device SDK's data class VoiceTipBean (one alarm voice of the device).
package com.lib.sdk.bean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

import java.io.Serializable;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class VoiceTipBean implements Serializable {
    private int voiceEnum;
    private String voiceText;

    public int getVoiceEnum() {
        return voiceEnum;
    }

    public void setVoiceEnum(int voiceEnum) {
        this.voiceEnum = voiceEnum;
    }

    public String getVoiceText() {
        return voiceText;
    }

    public void setVoiceText(String voiceText) {
        this.voiceText = voiceText;
    }
}
