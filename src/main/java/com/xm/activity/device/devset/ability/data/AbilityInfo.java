/*
 * Plain holder for one device capability: a child name, the parent group it sits under, and
 * whether it is on; XMDevAbilityActivity reads all three when it fills each row.
 */
package com.xm.activity.device.devset.ability.data;

/**
 * @function 功能能力属性
 */
public class AbilityInfo{
    public boolean isEnable;
    public String childName;
    public String parentName;

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }
}
