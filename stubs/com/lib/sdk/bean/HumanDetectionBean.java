// Stand-in for the device SDK's data class HumanDetectionBean (the Detect.HumanDetection document).
package com.lib.sdk.bean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class HumanDetectionBean implements java.io.Serializable {
    private boolean enable;
    private boolean showTrack;
    /** Whether the alert rule (line or area) is drawn on the picture. */
    private boolean showRule;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isShowTrack() {
        return showTrack;
    }

    public void setShowTrack(boolean showTrack) {
        this.showTrack = showTrack;
    }

    public boolean isShowRule() {
        return showRule;
    }

    public void setShowRule(boolean showRule) {
        this.showRule = showRule;
    }
}
