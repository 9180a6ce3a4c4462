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
    /** The drawn alert rule: 0 a line the person crosses, 1 an area the person enters. */
    private int ruleType;
    /** Crossing direction of a line rule: 0 backward, 1 forward, 2 both ways. */
    private int ruleDirection;
    /** Corners of the rule in picture coordinates (0..8192 each side). */
    private java.util.List<com.lib.sdk.bean.smartanalyze.Points> rulePoints;

    public int getRuleType() {
        return ruleType;
    }

    public void setRuleType(int ruleType) {
        this.ruleType = ruleType;
    }

    public int getRuleDirection() {
        return ruleDirection;
    }

    public void setRuleDirection(int ruleDirection) {
        this.ruleDirection = ruleDirection;
    }

    public java.util.List<com.lib.sdk.bean.smartanalyze.Points> getRulePoints() {
        return rulePoints;
    }

    public void setRulePoints(java.util.List<com.lib.sdk.bean.smartanalyze.Points> rulePoints) {
        this.rulePoints = rulePoints;
    }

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
