// Stand-in for the device SDK's data class VoiceTipTypeBean (the voice choices a device offers).
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class VoiceTipTypeBean {
    private List<VoiceTipBean> voiceTips;

    @JSONField(name = "VoiceTip")
    public List<VoiceTipBean> getVoiceTips() {
        return voiceTips;
    }

    @JSONField(name = "VoiceTip")
    public void setVoiceTips(List<VoiceTipBean> voiceTips) {
        this.voiceTips = voiceTips;
    }
}
