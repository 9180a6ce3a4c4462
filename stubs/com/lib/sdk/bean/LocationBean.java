// Stand-in for the device SDK's data class LocationBean (the General.Location document).
package com.lib.sdk.bean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class LocationBean {
    public String timeFormat;
    public String dateFormat;
    public String dateSeparator;
    public String videoFormat;
    public String language;
    public Integer workDay;
    private String dSTRule;
    private DSTimeBean dSTStart;
    private DSTimeBean dSTEnd;

    public String getdSTRule() {
        return dSTRule;
    }

    public void setdSTRule(String dSTRule) {
        this.dSTRule = dSTRule;
    }

    public DSTimeBean getdSTStart() {
        return dSTStart;
    }

    public void setdSTStart(DSTimeBean dSTStart) {
        this.dSTStart = dSTStart;
    }

    public DSTimeBean getdSTEnd() {
        return dSTEnd;
    }

    public void setdSTEnd(DSTimeBean dSTEnd) {
        this.dSTEnd = dSTEnd;
    }
}
