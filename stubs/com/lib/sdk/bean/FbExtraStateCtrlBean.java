// Stand-in for the device SDK's data class FbExtraStateCtrlBean (the FbExtraStateCtrl document).
package com.lib.sdk.bean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class FbExtraStateCtrlBean {
    @JSONField(name = "ison")
    private int ison;
    private int playVoiceTip;

    public int getIson() {
        return ison;
    }

    public void setIson(int ison) {
        this.ison = ison;
    }

    public int getPlayVoiceTip() {
        return playVoiceTip;
    }

    public void setPlayVoiceTip(int playVoiceTip) {
        this.playVoiceTip = playVoiceTip;
    }
}
