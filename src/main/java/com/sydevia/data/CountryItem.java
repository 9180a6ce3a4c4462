/*
 * Serializable country entry holding an area code, an index, a name, a rule and a recommendation
 * flag, with getters and setters.
 */
package com.sydevia.data;

import java.io.Serializable;

public class CountryItem implements Serializable {
    public String areaCode;
    public String index;
    public String name;
    public String rule;
    public boolean isRecommend;

    public String getAreaCode() {
        return areaCode;
    }

    public String getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getRule() {
        return rule;
    }

    public boolean isRecommend() {
        return isRecommend;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The setter is named setRecommend, while the field and getter use isRecommend.
     */
    public void setRecommend(boolean recommend) {
        isRecommend = recommend;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }
}
